package com.ixvanex.orcas.zwave.zigbee.module;

/**
 * Bulb Configuration Module.
 */
public class BulbConfigModule extends JNModule {

    /**
     * Luminance rate.
     */
    public static final String VAR_LUM_RATE = "LumRate";

    /**
     * Initial mode.
     */
    public static final String VAR_INIT_MODE = "InitMode";

    /**
     * Initial Luminance Target.
     */
    public static final String VAR_INIT_LUM_TARGET = "InitLumTarget";

    /**
     * Bitmap of the DOWN_UP_CAD_FLAGS_* flags.
     */
    public static final String VAR_DOWN_UP_CAD_FLAGS = "DownUpCadFlags";

    /**
     * Down Cadence, packed one byte per field: lowest byte minimum luminosity,
     * then maximum luminosity, luminosity step and switch time.
     */
    public static final String VAR_DOWN_CADENCE = "DownCadence";

    /**
     * Down Cadence Timer.
     */
    public static final String VAR_DOWN_CAD_TIMER = "DownCadTimer";

    /**
     * Up Cadence, packed one byte per field: lowest byte minimum luminosity,
     * then maximum luminosity, luminosity step and switch time.
     */
    public static final String VAR_UP_CADENCE = "UpCadence";

    /**
     * Up Cadence Timer.
     */
    public static final String VAR_UP_CAD_TIMER = "UpCadTimer";

    // Bit definitions for VAR_DOWN_UP_CAD_FLAGS
    public static final int DOWN_UP_CAD_FLAGS_1 = 0x01;

    /**
     * Flag values skip 0x08, so the flags are not a contiguous run of bits.
     */
    public static final int DOWN_UP_CAD_FLAGS_2 = 0x02;

    public static final int DOWN_UP_CAD_FLAGS_3 = 0x04;

    public static final int DOWN_UP_CAD_FLAGS_4 = 0x10;

    public static final int DOWN_UP_CAD_FLAGS_5 = 0x20;

    public static final int DOWN_UP_CAD_FLAGS_6 = 0x40;

    /**
     * Default constructor to create a BulbConfigModule.
     *
     * @param module the jip module in the jip framework.
     */
    public BulbConfigModule(com.ralvelor.jip.service.Module module) {
        super(module, Mib.BULB_CONFIG);
    }

    /**
     * Luminance rate.
     *
     * @return the luminance rate.
     */
    public byte getLumRate() {
        return getVariableByteValue(VAR_LUM_RATE);
    }

    /**
     * Initial mode.
     *
     * @return the initial mode.
     */
    public byte getInitMode() {
        return getVariableByteValue(VAR_INIT_MODE);
    }

    /**
     * Initial Luminance Target.
     *
     * @return the initial luminance target.
     */
    public byte getInitLumTarget() {
        return getVariableByteValue(VAR_INIT_LUM_TARGET);
    }

    /**
     * Flags
     * See flags in {@link BulbConfigModule#VAR_DOWN_UP_CAD_FLAGS}.
     *
     * @return flag bitmask.
     */
    public byte getDownUpCadFlags() {
        return getVariableByteValue(VAR_DOWN_UP_CAD_FLAGS);
    }

    /**
     * Down Cadence in integer, see {@link BulbConfigModule#VAR_DOWN_CADENCE}.
     *
     * @return Down Cadence.
     */
    public int getDownCadence() {
        return getVariableIntValue(VAR_DOWN_CADENCE);
    }

    /**
     * Returns only the lowest byte, so this is already a 0 to 255 value.
     */
    public int getDownCadenceMinLuminosity() {
        int lum = getDownCadence();
        return 0xff & lum;
    }

    /**
     * Masked but not shifted: a maximum of 200 comes back as 200 << 8 = 51200, so callers must
     * shift right by 8 themselves.
     */
    public int getDownCadenceMaxLuminosity() {
        int lum = getDownCadence();
        return 0xff00 & lum;
    }

    public int getDownCadenceLuminosityStep() {
        int lum = getDownCadence();
        // Not shifted either; the step sits in bits 16 to 23 of the result.
        return 0xff0000 & lum;
    }

    public int getDownCadenceSwitchTime() {
        int lum = getDownCadence();
        // The mask keeps the sign bit, so a switch time of 128 or more yields a negative int; use
        // >>> 24 to recover 0 to 255.
        return 0xff000000 & lum;
    }

    /**
     * Down Cadence Timer.
     *
     * @return Down Cadence Timer.
     */
    public short getDownCadTimer() {
        return getVariableShortValue(VAR_DOWN_CAD_TIMER);
    }

    /**
     * Up Cadence in integer, see {@link BulbConfigModule#VAR_UP_CADENCE}.
     *
     * @return Up Cadence.
     */
    public int getUpCadence() {
        return getVariableIntValue(VAR_UP_CADENCE);
    }

    public int getUpCadenceMinLuminosity() {
        int lum = getUpCadence();
        return 0xff & lum;
    }

    public int getUpCadenceMaxLuminosity() {
        int lum = getUpCadence();
        return 0xff00 & lum;
    }

    public int getUpCadenceLuminosityStep() {
        int lum = getUpCadence();
        return 0xff0000 & lum;
    }

    public int getUpCadenceLuminositySwitchTime() {
        int lum = getUpCadence();
        return 0xff000000 & lum;
    }

    /**
     * Up Cadence Timer.
     *
     * @return Up Cadence Timer.
     */
    public short getUpCadTimer() {
        return getVariableShortValue(VAR_UP_CAD_TIMER);
    }
}
