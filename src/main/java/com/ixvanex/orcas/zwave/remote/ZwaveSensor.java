/*
 * Device type that adds a list of Sensor entries to ZwaveDevice.
 */
package com.ixvanex.orcas.zwave.remote;

import java.util.ArrayList;

public class ZwaveSensor extends ZwaveDevice {

    public ArrayList<Sensor> sensorList;

}
