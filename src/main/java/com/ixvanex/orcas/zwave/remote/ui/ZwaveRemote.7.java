package com.ixvanex.orcas.zwave.remote.ui;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.RF868HumidTemp;
import com.ixvanex.orcas.zwave.remote.Zigbee;
import com.ixvanex.orcas.zwave.remote.ZigbeeDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveBroadcastDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.remote.ZwaveDoorLock;
import com.ixvanex.orcas.zwave.remote.ZwaveSensor;
import com.ixvanex.orcas.zwave.remote.ZwaveSwitch;
import com.ixvanex.orcas.zwave.remote.ZwaveThm;
import com.ixvanex.orcas.zwave.remote.ZwaveZone;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;
import com.ixvanex.orcas.zwave.zigbee.module.BulbControlModule;
import com.ixvanex.orcas.zwave.zigbee.node.BulbNode;
import com.ixvanex.orcas.zwave.zigbee.node.JNNode;
import java.util.ArrayList;

public class ZwaveRemote extends ListActivity {
    private static Context mCtx;

    private static void _Debug(String text) {
        Log.d("ZwaveRemote.apk:ZwaveRemote", text);
    }

    public static ArrayList<ZigbeeDevice> savedZigbeeList = new ArrayList<ZigbeeDevice>();
    private static String mHomeId = null;

    String mZwaveId = null;
    public static ArrayList<ZwaveZone> savedZoneList;

