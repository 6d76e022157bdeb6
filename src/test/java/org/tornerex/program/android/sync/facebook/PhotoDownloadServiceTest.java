/*
 * Tests PhotoDownloadService as the follow-up to a sync. After a sync, the service Intent the sync
 * started is resolved and run, and the photo rows are read back from the contacts store. A stored
 * photo must carry a fresh time in SYNC1, and the notification setting decides whether a channel
 * is made.
 */
package org.tornerex.program.android.sync.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.tornerex.program.android.sync.facebook.sync.PhotoDownloadService;
import org.tornerex.program.android.sync.facebook.sync.SyncAdapter;

public class PhotoDownloadServiceTest extends SyncTestCase {

  ShadowNotificationManager notifications;

  /** Syncs, then starts the service that the sync asked for, as Android does. */
  PhotoDownloadService syncAndDownload() {
    sync();
    notifications = shadowOf((NotificationManager) context.getSystemService(NotificationManager.class));
    // The service the sync asked to start, taken from Robolectric's record of started services.
    Intent started = shadowOf((android.app.Application) context).getNextStartedService();
    assertEquals(PhotoDownloadService.class.getName(), context.getPackageManager().resolveService(started, 0).serviceInfo.name);
    // Runs AsyncTasks inline, so the download is finished when startCommand returns.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    PhotoDownloadService service = Robolectric.buildService(PhotoDownloadService.class, started).create().startCommand(0, 1).get();
    // The service stops itself once its work is done.
    assertTrue(shadowOf(service).isStoppedBySelf());
    return service;
  }

  Bitmap photo(long userId) {
    long rawContactId = SyncAdapter.getRawContactID(resolver, userId);
    android.database.Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Photo.PHOTO, Photo.SYNC1 }, "raw_contact_id=? AND mimetype=?",
        new String[] { String.valueOf(rawContactId), Photo.CONTENT_ITEM_TYPE }, null);
    try {
      c.moveToFirst();
      byte[] data = c.getBlob(0);
      // Either there is no photo, or one stored within the last minute, judged by the millisecond
      // time in SYNC1.
      assertTrue(c.isNull(0) || Long.parseLong(c.getString(1)) > System.currentTimeMillis() - 60000);
      return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
    finally {
      c.close();
    }
  }

  @Test
  public void serviceStoresEachFriendsPictureAfterASync() {
    PhotoDownloadService service = syncAndDownload();

    // The widths are those of the pictures the test server serves for each id.
    assertEquals(50, photo(1001).getWidth());
    assertEquals(640, photo(1002).getWidth());
    assertEquals(640, photo(1002).getHeight());

    // the notification was made, and is gone once the photos are stored
    assertEquals(1, notifications.getNotificationChannels().size());
    assertEquals(0, notifications.size());
    // Shown again here only so its title can be read.
    service.showNotification();
    assertEquals("Facebook Sync", notifications.getNotification(PhotoDownloadService.DOWNLOAD_NOTIFICATION).extras.getString("android.title"));
  }

  @Test
  public void recentAndMissingPicturesAreLeftForTheNextRun() throws Exception {
    // With the setting off, the last assert expects that no channel was made.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ShowPhotoDownloadNotification", false).commit();
    sync();
    ContentValues recent = new ContentValues();
    recent.put(Photo.SYNC1, System.currentTimeMillis() - 60000);
    // Marks the photo of 1001 as fetched a minute ago, matching the row by the picture address
    // kept in SYNC2.
    resolver.update(Data.CONTENT_URI, recent, "data_sync2 LIKE '%/1001/picture'", null);
    // Changes the id "1002" to "1003" in what the server serves.
    editFriends("\"1002\"", "\"1003\"");

    syncAndDownload();
    assertNull(photo(1001));
    assertNull(photo(1002));
    assertEquals(0, notifications.getNotificationChannels().size());
  }
}
