package com.ixvanex.orcas.zwave.remote.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;
import com.ixvanex.orcas.zwave.remote.provider.OrcasZwaveRemote;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the screen tests: the station's replies are posted to the handler the screen
 * gave Mjview (what 101, arg1 2, arg2 the length, obj the XML), as the device would.
 */
public abstract class ScreenTestSupport {
	/**
	 * Passed to screens as the homeId and zwaveId extras.
	 */
	static final String HOME = "E3F1A2B4";
	static final String STATION = "zabbccdd0001";

	/**
	 * Runs before each test and is called by tests between runs, since these lists are static and
	 * outlive the screens.
	 */
	@Before
	public void clearStation() {
		Mjview.sent.clear();
		ZwaveRemote.savedDeviceList.clear();
		ZwaveRemote.savedZigbeeList.clear();
	}

	/** Launches a screen with the home and station extras that its caller passes. */
	static <T extends Activity> T launch(Class<T> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come in name and value pairs. An Integer value goes in as an int extra, anything
		// else is cast to String. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Posts one station report, {@code <ZWAVE><MESSAGE VALUE=".." attrs>body</MESSAGE></ZWAVE>}. */
	static void reply(String value, String attrs, String body) {
		// Level is always NETWORK. attrs is inserted as is, so it must be well-formed attributes
		// or empty.
		String xml = "<ZWAVE><MESSAGE TYPE=\"STATUS\" VALUE=\"" + value + "\" LEVEL=\"NETWORK\" " + attrs + ">"
				+ body + "</MESSAGE></ZWAVE>";
		Handler handler = Mjview.getHandler();
		// arg2 is the XML's length in chars.
		handler.sendMessage(handler.obtainMessage(101, 2, xml.length(), xml));
		// The screen has handled the report by the time reply returns.
		ShadowLooper.idleMainLooper();
	}

	/** A device as the main screen holds it after the station's device list. */
	static ZwaveDevice device(int nodeId, String name, String type) {
		ZwaveDevice d = new ZwaveDevice();
		d.nodeId = nodeId;
		d.name = name;
		d.gType = type;
		// Goes into the shared static list that clearStation empties.
		ZwaveRemote.savedDeviceList.add(d);
		return d;
	}

	/** Stores a device row through the provider, as the screens do. */
	static void store(int nodeId, String name) {
		ContentValues values = new ContentValues();
		values.put("nodeId", nodeId);
		values.put("deviceName", name);
		values.put("homeId", HOME);
		values.put("senderId", STATION);
		RuntimeEnvironment.getApplication().getContentResolver().insert(OrcasZwaveRemote.ZwaveDeviceInfo.CONTENT_URI, values);
	}

	/** The commands sent since the last call. */
	static List<String> sent() {
		List<String> xml = new ArrayList<String>();
		// Locked because the screens' timers on real threads may add to the list meanwhile.
		synchronized (Mjview.sent) {
			for (Mjview.Sent s : Mjview.sent)
				xml.add(s.target + ":" + s.xml);
			Mjview.sent.clear();
		}
		return xml;
	}

	static void click(Activity screen, String label) {
		View v = find(screen.getWindow().getDecorView(), label);
		if (v == null)
			fail("no view shows " + label);
		assertTrue(v.performClick());
		ShadowLooper.idleMainLooper();
	}

	static View find(View v, String label) {
		// Only a shown view matches, so a label on a hidden page is never clicked. The first match
		// depth-first wins.
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps a grid or list entry as the user does. */
	static void pick(Activity screen, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		// No item view is passed, only the position and an id of 0.
		list.performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	/** The texts a grid or list shows once laid out. */
	static List<String> cells(Activity screen, int listId) {
		// 100 ms of looper time lets the grid lay out its cells before they are read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(texts(list.getChildAt(i)));
		return texts;
	}

	/** What a grid's cell for position 1 shows when the grid hands it the cell of position 0, as scrolling does. */
	static String recycled(Activity screen, int listId) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		Adapter adapter = list.getAdapter();
		// Position 0's cell is handed in as the cell to reuse for position 1.
		return texts(adapter.getView(1, adapter.getView(0, null, list), list));
	}

	/** The same for a screen's device grid of a plug and a dimmer. */
	static String recycled(Class<? extends Activity> screen) {
		device(2, "Plug", "BINARY_SWITCH");
		device(3, "Dimmer", "MULTILEVEL_SWITCH");
		return recycled(launch(screen, "homeId", HOME, "zwaveId", STATION), R.id.deviceList);
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		// Texts are joined depth-first without separators.
		String all = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			all += texts(((ViewGroup) v).getChildAt(i));
		return all;
	}

	static boolean shown(Activity screen, int id) {
		// True only when the view and all its parents are visible.
		return screen.findViewById(id).isShown();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for the screens' timers (real threads) up to a bound, running what they post. */
	static void await(long millis, Callable<Boolean> done) throws Exception {
		// Polls every 50 ms, idling the main looper so posted work runs. Fails once millis have
		// passed.
		long end = System.currentTimeMillis() + millis;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				fail("not done in " + millis + " ms");
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}
}
