/*
 * Refreshes contact photos for this app's account in the background. Each start command launches a
 * DownloadPhotoTask. The task may show a download notification, queries the account's photo data
 * rows, and downloads a new image for every row whose stored time is missing, unparseable or
 * stale. It then applies all updates as one batch, cancels the notification and stops the service.
 * onCreate sets the notification manager that showNotification and the task both use, so it must
 * run before either.
 */
package org.tornerex.program.android.sync.facebook.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.tornerex.android.Language;
import org.tornerex.android.Settings;
import org.tornerex.program.android.sync.facebook.ContactOperations;
import org.tornerex.program.android.sync.facebook.GlobalConstants;
import org.tornerex.program.android.sync.facebook.R;

public class PhotoDownloadService extends Service {

    // =========================================================
    // Constants
    // =========================================================

    /** The id for the downloading notification. **/
    public static int DOWNLOAD_NOTIFICATION = 0;

    // =========================================================
    // Inner and Anonymous Classes
    // =========================================================

    /**
     * Used to get a reference to the service.
     */
    public class PhotoDownloadServiceBinder extends Binder {

	/**
	 * Gets the reference to the service.
	 */
	PhotoDownloadService getService() {
	    return PhotoDownloadService.this;
        }

    }

    /**
     * For downloading the friends photos.
     */
    protected class DownloadPhotoTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... arguments) {

	    final boolean hasNotification;

	    // A missing setting means the notification is shown; only a stored false turns it off.
	    if (!Settings.has("ShowPhotoDownloadNotification")) {
		hasNotification = true;
            } else {
		hasNotification = Settings
			.getBoolean("ShowPhotoDownloadNotification");

	    }
	    if (hasNotification) {
		showNotification();
            }

	    // Limits the query to photo rows of this app's account. Column 1 (SYNC1) holds the last
	    // download time in milliseconds and column 2 (SYNC2) holds the photo URL.
	    String where = ContactsContract.RawContacts.ACCOUNT_TYPE
		    + "='" + GlobalConstants.ACCOUNT_TYPE + "' AND "
		    + ContactsContract.Data.MIMETYPE + "='"
		    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
		    + "'";

	    ContentResolver resolver = getApplicationContext()
		    .getContentResolver();
	    ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
	    final Cursor c = resolver.query(
		    ContactsContract.Data.CONTENT_URI,
		    new String[] { ContactsContract.CommonDataKinds.Photo._ID,
			    ContactsContract.Data.SYNC1,
			    ContactsContract.CommonDataKinds.Photo.SYNC2 },
		    where, null, null);

	    try {
		while (c.moveToNext()) {
		    long id = c.getLong(0);
		    // figure out if this one needs to be updated...
		    long currentTimestamp = Calendar.getInstance()
			    .getTimeInMillis();
		    boolean isOld = false;
		    try {
			// A null or non-numeric SYNC1 throws NumberFormatException and counts as old. With a
			// stored 1000, the value is under 300000 ms and the photo refreshes. With now minus 24
			// h, the difference exceeds 82800000 ms and it refreshes, while now minus 1 h keeps
			// the photo.
			long timeStamp = Long.parseLong(c.getString(1));
			// refresh photos with a missing timestamp or one
			// older than 23 hours
			if (timeStamp <= 5 * 60 * 1000) {
			    isOld = true;
                        } else if (currentTimestamp - timeStamp > 23 * 60
				* 60 * 1000) {
			    isOld = true;
                        }
		    } catch (final NumberFormatException e) {
			isOld = true;
                    }

		    if (isOld) {
			// download a new photo
			String url = c.getString(2);
			// A row without a URL is skipped and keeps its old time, so it is checked again on the
			// next run.
			if (!(url == null || url.equals(""))) {
			    byte[] photoData = ContactOperations
				    .downloadPhoto(new URL(url));

			    // A null or empty download leaves the row untouched; only a successful download
			    // gets a new time, which holds it back for the next 23 hours.
			    if (photoData != null && photoData.length > 0) {
				// Each update matches its row by _id and sets the photo bytes together with the
				// time this pass read, so the next run compares against the moment of download.
				operationList
					.add(ContentProviderOperation
						.newUpdate(
							ContactsContract.Data.CONTENT_URI)
						.withSelection(
							"_id=" + id,
							null)
						.withValue(
							ContactsContract.Data.SYNC1,
							currentTimestamp)
						.withValue(
							ContactsContract.CommonDataKinds.Photo.PHOTO,
							photoData)
						.build());
                            }
                        }
                    }
                }

	    } catch (Throwable th) {
		// stop reading photos, but still apply what was collected
	    } finally {
		if (c != null) {
		    c.close();
                }

	    }

	    try {
		// All collected updates go in one batch; if it throws, the exception is caught and the
		// service still cleans up and stops.
		resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
	    } catch (Throwable th) {
            }

	    if (hasNotification) {
		notificationManager.cancel(DOWNLOAD_NOTIFICATION);
            }
	    // The service stops itself when the pass ends; because onStartCommand returns
	    // START_NOT_STICKY, it is not recreated if killed before then.
	    PhotoDownloadService.this.stopSelf();

	    return true;

        }

	@Override
	protected void onPostExecute(Object result) {
        }

    }

    // =========================================================
    // Fields
    // =========================================================

    private final IBinder binder = new PhotoDownloadServiceBinder();

    NotificationManager notificationManager;

    // =========================================================
    // Methods
    // =========================================================

    @Override
    public IBinder onBind(Intent arg0) {
	// The returned binder's getService gives a bound caller this instance, for example to call
	// runDownloadPhotoTask directly.
	return binder;
    }

    @Override
    public void onCreate() {
	notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	runDownloadPhotoTask();
	return START_NOT_STICKY;
    }

    public Notification showNotification() {
	final int icon = android.R.drawable.stat_sys_download;
	final CharSequence tickerText = Language
		.get(R.string.notification_download_photos_ticker_text);
	final CharSequence title = Language
		.get(R.string.notification_download_photos_title);
	final CharSequence text = Language
		.get(R.string.notification_download_photos_long_text);

	final long when = System.currentTimeMillis();
	final Intent notificationIntent = new Intent();

	// Clears any earlier notification under the shared id before posting the new one.
	notificationManager.cancel(DOWNLOAD_NOTIFICATION);

	PendingIntent intent = null;
	// If creating the PendingIntent throws, the notification is posted without a content intent.
	try {
	    intent = PendingIntent.getActivity(this, 0, notificationIntent,
		    PendingIntent.FLAG_IMMUTABLE);
	} catch (final IllegalArgumentException e) {
        }

	// The channel id is the package name, and the builder must use the same id; creating a channel
	// whose id already exists does not add a second one.
	notificationManager.createNotificationChannel(new NotificationChannel(
		getPackageName(), title, NotificationManager.IMPORTANCE_LOW));
	final Notification notification = new Notification.Builder(
		getApplicationContext(), getPackageName()).setSmallIcon(icon)
		.setTicker(tickerText).setWhen(when).setContentTitle(title)
		.setContentText(text).setContentIntent(intent).build();
	notificationManager.notify(DOWNLOAD_NOTIFICATION, notification);
	return notification;
    }

    public void runDownloadPhotoTask() {
	// Each call starts a new task, so every start command triggers a full pass over the photo
	// rows.
	new DownloadPhotoTask().execute();
    }

}
