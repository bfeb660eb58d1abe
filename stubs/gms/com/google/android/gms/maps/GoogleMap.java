// Stand-in for the Google Maps library for this project: only the members the app calls.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing: it keeps the markers, circles and polylines added to it, its map
 * type, its camera position and its camera-change listener. Nobody taps it, so the other
 * listeners and the my-location layer are taken and not kept. Callbacks run on the main looper.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	private Handler handler = null;
	private final UiSettings uiSettings = new UiSettings();

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();

	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 16);

	private OnCameraChangeListener onCameraChangeListener = null;

	public GoogleMap() {

	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	/**
	 * The stand-in has no location layer, so nothing ever gives it a location: always null.
	 */
	public Location getMyLocation() {
		return null;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	/** The map reports itself loaded once: the callback is posted to the main looper. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback == null) {
			return;
		}
		mainHandler().post(new Runnable() {
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, circles);
		circles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(polylines);
		polylines.add(polyline);
		return polyline;
	}

	/** The live list of markers on the map. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** The live list of circles on the map. */
	public List<Circle> getCircles() {
		return circles;
	}

	/** The live list of polylines on the map. */
	public List<Polyline> getPolylines() {
		return polylines;
	}

	/**
	 * After durationMs on the main looper: moves the camera to the update's position, then calls
	 * the camera-change listener (if set), then callback.onFinish() (if callback is not null).
	 */
	public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
		mainHandler().postDelayed(new Runnable() {
			public void run() {
				cameraPosition = update.position;
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(cameraPosition);
				}
				if (callback != null) {
					callback.onFinish();
				}
			}
		}, durationMs);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** Made on first use, so a map can be made and drawn on where there is no main looper. */
	private Handler mainHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}