    /**
     * Merges each live device with its stored row for the current homeId and senderId. Stored
     * non-empty fields override the live values and the merged row is saved again; unknown nodes
     * get a fresh row. Returns dList itself after refilling it.
     */
    private ArrayList<ZwaveDevice> combineDeviceDb(ArrayList<ZwaveDevice> dList) {
        _Debug("combineDeviceDb");
        ArrayList<ZwaveDevice> tempDevice = new ArrayList<ZwaveDevice>();
        for (int i=0; i<dList.size(); i++) {
            ZwaveDevice client = dList.get(i);
            if (client!=null && client.nodeId>0) {
                int nodeId = client.nodeId;
                _Debug("check in database for node Id=====================" + nodeId);
                // The nodeId is concatenated into the selection while homeId and senderId go in as
                // bound arguments; String.valueOf turns a null id into the text "null", so the
                // match then looks for that literal string rather than SQL NULL.
                Cursor cursor = mCtx.getContentResolver().query(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, null, "( nodeId = "+client.nodeId+" and homeId = ? and senderId = ?)", new String[] {String.valueOf(mHomeId), String.valueOf(mZwaveId)}, null);
                if (cursor!=null) {
                    if (cursor.getCount() > 0) {
                        try {
                            if (cursor.moveToFirst()) {
                                cursor.getString(cursor.getColumnIndex("deviceType"));
                                String dName = cursor.getString(cursor.getColumnIndex("deviceName"));
                                int gType = cursor.getInt(cursor.getColumnIndex("genericType"));
                                int isSecure = cursor.getInt(cursor.getColumnIndex("isSecure"));
                                cursor.getString(cursor.getColumnIndex("cameraList"));
                                cursor.getString(cursor.getColumnIndex("cameraSwitchAllOn"));
                                cursor.getString(cursor.getColumnIndex("cameraRecord"));
                                cursor.getInt(cursor.getColumnIndex("enableMonitor"));
                                String cmdClasses = cursor.getString(cursor.getColumnIndex("cmdClasses"));
                                int needQueue = cursor.getInt(cursor.getColumnIndex("needQueue"));
                                int manId = cursor.getInt(cursor.getColumnIndex("manufacturerId"));
                                int productId = cursor.getInt(cursor.getColumnIndex("productID"));
                                int productTypeId = cursor.getInt(cursor.getColumnIndex("productTypeID"));
                                int isAssociated = cursor.getInt(cursor.getColumnIndex("isAssociated"));

                                client.isSecure = isSecure;
                                client.needQueue = needQueue;
                                // Zero or negative stored values are treated as "unknown" and do
                                // not overwrite what the device reported. This also applies to the
                                // manufacturer and product ids below.
                                if (gType>0 ) {
                                    client.generic = (byte)gType;
                                }
                                if (dName!=null ) {
                                    client.name = dName;
                                }
                                if (manId>0) {
                                    client.manufacturerID = manId;
                                }
                                if (productId>0) {
                                    client.productID = productId;
                                }
                                if (productTypeId>0) {
                                    client.productTypeID = productTypeId;
                                }
                                client.isAssociatedToCtr = isAssociated;

                                if (cmdClasses!=null && cmdClasses.trim().length()>0) {
                                    String[] cls = cmdClasses.split(",");
                                    if (cls!=null && cls.length>0) {
                                        // These flags are cleared only when a command class list
                                        // is stored, so a row with an empty list keeps whatever
                                        // flags the device arrived with. A stored list replaces
                                        // them entirely.
                                        client.haveMultiCommand = 0;
                                        client.supportAssociation = 0;
                                        client.supportWakeup = 0;
                                        client.isBatteryOperated = 0;
                                        client.supportMultichannel = 0;
                                        // Z-Wave command class ids: 143 multi command, 133 association,
                                        // 132 wake up, 128 battery, 96 multi channel, 152 security
                                        for (int j=0; j<cls.length; j++) {
                                            // Each comma-separated token must parse as an int or
                                            // Integer.parseInt throws NumberFormatException, which
                                            // the finally block does not catch. The stored list
                                            // also must not hold more entries than cmdClasses has
                                            // slots, or the write throws
                                            // ArrayIndexOutOfBoundsException. For example
                                            // "133,128" sets cmdClasses[0]=133 and
                                            // cmdClasses[1]=128 and raises supportAssociation and
                                            // isBatteryOperated.
                                            client.cmdClasses[j] = Integer.parseInt(cls[j]);
                                            if (client.cmdClasses[j] == 143) {
                                                client.haveMultiCommand = 1;
                                            } else if (client.cmdClasses[j] == 133) {
                                                client.supportAssociation = 1;
                                            } else if (client.cmdClasses[j] == 132) {
                                                client.supportWakeup = 1;
                                            } else if (client.cmdClasses[j] == 128) {
                                                client.isBatteryOperated = 1;
                                            } else if (client.cmdClasses[j] == 96) {
                                                client.supportMultichannel = 1;
                                            } else if (client.cmdClasses[j] == 152) {
                                                // The security class forces isSecure to 1 even when
                                                // the stored isSecure column was 0, because this
                                                // runs after the column value was copied in.
                                                client.isSecure = 1;
                                            }

                                        }
                                    }
                                    // The count is the number of tokens, including slots written
                                    // in this pass; entries past this count in cmdClasses are left
                                    // from earlier data.
                                    client.totCmdClasses = cls.length;
                                }
                            }
                            _Debug("is secure===========================" + client.isSecure);
                        } finally {
                            cursor.close();
                        }
                        // The merged device is written back only after the cursor is closed, so
                        // the query and the update never hold the same cursor open.
                        updateDeviceDb(client);
                    } else {
                        // No stored row exists for this node, so the device as reported is
                        // inserted with its current name and types; command classes are not stored
                        // here.
                        ContentValues values = new ContentValues();
                        values.put("senderId", mZwaveId);
                        values.put("homeId", mHomeId);
                        values.put("nodeId", client.nodeId);
                        values.put("deviceName", client.name);
                        values.put("deviceType", client.gType);
                        values.put("genericType", Integer.valueOf(client.generic));
                        values.put("isSecure", client.isSecure);
                        values.put("needQueue", client.needQueue);
                        try {
                            getContentResolver().insert(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, values);
                        } catch (SQLException e) {
                            _Debug("db error "+e.toString());
                        }
                        _Debug("send node request########################################################################");
                    }
                }
            }
            // Devices with null or non-positive nodeId are passed through unchanged, so the output
            // keeps the input's length and order.
            tempDevice.add(client);
        }
        // The same list object is refilled and returned, so callers holding a reference to dList
        // see the merged entries.
        dList.clear();
        dList.addAll(tempDevice);
        return dList;
    }     

