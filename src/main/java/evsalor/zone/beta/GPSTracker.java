package evsalor.zone.beta;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's own location for a player whose server place is unknown.
 */
public class GPSTracker {

	private final LocationManager locationManager;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The freshest fix that the GPS or the network provider last gave, or null when neither has one.
	 */
	public Location getLocation() {
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = locationManager.getLastKnownLocation(provider);
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}
		return best;
	}
}
