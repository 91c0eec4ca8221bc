/*
 * Wraps a JIP Node, decoding its 32-bit device class into manufacturer id, product id and sleeping
 * flag. A static factory picks a bulb subclass from the manufacturer id. Node, JenNet, groups, OND
 * and device-id MIB wrappers are built lazily by has methods. The matching getters return fixed
 * defaults when a module is unavailable. The address and descriptive name are cached in fields,
 * and static helpers format byte and short data as text for display.
 */
package com.ixvanex.orcas.zwave.zigbee.node;

import android.text.TextUtils;
import android.util.Log;

import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.zigbee.module.DeviceIdModule;
import com.ixvanex.orcas.zwave.zigbee.module.GroupsModule;
import com.ixvanex.orcas.zwave.zigbee.module.JNModule;
import com.ixvanex.orcas.zwave.zigbee.module.JenNetModule;
import com.ixvanex.orcas.zwave.zigbee.module.NodeModule;
import com.ixvanex.orcas.zwave.zigbee.module.ONDModule;
import com.ralvelor.jip.exception.JipException;
import com.ralvelor.jip.service.Node;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class JNNode {
    protected static final String TAG = "JNNode";
    
    public static final String NODE_IDENTIFICATION = "id";
    
    /**
     * The JIP node that every module lookup and address read goes through; set once by the
     * constructor.
     */
    protected Node mNode;
    /**
     * Cached by getAddress after the first non-null read.
     */
    protected InetSocketAddress mAddress;
    protected int mManufacturerId;
    protected int mProductId;
    protected boolean mIsSleepingEndDevice;
    /**
     * Last name read by getNodeName from the node module.
     */
    protected String mDescriptiveName;
    
    protected NodeModule mNodeModule;
    protected DeviceIdModule mDeviceIdModule;
    protected GroupsModule mGroupsModule;
    protected JenNetModule mJenNetModule;
    protected ONDModule mONDModule;
    
    /**
     * Bit 31 of the device class is the sleeping flag. Example: 0x88040001 >>> 31 is 1, so the
     * result is true.
     */
    protected static boolean parseIsSleepingDevice(int deviceClass) {
        return ((deviceClass >>> 31) & 0x01) != 0;
    }
    
    /**
     * Bits 16 to 30: the shift drops the product id, and the 0x7fff mask drops the sleeping bit.
     * Example: 0x88040001 >>> 16 is 0x8804, and masked it gives 0x0804.
     */
    protected static int parseManufacturerId(int deviceClass) {
        return (deviceClass >>> 16) & 0x7fff;
    }

    /**
     * The low 16 bits. Example: 0x88040001 gives 0x0001.
     */
    protected static int parseProductId(int deviceClass) {
        return 0x0000ffff & deviceClass;
    }

    /**
     * Creates JN Node according to manufacturerId.
     * @param node JIP Node.
     * @return JN Node object such as BulbNode, or null if unsupported.
     */
    public static JNNode createJNNode(Node node) {
        // Only the manufacturer field picks the subclass: LEEDARSON builds NxpLightProBulbNode and
        // NXP builds Dr1175BulbNode. Any other id logs a warning and returns null, so callers must
        // check for null.
        int deviceClass = node.getDeviceClass();
        int manufacturerId = parseManufacturerId(deviceClass);
        Log.d(TAG, "createJNNode: deviceId=0x" + Integer.toHexString(deviceClass) 
                + "  manufacturerId=0x" + Integer.toHexString(manufacturerId));
        JNNode jnNode = null;
        switch (manufacturerId) {
        case Manufacturer.LEEDARSON:
            jnNode = new NxpLightProBulbNode(node);
            break;
        case Manufacturer.NXP:
            jnNode = new Dr1175BulbNode(node);
            break;
        default:
            Log.w(TAG, "Unsupported node!");
            break;
        }
        return jnNode;
    }

    /**
     * Constructor.
     * @param node Node object.
     */
    public JNNode(Node node) {
        // Decodes all three fields from the same device class through the static parsers.
        this(node, parseManufacturerId(node.getDeviceClass()), 
                parseProductId(node.getDeviceClass()), 
                parseIsSleepingDevice(node.getDeviceClass()));
    }
    
    /**
     * Constructor.
     * @param node Node object.
     * @param manufacturerId Node manufacturer id.
     * @param productId Node product id.
     * @param isSleepingEndDevice The node is sleeping end device.
     */
    public JNNode(Node node, int manufacturerId, int productId, boolean isSleepingEndDevice) {
        this.mNode = node;
        mManufacturerId = manufacturerId;
        mProductId = productId;
        mIsSleepingEndDevice = isSleepingEndDevice;
    }

    /**
     * Built on first use. A JipException is logged at error level and leaves the field null, so
     * later calls retry. Every node-module getter below depends on this.
     */
    public boolean hasNodeModule() {
        if (mNodeModule == null) {
            try {
                mNodeModule = new NodeModule(mNode.getModuleById(JNModule.Mib.NODE));
            } catch (JipException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return mNodeModule != null;
    }

    public boolean hasJenNetModule() {
        if (mJenNetModule == null) {
            try {
                mJenNetModule = new JenNetModule(mNode.getModuleById(JNModule.Mib.JENNET));
            } catch (JipException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return mJenNetModule != null;
    }

    /* Device Groups */
    public boolean hasGroupsModule() {
        if (mGroupsModule == null) {
            try {
                mGroupsModule = new GroupsModule(mNode.getModuleById(JNModule.Mib.GROUPS));
            } catch (JipException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return mGroupsModule != null;
    }

    /**
     * OND Module.
     * @return true if has OND module, false otherwise.
     */
    public boolean hasONDModule() {
        if (mONDModule == null) {
            try {
                mONDModule = new ONDModule(mNode.getModuleById(JNModule.Mib.OND));
            } catch (JipException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return mONDModule != null;
    }

    public boolean hasDeviceIDModule() {
        if (mDeviceIdModule == null) {
            try {
                mDeviceIdModule = new DeviceIdModule(mNode.getModuleById(JNModule.Mib.DEVICE_ID));
            } catch (JipException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return mDeviceIdModule != null;
    }


    /**
     * Get the Node address.
     * @return node address.
     */
    public InetSocketAddress getAddress() {
        // A null address is not cached, so the node is asked again on the next call.
        if (mAddress == null) {
            mAddress = mNode.getAddress();
        }
        return mAddress;
    }
    
    /**
     * Gets the Node identification.
     * @return node identification.
     */
    public String getNodeId() {
        String nodeId;

        InetSocketAddress address = getAddress();
        if (address == null) {
            Log.w(TAG, "getNodeId: address is null!!!");
            nodeId = null;
        } else {
            // InetSocketAddress.getHostName may do a reverse name lookup, which can block.
            nodeId = address.getHostName();
        }

        return nodeId;
    }
    
    /**
     * Get Node icon resource id.
     * @return the resource id of the icon.
     */
    public int getNodeIcon() {
        return R.drawable.other;
    }

    public int getManufacturerId() {
        return mManufacturerId;
    }

    public int getProductId() {
        return mProductId;
    }

    public boolean isSleepingEndDevice() {
        return mIsSleepingEndDevice;
    }

    /**
     * Rereads the name from the node module on each call. An empty or null name falls back to the
     * node id. Without a node module it returns the field's current value, which is null if
     * nothing has stored a name.
     */
    public String getNodeName() {
        String name;
        if (hasNodeModule()) {
            mDescriptiveName = mNodeModule.getDescriptiveName();
            if (TextUtils.isEmpty(mDescriptiveName)) {
                // getNodeId gives null while the address is not yet known.
                name = getNodeId();
            } else {
                name = mDescriptiveName;
            }
        } else {
            name = mDescriptiveName;
        }
        return name;
    }

    public long getNodeMacAddress() {
        return hasNodeModule() ? 
                mNodeModule.getMacAddr() : -1;
    }

    public String getNodeDescriptiveName() {
        return hasNodeModule() ? 
                mNodeModule.getDescriptiveName() : null;
    }

    public boolean setDescriptiveName(String name) {
        // Does not touch mDescriptiveName. The next getNodeName picks up the new name through the
        // node module's own cache.
        return hasNodeModule() ? mNodeModule.setDescriptiveName(name) : false;
    }

    public String getNodeVersion() {
        return hasNodeModule() ? 
                mNodeModule.getVersion() : null;
    }

    public byte getNodeTxPower() {
        return hasNodeModule() ? mNodeModule.getTxPower() : 0;
    }

    /**
     * JenNet scalar getters return -1 without the module. Table and blob getters return new empty
     * containers, never null.
     */
    public int getJenNetDeviceType() {
        return hasJenNetModule() ? mJenNetModule.getDeviceType() : -1;
    }

    public long getJenNetParentInterface() {
        return hasJenNetModule() ? mJenNetModule.getParentInterface() : -1;
    }

    public int getJenNetTreeVersion() {
        return hasJenNetModule() ? mJenNetModule.getTreeVersion() : -1;
    }

    public int getJenNetSubTreeNodes() {
        return hasJenNetModule() ? mJenNetModule.getSubTreeNodes() : -1;
    }

    public Map<Short, byte[]> getJenNetNetworkTable() {
        return hasJenNetModule() ? mJenNetModule.getNetworkTable() : new HashMap<Short, byte[]>();
    }

    public byte[] getJenNetLastChange() {
        return hasJenNetModule() ? mJenNetModule.getLastChange() : new byte[0];
    }

    public Map<Short, byte[]> getJenNetNeighbourTable() {
        return hasJenNetModule() ? mJenNetModule.getNeighbourTable() : new HashMap<Short, byte[]>();
    }

    public short getJenNetDepth() {
        return hasJenNetModule() ? mJenNetModule.getDepth() : -1;
    }

    /**
     * Group getters follow the same pattern: empty map or array, or 0 for the clear byte, when the
     * module is missing.
     */
    public Map<Short, byte[]> getGroupsGroups() {
        return hasGroupsModule() ? mGroupsModule.getGroups() : new HashMap<Short, byte[]>();
    }

    public byte[] getGroupsAddGroup() {
        return hasGroupsModule() ? mGroupsModule.getAddGroup() : new byte[0];
    }

    public byte[] getGroupsRemoveGroup() {
        return hasGroupsModule() ? mGroupsModule.getRemoveGroup() : new byte[0];
    }

    public byte getGroupClearGroups() {
        return hasGroupsModule() ? mGroupsModule.getClearGroups() : 0;
    }

    /**
     * OND getters return an empty map, -1 for ids, chip set and revision, and 0 for the two
     * command bytes.
     */
    public Map<Short, byte[]> getONDImages() {
        return hasONDModule() ? mONDModule.getImages() : new HashMap<Short, byte[]>();
    }

    public int getONDDeviceId() {
        return hasONDModule() ? mONDModule.getDeviceID() : -1;
    }

    public short getONDChipSet() {
        return hasONDModule() ? mONDModule.getChipSet() : -1;
    }

    public short getONDRevision() {
        return hasONDModule() ? mONDModule.getRevision() : -1;
    }

    public byte getONDDownload() {
        return hasONDModule() ? mONDModule.getDownload() : 0;
    }

    public byte getONDLoadImage() {
        return hasONDModule() ? mONDModule.getLoadImage() : 0;
    }

    public int getDeviceIDDeviceId() {
        return hasDeviceIDModule() ? mDeviceIdModule.getDeviceID() : -1;
    }

    public byte[] getDeviceIDDeviceTypes() {
        return hasDeviceIDModule() ? mDeviceIdModule.getDeviceType() : new byte[0];
    }
    
    /**
     * Uses the same manufacturer ids as createJNNode's switch. Adding a bulb maker needs both
     * switches changed to stay consistent.
     */
    public boolean isBulb() {
        boolean isBulb;
        int mid = getManufacturerId();
        switch (mid) {
        case Manufacturer.LEEDARSON:
        case Manufacturer.NXP:
            isBulb = true;
            break;
        default:
            isBulb = false;
            break;
        }
        return isBulb;
    }

    /**
     * Values of the 15-bit manufacturer field decoded by parseManufacturerId.
     */
    public class Manufacturer {
        public static final int LEEDARSON = 0x0804;
        public static final int NXP = 0x0801;
    }
    
    /**
     * Each byte becomes two uppercase hex digits plus a space. Negative bytes print unsigned, so
     * {0x0A, (byte) 0xFF} gives "0A FF ". An empty array gives "" and a null array throws
     * NullPointerException.
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        if (bytes.length > 0) {
            for (byte b : bytes) {
                result.append(String.format("%02X ", b));
            }
        }
        return result.toString();
    }
    
    /**
     * Prints one row per line in the map's iteration order, without the keys. Example: rows {01}
     * and {02 03} give "01 \n02 03 ". The final newline is removed, but each line keeps its
     * trailing space.
     */
    public static String bytesToString(Map<Short, byte[]> map) {
        StringBuilder result = new StringBuilder();
        if (map.size() > 0) {
            for (Map.Entry<Short, byte[]> row: map.entrySet()) {
                byte[] bytes = row.getValue();
                for (byte b : bytes) {
                    result.append(String.format("%02X ", b));
                }
                result.append('\n');
            }
            // Safe only because the map is non-empty, so at least one '\n' was appended.
            result.deleteCharAt(result.length() - 1);    // delete the last '\n'.
        }
        return result.toString();
    }
    
    /**
     * Prints decimal values separated by spaces, with a trailing space. Example: {1, -2} gives "1
     * -2 ", and an empty array gives "".
     */
    public static String shortsToString(short[] shorts) {
        StringBuilder result = new StringBuilder();
        if (shorts.length > 0) {
            for (short s : shorts) {
                result.append(String.valueOf(s) + " ");
            }
        }
        return result.toString();
    }
}
