// Stand-in for the Google Analytics library for this project: only the members the app calls.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Writes each hit to the Android log (tag "GAv4"); nothing is sent anywhere. */
public final class Tracker {

	private static final String TAG = "GAv4";

	private String screenName = null;

	Tracker() {

	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, "hit screen=" + screenName + " " + hit);
	}
}
