/*
 * Drives the app end to end under Robolectric: a saved station is chosen, device lists are pushed
 * through Mjview's handler, JNService discovers the JipPeer's bulb, and the add, remove and
 * control screens act on it. Results are read from the JipPeer's variables, the ZigbeeInfo
 * provider and the main list's rows. ZwaveRemote's static lists, the Zigbee singleton, the address
 * file and a system property outlive each test, so startPeer sets them up and stopPeer puts them
 * back. connect comes before awaitBulb, and rows only show a change after report runs.
 */
package com.ixvanex.orcas.zwave.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;
import com.ixvanex.orcas.zwave.remote.ui.AddRemoveDevice;
import com.ixvanex.orcas.zwave.remote.ui.AddZigbeeUI;
import com.ixvanex.orcas.zwave.remote.ui.ControlDevice;
import com.ixvanex.orcas.zwave.remote.ui.RemoveZigbeeUI;
import com.ixvanex.orcas.zwave.remote.ui.ZwaveRemote;
import com.ixvanex.orcas.zwave.zigbee.node.JNNode;
import com.ixvanex.orcas.zwave.zigbee.node.NxpLightProBulbNode;
import com.ixvanex.orcas.zwave.zigbee.service.JNService;
import com.ralvelor.jip.stub.JipPeer;
import com.ralvelor.jip.variables.JipInteger;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * JenNet-IP bulbs as the app reaches them: the service it starts on connecting to a station finds
 * the stand-in peer's bulb through the border router whose address the gateway's daemon writes,
 * and the screens add, remove and switch it.
 */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeBulbsTest {
	/**
	 * A real file on the host file system, read for the border router address; startPeer keeps
	 * what it held and stopPeer restores it.
	 */
	private static final File ADDRESS_FILE = new File("/tmp/6LoWPANd.tun0");
	/**
	 * Saved as the station's id in DeviceDB and passed as zwaveId to AddRemoveDevice.
	 */
	private static final String STATION = "zstation0008";
	/**
	 * The home id that each report sends and each stored bulb row carries, which ties stored bulbs
	 * to this station.
	 */
	private static final String HOME = "E3F1A2B4";
	/** The bulb's node id, its address as no name is known for it. */
	private static final String BULB = "fd00:0:0:0:211:2233:4455:6677";
	/**
	 * The id under which peerValue reads the bulb's Mode and LumCurrent variables.
	 */
	private static final int BULB_CONTROL = 0xFFFFFE04;

	private JipPeer peer;
	private byte[] savedAddress;
	private ActivityController<ZwaveRemote> app;
	/**
	 * Counts reports; its value goes into the controller's label so no two reports are the same.
	 */
	private int reports;

	@Before
	public void startPeer() throws Exception {
		// A null here means the file did not exist, so stopPeer deletes the file instead of
		// restoring it.
		savedAddress = ADDRESS_FILE.exists() ? Files.readAllBytes(ADDRESS_FILE.toPath()) : null;
		peer = new JipPeer(1873);
		Files.write(ADDRESS_FILE.toPath(), "fd00::1\n".getBytes("UTF-8"));
		// The app's bindService creates and binds the service named in the manifest, as Android does.
		System.setProperty("robolectric.bindRealServices", "true");
		// AsyncTasks then run at once on the calling thread, so their results exist when the click
		// or call that started them returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"9774d56d682e549c");
		// Saves the one station that the connection dialog lists, with an empty password and ip.
		DeviceDB stations = new DeviceDB(RuntimeEnvironment.getApplication());
		stations.open();
		stations.createEntry("Home", STATION, "", "");
		stations.close();
	}

	@After
	public void stopPeer() throws Exception {
		// What a failed test left half done must not keep the port or the state from the next.
		try {
			// app stays null in tests that never connect; otherwise the activity is taken through
			// its closing lifecycle.
			if (app != null)
				app.pause().stop().destroy();
			// Runs what destroy queued on the main looper before the shared state is reset.
			ShadowLooper.idleMainLooper();
		} finally {
			// Cleared so that later test classes do not bind real services.
			System.clearProperty("robolectric.bindRealServices");
			if (peer != null)
				peer.close();
			if (savedAddress != null)
				Files.write(ADDRESS_FILE.toPath(), savedAddress);
			else
				ADDRESS_FILE.delete();
			// These statics and the Zigbee singleton outlive the test instance, so leftover bulbs,
			// devices, zones, nodes or a callback would leak into the next test.
			ZwaveRemote.savedZigbeeList.clear();
			ZwaveRemote.savedDeviceList.clear();
			ZwaveRemote.savedZoneList = null;
			Zigbee.getInstance().mNodes = new HashMap<String, JNNode>();
			Zigbee.getInstance().setCallback(null);
		}
	}

	/** Opens the app and connects to the saved station, which sends its devices. */
	private void connect() {
		// setup takes the activity through create, start and resume, after which the station
		// dialog is the latest dialog.
		app = Robolectric.buildActivity(ZwaveRemote.class).setup();
		Dialog stations = ShadowDialog.getLatestDialog();
		ListView saved = (ListView) stations.findViewById(R.id.savedCamList);
		// Chooses row 0, the station saved in startPeer, before Connect is pressed.
		saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
		stations.findViewById(R.id.bConnect).performClick();
		report();
	}

	/**
	 * The station's two devices, each list a little different, as repeated buffers are dropped;
	 * from the second on, the list refreshes its rows in place.
	 */
	private void report() {
		String xml = "<ZWAVE><CONTROLLER HOME_ID=\"" + HOME + "\"/><NODES>"
				+ "<NODE ID=\"1\" TYPE=\"CONTROLLER\" ZONE_ID=\"0\"><PROP NAME=\"LABEL\">Home station " + reports++
				+ "</PROP></NODE><NODE ID=\"2\" TYPE=\"BINARY_SWITCH\" ZONE_ID=\"0\"><PROP NAME=\"LABEL\">Plug</PROP><PROP NAME=\"STATUS\">OFF</PROP></NODE></NODES><ZONES><ZONE ID=\"0\"><PROP NAME=\"LABEL\">All zones</PROP></ZONE></ZONES></ZWAVE>";
		// Delivered through Mjview's handler with what set to MESSAGE_STATUS_UPDATE, arg1 2, arg2
		// the XML's length and the XML as obj; idling the main looper lets ZwaveRemote handle it
		// before report returns.
		Message.obtain(Mjview.getHandler(), ZwaveRemote.MESSAGE_STATUS_UPDATE, 2, xml.length(), xml).sendToTarget();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Discovery runs on the service's own threads; the node is built on its handler thread two
	 * seconds after it is found, so that thread's clock is moved on until the app holds the bulb.
	 */
	private static JNNode awaitBulb() throws Exception {
		// A wall-clock deadline of ten seconds, because discovery runs on real threads that the
		// loop waits for with real sleeps.
		long end = System.currentTimeMillis() + 10000;
		while (Zigbee.getInstance().getNodeList().isEmpty()) {
			assertTrue("the bulb was not discovered", System.currentTimeMillis() < end);
			Thread.sleep(50);
			// Only live loopers of threads named JNServiceHandlerThread are moved on, by two
			// seconds each pass, enough to run the delayed node build.
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper.getThread().getName().equals("JNServiceHandlerThread") && looper.getThread().isAlive())
					shadowOf(looper).idleFor(Duration.ofSeconds(2));
		}
		// Lets the app's main-thread reaction to the new node run before the bulb is returned.
		ShadowLooper.idleMainLooper();
		return Zigbee.getInstance().getNodeList().get(0);
	}

	/** A bulb row as AddZigbeeUI stores it, for this home. */
	private static void storeBulb(String name) {
		// Writes the same columns AddZigbeeUI writes, with HOME so the app picks the bulb up for
		// the connected station.
		ContentValues values = new ContentValues();
		values.put(OrcasZwaveRemote.ZigbeeInfo.DEVICE_ID, BULB);
		values.put("homeId", HOME);
		values.put(OrcasZwaveRemote.ZigbeeInfo.DEVICE_NAME, name);
		values.put(OrcasZwaveRemote.ZigbeeInfo.ZONE_NAME, "All zones");
		RuntimeEnvironment.getApplication().getContentResolver().insert(OrcasZwaveRemote.ZigbeeInfo.CONTENT_URI, values);
	}

	private static List<String> storedBulbs() {
		List<String> rows = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(OrcasZwaveRemote.ZigbeeInfo.CONTENT_URI, null, null, null, null);
		// One "id name @home" line per row, in the provider's order; no rows give an empty list.
		while (c.moveToNext())
			rows.add(c.getString(c.getColumnIndex("deviceId")) + " " + c.getString(c.getColumnIndex("deviceName"))
					+ " @" + c.getString(c.getColumnIndex("homeId")));
		c.close();
		return rows;
	}

	/** The bulb's row in the main list, built as the list builds it; null without one. */
	private View bulbRowOrNull() {
		ListView list = app.get().getListView();
		// Returns the first ZigbeeDevice item's row; getView with no view to reuse builds a fresh
		// one, so the row shows the current state.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ZigbeeDevice)
				return list.getAdapter().getView(i, null, list);
		return null;
	}

	private View bulbRow() {
		View row = bulbRowOrNull();
		assertTrue("no bulb in the main list", row != null);
		return row;
	}

	/** Taps the shown button or text with this label. */
	private static void click(View v, String label) {
		View found = find(v, label);
		// performClick is true only when the view has a click listener, so a label with no handler
		// also fails here.
		assertTrue("no view shows " + label, found != null && found.performClick());
		ShadowLooper.idleMainLooper();
	}

	private static View find(View v, String label) {
		// Searches depth first and returns the first match in child order; Buttons count because
		// they are TextViews, and hidden views are skipped.
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.isShown())
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int peerValue(String name) {
		return ((JipInteger) peer.value(peer.bulb(), BULB_CONTROL, name)).intValue();
	}

	private static <T extends Activity> T started(Activity from, Class<T> screen) {
		// The screen must be the next activity that from started, and it is then built with that
		// same intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static AddRemoveDevice addRemove() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRemoveDevice.class);
		intent.putExtra("homeId", HOME);
		intent.putExtra("zwaveId", STATION);
		return Robolectric.buildActivity(AddRemoveDevice.class, intent).setup().get();
	}

	@Test
	public void connectingStartsTheServiceWhichFindsTheBulbAndTellsTheApp() throws Exception {
		// Stored before connecting, so the app already holds the bulb when discovery reports the
		// node.
		storeBulb("Desk lamp");
		connect();
		assertEquals(JNService.class.getName(),
				shadowOf(app.get()).getNextStartedService().getComponent().getClassName());

		JNNode bulb = awaitBulb();
		assertEquals(BULB, bulb.getNodeId());
		assertTrue(bulb instanceof NxpLightProBulbNode);
		assertTrue(Zigbee.getInstance().getService().isNetworkConnected());
		// Told of the node, the app takes the bulb stored for this home into its main list.
		assertEquals(1, ZwaveRemote.savedZigbeeList.size());
		assertEquals("Desk lamp", ZwaveRemote.savedZigbeeList.get(0).name);
		// A new report rebuilds the rows, now with the bulb, which shows the stored name.
		report();
		assertEquals("Desk lamp", text(bulbRow(), R.id.deviceName));
	}

	@Test
	public void addZigbeeListsTheFoundBulbAndStoresTheNameGiven() throws Exception {
		connect();
		JNNode bulb = awaitBulb();

		// The main activity is paused while the add and remove screen comes in front of it.
		app.pause();
		AddRemoveDevice addRemove = addRemove();
		click(addRemove.getWindow().getDecorView(), "Zigbee");
		click(addRemove.getWindow().getDecorView(), "Add a Zigbee device");
		AddZigbeeUI add = started(addRemove, AddZigbeeUI.class);
		assertTrue(add.findViewById(R.id.inclusionLayout).isShown());
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.deviceList);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(bulb, grid.getAdapter().getItem(0));
		grid.performItemClick(null, 0, 0);
		((EditText) add.findViewById(R.id.deviceName)).setText("Desk lamp");
		// Next stores the chosen bulb under the typed name and this home, then shows the
		// completion layout.
		add.findViewById(R.id.next).performClick();

		assertTrue(add.findViewById(R.id.inclusionCompleteLayout).isShown());
		assertEquals(Arrays.asList(BULB + " Desk lamp @" + HOME), storedBulbs());
		click(add.getWindow().getDecorView(), "Finish");
		assertTrue(add.isFinishing());
		app.resume();
		// The first report after resume shows the name, and a later one shows the OFF status.
		report();
		assertEquals("Desk lamp", text(bulbRow(), R.id.deviceName));
		report();
		assertEquals("OFF", text(bulbRow(), R.id.status));
		// Once added, the bulb is no longer offered.
		AddZigbeeUI again = Robolectric.buildActivity(AddZigbeeUI.class).setup().get();
		assertTrue(again.findViewById(R.id.discoverLayout).isShown());
	}

	@Test
	public void removeZigbeeListsTheStoredBulbAndRemovesIt() throws Exception {
		storeBulb("Desk lamp");
		connect();
		awaitBulb();
		report();
		bulbRow();

		app.pause();
		AddRemoveDevice addRemove = addRemove();
		click(addRemove.getWindow().getDecorView(), "Zigbee");
		click(addRemove.getWindow().getDecorView(), "Remove a Zigbee device");
		RemoveZigbeeUI remove = started(addRemove, RemoveZigbeeUI.class);
		AdapterView<?> grid = (AdapterView<?>) remove.findViewById(R.id.deviceList);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Desk lamp", text(grid.getAdapter().getView(0, null, grid), R.id.device_name));
		grid.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(remove.findViewById(R.id.exclusionCompleteLayout).isShown());
		// Removal empties both the provider rows and the app's saved list, so the next report
		// shows no bulb row.
		assertEquals(new ArrayList<String>(), storedBulbs());
		assertTrue(ZwaveRemote.savedZigbeeList.isEmpty());
		app.resume();
		report();
		assertEquals(null, bulbRowOrNull());
	}

	@Test
	public void theBulbsRowAndSwitchAllSetTheBulb() throws Exception {
		storeBulb("Desk lamp");
		connect();
		awaitBulb();
		report();

		View row = bulbRow();
		SeekBar level = (SeekBar) row.findViewById(R.id.seekbar);
		// Each level is set and the listener is then told that tracking stopped, as when a finger
		// lifts; at 100 the peer shows Mode 1 and LumCurrent 100, and the row reads 100 at once.
		level.setProgress(100);
		shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
		assertEquals(1, peerValue("Mode"));
		assertEquals(100, peerValue("LumCurrent"));
		assertEquals("100", text(row, R.id.status));
		level.setProgress(37);
		shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
		report();
		assertEquals("37", text(bulbRow(), R.id.status));
		// Level 0 switches the bulb off: Mode becomes 0 and the row reads OFF.
		level.setProgress(0);
		shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
		assertEquals(0, peerValue("Mode"));
		assertEquals("OFF", text(row, R.id.status));

		app.pause();
		ControlDevice control = Robolectric.buildActivity(ControlDevice.class).setup().get();
		// Switch all on sets Mode 1, and the next report shows the last level set, 37, not 100.
		click(control.getWindow().getDecorView(), "Switch all on");
		assertEquals(1, peerValue("Mode"));
		app.resume();
		report();
		assertEquals("37", text(bulbRow(), R.id.status));
		app.pause();
		control = Robolectric.buildActivity(ControlDevice.class).setup().get();
		click(control.getWindow().getDecorView(), "Switch all off");
		assertEquals(0, peerValue("Mode"));
		app.resume();
		report();
		assertEquals("OFF", text(bulbRow(), R.id.status));
	}

	@Test
	public void aBulbCommandSentAsTheHandlerThreadStartsForANodeNotThereIsDropped() throws Exception {
		// get without create gives a service whose onCreate has not run, so the command below
		// targets a node the app does not hold.
		JNService service = Robolectric.buildService(JNService.class).get();
		JNService.JNServiceHandlerThread bulbs = service.new JNServiceHandlerThread("bulbs");
		bulbs.start();
		bulbs.turnOnBulb(BULB);
		shadowOf(bulbs.getLooper()).idle();
		// The thread must survive handling the command for the unknown node.
		assertTrue(bulbs.isAlive());
		bulbs.quit();
	}

	/** Starts the service as the retry alarm does, and checks that it stops and sets the next retry. */
	private static void stopsAndTriesAgainLater() {
		// create runs onCreate; with no usable border router the service is expected to stop
		// itself and stay unconnected.
		ServiceController<JNService> started = Robolectric.buildService(JNService.class).create();
		JNService service = started.get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(service.isNetworkConnected());
		ShadowAlarmManager.ScheduledAlarm retry = shadowOf(
				(AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, retry.getType());
		// Thirty seconds after now; the values are equal only because the clock does not move
		// between onCreate and this check.
		assertEquals(SystemClock.elapsedRealtime() + 30000, retry.getTriggerAtMs());
		assertTrue(shadowOf(retry.operation).isServiceIntent());
		assertEquals(JNService.class.getName(), shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
		started.destroy();
	}

	@Test
	public void withoutABorderRouterTheServiceStopsAndTriesAgainLater() throws Exception {
		ADDRESS_FILE.delete();
		stopsAndTriesAgainLater();
		// The daemon has written the address, but nothing answers there.
		peer.close();
		Files.write(ADDRESS_FILE.toPath(), "fd00::1\n".getBytes("UTF-8"));
		// The second case repeats the same checks with an address present but no peer answering.
		stopsAndTriesAgainLater();
	}
}
