/*
 * Gives read access to the OND MIB variables: the image table, device id, chip set, revision, and
 * the download and load-image bytes. Each getter is a single uncached read through the typed
 * helpers of JNModule, so every call fetches the current value.
 */
package com.ixvanex.orcas.zwave.zigbee.module;

import com.ralvelor.jip.exception.JipException;

import java.util.Map;

public class ONDModule extends JNModule {

    /*
     * Variables
     */
    public static final String VAR_IMAGES = "Images";
    public static final String VAR_DEVICE_ID = "DeviceID";
    public static final String VAR_CHIP_SET = "ChipSet";
    public static final String VAR_REVISION = "Revision";
    public static final String VAR_DOWNLOAD = "Download";
    public static final String VAR_LOAD_IMAGE = "LoadImage";

    public ONDModule(com.ralvelor.jip.service.Module module) throws JipException {
        super(module, Mib.OND);
    }

    /**
     * Returns the table as a map keyed by row index, with one raw byte blob per row.
     */
    public Map<Short, byte[]> getImages() {
        return this.getVariableByteBlobTableValue(VAR_IMAGES);
    }

    public int getDeviceID() {
        return this.getVariableIntValue(VAR_DEVICE_ID);
    }

    public short getChipSet() {
        return this.getVariableShortValue(VAR_CHIP_SET);
    }

    public short getRevision() {
        return this.getVariableShortValue(VAR_REVISION);
    }

    public byte getDownload() {
        return this.getVariableByteValue(VAR_DOWNLOAD);
    }

    public byte getLoadImage() {
        return this.getVariableByteValue(VAR_LOAD_IMAGE);
    }
}
