package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Crashlytics crash reporter: keeps and logs the keys it is given, sends nothing. */
public class Crashlytics {

	public static final Map<String, String> keys = new HashMap<String, String>();

	public static void start(Context context) {
		Log.d("Crashlytics", "start");
	}

	public static void setString(String key, String value) {
		keys.put(key, value);
		Log.d("Crashlytics", key + " = " + value);
	}
}
