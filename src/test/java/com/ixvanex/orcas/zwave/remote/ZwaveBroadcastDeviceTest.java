/*
 * Checks that ZwaveBroadcastDevice.equals never matches a station found on the LAN with a saved
 * station that has the same camera id, and never matches null or a String.
 */
package com.ixvanex.orcas.zwave.remote;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ZwaveBroadcastDeviceTest {

	@Test
	public void aStationFoundOnTheLanEqualsNoSavedStationNorOtherObject() {
		// Found on the LAN: no channel name. Saved: no port nor address.
		ZwaveBroadcastDevice found = new ZwaveBroadcastDevice();
		found.setCameraId("zstation0008");
		found.setIp("192.168.1.20");
		found.setPort(8000);
		ZwaveBroadcastDevice saved = new ZwaveBroadcastDevice();
		saved.setChannelName("Home");
		saved.setCameraId("zstation0008");

		// Both directions are checked, so equals must fail whichever side lacks the other's
		// fields.
		assertFalse(found.equals(saved));
		assertFalse(saved.equals(found));
		assertFalse(found.equals(null));
		assertFalse(found.equals("zstation0008"));
	}
}
