// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A circle made by GoogleMap.addCircle; it keeps its radius and fill colour, and nothing draws its
 * stroke or place. remove() takes it out of its map's list of circles.
 */
public final class Circle {

	private final List<Circle> owner;
	private final double radius;
	private final int fillColor;

	/** Made by GoogleMap.addCircle: state comes from the options; owner is the map's circle list. */
	public Circle(CircleOptions options, List<Circle> owner) {
		this.owner = owner;
		this.radius = options.radius;
		this.fillColor = options.fillColor;
	}

	public void setStrokeWidth(float width) {
	}

	public void setStrokeColor(int color) {
	}

	public void setCenter(LatLng center) {
	}

	public double getRadius() {
		return radius;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void remove() {
		owner.remove(this);
	}
}
