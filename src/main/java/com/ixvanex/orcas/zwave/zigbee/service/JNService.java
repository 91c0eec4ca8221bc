/*
 * Runs an Android service that reads a host address from a file, opens a JenNet-IP network at that
 * address and keeps discovered nodes as JNNode objects keyed by host name. If no address is read
 * or the network cannot be created, it schedules its own restart 30 seconds later and stops. The
 * library reports nodes through nodeAdded and nodeRemoved: additions are posted to one handler
 * thread that wraps and stores them, while removals drop the entry at once. Bulb on/off commands
 * and cache saves go through the same thread. Bound clients reach the instance through
 * JNServiceBinder and register one JNServiceListener.
 */
package com.ixvanex.orcas.zwave.zigbee.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.ui.ZwaveRemote;
import com.ixvanex.orcas.zwave.zigbee.module.BulbControlModule;
import com.ixvanex.orcas.zwave.zigbee.node.BulbNode;
import com.ixvanex.orcas.zwave.zigbee.node.JNNode;
import com.ixvanex.orcas.zwave.zigbee.persist.XmlPersistence;
import com.ralvelor.jip.JIP;
import com.ralvelor.jip.JIPImpl;
import com.ralvelor.jip.PacketHandlerIPv6;
import com.ralvelor.jip.exception.JipException;
import com.ralvelor.jip.exception.JipTimeoutException;
import com.ralvelor.jip.service.JenNetIPNetwork;
import com.ralvelor.jip.service.Node;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class JNService extends Service implements JenNetIPNetwork.NodeDiscoveryListener {

	private static final String TAG = "JNService";

	/**
	 * Only the first line of this file is read, and it is used as the host address.
	 */
	private static final String ADDRESS_FILE = "/tmp/6LoWPANd.tun0";

	/**
	 * Both cache file names are joined to the app's files directory in onCreate to build the
	 * XmlPersistence paths.
	 */
	public static final String NETWORK_CACHE_FILE = "jip_cache_network.xml";

	public static final String DEFINITIONS_CACHE_FILE = "jip_cache_definitions.xml";

	private final IBinder mBinder = new JNServiceBinder();

	/**
	 * Becomes true only after createNetwork succeeds in onCreate; no shown code sets it back to
	 * false.
	 */
	private boolean mIsNetworkConnected = false;

	/**
	 * Keyed by the host name of each node's address; nodeRemoved and the handler thread lock on
	 * this map while changing or iterating it.
	 */
	private HashMap<String, JNNode> mNodes = new HashMap<String, JNNode>();

	private JNServiceHandlerThread mHandlerThread;

	/**
	 * Holds one listener; addJNServiceListener replaces any earlier one.
	 */
	private JNServiceListener mJnServiceListener;

	private boolean mDefinitionsCacheLoaded = false;

	private String mAddress;

	private com.ralvelor.jip.service.Service mJipService;

	private JenNetIPNetwork mJipNetwork;

	XmlPersistence mPersistance;

	/**
	 * Schedules a one-shot start of this service 30000 ms from now on the elapsed-realtime clock,
	 * waking the device; with the same request code 0 and intent, a repeated call replaces the
	 * earlier alarm.
	 */
	public static void setAlarm(Context context) {
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, JNService.class),
				0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30000, pendingIntent);
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");

		// Gives "" when the file is missing or cannot be read, and null when the file is empty,
		// since readLine returns null at end of stream; isEmpty covers both cases.
		mAddress = readAddress();

		if (TextUtils.isEmpty(mAddress)) {
			setAlarm(this);
			// Stopping after setting the alarm makes the service retry in 30 s instead of running
			// without a network.
			stopSelf();
		} else {
			mPersistance = new XmlPersistence(getFilesDir().getAbsolutePath() + "/" + NETWORK_CACHE_FILE,
					getFilesDir().getAbsoluteFile() + "/" + DEFINITIONS_CACHE_FILE);

			mJipService = new com.ralvelor.jip.service.Service(new JIPImpl(new PacketHandlerIPv6()));

			if (mJipNetwork == null) {
				try {
					mJipNetwork = mJipService.createNetwork(new InetSocketAddress(mAddress, JIP.DEFAULT_PORT));
				} catch (JipException e) {

					Log.e(TAG, e.getMessage(), e);

					setAlarm(this);
					stopSelf();

					// Returning here leaves mHandlerThread null, which onDestroy checks before
					// quitting it.
					return;
				}
			}

			mIsNetworkConnected = true;

			// The handler thread exists before monitoring starts, so an early nodeAdded callback
			// finds it.
			mHandlerThread = new JNServiceHandlerThread("JNServiceHandlerThread");
			mHandlerThread.start();

			// Monitoring reports nodes to this object's nodeAdded and nodeRemoved; the interval is
			// set to 5000 after monitoring has started.
			mJipNetwork.startMonitoring(this);
			mJipNetwork.setMonitorInterval(5000);

			discover();
		}
	}

	/**
	 * Runs discoverNodes on its own thread so that onCreate does not wait for it; any nodes found
	 * come back through nodeAdded.
	 */
	private void discover() {
		Thread t = new Thread() {
			public void run() {
				mJipNetwork.discoverNodes();
			}
		};

		t.start();
	}

	/**
	 * The network is shut down before the service that created it; quitting the handler thread
	 * drops pending messages, such as a delayed bulb-off or cache save.
	 */
	@Override
	public void onDestroy() {
		if (mJipNetwork != null) {
			mJipNetwork.shutdown();
		}

		if (mJipService != null) {
			mJipService.shutdown();
		}

		if (mHandlerThread != null) {
			mHandlerThread.quit();
		}

		Log.d(TAG, "onDestroy!!!!!!!!!!!!!!!!!!!");


		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id that showNotification posts under, so that notification is removed.
		notificationManager.cancel(R.string.notifaction_service_started);

	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * Gives a locally bound client the running service instance itself.
	 */
	public class JNServiceBinder extends Binder {
		public JNService getService() {
			return JNService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Posts a notification that opens ZwaveRemote; the string resource id doubles as the
	 * notification id.
	 */
	private void showNotification() {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		builder.setContentTitle(getString(R.string.notifaction_service_started));

		Intent resultIntent = new Intent(this, ZwaveRemote.class);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

		builder.setContentIntent(resultPendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(R.string.notifaction_service_started, builder.getNotification());
	}



	@Override
	public void nodeAdded(Node node) {

		Log.d(TAG, "nodeAdded: " + node.toString());

		// The controller is recognised by its host name matching the address from the file,
		// compared without regard to case.
		if (mAddress.equalsIgnoreCase(node.getAddress().getHostName())) {
			// Do nothing for Controller node
			Log.d(TAG, "Controller node, ignore");
		} else {
			// Handed to the handler thread, which wraps and stores the node 2000 ms later.
			mHandlerThread.addNode(node);
		}
	}

	@Override
	public void nodeRemoved(Node node) {

		Log.d(TAG, "nodeRemoved: " + node.toString());

		// The host name is the same key MSG_ADD_NODE uses when storing the node.
		String id = node.getAddress().getHostName();

		// Locks mNodes itself, as the bulb messages do while they iterate it.
		synchronized (mNodes) {
			mNodes.remove(id);
		}

		// Runs on the thread that delivers nodeRemoved, whereas onNodeAdded is called on the
		// handler thread.
		if (mJnServiceListener != null) {
			mJnServiceListener.onNodeRemoved(id);
		}
	}

	public void addJNServiceListener(JNServiceListener listener) {

		mJnServiceListener = listener;
	}

	public void removeJNServiceListener() {

		mJnServiceListener = null;
	}

	public boolean isNetworkConnected() {
		return mIsNetworkConnected;
	}

	/**
	 * Returns the live map, not a copy, so changes made by the handler thread and nodeRemoved show
	 * through to the caller.
	 */
	public HashMap<String, JNNode> getNodes() {
		return mNodes;
	}

	/**
	 * Looks up without locking and returns null for an unknown id.
	 */
	public JNNode getNodeById(String id) {

		return mNodes.get(id);
	}

	/**
	 * Every message is handled in order on this one thread; mHandler exists once start returns.
	 */
	public class JNServiceHandlerThread extends HandlerThread implements Handler.Callback {

		public static final int MSG_BULBS_OFF = 1;

		public static final int MSG_BULB_OFF = 2;

		public static final int MSG_BULBS_ON = 3;

		public static final int MSG_BULB_ON = 4;

		public static final int MSG_SAVE_DEFINITION_CACHE = 7;

		public static final int MSG_SAVE_NETWORK_CACHE = 8;

		public static final int MSG_ADD_NODE = 9;

		private Handler.Callback mCallback;

		private Handler mHandler;

		public JNServiceHandlerThread(String name) {
			super(name);
		}

		public void setCallback(Handler.Callback cb) {
			mCallback = cb;
		}

		@Override
		public void start() {
			super.start();
			// getLooper waits for the looper, so mHandler is set before start returns.
			mHandler = new Handler(getLooper(), this);
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the handler thread for every message; it returns true for each code,
			// including unknown ones.
			JNNode node;
			BulbNode bulb;

			switch (msg.what) {
			case MSG_BULBS_OFF:
				// The size is read before locking only to skip an empty map; the loop itself runs
				// under the lock.
				if (mNodes.size() > 0) {
					synchronized (mNodes) {
						Iterator<String> keyIterator = mNodes.keySet().iterator();
						while (keyIterator.hasNext()) {
							// Values are never null, because MSG_ADD_NODE stores only non-null
							// nodes.
							node = mNodes.get(keyIterator.next());
							if (node.isBulb()) {
								bulb = (BulbNode) node;
								bulb.setBulbControlMode(BulbControlModule.Mode.OFF);
							}
						}
					}
				}
				break;
			case MSG_BULB_OFF:
				// msg.obj holds the id string given to turnOffBulb or turnOnAndOffBulb.
				String idOff = (String) msg.obj;

				synchronized (mNodes) {
					// An id that is not in the map (a removed node) gives null here.
					node = mNodes.get(idOff);
					if (node != null && node.isBulb()) {
						bulb = (BulbNode) node;
						bulb.setBulbControlMode(BulbControlModule.Mode.OFF);
					}
				}
				break;
			case MSG_BULBS_ON:
				if (mNodes.size() > 0) {
					synchronized (mNodes) {
						Iterator<String> keyIterator = mNodes.keySet().iterator();
						while (keyIterator.hasNext()) {
							node = mNodes.get(keyIterator.next());
							if (node.isBulb()) {
								bulb = (BulbNode) node;
								bulb.setBulbControlMode(BulbControlModule.Mode.ON);
							}
						}
					}
				}
				break;
			case MSG_BULB_ON:
				String idON = (String) msg.obj;

				synchronized (mNodes) {
					node = mNodes.get(idON);
					if (node != null && node.isBulb()) {
						bulb = (BulbNode) node;
						bulb.setBulbControlMode(BulbControlModule.Mode.ON);
					}
				}
				break;

			case MSG_SAVE_DEFINITION_CACHE:
				Log.d(TAG, "Save Definitions");
				// Reached 120000 ms after the most recent saveDefinitionCache call.
				mPersistance.saveDefinitions(mJipService.getCache());
				break;

			case MSG_SAVE_NETWORK_CACHE:
				mPersistance.saveNetwork(mJipNetwork);

				break;

			case MSG_ADD_NODE:
				Node pNode = (Node) msg.obj;
				// A null result means the node is not stored and the listener is not told.
				JNNode jnn = JNNode.createJNNode(pNode);
				if (jnn != null) {
					synchronized (mNodes) {
						// A second node with the same host name replaces the earlier entry.
						mNodes.put(jnn.getAddress().getHostName(), jnn);
					}

					if (mJnServiceListener != null) {
						mJnServiceListener.onNodeAdded(jnn);
					}
				}
				break;
			default:
				break;
			}

			return true;
		}

		/**
		 * Clears all pending bulb commands so that only the newest one takes effect;
		 * turnOffAllBulbs after turnOnAndOffBulb("a") removes the delayed off for "a" before
		 * sending the off for all bulbs.
		 */
		private void removeBulbMessages() {

			mHandler.removeMessages(MSG_BULBS_OFF);
			mHandler.removeMessages(MSG_BULB_OFF);
			mHandler.removeMessages(MSG_BULBS_ON);
			mHandler.removeMessages(MSG_BULB_ON);
		}

		public void turnOffAllBulbs() {

			removeBulbMessages();

			mHandler.sendEmptyMessage(MSG_BULBS_OFF);
		}

		public void turnOffBulb(String id) {

			// An empty or null id queues nothing and leaves pending bulb messages in place.
			if (!TextUtils.isEmpty(id)) {
				removeBulbMessages();

				Message msg = Message.obtain(null, MSG_BULB_OFF, id);

				mHandler.sendMessage(msg);
			}
		}

		public void turnOnAllBulbs() {

			removeBulbMessages();

			mHandler.sendEmptyMessage(MSG_BULBS_ON);
		}

		public void turnOnBulb(String id) {

			if (!TextUtils.isEmpty(id)) {
				removeBulbMessages();

				Message msg = Message.obtain(null, MSG_BULB_ON, id);

				mHandler.sendMessage(msg);
			}
		}

		/**
		 * turnOnAllBulbs clears the queue and sends ON now, then OFF is queued for 15000 ms later;
		 * any bulb command inside those 15 s removes that delayed OFF.
		 */
		public void turnOnAndOffAllBulbs() {

			turnOnAllBulbs();

			mHandler.sendEmptyMessageDelayed(MSG_BULBS_OFF, 15000);
		}

		public void turnOnAndOffBulb(String id) {

			if (!TextUtils.isEmpty(id)) {
				// turnOnBulb checks the id again, and this outer check keeps an OFF from being
				// queued for an empty id.
				turnOnBulb(id);

				Message msg = Message.obtain(null, MSG_BULB_OFF, id);

				mHandler.sendMessageDelayed(msg, 15000);
			}
		}

		/**
		 * Each call restarts the 120000 ms wait, so one save runs only after two minutes with no
		 * new request.
		 */
		public void saveDefinitionCache() {
			mHandler.removeMessages(MSG_SAVE_DEFINITION_CACHE);
			mHandler.sendEmptyMessageDelayed(MSG_SAVE_DEFINITION_CACHE, 120000);
		}

		public void saveNetworkCache() {
			// Sent at once with no removal, so every call queues its own save.
			mHandler.sendEmptyMessage(MSG_SAVE_NETWORK_CACHE);
		}


		public void addNode(Node node) {
			Message msg = Message.obtain(null, MSG_ADD_NODE);
			msg.obj = node;
			// The node is wrapped and stored only after a 2000 ms delay.
			mHandler.sendMessageDelayed(msg, 2000);
		}
	}

	/**
	 * Returns the first line of ADDRESS_FILE decoded as UTF-8; a missing or unreadable file is
	 * logged and gives "".
	 */
	private String readAddress() {

		String address = "";
		InputStream fis;
		try {
			fis = new FileInputStream(ADDRESS_FILE);

			BufferedReader br = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));

			address = br.readLine();

			br.close();
			fis.close();

		} catch (FileNotFoundException e) {

			Log.w(TAG, e.getMessage(), e);
		} catch (IOException e) {

			Log.w(TAG, e.getMessage(), e);
		}

		Log.d(TAG, "readAddress: " + address);
		return address;
	}

	/**
	 * Logs the node and, for each of its modules, a running index, the module id in hex and the
	 * name; JIP errors are logged as warnings.
	 */
	private void printNode(Node node) {

		Log.d(TAG, node.toString());

		try {
			List<com.ralvelor.jip.service.Module> modules = node.getModules();

			com.ralvelor.jip.service.Module module;

			Iterator<com.ralvelor.jip.service.Module> iter = modules.iterator();

			int i = 0;
			while (iter.hasNext()) {
				module = iter.next();
				Log.d(TAG, "    Module " + i++ + ":");
				// An id of 255 is logged as "0xff".
				Log.d(TAG, "        ID       : 0x" + Integer.toHexString(module.getModuleId()));
				Log.d(TAG, "        Name     : " + module.getName());
			}
		} catch (JipTimeoutException e) {

			Log.w(TAG, e.getMessage(), e);
		} catch (JipException e) {

			Log.w(TAG, e.getMessage(), e);
		}
	}

}
