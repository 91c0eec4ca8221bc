/*
 * Base record for one device: Z-Wave command class codes as constants, public fields for a
 * device's identity, capabilities and status, an icon chosen from the gType string, and a callback
 * holder whose hooks do nothing until a subclass overrides them. ZigbeeDevice and ZwaveDoorLock
 * extend it with their own fields, and Zigbee creates its records with gType "MULTILEVEL_SWITCH".
 * Every field is public and set directly by callers, so nothing here checks ranges or consistency.
 */
package com.ixvanex.orcas.zwave.remote;

import android.app.AlertDialog;
import android.view.View;

public class ZwaveDevice {
	/**
	 * Z-Wave command class identifiers, each within 0x00 to 0xF0, so every one fits in a single
	 * unsigned byte.
	 */
	public final static int COMMAND_CLASS_NO_OPERATION = 0x00;
	public final static int COMMAND_CLASS_BASIC = 0x20;
	public final static int COMMAND_CLASS_CONTROLLER_REPLICATION = 0x21;
	public final static int COMMAND_CLASS_APPLICATION_STATUS = 0x22;
	public final static int COMMAND_CLASS_ZIP = 0x23;
	public final static int COMMAND_CLASS_SECURITY_PANEL_MODE = 0x24;
	public final static int COMMAND_CLASS_SWITCH_BINARY = 0x25;
	public final static int COMMAND_CLASS_SWITCH_MULTILEVEL = 0x26;
	public final static int COMMAND_CLASS_SWITCH_ALL = 0x27;
	public final static int COMMAND_CLASS_SWITCH_TOGGLE_BINARY = 0x28;
	public final static int COMMAND_CLASS_SWITCH_TOGGLE_MULTILEVEL = 0x29;
	public final static int COMMAND_CLASS_CHIMNEY_FAN = 0x2A;
	public final static int COMMAND_CLASS_SCENE_ACTIVATION = 0x2B;
	public final static int COMMAND_CLASS_SCENE_ACTUATOR_CONF = 0x2C;
	public final static int COMMAND_CLASS_SCENE_CONTROLLER_CONF = 0x2D;
	public final static int COMMAND_CLASS_SECURITY_PANEL_ZONE = 0x2E;
	public final static int COMMAND_CLASS_SECURITY_PANEL_ZONE_SENSOR = 0x2F;
	public final static int COMMAND_CLASS_SENSOR_BINARY = 0x30;
	public final static int COMMAND_CLASS_SENSOR_MULTILEVEL = 0x31;
	public final static int COMMAND_CLASS_METER = 0x32;
	public final static int COMMAND_CLASS_COLOR_CONTROL = 0x33;
	public final static int COMMAND_CLASS_NETWORK_MANAGEMENT_INCLUSION = 0x34;
	public final static int COMMAND_CLASS_METER_PULSE = 0x35;
	public final static int COMMAND_CLASS_BASIC_TARIFF_INFO = 0x36;
	public final static int COMMAND_CLASS_HRV_STATUS = 0x37;
	public final static int COMMAND_CLASS_THERMOSTAT_HEATING = 0x38;
	public final static int COMMAND_CLASS_HRV_CONTROL = 0x39;
	public final static int COMMAND_CLASS_DCP_CONFIG = 0x3A;
	public final static int COMMAND_CLASS_DCP_MONITOR = 0x3B;
	public final static int COMMAND_CLASS_METER_TBL_CONFIG = 0x3C;
	public final static int COMMAND_CLASS_METER_TBL_MONITOR = 0x3D;
	public final static int COMMAND_CLASS_METER_TBL_PUSH = 0x3E;
	public final static int COMMAND_CLASS_PREPAYMENT = 0x3F;
	public final static int COMMAND_CLASS_THERMOSTAT_MODE = 0x40;
	public final static int COMMAND_CLASS_PREPAYMENT_ENCAPSULATION = 0x41;
	public final static int COMMAND_CLASS_THERMOSTAT_OPERATING_STATE = 0x42;
	public final static int COMMAND_CLASS_THERMOSTAT_SETPOINT = 0x43;
	public final static int COMMAND_CLASS_THERMOSTAT_FAN_MODE = 0x44;
	public final static int COMMAND_CLASS_THERMOSTAT_FAN_STATE = 0x45;
	public final static int COMMAND_CLASS_CLIMATE_CONTROL_SCHEDULE = 0x46;
	public final static int COMMAND_CLASS_THERMOSTAT_SETBACK = 0x47;
	public final static int COMMAND_CLASS_RATE_TBL_CONFIG = 0x48;
	public final static int COMMAND_CLASS_RATE_TBL_MONITOR = 0x49;
	public final static int COMMAND_CLASS_TARIFF_CONFIG = 0x4A;
	public final static int COMMAND_CLASS_TARIFF_TBL_MONITOR = 0x4B;
	public final static int COMMAND_CLASS_DOOR_LOCK_LOGGING = 0x4C;
	public final static int COMMAND_CLASS_NETWORK_MANAGEMENT_BASIC = 0x4D;
	public final static int COMMAND_CLASS_SCHEDULE_ENTRY_LOCK = 0x4E;
	public final static int COMMAND_CLASS_ZIP_6LOWPAN = 0x4F;
	public final static int COMMAND_CLASS_BASIC_WINDOW_COVERING = 0x50;
	public final static int COMMAND_CLASS_MTP_WINDOW_COVERING = 0x51;
	public final static int COMMAND_CLASS_NETWORK_MANAGEMENT_PROXY = 0x52;
	public final static int COMMAND_CLASS_NETWORK_MANAGEMENT_PRIMARY = 0x54;
	public final static int COMMAND_CLASS_SCHEDULE = 0x53;
	public final static int COMMAND_CLASS_TRANSPORT_SERVICE = 0x55;
	public final static int COMMAND_CLASS_CRC_16_ENCAP = 0x56;
	public final static int COMMAND_CLASS_APPLICATION_CAPABILITY = 0x57;
	public final static int COMMAND_CLASS_ZIP_ND = 0x58;
	public final static int COMMAND_CLASS_ASSOCIATION_GRP_INFO = 0x59;
	public final static int COMMAND_CLASS_DEVICE_RESET_LOCALLY = 0x5A;
	public final static int COMMAND_CLASS_CENTRAL_SCENE = 0x5B;
	public final static int COMMAND_CLASS_IP_ASSOCIATION = 0x5C;
	public final static int COMMAND_CLASS_ANTITHEFT = 0x5D;
	public final static int COMMAND_CLASS_ZWAVEPLUS_INFO = 0x5E;
	public final static int COMMAND_CLASS_ZIP_GATEWAY = 0x5F;
	/**
	 * Both multi-channel names share 0x60, so a stored value cannot tell which version was meant.
	 */
	public final static int COMMAND_CLASS_MULTI_CHANNEL_V2 = 0x60;
	public final static int COMMAND_CLASS_MULTI_CHANNEL_V3 = 0x60;
	public final static int COMMAND_CLASS_ZIP_PORTAL = 0x61;
	public final static int COMMAND_CLASS_DOOR_LOCK = 0x62;
	public final static int COMMAND_CLASS_USER_CODE = 0x63;
	public final static int COMMAND_CLASS_APPLIANCE = 0x64;
	public final static int COMMAND_CLASS_DMX = 0x65;
	public final static int COMMAND_CLASS_BARRIER_OPERATOR = 0x66;
	public final static int COMMAND_CLASS_NODE_NAMING = 0x77;
	public final static int COMMAND_CLASS_NON_INTEROPERABLE = 0xF0;

