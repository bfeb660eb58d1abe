// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position = null;

	public MarkerOptions() {

	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions alpha(float alpha) {
		return this;
	}
}
