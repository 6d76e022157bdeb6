/*
 * Copies a list of Facebook friends into the Android contacts provider as raw contacts of the sync
 * account, each friend found again later through a data row that holds its user ID. onPerformSync
 * picks the friend list from the "SyncType" setting and hands it to syncContacts. syncContacts
 * removes every contact of the account type if any data row still carries the old mimetype prefix,
 * makes sure the group exists, then updates each friend already present (updateContact) or adds a
 * new one (addContact). All of these queue work in one shared BatchOperation, which runs once 50
 * or more operations are queued, before any query that must see rows just added, and at the end.
 * After that the photo download service is started.
 */
package org.tornerex.program.android.sync.facebook.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContacts.Entity;

import java.util.ArrayList;

import org.tornerex.android.Settings;
import org.tornerex.program.android.sync.facebook.BatchOperation;
import org.tornerex.program.android.sync.facebook.ContactOperations;
import org.tornerex.program.android.sync.facebook.FacebookFriend;
import org.tornerex.program.android.sync.facebook.FacebookQuery;
import org.tornerex.program.android.sync.facebook.GlobalConstants;
import org.tornerex.program.android.sync.facebook.R;
import org.tornerex.program.android.sync.facebook.datatype.BiographyData;
import org.tornerex.program.android.sync.facebook.datatype.CheckInData;
import org.tornerex.program.android.sync.facebook.datatype.GenderData;
import org.tornerex.program.android.sync.facebook.datatype.PoliticsData;
import org.tornerex.program.android.sync.facebook.datatype.RelationshipData;
import org.tornerex.program.android.sync.facebook.datatype.ReligionData;
import org.tornerex.program.android.sync.facebook.datatype.StatusData;
import org.tornerex.program.android.sync.facebook.datatype.UserIdData;

