// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.List;

/** A circle made by GoogleMap.addCircle. remove() takes it out of its map's list of circles. */
public final class Circle {

	private final List<Circle> owner;
	private LatLng center;
	private final double radius;
	private final int fillColor;
	private int strokeColor;
	private float strokeWidth;

	/** Made by GoogleMap.addCircle: state comes from the options; owner is the map's circle list. */
	public Circle(CircleOptions options, List<Circle> owner) {
		this.owner = owner;
		this.center = options.center;
		this.radius = options.radius;
		this.fillColor = options.fillColor;
		this.strokeColor = options.strokeColor;
		this.strokeWidth = options.strokeWidth;
	}

	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
	}

	public void setStrokeColor(int color) {
		this.strokeColor = color;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void remove() {
		owner.remove(this);
	}
}
