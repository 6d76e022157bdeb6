/*
 * Stand-in for the phone's contacts provider, which is part of Android and absent from
 * Robolectric: a ContentProvider over an in-memory SQLite database for the authority
 * com.android.contacts, with only the addresses and columns that the app uses. Tests and the
 * start register it with Robolectric.setupContentProvider(ContactsProvider.class,
 * ContactsContract.AUTHORITY). ContentProvider.applyBatch applies the back references.
 *   raw_contacts            insert; raw_contacts/{id}: delete, with its data rows
 *   raw_contacts/{id}/entity query of the raw contact's data rows, with their id as data_id
 *   data, data/{id}         insert, query, update, delete; a query sees the raw contact's
 *                           account_type and account_name; data15 holds the photo
 *   groups                  insert, query
 *   status_updates          insert, one row for each data row
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class ContactsProvider extends ContentProvider {

  SQLiteDatabase db;

  @Override
  public boolean onCreate() {
    db = SQLiteDatabase.create(null);
    String columns = "";
    for (int i = 1; i <= 14; i++) {
      columns += ", data" + i + " TEXT";
    }
    db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, sourceid TEXT, account_type TEXT, account_name TEXT)");
    db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT" + columns
        + ", data15 BLOB, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)");
    db.execSQL("CREATE VIEW view_data AS SELECT data.*, account_type, account_name FROM data JOIN raw_contacts ON raw_contact_id = raw_contacts._id");
    db.execSQL("CREATE VIEW view_entities AS SELECT _id AS data_id, * FROM view_data");
    db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT, title TEXT, notes TEXT, group_visible INTEGER, should_sync INTEGER)");
    db.execSQL("CREATE TABLE status_updates (presence_data_id INTEGER PRIMARY KEY, status TEXT, status_ts INTEGER, status_res_package TEXT, status_label TEXT, status_icon INTEGER)");
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    List<String> path = uri.getPathSegments();
    String table = path.get(0).equals("data") ? "view_data" : path.size() > 2 ? "view_entities" : path.get(0);
    Cursor cursor = db.query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    // A cursor that crosses processes, as the real provider's do, finds a column whatever its case
    return new MergeCursor(new Cursor[] { cursor });
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    long id = db.insertWithOnConflict(uri.getPathSegments().get(0), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Here every address updates the data table, with an address's id taken as a data row's;
    // Android's provider also updates raw contacts and groups at their own addresses.
    return db.update("data", values, "_id IN (SELECT _id FROM view_data WHERE " + where(uri, selection) + ")", args(uri, selectionArgs));
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    String where = where(uri, selection);
    String[] args = args(uri, selectionArgs);
    // Here a raw contact and its data rows are removed at once; Android's provider only marks the
    // raw contact deleted unless the address carries caller_is_syncadapter=true.
    if (uri.getPathSegments().get(0).equals("raw_contacts")) {
      db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where + ")", args);
      return db.delete("raw_contacts", where, args);
    }
    return db.delete("data", "_id IN (SELECT _id FROM view_data WHERE " + where + ")", args);
  }

  @Override
  public void shutdown() {
    db.close();
  }

  @Override
  public String getType(Uri uri) {
    // Every address has a null type here, while Android's provider gives a MIME type for its
    // addresses.
    return null;
  }

  // The selection, narrowed to the id that the address names: the row's, or for an entity the
  // raw contact's
  static String where(Uri uri, String selection) {
    String where = selection == null ? "1" : "(" + selection + ")";
    int size = uri.getPathSegments().size();
    return size == 1 ? where : where + (size > 2 ? " AND raw_contact_id=?" : " AND _id=?");
  }

  static String[] args(Uri uri, String[] selectionArgs) {
    List<String> path = uri.getPathSegments();
    return path.size() == 1 ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { path.get(1) });
  }
}
