/*
 * Keeps one shared instance that binds to the Android service JNService and tracks what it reports
 * in two places: mNodes, the service's node map keyed by address host name, and the static
 * zigbeeClientInfoList of ZigbeeDevice records matched to nodes by node id. Call init() first,
 * because it builds the listener and the connection that startService() binds with and uninit()
 * unbinds. Once connected, each node event refreshes the records' node references and drops
 * records for removed ids. It also notifies ZwaveRemote, then the optional ZCallback.
 */
package com.ixvanex.orcas.zwave.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ixvanex.orcas.zwave.remote.ui.ZwaveRemote;
import com.ixvanex.orcas.zwave.zigbee.node.JNNode;
import com.ixvanex.orcas.zwave.zigbee.service.JNService;
import com.ixvanex.orcas.zwave.zigbee.service.JNServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Zigbee {
	/**
	 * Set in onServiceConnected and cleared on disconnect or uninit; isInitialized() and
	 * updateNodeList() test it for null.
	 */
	private JNService mJNService = null;
	/**
	 * Replaced by the service's own map on connect, so entries put here earlier are dropped;
	 * isDeviceFound() and getNodeList() read it.
	 */
	HashMap<String, JNNode> mNodes = new HashMap<String, JNNode>();
	private ServiceConnection mJNServiceConn = null;
	private JNServiceListener mJNServiceListener = null;
	private static Zigbee singleton = new Zigbee();
	public static final int ZIGBEE_ADD_NODE_MESSAGE = 101;
	/**
	 * Static, so entries outlive uninit and later rebinds; the app's own list of the bulbs it
	 * shows, ZwaveRemote.savedZigbeeList, is this same list.
	 */
	public static ArrayList<ZigbeeDevice> zigbeeClientInfoList = new ArrayList();
	private ZCallback cb = null;

	/**
	 * This class used to communicate with zigbee devices we connected to this
	 * controller..
	 */

	private Zigbee() {
	}

	public static Zigbee getInstance() {
		return singleton;
	}

	public interface ZCallback {
		public void onNodeAdded(JNNode node);

		public void onNodeRemoved(String id);
	}

	/**
	 * Builds a record but does not add it to the list; returns null if any argument is null.
	 */
	public ZigbeeDevice addNewClientInfo(final JNNode node, String prodName,
			String zName) {
		ZigbeeDevice info = null;
		if (node != null && prodName != null && zName != null) {

			info = new ZigbeeDevice();
			info.node = node;
			info.gType = "MULTILEVEL_SWITCH";
			info.name = prodName;
			info.node = node;

			info.productID = node.getProductId();
			info.mId = node.getNodeId();
		}
		return info;
	}

	/**
	 * Linear scan comparing node ids, skipping records that have no node; an empty list gives
	 * false.
	 */
	public boolean isNodeAdded(JNNode node) {
		if (zigbeeClientInfoList.size() > 0) {
			boolean val = false;
			for (int i = 0; i < zigbeeClientInfoList.size(); i++) {
				JNNode tmp = zigbeeClientInfoList.get(i).node;
				if(tmp != null && tmp.getNodeId().equals(node.getNodeId())) {
					val = true;
					break;
				}
			}
			return val;
		}
		return false;
	}

	public int getTotDevice() {
		return zigbeeClientInfoList.size();
	}

	public ArrayList<ZigbeeDevice> getZigbeeClientInfoList() {
		return zigbeeClientInfoList;
	}

	/**
	 * Matches on mId, the id string that onNodeRemoved receives; a null id removes nothing.
	 */
	public void removeNode(String val) {
		if (zigbeeClientInfoList != null)
			for (int i = 0; i < zigbeeClientInfoList.size(); i++) {
				ZigbeeDevice client = zigbeeClientInfoList.get(i);
				if (val != null && client.mId.equals(val)) {
					_Debug("removed=====" + val);
					zigbeeClientInfoList.remove(i);
				}
			}

	}

	/**
	 * Scans the whole list, so with duplicate ids the last match wins; null when nothing matches.
	 */
	public ZigbeeDevice getClientInfo(String val) {
		ZigbeeDevice ret = null;
		if (zigbeeClientInfoList != null)
			for (int i = 0; i < zigbeeClientInfoList.size(); i++) {
				ZigbeeDevice client = zigbeeClientInfoList.get(i);
				if (val != null && client.mId.equals(val))
					ret = client;
			}
		return ret;
	}

	public boolean isInitialized() {
		return (mJNService != null);
	}

	/**
	 * Only builds the listener and connection; nothing is bound until startService(), and after
	 * uninit() this must run again.
	 */
	public void init() {
		mJNServiceListener = new JNServiceListener() {

			@Override
			public void onNodeAdded(JNNode node) {
				// A later node with the same host name replaces the earlier entry.
				mNodes.put(node.getAddress().getHostName(), node);
				
				_Debug( "node added==============" + node.getAddress().getHostName()
						+ " addr=" + node.getAddress().getAddress());
					
				// Runs before the UI check and the callback, so matching records already hold the
				// new node object when those run.
				updateNodeList();
				ZwaveRemote.checkZigbeeDevices();
				if(cb != null)
					cb.onNodeAdded(node);
			}

			@Override
			public void onNodeRemoved(String node) {
				_Debug("==================onNodeRemoved: node="
						+ node);
				updateNodeList();
				removeNode(node);
				if(cb != null)
					cb.onNodeRemoved(node);
			}
		};

		mJNServiceConn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mJNService.removeJNServiceListener();
				mJNService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mJNService = ((JNService.JNServiceBinder) service).getService();
				mJNService.addJNServiceListener(mJNServiceListener);
				mNodes = mJNService.getNodes();
			}
		};

	}

	/**
	 * Starting the service as well as binding keeps it running after an unbind, until something
	 * stops it.
	 */
	public void startService(Context context) {
		context.startService(new Intent(context, JNService.class));
		context.bindService(new Intent(context, JNService.class),
				mJNServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Clears mJNService directly because onServiceDisconnected is not called for a normal unbind;
	 * the device list and mNodes are kept.
	 */
	public void uninit(Context context) {
		context.unbindService(mJNServiceConn);

		mJNService = null;
		mJNServiceConn = null;
		mJNServiceListener = null;
	}

	/**
	 * Points each record at the service's current JNNode with the same id; it adds or removes no
	 * records and does nothing while unconnected.
	 */
	public void updateNodeList() {
		if (mJNService != null) {
			ArrayList<JNNode> nodeList = getNodeList();
			if (nodeList.size() > 0) {
				for (int i = 0; i < nodeList.size(); i++) {
					JNNode node = nodeList.get(i);
					for (int j = 0; j < zigbeeClientInfoList.size(); j++) {
						ZigbeeDevice client = zigbeeClientInfoList.get(j);
						if (node.getNodeId()!= null && 
								client.mId.equals(node.getNodeId())) {
							client.node = node;
						}
					}
				}

			}
		}
	}

	/**
	 * Adds a record holding only node, id and the MULTILEVEL_SWITCH type, at most once per node
	 * id.
	 */
	public void addNewNode(JNNode node) {
		// prevent duplicate addition
		if (zigbeeClientInfoList.size() == 0 || !isNodeAdded(node)) {
			
			ZigbeeDevice zInfo = new ZigbeeDevice();
			zInfo.node = node;
			zInfo.mId = node.getNodeId();
			zInfo.gType = "MULTILEVEL_SWITCH";
			zigbeeClientInfoList.add(zInfo);
		}
	}

	public JNService getService() {
		return mJNService;
	}

	/**
	 * Counts mNodes, the service's nodes, not the records in zigbeeClientInfoList.
	 */
	public boolean isDeviceFound() {
		_Debug("mNodes size===================" + mNodes.size());
		return mNodes.size() > 0;
	}

	/**
	 * Copies the map's values into a new list on each call, in HashMap order, which is
	 * unspecified.
	 */
	public ArrayList<JNNode> getNodeList() {
		ArrayList<JNNode> nodeList = new ArrayList();
		Set<Map.Entry<String, JNNode>> mapSet = mNodes
				.entrySet();
		Iterator<Map.Entry<String, JNNode>> mapIterator = mapSet.iterator();
		while (mapIterator.hasNext()) {
			Map.Entry<String, JNNode> mapEntry = mapIterator
					.next();
			JNNode node = mapEntry.getValue();
			nodeList.add(node);


		}
		return nodeList;
	}

	public void _Debug(String msg) {
		Log.d("Zigbee", msg);
	}
	
	/**
	 * Single slot: a new callback replaces the old one, and null stops forwarding.
	 */
	public void setCallback(ZCallback cb) {
		this.cb = cb;
	}

}
