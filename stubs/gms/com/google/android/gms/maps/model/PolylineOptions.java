// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps.model;

public final class PolylineOptions {

	public PolylineOptions() {

	}

	public PolylineOptions add(LatLng... points) {
		return this;
	}

	/** Line width in pixels. */
	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
