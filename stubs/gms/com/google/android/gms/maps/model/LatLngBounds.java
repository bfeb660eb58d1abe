// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	private LatLngBounds() {

	}

	/** The app only creates a builder; it never adds points or builds. */
	public static final class Builder {

		public Builder() {

		}
	}
}
