// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line made by GoogleMap.addPolyline. remove() takes it out of its map's list of polylines. */
public final class Polyline {

	private final List<Polyline> owner;
	private final List<LatLng> points;
	private final float width;
	private int color;

	/** Made by GoogleMap.addPolyline: state comes from the options; owner is the map's polyline list. */
	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.owner = owner;
		this.points = new ArrayList<LatLng>(options.points);
		this.width = options.width;
		this.color = options.color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public void remove() {
		owner.remove(this);
	}
}
