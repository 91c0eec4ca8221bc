package com.ixvanex.orcas.zwave.zigbee.module;

import com.ralvelor.jip.exception.JipException;

/**
 * Device Identification Module.
 */
public class DeviceIdModule extends JNModule {

    /**
     * Device Identification.
     */
    public static final String VAR_DEVICE_ID = "DeviceID";

    /**
     * ZigBee Device List.
     */
    public static final String VAR_DEVICE_TYPES = "DeviceTypes";

    public int ANYONE_MANUFACTURER_ID = 0x0001;
    public int NXP_MANUFACTURER_ID = 0x0801;

    /**
     * Create the Device ID Module.
     *
     * @param module the jip module in the jip framework.
     * @throws JipException if the module cannot be successfully created.
     */
    public DeviceIdModule(com.ralvelor.jip.service.Module module) throws JipException {
        super(module, Mib.DEVICE_ID);
    }

    /**
     * Whether the device is a sleeping end device (top bit of the device id).
     */
    public boolean isSleepingEndDevice() {
        int deviceId = getDeviceID();
        int maskDeviceId = 0x80000000;
        // The unsigned shift brings the top bit down to exactly 0 or 1; a signed shift would give
        // -1 instead.
        int deviceIdValue = (deviceId & maskDeviceId) >>> 31;
        if(deviceIdValue == 1)
            return true;
        else
            return false;
    }

    /**
     * get manufacturer ID in integer.
     *
     * @return the masked manufacturer id.
     */
    public int getManufacturerId() {
        int deviceId = getDeviceID();
        int maskManufacturerId = 0x7fff0000;
        // Not shifted: the value comes back in bits 16 to 30, so to compare it with
        // NXP_MANUFACTURER_ID shift right by 16 first.
        return deviceId & maskManufacturerId;
    }

    /**
     * get product ID in integer.
     *
     * @return the product id.
     */
    public int getProductId() {
        int deviceId = getDeviceID();
        int maskProductId = 0x0000ffff;
        return deviceId & maskProductId;
    }

    /**
     * get Device Id.
     *
     * @return the device id.
     */
    public int getDeviceID() {
        return getVariableIntValue(VAR_DEVICE_ID);
    }

    /**
     * get Device List Type.
     *
     * @return the device list type.
     */
    public byte[] getDeviceType() {
        // Returns an empty array, not null, when the read fails.
        return getVariableBlobValue(VAR_DEVICE_TYPES);
    }
}
