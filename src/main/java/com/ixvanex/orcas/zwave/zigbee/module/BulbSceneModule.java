package com.ixvanex.orcas.zwave.zigbee.module;

/**
 * Bulb Scene Module.
 */
public class BulbSceneModule extends JNModule {

    /**
     * Command AddScene with SceneId.
     */
    public static final String VAR_ADD_SCENE_ID = "AddSceneId";

    /**
     * Command DeleteScene with SceneId.
     */
    public static final String VAR_DEL_SCENE_ID = "DelSceneId";

    /**
     * Table of scene ids.
     */
    public static final String VAR_SCENE_ID_TABLE = "SceneId";

    /**
     * Table of scene luminance targets.
     */
    public static final String VAR_SCENE_LUM_TARGET_TABLE = "SceneLumTarget";

    /**
     * Table of scene modes.
     */
    public static final String VAR_SCENE_MODE_TABLE = "SceneMode";

    /**
     * Create the Bulb Scene Module.
     *
     * @param module the jip module in the jip framework.
     */
    public BulbSceneModule(com.ralvelor.jip.service.Module module) {
        super(module, Mib.BULB_SCENE);
    }

    public short getAddSceneId() {
        return getVariableShortValue(VAR_ADD_SCENE_ID);
    }

    public short getDelSceneId() {
        return getVariableShortValue(VAR_DEL_SCENE_ID);
    }

    /**
     * Returns an empty array when the table is disabled, empty or unreadable; the entries follow
     * the table's map iteration order, not row keys.
     */
    public short[] getSceneId() {
        return getVariableShortTableValue(VAR_SCENE_ID_TABLE);
    }

    /**
     * Only the first byte of each row is kept, and entries are not aligned with getSceneId by key,
     * only by iteration order.
     */
    public byte[] getSceneMode() {
        return getVariableByteTableValue(VAR_SCENE_MODE_TABLE);
    }

    public byte[] getSceneLumTarget() {
        return getVariableByteTableValue(VAR_SCENE_LUM_TARGET_TABLE);
    }
}
