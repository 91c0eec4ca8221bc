package com.ixvanex.orcas.zwave.zigbee.module;

import com.ralvelor.jip.exception.JipException;

import java.util.Map;

/**
 * Groups Module.
 */
public class GroupsModule extends JNModule {

    /**
     * Table of group memberships. Key is GroupId.
     */
    public static final String VAR_GROUPS = "Groups";

    /**
     * Add a GroupId to group memberships.
     */
    public static final String VAR_ADD_GROUP = "AddGroup";

    /**
     * Remove a GroupId from group memberships.
     */
    public static final String VAR_REMOVE_GROUP = "RemoveGroup";

    /**
     * Clear group memberships.
     */
    public static final String VAR_CLEAR_GROUPS = "ClearGroups";

    /**
     * Create the Groups Module.
     *
     * @param module the jip module in the jip framework.
     * @throws JipException if the module cannot be successfully created.
     */
    public GroupsModule(com.ralvelor.jip.service.Module module) throws JipException {
        super(module, Mib.GROUPS);
    }

    /**
     * Get the table of group memberships. Key is GroupId.
     *
     * @return a map of group id associated to byte.
     */
    public Map<Short, byte[]> getGroups() {
        // Returns an empty map when the table is disabled or cannot be read.
        return getVariableByteBlobTableValue(VAR_GROUPS);
    }

    /**
     * These three never query the device; they return fixed placeholder values.
     */
    public byte[] getAddGroup() {
        return new byte[1];
    }

    public byte[] getRemoveGroup() {
        return new byte[1];
    }

    public byte getClearGroups() {
        return (byte) 0x00;
    }
}
