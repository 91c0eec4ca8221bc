/*
 * Holds a scene's name and whether it is currently active.
 */
package com.ixvanex.orcas.zwave.remote;

public class ZwaveScene {
    public String name;
    public boolean isActive;
}
