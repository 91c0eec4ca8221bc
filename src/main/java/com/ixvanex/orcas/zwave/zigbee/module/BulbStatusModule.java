package com.ixvanex.orcas.zwave.zigbee.module;

/**
 * Bulb Status Module.
 */
public class BulbStatusModule extends JNModule {

    /**
     * Number of times bulb has been turned "On".
     */
    public static final String VAR_ON_COUNT = "OnCount";

    /**
     * Time bulb on.
     */
    public static final String VAR_ON_TIME = "OnTime";

    /**
     * Time bulb off.
     */
    public static final String VAR_OFF_TIME = "OffTime";

    /**
     * Chip temperature.
     */
    public static final String VAR_CHIP_TEMP = "ChipTemp";

    /**
     * Bus voltage.
     */
    public static final String VAR_BUS_VOLTS = "BusVolts";

    /**
     * Create the Bulb Status Module.
     *
     * @param module the jip module in the jip framework.
     */
    public BulbStatusModule(com.ralvelor.jip.service.Module module) {
        super(module, Mib.BULB_STATUS);
    }

    /**
     * Number of times bulb has been turned "On".
     *
     * @return number of times.
     */
    public short getOnCount() {
        // The counter is returned as a signed short, so counts above 32767 read as negative.
        return getVariableShortValue(VAR_ON_COUNT);
    }

    /**
     * Time bulb on.
     *
     * @return the on time.
     */
    public int getOnTime() {
        // Read as a signed int; the units are whatever the device reports.
        return getVariableIntValue(VAR_ON_TIME);
    }

    /**
     * Time bulb off.
     *
     * @return the off time.
     */
    public int getOffTime() {
        return getVariableIntValue(VAR_OFF_TIME);
    }

    /**
     * Chip Temp.
     *
     * @return the chip temp.
     */
    public short getChipTemp() {
        // A read failure also returns 0, which cannot be told apart from a real reading of 0.
        return getVariableShortValue(VAR_CHIP_TEMP);
    }

    /**
     * Bus Volts.
     *
     * @return the bus volts.
     */
    public short getBusVolts() {
        return getVariableShortValue(VAR_BUS_VOLTS);
    }
}
