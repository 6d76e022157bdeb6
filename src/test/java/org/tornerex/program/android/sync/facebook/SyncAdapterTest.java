/*
 * Runs whole syncs against the test Graph server and the contacts provider, then reads the stored
 * rows back by friend id and MIME type. The cases cover a first import, a second sync that updates
 * rows in place and the "current" sync type. They also cover rows under the old MIME prefix,
 * failed Graph reads that must leave the contacts alone, and the static helpers on their own.
 */
package org.tornerex.program.android.sync.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.tornerex.android.Settings;
import org.tornerex.program.android.sync.facebook.sync.SyncAdapter;
import org.tornerex.program.android.sync.facebook.sync.SyncService;

public class SyncAdapterTest extends SyncTestCase {

  static final String NEW = GlobalConstants.MIME_TYPE_PREFIX;
  static final String OLD = GlobalConstants.OLD_MIME_TYPE_PREFIX;
  /**
   * A selection that limits raw contacts to this app's account type.
   */
  static final String ACCOUNT = RawContacts.ACCOUNT_TYPE + "='" + GlobalConstants.ACCOUNT_TYPE + "'";

  @Test
  public void syncStoresTheFriendsInTheContacts() {
    Intent bind = new Intent("android.content.SyncAdapter").setPackage(context.getPackageName());
    // Checks the manifest: the sync adapter intent resolves to SyncService, and binding it returns
    // a binder.
    assertEquals(SyncService.class.getName(), context.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name);
    assertNotNull(Robolectric.setupService(SyncService.class).onBind(bind));

    assertEquals(0, sync().stats.numIoExceptions);

    // The two friends in the test data give two raw contacts under 'Facebook Account'.
    assertEquals(2, count(RawContacts.CONTENT_URI, ACCOUNT + " AND account_name='Facebook Account'"));
    assertEquals("Anna", value(1001, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
    assertEquals("Maria", value(1001, StructuredName.CONTENT_ITEM_TYPE, StructuredName.MIDDLE_NAME));
    assertEquals("1001", value(1001, NEW + "userId", "data1"));
    assertEquals("anna@example.com", value(1001, Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
    assertEquals("1980-12-25", value(1001, Event.CONTENT_ITEM_TYPE, Event.START_DATE));
    // A birthday with no year is stored with the year 0000.
    assertEquals("0000-07-04", value(1002, Event.CONTENT_ITEM_TYPE, Event.START_DATE));
    assertEquals("Springfield", value(1001, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY));
    assertEquals("Illinois", value(1001, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.REGION));
    // The relationship row reads "Married to" followed by the significant_other's name.
    assertEquals("Married to Bruno Costa", value(1001, NEW + "relationship", "data1"));
    // Status and checkin rows join the text with its time written out in words.
    assertEquals("Planting tomatoes at 10:15am Friday 4th March 2011", value(1001, NEW + "status", "data1"));
    assertEquals("Central Park at 10:15am Friday 4th March 2011", value(1001, NEW + "checkin", "data1"));
    // SYNC2 holds the picture address that FacebookQuery builds from the Graph URL and the id.
    assertEquals(graph.getUrl() + "/1002/picture", value(1002, Photo.CONTENT_ITEM_TYPE, Photo.SYNC2));
    assertEquals(1, count(Groups.CONTENT_URI, "title='Facebook Friends'"));
    assertNotEquals(null, value(1002, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID));
  }

  @Test
  public void secondSyncUpdatesTheChangedRows() throws Exception {
    sync();
    // editFriends changes the served JSON, so the next sync sees new values for the same ids.
    editFriends("Springfield, Illinois", "Shelbyville, Indiana");
    editFriends("Planting tomatoes", "Picking tomatoes");
    editFriends("Bruno Costa", "Bruno Silva");

    assertEquals(0, sync().stats.numIoExceptions);
    // Still two raw contacts: the changed friends were updated, not added again.
    assertEquals(2, count(RawContacts.CONTENT_URI, null));
    // Both the formatted address and the city follow the new hometown.
    assertEquals("Shelbyville, Indiana", value(1001, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS));
    assertEquals("Shelbyville", value(1001, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY));
    assertEquals("Picking tomatoes at 10:15am Friday 4th March 2011", value(1001, NEW + "status", "data1"));
    // the relationship's update leaves nothing in the status row
    assertEquals("Married to Bruno Silva", value(1001, NEW + "relationship", "data1"));
    assertNull(value(1001, NEW + "status", "data3"));
    // One name row for Anna shows that the update added no duplicate; data2 is the given-name
    // column.
    assertEquals(1, count(Data.CONTENT_URI, "mimetype='" + StructuredName.CONTENT_ITEM_TYPE + "' AND data2='Anna'"));
  }

  @Test
  public void currentFriendsOnlyAddsNoNewFriend() throws Exception {
    sync();
    // Puts a new friend, 1003, at the start of the served list.
    editFriends("[", "[{\"id\": \"1003\", \"first_name\": \"Chen\"},");
    editFriends("Anna", "Annie");
    // With SyncType set to "current", only friends already in the contacts are synced, so 1003 is
    // skipped while Anna's change still goes through.
    Settings.set("SyncType", "current");

    sync();
    assertEquals(2, count(RawContacts.CONTENT_URI, null));
    // 0 means no raw contact exists for that id.
    assertEquals(0, SyncAdapter.getRawContactID(resolver, 1003));
    assertEquals("Annie", value(1001, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
  }

  @Test
  public void oldMimeTypeRowsAreReplacedOnSync() {
    sync();
    // The gender rows now sit under the old prefix, and the sync must bring them back under the
    // new one.
    toOldMimeType("gender");

    sync();
    assertEquals(2, count(RawContacts.CONTENT_URI, null));
    assertEquals(0, count(Data.CONTENT_URI, "mimetype LIKE '" + OLD + "%'"));
    assertEquals("female", value(1001, NEW + "gender", "data1"));
  }

  @Test
  public void failedGraphReadsLeaveTheContactsAsTheyWere() throws Exception {
    sync();
    editFriends("Anna", "Annie");
    String url = graph.getUrl();

    // Three failures in turn: no token, a path the server lacks, then a stopped server; each
    // counts as one I/O exception.
    Settings.set("OAuth2AccessToken", "");
    assertEquals(1, sync().stats.numIoExceptions);
    Settings.set("OAuth2AccessToken", "friend-token");
    Settings.set("GraphUrl", url + "/missing");
    assertEquals(1, sync().stats.numIoExceptions);
    Settings.set("GraphUrl", url);
    graph.stop();
    assertEquals(1, sync().stats.numIoExceptions);

    // "Annie" was never written: each failed read stopped the sync before any contact changed.
    assertEquals("Anna", value(1001, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
    assertEquals(2, count(RawContacts.CONTENT_URI, null));
  }

  @Test
  public void mimeTypeAndDeleteHelpersWorkOnTheProvider() {
    sync();
    toOldMimeType("gender");
    // updateOldMimeTypes moves old-prefix rows to the new prefix and keeps their data.
    SyncAdapter.updateOldMimeTypes(resolver);
    assertEquals("female", value(1001, NEW + "gender", "data1"));

    toOldMimeType("religion");
    // deleteOldMimeTypes drops the old-prefix rows instead, so the religion value is gone.
    SyncAdapter.deleteOldMimeTypes(resolver);
    assertEquals(0, count(Data.CONTENT_URI, "mimetype LIKE '" + OLD + "%'"));
    assertNull(value(1001, NEW + "religion", "data1"));

    BatchOperation batch = new BatchOperation(context, resolver);
    // Only queued: the row count stays the same until execute applies the batch.
    SyncAdapter.deleteContact(context, SyncAdapter.getRawContactID(resolver, 1002), batch);
    assertEquals(2, count(RawContacts.CONTENT_URI, null));
    batch.execute();
    assertEquals(1, count(RawContacts.CONTENT_URI, null));
    assertEquals(0, SyncAdapter.getRawContactID(resolver, 1002));

    // a batch that the provider rejects goes back to the caller, which counts it as failed
    batch.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection("_id=-1", null).withExpectedCount(1).build());
    assertThrows(RuntimeException.class, batch::execute);
    // The batch is emptied even though execute threw.
    assertEquals(0, batch.size());
  }

  /**
   * Moves every row of one kind, for all friends, from the new MIME prefix to the old one.
   */
  void toOldMimeType(String kind) {
    ContentValues values = new ContentValues();
    values.put(Data.MIMETYPE, OLD + kind);
    resolver.update(Data.CONTENT_URI, values, "mimetype=?", new String[] { NEW + kind });
  }
}
