/*
 * Sets configuration parameters through the configuration screen and checks the CONFIG_SET it
 * sends, the CONFIG_GET that comes later, and the completion page shown after a matching report.
 * setOn fills the device spinner and the three text fields, then clicks Set. Bad input, or no
 * device to pick, must give the pleaseEnterValidValue toast and send nothing.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationUITest extends ScreenTestSupport {

	/**
	 * Adds two devices so that position 1 picks the Siren, whose needQueue of 1 makes its messages
	 * carry QUEUE="1".
	 */
	static ConfigurationUI withValues(String param, String size, String value) {
		device(2, "Plug", "BINARY_SWITCH");
		device(5, "Siren", "BINARY_SWITCH").needQueue = 1;
		return setOn(1, param, size, value);
	}

	/** Opens the screen, picks the device at the position and sets a parameter. */
	static ConfigurationUI setOn(int position, String param, String size, String value) {
		ConfigurationUI screen = launch(ConfigurationUI.class, "homeId", HOME, "zwaveId", STATION);
		// Drops whatever the launch sent so the caller sees only messages caused by Set.
		sent();
		screen.<android.widget.Spinner>findViewById(R.id.deviceList).setSelection(position);
		((EditText) screen.findViewById(R.id.paramTxt)).setText(param);
		((EditText) screen.findViewById(R.id.sizeTxt)).setText(size);
		((EditText) screen.findViewById(R.id.valueTxt)).setText(value);
		click(screen, "Set");
		return screen;
	}

	@Test
	public void setsAParameterAndReadsItBack() throws Exception {
		ConfigurationUI screen = withValues("3", "1", "10");
		// P1 is "0", then P2 the parameter 3, P3 the size 1 and P4 the value 10, sent to the
		// Siren, node 5.
		assertEquals(Arrays.asList("5:<MESSAGE TYPE=\"COMMAND\" VALUE=\"CONFIG_SET\" LEVEL=\"APP\" SECURE=\"0\" QUEUE=\"1\" P1=\"0\" P2=\"3\" P3=\"1\" P4=\"10\"><NODE ID=\"5\"/></MESSAGE>"),
				sent());
		assertTrue(shown(screen, R.id.watingPageLayout));
		// The read-back CONFIG_GET is not sent with the SET; it shows up later, so the test polls
		// until Mjview.sent is no longer empty.
		await(5000, () -> !Mjview.sent.isEmpty());
		assertEquals(Arrays.asList("5:<MESSAGE TYPE=\"COMMAND\" VALUE=\"CONFIG_GET\" LEVEL=\"APP\" SECURE=\"0\" QUEUE=\"1\" P1=\"3\"><NODE ID=\"5\"/></MESSAGE>"),
				sent());

		// A report echoing parameter 3, size 1 and value 10 moves the screen to setComplete.
		reply("CONFIG_RPT", "P1=\"3\" P2=\"1\" P3=\"10\"", "<NODE ID=\"5\"/>");
		assertTrue(shown(screen, R.id.setComplete));
	}

	@Test
	public void aNameWithBracketsStillNamesItsNode() throws Exception {
		// The only device sits at position 0, and its name with brackets must still address node
		// 7, with QUEUE="0" since needQueue is not set.
		device(7, "Lamp (hall)", "BINARY_SWITCH");
		setOn(0, "3", "1", "10");
		assertEquals(Arrays.asList("7:<MESSAGE TYPE=\"COMMAND\" VALUE=\"CONFIG_SET\" LEVEL=\"APP\" SECURE=\"0\" QUEUE=\"0\" P1=\"0\" P2=\"3\" P3=\"1\" P4=\"10\"><NODE ID=\"7\"/></MESSAGE>"),
				sent());
		await(5000, () -> !Mjview.sent.isEmpty());
	}

	@Test
	public void blankZeroSizedOrUnreadableValuesAndNoDeviceAreRefused() {
		// Each case breaks one rule: a blank size, a size of 0, and 9999999999, which is above
		// Integer.MAX_VALUE (2147483647).
		for (String[] values : new String[][] { { "3", "", "10" }, { "3", "0", "10" }, { "3", "4", "9999999999" } }) {
			ConfigurationUI screen = withValues(values[0], values[1], values[2]);
			assertEquals(screen.getString(R.string.pleaseEnterValidValue), ShadowToast.getTextOfLatestToast());
			assertTrue(shown(screen, R.id.setParamLayout));
			assertEquals(Collections.emptyList(), sent());
		}
		// With the station cleared, setOn finds no device at position 0, and Set must still be
		// refused with the same toast.
		clearStation();
		ConfigurationUI screen = setOn(0, "3", "1", "10");
		assertEquals(screen.getString(R.string.pleaseEnterValidValue), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), sent());
	}
}
