// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Used in a layout as <fragment android:name="com.google.android.gms.maps.MapFragment" .../>.
 * Its view is an empty FrameLayout standing in for the map.
 */
public class MapFragment extends Fragment {

	private GoogleMap map = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/** Returns this fragment's one map, created on first call; never null. */
	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
