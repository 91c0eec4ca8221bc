/*
 * Declares the content URIs and column-name keys that code uses to reach the ZwaveRemoteProvider
 * content provider. There are three tables: an event list, Zigbee device records and Z-Wave device
 * records. Each nested class implements BaseColumns, so each one also inherits the standard _ID
 * and _COUNT column names. AddZigbeeUI fills ContentValues using the ZigbeeInfo keys and inserts
 * them at ZigbeeInfo.CONTENT_URI.
 */
package com.ixvanex.orcas.zwave.remote.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class OrcasZwaveRemote {

	/**
	 * Column keys for rows in the event list table, one row per event reported by a node.
	 */
	public static final class ZwaveEvent implements BaseColumns {
		/**
		 * The last path segment, eventList, is what picks this table inside the provider; the
		 * authority part is shared by all three URIs.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.ixvanex.orcas.zwave.remote.provider.ZwaveRemoteProvider/eventList");
		public static final String HOME_ID = "homeId";
		public static final String NODE_ID = "nodId";
		public static final String EVENT_TYPE_ID = "eventTypeId";
		public static final String DEVICE_ID = "deviceId";
		public static final String TIMESTAMP = "timestamp";
		public static final String ZONE_NAME = "zoneName";
		public static final String NODE_NAME = "nodeName";
		public static final String EVENT_TYPE_NAME = "eventTypeName";
		public static final String EXTRA_DATA = "extraData";
	}

	/**
	 * Column keys for stored Zigbee devices; AddZigbeeUI writes DEVICE_ID, DEVICE_NAME and
	 * PRODUCT_ID here.
	 */
	public static final class ZigbeeInfo implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.ixvanex.orcas.zwave.remote.provider.ZwaveRemoteProvider/zigbeeInfo");
		public static final String DEVICE_ID = "deviceId";
		public static final String PRODUCT_ID = "productId";
		public static final String DEVICE_NAME = "deviceName";
		public static final String ZONE_NAME = "zoneName";
		public static final String CAMERA_LIST = "cameraList";
		public static final String CAMERA_RECORD = "cameraRecord";
		public static final String CAMERA_SWITCH_ALL_ON = "cameraSwitchAllOn";
	}

	/**
	 * Column keys for Z-Wave device records; the key strings are written exactly as shown, so
	 * callers should use these constants rather than retyping the literals.
	 */
	public static final class ZwaveDeviceInfo implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.ixvanex.orcas.zwave.remote.provider.ZwaveRemoteProvider/deviceInfo");
		public static final String HOME_ID = "homeId";
		public static final String NODE_ID = "nodeId";
		public static final String DEVICE_NAME = "deviceName";
		public static final String GENERIC_TYPE = "genericType";
		public static final String CMD_CLASSES = "cmdClasses";
		public static final String IS_SECURE = "isSecure";
		public static final String IS_ASSOCIATED = "isAssociated";
		public static final String PRODUCT_ID = "productID";
		public static final String PRODUCT_TYPE_ID = "productTypeID";
		public static final String DEVICE_TYPE = "deviceType";
		public static final String ZONE_NAME = "zoneName";
		public static final String MANUFACTURER_ID = "manufacturerId";
		public static final String NEED_QUEUE = "needQueue";
		public static final String SENDER_ID = "senderId";
		public static final String ENABLE_MONITOR = "enableMonitor";
		public static final String CAMERA_LIST = "cameraList";
		public static final String CAMERA_RECORD = "cameraRecord";
		public static final String CAMERA_SWITCH_ALL_ON = "cameraSwitchAllOn";
	}
}
