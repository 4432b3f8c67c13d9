/*
 * Serves the carriers table from an in-memory SQLite database, so code that queries the APN
 * provider gets real rows and cursors. Only query and insert act on it; update and delete report
 * zero rows, and getType gives no type.
 */
package wo.yinyuetai;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The phone's APN table behind content://telephony/carriers, which Robolectric's device lacks. */
public class Carriers extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// create(null) opens a database held only in memory, so its rows last only as long as this
		// provider instance.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table carriers (_id integer primary key autoincrement, name text, apn text, numeric text,"
				+ " mcc text, mnc text, proxy text, port text, authtype text, type text, current integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query("carriers", projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The row id from insert is appended to the caller's uri; SQLiteDatabase.insert gives -1
		// when the row cannot be written.
		return ContentUris.withAppendedId(uri, db.insert("carriers", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