    /**
     * Inserts one row per non-null device with no check for an existing row, so calling this twice
     * for the same nodes can add duplicates unless the provider prevents it. Null or empty lists
     * do nothing.
     */
    private void saveAllDevices(ArrayList<ZwaveDevice> dList) {
        if (dList!=null && dList.size()>0) {
            for (int i=0; i<dList.size(); i++) {
                ZwaveDevice cInfo = dList.get(i);
                if (cInfo!=null) {
                    ContentValues values = new ContentValues();
                    values.put("senderId", mZwaveId);
                    values.put("homeId", mHomeId);
                    values.put("nodeId", cInfo.nodeId);
                    values.put("deviceName", cInfo.name);
                    values.put("deviceType", cInfo.gType);
                    values.put("genericType", Integer.valueOf(cInfo.generic));
                    values.put("isSecure", cInfo.isSecure);
                    values.put("needQueue", cInfo.needQueue);

                    try {
                        _Debug("try to save client Id="+cInfo.nodeId+" name="+cInfo.name);
                        getContentResolver().insert(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, values);
                    } catch (SQLException e) {
                        _Debug("db error ======================"+e.toString());
                    }
                    _Debug("send node request########################################################################");
                }
            }
        }
    }

    private ZwaveBroadcastDevice selectedDevice;
    /* Zwave Zone List */
    private static ArrayList<ZwaveZone> zoneList;
    private boolean isSyncingServerDone = false;

    /**
     * Copies zoneList into savedZoneList on first use. After that the copy is replaced, and the
     * server event list synced, only when the sizes differ and the server sync has finished; equal
     * sizes leave savedZoneList untouched even if the zones changed.
     */
    private void syncSavedZone() {
        if (zoneList!=null) {
            if (savedZoneList == null) {
                savedZoneList = new ArrayList<ZwaveZone>();
                savedZoneList.addAll(zoneList);               
            } else {
                if (zoneList.size() == savedZoneList.size()) {
                    for (int i=0; i<zoneList.size(); i++) {
                    }
                } else if (zoneList.size() != savedZoneList.size() && isSyncingServerDone) {
                    savedZoneList.clear();
                    savedZoneList.addAll(zoneList);
                    syncServerEventList();
                }
            }
        }
    }

    /**
     * Returns true only if the Zigbee table holds at least one row. A SQLException is logged and
     * counted as an empty table, and a null cursor also yields false.
     */
    public static boolean isZigbeeDbAvailable() {
        int numRows = 0;
        try {
            Cursor c = mCtx.getContentResolver().query(OrcasZwaveRemote.ZigbeeInfo.CONTENT_URI, null, null, null, null);
            if (c!=null) {
                numRows = c.getCount();
                c.close();
            }
        } catch (SQLException e) {
            _Debug(e.toString());
        }
        return (numRows>0);
    }

