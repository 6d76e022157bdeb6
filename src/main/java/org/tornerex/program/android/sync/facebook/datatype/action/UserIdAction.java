/*
 * Opens a web profile page for a contact's stored user id. The intent's data URI is queried, and
 * the DATA1 column of its first row is appended to the site root as the page path; the activity
 * finishes after launching the view or when no id is found.
 */
package org.tornerex.program.android.sync.facebook.datatype.action;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class UserIdAction extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	String userId = null;

	if (getIntent().getData() != null) {
	    final Cursor cursor = managedQuery(getIntent().getData(), null,
		    null, null, null);
	    if (cursor.moveToNext()) {
		userId = cursor.getString(cursor
			.getColumnIndex("DATA1"));
            }
	    cursor.close();
        } else {
	    finish();
        }

	// Also reached when the intent has no data URI, because userId is still null then.
	if (userId == null || userId.equals("")) {
	    finish();
	    return;
        }

	final Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setData(Uri.parse("http://www.facebook.com/" + userId));
	startActivity(intent);

	finish();
    }
}
