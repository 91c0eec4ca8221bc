/*
 * Stores device, event and Zigbee device records in a local SQLite database and serves them
 * through Android's content provider interface. A static UriMatcher turns each incoming URI into
 * one of four codes. Every CRUD method switches on that code to pick the table. For the
 * deviceInfo/# form, it also adds a nodeId filter taken from the second path segment.
 * DatabaseHelper builds or migrates the schema lazily, the first time a method asks for a readable
 * or writable database. Writes notify the content resolver, so cursors returned by query can
 * refresh.
 */
package com.ixvanex.orcas.zwave.remote;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;

import java.util.HashMap;

public class ZwaveRemoteProvider extends ContentProvider {
	private static final String DEVICE_INFO_TABLE_NAME = "deviceInfo";
	private static final String EVENT_LIST_TABLE_NAME = "eventList";
	private static final String ZIGBEE_DEVICE_TABLE_NAME = "zigbeeInfo";
	private static final String DATABASE_NAME = "zwave.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, passing
	 * its stored version as oldVersion.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String AUTHORITY = "com.ixvanex.orcas.zwave.remote.provider.ZwaveRemoteProvider";
	/**
	 * Built in the static block; a URI it does not match returns NO_MATCH, and every CRUD method
	 * then throws IllegalArgumentException.
	 */
	private static final UriMatcher sUriMatcher;
	/**
	 * Identity maps from client column names to table columns; SQLiteQueryBuilder rejects
	 * requested columns absent from the map, and a null projection returns only the mapped
	 * columns, so _id is not among them.
	 */
	private static HashMap<String, String> sDeviceInfoProjectionMap;
	private static HashMap<String, String> sEventInfoProjectionMap;
	private static HashMap<String, String> sZigbeeInfoProjectionMap;

	/**
	 * content://com.ixvanex.orcas.zwave.remote.provider.ZwaveRemoteProvider/deviceInfo
	 */
	private static final int DEVICE_INFO = 1;
	/**
	 * Matches deviceInfo/<number>; that number is compared against the nodeId column, not the _id
	 * row key.
	 */
	private static final int CLIENT_ID = 2;
	private static final int EVENT_INFO = 3;
	private static final int ZIGBEE_INFO = 4;

