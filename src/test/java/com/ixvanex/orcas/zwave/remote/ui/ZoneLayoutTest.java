/*
 * Walks the zone-layout setup from the zone menu: choose the first layout, assign Kitchen and Hall
 * to the first two tiles, save, then check the "zoneLayout" preferences and open the zone view.
 * The zones live in ZwaveRemote's static list. The view gives each zone a badge, and the test
 * edits the list before sending an UPDATE_ZONE broadcast. For that reason the list and the current
 * zone name are cleared after each test.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvanex.orcas.zwave.remote.BadgeView;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.ZwaveZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ZoneLayoutTest {

	@After
	public void forgetZones() {
		// Both fields are static and outlive the test, so leaving them set would hand these zones
		// to the next test run in the same process.
		ZwaveRemote.savedZoneList = null;
		ZwaveRemote.currZoneName = null;
	}

	static ZwaveZone zone(int id, String name) {
		ZwaveZone zone = new ZwaveZone();
		zone.id = id;
		zone.name = name;
		return zone;
	}

	/** Clicks the shown view that carries this text, as a user would. */
	static boolean click(View view, String text) {
		// Matches only a TextView that is on screen and whose text equals the given string
		// exactly. The search goes depth first in child order, the first match wins, and the
		// result is whatever performClick returns.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
			return view.performClick();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (click(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	static void click(Activity activity, String text) {
		// The text is the assertion message, so a missing view names itself. Idling the main
		// looper then runs whatever the click posted.
		assertTrue(text, click(activity.getWindow().getDecorView(), text));
		ShadowLooper.idleMainLooper();
	}

	private static void assign(SetupZoneLayout setup, int tile, String zoneName) {
		setup.findViewById(tile).performClick();
		Spinner zones = (Spinner) setup.findViewById(R.id.zoneList);
		// Every item is compared and the loop never exits early, so with repeated names the last
		// matching position stays selected.
		for (int i = 0; i < zones.getCount(); i++)
			if (zoneName.equals(zones.getItemAtPosition(i)))
				zones.setSelection(i);
		click(setup, "OK");
	}

	@Test
	public void setsUpAFiveTileLayoutAndShowsEachZonesCount() {
		// Zone 0 is "All zones"; the spinner check below shows that only the other two zones are
		// offered for tiles.
		ZwaveRemote.savedZoneList = new ArrayList<ZwaveZone>();
		ZwaveRemote.savedZoneList.add(zone(0, "All zones"));
		ZwaveRemote.savedZoneList.add(zone(1, "Kitchen"));
		ZwaveRemote.savedZoneList.add(zone(2, "Hall"));
		// Kitchen starts with two events and Hall with none, which decides the badges checked
		// later.
		ZwaveRemote.savedZoneList.get(1).triggeredCount = 2;

		ZwaveZoneLayout menu = Robolectric.buildActivity(ZwaveZoneLayout.class).setup().get();
		click(menu, "Set up the zone layout");
		Intent next = shadowOf(menu).getNextStartedActivity();
		SetupZoneLayout setup = Robolectric.buildActivity(SetupZoneLayout.class, next).setup().get();
		((Spinner) setup.findViewById(R.id.layoutList)).setSelection(0);
		// Layout position 0, chosen just before, is the one saved below with five tiles.
		click(setup, "Next");
		// Two choices from three saved zones: Kitchen and Hall, the two assigned next.
		assertEquals(2, ((Spinner) setup.findViewById(R.id.zoneList)).getCount());
		assign(setup, R.id.zone1, "Kitchen");
		assign(setup, R.id.zone2, "Hall");
		// Once OK is clicked, the tile shows the chosen zone's name as its text.
		assertEquals("Hall", ((TextView) setup.findViewById(R.id.zone2)).getText().toString());
		click(setup, "Save");

		SharedPreferences layout = setup.getSharedPreferences("zoneLayout", Activity.MODE_PRIVATE);
		// Tiles 1 and 2 hold the assigned names, and an unassigned tile such as zone_3 is stored
		// as "none".
		assertEquals(5, layout.getInt("totZone", 0));
		assertEquals("Kitchen", layout.getString("zone_1", null));
		assertEquals("none", layout.getString("zone_3", null));

		click(menu, "View the zones");
		next = shadowOf(menu).getNextStartedActivity();
		assertEquals(ViewZoneUI.class.getName(), next.getComponent().getClassName());
		ViewZoneUI view = Robolectric.buildActivity(ViewZoneUI.class, next).setup().get();
		assertEquals("Kitchen", ((TextView) view.findViewById(R.id.zone1)).getText().toString());
		// The badges are read only after the view has opened, when the zone objects are expected
		// to carry them.
		BadgeView kitchen = ZwaveRemote.savedZoneList.get(1).badgeCount;
		BadgeView hall = ZwaveRemote.savedZoneList.get(2).badgeCount;
		assertEquals("2", kitchen.getText().toString());
		assertEquals(View.VISIBLE, kitchen.getVisibility());
		// A zone with zero events keeps its badge hidden, while Kitchen's count of 2 shows as "2".
		assertEquals(View.GONE, hall.getVisibility());

		// An event in the hall: ZwaveRemote raises the count and tells the view.
		ZwaveRemote.savedZoneList.get(2).triggeredCount++;
		ZwaveRemote.currZoneName = "Hall";
		view.sendBroadcast(new Intent("com.ixvanex.orcas.zwave.remote.UPDATE_ZONE"));
		ShadowLooper.idleMainLooper();
		// Hall went from 0 to 1, so its badge now reads "1" and has become visible.
		assertEquals("1", hall.getText().toString());
		assertEquals(View.VISIBLE, hall.getVisibility());
	}
}
