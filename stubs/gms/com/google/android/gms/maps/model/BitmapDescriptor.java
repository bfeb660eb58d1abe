// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker icon, made by BitmapDescriptorFactory; it holds the bitmap. */
public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
