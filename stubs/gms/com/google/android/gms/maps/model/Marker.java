// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker made by GoogleMap.addMarker. Equality is identity (equals is not overridden).
 * remove() takes it out of its map's list of markers.
 */
public final class Marker {

	private final List<Marker> owner;
	private LatLng position;
	private BitmapDescriptor icon = null;

	/** Made by GoogleMap.addMarker: state comes from the options; owner is the map's marker list. */
	public Marker(MarkerOptions options, List<Marker> owner) {
		this.owner = owner;
		this.position = options.position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		owner.remove(this);
	}
}
