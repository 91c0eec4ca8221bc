/*
 * Tests of the remove and replace failed node screens, which share one flow: list the devices,
 * pick one, send the command for that node and wait for its report. The number in the report body
 * picks the result, either the done layout with its title or the timeout layout with a message for
 * that code.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixvanex.orcas.zwave.remote.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoveReplaceNodeTest extends ScreenTestSupport {

	/**
	 * Adds a plug and a dead plug, picks the second (node 7) and checks that the given command
	 * went to node 7 and that the waiting page shows.
	 */
	static Activity sendFor(Class<? extends Activity> screenClass, String value) {
		device(2, "Plug", "BINARY_SWITCH");
		device(7, "Dead plug", "BINARY_SWITCH");
		Activity screen = launch(screenClass);
		assertEquals(Arrays.asList("Plug", "Dead plug"), cells(screen, R.id.deviceList));
		pick(screen, R.id.deviceList, 1);
		assertEquals(Arrays.asList("7:<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + value + "\" LEVEL=\"NETWORK\"><NODE ID=\"7\"/></MESSAGE>"), sent());
		assertTrue(shown(screen, R.id.watingPageLayout));
		return screen;
	}

	@Test
	public void removesAndReplacesAFailedNode() {
		Activity screen = sendFor(RemoveNodeUI.class, "REMOVE_FAIL_NODE");
		reply("REMOVE_FAIL_NODE_RPT", "", "<NODE ID=\"7\">1</NODE>");
		assertTrue(shown(screen, R.id.setComplete));
		assertEquals(screen.getString(R.string.removeFailedNodeDone), text(screen, R.id.completeTitle));

		// Empties the sent list and the device list, so sendFor can add its two devices again for
		// the next screen.
		clearStation();
		screen = sendFor(ReplaceNodeUI.class, "REPLACE_FAIL_NODE");
		reply("REPLACE_FAIL_NODE_RPT", "", "<NODE ID=\"7\">4</NODE>");
		assertTrue(shown(screen, R.id.setComplete));
		assertEquals(screen.getString(R.string.replaceFailedNodeDone), text(screen, R.id.completeTitle));
	}

	@Test
	public void aRecycledCellShowsItsOwnDevice() {
		assertEquals("Dimmer", recycled(RemoveNodeUI.class));
		assertEquals("Dimmer", recycled(ReplaceNodeUI.class));
	}

	@Test
	public void eachFailureReportSaysWhy() {
		// Screen, command prefix, report code and the message the timeout layout must show for it.
		Object[][] cases = { { RemoveNodeUI.class, "REMOVE", "0", "Node is working properly" },
				{ RemoveNodeUI.class, "REMOVE", "2", "The failed node was not removed from the failing nodes list" },
				{ RemoveNodeUI.class, "REMOVE", "9", "Removing process cannot be completed" },
				{ ReplaceNodeUI.class, "REPLACE", "5", "The failed node has not been replaced" },
				{ ReplaceNodeUI.class, "REPLACE", "9", "Replace Node process cannot be completed" } };
		for (Object[] c : cases) {
			clearStation();
			@SuppressWarnings("unchecked")
			Activity screen = sendFor((Class<? extends Activity>) c[0], c[1] + "_FAIL_NODE");
			reply(c[1] + "_FAIL_NODE_RPT", "", "<NODE ID=\"7\">" + c[2] + "</NODE>");
			assertTrue(shown(screen, R.id.timeoutLayout));
			assertEquals(c[3], text(screen, R.id.timeoutMsg));
		}
	}
}