    /**
     * For every node that has a stored row in this home, builds a client with the stored name and
     * zone. It adds that client to savedZigbeeList unless an entry with the same id is already
     * there, so repeated calls do not duplicate entries. Does nothing when the database is empty
     * or no Zigbee device is found.
     */
    public static void checkZigbeeDevices() {
        Zigbee zigbee = Zigbee.getInstance();
        if (isZigbeeDbAvailable() && zigbee.isDeviceFound()) {
            ArrayList<JNNode> nodeList = zigbee.getNodeList();
            for (int i=0; i<nodeList.size(); i++) {
                JNNode node = nodeList.get(i);
                if (node!=null) {
                    String nodeId = node.getNodeId();
                    _Debug("check in database for node Id=====================" + nodeId);
                    Cursor cursor = mCtx.getContentResolver().query(OrcasZwaveRemote.ZigbeeInfo.CONTENT_URI, null, "( deviceId = ? and homeId = ? )", new String[] {String.valueOf(nodeId), String.valueOf(mHomeId)}, null);
                    if (cursor!=null) {
                        if (cursor.getCount() > 0) {                                    
                            try {
                                if (cursor.moveToFirst()) {
                                    String dName = cursor.getString(cursor.getColumnIndex("deviceName"));
                                    cursor.getString(cursor.getColumnIndex("cameraList"));
                                    cursor.getString(cursor.getColumnIndex("cameraSwitchAllOn"));
                                    cursor.getString(cursor.getColumnIndex("cameraRecord"));
                                    String zoneName = cursor.getString(cursor.getColumnIndex("zoneName"));
                                    ZigbeeDevice zInfo = zigbee.addNewClientInfo(node, dName, zoneName);
                                    if (zInfo!=null) {
                                        boolean found = false;
                                        // The scan runs to the end of the list even after a match;
                                        // only the found flag matters.
                                        for (int k=0; k<savedZigbeeList.size(); k++) {
                                            if (savedZigbeeList.get(k).mId!=null && savedZigbeeList.get(k).mId.equals(nodeId)) {
                                                found = true;
                                            }
                                        }
                                        if (!found) {
                                            savedZigbeeList.add(zInfo);
                                        }
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                    // Runs for every bulb node, whether or not it had a stored row.
                    if (node.isBulb()) {
                        BulbNode bulb = (BulbNode)node;
                        BulbControlModule.Mode mode = bulb.getBulbControlMode();
                        int luminance = bulb.getBulbControlLumCurrent();
                        // mode.toString() throws if getBulbControlMode returns null.
                        _Debug("mode="+mode.toString()+" luminance="+luminance);
                    }
                }
            }
        }
    }

    /**
     * Pairs a drawable resource id with a label for one row of ImageAdapter.
     */
    class ImageText {
        public int imgRes;
        public String text;

        public ImageText(String t, int i) {
            imgRes = i;
            text = t;
        }
    }

    class ImageAdapter extends BaseAdapter {
        Context context;
        private ArrayList<ImageText> childList = new ArrayList<ImageText>();

        public ImageAdapter(Context ctx, ArrayList<ImageText> chldList) {
            context = ctx;
            childList = chldList;
        }

        public int getCount() {
            return childList.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused as they are; a fresh row is inflated from image_text_layout
            // only when no view is supplied.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.image_text_layout, null);
            }
            ImageView img = (ImageView)view.findViewById(R.id.img);
            TextView title = (TextView)view.findViewById(R.id.title);
            ImageText imgTxt = (ImageText) getItem(position);
            img.setImageResource(imgTxt.imgRes);
            title.setText(imgTxt.text);
            return view;
        }

        public Object getItem(int arg0) {
            return childList.get(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }
    } 

    private class MyCustomAdapter extends BaseAdapter {

        public static final int TYPE_ITEM_THM        = 0;
        public static final int TYPE_ITEM_MULTISENSOR = 1;
        public static final int TYPE_SWITCH = 2;
        public static final int TYPE_DOOR_LOCK = 3;
        public static final int TYPE_CONTROLLER = 4;
        public static final int TYPE_DOOR_SENSOR = 5;
        public static final int TYPE_OTHER= 6;
        public static final int TYPE_DIMMER= 7;
        public static final int TYPE_LOGO= 8;
        public static final int TYPE_INDOOR_SIREN=9;
        public static final int TYPE_OUTDOOR_SIREN= 10;
        public static final int TYPE_DIGITAL_KEYPAD= 11;
        public static final int TYPE_MAGNETIC_CONTACT= 12;
        public static final int TYPE_PANIC_BUTTON= 13;
        public static final int TYPE_REMOTE_CONTROL= 14;
        public static final int TYPE_ON_OFF_BTN= 15;
        public static final int TYPE_SMOKE_DETECTOR= 16;
        public static final int TYPE_CO_DETECTOR=17;
        public static final int TYPE_BROKEN_GLASS_DETECTOR=18;
        public static final int TYPE_GATE=19;
        public static final int TYPE_SHUTTER_OPEN_DETECTOR=20;
        public static final int TYPE_GAS_LEAK_DETECTOR=21;
        public static final int TYPE_WATER_FLOOD_DETECTOR=22;
        public static final int TYPE_FREEZE_DETECTOR=23;
        public static final int TYPE_FREEZER_BREAKDOWN_DETECTOR=24;
        public static final int TYPE_WATER_ROLLING_SHUTTER=25;
        public static final int TYPE_WATER_ROLLING_SHUTTER_WALL_SWITCH=26;
        public static final int TYPE_SENSOR_HUMIDITY=27;
        public static final int TYPE_RF868_MULTISENSOR=28;

        /**
         * Must stay one above the largest TYPE_ constant, because the list requires every
         * getItemViewType result to be below getViewTypeCount.
         */
        private static final int TYPE_MAX_COUNT = TYPE_RF868_MULTISENSOR + 1;

        private ArrayList<Object> mData = new ArrayList<Object>();
        private LayoutInflater mInflater;

        @SuppressWarnings("static-access")
        public MyCustomAdapter() {
            mInflater = (LayoutInflater)ZwaveRemote.this.getSystemService(mCtx.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final Object item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        /**
         * Maps a device's gType string to a row type, ignoring case. Non-ZwaveDevice items and
         * unmatched strings fall back to TYPE_OTHER. A null gType throws NullPointerException.
         */
        @Override
        public int getItemViewType(int position) {
            if (mData.get(position) instanceof ZwaveDevice) {
                ZwaveDevice dev = (ZwaveDevice)mData.get(position);
                if (dev.gType.equalsIgnoreCase("DOOR_LOCK")) {
                    return TYPE_DOOR_LOCK;
                } else if (dev.gType.equalsIgnoreCase("CONTROLLER")) {
                    return TYPE_CONTROLLER;
                } else if (dev.gType.equalsIgnoreCase("BINARY_SWITCH")) {
                    return TYPE_SWITCH;
                } else if (dev.gType.equalsIgnoreCase("MULTILEVEL_SENSOR")) {
                    return TYPE_ITEM_MULTISENSOR;
                } else if (dev.gType.equalsIgnoreCase("BINARY_SENSOR")) {
                    return TYPE_DOOR_SENSOR;
                } else if (dev.gType.equalsIgnoreCase("MULTILEVEL_SWITCH")) {
                    return TYPE_DIMMER;
                } else if (dev.gType.equalsIgnoreCase("THERMOSTAT")) {
                    return TYPE_ITEM_THM;
                } else if (dev.gType.equalsIgnoreCase("Digital Keypad")) {
                    return TYPE_DIGITAL_KEYPAD;
                } else if (dev.gType.equalsIgnoreCase("Indoor Siren")) {
                    return TYPE_INDOOR_SIREN;
                } else if (dev.gType.equalsIgnoreCase("Magnetic contact detector")) {
                    return TYPE_MAGNETIC_CONTACT;
                } else if (dev.gType.equalsIgnoreCase("Outdoor Siren")) {
                    return TYPE_OUTDOOR_SIREN;
                } else if (dev.gType.equalsIgnoreCase("Panic Button")) {
                    return TYPE_PANIC_BUTTON;
                } else if (dev.gType.equalsIgnoreCase("Remote Control")) {
                    return TYPE_REMOTE_CONTROL;
                } else if (dev.gType.equalsIgnoreCase("On Off Button")) {
                    return TYPE_ON_OFF_BTN;
                } else if (dev.gType.equalsIgnoreCase("Smoke Detector")) {
                    return TYPE_SMOKE_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("CO Detector")) {
                    return TYPE_CO_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Break Detector")) {
                    return TYPE_BROKEN_GLASS_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Garage Door Detector")) {
                    return TYPE_GATE;
                } else if (dev.gType.equalsIgnoreCase("Shutter Detector")) {
                    return TYPE_SHUTTER_OPEN_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Gas Detector")) {
                    return TYPE_GAS_LEAK_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Flood Detector")) {
                    return TYPE_WATER_FLOOD_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Freeze Detector")) {
                    return TYPE_FREEZE_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Freezer Down Detector")) {
                    return TYPE_FREEZER_BREAKDOWN_DETECTOR;
                } else if (dev.gType.equalsIgnoreCase("Rolling Shutter")) {
                    return TYPE_WATER_ROLLING_SHUTTER;
                } else if (dev.gType.equalsIgnoreCase("Rolling Wall Switch")) {
                    return TYPE_WATER_ROLLING_SHUTTER_WALL_SWITCH;
                } else if (dev.gType.equalsIgnoreCase("Sensor Humidity")) {
                    return TYPE_SENSOR_HUMIDITY;
                } else if (dev.gType.equalsIgnoreCase("Multi Sensor")) {
                    return TYPE_RF868_MULTISENSOR;
                } else if (dev.gType.equalsIgnoreCase("LOGO")) {
                    return TYPE_LOGO;
                } else {
                    return TYPE_OTHER;
                }
            }
            return TYPE_OTHER;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            int type = getItemViewType(position);
            switch(type) {
                case TYPE_ITEM_THM: {
                    view = mInflater.inflate(R.layout.thm_layout, null);
                    // These casts assume the item's class matches its gType, such as "THERMOSTAT"
                    // being a ZwaveThm; a mismatch throws ClassCastException.
                    ZwaveThm thm = (ZwaveThm) getItem(position);
                    thm.layoutView = view;
                    thm.layoutView.setTag(thm);
                    setupThermostatType(thm);
                    break;
                }
                case TYPE_ITEM_MULTISENSOR: {
                    view = mInflater.inflate(R.layout.multisensor_layout, null);
                    ZwaveSensor thm1 = (ZwaveSensor) getItem(position);
                    thm1.layoutView = view;
                    thm1.layoutView.setTag(thm1);
                    setupMultisensor(thm1);
                    break;
                }
                case TYPE_SWITCH: {
                    view = mInflater.inflate(R.layout.switch_layout, null);
                    ZwaveSwitch thm2 = (ZwaveSwitch) getItem(position);
                    thm2.layoutView = view;
                    thm2.layoutView.setTag(thm2);
                    setupSwitchType(thm2);
                    break;
                }
                case TYPE_DOOR_LOCK: {
                    view = mInflater.inflate(R.layout.door_lock_layout, null);
                    ZwaveDoorLock thm3 = (ZwaveDoorLock) getItem(position);
                    thm3.layoutView = view;
                    thm3.layoutView.setTag(thm3);
                    setupDoorLock(thm3);
                    break;
                }
                case TYPE_OUTDOOR_SIREN:
                case TYPE_MAGNETIC_CONTACT:
                case TYPE_PANIC_BUTTON:
                case TYPE_SMOKE_DETECTOR:
                case TYPE_CO_DETECTOR:
                case TYPE_BROKEN_GLASS_DETECTOR:
                case TYPE_GATE:
                case TYPE_SHUTTER_OPEN_DETECTOR:
                case TYPE_GAS_LEAK_DETECTOR:
                case TYPE_WATER_FLOOD_DETECTOR:
                case TYPE_FREEZE_DETECTOR:
                case TYPE_FREEZER_BREAKDOWN_DETECTOR:
                case TYPE_WATER_ROLLING_SHUTTER:
                case TYPE_WATER_ROLLING_SHUTTER_WALL_SWITCH:
                case TYPE_INDOOR_SIREN:
                case TYPE_RF868_MULTISENSOR: {
                    view = mInflater.inflate(R.layout.controller_layout, null);
                    ZwaveDevice thm4 = (ZwaveDevice) getItem(position);
                    thm4.layoutView = view;
                    thm4.layoutView.setTag(thm4);
                    setupRF868GenericType(thm4,type);
                    break;
                }
                case TYPE_REMOTE_CONTROL: {
                    view = mInflater.inflate(R.layout.controller_layout, null);
                    ZwaveDevice thm4 = (ZwaveDevice) getItem(position);
                    thm4.layoutView = view;
                    thm4.layoutView.setTag(thm4);
                    setupRemoteControl(thm4);
                    break;
                }
                case TYPE_OTHER: {
                    view = mInflater.inflate(R.layout.controller_layout, null);
                    ZwaveDevice thm5 = (ZwaveDevice) getItem(position);
                    thm5.layoutView = view;
                    thm5.layoutView.setTag(thm5);
                    setupCommonType(thm5, type);
                    break;
                }
                case TYPE_DIMMER:
                    view = mInflater.inflate(R.layout.dimmer_layout, null);
                    // Dimmer rows may hold either device kind, so the item is checked before
                    // casting; a ZigbeeDevice reaching here must already report a gType of
                    // MULTILEVEL_SWITCH.
                    if (getItem(position) instanceof ZigbeeDevice) {
                        ZigbeeDevice dev = (ZigbeeDevice) getItem(position);
                        dev.layoutView = view;
                        dev.layoutView.setTag(dev);
                        setupDimmerType(dev);
                    } else {
                        ZwaveDevice thm5 = (ZwaveDevice) getItem(position);
                        thm5.layoutView = view;
                        thm5.layoutView.setTag(thm5);
                        setupDimmerType(thm5);
                    }
                    break;
                // The logo row binds no device, so its item only needs a gType of "LOGO". The
                // label reads "channel @ camera", with an empty channel name when none is set.
                case TYPE_LOGO: {
                    view = mInflater.inflate(R.layout.zwave_logo, null);
                    TextView zwaveId = (TextView) view.findViewById(R.id.zwaveId);
                    if (selectedDevice!=null) {
                        String name = "";
                        if (selectedDevice.getChannelName()!=null)
                            name = selectedDevice.getChannelName();
                        zwaveId.setText(name+" @ "+selectedDevice.getCameraId());
                    } else {
                        zwaveId.setText("");
                    }
                    break;
                }
                case TYPE_ON_OFF_BTN: {
                    view = mInflater.inflate(R.layout.switch_layout, null);
                    ZwaveDevice thm2 = (ZwaveDevice) getItem(position);
                    thm2.layoutView = view;
                    thm2.layoutView.setTag(thm2);
                    setupOnOffBtn(thm2);
                    break;
                }
                case TYPE_SENSOR_HUMIDITY: {
                    view = mInflater.inflate(R.layout.rf868_humidity_sensor_layout, null);
                    RF868HumidTemp thm6 = (RF868HumidTemp) getItem(position);
                    thm6.layoutView = view;
                    thm6.layoutView.setTag(thm6);
                    setupRF868SensorHumidity(thm6);
                    break;
                }

                // getItemViewType never returns a value outside the handled cases, so this branch
                // only matches TYPE_CONTROLLER and TYPE_DIGITAL_KEYPAD, which share the generic
                // layout.
                default: {
                    view = mInflater.inflate(R.layout.controller_layout, null);
                    ZwaveDevice thm5 = (ZwaveDevice) getItem(position);
                    thm5.layoutView = view;
                    thm5.layoutView.setTag(thm5);
                    setupCommonType(thm5, type);
                    break;
                }
            }

            return view;
        }

    }
}
