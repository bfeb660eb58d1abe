// Stand-in for the Google Analytics library for this project: only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

/** Hands out trackers that only write their hits to the Android log. */
public final class GoogleAnalytics {

	private static GoogleAnalytics instance = null;

	private GoogleAnalytics() {

	}

	/** The one instance; the context is not used. */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** configResId (e.g. R.xml.global_tracker) is not read. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
