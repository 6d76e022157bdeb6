/*
 * Builds ContentProviderOperation entries for the Android contacts provider and queues them on a
 * shared BatchOperation, one raw contact or group per instance. The factory or constructor first
 * decides how data rows find their raw contact. A new contact queues its RawContacts insert at
 * once, and later rows back-reference that insert's position in the batch; an existing contact
 * stamps each row with its rawContactId. The add and update methods each refill one shared
 * ContentValues, build an insert, update or delete through static helpers that tag every URI as a
 * sync-adapter call, and return this so calls can be chained. The yield flag starts true and is
 * cleared by each instance method that builds an operation; formatTimestamp supplies readable
 * times for status and checkin text, and downloadPhoto separately fetches and shrinks image bytes.
 */
package org.tornerex.program.android.sync.facebook;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import org.tornerex.android.Language;
import org.tornerex.program.android.sync.facebook.array.ArrayResizer;
import org.tornerex.program.android.sync.facebook.datatype.BiographyData;
import org.tornerex.program.android.sync.facebook.datatype.CheckInData;
import org.tornerex.program.android.sync.facebook.datatype.GenderData;
import org.tornerex.program.android.sync.facebook.datatype.PoliticsData;
import org.tornerex.program.android.sync.facebook.datatype.RelationshipData;
import org.tornerex.program.android.sync.facebook.datatype.ReligionData;
import org.tornerex.program.android.sync.facebook.datatype.StatusData;
import org.tornerex.program.android.sync.facebook.datatype.UserIdData;

/**
 * A class for assembling contact operations for a particular raw contact.
 */
public class ContactOperations {

  /**
   * Used only for getString calls that fill localized labels and the words of formatTimestamp.
   */
  Context context;
  /**
   * Scratch values shared by every data method; each clears it before filling it.
   * addUpdateOperation(Uri) sends whatever it holds at that moment, so a direct caller of that
   * public method must fill it first.
   */
  ContentValues content;
  /**
   * Overwritten by each helper with the builder of the operation it is about to queue.
   */
  ContentProviderOperation.Builder operationBuilder;
  BatchOperation batchOperation;
  /**
   * Position in the batch of this contact's RawContacts insert; data inserts pass it to
   * withValueBackReference so the provider fills RAW_CONTACT_ID with the id that insert produced.
   */
  int backReference;
  /**
   * Chooses in addInsertOperation between the back reference (true) and the known rawContactId
   * (false).
   */
  boolean newContact;
  /**
   * Only used when newContact is false; stays 0 otherwise.
   */
  long rawContactId = 0;
  /**
   * Starts true so the first operation lets the provider yield between operations; the instance
   * methods that build an operation set it false after using it.
   */
  boolean yield = true;

  /**
   * Base constructor shared by all the other constructors.
   */
  public ContactOperations(Context context, BatchOperation batchOperation) {
    // Initialize member variables
    this.context = context;
    // Created once, so every method of this instance writes into the same values object.
    content = new ContentValues();
    this.batchOperation = batchOperation;
  }

  /**
   * Used when adding a raw contact operation for a new raw contact.
   */
  public ContactOperations(Context context, int userId, String accountName, BatchOperation batchOperation) {
    this(context, batchOperation);
    // Read before the insert below is added, so it is the position that insert takes: with three
    // operations already queued it is 3, and every data row of this contact later points back to
    // operation 3.
    backReference = batchOperation.size();
    newContact = true;
    // The remote userId becomes SOURCE_ID, and the account type and name place the raw contact
    // under this sync account.
    content.put(ContactsContract.RawContacts.SOURCE_ID, userId);
    content.put(ContactsContract.RawContacts.ACCOUNT_TYPE, GlobalConstants.ACCOUNT_TYPE);
    content.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
    // The raw contact insert has to be queued before any data insert that back-references it,
    // which is why the constructor does it at once.
    operationBuilder = addInsertOperation(ContactsContract.RawContacts.CONTENT_URI, yield).withValues(content);
    batchOperation.add(operationBuilder.build());
  }

  /**
   * Used when adding a batch operation for a new group affiliation.
   */
  public ContactOperations(Context context, int groupId, String accountName, BatchOperation batchOperation, boolean addingGroup) {
    this(context, batchOperation);
    // Same back-reference setup as for a new contact, but nothing is queued here; addGroup builds
    // its own insert on the Groups URI.
    backReference = batchOperation.size();
    newContact = true;
  }

  /**
   * Used when modifying an existing contact.
   */
  public ContactOperations(Context context, long rawContactId, BatchOperation batchOperation) {
    this(context, batchOperation);
    // Data rows from this instance carry rawContactId directly instead of a back reference.
    newContact = false;
    this.rawContactId = rawContactId;
  }

