package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's tracker: keeps and logs the hits and the activity starts and
 * stops it is given, sends nothing.
 */
public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public final List<String> activities = new ArrayList<String>();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void activityStart(Activity activity) {
		activities.add("start " + activity.getClass().getSimpleName());
		Log.d("EasyTracker", "activityStart " + activity);
	}

	public void activityStop(Activity activity) {
		activities.add("stop " + activity.getClass().getSimpleName());
		Log.d("EasyTracker", "activityStop " + activity);
	}

	public void send(Map<String, String> params) {
		hits.add(params);
		Log.d("EasyTracker", "send " + params);
	}
}
