package com.ixvanex.orcas.zwave.remote;

/**
 * One reading of a sensor: its type, scale text and value. The texts start empty because
 * callers test them with contains and isEmpty.
 */
public class Sensor {
    public String type = "";
    public String scale = "";
    /**
     * Stays 0 until a reading is parsed into it.
     */
    public float value;
}
