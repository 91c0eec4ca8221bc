/*
 * Door-lock device record adding a mode string and a java.util.Timer slot.
 */
package com.ixvanex.orcas.zwave.remote;

import java.util.Timer;

public class ZwaveDoorLock extends ZwaveDevice{
	public String mode;
	public Timer waitStatusTmr;
}
