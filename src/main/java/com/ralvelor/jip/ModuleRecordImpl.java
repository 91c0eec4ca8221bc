/*
 * Holds one module's index, identifier and name, each set once in the constructor and read back
 * through the ModuleRecord getters.
 */
package com.ralvelor.jip;

public class ModuleRecordImpl implements ModuleRecord {

    private byte mibIndex;
    private int mibId;
    private String mibName;

    public ModuleRecordImpl(byte mibIndex, int mibId, String mibName) {
	this.mibIndex = mibIndex;
	this.mibId = mibId;
	this.mibName = mibName;
    }

    @Override
    public int getModuleId() {
	return mibId;
    }

    @Override
    public int getModuleIndex() {
	// The index is stored as a signed byte, so masking with 0xff returns 0 to 255; a stored -56
	// comes back as 200.
	return mibIndex & 0xff;
    }

    @Override
    public String getModuleName() {
	return mibName;
    }

    @Override
    public String toString() {
	return String.format("MIB %d 0x%08x %s", mibIndex, mibId, mibName);
    }

}
