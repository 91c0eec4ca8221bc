/*
 * Tests of the firmware update screen, driven through ScreenTestSupport: pick a device, read its
 * firmware ids, request the update, then follow progress and failure reports. versionPage() is the
 * shared path up to the version page, and each later step posts a station report with reply() and
 * checks the screen's layout or text.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixvanex.orcas.zwave.remote.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateUITest extends ScreenTestSupport {

	/**
	 * Adds a secure Siren and a Known device with manufacturer 134, but the grid lists only one
	 * device; picking it sends FWARE_GET_UP to node 5 with SECURE="1" and shows the waiting page
	 * until the FWARE_GET_RPT reply fills the version page.
	 */
	static FirmwareUpdateUI versionPage() {
		device(5, "Siren", "BINARY_SWITCH").isSecure = 1;
		device(6, "Known", "BINARY_SWITCH").manufacturerID = 134;
		FirmwareUpdateUI screen = launch(FirmwareUpdateUI.class);
		assertEquals(1, screen.<android.widget.GridView>findViewById(R.id.deviceList).getCount());
		pick(screen, R.id.deviceList, 0);
		assertEquals(Arrays.asList("5:<MESSAGE TYPE=\"COMMAND\" VALUE=\"FWARE_GET_UP\" LEVEL=\"APP\" SECURE=\"1\" QUEUE=\"0\"><NODE ID=\"5\"/></MESSAGE>"),
				sent());
		assertTrue(shown(screen, R.id.watingPageLayout));
		reply("FWARE_GET_RPT", "P1=\"134\" P2=\"2\" P3=\"1A2B\"", "<NODE ID=\"5\"/>");
		assertTrue(shown(screen, R.id.firmwareVersion));
		return screen;
	}

	@Test
	public void readsTheFirmwareIdsRequestsTheUpdateAndFollowsIt() {
		FirmwareUpdateUI screen = versionPage();
		assertEquals("134", text(screen, R.id.manufacturerID));
		assertEquals("2", text(screen, R.id.firmwareID));
		assertEquals("1A2B", text(screen, R.id.checksum));
		click(screen, "Update");
		// The request goes to target 1 rather than node 5 and carries the ids shown on the page as
		// P1 to P3.
		assertEquals(Arrays.asList("1:<MESSAGE TYPE=\"COMMAND\" VALUE=\"FWARE_REQ_UP\" LEVEL=\"APP\" SECURE=\"1\" QUEUE=\"0\" P1=\"134\" P2=\"2\" P3=\"1A2B\"><NODE ID=\"5\"/></MESSAGE>"),
				sent());
		assertTrue(shown(screen, R.id.firmwareStatus));

		reply("FWARE_UP_RPT", "P1=\"255\"", "");
		assertTrue(shown(screen, R.id.firmwareStatus));
		// Progress is P1 over P2: 512 of 2048 is 25%.
		reply("FWARE_UP_STATUS", "P1=\"512\" P2=\"2048\"", "");
		assertEquals("25%", text(screen, R.id.statusPercentage));
		reply("FWARE_UP_FINAL_STATUS", "P1=\"255\"", "");
		assertTrue(shown(screen, R.id.firmwareUpdateComplete));
	}

	@Test
	public void aRecycledCellShowsItsOwnDevice() {
		assertEquals("Dimmer", recycled(FirmwareUpdateUI.class));
	}

	@Test
	public void refusalsAndFailuresAreShown() {
		FirmwareUpdateUI screen = versionPage();
		((EditText) screen.findViewById(R.id.checksum)).setText("");
		click(screen, "Update");
		assertEquals("Please insert a valid value", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), sent());
		assertTrue(shown(screen, R.id.firmwareVersion));

		((EditText) screen.findViewById(R.id.checksum)).setText("FFFF");
		click(screen, "Update");
		// Each failure code maps to its own text on the timeout layout: update report P1 0 and P1
		// 1 give different refusals, and a final status of 0 gives the checksum failure.
		reply("FWARE_UP_RPT", "P1=\"0\"", "");
		assertTrue(shown(screen, R.id.timeoutLayout));
		assertEquals("Invalid combination of Manufacturer ID and Firmware ID", text(screen, R.id.timeoutMsg));
		reply("FWARE_UP_RPT", "P1=\"1\"", "");
		assertEquals("Requires some kind of physical authentication on the device to be updated", text(screen, R.id.timeoutMsg));
		reply("FWARE_UP_FINAL_STATUS", "P1=\"0\"", "");
		assertEquals("Module was unable to receive the requested firmware data without checksum error", text(screen, R.id.timeoutMsg));
	}
}
