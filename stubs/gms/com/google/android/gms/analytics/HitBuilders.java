// Stand-in for the Google Analytics library for this project: only the members the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

	private HitBuilders() {

	}

	/** Builds a screen-view hit. */
	public static class AppViewBuilder {

		public AppViewBuilder() {

		}

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
