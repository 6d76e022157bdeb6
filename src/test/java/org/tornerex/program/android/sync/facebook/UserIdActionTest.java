/*
 * Follows a synced contact row through to the friend's Facebook page. After a sync, the sync
 * service's contacts-structure XML must declare every stored mime type that carries the app's
 * prefix, with data14 as the summary column and data1 as the detail column. Viewing the UserIdData
 * row must resolve to UserIdAction, which starts the profile address for the stored id. A row
 * without an id must start nothing, and in both cases the action must finish during create.
 */
package org.tornerex.program.android.sync.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.tornerex.program.android.sync.facebook.datatype.UserIdData;
import org.tornerex.program.android.sync.facebook.datatype.action.UserIdAction;
import org.tornerex.program.android.sync.facebook.sync.SyncAdapter;

public class UserIdActionTest extends SyncTestCase {

  /**
   * This is the namespace of the android: attributes read from the structure XML.
   */
  static final String ANDROID = "http://schemas.android.com/apk/res/android";

  Activity view(Uri row) {
    Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(row, UserIdData.CONTENT_ITEM_TYPE);
    // Resolving through the package manager shows that the manifest routes this mime type to
    // UserIdAction; only after that is the activity built directly.
    assertEquals(UserIdAction.class.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    Activity activity = Robolectric.buildActivity(UserIdAction.class, intent).create().get();
    // The action must finish within create whether or not it started anything; the test never
    // resumes it.
    assertTrue(activity.isFinishing());
    return activity;
  }

  @Test
  public void userIdRowOpensTheFriendsProfile() throws Exception {
    // Looks up the app's own sync-adapter service and loads its CONTACTS_STRUCTURE meta-data; if
    // several services match, the first is taken.
    ServiceInfo syncService = context.getPackageManager().queryIntentServices(new Intent("android.content.SyncAdapter").setPackage(context.getPackageName()), PackageManager.GET_META_DATA).get(0).serviceInfo;
    XmlResourceParser structure = syncService.loadXmlMetaData(context.getPackageManager(), "android.provider.CONTACTS_STRUCTURE");
    Map<String, String> kinds = new HashMap<>();
    // Walks the whole document and maps each ContactsDataKind's mimeType to its summary and detail
    // columns joined by a space, e.g. "data14 data1". A missing attribute shows as the text
    // "null".
    for (int event = structure.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = structure.next()) {
      if (event == XmlResourceParser.START_TAG && "ContactsDataKind".equals(structure.getName())) {
        kinds.put(structure.getAttributeValue(ANDROID, "mimeType"),
            structure.getAttributeValue(ANDROID, "summaryColumn") + " " + structure.getAttributeValue(ANDROID, "detailColumn"));
      }
    }

    sync();
    Set<String> stored = new HashSet<>();
    // Collects every distinct mime type that starts with the app's prefix from the rows the sync
    // wrote.
    Cursor types = resolver.query(Data.CONTENT_URI, new String[] { Data.MIMETYPE }, "mimetype LIKE ?", new String[] { GlobalConstants.MIME_TYPE_PREFIX + "%" }, null);
    while (types.moveToNext()) {
      stored.add(types.getString(0));
    }
    types.close();
    // Syncing friends.json must store eight kinds. A kind missing from the XML gives null and
    // fails, with the mime type as the assertion message.
    assertEquals(8, stored.size());
    for (String mimetype : stored) {
      assertEquals(mimetype, "data14 data1", kinds.get(mimetype));
    }
    // Picks the UserIdData row whose data1 is 1002, a friend id in friends.json.
    Cursor row = resolver.query(Data.CONTENT_URI, new String[] { Data._ID }, "mimetype=? AND data1=?", new String[] { UserIdData.CONTENT_ITEM_TYPE, "1002" }, null);
    row.moveToFirst();
    Activity activity = view(ContentUris.withAppendedId(Data.CONTENT_URI, row.getLong(0)));
    row.close();
    // The started address is the profile prefix followed by the id held in data1.
    assertEquals("http://www.facebook.com/1002", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void rowWithoutAnIdOpensNothing() {
    sync();
    ContentValues values = new ContentValues();
    // getRawContactID finds the raw contact that the sync made for user 1001.
    values.put(Data.RAW_CONTACT_ID, SyncAdapter.getRawContactID(resolver, 1001));
    values.put(Data.MIMETYPE, UserIdData.CONTENT_ITEM_TYPE);
    // The new row has only a raw contact and a mime type, so data1 is null; the action must then
    // start nothing, and view() still requires it to finish.
    assertNull(shadowOf(view(resolver.insert(Data.CONTENT_URI, values))).getNextStartedActivity());
  }
}
