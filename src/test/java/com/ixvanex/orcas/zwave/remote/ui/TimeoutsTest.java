/*
 * Opens every screen that waits on the station, starts each one's request with no reply ever
 * arriving, and checks that all of them reach their timeout pages within one shared 45-second
 * wait, so the waits must run at the same time rather than one after another. Three devices back
 * the device pickers: a siren, a lock with its ids, version and battery flag set, and a plug with
 * a version. After the wait it checks the timeout texts, the learn-mode alert, and the stop
 * commands sent when the requests time out.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Every wait for the station ends on its screen's timeout page; the waits run side by side. */
@RunWith(RobolectricTestRunner.class)
public class TimeoutsTest extends ScreenTestSupport {

	@Test
	public void eachUnansweredRequestEndsOnItsTimeoutPage() throws Exception {
		ZwaveDevice siren = device(5, "Siren", "BINARY_SWITCH");
		siren.supportAssociation = 1;
		ZwaveDevice lock = device(6, "Front door", "DOOR_LOCK");
		lock.manufacturerID = lock.productID = lock.productTypeID = 1;
		lock.version = "3&4&5&1&2&0";
		lock.isBatteryOperated = 1;
		device(7, "Plug", "BINARY_SWITCH").version = "3&4&5&1&2&0";

		// These three pickers open without extras, and each picks the first listed device below.
		Activity remove = launch(RemoveNodeUI.class), replace = launch(ReplaceNodeUI.class), firmware = launch(FirmwareUpdateUI.class);
		pick(remove, R.id.deviceList, 0);
		pick(replace, R.id.deviceList, 0);
		pick(firmware, R.id.deviceList, 0);
		// Learn mode on the network screen ends in an alert rather than a layout, so it is checked
		// through the latest alert dialog after the wait.
		ManageNetwork network = launch(ManageNetwork.class, "homeId", HOME, "zwaveId", STATION);
		click(network, network.getString(R.string.learnMode));
		AssociationUI association = launch(AssociationUI.class, "homeId", HOME, "zwaveId", STATION);
		click(association, "Add an association");
		pick(association, R.id.deviceList, 0);
		// Node 6 is the lock, the only device created as a door lock.
		DoorlockUserCodeUI userCode = launch(DoorlockUserCodeUI.class, "homeId", HOME, "zwaveId", STATION, "nodeId", 6);
		click(userCode, "Get a user code");
		((android.widget.EditText) userCode.findViewById(R.id.userIDTxt2)).setText("3");
		click(userCode, "Request");
		AddRemoveDevice include = launch(AddRemoveDevice.class, "homeId", HOME, "zwaveId", STATION);
		click(include, "Z-Wave");
		click(include, "Add a device");
		AddRemoveDevice exclude = launch(AddRemoveDevice.class, "homeId", HOME, "zwaveId", STATION);
		click(exclude, "Z-Wave");
		click(exclude, "Remove a device");
		GetNodeInfo nodeInfo = launch(GetNodeInfo.class, "nodeID", 5, "deviceNodeID", 5, "homeId", HOME, "zwaveId", STATION);
		DeviceInfoUI deviceInfo = launch(DeviceInfoUI.class, "homeId", HOME, "zwaveId", STATION);
		pick(deviceInfo, R.id.deviceList, 1);
		DeviceInfoUI plugInfo = launch(DeviceInfoUI.class, "homeId", HOME, "zwaveId", STATION);
		pick(plugInfo, R.id.deviceList, 2);
		// What was sent while the requests started is taken here and dropped, and the wait below
		// expects the sent list to reach three entries, the stops counted at the end.
		sent();

		// All conditions are polled together, so one slow screen holds up the whole wait. The
		// plug's info screen is the one case expected to show its info instead of a timeout.
		await(45000, () -> shown(remove, R.id.timeoutLayout) && shown(replace, R.id.timeoutLayout)
				&& shown(firmware, R.id.timeoutLayout) && shown(association, R.id.timeoutLayout)
				&& shown(userCode, R.id.timeoutLayout) && shown(include, R.id.inclusionTimeoutLayout)
				&& shown(exclude, R.id.exclusionTimeoutLayout) && shown(nodeInfo, R.id.getNodeInfoTimeoutLayout)
				&& shown(deviceInfo, R.id.timeoutLayout) && shown(plugInfo, R.id.deviceInfo) && Mjview.sent.size() == 3);
		// The remove screen's message is a literal, while the other messages come from string
		// resources.
		assertEquals("Request Timeout", text(remove, R.id.timeoutMsg));
		assertEquals(firmware.getString(R.string.firmwareTimeout), text(firmware, R.id.timeoutMsg));
		assertEquals(include.getString(R.string.inclusionTimeout), text(include, R.id.inclusionTimeoutMsg));
		assertEquals(exclude.getString(R.string.exclusionTimeout), text(exclude, R.id.timeoutMsg));
		assertEquals(network.getString(R.string.inclusionTimeout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		java.util.List<String> stops = sent();
		// Of the three commands sent after the requests started, two are inclusion stops and one
		// is an exclusion stop.
		assertEquals(2, Collections.frequency(stops, AddRemoveDeviceTest.STOP));
		assertEquals(1, Collections.frequency(stops, AddRemoveDeviceTest.EX_STOP));
	}
}
