// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps.model;

public final class CircleOptions {

	LatLng center = null;
	double radius = 0;
	int fillColor = 0;
	int strokeColor = 0xFF000000;
	float strokeWidth = 10f;

	public CircleOptions() {

	}

	public CircleOptions center(LatLng center) {
		this.center = center;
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
		this.strokeColor = color;
		return this;
	}

	/** Stroke width in pixels. */
	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
