package com.ixvanex.orcas.zwave.remote;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push messages for this app. Each message's fields (deviceId, homeId, extraData,
 * eventTypeId, eventTypeName, nodeName, nodeId, zone, dateTime) are broadcast as the Bundle "data"
 * that ZwaveRemote's receiver stores as an event.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onMessage(Context context, Intent intent) {
		Intent display = new Intent("com.ixvanex.orcas.zwave.remote.pushnotification.DISPLAY_MESSAGE");
		// The whole extras Bundle goes on as is. The action must match what the receiver registers
		// for, or the message reaches no one.
		display.putExtra("data", intent.getExtras());
		context.sendBroadcast(display);
	}
}