	/**
	 * Codes here jump back below 0x77, and the block from 0x70 to 0x72 comes after 0x9E. Since the
	 * order does not follow the numbers, check the whole list before adding a code so as not to
	 * reuse one.
	 */
	public final static int COMMAND_CLASS_POWERLEVEL = 0x73;
	public final static int COMMAND_CLASS_PROTECTION = 0x75;
	public final static int COMMAND_CLASS_LOCK = 0x76;
	public final static int COMMAND_CLASS_FIRMWARE_UPDATE_MD = 0x7A;
	public final static int COMMAND_CLASS_GROUPING_NAME = 0x7B;
	public final static int COMMAND_CLASS_REMOTE_ASSOCIATION_ACTIVATE = 0x7C;
	public final static int COMMAND_CLASS_REMOTE_ASSOCIATION = 0x7D;
	public final static int COMMAND_CLASS_BATTERY = 0x80;
	public final static int COMMAND_CLASS_CLOCK = 0x81;
	public final static int COMMAND_CLASS_HAIL = 0x82;
	public final static int COMMAND_CLASS_WAKE_UP = 0x84;
	public final static int COMMAND_CLASS_ASSOCIATION = 0x85;
	public final static int COMMAND_CLASS_VERSION = 0x86;
	public final static int COMMAND_CLASS_INDICATOR = 0x87;
	public final static int COMMAND_CLASS_PROPRIETARY = 0x88;
	public final static int COMMAND_CLASS_LANGUAGE = 0x89;
	public final static int COMMAND_CLASS_TIME = 0x8A;
	public final static int COMMAND_CLASS_TIME_PARAMETERS = 0x8B;
	public final static int COMMAND_CLASS_GEOGRAPHIC_LOCATION = 0x8C;
	public final static int COMMAND_CLASS_MULTI_CHANNEL_ASSOCIATION_V2 = 0x8E;
	public final static int COMMAND_CLASS_MULTI_CMD = 0x8F;
	public final static int COMMAND_CLASS_ENERGY_PRODUCTION = 0x90;
	public final static int COMMAND_CLASS_MANUFACTURER_PROPRIETARY = 0x91;
	public final static int COMMAND_CLASS_SCREEN_MD = 0x92;
	public final static int COMMAND_CLASS_SCREEN_ATTRIBUTES = 0x93;
	public final static int COMMAND_CLASS_SIMPLE_AV_CONTROL = 0x94;
	public final static int COMMAND_CLASS_AV_CONTENT_DIRECTORY_MD = 0x95;
	public final static int COMMAND_CLASS_AV_RENDERER_STATUS = 0x96;
	public final static int COMMAND_CLASS_AV_CONTENT_SEARCH_MD = 0x97;
	public final static int COMMAND_CLASS_SECURITY = 0x98;
	public final static int COMMAND_CLASS_AV_TAGGING_MD = 0x99;
	public final static int COMMAND_CLASS_IP_CONFIGURATION = 0x9A;
	public final static int COMMAND_CLASS_ASSOCIATION_COMMAND_CONFIGURATION = 0x9B;
	public final static int COMMAND_CLASS_SENSOR_ALARM = 0x9C;
	public final static int COMMAND_CLASS_SILENCE_ALARM = 0x9D;
	public final static int COMMAND_CLASS_SENSOR_CONFIGURATION = 0x9E;

