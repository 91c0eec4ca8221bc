package com.ixvanex.orcas.zwave.remote;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native home-station link (libmjview, a device reached through relay servers).
 * It keeps the handler the app gives it, records each command the app sends and logs it; it
 * answers nothing by itself. The station's replies are Handler messages (what 101, arg1 2,
 * arg2 > 0, obj the XML; what 102, obj a Bundle for a station found on the LAN) that a run or a
 * test posts to getHandler(), as the device would.
 */
public class Mjview {
	private static final String TAG = "Mjview";

	/** One command sent to the station. */
	public static class Sent {
		public final int target;
		public final String xml;

		Sent(int target, String xml) {
			this.target = target;
			this.xml = xml;
		}
	}

	/** Every command sent, oldest first; a test may read and clear it. */
	public static final List<Sent> sent = Collections.synchronizedList(new ArrayList<Sent>());

	private static volatile Handler sHandler;
	private static volatile String sTargetCameraID;
	private static volatile String sCameraIP;
	private static volatile boolean sRunning;

	public static void initMjview(Handler handler) {
		sHandler = handler;
	}

	public static void setHandler(Handler handler) {
		sHandler = handler;
	}

	public static Handler getHandler() {
		return sHandler;
	}

	public static void setMyDeviceID(String id) {
		Log.d(TAG, "my device id " + id);
	}

	public static void setMainServer(String host, int port) {
		Log.d(TAG, "main server " + host + ":" + port);
	}

	public static void setAlternateServer(String host, int port) {
		Log.d(TAG, "alternate server " + host + ":" + port);
	}

	public static void setRelayType(int protocol, int relay) {
		Log.d(TAG, "relay type " + protocol + "," + relay);
	}

	public static void setConnType(int protocol, int cloud) {
		Log.d(TAG, "connection type " + protocol + "," + cloud);
	}

	public static void setReconnect(int reconnect) {
		Log.d(TAG, "reconnect " + reconnect);
	}

	public static void setTargetCameraID(String id) {
		sTargetCameraID = id;
	}

	public static String getTargetCameraID() {
		return sTargetCameraID;
	}

	public static void setCameraIP(String ip) {
		sCameraIP = ip;
	}

	public static String getCameraIP() {
		return sCameraIP;
	}

	/** Starts the link and returns at once. */
	public static void startThread() {
		sRunning = true;
		Log.d(TAG, "link to " + sTargetCameraID + " started");
	}

	public static void finishThread() {
		sRunning = false;
		Log.d(TAG, "link finished");
	}

	public static boolean isRunning() {
		return sRunning;
	}

	public static void sendStatus(int target, String xml) {
		Log.d(TAG, "send to " + target + ": " + xml);
		sent.add(new Sent(target, xml));
	}
}
