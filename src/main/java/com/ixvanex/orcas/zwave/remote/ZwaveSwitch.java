/*
 * Switch type with exactly the fields of ZwaveSensor, adding none.
 */
package com.ixvanex.orcas.zwave.remote;

public class ZwaveSwitch extends ZwaveSensor {
}
