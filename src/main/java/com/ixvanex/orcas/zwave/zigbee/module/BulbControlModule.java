package com.ixvanex.orcas.zwave.zigbee.module;

import android.util.Log;

import com.ralvelor.jip.JipTypes;
import com.ralvelor.jip.exception.JipException;
import com.ralvelor.jip.service.VariableInst;
import com.ralvelor.jip.variables.JipInteger;

/**
 * Bulb Control Module.
 */
public class BulbControlModule extends JNModule {
    private static final String TAG = "BulbControlModule";

    /**
     * Types of modes for MIB_BULB_CONTROL/VAR_MODE
     */
    public enum Mode {
        /**
         * Switch off the Bulb.
         */
        OFF,
        /**
         * Switch on the Bulb.
         */
        ON,
        /**
         * Toggle the Bulb ON/OFF.
         */
        TOGGLE_ON_OFF,
        /**
         * Switch the Bulb in test mode.
         */
        TEST,
        /**
         * Reduce the luminosity.
         */
        DOWN,
        /**
         * Increase the luminosity.
         */
        UP,
        /**
         * Reduce the luminosity if the Bulb is on.
         */
        DOWN_IF_ON,
        /**
         * Increase the luminosity if the Bulb is on.
         */
        UP_IF_ON,

        /**
         * These last two constants have ordinals 8 and 9; getMode maps device values 8 and 9 onto
         * them.
         */
        ON_IF_DOWN_UP,

        FAILED
    }

    /**
     * Mode of the lightbulb.
     */
    public static final String VAR_MODE = "Mode";

    /**
     * Scene id.
     */
    public static final String VAR_SCENE_ID = "SceneId";

    /**
     * Luminance Target.
     */
    public static final String VAR_LUM_TARGET = "LumTarget";

    /**
     * Luminance Current.
     */
    public static final String VAR_LUM_CURRENT = "LumCurrent";

    /**
     * Luminance change.
     */
    public static final String VAR_LUM_CHANGE = "LumChange";

    /**
     * Timed Luminance Cadence, packed one byte per field: lowest byte minimum
     * luminosity, then maximum luminosity, luminosity step and switch time.
     */
    public static final String VAR_LUM_CADENCE = "LumCadence";

    /**
     * Timed Luminance Cadence Timer Timeout.
     */
    public static final String VAR_LUM_CAD_TIMER = "LumCadTimer";

    /**
     * Create the module instance
     *
     * @param module the jip module in the jip framework.
     */
    public BulbControlModule(com.ralvelor.jip.service.Module module) {
        super(module, Mib.BULB_CONTROL);
    }

    /**
     * Get the mode {@link Mode}.
     *
     * @return the mode.
     */
    public Mode getMode() {
        // The raw byte is used as an ordinal, so the enum order must match the device's numbering;
        // a byte of 10 or more, or a negative one, throws ArrayIndexOutOfBoundsException.
        return Mode.values()[getVariableByteValue(VAR_MODE)];
    }

    /**
     * Set the mode value.
     *
     * @param mode the mode to set.
     * @return true on success, false otherwise.
     */
    public boolean setMode(Mode mode) {
        boolean ret = true;

        try {
            VariableInst variableInst = mModule.getVariable(VAR_MODE);
            // Writes the ordinal, so reordering or inserting Mode constants changes what is sent
            // to the bulb.
            variableInst.setValue(new JipInteger(JipTypes.VariableType.UINT8, mode.ordinal()));
        } catch (JipException je) {
            Log.e(TAG, je.getMessage(), je);
            ret = false;
        }

        return ret;
    }

    /**
     * Scene id.
     *
     * @return Sceneid.
     */
    public short getSceneId() {
        return getVariableShortValue(VAR_SCENE_ID);
    }

    /**
     * Luminance Target.
     *
     * @return the luminance target.
     */
    public byte getLumTarget() {
        return getVariableByteValue(VAR_LUM_TARGET);
    }

    /**
     * Luminance Current.
     *
     * @return the current luminance.
     */
    public byte getLumCurrent() {
        return getVariableByteValue(VAR_LUM_CURRENT);
    }

    /**
     * Set the current luminance of the bulb.
     *
     * @param lumCurrent the luminance to set.
     * @return true on success.
     */
    public boolean setLumCurrent(byte lumCurrent) {
        boolean ret = true;

        try {
            VariableInst variableInst = mModule.getVariable(VAR_LUM_CURRENT);
            // A negative Java byte is passed as is to a UINT8 variable; values above 127 have to
            // be supplied in their signed form.
            variableInst.setValue(new JipInteger(JipTypes.VariableType.UINT8, lumCurrent));
        } catch (JipException je) {
            Log.e(TAG, je.getMessage(), je);
            ret = false;
        }

        return ret;
    }

    /**
     * Luminance change.
     *
     * @return bulb luminance change.
     */
    public short getLumChange() {
        return getVariableShortValue(VAR_LUM_CHANGE);
    }

    /**
     * Timed Luminance Cadence represented in an integer,
     * see {@link BulbControlModule#VAR_LUM_CADENCE}.
     */
    public int getLumCadence() {
        return getVariableIntValue(VAR_LUM_CADENCE);
    }

    /**
     * Get the start luminosity value of the cadence.
     *
     * @return 0 to 255 start luminance.
     */
    public int getLumCadenceMinLuminosity() {
        int lum = getLumCadence();
        return 0xff & lum;
    }

    /**
     * Get the max luminosity field of the cadence (not shifted).
     *
     * @return the masked max luminance.
     */
    public int getLumCadenceMaxLuminosity() {
        int lum = getLumCadence();
        return 0xff00 & lum;
    }

    /**
     * Get the luminosity step field of the cadence (not shifted).
     *
     * @return the masked luminosity step.
     */
    public int getLumCadenceLuminosityStep() {
        int lum = getLumCadence();
        return 0xff0000 & lum;
    }

    /**
     * Get the switch time field of the cadence (not shifted).
     *
     * @return the masked switch time.
     */
    public int getLumCadenceLuminositySwitchTime() {
        int lum = getLumCadence();
        // Keeps the sign bit unshifted, so switch times of 128 or more come back negative.
        return 0xff000000 & lum;
    }

    /**
     * Timed Luminance Cadence Timer Timeout.
     */
    public short getLumCadTimer() {
        return getVariableShortValue(VAR_LUM_CAD_TIMER);
    }
}
