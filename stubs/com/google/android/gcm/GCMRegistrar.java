package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the client of the GCM push service, which no registry serves. It holds only the
 * calls the app makes and contacts nothing: register() gives this install a registration id of its
 * own and keeps it, with the registered-on-server flag, in SharedPreferences. Delivering a push
 * message is the host's part, done by a run or a test.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "gcm";
	private static final String REGISTRATION_ID = "regId";
	private static final String ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REGISTRATION_ID, "");
	}

	public static void register(Context context, String senderId) {
		// Unlike GCM, the id is stored at once, with no server call or callback.
		if (getRegistrationId(context).length() == 0)
			prefs(context).edit().putString(REGISTRATION_ID, senderId + ":" + UUID.randomUUID()).commit();
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
	}

	public static void onDestroy(Context context) {
	}
}
