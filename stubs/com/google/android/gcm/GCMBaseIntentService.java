package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the base of the app's GCM intent service, part of the GCM push service that no
 * registry serves. It holds only what the app's service uses: each intent it is started with is a
 * push message, handed to onMessage. Starting the service with a message is the host's part, done
 * by a run or a test.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMBaseIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		// Unlike GCM, every intent reaches onMessage.
		onMessage(getApplicationContext(), intent);
	}

	protected abstract void onMessage(Context context, Intent intent);
}