	/**
	 * Set in onCreate; the database file itself opens only on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	private DatabaseHelper mOpenHelper;

	/**
	 * Creates and migrates the schema of zwave.db for DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DEVICE_INFO_TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "homeId TEXT,"
					+ "senderId TEXT,"
					+ "nodeId TEXT,"
					+ "deviceName TEXT,"
					+ "zoneName TEXT,"
					+ "deviceType TEXT,"
					+ "genericType INTEGER,"
					+ "isSecure INTEGER,"
					+ "cameraList TEXT,"
					+ "cameraSwitchAllOn TEXT,"
					+ "cameraRecord TEXT,"
					+ "enableMonitor INTEGER DEFAULT 0,"
					+ "cmdClasses TEXT,"
					+ "needQueue INTEGER DEFAULT 0,"
					+ "manufacturerId INTEGER DEFAULT 0,"
					+ "productID INTEGER DEFAULT 0,"
					+ "productTypeID INTEGER DEFAULT 0,"
					+ "isAssociated INTEGER DEFAULT 0"
					+ ");");
			// Rejects duplicates of (homeId,nodeId,zoneName,deviceName) with a constraint
			// exception from insertOrThrow; SQLite treats NULLs in a unique index as distinct, so
			// rows with any of these columns null never conflict.
			db.execSQL("CREATE UNIQUE INDEX unq_device_zone ON " + DEVICE_INFO_TABLE_NAME +
    				" (homeId,nodeId,zoneName,deviceName);");
			// Every text column here except nodeName is NOT NULL, so an insert that omits any of
			// them fails.
			db.execSQL("CREATE TABLE " + EVENT_LIST_TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "homeId TEXT NOT NULL,"
					+ "deviceId TEXT NOT NULL,"
					+ "eventTypeId INTEGER,"
					+ "zoneName TEXT NOT NULL,"
					+ "eventTypeName TEXT NOT NULL,"
					+ "extraData TEXT NOT NULL,"
					+ "timestamp TEXT NOT NULL,"
					+ "nodId INTEGER,"
					+ "nodeName TEXT"
					+ ");");
			db.execSQL("CREATE UNIQUE INDEX unq_event_list ON " + EVENT_LIST_TABLE_NAME + " ("
					+ "homeId,deviceId,zoneName,nodId,timestamp,eventTypeId);");
			// Same definition as the version 2 upgrade path; keep the two in step when changing
			// columns.
			db.execSQL("CREATE TABLE " + ZIGBEE_DEVICE_TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "deviceId TEXT,"
					+ "productId INTEGER,"
					+ "homeId TEXT,"
					+ "deviceName TEXT,"
					+ "zoneName TEXT,"
					+ "cameraList TEXT,"
					+ "cameraSwitchAllOn TEXT,"
					+ "cameraRecord TEXT"
					+ ");");
			db.execSQL("CREATE UNIQUE INDEX unq_zigbee_device ON " + ZIGBEE_DEVICE_TABLE_NAME +
    				" (homeId,deviceId,zoneName,deviceName);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			System.out.println("Upgrading database from version " + oldVersion
					+ " to " + newVersion
					+ ", which will destroy all old data");
			// Example: oldVersion 1 drops all three tables and rebuilds them through onCreate,
			// losing stored rows. oldVersion 2 only adds the zigbee table and keeps existing data.
			// Any other oldVersion changes nothing.
			switch(oldVersion)
			{
			case 2:
				// Version 2 only lacks the zigbee table
				db.execSQL("CREATE TABLE " + ZIGBEE_DEVICE_TABLE_NAME + " ("
						+ "_id INTEGER PRIMARY KEY,"
						+ "deviceId TEXT,"
						+ "productId INTEGER,"
						+ "homeId TEXT,"
						+ "deviceName TEXT,"
						+ "zoneName TEXT,"
						+ "cameraList TEXT,"
						+ "cameraSwitchAllOn TEXT,"
						+ "cameraRecord TEXT"
						+ ");");
				db.execSQL("CREATE UNIQUE INDEX unq_zigbee_device ON " + ZIGBEE_DEVICE_TABLE_NAME +
	    				" (homeId,deviceId,zoneName,deviceName);");
				break;
			default:
				if (oldVersion < 2) {
					db.execSQL("DROP TABLE IF EXISTS " + EVENT_LIST_TABLE_NAME);
					db.execSQL("DROP TABLE IF EXISTS " + DEVICE_INFO_TABLE_NAME);
					db.execSQL("DROP TABLE IF EXISTS " + ZIGBEE_DEVICE_TABLE_NAME);
					onCreate(db);
				}
				break;
			}
			
		}
	}

	/**
	 * Returns the number of rows removed, and a null where removes every row of the matched table.
	 * For deviceInfo/7 the filter becomes nodeId=7, AND-ed with any caller where in parentheses so
	 * OR clauses stay inside it.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		String nodeId;
		switch (sUriMatcher.match(uri)) {
		case DEVICE_INFO:
			count = db.delete(DEVICE_INFO_TABLE_NAME, where, whereArgs);
			break;
		case CLIENT_ID:
			nodeId = uri.getPathSegments().get(1);
			count = db.delete(DEVICE_INFO_TABLE_NAME, "nodeId"
					+ "=" + nodeId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case EVENT_INFO:
			count = db.delete(EVENT_LIST_TABLE_NAME, where, whereArgs);
			break;
		case ZIGBEE_INFO:
			count = db.delete(ZIGBEE_DEVICE_TABLE_NAME, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers of the passed URI are notified even when zero rows were removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Only the deviceInfo/# form reports a single-item type; the other three codes report
	 * directory types.
	 */
	@Override
	public String getType(Uri uri) {
		String res;
		switch (sUriMatcher.match(uri)) {
		case DEVICE_INFO:
			res = "vnd.android.cursor.dir/deviceInfo";
			break;
		case CLIENT_ID:
			res = "vnd.android.cursor.item/deviceInfo";
			break;
		case EVENT_INFO:
			res = "vnd.android.cursor.dir/eventList";
			break;
		case ZIGBEE_INFO:
			res = "vnd.android.cursor.dir/zigbeeInfo";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return res;
	}

	/**
	 * Inserts one row and returns the matching CONTENT_URI with the new row id appended. A
	 * deviceInfo insert without deviceName, or a zigbeeInfo insert without deviceId, is skipped
	 * and leaves rowID at 0, which ends in SQLException.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		long rowID = 0;
		Uri newUrl = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (initialValues != null) {
			// Copying leaves the caller's ContentValues unchanged.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		if (sUriMatcher.match(uri) == DEVICE_INFO) {
			if (values.containsKey("deviceName")) {
				rowID = db.insertOrThrow(DEVICE_INFO_TABLE_NAME,
						"nodeId", values);
				newUrl = ContentUris.withAppendedId(
						OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, rowID);
			}
		} else if (sUriMatcher.match(uri) == EVENT_INFO) {
			// With empty values the nodId null-column hack inserts an all-null row, but the NOT
			// NULL columns make insertOrThrow throw.
			rowID = db.insertOrThrow(EVENT_LIST_TABLE_NAME,
					"nodId", values);
			newUrl = ContentUris.withAppendedId(
					OrcasZwaveRemote.ZwaveEvent.CONTENT_URI, rowID);
		}
		else if (sUriMatcher.match(uri) == ZIGBEE_INFO) {
			if (values.containsKey("deviceId")) {
				rowID = db.insertOrThrow(ZIGBEE_DEVICE_TABLE_NAME,
						"deviceId", values);
				newUrl = ContentUris.withAppendedId(
						OrcasZwaveRemote.ZigbeeInfo.CONTENT_URI, rowID);
			}
	} else {
		throw new IllegalArgumentException("Unknown URI " + uri);
	}
		
	Log.d("ZwaveRemote","rowID=====================" + rowID);
	
	// insertOrThrow throws instead of returning -1, so rowID stays 0 only when a branch skipped
	// the insert.
	if (rowID > 0) {
	assert newUrl != null;
	// Notifies the new row's URI rather than the table URI passed in.
	getContext().getContentResolver().notifyChange(newUrl, null);
	return newUrl;
	}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Returning true reports that the provider loaded; no database file is opened here.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Builds the query through SQLiteQueryBuilder so the projection map limits which columns can
	 * be read. For deviceInfo/#, nodeId=<segment> is appended to the WHERE, and the builder
	 * combines it with the caller's selection.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String orderBy;

		switch (sUriMatcher.match(uri)) {
		case DEVICE_INFO:
			qb.setTables(DEVICE_INFO_TABLE_NAME);
			qb.setProjectionMap(sDeviceInfoProjectionMap);
			break;

		case CLIENT_ID:
			qb.setTables(DEVICE_INFO_TABLE_NAME);
			qb.setProjectionMap(sDeviceInfoProjectionMap);
			qb.appendWhere("nodeId" + "="
					+ uri.getPathSegments().get(1));
			break;
		case EVENT_INFO:
			qb.setTables(EVENT_LIST_TABLE_NAME);
			qb.setProjectionMap(sEventInfoProjectionMap);
			break;
		case ZIGBEE_INFO:
			qb.setTables(ZIGBEE_DEVICE_TABLE_NAME);
			qb.setProjectionMap(sZigbeeInfoProjectionMap);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// An empty or null sortOrder becomes null, leaving rows in SQLite's default order.
		if (!TextUtils.isEmpty(sortOrder)) {
			orderBy = sortOrder;
		} else {
			orderBy = null;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy != null ? orderBy : null);

		// Ties the cursor to the request URI, so a notifyChange on that URI from a later write
		// tells the cursor's observers the data changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Returns the count of changed rows; table choice and the deviceInfo/# nodeId filter work as
	 * in delete.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		String nodeId;
		switch (sUriMatcher.match(uri)) {
		case DEVICE_INFO:
			count = db.update(DEVICE_INFO_TABLE_NAME, values, where, whereArgs);
			break;

		case CLIENT_ID:
			nodeId = uri.getPathSegments().get(1);
			count = db.update(DEVICE_INFO_TABLE_NAME, values, "nodeId"
							+ "="
							+ nodeId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case EVENT_INFO:
			count = db.update(EVENT_LIST_TABLE_NAME, values, where, whereArgs);
			break;
		case ZIGBEE_INFO:
			count = db.update(ZIGBEE_DEVICE_TABLE_NAME, values, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// '#' matches only a numeric segment: deviceInfo/12 maps to CLIENT_ID, while
		// deviceInfo/abc gets NO_MATCH.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, DEVICE_INFO_TABLE_NAME, DEVICE_INFO);
		sUriMatcher.addURI(AUTHORITY, DEVICE_INFO_TABLE_NAME + "/#", CLIENT_ID);
		sUriMatcher.addURI(AUTHORITY, EVENT_LIST_TABLE_NAME, EVENT_INFO);
		sUriMatcher.addURI(AUTHORITY, ZIGBEE_DEVICE_TABLE_NAME, ZIGBEE_INFO);
		
		sDeviceInfoProjectionMap = new HashMap<String, String>();
		sDeviceInfoProjectionMap.put("nodeId", "nodeId");
		sDeviceInfoProjectionMap.put("deviceName", "deviceName");
		sDeviceInfoProjectionMap.put("zoneName", "zoneName");
		sDeviceInfoProjectionMap.put("homeId", "homeId");
		sDeviceInfoProjectionMap.put("senderId", "senderId");
		sDeviceInfoProjectionMap.put("genericType", "genericType");
		sDeviceInfoProjectionMap.put("deviceType", "deviceType");
		sDeviceInfoProjectionMap.put("isSecure", "isSecure");
		sDeviceInfoProjectionMap.put("cameraList", "cameraList");
		sDeviceInfoProjectionMap.put("cameraSwitchAllOn", "cameraSwitchAllOn");
		sDeviceInfoProjectionMap.put("enableMonitor", "enableMonitor");
		sDeviceInfoProjectionMap.put("cmdClasses", "cmdClasses");
		sDeviceInfoProjectionMap.put("needQueue", "needQueue");
		sDeviceInfoProjectionMap.put("manufacturerId", "manufacturerId");
		sDeviceInfoProjectionMap.put("productID", "productID");
		sDeviceInfoProjectionMap.put("productTypeID", "productTypeID");
		sDeviceInfoProjectionMap.put("cameraRecord", "cameraRecord");
		sDeviceInfoProjectionMap.put("isAssociated", "isAssociated");
		
		sEventInfoProjectionMap = new HashMap<String, String>();
		sEventInfoProjectionMap.put("deviceId", "deviceId");
		sEventInfoProjectionMap.put("eventTypeId", "eventTypeId");
		sEventInfoProjectionMap.put("eventTypeName", "eventTypeName");
		sEventInfoProjectionMap.put("extraData", "extraData");
		sEventInfoProjectionMap.put("homeId", "homeId");
		sEventInfoProjectionMap.put("nodId", "nodId");
		sEventInfoProjectionMap.put("nodeName", "nodeName");
		sEventInfoProjectionMap.put("timestamp", "timestamp");
		sEventInfoProjectionMap.put("zoneName", "zoneName");
		
		sZigbeeInfoProjectionMap = new HashMap<String, String>();
		sZigbeeInfoProjectionMap.put("deviceId", "deviceId");
		sZigbeeInfoProjectionMap.put("cameraList", "cameraList");
		sZigbeeInfoProjectionMap.put("cameraRecord", "cameraRecord");
		sZigbeeInfoProjectionMap.put("cameraSwitchAllOn", "cameraSwitchAllOn");
		sZigbeeInfoProjectionMap.put("deviceName", "deviceName");
		sZigbeeInfoProjectionMap.put("productId", "productId");
		sZigbeeInfoProjectionMap.put("zoneName", "zoneName");
		sZigbeeInfoProjectionMap.put("homeId", "homeId");
	}
}
