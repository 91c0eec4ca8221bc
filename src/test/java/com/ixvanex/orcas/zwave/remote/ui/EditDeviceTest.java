/*
 * Renames a stored device through the edit screen and checks that both the in-memory device and
 * its provider row take the new name. A name of spaces only is refused with the missingName toast.
 * A further test checks that a recycled list cell shows its own device.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;

import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditDeviceTest extends ScreenTestSupport {

	@Test
	public void renamesAStoredDevice() {
		device(2, "Plug", "BINARY_SWITCH");
		ZwaveDevice dimmer = device(3, "Dimmer", "MULTILEVEL_SWITCH");
		// Only the Dimmer has a stored row, but the list still shows both known devices, in node
		// order.
		store(3, "Dimmer");
		EditDevice screen = launch(EditDevice.class, "homeId", HOME, "zwaveId", STATION);
		assertEquals(java.util.Arrays.asList("Plug", "Dimmer"), cells(screen, R.id.deviceList));
		pick(screen, R.id.deviceList, 1);
		assertTrue(shown(screen, R.id.editDeviceLayout));
		EditText name = (EditText) screen.findViewById(R.id.deviceName);
		assertEquals("Dimmer", name.getText().toString());

		// A name of spaces only counts as missing, just as an empty one does.
		name.setText("  ");
		click(screen, "Next");
		assertEquals(screen.getString(R.string.missingName), ShadowToast.getTextOfLatestToast());
		name.setText("Hall light");
		click(screen, "Next");
		assertTrue(shown(screen, R.id.successLayout));
		// The rename reaches the ZwaveDevice object itself, not only the stored row.
		assertEquals("Hall light", dimmer.name);
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI,
				null, "nodeId = 3", null, null);
		assertTrue(row.moveToFirst());
		assertEquals("Hall light", row.getString(row.getColumnIndex("deviceName")));
		// The saved row has the zone name "All zones".
		assertEquals("All zones", row.getString(row.getColumnIndex("zoneName")));
		row.close();
	}

	@Test
	public void aRecycledCellShowsItsOwnDevice() {
		assertEquals("Dimmer", recycled(EditDevice.class));
	}
}
