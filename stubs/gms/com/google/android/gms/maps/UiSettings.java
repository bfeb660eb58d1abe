// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps;

/** The map's UI settings; the stand-in shows no controls, so each setter changes nothing. */
public class UiSettings {

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
