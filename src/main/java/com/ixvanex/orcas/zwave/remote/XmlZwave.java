/*
 * Turns the callbacks of an XML tag walk into Z-Wave model objects. The constructor registers one
 * callback object per tag name in a map that getTags returns. Open callbacks build the current
 * device, zone or scene from attributes, and PROP close callbacks fill its fields from the tag
 * text. The matching close callbacks then append that item to a list. All results live in static
 * fields shared by every instance, so the getters return whatever the latest callbacks built;
 * after a MESSAGE tag, NODE tags feed one XmlZwaveMessage instead of the device list.
 */
package com.ixvanex.orcas.zwave.remote;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class XmlZwave extends XmlTagInfo {

	/********************* Public APIs *****************************/
	public XmlZwave() {
		// The root callback turns message mode off and empties any existing device list whenever a
		// ZWAVE tag opens.
		tagCb = new XmlZwaveTagInfo();
		mTagMap = new HashMap<String, XmlTagInfo>();
		// The root tag name maps to this instance, so that entry carries the callback stored in
		// tagCb above.
		mTagMap.put(getRootTagName(), this);
		// Every other tag gets a plain XmlTagInfo holding an inner-class callback; the non-static
		// inner classes can call this object's private type-conversion helpers.
		mTagMap.put("NODES", new XmlTagInfo("NODES", new XmlNodesTag()));
		mTagMap.put("NODE", new XmlTagInfo("NODE", new XmlNodeTag()));
		mTagMap.put("PROP", new XmlTagInfo("PROP", new XmlPropTag()));
		mTagMap.put("ZONES", new XmlTagInfo("ZONES", new XmlZonesTag()));
		mTagMap.put("ZONE", new XmlTagInfo("ZONE", new XmlZoneTag()));
		mTagMap.put("SCENES", new XmlTagInfo("SCENES", new XmlScenesTag()));
		mTagMap.put("SCENE", new XmlTagInfo("SCENE", new XmlSceneTag()));
		mTagMap.put("MESSAGE", new XmlTagInfo("MESSAGE", new XmlMessageTag()));
		mTagMap.put("CONTROLLER", new XmlTagInfo("CONTROLLER", new XmlControllerTag()));
	}

	/**
	 * Returns the static device list typed as Object. It is null until a NODES tag opens, and the
	 * same list object is emptied in place when the next ZWAVE tag opens, so a caller holding it
	 * sees that.
	 */
	public Object getOutput() {
		return mZwaveInfoList;
	}

	/**
	 * Null until a ZONES tag opens; each ZONES opening swaps in a new empty list.
	 */
	public Object getZoneList() {
		return mZwaveZoneList;
	}
	
	public Object getSceneList() {
		return mZwaveSceneList;
	}

	/**
	 * Holds the data of the latest MESSAGE tag; the root tag does not reset it.
	 */
	public XmlZwaveMessage getMessage() {
		return mZwaveMessage;
	}
	
	/**
	 * Set only from a CONTROLLER tag's HOME_ID attribute and kept until another one arrives.
	 */
	public String getHomeId() {
		return mHomeId;
	}
	
	public HashMap<String, XmlTagInfo> getTags() {
		return mTagMap;
	}

	public String getRootTagName() {
		return "ZWAVE";
	}

	/********* Private class declaration and definition *********/
	private static ZwaveDevice mCurrDevice;
	/**
	 * These, with mCurrDevice above, hold the item between its open and close tags; each close
	 * resets its field to null, and PROP relies on that to choose a target.
	 */
	private static ZwaveZone mCurrZone;
	private static ZwaveScene mCurrScene;
	
	/**
	 * Static, so every XmlZwave instance shares and overwrites the same result lists.
	 */
	static private ArrayList<ZwaveDevice> mZwaveInfoList = null;
	static private ArrayList<ZwaveZone> mZwaveZoneList = null;
	static private ArrayList<ZwaveScene> mZwaveSceneList = null;

	static private XmlZwaveMessage mZwaveMessage = null;
	/**
	 * Set by MESSAGE and cleared only by clearMessageTag, which the root tag calls; while set,
	 * NODE tags update mZwaveMessage instead of building devices.
	 */
	static private boolean mIsMsgTag = false;
	static private String mHomeId = null;

	private HashMap<String, XmlTagInfo> mTagMap;

	/**
	 * Root-tag callback; because it is static it can reach only the static state.
	 */
	static class XmlZwaveTagInfo extends XmlTagInfoCallback {
		boolean openTag(XmlTagInfo parentTag, String local, String raw, String qname,
				Attributes attrs) {
			// Clearing first stops a flag left over from the previous document from turning this
			// document's NODE tags into message nodes.
			clearMessageTag();
			if (mZwaveInfoList != null) {
				mZwaveInfoList.clear();
			}
			return true;
		}
		boolean closeTag(XmlTagInfo parentTag, String local, String raw, String qname, String content) {
			return true;
		}
	}

	public class XmlNodeTag extends XmlTagInfoCallback {
		boolean openTag(XmlTagInfo parentTag, String local, String raw, String qname,
				Attributes attrs) {
			// If this is a message tag, only record the node ID and return.
			if(isMessageTag() == true && mZwaveMessage != null){
				/************ Update the node ID ************/
				for (int i = 0; i < attrs.getLength(); i++) {
					// In message mode only the ID attribute is read and stored as text; no device
					// is created here, so closeTag has nothing new to append.
					if (attrs.getLocalName(i).equalsIgnoreCase("ID")) {
						try {
							mZwaveMessage.setNodeID(attrs.getValue(i));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				mIsMsgTag = true;
				return true;
			}

			// A base device is created first and a TYPE attribute may swap it for a subclass copy.
			// Attributes read before TYPE are carried over by the helper; those after it land on
			// the subclass. Example: ID=5 TYPE=THERMOSTAT ZONE_ID=2 yields a ZwaveThm with nodeId
			// 5 copied and zoneId 2 set directly.
			mCurrDevice = new ZwaveDevice();

			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.getLocalName(i).equalsIgnoreCase("ID")) {
					try {
						// A non-numeric ID is logged and nodeId keeps its default.
						mCurrDevice.nodeId = Integer.parseInt(attrs.getValue(i));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else if (attrs.getLocalName(i).equalsIgnoreCase("TYPE")) {
					mCurrDevice.gType = attrs.getValue(i);

					// Type names match ignoring case. Any other TYPE keeps the base ZwaveDevice
					// with only gType set. Each continue just skips the remaining type checks.
					if(mCurrDevice.gType.equalsIgnoreCase("DOOR_LOCK")){
						mCurrDevice = setDoorLockType(mCurrDevice);
						continue;
					}
					if(mCurrDevice.gType.equalsIgnoreCase("MULTILEVEL_SENSOR")){
						mCurrDevice = setMultilevelSensorType(mCurrDevice);
						continue;
					}
					if(mCurrDevice.gType.equalsIgnoreCase("THERMOSTAT")){
						mCurrDevice = setThermostatType(mCurrDevice);
						continue;
					}
					if(mCurrDevice.gType.equalsIgnoreCase("BINARY_SWITCH")){
						mCurrDevice = setSwitchType(mCurrDevice);
						continue;
					}
                    
                    // This type name contains a space and is matched ignoring case like the
                    // others.
                    if(mCurrDevice.gType.equalsIgnoreCase("Sensor Humidity")){
                        mCurrDevice = setRF868HumidSensorType(mCurrDevice);
                        continue;
                    }
			      
				} else if (attrs.getLocalName(i).equalsIgnoreCase("ZONE_ID")){
					try {
						mCurrDevice.zoneId = Integer.parseInt(attrs.getValue(i));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		}

		boolean closeTag(XmlTagInfo parentTag, String local, String raw, String qname, String content) {

			// In message mode the node's text is stored as the message content.
			if(isMessageTag() == true && mZwaveMessage != null){
				mZwaveMessage.setMessageContent(content);
			} 

			// The device is appended only if a NODES tag created the list. Resetting it afterwards
			// makes later PROP tags fall back to the zone, or do nothing.
			if (mCurrDevice != null && mZwaveInfoList != null) {
				mZwaveInfoList.add(mCurrDevice);
			}
			mCurrDevice = null;
			return true;
		}
	}

	public class XmlNodesTag extends XmlTagInfoCallback {
		boolean openTag(XmlTagInfo parentTag, String local, String raw, String qname,
				Attributes attrs) {
			// A new list per NODES tag, so a second NODES in one document drops the devices
			// gathered under the first.
			mZwaveInfoList = new ArrayList<ZwaveDevice>();
			return true;
		}
		boolean closeTag(XmlTagInfo parentTag, String local, String raw, String qname, String content) {
			return true;
		}
	}

	public class XmlPropTag extends XmlTagInfoCallback {
		/**
		 * propVal and sensor live on the single PROP callback object, so they carry each PROP's
		 * state from openTag to closeTag.
		 */
		String propVal = null;
		Sensor sensor = null;
		boolean openTag(XmlTagInfo parentTag, String local, String raw, String qname,
				Attributes attrs) {

			// Attributes are read in order. NAME picks a named field and drops any sensor, while
			// SENSOR_TYPE or SCALE_TYPE clear the name and build one Sensor. So NAME=VALUE
			// followed by SENSOR_TYPE=T yields a sensor reading, not a VALUE field.
			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.getLocalName(i).equalsIgnoreCase("NAME")) {
					propVal = attrs.getValue(i);
					sensor = null;
				} else if (attrs.getLocalName(i).equalsIgnoreCase("SENSOR_TYPE")) {
					propVal = null;
					if (sensor == null) {
						sensor = new Sensor();
					}
					sensor.type = attrs.getValue(i);
				} else if (attrs.getLocalName(i).equalsIgnoreCase("SCALE_TYPE")) {
					propVal = null;
					if (sensor == null) {
						sensor = new Sensor();
					}
					sensor.scale = attrs.getValue(i);
				}
			}

			return true;
		}

		boolean closeTag(XmlTagInfo parentTag, String local, String raw, String qname, String content) {
			// Named properties copy the tag text into the current device, matching names ignoring
			// case; an unmatched name, or a field the device's class lacks, is skipped.
			if(propVal != null){
				if (propVal.equalsIgnoreCase("LABEL")) {
					// LABEL is the only property that also names a zone, and it does so only when
					// no device is current.
					if (mCurrDevice != null) {
						mCurrDevice.name = content;
					} else if (mCurrZone != null) {
						mCurrZone.name = content;
					}
				} else if (propVal.equalsIgnoreCase("STATUS")) {
					if (mCurrDevice != null) {
						mCurrDevice.status = content;
					}
				} else if(propVal.equalsIgnoreCase("STATUS2")){
					if(mCurrDevice != null){
						mCurrDevice.status2 = content;
					}
				} else if (propVal.equalsIgnoreCase("VALUE")) {
					if (mCurrDevice != null) {
						try {
							// Unparsable VALUE text is logged and statusVal keeps its prior value.
							mCurrDevice.statusVal = Integer.parseInt(content);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}  else if(propVal.equalsIgnoreCase("TEMP")) {
					// TEMP is parsed as a float only for thermostat and humidity-sensor devices;
					// other device classes ignore it.
					if(mCurrDevice != null && mCurrDevice instanceof ZwaveThm){
						try {
							((ZwaveThm) mCurrDevice).temp = Float.parseFloat(content);
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
					} else if(mCurrDevice != null && mCurrDevice instanceof RF868HumidTemp){
						try {
							((RF868HumidTemp) mCurrDevice).temp = Float.parseFloat(content);
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
					}

				} else if(propVal.equalsIgnoreCase("MODE")){
					if(mCurrDevice != null){
						// MODE applies to thermostats and door locks only.
						if(mCurrDevice instanceof ZwaveThm){
							((ZwaveThm) mCurrDevice).mode = content;
						} else if(mCurrDevice instanceof ZwaveDoorLock){
							((ZwaveDoorLock) mCurrDevice).mode = content;
						}

					}

				} else if(propVal.equalsIgnoreCase("FAN")){
					if(mCurrDevice != null && mCurrDevice instanceof ZwaveThm){
						((ZwaveThm) mCurrDevice).fanSpeed = content;
					}

				} else if(propVal.equalsIgnoreCase("SCALE")) {
					// SCALE goes to scaleStr on a thermostat and to scale on a humidity sensor.
					if(mCurrDevice != null && mCurrDevice instanceof ZwaveThm){
						((ZwaveThm) mCurrDevice).scaleStr = content;
					} else if(mCurrDevice != null && mCurrDevice instanceof RF868HumidTemp){
						((RF868HumidTemp) mCurrDevice).scale = content;
					}
				} else if(propVal.equalsIgnoreCase("HUMID")) {
					if(mCurrDevice != null && mCurrDevice instanceof RF868HumidTemp){
						try {
							((RF868HumidTemp) mCurrDevice).humid = Float.parseFloat(content);
						}catch(NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}

            // A sensor-typed PROP becomes one Sensor appended to the device's sensorList, which is
            // created on first use. Text such as 21.5 gives value 21.5; non-numeric text still
            // appends the sensor, with value left unset.
            if(sensor != null){
                if(mCurrDevice != null && (mCurrDevice instanceof ZwaveSensor || mCurrDevice instanceof ZwaveSwitch )){
                    if(((ZwaveSensor) mCurrDevice).sensorList == null){
                        ((ZwaveSensor) mCurrDevice).sensorList = new ArrayList<Sensor>();
                    }
                    try {
                        sensor.value = Float.parseFloat(content);
                    }catch(NumberFormatException e) {
                    }

                    ((ZwaveSensor) mCurrDevice).sensorList.add(sensor);
                }
                // Reset whether or not the sensor was appended, so the next PROP starts with none.
                sensor = null;
            }

			return true;
		}
	}

	public class XmlZonesTag extends XmlTagInfoCallback {
		boolean openTag(XmlTagInfo parentTag, String local, String raw, String qname,
				Attributes attrs) {
			mZwaveZoneList = new ArrayList<ZwaveZone>();
			return true;
		}
		boolean closeTag(XmlTagInfo parentTag, String local, String raw, String qname, String content) {
			return true;
		}
	}

	public class XmlZoneTag extends XmlTagInfoCallback {
		boolean openTag(XmlTagInfo parentTag, String local, String raw, String qname,
				Attributes attrs) {
			// Only the ID attribute is read here; the zone's name comes from a nested PROP whose
			// NAME is LABEL.
			mCurrZone = new ZwaveZone();

			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.getLocalName(i).equalsIgnoreCase("ID")) {

					try {
						mCurrZone.id = Integer.parseInt(attrs.getValue(i));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		}

		boolean closeTag(XmlTagInfo parentTag, String local, String raw, String qname, String content) {

			// Appended only if ZONES created the list. Resetting the current zone ends LABEL
			// routing to it.
			if (mCurrZone != null && mZwaveZoneList != null) {
				mZwaveZoneList.add(mCurrZone);
			}
			mCurrZone = null;
			return true;
		}
	}

	public class XmlScenesTag extends XmlTagInfoCallback {
		boolean openTag(XmlTagInfo parentTag, String local, String raw, String qname,
				Attributes attrs) {
			mZwaveSceneList = new ArrayList<ZwaveScene>();
			return true;
		}
		boolean closeTag(XmlTagInfo parentTag, String local, String raw, String qname, String content) {
			return true;
		}
	}

	public class XmlSceneTag extends XmlTagInfoCallback {
		boolean openTag(XmlTagInfo parentTag, String local, String raw, String qname,
				Attributes attrs) {
			// Scenes take their name and state from attributes only; nested tags do not change
			// them.
			mCurrScene = new ZwaveScene();

			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.getLocalName(i).equalsIgnoreCase("NAME")) {
					mCurrScene.name = attrs.getValue(i);
				} else if (attrs.getLocalName(i).equalsIgnoreCase("STATUS")) {
					try {
						// Only the exact string 1 marks the scene active; any other value, such as
						// true, leaves it inactive.
						mCurrScene.isActive = attrs.getValue(i).equals("1") ? true: false;
					} catch (Exception e) { }
				}
			}
			return true;
		}

		boolean closeTag(XmlTagInfo parentTag, String local, String raw, String qname, String content) {

			if (mCurrScene != null && mZwaveSceneList != null) {
				mZwaveSceneList.add(mCurrScene);
			}
			mCurrScene = null;
			return true;
		}
	}

	public class XmlMessageTag extends XmlTagInfoCallback {
		boolean openTag(XmlTagInfo parentTag, String local, String raw, String qname,
				Attributes attrs) {
			Log.d("XmlZwave", "XmlMessageTag entering opentag------------------------------------------------>");
			// With no attributes the handler returns before creating a message or setting the
			// flag, so any earlier message and mode stay as they were.
			if (attrs == null) {
				return true;
			}
			// Each MESSAGE replaces the previous message object, so getMessage reports only the
			// latest one.
			mZwaveMessage = new XmlZwaveMessage();


			// Attribute names match ignoring case, but the message setters match the TYPE and
			// LEVEL values exactly.
			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.getLocalName(i).equalsIgnoreCase("TYPE")) {
					mZwaveMessage.setMessageType(attrs.getValue(i));
				} else if (attrs.getLocalName(i)
						.equalsIgnoreCase("VALUE")) {
					mZwaveMessage.setMessageValue(attrs.getValue(i));
				} else if (attrs.getLocalName(i)
						.equalsIgnoreCase("LEVEL")) {
					mZwaveMessage.setMessageLevel(attrs.getValue(i));
				} else if (attrs.getLocalName(i).equalsIgnoreCase("P1")) {
					mZwaveMessage.setParam1(attrs.getValue(i));
				} else if (attrs.getLocalName(i).equalsIgnoreCase("P2")) {
					mZwaveMessage.setParam2(attrs.getValue(i));
				} else if (attrs.getLocalName(i).equalsIgnoreCase("P3")) {
					mZwaveMessage.setParam3(attrs.getValue(i));
				} else if (attrs.getLocalName(i).equalsIgnoreCase("P4")) {
					mZwaveMessage.setParam4(attrs.getValue(i));
				} else if (attrs.getLocalName(i).equalsIgnoreCase("P5")) {
					mZwaveMessage.setParam5(attrs.getValue(i));
				} else if (attrs.getLocalName(i).equalsIgnoreCase("P6")) {
					mZwaveMessage.setParam6(attrs.getValue(i));
				} else if (attrs.getLocalName(i).equalsIgnoreCase("P7")) {
					mZwaveMessage.setParam7(attrs.getValue(i));
				}
			}
			// Message mode stays on after this tag closes and lasts until the next root tag, so
			// every NODE tag in that span updates this message.
			mIsMsgTag = true;
			return true;
		}
		boolean closeTag(XmlTagInfo parentTag, String local, String raw, String qname, String content) {
			// The message can still be null here when attrs was null and no earlier message
			// exists.
			if (mZwaveMessage != null) {
				mZwaveMessage.setMessageContent(content);
			}
			return true;
		}
	}

	public class XmlControllerTag extends XmlTagInfoCallback {
		boolean openTag(XmlTagInfo parentTag, String local, String raw, String qname, Attributes attrs) {
			// Keeps the last HOME_ID seen; a CONTROLLER tag without one leaves the previous home
			// ID in place.
			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.getLocalName(i).equalsIgnoreCase("HOME_ID")) {
					mHomeId = attrs.getValue(i);
				}
			}
			return true;
		}
		boolean closeTag(XmlTagInfo parentTag, String local, String raw, String qname, String content) {
			return true;
		}
	}

	/**
	 * Copies the base fields into a new thermostat so attributes parsed before TYPE survive the
	 * swap; the door lock, sensor, switch and humidity helpers below follow the same pattern.
	 */
	private ZwaveThm setThermostatType(ZwaveDevice currDev){
		ZwaveThm dev = new ZwaveThm();
		dev.gType = currDev.gType;
		dev.name  = currDev.name;
		dev.nodeId = currDev.nodeId;
		dev.status = currDev.status;
		dev.statusVal = currDev.statusVal;
		dev.zoneId = currDev.zoneId;
		return dev;
	}

	private ZwaveDoorLock setDoorLockType(ZwaveDevice currDev){
		ZwaveDoorLock dl = new ZwaveDoorLock();
		dl.gType = currDev.gType;
		dl.name  = currDev.name;
		dl.nodeId = currDev.nodeId;
		dl.status = currDev.status;
		dl.statusVal = currDev.statusVal;
		dl.zoneId = currDev.zoneId;
		return dl;
	}

	private ZwaveSensor setMultilevelSensorType(ZwaveDevice currDev){
		ZwaveSensor sensor = new ZwaveSensor();
		sensor.gType = currDev.gType;
		sensor.name  = currDev.name;
		sensor.nodeId = currDev.nodeId;
		sensor.status = currDev.status;
		sensor.statusVal = currDev.statusVal;
        sensor.zoneId = currDev.zoneId;
		return sensor;
	}

	private ZwaveSwitch setSwitchType(ZwaveDevice currDev){
		ZwaveSwitch sensor = new ZwaveSwitch();
		sensor.gType = currDev.gType;
		sensor.name  = currDev.name;
		sensor.nodeId = currDev.nodeId;
		sensor.status = currDev.status;
		sensor.statusVal = currDev.statusVal;
        sensor.zoneId = currDev.zoneId;
		return sensor;
	}
    
    /**
     * Used for the Sensor Humidity type; its temp, humid and scale are filled later by PROP tags.
     */
    private RF868HumidTemp setRF868HumidSensorType(ZwaveDevice currDev){
        RF868HumidTemp sensor = new RF868HumidTemp();
        sensor.gType = currDev.gType;
        sensor.name  = currDev.name;
        sensor.nodeId = currDev.nodeId;
        sensor.status = currDev.status;
        sensor.statusVal = currDev.statusVal;
        sensor.zoneId = currDev.zoneId;
        return sensor;
    }

	/**
	 * Reads the static flag, so it reflects message mode set through any instance.
	 */
	public boolean isMessageTag(){
		return mIsMsgTag;
	}

	public static void clearMessageTag(){
		mIsMsgTag = false;
	}

	/*
	 * Present real zwave message in this structure. 
	 */
	public static class XmlZwaveMessage {
		/**
		 * Fields start as empty strings and 0, so a missing attribute yields "" or 0 rather than
		 * null; a type or level of 0 matches none of the constants below.
		 */
		public String value = "";
		public String content = "";
		public String nodeid = "";
		public int type = 0;
		public int level = 0;
		public String param1 ="";
		public String param2 ="";
		public String param3 ="";
		public String param4 ="";
		public String param5 ="";
		public String param6 ="";
		public String param7 ="";

		public void setMessageType(String msgStr) {
			// Defaults to INFO, then matches exact, case-sensitive text: STATUS gives 2, COMMAND
			// gives 3, and a lower-case status or null gives INFO, which is 1.
			type = XML_ZWAVE_MESSAGE_TYPE_INFO;
			if (msgStr != null) {
				if (msgStr.equals("STATUS")) {
					type = XML_ZWAVE_MESSAGE_TYPE_STATUS;
				} else if (msgStr.equals("COMMAND")) {
					type =  XML_ZWAVE_MESSAGE_TYPE_COMMAND;
				}
			}
		}
		public void setMessageLevel(String msgStr) {
			// Defaults to NODE (1); only the exact strings NETWORK (2) and SYSTEM (3) change it.
			level = XML_ZWAVE_MESSAGE_LEVEL_NODE;
			if (msgStr != null) {
				if (msgStr.equals("NETWORK")) {
					level =  XML_ZWAVE_MESSAGE_LEVEL_NETWORK;
				} else if (msgStr.equals("SYSTEM")) {
					level =  XML_ZWAVE_MESSAGE_LEVEL_SYSTEM;
				}
			}
		}
		public void setMessageValue(String val) {
			// A null argument keeps the previous value, which starts as the empty string.
			if (val != null) {
				value = new String(val);
			}
		}

		public void setMessageContent(String con) {
			if (con != null) {
				content = new String(con);
			}
		}

		public void setNodeID(String node) {
			if (node != null) {
				nodeid = new String(node);
			}
		}

		public void setParam1(String param){
			// TextUtils.isEmpty rejects both null and "", so an empty P attribute keeps the prior
			// text.
			if(!TextUtils.isEmpty(param)){
				this.param1 = param;
			}
		}

		public void setParam2(String param){
			if(!TextUtils.isEmpty(param)){
				this.param2 = param;
			}
		}

		public void setParam3(String param){
			if(!TextUtils.isEmpty(param)){
				this.param3 = param;
			}
		}

		public void setParam4(String param){
			if(!TextUtils.isEmpty(param)){
				this.param4 = param;
			}
		}

		public void setParam5(String param){
			if(!TextUtils.isEmpty(param)){
				this.param5 = param;
			}
		}

		public void setParam6(String param){
			if(!TextUtils.isEmpty(param)){
				this.param6 = param;
			}
		}

		public void setParam7(String param){
			if(!TextUtils.isEmpty(param)){
				this.param7 = param;
			}
		}

		public String getValue() {
			return value;
		}

		public String getContent() {
			return content;
		}

		public String getNodeID() { 
			return nodeid;
		}

		public String getParam1(){
			return this.param1;
		}

		public String getParam2(){
			return this.param2;
		}

		public String getParam3(){
			return this.param3;
		}

		public String getParam4(){
			return this.param4;
		}

		public String getParam5(){
			return this.param5;
		}

		public String getParam6(){
			return this.param6;
		}

		public String getParam7(){
			return this.param7;
		}
	}

	/**
	 * Codes that setMessageType stores in XmlZwaveMessage.type.
	 */
	public static final int XML_ZWAVE_MESSAGE_TYPE_INFO  = 1;
	public static final int XML_ZWAVE_MESSAGE_TYPE_STATUS  = 2;
	public static final int XML_ZWAVE_MESSAGE_TYPE_COMMAND  = 3;

	/**
	 * Codes that setMessageLevel stores in XmlZwaveMessage.level.
	 */
	public static final int XML_ZWAVE_MESSAGE_LEVEL_NODE = 1;
	public static final int XML_ZWAVE_MESSAGE_LEVEL_NETWORK = 2;
	public static final int XML_ZWAVE_MESSAGE_LEVEL_SYSTEM = 3;

	/**
	 * Writes to standard output with a class prefix rather than to the Android log.
	 */
	private static void _Debug (String str) {
		System.out.println("XmlZwave:" + str);
	}

}
