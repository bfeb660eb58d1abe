// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.List;

/** A line made by GoogleMap.addPolyline. remove() takes it out of its map's list of polylines. */
public final class Polyline {

	private final List<Polyline> owner;

	/** Made by GoogleMap.addPolyline; owner is the map's polyline list. */
	public Polyline(List<Polyline> owner) {
		this.owner = owner;
	}

	public void setColor(int color) {
	}

	public void remove() {
		owner.remove(this);
	}
}
