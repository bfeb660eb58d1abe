// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps.model;

public final class CircleOptions {

	double radius = 0;
	int fillColor = 0;

	public CircleOptions() {

	}

	public CircleOptions center(LatLng center) {
		return this;
	}

	/** Radius in metres. */
	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		return this;
	}

	/** Stroke width in pixels. */
	public CircleOptions strokeWidth(float width) {
		return this;
	}
}
