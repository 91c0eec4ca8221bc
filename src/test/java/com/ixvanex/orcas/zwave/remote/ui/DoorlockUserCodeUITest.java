/*
 * Sets and reads door lock user codes for node 6 through the user code screen, checking the secure
 * commands it sends and how it shows a user code report. lock() opens the screen for node 6 and
 * picks a mode; type() fills a text field. Blank or non-digit codes, or a request with no user id,
 * give a toast and send nothing.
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
public class DoorlockUserCodeUITest extends ScreenTestSupport {

	static DoorlockUserCodeUI lock(String mode) {
		device(6, "Front door", "DOOR_LOCK");
		// The nodeId extra names the lock directly, so no device list pick is needed.
		DoorlockUserCodeUI screen = launch(DoorlockUserCodeUI.class, "homeId", HOME, "zwaveId", STATION, "nodeId", 6);
		click(screen, mode);
		return screen;
	}

	static void type(DoorlockUserCodeUI screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	@Test
	public void setsACodeAndGetsOneBack() {
		DoorlockUserCodeUI screen = lock("Set a user code");
		type(screen, R.id.userIDTxt, "3");
		type(screen, R.id.userCodeTxt, "1234");
		click(screen, "Set");
		// P1 is the user id 3 and P2 the code length 4; S1 writes the digits of 1234 as character
		// codes, '1' being 49, for 49505152.
		assertEquals(Arrays.asList("6:<MESSAGE TYPE=\"COMMAND\" VALUE=\"USER_CODE_SET\" LEVEL=\"APP\" SECURE=\"1\" P1=\"3\" P2=\"4\" S1=\"49505152\"><NODE ID=\"6\"/></MESSAGE>"),
				sent());
		assertTrue(shown(screen, R.id.setUserCodeComplete));

		screen = lock("Get a user code");
		type(screen, R.id.userIDTxt2, "3");
		click(screen, "Request");
		assertEquals(Arrays.asList("6:<MESSAGE TYPE=\"COMMAND\" VALUE=\"USER_CODE_GET\" LEVEL=\"APP\" SECURE=\"1\" P1=\"3\"><NODE ID=\"6\"/></MESSAGE>"),
				sent());
		assertTrue(shown(screen, R.id.watingPageLayout));
		// P2 of 1 is shown as "Occupied", and P3 fills the code field as 1234.
		reply("USER_CODE_RPT", "P1=\"3\" P2=\"1\" P3=\"1234\"", "<NODE ID=\"6\"/>");
		assertTrue(shown(screen, R.id.userCodeInfo));
		assertEquals("3", text(screen, R.id.userTxt));
		assertEquals("Occupied", text(screen, R.id.statusTxt));
		assertEquals("1234", text(screen, R.id.userCodeRslt));
	}

	@Test
	public void aBlankOrNonDigitCodeOrAMissingIdIsRefused() {
		// A code of spaces only and one with a letter must both be refused.
		for (String code : new String[] { "  ", "12a4" }) {
			DoorlockUserCodeUI screen = lock("Set a user code");
			type(screen, R.id.userIDTxt, "3");
			type(screen, R.id.userCodeTxt, code);
			click(screen, "Set");
			assertEquals(screen.getString(R.string.pleaseEnterUserIdCode), ShadowToast.getTextOfLatestToast());
			assertEquals(Collections.emptyList(), sent());
			// The screen stays on the set page, so the user can correct the code.
			assertTrue(shown(screen, R.id.setCode));
		}

		DoorlockUserCodeUI screen = lock("Get a user code");
		// With no user id, the toast is pleaseEnterUserId, a different message from the set
		// page's.
		click(screen, "Request");
		assertEquals(screen.getString(R.string.pleaseEnterUserId), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), sent());
	}
}
