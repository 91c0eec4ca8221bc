package com.ixvanex.orcas.zwave.remote;

/**
 * RF868 humidity sensor with its temperature, humidity and temperature scale text.
 */
public class RF868HumidTemp extends ZwaveDevice {
    /**
     * Filled from a node's TEMP, HUMID and SCALE properties, as the parser test shows.
     */
    public float temp;
    public float humid;
    public String scale;
}
