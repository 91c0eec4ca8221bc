/*
 * Robolectric tests of the main ZwaveRemote screen's event handling: connecting to a saved
 * station, syncing that station's event list from the WebServices stub, registering for push, and
 * reacting to push intents and the minute tick. The @Before step saves one station and routes the
 * app's AsyncTasks so the event sync is held back until connect() has delivered the station's
 * device report; connect() then runs the held work. Results are read back through the content
 * provider (storedEvents) and ZwaveRemote's static zone list (zone). The @After step destroys
 * every opened activity and resets that static state so it does not carry into the next test.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.ixvanex.orcas.zwave.remote.BadgeView;
import com.ixvanex.orcas.zwave.remote.DeviceDB;
import com.ixvanex.orcas.zwave.remote.GCMIntentService;
import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.ZwaveZone;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;
import com.ixvanex.orcas.zwave.remote.stub.WebServices;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EventsAndPushTest {
	private static final String STATION = "zstation0001";
	/**
	 * Device report that connect() posts as if the station sent it; HOME_ID matches the homeId in
	 * event() and push(), and its zones Kitchen and Hall are the names zone() looks up.
	 */
	private static final String DEVICES = "<ZWAVE><CONTROLLER HOME_ID=\"E3F1A2B4\"/><NODES>"
			+ "<NODE ID=\"1\" TYPE=\"CONTROLLER\" ZONE_ID=\"0\"><PROP NAME=\"LABEL\">Home station</PROP></NODE></NODES>"
			+ "<ZONES><ZONE ID=\"0\"><PROP NAME=\"LABEL\">All zones</PROP></ZONE>"
			+ "<ZONE ID=\"1\"><PROP NAME=\"LABEL\">Kitchen</PROP></ZONE>"
			+ "<ZONE ID=\"2\"><PROP NAME=\"LABEL\">Hall</PROP></ZONE></ZONES></ZWAVE>";
	/**
	 * One day in milliseconds, used to date a push to yesterday.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * Today in the yyyy-MM-dd form that stored event timestamps take, so expected rows can be
	 * built from it.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
	private WebServices server;
	private final List<Runnable> syncs = new ArrayList<Runnable>();
	private final List<ActivityController<ZwaveRemote>> opened = new ArrayList<ActivityController<ZwaveRemote>>();

	@Before
	public void startServerAndSaveStation() throws Exception {
		// The WebServices stub serves the events added with addEvent and records push tokens
		// (tokens); @After closes it.
		server = new WebServices(80);
		// Gives the device a fixed ANDROID_ID so every run sees the same value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a0e7d21b4a6");
		// Connecting starts the app's Zigbee service; bindService creates and binds it, as Android does.
		System.setProperty("robolectric.bindRealServices", "true");
		// Each of the app's AsyncTasks runs where it is started, but the event sync's work waits,
		// as its HTTP round trip on a device outlasts the handling of the station's first report.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Walks the current call stack: a task started from inside syncServerEventList is
			// queued, any other runs at once, so it has finished by the time execute() returns.
			for (StackTraceElement frame : new Throwable().getStackTrace())
				if (frame.getMethodName().equals("syncServerEventList")) {
					syncs.add(task);
					return;
				}
			task.run();
		});
		// Saves a single station named Home, so it is entry 0 in the connect dialog's saved list.
		DeviceDB stations = new DeviceDB(RuntimeEnvironment.getApplication());
		stations.open();
		stations.createEntry("Home", STATION, "", "");
		stations.close();
	}

	@After
	public void stopServer() {
		// Paused, stopped and destroyed in lifecycle order; the loop is idled afterwards to
		// deliver anything that teardown posts.
		for (ActivityController<ZwaveRemote> app : opened)
			app.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		System.clearProperty("robolectric.bindRealServices");
		server.close();
		// These ZwaveRemote fields are static, so without this the next test would start with this
		// test's zones and devices.
		ZwaveRemote.savedZoneList = null;
		ZwaveRemote.currZoneName = null;
		ZwaveRemote.savedDeviceList.clear();
	}

	/**
	 * Opens the app, connects to the saved station, and lets the station send its devices; the
	 * event sync then runs.
	 */
	private ActivityController<ZwaveRemote> connect() {
		// setup() takes the activity through create, start and resume; the station picker dialog
		// is then the latest dialog.
		ActivityController<ZwaveRemote> app = Robolectric.buildActivity(ZwaveRemote.class).setup();
		opened.add(app);
		Dialog stations = ShadowDialog.getLatestDialog();
		ListView saved = (ListView) stations.findViewById(R.id.savedCamList);
		// Selects the station saved in @Before before pressing Connect.
		saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
		stations.findViewById(R.id.bConnect).performClick();
		// Posts the device report straight to the handler Mjview holds, with arg1 2 and arg2 the
		// XML length, as a received station report would arrive.
		Message.obtain(Mjview.getHandler(), ZwaveRemote.MESSAGE_STATUS_UPDATE, 2, DEVICES.length(), DEVICES).sendToTarget();
		// Handling the report starts syncServerEventList, whose task the executor parks in syncs
		// instead of running.
		ShadowLooper.idleMainLooper();
		// Runs the parked tasks oldest first; removing from the front also picks up any task
		// queued while one runs.
		while (!syncs.isEmpty())
			syncs.remove(0).run();
		// Delivers what the sync posted back to the main thread, such as stored events and zone
		// counts.
		ShadowLooper.idleMainLooper();
		return app;
	}

	/**
	 * One event in the JSON shape the stub serves; nodeId 2, node name and homeId are fixed, so
	 * only station, type, extra text, time and zone vary.
	 */
	private static JSONObject event(String station, int type, String extraData, String time, String zone) throws Exception {
		return new JSONObject().put("deviceId", station).put("homeId", "E3F1A2B4").put("extraData", extraData)
				.put("eventTypeId", type).put("eventTypeName", "Event " + type).put("time", time)
				.put("nodeId", 2).put("nodeName", "Sensor").put("zone", zone);
	}

	/** Delivers a push message to the app's intent service, as GCM would. */
	private static void push(String zone, String eventTypeId, String dateTime) {
		// Every extra is a string, nodeId and eventTypeId included, as push payloads carry them.
		Intent message = new Intent();
		message.putExtra("deviceId", STATION);
		message.putExtra("homeId", "E3F1A2B4");
		message.putExtra("extraData", "");
		message.putExtra("eventTypeId", eventTypeId);
		message.putExtra("eventTypeName", "Motion");
		message.putExtra("nodeName", "Sensor");
		message.putExtra("nodeId", "2");
		message.putExtra("zone", zone);
		message.putExtra("dateTime", dateTime);
		// Builds the intent service and calls handleIntent directly, skipping GCM delivery; the
		// idle then runs the UI updates it posts.
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
		ShadowLooper.idleMainLooper();
	}

	private static String pushDate(long time) {
		return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(time));
	}

	private static List<String> storedEvents() {
		List<String> rows = new ArrayList<String>();
		// Sorted by timestamp, so rows come out in time order, each as "timestamp zoneName".
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(OrcasZwaveRemote.ZwaveEvent.CONTENT_URI, null, null, null, "timestamp");
		while (c.moveToNext())
			rows.add(c.getString(c.getColumnIndex("timestamp")) + " " + c.getString(c.getColumnIndex("zoneName")));
		c.close();
		return rows;
	}

	/**
	 * Fails with the missing zone's name when the list lacks it.
	 */
	private static ZwaveZone zone(String name) {
		for (ZwaveZone zone : ZwaveRemote.savedZoneList)
			if (zone.name.equals(name))
				return zone;
		throw new AssertionError(name);
	}

	@Test
	public void eventSyncStoresTheStationsEventsAndCountsTodaysTriggers() throws Exception {
		// Four events for this station and one for another; all four are stored, yet the counts
		// show only three of them count as triggers: Kitchen 2 of 2, Hall 1 of 2.
		server.addEvent(event(STATION, 20002, "", today + " 08:00:00", "Kitchen"));
		server.addEvent(event(STATION, 20001, "Switch Off ", today + " 09:00:00", "Hall"));
		server.addEvent(event(STATION, 20004, "", today + " 10:00:00", "Hall"));
		server.addEvent(event(STATION, 20011, "", today + " 11:00:00", "Kitchen"));
		server.addEvent(event("zstation0002", 20002, "", today + " 12:00:00", "Hall"));

		connect();

		assertEquals(Arrays.asList(today + " 08:00:00 Kitchen", today + " 09:00:00 Hall", today + " 10:00:00 Hall",
				today + " 11:00:00 Kitchen"), storedEvents());
		assertEquals(2, zone("Kitchen").triggeredCount);
		assertEquals(1, zone("Hall").triggeredCount);
	}

	@Test
	public void pushRegistrationReachesTheRegistryOnce() {
		ActivityController<ZwaveRemote> app = connect();
		// The token GCM registration produced while connecting; it must be non-empty and reported
		// to the stub exactly once.
		String token = GCMRegistrar.getRegistrationId(app.get());
		assertFalse(token.isEmpty());
		assertEquals(Arrays.asList(token), server.tokens(STATION));

		// A second connect after the first activity is destroyed must not register the token
		// again, so the stub's list stays at one entry.
		app.pause().stop().destroy();
		opened.remove(app);
		connect();
		assertEquals(Arrays.asList(token), server.tokens(STATION));
	}

	@Test
	public void aRegistrationThatGetsNoAnswerIsNotMarkedAsOnTheServer() {
		// With the stub closed before connecting, registration gets no reply and the onServer flag
		// in the gcm preferences must stay false.
		server.close();
		ZwaveRemote app = connect().get();
		assertFalse(app.getSharedPreferences("gcm", Activity.MODE_PRIVATE).getBoolean("onServer", false));
	}

	@Test
	public void pushMessageIsStoredAndRaisesItsZoneBadge() {
		ZwaveRemote app = connect().get();
		// Sets the zone layout preferences (five zones, slot zone_1 Kitchen) before ViewZoneUI
		// opens; the badge checked below is Kitchen's ZwaveZone.badgeCount.
		app.getSharedPreferences("zoneLayout", Activity.MODE_PRIVATE).edit()
				.putInt("totZone", 5).putString("zone_1", "Kitchen").commit();
		Robolectric.buildActivity(ViewZoneUI.class).setup();

		push("Kitchen", "20002", pushDate(System.currentTimeMillis()) + " 05:59:16 PM");

		assertEquals(Arrays.asList(today + " 17:59:16 Kitchen"), storedEvents());
		BadgeView badge = zone("Kitchen").badgeCount;
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void timeTickOfANewDayResetsTheCounts() {
		ZwaveRemote app = connect().get();
		// A push dated yesterday still raises Kitchen's count to 1.
		push("Kitchen", "20002", pushDate(System.currentTimeMillis() - DAY) + " 09:00:00 PM");
		assertEquals(1, zone("Kitchen").triggeredCount);

		// The minute tick on a new day resets the count to 0, and a push dated today then raises
		// it to 1 again.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
		assertEquals(0, zone("Kitchen").triggeredCount);

		push("Kitchen", "20002", pushDate(System.currentTimeMillis()) + " 08:00:00 AM");
		assertEquals(1, zone("Kitchen").triggeredCount);
	}
}
