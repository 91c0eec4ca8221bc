/*
 * Device type holding mode, fan speed, temperature and its scale text.
 */
package com.ixvanex.orcas.zwave.remote;

public class ZwaveThm extends ZwaveDevice {
    public String mode;
    public String fanSpeed;
    public float temp;
    public String scaleStr;
}
