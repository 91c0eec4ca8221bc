/*
 * Checks that each device tool on the ManageDevice screen starts its own activity with the same
 * homeId and zwaveId extras the screen was opened with.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageDeviceTest extends ScreenTestSupport {

	@Test
	public void opensEachDeviceToolForThisHomeAndStation() {
		ManageDevice screen = launch(ManageDevice.class, "homeId", HOME, "zwaveId", STATION);
		// Button label paired with the activity that clicking it must start.
		Object[][] tools = { { "Associations", AssociationUI.class }, { "Configuration", ConfigurationUI.class },
				{ "Edit a device", EditDevice.class }, { "Device details", DeviceInfoUI.class } };
		for (Object[] tool : tools) {
			click(screen, (String) tool[0]);
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals(((Class<?>) tool[1]).getName(), started.getComponent().getClassName());
			assertEquals(HOME, started.getStringExtra("homeId"));
			assertEquals(STATION, started.getStringExtra("zwaveId"));
		}
	}
}
