// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps;

/** The map's UI settings; each setter only stores its value. */
public class UiSettings {

	private boolean zoomGesturesEnabled = true;
	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = false;
	private boolean compassEnabled = true;
	private boolean rotateGesturesEnabled = true;

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}
