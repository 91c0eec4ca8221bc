/*
 * Wraps the node's JenNet MIB so callers can read its network-tree variables as typed values. Each
 * getter reads one named variable through the typed helpers of JNModule. Only the device type is
 * cached; the first call to getDeviceType reads and stores it. getNetworkTable uses that cached
 * type to decide whether to read the table at all.
 */
package com.ixvanex.orcas.zwave.zigbee.module;

import com.ralvelor.jip.exception.JipException;

import java.util.HashMap;
import java.util.Map;

public class JenNetModule extends JNModule {

    /*
     * Device Types
     */
    public static final int DEVICE_TYPE_COORDINATOR = 0;
    public static final int DEVICE_TYPE_ROUTER = 1;
    public static final int DEVICE_TYPE_END_DEVICE = 2;

    /*
     * Variables
     */
    public static final String VAR_DEVICE_TYPE = "DeviceType";
    public static final String VAR_PARENT_INTERFACE = "Parent Interface";
    public static final String VAR_TREE_VERSION = "TreeVersion";
    public static final String VAR_SUB_TREE_NODES = "SubTreeNodes";
    public static final String VAR_NETWORK_TABLE = "NetworkTable";
    public static final String VAR_LAST_CHANGE = "LastChange";
    public static final String VAR_NEIGHBOUR_TABLE = "NeighbourTable";
    public static final String VAR_DEPTH = "Depth";
    
    
    /**
     * Holds -1 until the first read. If the stored variable itself reads as -1, the cache stays
     * empty and every call reads it again.
     */
    private int mDeviceType = -1;
    
    public JenNetModule(com.ralvelor.jip.service.Module module) throws JipException {
        super(module, Mib.JENNET);
    }

    /**
     * Lazily caches the device type, so later changes on the device are not seen by this instance.
     */
    public int getDeviceType() {
        if (mDeviceType == -1) {
            mDeviceType = this.getVariableIntValue(VAR_DEVICE_TYPE);
        }
        return mDeviceType;
    }

    public long getParentInterface() {
        return this.getVariableLongValue(VAR_PARENT_INTERFACE);
    }

    public int getTreeVersion() {
        return this.getVariableIntValue(VAR_TREE_VERSION);
    }

    public int getSubTreeNodes() {
        return this.getVariableIntValue(VAR_SUB_TREE_NODES);
    }

    /**
     * Gets Network Table, only read from the coordinator.
     * @return Network Table, empty for other device types
     */
    public Map<Short, byte[]> getNetworkTable() {
        // Reading the device type first means only a coordinator's table is read. Other types get
        // a fresh, empty, mutable map, so callers can iterate without a null check.
        int deviceType = getDeviceType();
        if (deviceType == DEVICE_TYPE_COORDINATOR) {
            return this.getVariableByteBlobTableValue(VAR_NETWORK_TABLE);
        } else {
            return new HashMap<Short, byte[]>();
        }
    }

    public byte[] getLastChange() {
        return this.getVariableBlobValue(VAR_LAST_CHANGE);
    }

    public Map<Short, byte[]> getNeighbourTable() {
        return this.getVariableByteBlobTableValue(VAR_NEIGHBOUR_TABLE);
    }

    public short getDepth() {
        return this.getVariableShortValue(VAR_DEPTH);
    }

}
