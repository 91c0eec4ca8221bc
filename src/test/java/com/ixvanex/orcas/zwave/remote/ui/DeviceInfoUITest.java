/*
 * Checks the device information screen's chain of requests for node 4: manufacturer, version and
 * battery reports, each answered in turn, until the info page shows. The chain is shortened when
 * the manufacturer ids are known and the device is not battery-powered. The manufacturer id is
 * also saved to the stored row. Further tests cover a version report that arrives before any pick
 * and the device grid refreshing after the screen returns.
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUITest extends ScreenTestSupport {

	/**
	 * QUEUE is "1" because each test that picks node 4 sets needQueue to 1.
	 */
	static String cmd(String value) {
		return "4:<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + value + "\" LEVEL=\"APP\" SECURE=\"0\" QUEUE=\"1\"><NODE ID=\"4\"/></MESSAGE>";
	}

	@Test
	public void showsManufacturerVersionAndBatteryReports() {
		// Being battery-powered adds BATTERY_GET and the closing WU_NO_MORE_INFO to the chain.
		device(4, "Multi", "MULTILEVEL_SENSOR").isBatteryOperated = 1;
		ZwaveRemote.getDevice(4).needQueue = 1;
		// A stored row must exist for the manufacturer id read later from the provider to be
		// written.
		store(4, "Multi");
		DeviceInfoUI screen = launch(DeviceInfoUI.class, "homeId", HOME, "zwaveId", STATION);
		pick(screen, R.id.deviceList, 0);
		assertEquals(Arrays.asList(cmd("MANUFACTURER_GET")), sent());
		assertTrue(shown(screen, R.id.watingPageLayout));

		// Each report triggers the next request: manufacturer leads to VERSION_GET, and version to
		// BATTERY_GET.
		reply("MANUFACTURER_REPORT", "P1=\"134\" P2=\"2\" P3=\"3\"", "<NODE ID=\"4\"/>");
		assertEquals(Arrays.asList(cmd("VERSION_GET")), sent());
		reply("VERSION_RPT", "P1=\"3\" P2=\"4\" P3=\"5\" P4=\"1\" P5=\"2\"", "<NODE ID=\"4\"/>");
		assertEquals(Arrays.asList(cmd("BATTERY_GET")), sent());
		reply("BATTERY_RPT", "P1=\"80\"", "<NODE ID=\"4\"/>");
		assertEquals(Arrays.asList(cmd("WU_NO_MORE_INFO")), sent());

		assertTrue(shown(screen, R.id.deviceInfo));
		assertEquals("Multi", text(screen, R.id.deviceName));
		assertEquals("80%", text(screen, R.id.battery));
		// Manufacturer id 134 is shown by name, while the product and type ids show as plain
		// numbers.
		assertEquals("AEON Labs", text(screen, R.id.manufacturingID));
		assertEquals("2", text(screen, R.id.productID));
		assertEquals("3", text(screen, R.id.productTypeID));
		// With no P6 in the version report, the hardware version shows 0; the next test sends
		// P6="7" and gets 7.
		assertEquals("3 4 5 1 2 0", text(screen, R.id.zwaveLibraryType) + " " + text(screen, R.id.zwaveProtocolVer) + " "
				+ text(screen, R.id.zwaveProtocolSubVer) + " " + text(screen, R.id.appVer) + " " + text(screen, R.id.appSubVer)
				+ " " + text(screen, R.id.hwVersion));
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI,
				null, "nodeId = 4", null, null);
		assertTrue(row.moveToFirst());
		assertEquals(134, row.getInt(row.getColumnIndex("manufacturerId")));
		row.close();
	}

	@Test
	public void aMainsDeviceWithKnownIdsIsOnlyAskedItsVersion() {
		ZwaveDevice plug = device(4, "Plug", "BINARY_SWITCH");
		// Known non-zero ids skip MANUFACTURER_GET, and with no battery nothing follows the
		// version report.
		plug.manufacturerID = plug.productID = plug.productTypeID = 1;
		plug.needQueue = 1;
		DeviceInfoUI screen = launch(DeviceInfoUI.class, "homeId", HOME, "zwaveId", STATION);
		pick(screen, R.id.deviceList, 0);
		assertEquals(Arrays.asList(cmd("VERSION_GET")), sent());
		reply("VERSION_RPT", "P1=\"3\" P2=\"4\" P3=\"5\" P4=\"1\" P5=\"2\" P6=\"7\"", "<NODE ID=\"4\"/>");
		assertEquals(Arrays.asList(), sent());
		assertTrue(shown(screen, R.id.deviceInfo));
		// Manufacturer id 1 is shown by name as well.
		assertEquals("ACT", text(screen, R.id.manufacturingID));
		assertEquals("7", text(screen, R.id.hwVersion));
	}

	@Test
	public void aVersionReportBeforeADeviceIsPickedIsSurvived() {
		device(4, "Plug", "BINARY_SWITCH");
		launch(DeviceInfoUI.class, "homeId", HOME, "zwaveId", STATION);
		// With no device picked, a version report must neither throw nor send anything.
		reply("VERSION_RPT", "P1=\"3\" P2=\"4\" P3=\"5\" P4=\"1\" P5=\"2\"", "<NODE ID=\"4\"/>");
		assertEquals(Arrays.asList(), sent());
	}

	@Test
	public void theGridShowsDevicesAddedWhileTheScreenWasAway() {
		// Launched with no extras and no devices, the grid shows its empty view.
		ActivityController<DeviceInfoUI> run = Robolectric.buildActivity(DeviceInfoUI.class).setup();
		assertTrue(shown(run.get(), R.id.emptyDevice));
		device(4, "Plug", "BINARY_SWITCH");
		device(5, "Siren", "BINARY_SWITCH");
		// Taking the screen through a full stop and back to resumed must reload the grid with the
		// two devices added meanwhile.
		run.pause().stop().restart().start().resume();
		assertEquals(Arrays.asList("Plug", "Siren"), cells(run.get(), R.id.deviceList));
		assertEquals("Siren", recycled(run.get(), R.id.deviceList));
	}
}
