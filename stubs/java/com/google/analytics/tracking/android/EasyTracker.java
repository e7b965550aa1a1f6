package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker (a tracking service these machines lack):
 * keeps the hits it is given in memory and logs them; nothing leaves the machine.
 */
public class EasyTracker {
	private static EasyTracker instance;
	private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.d("EasyTracker", "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.d("EasyTracker", "stop " + activity.getClass().getSimpleName());
	}

	public void send(Map<String, String> hit) {
		hits.add(hit);
		Log.d("EasyTracker", String.valueOf(hit));
	}

	public List<Map<String, String>> getHits() {
		return hits;
	}
}
