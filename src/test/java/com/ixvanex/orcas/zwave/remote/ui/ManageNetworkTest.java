/*
 * Tests of the ManageNetwork screen: each button sends a NETWORK-level command to target 1 and
 * shows a waiting or result dialog, and station replies or the screen's timer close it. dialog(),
 * message() and press() read and operate the latest AlertDialog, and idling after a press runs
 * what the button posted.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ManageNetworkTest extends ScreenTestSupport {

	/**
	 * Network commands name no node, so the XML has no NODE element and goes to target 1.
	 */
	static String cmd(String value) {
		return "1:<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + value + "\" LEVEL=\"NETWORK\"></MESSAGE>";
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/**
	 * Idles after the click so that commands and dialogs the button posts are done before the test
	 * checks them.
	 */
	static void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static ManageNetwork screen() {
		return launch(ManageNetwork.class, "homeId", HOME, "zwaveId", STATION);
	}

	@Test
	public void learnModeWaitsForTheOtherControllerThenIsDone() {
		ManageNetwork screen = screen();
		click(screen, screen.getString(R.string.learnMode));
		assertEquals(Arrays.asList(cmd("REQ_INCLUSION")), sent());
		// Kept so the test can check that this same dialog closes once REQ_INCLUSION_OK arrives.
		AlertDialog waiting = dialog();
		assertTrue(waiting.isShowing());
		assertEquals(screen.getString(R.string.learnMode), shadowOf(waiting).getTitle().toString());

		reply("REQ_INCLUSION_OK", "", "");
		assertFalse(waiting.isShowing());
		assertEquals("Learn mode is done.", message());
	}

	@Test
	public void leavingTheNetworkReinitialisesTheController() {
		ManageNetwork screen = screen();
		click(screen, screen.getString(R.string.exitNetwork));
		assertEquals(Arrays.asList(cmd("REQ_EXCLUSION")), sent());
		assertEquals(screen.getString(R.string.controllerInLearnMode), message());

		// After REQ_EXCLUSION_OK the screen sends INITIALIZATION on its own before reporting that
		// the exit is done.
		reply("REQ_EXCLUSION_OK", "", "");
		assertEquals(Arrays.asList(cmd("INITIALIZATION")), sent());
		assertEquals("Exit network is done", message());
	}

	@Test
	public void aLearnModeClosedWithBackDoesNotStopTheNetworkExit() throws Exception {
		ManageNetwork screen = screen();
		click(screen, screen.getString(R.string.learnMode));
		// The learn mode dialog is closed with Back, and the exit that follows must still time out
		// normally.
		dialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		click(screen, screen.getString(R.string.exitNetwork));
		// Drops the REQ_EXCLUSION command so only what the timer sends is left.
		sent();
		// The exclusion timeout runs on a real thread, so the test waits in real time, up to 25
		// seconds, for EXCLUSION_STOP to be sent.
		await(25000, () -> !Mjview.sent.isEmpty());
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(cmd("EXCLUSION_STOP")), sent());
		assertEquals(screen.getString(R.string.exclusionTimeout), message());
	}

	@Test
	public void networkWideInclusionWaitsUntilAbortedAndStopped() {
		ManageNetwork screen = screen();
		click(screen, "Network-wide inclusion");
		assertEquals(Arrays.asList(cmd("NWI")), sent());
		assertEquals("Waiting for devices", message());
		// The positive button aborts the wait by sending INCLUSION_STOP; the dialog text changes
		// only when INCLUSION_STOPPED comes back.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(cmd("INCLUSION_STOP")), sent());

		reply("INCLUSION_STOPPED", "", "");
		assertEquals("Learn mode stopped", message());
	}

	@Test
	public void errorAndStopReportsEndTheWait() {
		ManageNetwork screen = screen();
		String learn = screen.getString(R.string.learnMode), leave = screen.getString(R.string.exitNetwork);
		// Each row is the button to press, the report to post and the message that must replace
		// the waiting dialog.
		String[][] cases = { { learn, "REQ_INCLUSION_ERROR", "Learn mode error" },
				{ leave, "REQ_EXCLUSION_ERROR", "Exit network error" }, { leave, "EXCLUSION_STOPPED", "Exit network stopped" } };
		for (String[] c : cases) {
			click(screen, c[0]);
			AlertDialog waiting = dialog();
			reply(c[1], "", "");
			assertFalse(waiting.isShowing());
			assertEquals(c[2], message());
			// Closes the result dialog so the next case's waiting dialog is the latest one.
			press(DialogInterface.BUTTON_POSITIVE);
		}
	}

	@Test
	public void oneShotCommandsAreSentAndConfirmed() {
		ManageNetwork screen = screen();
		click(screen, "Send NOP");
		assertEquals("Send NOP is triggered", message());
		press(DialogInterface.BUTTON_POSITIVE);
		click(screen, "Update network");
		assertEquals(screen.getString(R.string.networkIsUpdated), message());
		press(DialogInterface.BUTTON_POSITIVE);
		click(screen, "Broadcast node information");
		assertEquals(screen.getString(R.string.broadcastNodeInfoMsg), message());
		press(DialogInterface.BUTTON_POSITIVE);
		// One-shot commands are sent in click order, each confirmed by its own dialog.
		assertEquals(Arrays.asList(cmd("SEND_NOP"), cmd("NETWORK_UPDATE"), cmd("BCAST_NODE_INFO")), sent());

		click(screen, "Reset controller");
		// Declining the reset prompt must send nothing; only the positive button sends
		// SYSTEM_RESET.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Collections.emptyList(), sent());
		click(screen, "Reset controller");
		assertEquals(screen.getString(R.string.resetControllerMsg), message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(cmd("SYSTEM_RESET")), sent());
		assertEquals(screen.getString(R.string.resetDone), message());
	}

	@Test
	public void opensTheNodeToolsAndFirmwareUpdate() {
		ManageNetwork screen = screen();
		// Button label paired with the activity it must start.
		Object[][] tools = { { "Node neighbour update", NodeNeighborUpdateUI.class }, { "Remove failed node", RemoveNodeUI.class },
				{ "Replace failed node", ReplaceNodeUI.class }, { "Firmware update", FirmwareUpdateUI.class } };
		for (Object[] tool : tools) {
			click(screen, (String) tool[0]);
			assertEquals(((Class<?>) tool[1]).getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
