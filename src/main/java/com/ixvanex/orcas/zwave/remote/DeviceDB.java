/*
 * Stores saved home stations in an SQLite table through an SQLiteOpenHelper, which creates the
 * table the first time the database is opened. open must run before any entry method, since they
 * all use the database it returns, and close releases it. Rows are written from four strings and
 * read back in _id order as ZwaveBroadcastDevice objects, so the column order in values and in the
 * projection of getAllEntries must stay in step with the setters.
 */
package com.ixvanex.orcas.zwave.remote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved home stations, one row each, in a table of their own. A station id is unique, so
 * adding or renaming to an id already saved throws.
 */
public class DeviceDB {
	private static final String DATABASE_NAME = "homestation.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "homeStation";

	private final DatabaseHelper mHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database does not exist yet; because cameraId is NOT NULL, a null
			// camId fails on insert just as a duplicate does.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "channelName TEXT,"
					+ "cameraId TEXT NOT NULL UNIQUE,"
					+ "password TEXT,"
					+ "ip TEXT"
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DeviceDB(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	public void open() throws SQLException {
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}

	private ContentValues values(String name, String camId, String pwd, String ip) {
		ContentValues values = new ContentValues();
		values.put("channelName", name);
		values.put("cameraId", camId);
		values.put("password", pwd);
		values.put("ip", ip);
		return values;
	}

	/**
	 * Throws SQLException when camId is saved already.
	 */
	public void createEntry(String name, String camId, String pwd, String ip) throws SQLException {
		mDb.insertOrThrow(TABLE_NAME, null, values(name, camId, pwd, ip));
	}

	/**
	 * Rewrites the row saved under oldCamId; throws SQLException when camId is another row's id.
	 */
	public void updateEntry(String oldCamId, String name, String camId, String pwd, String ip) throws SQLException {
		// A missing oldCamId updates no row and reports nothing, since the returned count is
		// ignored.
		mDb.update(TABLE_NAME, values(name, camId, pwd, ip), "cameraId = ?", new String[] { oldCamId });
	}

	public void deleteEntry(String camId) {
		mDb.delete(TABLE_NAME, "cameraId = ?", new String[] { camId });
	}

	public ZwaveBroadcastDevice[] getAllEntries() {
		Cursor c = mDb.query(TABLE_NAME, new String[] { "channelName", "cameraId", "password", "ip" }, null, null, null, null, "_id");
		// Sized from the row count, then filled by column position 0 to 3 in the projection's
		// order; an empty table gives an empty array.
		ZwaveBroadcastDevice[] ret = new ZwaveBroadcastDevice[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			ret[i] = new ZwaveBroadcastDevice();
			ret[i].setChannelName(c.getString(0));
			ret[i].setCameraId(c.getString(1));
			ret[i].setPassword(c.getString(2));
			ret[i].setIp(c.getString(3));
		}
		c.close();
		return ret;
	}
}