/**
 * Sync adapter that copies the Facebook friends into the contacts provider.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

  //Context
  Context context;
  
  AccountManager accountManager;
  
  public SyncAdapter(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
    
    this.context = context;
    
    accountManager = AccountManager.get(context);
  }
  
  /**
   * Reads the friends (all of them, or only the current ones, depending on the "SyncType" setting)
   * and stores them in the contacts provider. Any failure is counted as an I/O exception.
   */
  @Override
  public void onPerformSync(Account account, Bundle extras, String authority,
      ContentProviderClient provider, SyncResult syncResult) {
   
    try {
      // Set the context
      FacebookQuery.setContext(context);
      
      // A null, empty or "all" value syncs every friend; any other value, for example "current",
      // takes the getCurrentFriendsOnly branch.
      String syncType = Settings.get("SyncType");
      
      FacebookFriend[] friends = null;
      if (syncType != null && !syncType.equals("") && !syncType.equals("all")){
        friends = FacebookQuery.getCurrentFriendsOnly();
      }
      else {
        friends = FacebookQuery.getFriends();
      }
      
      // syncContacts is static synchronized, so overlapping syncs run one after another, locked on
      // the class.
      syncContacts(context,account.name,friends);
      
    }
    catch (Throwable t){
      // Every Throwable is counted here, including failures that updateContact rethrows unchanged,
      // so a failed run shows up to the sync framework only as an I/O error count.
      syncResult.stats.numIoExceptions++;
    }
    
  }
  
  
  /**
   * Queues the inserts for a new raw contact, one data row per friend field in the order below,
   * ending with membership in rawGroupId. Nothing is written here; the caller executes the batch.
   */
  public static void addContact(Context context, String accountName, FacebookFriend friend, long rawGroupId, long rawStatusId, BatchOperation batchOperations) {
    // The Facebook user ID is stored in its own data row (see addUserId), so the contact itself is created with -1
    int userID = -1; 
    
    ContactOperations contactOp = ContactOperations.createNewContact(context, userID, accountName, batchOperations);
    contactOp.addUserId(friend.getUserID());
    
    contactOp.addBiography(friend.getBio());
    
    contactOp.addBirthday(friend.getBirthday());
    
    contactOp.addEmail(friend.getEmailAddress());
    
    contactOp.addGender(friend.getGender());
    
    contactOp.addHomeCity(friend.getHomeCity());
    
    contactOp.addLocation(friend.getLocation());
    
    contactOp.addName(friend.getFirstName(),friend.getMiddleName(),friend.getLastName());
    
    contactOp.addPhoto(friend.getPhoto());
    
    contactOp.addPolitics(friend.getPolitics());
    
    contactOp.addRelationship(friend.getRelationshipStatus(),friend.getMarriedTo());
    
    contactOp.addReligion(friend.getReligion());
    
    contactOp.addUsername(friend.getUsername());
    
    contactOp.addWebsite(friend.getWebsite());
    
    contactOp.addStatus(friend.getStatusMessage(),friend.getStatusMessageTime());
    
    contactOp.addCheckin(friend.getCheckin(),friend.getCheckinTime());
    
    contactOp.addGroupMembership(rawGroupId);
    
  }
  
  
  
  /**
   * Queues creation of the account's contact group, with its title and notes taken from string
   * resources; the group exists only after the batch runs.
   */
  public static void addGroup(Context context, String accountName, BatchOperation batchOperation) {
    int groupID = -1;
    ContactOperations contactOp = ContactOperations.createNewGroup(context, groupID, accountName, batchOperation);

    String title = context.getString(R.string.contact_group_title);
    String notes = context.getString(R.string.contact_group_notes);
    contactOp.addGroup(title, notes);
  }
  
  
  /**
   * Queues a delete of the raw contact's URI in the batch; it takes effect only when the batch
   * executes.
   */
  public static void deleteContact(Context context, long rawContactId,
      BatchOperation batchOperation) {
    batchOperation.add(ContactOperations.addDeleteOperation(
        ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), true).build());
  }
  
  
  /**
   * Matches groups on the account type and name from GlobalConstants, not on the caller's account
   * name. It returns the _ID of the first row, or -1 when there is no row or the cursor is null.
   */
  public static long getGroupID(ContentResolver resolver) {

    String[] projection = new String[] {
      ContactsContract.Groups._ID
    };

    String selection = RawContacts.ACCOUNT_TYPE + "='" + GlobalConstants.ACCOUNT_TYPE + "' AND " + RawContacts.ACCOUNT_NAME + "='" + GlobalConstants.ACCOUNT_NAME + "'";

    // Check if the Facebook group exists yet
    Cursor c = resolver.query(ContactsContract.Groups.CONTENT_URI, projection, selection, null, null);
    // The finally block closes the cursor on the early return too.
    try {
      if (c != null && c.moveToFirst()) {
        return c.getLong(0);
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }
    
    return -1;
  }
  
  
  
  /**
   * Looks for a user-ID data row of the account type whose DATA column equals userID; the number
   * is placed in the SQL unquoted. If no row is found the result is 0, not -1, and syncContacts
   * tests for 0. For example, a friend with no row yet returns 0 and is added.
   */
  public static long getRawContactID(ContentResolver resolver, long userID) {
    
    String[] projection = new String[] { RawContacts.Data.RAW_CONTACT_ID };

    // Finds the contact by the user ID data row
    String selection = RawContacts.ACCOUNT_TYPE + "='" + GlobalConstants.ACCOUNT_TYPE + "' AND " + Data.MIMETYPE + "='" + UserIdData.CONTENT_ITEM_TYPE + "' AND " + UserIdData.DATA + "=" + userID;
    
    long rawContactID = 0;
    Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, null, null);
    try {
      if (c != null && c.moveToFirst()) {
        rawContactID = c.getLong(0);
        return rawContactID;
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }
    
    return rawContactID;
  }
  
  
  /**
   * Reads the raw contact's entity directory, which holds the raw contact joined with its data
   * rows, and returns the data ID of the first status row. It returns -1 for an ID of -1, for no
   * status row, or for any failure of the query.
   */
  public static long getStatusDataID(ContentResolver resolver, long rawContactId) {
    
    if (rawContactId != -1) {

      Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
      
      Uri entityUri = Uri.withAppendedPath(rawContactUri, Entity.CONTENT_DIRECTORY);
      
      String[] projection = new String[] { 
        Entity.DATA_ID, Entity.MIMETYPE
        };
      
      String selection = Entity.MIMETYPE + "='" + StatusData.CONTENT_ITEM_TYPE + "'";
  
      long returnID = -1;
      try{
        Cursor c = resolver.query(entityUri, projection, selection, null, null);
        try {
          // If the query returns null, moveToNext throws; the outer catch swallows that and the
          // result stays -1.
          while (c.moveToNext()) {
            String mimeType = c.getString(1);
            if (mimeType.equals(StatusData.CONTENT_ITEM_TYPE)) {
              returnID = c.getLong(0);
              break;
            }
          }
        } finally{
          if(c != null) {
            c.close();
          }
        }
      } catch(Throwable e){
        // no status found
      }
      return returnID;
    } else {
      return -1;
    }
  }
  
  
  /**
   * Deletes every data row of the account type whose mimetype starts with the old prefix, across
   * all accounts of that type.
   */
  public static void deleteOldMimeTypes(ContentResolver resolver){
    
    // deletes any old "org.tornerex.program.android.sync.data.*" mimetypes
    
    String selection = RawContacts.ACCOUNT_TYPE + "='" + GlobalConstants.ACCOUNT_TYPE + "' AND " + Data.MIMETYPE + " LIKE '" + GlobalConstants.OLD_MIME_TYPE_PREFIX + "%'";
    
    resolver.delete(ContactsContract.Data.CONTENT_URI, selection, null);
    
  }
  
  
  // Check whether there are any old mimetypes stored in a Facebook account or not
  public static boolean hasOldMimeTypes(ContentResolver resolver){
    
    // Only _ID is projected because this method only counts rows.
    String[] projection = new String[] {ContactsContract.Data._ID};
    
    boolean oldMimeTypesFound = false;
    
    String selection = RawContacts.ACCOUNT_TYPE + "='" + GlobalConstants.ACCOUNT_TYPE + "' AND " + Data.MIMETYPE + " LIKE '" + GlobalConstants.OLD_MIME_TYPE_PREFIX + "%'";

    Cursor cursor = resolver.query(
        ContactsContract.Data.CONTENT_URI, 
        projection, 
        selection, 
        null, 
        null);
    
    // A single matching row is enough to return true.
    int numEntries = cursor.getCount();
    if (numEntries > 0){
      oldMimeTypesFound = true;
    }
    
    cursor.close();
    
    return oldMimeTypesFound;
  }
  
  
  // Update any old mimetype to the new mimetype
  public static void updateOldMimeTypes(ContentResolver resolver){
    
    // A plain operation list applied once through applyBatch, separate from the shared
    // BatchOperation used during a sync.
    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

    String[] projection = new String[] {
        ContactsContract.Data._ID, 
        ContactsContract.Data.MIMETYPE
        };
    
    int DATA_ID_INDEX = 0;
    int MIMETYPE_INDEX = 1;
    
    String selection = RawContacts.ACCOUNT_TYPE + "='" + GlobalConstants.ACCOUNT_TYPE + "' AND " + Data.MIMETYPE + " LIKE '" + GlobalConstants.OLD_MIME_TYPE_PREFIX + "%'";

    Cursor cursor = resolver.query(
        ContactsContract.Data.CONTENT_URI, 
        projection, 
        selection, 
        null, 
        null);
    
    
    
    int numEntries = cursor.getCount();
    
    // With no matching rows no batch is built or applied, but the cursor is still closed further
    // down.
    if (numEntries > 0){  // might have some entries that need to be updated
    
      // This prefix is 39 characters long. For example,
      // "org.tornerex.program.android.sync.data.gender" keeps "gender" and becomes
      // "org.tornerex.mimetype/org.tornerex.program.android.sync.data.gender".
      int oldMimetypePrefixLength = GlobalConstants.OLD_MIME_TYPE_PREFIX.length();
    
      while (cursor.moveToNext()) {
        
        long dataId = cursor.getLong(DATA_ID_INDEX);
        String mimeType = cursor.getString(MIMETYPE_INDEX);
        
        // Change "org.tornerex.program.android.sync.data.*" to "org.tornerex.mimetype/org.tornerex.program.android.sync.data.*"
  
        if (mimeType.indexOf(GlobalConstants.OLD_MIME_TYPE_PREFIX) == 0){
          
          // Runs only when the old prefix sits exactly at position 0. SQLite's LIKE ignores ASCII
          // case, so a row the query matched with a different case is left alone here.
          String newMimeType = GlobalConstants.MIME_TYPE_PREFIX+mimeType.substring(oldMimetypePrefixLength);
          
          // Add the "update" operation to alter the old data item
          batch.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
              .withSelection(ContactsContract.Data._ID + "=" + dataId, null)
              .withValue(ContactsContract.Data.MIMETYPE,newMimeType)
              .build());
          
        }
        
        
      }
      
      
      try {
        // All updates go in one call. If it fails, every row keeps its old mimetype, and
        // hasOldMimeTypes will still find them later.
        resolver.applyBatch(ContactsContract.AUTHORITY, batch);
      } catch (Throwable t){
        // the batch is skipped on failure
      }
      
    }
    
    cursor.close();
    
  }
  
  
  
  /**
   * The selection filters only on the account type, so raw contacts of every account name of that
   * type are deleted, together with their data rows.
   */
  public static void removeAllContacts(ContentResolver resolver){
    
    // Remove ALL contacts from the Facebook account, with their data rows
    
    String selection = RawContacts.ACCOUNT_TYPE + "='" + GlobalConstants.ACCOUNT_TYPE + "'";
    
    resolver.delete(ContactOperations.addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI), selection, null);
    
  }
  
  
  
  /**
   * A null or empty friend list does nothing at all, and the photo service is not started either.
   */
  public static synchronized void syncContacts(Context context, String accountName, FacebookFriend[] friends)  {
  
    if (friends != null && friends.length > 0){
      
      ContentResolver resolver = context.getContentResolver();

      BatchOperation batchOperation = new BatchOperation(context, resolver);

      // Contacts stored with the old mimetypes are removed and added again
      if (hasOldMimeTypes(resolver)){
        // After this removal every friend lookup returns 0, so every friend is added again from
        // scratch.
        removeAllContacts(resolver);
      }
      
      long rawGroupId = getGroupID(resolver);
      
      // create a group for Facebook friends if it doesn't exist
      if (rawGroupId == -1){
        addGroup(context, accountName, batchOperation);
        // The group ID found here is used for the membership row of every contact added or updated
        // in this run.
        rawGroupId = getGroupID(resolver);
      }
      
      for (FacebookFriend friend : friends){
        
        // A result of 0 means no user-ID row exists yet, which selects the add branch.
        long rawContactId = getRawContactID(resolver, friend.getUserID());
        // For an existing contact this is the current status row ID, which updateContact passes to
        // updateStatusIcon.
        long rawStatusId = getStatusDataID(resolver, rawContactId);
        
        if (rawContactId != 0) {  // update
         
          updateContact(context, resolver, accountName, friend, rawContactId, rawGroupId, rawStatusId, batchOperation);
         
        }
        else {   // add
          
          // Queues all rows of the new contact; the status icon is left for after the batch runs.
          addContact(context, accountName, friend, rawGroupId, rawStatusId, batchOperation);
          
          // execute operations before querying for statusId since it affects this query
          batchOperation.execute();
          
          // The second lookup sees the rows just written by execute(), so it returns the new raw
          // contact and its status row.
          rawContactId = getRawContactID(resolver, friend.getUserID());
          rawStatusId = getStatusDataID(resolver, rawContactId);
          // The icon operation goes into the same shared batch through a fresh ContactOperations,
          // tied to the status row ID found just above.
          new ContactOperations(context,batchOperation).addStatusIcon(friend.getStatusMessage(), friend.getStatusMessageTime(), rawStatusId);
          
        }
        
        // Checked after each friend, so one batch can pass 50 by that friend's operations before
        // it runs. For example, 48 queued plus 5 more gives 53, and then it executes.
        if (batchOperation.size() >= 50){
          batchOperation.execute();
        }
        
      }

      // Runs whatever the last friends left in the queue.
      batchOperation.execute();
     
      // Start service to update contact photos
      Intent i = new Intent(context, PhotoDownloadService.class);
      // Started only after all contact rows are written.
      context.startService(i);
      
    }
    
  }
  
  
  
  /**
   * Reads every data row of the raw contact and, for each kind it knows, records the stored value
   * and queues an update against the friend's value. Any kind whose variable still holds its start
   * value (null, -1 or false) after the loop is then added as a new row. All failures are rethrown
   * unchanged through sneakyThrow and reach onPerformSync's catch.
   */
  public static void updateContact(Context context, ContentResolver resolver,
      String accountName, FacebookFriend friend, long rawContactId,
      long rawGroupId, long statusId, BatchOperation batchOperation) {

    try {
      // Keep objects for all items that need to be updated
      long userID = -1;
      String biography = null;
      String birthday = null;
      String emailAddress = null;
      String gender = null;
      String homeCity = null;
      String location = null;
      String firstName = null;
      String middleName = null;
      String lastName = null;
      String politics = null;
      String relationshipStatus = null;
      String marriedTo = null;
      String religion = null;
      String username = null;
      String website = null;
      // Set once a photo row is seen in the loop; while it stays false, a photo row is added at
      // the end.
      boolean photoUpdated = false;

      String status = null;
      String checkin = null;
      // Stays 0 when the check-in row's time cannot be parsed.
      long checkinTime = 0;
      
      // -1 means no group membership row was seen, so membership in rawGroupId is added.
      long groupMembership = -1;

      ContactOperations contactOp = ContactOperations.updateExistingContact(context, rawContactId, batchOperation);

      
      // If a contact has more than one photo row, delete all of them; the photo is added again further down
      String[] phototidyprojection = new String[] { Data._ID };
      
      // The photo mimetype is matched through the literal "mimetype" column name.
      String phototidyselection = Data.RAW_CONTACT_ID+"="+rawContactId+" AND "+"mimetype='"+ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE+"'";
      
      Cursor p = resolver.query(Data.CONTENT_URI, phototidyprojection, phototidyselection, null, null);

      try {
        int numPhotos = p.getCount();
        
        // With exactly one photo row nothing is deleted. With two or more, every row is deleted
        // and the batch runs at once, so the data cursor below sees no photo and one fresh photo
        // row gets added.
        if (numPhotos > 1){
          
          while(p.moveToNext()) {
            long phototidyDataId = p.getLong(0);
            Uri phototidyUri = ContentUris.withAppendedId(Data.CONTENT_URI, phototidyDataId);
            
            contactOp.deletePhoto(phototidyUri);
          }
          
          batchOperation.execute();
        }
        
        
      } finally {
        p.close();
      }
      
      
      // Build a cursor over all data rows of the contact
      String[] projection = new String[] {
          Data._ID, 
          Data.MIMETYPE,
          Data.DATA1, 
          Data.DATA2, 
          Data.DATA3, 
          Data.DATA4, 
          Data.DATA5, 
          Data.DATA6, 
          Data.DATA7, 
          Data.DATA8, 
          Data.DATA9, 
          Data.DATA10, 
          Data.SYNC1
          };
      
      // Column indexes follow the projection: 0 is _ID, 1 is MIMETYPE, 2 to 11 are DATA1 to DATA10
      // and 12 is SYNC1. For example, c.getString(6) is DATA5.
      String selection = Data.RAW_CONTACT_ID + "=" + rawContactId;
      
      Cursor c = resolver.query(Data.CONTENT_URI, projection, selection, null, null);
     
      try{
        
        // Update the existing rows; the ones that were not found are added afterwards
        while (c.moveToNext()) {
          long dataId = c.getLong(0);
          Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, dataId);
                    
          String mimetype = c.getString(1);
          // The stored user ID is read from DATA1, index 2.
          if (mimetype.equals(UserIdData.CONTENT_ITEM_TYPE)) {
            userID = c.getLong(2);
            contactOp.updateUserId(friend.getUserID(), userID, uri);
          }
          else if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
            
            // For structured names DATA2 holds the given name, DATA3 the family name and DATA5 the
            // middle name, hence indexes 3, 6 and 4.
            firstName = c.getString(3);
            middleName = c.getString(6);
            lastName = c.getString(4);
            
            contactOp.updateName(friend.getFirstName(),firstName,
                      friend.getMiddleName(),middleName,
                      friend.getLastName(),lastName,
                      uri);
            
          }
          else if (mimetype.equals(GenderData.CONTENT_ITEM_TYPE)) {
            gender = c.getString(2);
            
            contactOp.updateGender(friend.getGender(),gender,uri);
          }
          else if (mimetype.equals(BiographyData.CONTENT_ITEM_TYPE)) {
            biography = c.getString(2);
            
            contactOp.updateBiography(friend.getBio(),biography,uri);
          }
          else if (mimetype.equals(PoliticsData.CONTENT_ITEM_TYPE)) {
            politics = c.getString(2);
            
            contactOp.updatePolitics(friend.getPolitics(),politics,uri);
           
            
          }
          else if (mimetype.equals(ReligionData.CONTENT_ITEM_TYPE)) {
            religion = c.getString(2);
            
            contactOp.updateReligion(friend.getReligion(),religion,uri);
          }
          else if (mimetype.equals(RelationshipData.CONTENT_ITEM_TYPE)) {
            // Relationship rows keep the status in DATA2 and the spouse in DATA3.
            relationshipStatus = c.getString(3);
            marriedTo = c.getString(4);
            
            contactOp.updateRelationship(friend.getRelationshipStatus(),relationshipStatus,
                    friend.getMarriedTo(),marriedTo,
                    uri);
          }
          else if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
            
            // check if its the correct kind
            int type = c.getInt(3);
            String label = c.getString(4);
            // Only custom-type postal rows that carry this app's home city or location label are
            // treated as its own. Other postal rows are ignored and don't stop the add step.
            if (type == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM && label.equals(context.getString(R.string.label_homecity))){ //hometown
              
              homeCity = c.getString(2);
              
              contactOp.updateHomeCity(friend.getHomeCity(),homeCity,uri);
            }
            else if (type == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM && label.equals(context.getString(R.string.label_location))){ //from
              
              location = c.getString(2);
              
              contactOp.updateLocation(friend.getLocation(),location,uri);
            }
            
          }
          else if (mimetype.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
            
            int type = c.getInt(3);
            String label = c.getString(4);
            // A birthday-type event with the birthday label is updated in place. A custom-type
            // event with the same label is converted to the birthday type.
            if (type == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY && label.equals(context.getString(R.string.label_birthday))){
              
              birthday = c.getString(2);
              
              contactOp.updateBirthday(friend.getBirthday(),birthday,uri);
            }
            else if (type == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM && label.equals(context.getString(R.string.label_birthday))){ // custom birthday type
              
              birthday = c.getString(2);
              
              contactOp.convertBirthdayFromCustomToBirthday(friend.getBirthday(),birthday,uri);
            }
            
            
          }
          else if (mimetype.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
            int type = c.getInt(3);
            String label = c.getString(4);
            // Only a custom nickname with the nickname label holds the username; other nicknames
            // are ignored.
            if (type == ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM && label.equals(context.getString(R.string.label_nickname))){
              
              username = c.getString(2);
              
              contactOp.updateUsername(friend.getUsername(),username,uri);
              
            }
            
          }
          else if (mimetype.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
            int type = c.getInt(3);
            String label = c.getString(4);
            if (type == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM && label.equals(context.getString(R.string.label_website))){
              
              website = c.getString(2);
              
              contactOp.updateWebsite(friend.getWebsite(),website,uri);
              
            }
            
          }
          else if (mimetype.equals(StatusData.CONTENT_ITEM_TYPE)) {
            status = c.getString(2);
            
            contactOp.updateStatus(friend.getStatusMessage(),status,friend.getStatusMessageTime(),uri);
            
            // Uses the status row ID the caller looked up before this update, not the uri of this
            // row.
            contactOp.updateStatusIcon(friend.getStatusMessage(),status,friend.getStatusMessageTime(),statusId);

          }
          else if (mimetype.equals(CheckInData.CONTENT_ITEM_TYPE)) {
            // The check-in text is in DATA2 and its time in SYNC1 as a decimal string. For
            // example, "42" parses to 42; a null or non-numeric value throws
            // NumberFormatException.
            checkin = c.getString(3);
            try{
              checkinTime = Long.parseLong(c.getString(12));
            } catch (NumberFormatException e1) {
              // keeps the previous time
            }
            
            contactOp.updateCheckin(friend.getCheckin(),checkin,friend.getCheckinTime(),checkinTime,uri);

          }
          else if (mimetype.equals(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
            // The row is only recorded here and never rewritten; DATA1 holds the group row ID.
            groupMembership = c.getLong(2);
          }
          else if (mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
            emailAddress = c.getString(2);
            
            contactOp.updateEmail(friend.getEmailAddress(),emailAddress,uri);
          }
          else if (mimetype.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
            
           // Photo Entry
            contactOp.updatePhoto(friend.getPhoto(), uri);
            photoUpdated = true;
          }
        }
        
      
        // Add any new entries that were required
        if (userID == -1) {
          // Each add below runs only while its variable still holds its start value, which means
          // the loop saw no row of that kind or read a null from it.
          contactOp.addUserId(friend.getUserID());
        }
        if (biography == null) {
          contactOp.addBiography(friend.getBio());
        }
        if (birthday == null) {
          contactOp.addBirthday(friend.getBirthday());
        }
        if (emailAddress == null) {
          contactOp.addEmail(friend.getEmailAddress());
        }
        if (gender == null) {
          contactOp.addGender(friend.getGender());
        }
        if (homeCity == null) {
          contactOp.addHomeCity(friend.getHomeCity());
        }
        if (location == null) {
          contactOp.addLocation(friend.getLocation());
        }
        // A name row counts as present if any one of its three parts was read as non-null.
        if (firstName == null && middleName == null && lastName == null) {
          contactOp.addName(friend.getFirstName(),friend.getMiddleName(),friend.getLastName());
        }
        if (politics == null) {
          contactOp.addPolitics(friend.getPolitics());
        }
        
        // As with the name, either part being non-null counts as an existing relationship row.
        if (relationshipStatus == null && marriedTo == null) {
          contactOp.addRelationship(friend.getRelationshipStatus(),friend.getMarriedTo());
        }
        if (religion == null) {
          contactOp.addReligion(friend.getReligion());
        }
        if (username == null) {
          contactOp.addUsername(friend.getUsername());
        }
        if (website == null) {
          contactOp.addWebsite(friend.getWebsite());
        }
        if (checkin == null) {
          contactOp.addCheckin(friend.getCheckin(),friend.getCheckinTime());
        }
      
        // The status and its icon are only added when the whole status row is missing. The icon
        // needs the new status row's id, so the batch runs first, as for a new contact.
        if (status == null) {
          contactOp.addStatus(friend.getStatusMessage(),friend.getStatusMessageTime());
          batchOperation.execute();
          // The status ID is queried only after execute(), so it finds the status row just
          // inserted.
          contactOp.addStatusIcon(friend.getStatusMessage(),friend.getStatusMessageTime(),getStatusDataID(resolver, rawContactId));
        }
        
        if (groupMembership == -1) {
          // This uses the group ID that syncContacts looked up, which is the same for every
          // contact in the run.
          contactOp.addGroupMembership(rawGroupId);
        }
        
        if (!photoUpdated){
          contactOp.addPhoto(friend.getPhoto());
        }
      
      } finally {
        
        if (c != null) {
          c.close();
        }
      }

    }
    catch (Throwable t){
      // Rethrows the original Throwable without wrapping it; the throw keyword only satisfies the
      // compiler.
      throw sneakyThrow(t);
    }
    
  }
  
  
  // Passes any failure on to the caller unchanged, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // The cast to T is unchecked and erased at run time, so the original throwable propagates
    // unchanged. The RuntimeException return type lets callers write "throw" in front of the call.
    throw (T) t;
  }
  
}
