/*
 * Exposes the node MIB: MAC address, descriptive name, version and transmit power. The MAC address
 * and name are cached after their first read. setDescriptiveName writes through the underlying JIP
 * variable and updates the cached name only when the write succeeds.
 */
package com.ixvanex.orcas.zwave.zigbee.module;

import android.util.Log;

import com.ralvelor.jip.exception.JipException;
import com.ralvelor.jip.service.VariableInst;
import com.ralvelor.jip.variables.JipString;

public class NodeModule extends JNModule {
	private static final String TAG = "NodeModule";

    public static final String VAR_MAC_ADDR = "MacAddr";
    public static final String VAR_DESCRIPTIVE_NAME = "DescriptiveName";
    public static final String VAR_VERSION = "Version";
    public static final String VAR_TX_POWER = "TxPower";
    

    /**
     * -1 marks "not yet read"; a real value of -1 is read again on each call.
     */
    private long mMacAddr = -1;
    /**
     * null marks "not yet read"; a read that yields null is retried on the next call.
     */
    private String mDescriptiveName;

    public NodeModule(com.ralvelor.jip.service.Module module) throws JipException {
        super(module, Mib.NODE);
    }

    public long getMacAddr() {
        if (mMacAddr == -1) {
            mMacAddr = this.getVariableLongValue(VAR_MAC_ADDR);
        }
        return mMacAddr;
    }

    public String getDescriptiveName() {
        if (mDescriptiveName == null) {
            mDescriptiveName = this.getVariableStringValue(VAR_DESCRIPTIVE_NAME);
        }
        return mDescriptiveName;
    }

    /**
     * Fetches the variable and writes a JipString. The cache is changed only after setValue
     * returns, so a failed write leaves the old cached name in place. A JipException is logged at
     * debug level and reported as false rather than thrown.
     */
    public boolean setDescriptiveName(String name) {
        boolean isSuccess;
        try {
            VariableInst va = mModule.getVariable(VAR_DESCRIPTIVE_NAME);
            va.setValue(new JipString(name));
            mDescriptiveName = name;
            isSuccess = true;
        } catch (JipException e) {
        	Log.d(TAG, e.getMessage(), e);
            isSuccess = false;
        }
        return isSuccess;
    }

    public String getVersion() {
        return this.getVariableStringValue(VAR_VERSION);
    }

    public byte getTxPower() {
        return this.getVariableByteValue(VAR_TX_POWER);
    }
}