	public final static int COMMAND_CLASS_ALARM = 0x71;
	public final static int COMMAND_CLASS_MANUFACTURER_SPECIFIC = 0x72;
	public final static int COMMAND_CLASS_CONFIGURATION = 0x70;
	public final static int COMMAND_CLASS_MARK = 0xEF;

	public int nodeId;
	/**
	 * Starts at -1 rather than Java's default 0, so a field that no code has assigned yet can be
	 * told apart from one set to 0. The other -1 fields below follow the same rule.
	 */
	public int supportAssociation = -1;
	public int supportWakeup = -1;
	public int statusVal;
	public int totCmdClasses;
	public int manufacturerID;
	public int productTypeID;
	public int productID;
	public int isSecure;
	public int generic;
	public int basic;
	public int specific;
	public int totGroupings;
	public String status;
	public String status2;
	public String version;
	public boolean securityCompleted = false;
	/**
	 * Fixed 50 by 50 table allocated with every device, 2,500 ints or about 10 KB; an index past
	 * 49 in either dimension throws.
	 */
	public int[][] groupChilds = new int[50][50];
	/**
	 * Room for 100 entries; index 100 or above throws ArrayIndexOutOfBoundsException.
	 */
	public int[] cmdClasses = new int[100];
	public int haveMultiCommand = -1;
	public String name;
	/**
	 * Read by getDeviceIcon() without regard to case.
	 */
	public String gType;
	public int needQueue;
	public String homeID;
	public int zoneId;
	public int nodeUpdateStatus;
	public int isBatteryOperated= -1;
	public int battery= -1;
	public int isAssociatedToCtr= -1;
	public int supportMultichannel= -1;
	public int hwVersion= -1;
	public boolean hasNodeInfoReq = false;

	

	/**
	 * Null until a callback is attached; the callback in turn keeps its device as parent.
	 */
	public onReceivedDataCb onCb = null;

	public View layoutView = null;
	public int toggleLayout = 0;

	/**
	 * Compares gType case-insensitively. Null gives the controller icon and an unmatched name
	 * gives the "other" icon. A Zigbee record, whose gType is "MULTILEVEL_SWITCH", gets
	 * lamp_dimmer, and "door_lock" matches DOOR_LOCK despite its case.
	 */
	public int getDeviceIcon() {
		int val = R.drawable.controller;
		if (gType != null) {
			if (gType.equalsIgnoreCase("DOOR_LOCK")) {
				val = R.drawable.door_lock;
			} else if (gType.equalsIgnoreCase("CONTROLLER")) {
				val = R.drawable.controller;
			} else if (gType.equalsIgnoreCase("BINARY_SWITCH"))
				val = R.drawable.power_monitor;
			else if (gType.equalsIgnoreCase("MULTILEVEL_SENSOR"))
				val = R.drawable.motion_sensor;
			else if (gType.equalsIgnoreCase("BINARY_SENSOR"))
				val = R.drawable.door_sensor;
			else if (gType.equalsIgnoreCase("MULTILEVEL_SWITCH"))
				val = R.drawable.lamp_dimmer;
			else if (gType.equalsIgnoreCase("THERMOSTAT"))
				val = R.drawable.thermostat;
			else
				val = R.drawable.other;
		}
		return val;
	}

	/**
	 * Base callback with empty hooks, so a subclass overrides only the events it handles. parent
	 * links it back to its device, and alertDlg is a slot a subclass may fill.
	 */
	public static class onReceivedDataCb {
		public ZwaveDevice parent = null;
		public AlertDialog alertDlg = null;

		/**
		 * Stores parent as given; getParent() returns it unchanged, null included.
		 */
		public onReceivedDataCb(ZwaveDevice parent) {
			this.parent = parent;
		}
		
		public ZwaveDevice getParent() {
			return parent;
		}

		/**
		 * Does nothing here; a subclass decides what val means.
		 */
		public void onStatusChange(int val) {
		}

		public void onDataUpdate() {
		}

		public void onViewUpdate() {
		}
		
		public void onDlgUpdate(){			
		}		
	}
	
}
