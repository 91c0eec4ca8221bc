/*
 * Checks that each switch-all button sends SWITCH_ALL to node 255 twice, first with SECURE="0" and
 * then with SECURE="1", and shows the completion page.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlDeviceTest extends ScreenTestSupport {

	/**
	 * P1 carries the level, 255 for on and 0 for off as used below.
	 */
	static String switchAll(int secure, int value) {
		return "255:<MESSAGE TYPE=\"COMMAND\" VALUE=\"SWITCH_ALL\" LEVEL=\"APP\" SECURE=\"" + secure + "\" P1=\"" + value
				+ "\"><NODE ID=\"255\"/></MESSAGE>";
	}

	static void sendsPlainThenSecure(String label, int value) throws Exception {
		ControlDevice screen = launch(ControlDevice.class, "homeId", HOME, "zwaveId", STATION);
		click(screen, label);
		assertTrue(shown(screen, R.id.setComplete));
		// The two messages may not both be there straight after the click, so the test waits until
		// Mjview.sent holds two.
		await(5000, () -> Mjview.sent.size() == 2);
		assertEquals(Arrays.asList(switchAll(0, value), switchAll(1, value)), sent());
	}

	@Test
	public void switchesEverythingOnAndOffPlainThenSecure() throws Exception {
		sendsPlainThenSecure("Switch all on", 255);
		sendsPlainThenSecure("Switch all off", 0);
	}
}
