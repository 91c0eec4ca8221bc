/*
 * Tests that GetNodeInfo requests a node's info when it opens, stores the report, and then tells
 * the device it may sleep. The device is put both in the static list and in the provider, because
 * the report updates the in-memory device and the stored row.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetNodeInfoTest extends ScreenTestSupport {

	static String cmd(String value) {
		return "4:<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + value + "\" LEVEL=\"APP\"><NODE ID=\"4\"/></MESSAGE>";
	}

	@Test
	public void requestsNodeInfoStoresTheReportAndLetsTheDeviceSleep() {
		// The in-memory device whose flags the report must set.
		ZwaveDevice sensor = device(4, "Window", "BINARY_SENSOR");
		// A stored row for node 4, so the report's generic type and command classes can be written
		// into it.
		store(4, "Window");
		GetNodeInfo screen = launch(GetNodeInfo.class, "nodeID", 4, "deviceNodeID", 4, "homeId", HOME, "zwaveId", STATION);
		assertEquals(Arrays.asList(cmd("REQUEST_NODE_INFO")), sent());
		assertTrue(shown(screen, R.id.getNodeInfoLayout));

		// P1 is the generic type and P3 the command class list; the screen answers with
		// WU_NO_MORE_INFO and sets both flags on the in-memory device to 1.
		reply("REQ_NODE_INFO_REPORT", "P1=\"32\" P2=\"3\" P3=\"48,133,128\"", "<NODE ID=\"4\"/>");
		assertEquals(Arrays.asList(cmd("WU_NO_MORE_INFO")), sent());
		assertTrue(shown(screen, R.id.getNodeInfoCompleteLayout));
		assertEquals("Node info received from node id :4", text(screen, R.id.nodeReceived));
		assertEquals(1, sensor.supportAssociation);
		assertEquals(1, sensor.isBatteryOperated);
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI,
				null, "nodeId = 4", null, null);
		assertTrue(row.moveToFirst());
		assertEquals(32, row.getInt(row.getColumnIndex("genericType")));
		assertEquals("48,133,128", row.getString(row.getColumnIndex("cmdClasses")));
		row.close();
	}
}
