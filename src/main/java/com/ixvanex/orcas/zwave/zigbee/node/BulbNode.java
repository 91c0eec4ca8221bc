/*
 * Adds bulb behaviour to a JNNode through four bulb MIB wrappers: control, scene, status and
 * config. Each wrapper is built lazily by its has method from the module the JIP node returns for
 * its MIB id. Every bulb getter calls the matching has method first and returns a fixed default
 * when that module is unavailable, so callers never handle JipException. Subclasses can override a
 * has method to turn off a whole module group.
 */
package com.ixvanex.orcas.zwave.zigbee.node;

import android.util.Log;

import com.ixvanex.orcas.zwave.zigbee.module.BulbConfigModule;
import com.ixvanex.orcas.zwave.zigbee.module.BulbControlModule;
import com.ixvanex.orcas.zwave.zigbee.module.BulbSceneModule;
import com.ixvanex.orcas.zwave.zigbee.module.BulbStatusModule;
import com.ixvanex.orcas.zwave.zigbee.module.JNModule;
import com.ralvelor.jip.exception.JipException;
import com.ralvelor.jip.service.Node;

public class BulbNode extends JNNode {

    /**
     * Each stays null until its has method first builds it successfully, then is reused for the
     * life of this object.
     */
    private BulbSceneModule mBulbSceneModule;
    private BulbStatusModule mBulbStatusModule;
    private BulbConfigModule mBulbConfigModule;
    private BulbControlModule mBulbControlModule;

    public BulbNode(Node node) {
        super(node);
    }

    /**
     * The wrapper is built on first use. If construction throws JipException, the warning is
     * logged and the field stays null, so the next call tries again rather than remembering the
     * failure.
     */
    public boolean hasBulbControlModule() {
        if (mBulbControlModule == null) {
            try {
                mBulbControlModule = new BulbControlModule(mNode.getModuleById(JNModule.Mib.BULB_CONTROL));
            } catch (JipException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
        return mBulbControlModule != null;
    }

    public boolean hasBulbSceneModule() {
        if (mBulbSceneModule == null) {
            try {
                mBulbSceneModule = new BulbSceneModule(mNode.getModuleById(JNModule.Mib.BULB_SCENE));
            } catch (JipException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
        return mBulbSceneModule != null;
    }

    public boolean hasBulbStatusModule() {
        if (mBulbStatusModule == null) {
            try {
                mBulbStatusModule = new BulbStatusModule(mNode.getModuleById(JNModule.Mib.BULB_STATUS));
            } catch (JipException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
        return mBulbStatusModule != null;
    }

    public boolean hasBulbConfigModule() {
        if (mBulbConfigModule == null) {
            try {
                mBulbConfigModule = new BulbConfigModule(mNode.getModuleById(JNModule.Mib.BULB_CONFIG));
            } catch (JipException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
        return mBulbConfigModule != null;
    }

    /* Control Module */
    public BulbControlModule.Mode getBulbControlMode() {
        return hasBulbControlModule() ? mBulbControlModule.getMode() : BulbControlModule.Mode.FAILED;
    }

    /**
     * false covers both a missing module and whatever failure setMode reports; callers cannot tell
     * the two apart.
     */
    public boolean setBulbControlMode(BulbControlModule.Mode mode) {
        return hasBulbControlModule() ? mBulbControlModule.setMode(mode) : false;
    }

    public short getBulbControlSceneId() {
        return hasBulbControlModule() ? mBulbControlModule.getSceneId() : -1;
    }

    /**
     * The -1 fallback is the byte 0xFF, so a device that really reports 0xFF looks the same as a
     * missing module.
     */
    public byte getBulbControlLumTarget() {
        return hasBulbControlModule() ? mBulbControlModule.getLumTarget() : -1;
    }

    public byte getBulbControlLumCurrent() {
        return hasBulbControlModule() ? mBulbControlModule.getLumCurrent() : -1;
    }

    /**
     * Passes the byte to the control module. The result is false without calling the module when
     * it is missing.
     */
    public boolean setBulbControlLumCurrent(byte b) {
        return hasBulbControlModule() ? mBulbControlModule.setLumCurrent(b) : false;
    }

    public short getBulbControlLumChange() {
        return hasBulbControlModule() ? mBulbControlModule.getLumChange() : -1;
    }

    public int getBulbControlLumCadence() {
        return hasBulbControlModule() ? mBulbControlModule.getLumCadence() : -1;
    }

    public short getBulbControlLumCadTimer() {
        return hasBulbControlModule() ? mBulbControlModule.getLumCadTimer() : -1;
    }

    /* Scene Module */
    public short getBulbSceneAddSceneId() {
        return hasBulbSceneModule() ? mBulbSceneModule.getAddSceneId() : -1;
    }

    public short getBulbSceneDelSceneId() {
        return hasBulbSceneModule() ? mBulbSceneModule.getDelSceneId() : -1;
    }

    /**
     * Array getters return a new empty array rather than null, so loops over the result work
     * unchanged when the module is absent.
     */
    public short[] getBulbSceneSceneId() {
        return hasBulbSceneModule() ? mBulbSceneModule.getSceneId() : new short[0];
    }

    public byte[] getBulbSceneSceneMode() {
        return hasBulbSceneModule() ? mBulbSceneModule.getSceneMode() : new byte[0];
    }

    public byte[] getBulbSceneSceneLumTarget() {
        return hasBulbSceneModule() ? mBulbSceneModule.getSceneLumTarget() : new byte[0];
    }

    /* Status Module */
    public short getBulbStatusOnCount() {
        return hasBulbStatusModule() ? mBulbStatusModule.getOnCount() : -1;
    }

    public int getBulbStatusOnTime() {
        return hasBulbStatusModule() ? mBulbStatusModule.getOnTime() : -1;
    }

    public int getBulbStatusOffTime() {
        return hasBulbStatusModule() ? mBulbStatusModule.getOffTime() : -1;
    }

    public short getBulbStatusChipTemp() {
        return hasBulbStatusModule() ? mBulbStatusModule.getChipTemp() : -1;
    }

    public short getBulbStatusBusVolts() {
        return hasBulbStatusModule() ? mBulbStatusModule.getBusVolts() : -1;
    }

    /* Config Module */
    public byte getBulbConfigLumRate() {
        return hasBulbConfigModule() ? mBulbConfigModule.getLumRate() : (byte) 0;
    }

    public byte getBulbConfigInitMode() {
        return hasBulbConfigModule() ? mBulbConfigModule.getInitMode() : (byte) 0;
    }

    public byte getBulbConfigInitLumTarget() {
        return hasBulbConfigModule() ? mBulbConfigModule.getInitLumTarget() : (byte) 0;
    }

    public byte getBulbConfigDownUpCadFlags() {
        return hasBulbConfigModule() ? mBulbConfigModule.getDownUpCadFlags() : (byte) 0;
    }

    public int getBulbConfigDownCadence() {
        return hasBulbConfigModule() ? mBulbConfigModule.getDownCadence() : 0;
    }

    /**
     * Falls back to -1, unlike getBulbConfigDownCadence, which falls back to 0.
     */
    public short getBulbConfigDownCadTimer() {
        return hasBulbConfigModule() ? mBulbConfigModule.getDownCadTimer() : -1;
    }

    public int getBulbConfigUpCadence() {
        return hasBulbConfigModule() ? mBulbConfigModule.getUpCadence() : 0;
    }

    public short getBulbConfigUpCadTimer() {
        return hasBulbConfigModule() ? mBulbConfigModule.getUpCadTimer() : -1;
    }

}
