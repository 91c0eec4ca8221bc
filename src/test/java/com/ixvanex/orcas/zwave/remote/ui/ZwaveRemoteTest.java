/*
 * Drives the app's main screen under Robolectric, from the home-station chooser dialog shown at
 * launch, through connecting and the device rows built from pushed XML, to zone tabs, the commands
 * that rows and menus send, and the scenes screen. A station push is simulated by posting
 * MESSAGE_STATUS_UPDATE with an XML object to Mjview's handler and idling the main looper.
 * Commands are read back from Mjview.sent, each prefixed by a number and a colon. Static state in
 * Mjview and ZwaveRemote is reset before each test, and every launched activity is taken down
 * after it.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import static com.ixvanex.orcas.zwave.remote.ui.ScreenTestSupport.await;
import static com.ixvanex.orcas.zwave.remote.ui.ScreenTestSupport.find;
import static com.ixvanex.orcas.zwave.remote.ui.ScreenTestSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvanex.orcas.zwave.remote.DeviceDB;
import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.NumberPicker;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlZwaveTest;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZwaveRemoteTest {
	/**
	 * HOME is the home id that stored rows and opened screens are checked against. STATION has
	 * twelve characters, the length the add dialog accepts; the eleven-character id tried below is
	 * refused.
	 */
	private static final String HOME = "E3F1A2B4";
	private static final String STATION = "zabbccdd0001";
	/**
	 * Pushed whole or with one property swapped by String.replace, which changes every occurrence.
	 * A target that is not in the text verbatim leaves the push unchanged.
	 */
	private static final String DEVICES = XmlZwaveTest.DEVICES;

	/**
	 * Filled by launch so that teardown can pause, stop and destroy each activity.
	 */
	private final List<ActivityController<ZwaveRemote>> opened = new ArrayList<ActivityController<ZwaveRemote>>();

	@Before
	public void clearStation() {
		// a phone has an ANDROID_ID, which the app turns into its own id on the link
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"5f3a9c21b7e4d086");
		// Connecting starts the app's Zigbee service; bindService creates and binds it, as Android does.
		System.setProperty("robolectric.bindRealServices", "true");
		// The app's AsyncTasks run on one serial executor; here each runs where it is started.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// These statics persist between tests in one process. Clearing them means each test starts
		// with nothing sent, no camera IP, the thread ended, and no saved devices or zones.
		Mjview.sent.clear();
		Mjview.setCameraIP(null);
		Mjview.finishThread();
		ZwaveRemote.savedDeviceList.clear();
		ZwaveRemote.savedZoneList = null;
	}

	@After
	public void unbindRealServices() {
		// Leaving the app unbinds the Zigbee service that connecting bound, so no later test finds it bound.
		for (ActivityController<ZwaveRemote> app : opened)
			app.pause().stop().destroy();
		// Runs the work that teardown posted to the main looper before the property enabling real
		// service binding is cleared.
		ShadowLooper.idleMainLooper();
		System.clearProperty("robolectric.bindRealServices");
	}

	@Test
	public void startsMainScreen() {
		ZwaveRemote app = launch();

		assertTrue(app.findViewById(R.id.controlMenuBtn).isShown());
		assertTrue(app.findViewById(R.id.zoneLayout).isShown());
		ListView list = app.getListView();
		// The shadow list lays out nothing by itself; populateItems adds a child for each adapter
		// item so that getChildAt works.
		shadowOf(list).populateItems();
		// Before any station is connected, only the logo row is listed.
		assertEquals("the logo row alone", 1, list.getChildCount());
		assertEquals(R.id.zwaveId, list.getChildAt(0).getId());
		Dialog choose = ShadowDialog.getLatestDialog();
		assertTrue(choose.isShowing());
		assertEquals("Choose a home station", shadowOf(choose).getTitle());
	}

	@Test
	public void addsEditsAndDeletesSavedHomeStations() {
		launch();
		Dialog choose = ShadowDialog.getLatestDialog();
		click(choose, R.id.bAdd);
		Dialog add = ShadowDialog.getLatestDialog();
		// Both fields are still empty at this point.
		click(add, R.id.bAdd);
		assertEquals("Please enter a valid Name and Home Station ID", ShadowToast.getTextOfLatestToast());
		type(add, R.id.etChannelName, "Home");
		// Eleven characters, one short of the twelve in STATION.
		type(add, R.id.etCameraId, "zabbccdd001");
		click(add, R.id.bAdd);
		assertEquals("Invalid Home Station ID length", ShadowToast.getTextOfLatestToast());
		type(add, R.id.etCameraId, STATION);
		click(add, R.id.bAdd);
		assertEquals("Home Station Added", ShadowToast.getTextOfLatestToast());
		// Each saved row reads the name, a newline, then the station id.
		assertEquals(Arrays.asList("Home\n" + STATION), rows(choose, R.id.savedCamList));

		click(choose, R.id.bAdd);
		add = ShadowDialog.getLatestDialog();
		type(add, R.id.etChannelName, "Again");
		// Duplicates are detected by station id: a new name with an existing id is refused.
		type(add, R.id.etCameraId, STATION);
		click(add, R.id.bAdd);
		assertEquals("Zwave ID already exists", ShadowToast.getTextOfLatestToast());

		// A row must be picked before Edit acts on it.
		pick(choose, R.id.savedCamList, 0);
		click(choose, R.id.bEdit);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals(STATION, ((EditText) edit.findViewById(R.id.etEditCameraId)).getText().toString());
		type(edit, R.id.etEditChannelName, "Cottage");
		click(edit, R.id.bUpdate);
		assertEquals("Home station Updated", ShadowToast.getTextOfLatestToast());
		// After the update, the chooser is fetched again as the latest dialog.
		choose = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Cottage\n" + STATION), rows(choose, R.id.savedCamList));

		pick(choose, R.id.savedCamList, 0);
		click(choose, R.id.bEdit);
		click(ShadowDialog.getLatestDialog(), R.id.bDelete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to delete?", text(confirm.findViewById(R.id.customDialogTv)));
		click(confirm, R.id.customDialogPositive);
		assertEquals("Home Station Deleted", ShadowToast.getTextOfLatestToast());
		// After deletion, the chooser's saved list is empty.
		assertEquals(new ArrayList<String>(), rows(ShadowDialog.getLatestDialog(), R.id.savedCamList));
	}

	@Test
	public void connectsToAStationAnnouncedOnTheLan() throws Exception {
		launch();
		Bundle station = new Bundle();
		station.putString("camId", "zabbccdd0002");
		station.putInt("port", 27770);
		station.putString("ip", "127.0.0.1");
		station.putString("protocol", "TCP");
		// The message carries a Bundle describing one station as if it had been announced on the
		// LAN.
		Mjview.getHandler().obtainMessage(ZwaveRemote.MESSAGE_BROADCAST_CAMERA_INFO, station).sendToTarget();

		// the dialog's search timer shows the stations found, every 5 s
		final Dialog choose = ShadowDialog.getLatestDialog();
		// The 7 s wait leaves room for one tick of the 5 s timer.
		await(7000, () -> choose.findViewById(R.id.llLocalCam).isShown());
		assertEquals(Arrays.asList("zabbccdd0002\n127.0.0.1:27770"), rows(choose, R.id.localCamList));
		pick(choose, R.id.localCamList, 0);
		click(choose, R.id.bConnect);

		// Connecting takes the id and address of the picked LAN row.
		assertEquals("zabbccdd0002", Mjview.getTargetCameraID());
		assertEquals("127.0.0.1", Mjview.getCameraIP());
		await(2000, Mjview::isRunning);
	}

	@Test
	public void showsThePushedDevicesAsRowsOfEachTypeAndStoresThem() {
		ZwaveRemote app = connected();

		// The home station is the first device row, followed by the pushed nodes in node-id order,
		// as the stored rows below confirm.
		assertEquals(Arrays.asList("Home station", "Plug", "Dimmer", "Multi", "Thermo", "Front door", "Window", "Cellar"), names(app));
		assertEquals("ON", text(row(app, "Home station").findViewById(R.id.status)));
		assertEquals("OFF", text(row(app, "Plug").findViewById(R.id.val)));
		assertEquals("60", text(row(app, "Dimmer").findViewById(R.id.status)));
		View multi = row(app, "Multi");
		// Each value and its scale sit in separate views, joined here with spaces.
		assertEquals("21.5 C 40.0 %", text(multi.findViewById(R.id.temp)) + " " + text(multi.findViewById(R.id.tempScale)) + " "
				+ text(multi.findViewById(R.id.humidValue)) + " " + text(multi.findViewById(R.id.humidScale)));
		View thermo = row(app, "Thermo");
		assertEquals("22.0 C Heat", text(thermo.findViewById(R.id.temp)) + " " + text(thermo.findViewById(R.id.scaleTemp)) + " "
				+ text(thermo.findViewById(R.id.modeStr)));
		assertEquals("Door Secured", text(row(app, "Front door").findViewById(R.id.status)));
		assertEquals("OFF", text(row(app, "Window").findViewById(R.id.status)));
		View cellar = row(app, "Cellar");
		assertEquals("19.5 55.0", text(cellar.findViewById(R.id.temp)) + " " + text(cellar.findViewById(R.id.humid)));
		// The logo row shows the saved station name, " @ ", and the station id.
		assertEquals("Home @ " + STATION, text(app.getListView().getChildAt(0)));

		// Every shown device is also stored through the provider, sorted by nodeId from 1 to 8.
		assertEquals(Arrays.asList("1 Home station", "2 Plug", "3 Dimmer", "4 Multi", "5 Thermo", "6 Front door", "7 Window", "8 Cellar"),
				storedDevices());
		// Tabs are the zone names in capitals, starting with the all-zones tab.
		assertEquals(Arrays.asList("ALL ZONES", "LIVING ROOM", "HALL"), tabs(app));

		// Two successive values check that a row already changed by one push still follows the
		// next: a Cellar humidity of 60 shows as "60.0", then 65 as "65.0".
		for (String humid : new String[] { "60", "65" }) {
			push(DEVICES.replace("<PROP NAME=\"HUMID\">55</PROP>", "<PROP NAME=\"HUMID\">" + humid + "</PROP>"));
			assertEquals("the row follows each pushed change", humid + ".0", text(row(app, "Cellar").findViewById(R.id.humid)));
		}

		// Unlike push, this sends arg2 of -1 and no XML object, and the screen answers with the
		// disconnect alert.
		Mjview.getHandler().obtainMessage(ZwaveRemote.MESSAGE_STATUS_UPDATE, 2, -1).sendToTarget();
		ShadowLooper.idleMainLooper();
		assertEquals("Sender disconnected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void storedNamesWinOverPushedNames() {
		// The provider row exists before connecting, so the shown name for node 3 is the stored
		// one, not the pushed one.
		store(3, "Hall light", null);

		ZwaveRemote app = connected();

		assertEquals(Arrays.asList("Home station", "Plug", "Hall light", "Multi", "Thermo", "Front door", "Window", "Cellar"), names(app));
		// The stored name also survives the push in the provider.
		assertEquals("3 Hall light", storedDevices().get(2));
	}

	@Test
	public void twoChannelSwitchFollowsEachPushedStateOfItsSecondChannel() {
		// The plug is stored with its command classes before connecting, ahead of the
		// second-channel state the loop pushes.
		store(2, "Plug", "37,96");
		ZwaveRemote app = connected();
		// Clearing drops whatever was sent while connecting, so only the loop's commands are
		// compared.
		Mjview.sent.clear();

		for (String state : new String[] { "ON", "OFF", "ON" }) {
			// The replace adds a STATUS2 property after every VALUE 0 property, giving this
			// round's state to the second channel.
			push(DEVICES.replace("<PROP NAME=\"VALUE\">0</PROP>", "<PROP NAME=\"VALUE\">0</PROP><PROP NAME=\"STATUS2\">" + state + "</PROP>"));
			View plug = row(app, "Plug");
			// Each round opens the row, then toggles channel 2. The command is the opposite of the
			// pushed state: ON sends OFF with 0, and OFF sends ON with 255.
			plug.performClick();
			plug.findViewById(R.id.channel2).performClick();
		}

		// The number before the colon is the node id, here 2 for the plug.
		String channel2 = "2:<NODE ID=\"2\" SECURE=\"0\"><PROP NAME=\"STATUS\">%s</PROP><PROP NAME=\"VALUE\">%s</PROP>"
				+ "<PROP NAME=\"CHANNEL\">2</PROP></NODE>";
		assertEquals(Arrays.asList(String.format(channel2, "OFF", 0), String.format(channel2, "ON", 255),
				String.format(channel2, "OFF", 0)), sent());
	}

	@Test
	public void zoneTabShowsOnlyItsZonesDevices() {
		ZwaveRemote app = connected();

		tab(app, "HALL");
		assertEquals(Arrays.asList("Multi", "Window"), names(app));
		tab(app, "LIVING ROOM");
		assertEquals(Arrays.asList("Plug", "Dimmer"), names(app));
		// The replace turns every STATUS OFF followed by VALUE 0 into STATUS ON with no VALUE. The
		// list must keep the LIVING ROOM filter through this update.
		push(DEVICES.replace("<PROP NAME=\"STATUS\">OFF</PROP><PROP NAME=\"VALUE\">0</PROP>", "<PROP NAME=\"STATUS\">ON</PROP>"));
		assertEquals("an update keeps the zone's rows", Arrays.asList("Plug", "Dimmer"), names(app));
		assertEquals("12.5 W", text(row(app, "Plug").findViewById(R.id.val)) + " " + text(row(app, "Plug").findViewById(R.id.scale)));
		tab(app, "ALL ZONES");
		// Back on all zones, all eight rows return.
		assertEquals(8, names(app).size());
	}

	@Test
	public void rowsSendTheirCommandsToTheirNode() {
		ZwaveRemote app = connected();
		Mjview.sent.clear();

		View plug = row(app, "Plug");
		plug.performClick();
		// The plug row is opened, then its action area toggles it, which sends STATUS ON with
		// VALUE 255.
		plug.findViewById(R.id.actionLayout).performClick();

		View dimmer = row(app, "Dimmer");
		dimmer.performClick();
		// Sliding the dimmer to its end sends ON with level 100.
		slideToEnd((SeekBar) dimmer.findViewById(R.id.seekbar));

		View thermo = row(app, "Thermo");
		thermo.findViewById(R.id.mode).performClick();
		AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
		// The first mode in the list is Cool.
		pick(modes, R.id.device_list, 0);
		thermo.findViewById(R.id.temp).performClick();
		AlertDialog setPoint = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker picker = (NumberPicker) setPoint.findViewById(R.id.temp);
		// One click on the picker's third child turns the shown 22.0 into the 23 that is sent.
		picker.getChildAt(2).performClick();
		click(setPoint, R.id.btnSet);
		thermo.findViewById(R.id.fanSpeed).performClick();
		// The fan list has no id to find it by, so listIn searches the dialog's views; position 2
		// is High.
		listIn(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).performItemClick(null, 2, 2);

		View door = row(app, "Front door");
		door.findViewById(R.id.statusLayout).performClick();
		door.findViewById(R.id.onOffBtn).performClick();
		assertTrue(door.findViewById(R.id.waitLayout).isShown());

		// Each command is the node id, a colon, then a NODE element with one property and, for
		// switches and dimmers, a VALUE.
		String node = "<NODE ID=\"%d\" SECURE=\"0\"><PROP NAME=\"%s\">%s</PROP>%s</NODE>";
		assertEquals(Arrays.asList(
				"2:" + String.format(node, 2, "STATUS", "ON", "<PROP NAME=\"VALUE\">255</PROP>"),
				"3:" + String.format(node, 3, "STATUS", "ON", "<PROP NAME=\"VALUE\">100</PROP>"),
				"5:" + String.format(node, 5, "MODE", "Cool", ""),
				"5:" + String.format(node, 5, "TEMP", "23", ""),
				"5:" + String.format(node, 5, "FAN", "High", ""),
				"6:" + String.format(node, 6, "MODE", "Door Unsecured", "")), sent());
		// Choosing a mode and pressing Set both dismiss their dialogs.
		assertFalse(modes.isShowing() || setPoint.isShowing());
	}

	@Test
	public void optionsMenuStartsAndStopsInclusionAndExclusion() {
		ZwaveRemote app = connected();
		Mjview.sent.clear();
		Menu menu = new RoboMenu(app);
		// RoboMenu is Robolectric's in-memory Menu, so onCreateOptionsMenu can be called directly
		// and its items read back.
		app.onCreateOptionsMenu(menu);

		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
			// Every item is selected in order and must report that it was handled.
			assertTrue(app.onOptionsItemSelected(menu.getItem(i)));
		}

		assertEquals(Arrays.asList("Start inclusion", "Stop inclusion", "Start exclusion", "Stop exclusion"), titles);
		// Network-level commands carry the prefix 1.
		String cmd = "1:<MESSAGE TYPE=\"COMMAND\" VALUE=\"%s\" LEVEL=\"NETWORK\"></MESSAGE>";
		assertEquals(Arrays.asList(String.format(cmd, "INCLUSION_START"), String.format(cmd, "INCLUSION_STOP"),
				String.format(cmd, "EXCLUSION_START"), String.format(cmd, "EXCLUSION_STOP")), sent());
	}

	@Test
	public void slideOutMenuOpensTheFourScreensWithHomeAndStationIds() {
		ZwaveRemote app = connected();
		String[] entries = { "Add or remove devices", "Manage network", "Manage devices", "Control devices" };
		Class<?>[] screens = { AddRemoveDevice.class, ManageNetwork.class, ManageDevice.class, ControlDevice.class };

		for (int i = 0; i < entries.length; i++) {
			// The slide menu is started afresh for each entry, since picking an entry finishes it.
			app.findViewById(R.id.controlMenuBtn).performClick();
			Intent slide = shadowOf(app).getNextStartedActivity();
			assertEquals(SlideMenuActivity.class.getName(), slide.getComponent().getClassName());
			SlideMenuActivity menu = Robolectric.buildActivity(SlideMenuActivity.class, slide).setup().get();
			// find looks the entry up by its text among the menu's views.
			View entry = find(menu.getWindow().getDecorView(), entries[i]);
			assertNotNull(entries[i], entry);
			entry.performClick();
			// Idling for one second of main-looper time also runs work that the click scheduled
			// with a delay, not just work due now.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

			assertTrue(menu.isFinishing());
			// The slide menu must be finishing, and the next started screen carries both ids as
			// extras.
			Intent screen = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), screen.getComponent().getClassName());
			assertEquals(HOME + " " + STATION, screen.getStringExtra("homeId") + " " + screen.getStringExtra("zwaveId"));
		}
	}

	@Test
	public void scenesButtonOpensScenesThatSwitchOne() {
		ZwaveRemote app = connected();
		// This button opens the scenes screen.
		app.findViewById(R.id.ButtonNo).performClick();
		Intent scenes = shadowOf(app).getNextStartedActivity();
		assertEquals(ZwaveSceneUI.class.getName(), scenes.getComponent().getClassName());
		ZwaveSceneUI screen = Robolectric.buildActivity(ZwaveSceneUI.class, scenes).setup().get();
		Mjview.sent.clear();

		// The push comes after the scenes screen is built and gives it its scenes: Night starts
		// active and Away does not.
		push(DEVICES);
		ListView list = screen.getListView();
		shadowOf(list).populateItems();
		View night = list.getChildAt(0);
		assertEquals("Night Active", text(night.findViewById(R.id.sceneName)) + " " + text(night.findViewById(R.id.sceneStatus)));
		assertEquals("Away Not Active", text(list.getChildAt(1).findViewById(R.id.sceneName)) + " "
				+ text(list.getChildAt(1).findViewById(R.id.sceneStatus)));
		night.findViewById(R.id.statusLayout).performClick();
		// Activating an already active scene sends STATUS 0 for it, under the prefix 0.
		night.findViewById(R.id.activeBtn).performClick();

		assertEquals(Arrays.asList("0:<SCENE NAME=\"Night\"><PROP NAME=\"STATUS\">0</PROP></SCENE>"), sent());
		// A push with Night's status 0 turns its row to Not Active; the list is populated again to
		// read it.
		push(DEVICES.replace("\"Night\" STATUS=\"1\"", "\"Night\" STATUS=\"0\""));
		shadowOf(list).populateItems();
		assertEquals("Not Active", text(list.getChildAt(0).findViewById(R.id.sceneStatus)));
	}

	private ZwaveRemote launch() {
		// setup runs the activity through create, start and resume. The controller is kept for
		// teardown, and idling runs the work posted at startup.
		ActivityController<ZwaveRemote> controller = Robolectric.buildActivity(ZwaveRemote.class).setup();
		opened.add(controller);
		ZwaveRemote app = controller.get();
		ShadowLooper.idleMainLooper();
		return app;
	}

	/** Opens the app with a saved station, connects to it, and lets the station push its devices. */
	private ZwaveRemote connected() {
		// The entry is written before launch so that the chooser lists it at position 0.
		// createEntry takes the name, the station id and two empty strings.
		DeviceDB db = new DeviceDB(RuntimeEnvironment.getApplication());
		db.open();
		db.createEntry("Home", STATION, "", "");
		db.close();
		ZwaveRemote app = launch();
		Dialog choose = ShadowDialog.getLatestDialog();
		pick(choose, R.id.savedCamList, 0);
		click(choose, R.id.bConnect);
		// Connecting sets Mjview's target to the saved station id before the devices are pushed.
		assertEquals(STATION, Mjview.getTargetCameraID());
		push(DEVICES);
		return app;
	}

	/** Stores a device's row through the provider, as an earlier session or screen did. */
	private static void store(int nodeId, String name, String cmdClasses) {
		ContentValues values = new ContentValues();
		// senderId is the station id and homeId the home id, the pair storedDevices filters on;
		// cmdClasses may be null.
		values.put("senderId", STATION);
		values.put("homeId", HOME);
		values.put("nodeId", nodeId);
		values.put("deviceName", name);
		values.put("cmdClasses", cmdClasses);
		RuntimeEnvironment.getApplication().getContentResolver().insert(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, values);
	}

	private static void push(String xml) {
		// arg1 is 2 and arg2 is the XML length, with the XML as the object. Idling the looper
		// makes the screen handle the push before the caller asserts.
		Mjview.getHandler().obtainMessage(ZwaveRemote.MESSAGE_STATUS_UPDATE, 2, xml.length(), xml).sendToTarget();
		ShadowLooper.idleMainLooper();
	}

	private static void click(Dialog dialog, int id) {
		// performClick returns false when the view has no click listener, and that fails the test.
		assertTrue(dialog.findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/**
	 * The row is clicked by position with a null view, and the position is also passed as its id.
	 */
	private static void pick(Dialog dialog, int listId, int position) {
		((AdapterView<?>) dialog.findViewById(listId)).performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static List<String> rows(Dialog dialog, int listId) {
		ListView list = (ListView) dialog.findViewById(listId);
		// populateItems must run first, since only it adds the children. Each row's text is read
		// whole.
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(text(list.getChildAt(i)));
		return rows;
	}

	/** The device rows the list shows, by name, after the logo row. */
	private static List<String> names(ZwaveRemote app) {
		ListView list = app.getListView();
		shadowOf(list).populateItems();
		List<String> names = new ArrayList<String>();
		// Starts at 1 to skip the logo row at child 0.
		for (int i = 1; i < list.getChildCount(); i++)
			names.add(text(list.getChildAt(i).findViewById(R.id.deviceName)));
		return names;
	}

	private static View row(ZwaveRemote app, String name) {
		ListView list = app.getListView();
		// The +1 makes up for the skipped logo row: Plug, at index 1 in names, is child 2. A
		// missing name gives -1 and so returns the logo row.
		return list.getChildAt(names(app).indexOf(name) + 1);
	}

	private static List<String> tabs(ZwaveRemote app) {
		// Each child of the zoneList bar is a tab, read as its text.
		LinearLayout bar = (LinearLayout) app.findViewById(R.id.zoneList);
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++)
			tabs.add(text(bar.getChildAt(i)));
		return tabs;
	}

	private static void tab(ZwaveRemote app, String name) {
		LinearLayout bar = (LinearLayout) app.findViewById(R.id.zoneList);
		// The tab clicked is the child at the index its text has among the tabs.
		bar.getChildAt(tabs(app).indexOf(name)).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static List<String> storedDevices() {
		List<String> rows = new ArrayList<String>();
		// Only rows for this home and station, sorted by nodeId, with nodeId read as text.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI,
				null, "homeId = ? and senderId = ?", new String[] { HOME, STATION }, "nodeId");
		while (c.moveToNext())
			rows.add(c.getString(c.getColumnIndex("nodeId")) + " " + c.getString(c.getColumnIndex("deviceName")));
		c.close();
		return rows;
	}

	private static ListView listIn(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		// Searches depth first and returns the first ListView found, or null when there is none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** Drags the bar's thumb to its far end, as a finger does. */
	private static void slideToEnd(SeekBar bar) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at x 10000 with no move between them, far beyond the bar's width, so
		// the thumb lands at the maximum. Both events share one timestamp.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10000, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10000, 1, 0));
		ShadowLooper.idleMainLooper();
	}
}