  /**
   * Create a new biography entry, or does nothing if newValue is an empty string
   */
  public ContactOperations addBiography(String newBiography) {
    // A null or empty biography leaves content empty and queues nothing.
    content.clear();
    if (newBiography != null && !newBiography.equals("")) {
      content.put(ContactsContract.CommonDataKinds.Note.DATA1, newBiography);
      // The StructuredName.DATAn and SYNCn constants are the generic data columns shared by every
      // MIME type, so this just puts a localized label into data14 of the custom biography row.
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA14, context.getString(R.string.label_biography));
      content.put(ContactsContract.Data.MIMETYPE, BiographyData.CONTENT_ITEM_TYPE);
      addInsertOperation();
    }
    return this;
  }

  /**
   * Create a new birthday, or does nothing if newValue is an empty string
   */
  public ContactOperations addBirthday(String newBirthday) {
    content.clear();
    if (newBirthday != null && !newBirthday.equals("")) {
      content.put(ContactsContract.CommonDataKinds.Event.DATA1, newBirthday);
      // For the event MIME type data2 is the event type and data3 its label.
      content.put(ContactsContract.CommonDataKinds.Event.DATA2, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
      content.put(ContactsContract.CommonDataKinds.Event.DATA3, context.getString(R.string.label_birthday));
      content.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
      addInsertOperation();
    }
    return this;
  }

  /**
   * Create a new checkin, or does nothing if newValue is an empty string
   */
  public ContactOperations addCheckin(String newCheckin, long newCheckinTime) {
    content.clear();
    if (newCheckin != null && !newCheckin.equals("")) {
      // Checkin row layout: data2 holds the raw place text, sync1 the time in milliseconds, and
      // data1 the readable text built below.
      content.put(ContactsContract.Data.MIMETYPE, CheckInData.CONTENT_ITEM_TYPE);

      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA14, context.getString(R.string.label_checkin));
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA2, newCheckin);
      content.put(ContactsContract.CommonDataKinds.StructuredName.SYNC1, newCheckinTime);

      String checkinString = "";
      if (newCheckin != null && !newCheckin.equals("")) {
        checkinString += newCheckin;
      }

      // A time of 0 or less adds no time part, so data1 is just the place; "Cafe" with a positive
      // time becomes "Cafe at " followed by formatTimestamp's text.
      if (newCheckinTime > 0) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(newCheckinTime);
        if (!checkinString.equals("")) {
          checkinString += " at " + formatTimestamp(cal);
        }
      }

      if (!checkinString.equals("")) {
        content.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, checkinString);
      }
    }

    // Inside the branch content always has entries, so a null or empty checkin is the only case
    // that queues nothing.
    if (content.size() > 0) {
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a delete operation to the batchOperation instance variable.
   *
   * @param uri The content URL to add the operation to.
   */
  public void addDeleteOperation(Uri uri) {
    // Deletes ignore content; the static helper only adds the sync-adapter parameter to uri.
    operationBuilder = addDeleteOperation(uri, yield);
    yield = false;
    batchOperation.add(operationBuilder.build());
  }

  /**
   * Create a new email entry, or does nothing if newValue is an empty string
   */
  public ContactOperations addEmail(String newEmail) {
    content.clear();
    if (newEmail != null && !newEmail.equals("")) {
      // Put the email address in the ContentValues
      content.put(ContactsContract.CommonDataKinds.Email.DATA1, newEmail);
      content.put(ContactsContract.CommonDataKinds.Email.DATA2, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
      content.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
      addInsertOperation();
    }
    return this;
  }

  /**
   * Create a new gender entry, or does nothing if newValue is an empty string
   */
  public ContactOperations addGender(String newGender) {
    content.clear();
    if (newGender != null && !newGender.equals("")) {
      // Same layout as biography: text in data1, localized label in data14, custom gender MIME
      // type.
      content.put(ContactsContract.CommonDataKinds.Note.DATA1, newGender);
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA14, context.getString(R.string.label_gender));
      content.put(ContactsContract.Data.MIMETYPE, GenderData.CONTENT_ITEM_TYPE);
      addInsertOperation();
    }
    return this;
  }

  /**
   * Create a new empty group entry in the database (without group membership)
   */
  public ContactOperations addGroup(String newTitle, String newNotes) {
    content.clear();
    // Title and notes must both be non-empty; if either is null or empty nothing is queued and the
    // batch is not executed.
    if (newTitle != null && !newTitle.equals("") && newNotes != null && !newNotes.equals("")) {
      // Put the account info in the ContentValues
      content.put(ContactsContract.Groups.ACCOUNT_TYPE, GlobalConstants.ACCOUNT_TYPE);
      // Account type and name both come from GlobalConstants.
      content.put(ContactsContract.Groups.ACCOUNT_NAME, GlobalConstants.ACCOUNT_NAME);

      content.put(ContactsContract.Groups.TITLE, newTitle);
      content.put(ContactsContract.Groups.NOTES, newNotes);
      // Visibility and sync flags are stored as the string "1".
      content.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
      content.put(ContactsContract.Groups.SHOULD_SYNC, "1");
    }
    if (content.size() > 0) {
      // Groups go to the Groups URI and carry no raw contact reference, unlike data rows.
      operationBuilder = addInsertOperation(addCallerIsSyncAdapterParameter(ContactsContract.Groups.CONTENT_URI), yield);
      operationBuilder.withValues(content);
      yield = false;
      batchOperation.add(operationBuilder.build());
      // Unlike the other methods, this hands the batch to batchOperation.execute() at once, so the
      // group insert and anything queued before it are run before returning.
      batchOperation.execute();
    }
    return this;
  }

  /**
   * Create a new group membership, or does nothing if the group ID is -1. Use this when
   * creating new contacts, and if contact doesn't belong to any groups in the user's account.
   */
  public ContactOperations addGroupMembership(long newGroupId) {
    content.clear();
    // -1 means no group; any other id, including 0, queues a membership row tied to this contact
    // through addInsertOperation.
    if (newGroupId != -1) {
      content.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
      content.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, newGroupId);
    }
    if (content.size() > 0) {
      addInsertOperation();
    }
    return this;
  }

  /**
   * Create a new hometown entry, or does nothing if newValue is an empty string
   */
  public ContactOperations addHomeCity(String newHomeCity) {
    content.clear();
    if (newHomeCity != null && !newHomeCity.equals("")) {
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE,
          ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.DATA1, newHomeCity);
      // TYPE_CUSTOM makes the provider show the label stored in data3.
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.DATA3, context.getString(R.string.label_homecity));

      // Splits at the first comma only when it is not the first character: "Austin, Texas" gives
      // CITY "Austin" and REGION "Texas", the region trimmed and the city not; text without a
      // comma keeps only data1.
      int pos = newHomeCity.indexOf(',');
      if (pos > 0) {
        String newCity = newHomeCity.substring(0, pos);
        content.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, newCity);
        String newState = newHomeCity.substring(pos+1).trim();
        content.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, newState);
      }
    }
    if (content.size() > 0) {
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds an insert operation to the batch, setting raw contact ID if it's known
   */
  public void addInsertOperation() {
    // An existing contact gets its id in the values; a new one leaves it out so the back reference
    // fills it when the batch is applied.
    if (!newContact) {
      content.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
    }
    // Data rows always go to Data.CONTENT_URI as a sync-adapter call.
    operationBuilder = addInsertOperation(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI), yield);
    operationBuilder.withValues(content);
    if (newContact) {
      // Refers to the result of operation number backReference in the same batch, so this insert
      // only works when applied in that batch after the raw contact insert.
      operationBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
    }
    yield = false;
    batchOperation.add(operationBuilder.build());
  }

  /**
   * Create a new location entry, or does nothing if newValue is an empty string
   */
  public ContactOperations addLocation(String newLocation) {
    content.clear();
    if (newLocation != null && !newLocation.equals("")) {
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE,
          ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.DATA1, newLocation);
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.DATA3, context.getString(R.string.label_location));

      // Same comma split as addHomeCity; only the label differs.
      int pos = newLocation.indexOf(',');
      if (pos > 0) {
        String newCity = newLocation.substring(0, pos);
        content.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, newCity);
        String newState = newLocation.substring(pos+1).trim();
        content.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, newState);
      }
    }
    if (content.size() > 0) {
      addInsertOperation();
    }
    return this;
  }

  /**
   * Create a new name entry, or does nothing if all three fields are empty strings
   */
  public ContactOperations addName(String newFirstName, String newMiddleName, String newLastName) {
    content.clear();
    // Each non-empty part is stored on its own: first "Ana" and last "Ruiz" with a null middle
    // name give a row with given and family names only.
    if (newFirstName != null && !newFirstName.equals("")) {
      content.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, newFirstName);
    }
    if (newMiddleName != null && !newMiddleName.equals("")) {
      content.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, newMiddleName);
    }
    if (newLastName != null && !newLastName.equals("")) {
      content.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, newLastName);
    }
    // MIMETYPE is added after the check, so the size counts name parts alone and three empty parts
    // queue nothing.
    if (content.size() > 0) {
      content.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
      addInsertOperation();
    }
    return this;
  }

  /**
   * Add a contact photo entry
   */
  public ContactOperations addPhoto(URL photoURL) {
    content.clear();
    if (photoURL != null && !photoURL.toString().equals("")) {
      // The row stores only the URL in sync2 and 0 in sync1; no image bytes are put into it here.
      content.put(ContactsContract.CommonDataKinds.Photo.SYNC1, 0);
      content.put(ContactsContract.CommonDataKinds.Photo.SYNC2, photoURL.toString());
      content.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
      addInsertOperation();
    }

    return this;
  }

  /**
   * Create a new politics entry, or does nothing if newValue is an empty string
   */
  public ContactOperations addPolitics(String newPolitics) {
    content.clear();
    if (newPolitics != null && !newPolitics.equals("")) {
      content.put(ContactsContract.CommonDataKinds.Note.DATA1, newPolitics);
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA14, context.getString(R.string.label_politics));
      content.put(ContactsContract.Data.MIMETYPE, PoliticsData.CONTENT_ITEM_TYPE);
      addInsertOperation();
    }
    return this;
  }

  /**
   * Create a new relationship entry, or does nothing if newValue is an empty string
   */
  public ContactOperations addRelationship(String newType, String newSignificantOther) {
    content.clear();
    // Queued when either part is non-empty; the raw type and significant other go into data2 and
    // data3 even when one of them is null.
    if ((newType != null && !newType.equals(""))
        || (newSignificantOther != null && !newSignificantOther.equals(""))) {
      content.put(ContactsContract.Data.MIMETYPE, RelationshipData.CONTENT_ITEM_TYPE);

      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA14, context.getString(R.string.label_relationship));
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA2, newType);
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA3, newSignificantOther);

      String relationshipString = "";
      // data1 is built only when a type exists: "Married" and "Alex" give "Married", the localized
      // "to" word and "Alex" joined by spaces, while a significant other alone leaves data1 unset.
      if (newType != null && !newType.equals("")) {
        relationshipString += newType;
        if (newSignificantOther != null && !newSignificantOther.equals("")) {
          // The joining word comes from Language.get rather than context.getString.
          relationshipString += " " + Language.get(R.string.to) + " " + newSignificantOther;
        }
      }

      if (!relationshipString.equals("")) {
        content.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, relationshipString);
      }
    }

    if (content.size() > 0) {
      addInsertOperation();
    }
    return this;
  }

  /**
   * Create a new religion entry, or does nothing if newValue is an empty string
   */
  public ContactOperations addReligion(String newReligion) {
    content.clear();
    if (newReligion != null && !newReligion.equals("")) {
      content.put(ContactsContract.CommonDataKinds.Note.DATA1, newReligion);
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA14, context.getString(R.string.label_religion));
      content.put(ContactsContract.Data.MIMETYPE, ReligionData.CONTENT_ITEM_TYPE);
      addInsertOperation();
    }
    return this;
  }

  /**
   * Create a new status entry, or does nothing if newValue is an empty string
   */
  public ContactOperations addStatus(String newMessage, long newPostingTime) {
    content.clear();
    if (newMessage != null && !newMessage.equals("") ) {
      // Status row: data2 holds the raw message, sync1 the posting time, data1 the message plus "
      // at " and the formatted time when the time is positive.
      content.put(ContactsContract.Data.MIMETYPE, StatusData.CONTENT_ITEM_TYPE);

      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA14, context.getString(R.string.label_status));
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA2, newMessage);
      content.put(ContactsContract.CommonDataKinds.StructuredName.SYNC1, newPostingTime);

      String statusString = "";
      if (newMessage != null && !newMessage.equals("") ) {
        statusString += newMessage;
      }

      if (newPostingTime > 0) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(newPostingTime);
        if (!statusString.equals("")) {
          statusString += " at " + formatTimestamp(cal);
        }
      }

      if (!statusString.equals("")) {
        content.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, statusString);
      }
    }

    if (content.size() > 0) {
      addInsertOperation();
    }

    return this;
  }

  /**
   * Create a new status icon entry, or does nothing if the data ID is -1
   */
  public ContactOperations addStatusIcon(String newMessage, long newPostingTime, long dataId) {
    content.clear();
    // -1 means no data row to attach to; otherwise the status is linked through DATA_ID to an
    // existing data row, not through a raw contact id.
    if (dataId != -1) {
      content.put(ContactsContract.StatusUpdates.DATA_ID, dataId);
      content.put(ContactsContract.StatusUpdates.STATUS, newMessage); // human readable message
      content.put(ContactsContract.StatusUpdates.STATUS_ICON, R.drawable.small_icon); // a drawable resource
      content.put(ContactsContract.StatusUpdates.STATUS_LABEL, context.getString(R.string.status_label)); // the label text
      // Package against which the provider resolves the icon and label resource ids above.
      content.put(ContactsContract.StatusUpdates.STATUS_RES_PACKAGE, "org.tornerex.program.android.sync.facebook"); // package that provides the label and icon
      content.put(ContactsContract.StatusUpdates.STATUS_TIMESTAMP, newPostingTime);
    }

    if (content.size() > 0) {
      // Goes to StatusUpdates instead of Data, so addInsertOperation() and its raw contact id are
      // bypassed.
      operationBuilder = addInsertOperation(addCallerIsSyncAdapterParameter(ContactsContract.StatusUpdates.CONTENT_URI), yield);
      operationBuilder.withValues(content);
      yield = false;
      batchOperation.add(operationBuilder.build());
    }
    return this;
  }

  /**
   * Adds an update operation with the current content values to the batchOperation instance variable
   *
   * @param uri The data row URL to add the operation to.
   */
  public void addUpdateOperation(Uri uri) {
    // Sends content as it stands; the update methods fill it just before calling this.
    operationBuilder = addUpdateOperation(uri, yield).withValues(content);
    yield = false;
    batchOperation.add(operationBuilder.build());
  }

  /**
   * Create a new userId entry, or does nothing if the user ID is negative
   */
  public ContactOperations addUserId(long newUserId) {
    content.clear();
    // 0 is accepted; only negative ids are skipped.
    if (newUserId >= 0) {
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, newUserId);
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA14, context.getString(R.string.label_userId));
      content.put(ContactsContract.Data.MIMETYPE, UserIdData.CONTENT_ITEM_TYPE);
      addInsertOperation();
    }
    return this;
  }

  /**
   * Create a new username (AKA nickname) entry, or does nothing if newValue is an empty string
   */
  public ContactOperations addUsername(String newUsername) {
    content.clear();
    if (newUsername != null && !newUsername.equals("")) {
      // Put the username in the ContentValues
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, newUsername);
      // Nickname row: data2 is the custom type and data3 the localized label.
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA2, ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM);
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA3, context.getString(R.string.label_nickname));
      content.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
      addInsertOperation();
    }
    return this;
  }

  /**
   * Create a new website entry, or does nothing if newValue is an empty string
   */
  public ContactOperations addWebsite(String newWebsite) {
    content.clear();
    if (newWebsite != null && !newWebsite.equals("")) {
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, newWebsite);
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA2, ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM);
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA3, context.getString(R.string.label_website));
      content.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
      addInsertOperation();
    }
    return this;
  }

  /**
   * Adds a delete operation to the batchOperation instance variable, deleteing the contact photo
   *
   * @param contactUrl The content URL to add the operation to.
   */
  public ContactOperations deletePhoto(Uri contactUrl) {
    // A plain delete of the given URI, returning this for chaining.
    addDeleteOperation(contactUrl);
    return this;
  }

  /**
   * Returns the image bytes at photoURL, re-encoded as JPEG when too large, or null for a null or
   * empty URL, bytes that don't decode, or any Throwable along the way.
   */
  public static byte[] downloadPhoto(URL photoURL) {
    if (photoURL != null && !photoURL.toString().equals("")) {

      boolean downloadSuccess = false;
      byte[] data = new byte[1000];
      InputStream in = null;

      try {
        // Download the photo
        in = photoURL.openStream();
        int len = 0;
        int dataRead = in.read(data,len,1000);

        // The array always keeps 1000 free bytes past len: after reads of 1000 and then 300 bytes,
        // len goes to 1000 then 1300 and the array is resized to 2000 then 2300; read returns -1
        // at end of stream, which ends the loop.
        while (dataRead>0) {
          len += dataRead;
          data = ArrayResizer.resize(data,len+1000);
          dataRead = in.read(data,len,1000);
        }
        in.close();

        // Resized to exactly len bytes before decoding.
        data = ArrayResizer.resize(data,len);

        // Images that can't be decoded leave the bitmap null, so no photo is returned
        Bitmap immutableBitmap = BitmapFactory.decodeByteArray(data,0,len);

        if (immutableBitmap != null) {
          int width = immutableBitmap.getWidth();
          int height = immutableBitmap.getHeight();

          // Scale anything larger down to 640 by 640
          int maxDimension = 640;
          
          // If either side exceeds 640, both become 640 whatever the original ratio, so 1280x960
          // and 800x200 both end up 640x640; images within bounds keep the downloaded bytes
          // unchanged.
          if (width > maxDimension || height > maxDimension) {
            width = maxDimension;
            height = maxDimension;
            
            immutableBitmap = Bitmap.createScaledBitmap(immutableBitmap, width, height, true);

            ByteArrayOutputStream opstream = new ByteArrayOutputStream();
            // JPEG at quality 75; data then holds this encoding instead of the download.
            immutableBitmap.compress(Bitmap.CompressFormat.JPEG, 75, opstream);

            data = opstream.toByteArray();
          }

          // Reached only after a successful decode; anything thrown earlier leaves it false and
          // the method returns null.
          downloadSuccess = true;
        }
      }
      catch (Throwable t) {
      }
      finally {
        // A read that throws leaves the stream open until here
        try {
          if (in != null) {
            in.close();
          }
        }
        catch (Throwable t) {
        }
      }

      if (downloadSuccess) {
        return data;
      }
    }
    return null;
  }

  /**
   * Builds text such as "2:05", the pm word, the weekday, "22" with its suffix, the month and the
   * year, separated by spaces, with every word taken from string resources; the am or pm word
   * follows the minutes with no space.
   */
  public String formatTimestamp(Calendar cal) {
    String time = "";

    int hour = cal.get(Calendar.HOUR);
    // Calendar.HOUR reports noon and midnight as 0
    if (hour == 0) {
      hour = 12;
    }
    time += hour + ":";

    int minute = cal.get(Calendar.MINUTE);
    // Minutes below 10 get a leading zero, so 5 becomes "05".
    if (minute < 10) {
      time += "0";
    }
    time += minute;

    // HOUR_OF_DAY 12 to 23 selects pm: 12:30 in 24-hour time has HOUR 0, shown as "12:30" with the
    // pm word.
    int hour24 = cal.get(Calendar.HOUR_OF_DAY);
    if (hour24 >= 12) {
      time += context.getString(R.string.time_pm) + " ";
    }
    else {
      time += context.getString(R.string.time_am) + " ";
    }

    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
    if (dayOfWeek == Calendar.MONDAY) {
      time += context.getString(R.string.day_monday) + " ";
    }
    else if (dayOfWeek == Calendar.TUESDAY) {
      time += context.getString(R.string.day_tuesday) + " ";
    }
    else if (dayOfWeek == Calendar.WEDNESDAY) {
      time += context.getString(R.string.day_wednesday) + " ";
    }
    else if (dayOfWeek == Calendar.THURSDAY) {
      time += context.getString(R.string.day_thursday) + " ";
    }
    else if (dayOfWeek == Calendar.FRIDAY) {
      time += context.getString(R.string.day_friday) + " ";
    }
    else if (dayOfWeek == Calendar.SATURDAY) {
      time += context.getString(R.string.day_saturday) + " ";
    }
    else if (dayOfWeek == Calendar.SUNDAY) {
      time += context.getString(R.string.day_sunday) + " ";
    }

    int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
    time += dayOfMonth;

    // 1, 21 and 31 take the st suffix, 2 and 22 nd, 3 and 23 rd, and every other day, including
    // 11, 12 and 13, takes th.
    if (dayOfMonth == 1 || dayOfMonth == 21 || dayOfMonth == 31) {
      time += context.getString(R.string.day_suffix_st) + " ";
    }
    else if (dayOfMonth == 2 || dayOfMonth == 22) {
      time += context.getString(R.string.day_suffix_nd) + " ";
    }
    else if (dayOfMonth == 3 || dayOfMonth == 23) {
      time += context.getString(R.string.day_suffix_rd) + " ";
    }
    else {
      time += context.getString(R.string.day_suffix_th) + " ";
    }

    // Calendar months count from 0, so 0 is January and 11 is December.
    int month = cal.get(Calendar.MONTH);
    if (month == 0) {
      time += context.getString(R.string.month_january) + " ";
    }
    else if (month == 1) {
      time += context.getString(R.string.month_february) + " ";
    }
    else if (month == 2) {
      time += context.getString(R.string.month_march) + " ";
    }
    else if (month == 3) {
      time += context.getString(R.string.month_april) + " ";
    }
    else if (month == 4) {
      time += context.getString(R.string.month_may) + " ";
    }
    else if (month == 5) {
      time += context.getString(R.string.month_june) + " ";
    }
    else if (month == 6) {
      time += context.getString(R.string.month_july) + " ";
    }
    else if (month == 7) {
      time += context.getString(R.string.month_august) + " ";
    }
    else if (month == 8) {
      time += context.getString(R.string.month_september) + " ";
    }
    else if (month == 9) {
      time += context.getString(R.string.month_october) + " ";
    }
    else if (month == 10) {
      time += context.getString(R.string.month_november) + " ";
    }
    else if (month == 11) {
      time += context.getString(R.string.month_december) + " ";
    }

    int year = cal.get(Calendar.YEAR);
    time += year;

    return time;

  }

  /**
   * Update biography entry, or does nothing if entry did not previously exist
   */
  public ContactOperations updateBiography(String newBiography, String oldBiography, Uri dataUri) {
    // Both values must be non-null and differ; with no old value nothing is written, so this never
    // creates the row.
    if (newBiography != null && oldBiography != null && !newBiography.equals(oldBiography)) {
      content.clear();
      content.put(ContactsContract.CommonDataKinds.Note.DATA1, newBiography);
      content.put(ContactsContract.Data.MIMETYPE, BiographyData.CONTENT_ITEM_TYPE);
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update existing birthday
   */
  public ContactOperations updateBirthday(String newBirthday, String oldBirthday, Uri dataUri) {
    content.clear();
    if (newBirthday != null && !newBirthday.equals("")) {
      // Updates when there is no old value or it differs; an equal value queues nothing.
      if (oldBirthday == null || !newBirthday.equals(oldBirthday)) {
        content.put(ContactsContract.CommonDataKinds.Event.DATA1, newBirthday);
        addUpdateOperation(dataUri);
      }
    }
    else {
      // A null or empty new birthday deletes the row at dataUri.
      addDeleteOperation(dataUri);
    }
    return this;
  }

  /**
   * Convert existing birthday to a new birthday
   */
  public ContactOperations convertBirthdayFromCustomToBirthday(String newBirthday, String oldBirthday, Uri dataUri) {
    content.clear();
    // Writes the value and sets the type to birthday in one update, without comparing against the
    // old value.
    content.put(ContactsContract.CommonDataKinds.Event.DATA1, newBirthday);
    content.put(ContactsContract.CommonDataKinds.Event.DATA2, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
    addUpdateOperation(dataUri);
    return this;
  }

  /**
   * Update existing checkin
   */
  public ContactOperations updateCheckin(String newCheckin, String oldCheckin, long newCheckinTime,
      long oldCheckinTime, Uri dataUri) {

    content.clear();

    // The readable text follows the same rule as in addCheckin.
    String checkinString = "";
    if (newCheckin != null && !newCheckin.equals("")) {
      checkinString += newCheckin;
    }
    if (newCheckinTime > 0) {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(newCheckinTime);
      if (!checkinString.equals("")) {
        checkinString += " at " + formatTimestamp(cal);
      }
    }

    // data2 is written when there is no old checkin, even if the new one is null, or when a
    // non-null new checkin differs from the old.
    if ((oldCheckin == null) || (newCheckin != null && !newCheckin.equals(oldCheckin))) {
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA2, newCheckin);
    }

    // Because checkinString is non-empty whenever newCheckin is, this branch runs for any
    // non-empty checkin: "Cafe" over "Cafe" with equal times still writes sync1, data1 and the
    // MIME type. A null new checkin enters only when the time changed, and then also writes a null
    // data2.
    if (newCheckinTime != oldCheckinTime || !checkinString.equals("")) {
      content.put(ContactsContract.CommonDataKinds.StructuredName.SYNC1, newCheckinTime);

      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(newCheckinTime);
      if (checkinString.equals("")) {
        content.put(ContactsContract.CommonDataKinds.StructuredName.DATA2, newCheckin);
      }
    }

    if (!checkinString.equals("")) {
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, checkinString);
    }

    // MIMETYPE is added after the size check, so on its own it never causes an update.
    if (content.size() > 0) {
      content.put(ContactsContract.Data.MIMETYPE, CheckInData.CONTENT_ITEM_TYPE);
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update existing email address
   */
  public ContactOperations updateEmail(String newEmail, String oldEmail, Uri dataUri) {
    // Both must be non-null and differ; only data1 changes, while the type stays as stored.
    if (newEmail != null && oldEmail != null && !newEmail.equals(oldEmail)) {
      content.clear();
      // Update the email address
      content.put(ContactsContract.CommonDataKinds.Email.DATA1, newEmail);
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update gender entry, or does nothing if entry did not previously exist
   */
  public ContactOperations updateGender(String newGender, String oldGender, Uri dataUri) {
    if (newGender != null && oldGender != null && !newGender.equals(oldGender)) {
      content.clear();
      content.put(ContactsContract.CommonDataKinds.Note.DATA1, newGender);
      content.put(ContactsContract.Data.MIMETYPE, GenderData.CONTENT_ITEM_TYPE);
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update existing hometown
   */
  public ContactOperations updateHomeCity(String newHomeCity, String oldHomeCity, Uri dataUri) {
    content.clear();
    // Needs an old value; if the new text has no usable comma only data1 is written and the stored
    // CITY and REGION stay as they were.
    if (newHomeCity != null && oldHomeCity != null && !newHomeCity.equals(oldHomeCity)) {
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.DATA1, newHomeCity);

      int pos = newHomeCity.indexOf(',');
      if (pos > 0) {
        String newCity = newHomeCity.substring(0, pos);
        content.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, newCity);
        String newState = newHomeCity.substring(pos+1).trim();
        content.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, newState);
      }
    }

    if (content.size() > 0) {
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update existing location
   */
  public ContactOperations updateLocation(String newLocation, String oldLocation, Uri dataUri) {
    content.clear();
    if (newLocation != null && oldLocation != null && !newLocation.equals(oldLocation)) {
      content.put(ContactsContract.CommonDataKinds.StructuredPostal.DATA1, newLocation);

      int pos = newLocation.indexOf(',');
      if (pos > 0) {
        String newCity = newLocation.substring(0, pos);
        content.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, newCity);
        String newState = newLocation.substring(pos+1).trim();
        content.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, newState);
      }
    }

    if (content.size() > 0) {
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update existing name entry
   */
  public ContactOperations updateName(String newFirstName, String oldFirstName,
      String newMiddleName, String oldMiddleName, String newLastName, String oldLastName, Uri dataUri) {
    content.clear();
    // Each part is written only when both its old and new values are non-null and differ, so a
    // part going from null to a value is skipped; if no part qualifies nothing is queued.
    if (newFirstName != null && oldFirstName != null && !newFirstName.equals(oldFirstName)) {
      content.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, newFirstName);
    }
    if (newMiddleName != null && oldMiddleName != null && !newMiddleName.equals(oldMiddleName)) {
      content.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, newMiddleName);
    }
    if (newLastName != null && oldLastName != null && !newLastName.equals(oldLastName)) {
      content.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, newLastName);
    }

    if (content.size() > 0) {
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update existing photo entry
   */
  public ContactOperations updatePhoto(URL photoURL, Uri dataUri) {
    // No comparison with an old URL: any non-empty URL queues an update of sync2 alone, leaving
    // sync1 as it was.
    if (photoURL != null && !photoURL.toString().equals("")) {
      // Update the photo
      content.clear();
      content.put(ContactsContract.CommonDataKinds.Photo.SYNC2, photoURL.toString());
      addUpdateOperation(dataUri);
    }

    return this;
  }

  /**
   * Update politics entry, or does nothing if entry did not previously exist
   */
  public ContactOperations updatePolitics(String newPolitics, String oldPolitics, Uri dataUri) {
    if (newPolitics != null && oldPolitics != null && !newPolitics.equals(oldPolitics)) {
      content.clear();
      content.put(ContactsContract.CommonDataKinds.Note.DATA1, newPolitics);
      content.put(ContactsContract.Data.MIMETYPE, PoliticsData.CONTENT_ITEM_TYPE);
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update existing relationship
   */
  public ContactOperations updateRelationship(String newType, String oldType, String newSignificantOther, String oldSignificantOther, Uri dataUri) {

    content.clear();

    // A null old value counts as different, since equals(null) is false, while a null new type or
    // significant other never triggers an update on its own; once triggered, data2 and data3 are
    // both rewritten.
    if ((newType != null && !newType.equals(oldType))
        || (newSignificantOther != null && !newSignificantOther.equals(oldSignificantOther))) {

      content.put(ContactsContract.Data.MIMETYPE, RelationshipData.CONTENT_ITEM_TYPE);

      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA2, newType);
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA3, newSignificantOther);

      // The display text follows the same rule as in addRelationship.
      String relationshipString = "";
      if (newType != null && !newType.equals("")) {
        relationshipString += newType;
        if (newSignificantOther != null && !newSignificantOther.equals("")) {
          relationshipString += " " + Language.get(R.string.to) + " " + newSignificantOther;
        }
      }

      if (!relationshipString.equals("")) {
        content.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, relationshipString);
      }
    }

    if (content.size() > 0) {
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update existing religion entry
   */
  public ContactOperations updateReligion(String newReligion, String oldReligion, Uri dataUri) {
    if (newReligion != null && oldReligion != null && !newReligion.equals(oldReligion)) {
      content.clear();
      content.put(ContactsContract.CommonDataKinds.Note.DATA1, newReligion);
      content.put(ContactsContract.Data.MIMETYPE, ReligionData.CONTENT_ITEM_TYPE);
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update existing status
   */
  public ContactOperations updateStatus(String newMessage, String oldMessage, long newPostingTime, Uri dataUri) {

    // Runs when either message is null or the two differ, so a null new message still writes an
    // empty DATA1 and a null DATA2.
    if (newMessage == null || oldMessage == null
        || ((newMessage != null && oldMessage != null) && !newMessage.equals(oldMessage))) {

      content.clear();
      String statusString = "";
      if (newMessage != null && !newMessage.equals("") ) {
        statusString += newMessage;
      }
      if (newPostingTime > 0) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(newPostingTime);
        if (!statusString.equals("")) {
          statusString += " at " + formatTimestamp(cal);
        }
      }
      // data1 is always written, as "" when the message is null or empty.
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, statusString);
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA2, newMessage);
      content.put(ContactsContract.CommonDataKinds.StructuredName.SYNC1, newPostingTime);
      content.put(ContactsContract.Data.MIMETYPE, StatusData.CONTENT_ITEM_TYPE);
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update existing status icon
   */
  public ContactOperations updateStatusIcon(String newMessage, String oldMessage, long newPostingTime, long dataId) {
    // Same test as updateStatus; addStatusIcon then queues an insert into StatusUpdates rather
    // than an update, and does nothing when dataId is -1.
    if (newMessage == null || oldMessage == null
        || ((newMessage != null && oldMessage != null) && !newMessage.equals(oldMessage))) {
      addStatusIcon(newMessage, newPostingTime, dataId);
    }
    return this;
  }

  /**
   * Update existing user ID entry
   */
  public ContactOperations updateUserId(long newUserId, long oldUserId, Uri dataUri) {
    // Both ids must be non-negative and different.
    if (newUserId >= 0 && oldUserId >= 0 && newUserId != oldUserId) {
      content.clear();
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, newUserId);
      content.put(ContactsContract.Data.MIMETYPE, UserIdData.CONTENT_ITEM_TYPE);
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update existing username (AKA nickname) entry
   */
  public ContactOperations updateUsername(String newUsername, String oldUsername, Uri dataUri) {
    // Only data1 is rewritten; the stored type and label stay.
    if (newUsername != null && oldUsername != null && !newUsername.equals(oldUsername)) {
      content.clear();
      // Update the nickname
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, newUsername);
      addUpdateOperation(dataUri);
    }
    return this;
  }

  /**
   * Update existing website entry
   */
  public ContactOperations updateWebsite(String newWebsite, String oldWebsite, Uri dataUri) {
    if (newWebsite != null && oldWebsite != null && !newWebsite.equals(oldWebsite)) {
      content.clear();
      // Update the website
      content.put(ContactsContract.CommonDataKinds.StructuredName.DATA1, newWebsite);
      addUpdateOperation(dataUri);
    }
    return this;
  }

  // Convenience methods that also turn on the "caller is sync adapter" flag, and set yield to
  // true for the first operation per raw contact.
  public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
    // CALLER_IS_SYNCADAPTER=true tells the contacts provider the change comes from a sync adapter,
    // so it does not mark the touched rows dirty for upload.
    return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
  }

  /**
   * Each static builder tags the URI with the sync-adapter parameter and passes yield straight to
   * withYieldAllowed.
   */
  public static ContentProviderOperation.Builder addDeleteOperation(Uri uri, boolean yield) {
    return ContentProviderOperation.newDelete(addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
  }

  public static ContentProviderOperation.Builder addInsertOperation(Uri uri, boolean yield) {
    return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
  }

  public static ContentProviderOperation.Builder addUpdateOperation(Uri uri, boolean yield) {
    return ContentProviderOperation.newUpdate(addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
  }

  /**
   * Queues the RawContacts insert at once, so data methods called on the result back-reference it.
   */
  public static ContactOperations createNewContact(Context context, int userId, String accountName, BatchOperation batchOperation) {
    return new ContactOperations(context, userId, accountName, batchOperation);
  }

  /**
   * Queues nothing; addGroup must be called to insert the group.
   */
  public static ContactOperations createNewGroup(Context context, int groupId, String accountName, BatchOperation batchOperation) {
    return new ContactOperations(context, groupId, accountName, batchOperation, true);
  }

  /**
   * Queues nothing; data rows added later carry rawContactId.
   */
  public static ContactOperations updateExistingContact(Context context, long rawContactId, BatchOperation batchOperation) {
    return new ContactOperations(context, rawContactId, batchOperation);
  }

}
