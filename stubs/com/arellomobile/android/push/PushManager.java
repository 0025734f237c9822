package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Pushwoosh client. The push service is not rebuilt: it only logs. */
public class PushManager {

	private PushManager() {
	}

	public static PushManager getInstance(Context context) {
		return new PushManager();
	}

	public void onStartup(Context context) {
		Log.d("PushManager", "onStartup");
	}

	public void registerForPushNotifications() {
		Log.d("PushManager", "registerForPushNotifications");
	}
}
