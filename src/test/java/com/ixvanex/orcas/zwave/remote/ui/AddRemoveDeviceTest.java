/*
 * Drives the add/remove device screen through Z-Wave inclusion and exclusion by clicking labels,
 * checking the controller messages it sends and feeding back controller replies. Each test opens
 * the Z-Wave page for the shared HOME and STATION. Inclusion asks for a name and stores a provider
 * row, exclusion deletes the row, and aborts and errors stop the controller. sent() seems to
 * return only the messages since the last call, so it is also called just to drop messages a test
 * does not check.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;

import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddRemoveDeviceTest extends ScreenTestSupport {
	/**
	 * Network-level commands carry the "1:" prefix ahead of their XML; these four are the exact
	 * strings the screen is expected to send.
	 */
	static final String START = "1:<MESSAGE TYPE=\"COMMAND\" VALUE=\"INCLUSION_START\" LEVEL=\"NETWORK\"></MESSAGE>";
	static final String STOP = "1:<MESSAGE TYPE=\"COMMAND\" VALUE=\"INCLUSION_STOP\" LEVEL=\"NETWORK\"></MESSAGE>";
	static final String EX_START = "1:<MESSAGE TYPE=\"COMMAND\" VALUE=\"EXCLUSION_START\" LEVEL=\"NETWORK\"></MESSAGE>";
	static final String EX_STOP = "1:<MESSAGE TYPE=\"COMMAND\" VALUE=\"EXCLUSION_STOP\" LEVEL=\"NETWORK\"></MESSAGE>";

	/**
	 * Every test starts here: the home and station extras pick which rows stored() later finds,
	 * and the Z-Wave click opens the page with the add and remove buttons.
	 */
	static AddRemoveDevice zwavePage() {
		AddRemoveDevice screen = launch(AddRemoveDevice.class, "homeId", HOME, "zwaveId", STATION);
		click(screen, "Z-Wave");
		return screen;
	}

	/**
	 * Rows must match node, HOME and STATION, so a row saved under another home or station is not
	 * found; an empty cursor means nothing is stored, and callers close it.
	 */
	static Cursor stored(int nodeId) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, null,
				"nodeId = ? and homeId = ? and senderId = ?", new String[] { "" + nodeId, HOME, STATION }, null);
	}

	@Test
	public void includesADeviceThatTheUserNamesAndStores() {
		AddRemoveDevice screen = zwavePage();
		click(screen, "Add a device");
		assertEquals(Arrays.asList(START), sent());
		assertTrue(shown(screen, R.id.inclusionLayout));

		// A successful inclusion reply must stop the controller at once (STOP is the only new
		// message) and move to naming the node.
		reply("INCLUSION_OK", "", "<NODE ID=\"5\">gType=\"16\" totCmd=\"3\" cmdClass=\"32,37,133\"</NODE>");
		assertEquals(Arrays.asList(STOP), sent());
		assertTrue(shown(screen, R.id.inclusionNameDevLayout));
		// Clicking Next with no name yet must raise the missingName toast rather than store
		// anything.
		click(screen, "Next");
		assertEquals(screen.getString(R.string.missingName), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.deviceName)).setText("Kitchen lamp");
		click(screen, "Next");

		assertTrue(shown(screen, R.id.inclusionCompleteLayout));
		// The completion text stays hidden for a plain inclusion; the secure test below expects it
		// shown.
		assertFalse(shown(screen, R.id.completeTxt));
		Cursor row = stored(5);
		assertTrue(row.moveToFirst());
		assertEquals("Kitchen lamp", row.getString(row.getColumnIndex("deviceName")));
		// The row keeps gType as genericType (16) and the cmdClass list as one string,
		// "32,37,133".
		assertEquals(16, row.getInt(row.getColumnIndex("genericType")));
		assertEquals("32,37,133", row.getString(row.getColumnIndex("cmdClasses")));
		row.close();
	}

	@Test
	public void aSecureDeviceIsNamedOnlyOnceSecured() {
		AddRemoveDevice screen = zwavePage();
		click(screen, "Add a device");
		// Drops the START message so the next check sees only STOP.
		sent();
		reply("INCLUSION_OK", "", "<NODE ID=\"6\">gType=\"64\" totCmd=\"3\" cmdClass=\"98,152,128\"</NODE>");
		assertEquals(Arrays.asList(STOP), sent());
		// This node's class list differs from the plain one, and after INCLUSION_OK the screen
		// stays on the inclusion page, waiting for INCLUSION_SECURED before naming.
		assertTrue(shown(screen, R.id.inclusionLayout));

		reply("INCLUSION_SECURED", "", "<NODE ID=\"6\">gType=\"64\" totCmd=\"3\" cmdClass=\"98,152,132\"</NODE>");
		((EditText) screen.findViewById(R.id.deviceName)).setText("Front door");
		click(screen, "Next");
		assertEquals("Device securely included", text(screen, R.id.completeTxt));
		assertTrue(shown(screen, R.id.completeTxt));
		Cursor row = stored(6);
		assertTrue(row.moveToFirst());
		// The stored row is flagged secure with 1.
		assertEquals(1, row.getInt(row.getColumnIndex("isSecure")));
		row.close();
	}

	@Test
	public void excludesAStoredDevice() {
		// A stored row for node 7 must exist first, so that the exclusion is seen to delete it.
		store(7, "Old plug");
		AddRemoveDevice screen = zwavePage();
		click(screen, "Remove a device");
		assertEquals(Arrays.asList(EX_START), sent());
		assertTrue(shown(screen, R.id.exclusionLayout));

		reply("EXCLUSION_OK", "", "<NODE ID=\"7\"/>");
		assertEquals(Arrays.asList(EX_STOP), sent());
		assertTrue(shown(screen, R.id.exclusionCompleteLayout));
		Cursor row = stored(7);
		// Zero rows shows the exclusion removed node 7 for this home and station.
		assertEquals(0, row.getCount());
		row.close();
	}

	@Test
	public void abortsAndErrorsStopTheControllerAndSaySo() {
		AddRemoveDevice screen = zwavePage();
		click(screen, "Add a device");
		click(screen, screen.getString(R.string.abort));
		// Abort stops the controller too, so START and STOP both appear and the screen returns to
		// the main page.
		assertEquals(Arrays.asList(START, STOP), sent());
		assertTrue(shown(screen, R.id.mainPage));

		click(screen, "Add a device");
		reply("INCLUSION_ERROR", "", "");
		// An error reply also sends STOP, and the error page names inclusionError.
		assertEquals(Arrays.asList(START, STOP), sent());
		assertTrue(shown(screen, R.id.inclusionTimeoutLayout));
		assertEquals(screen.getString(R.string.inclusionError), text(screen, R.id.inclusionTimeoutMsg));
		// Dismissing the error page first leaves the exclusion run to start from the main page.
		click(screen, screen.getString(R.string.ok));

		click(screen, "Remove a device");
		click(screen, screen.getString(R.string.abort));
		assertEquals(Arrays.asList(EX_START, EX_STOP), sent());
		click(screen, "Remove a device");
		reply("EXCLUSION_ERROR", "", "");
		assertEquals(Arrays.asList(EX_START, EX_STOP), sent());
		assertTrue(shown(screen, R.id.exclusionTimeoutLayout));
		// The exclusion error text goes into timeoutMsg, a different view from the inclusion
		// page's inclusionTimeoutMsg.
		assertEquals(screen.getString(R.string.exclusionError), text(screen, R.id.timeoutMsg));
	}
}
