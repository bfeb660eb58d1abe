package evsalor.zone.beta;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the phone: Robolectric hosts the app here. It gives the device what a phone has (a
 * Google account, permissions, a location fix), builds MainActivity through create/start/resume,
 * then keeps the main looper running in real time and prints each new console line until
 * -Dseconds have passed. With -Dtaps=FILE it hands the app the taps that
 * a screen and a map would: click ID, item N, type TEXT, tap/hold/marker LAT LON, camera LAT LON
 * ZOOM, mylocation, fix LAT LON, wait SECONDS. It prints what the screen shows when that changes.
 * Nothing of the game is done here.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	static final String ACCOUNT = "pilot@example.com";

	public static void main(String[] args) {
		int failed = 0;
		for (Failure failure : new JUnitCore().run(Phone.class).getFailures()) {
			System.out.println(failure.getTrace());
			failed++;
		}
		System.exit(failed);
	}

	/**
	 * Gives the phone what it has before the app starts (granted permissions and, if any, a Google
	 * account), then starts MainActivity through create/start/resume.
	 */
	static MainActivity startApp(String account) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION,
				permission.GET_ACCOUNTS);
		if (account != null) {
			shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Stops the app's connection thread and its client. */
	static void stop(MainActivity app) {
		app.tcpClientThread.interrupt();
		if (app.tcpClient != null) {
			app.tcpClient.stopClient();
		}
	}

	/** A new GPS fix for the device's location manager. */
	static Location giveFix(double lat, double lon) {
		Application app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).simulateLocation(fix);
		return fix;
	}

	/** Lets the app's threads and the main looper run for a while of real time. */
	static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	@Test
	public void start() throws Exception {
		String account = System.getProperty("account", ACCOUNT);
		giveFix(55.7505, 37.6105);
		MainActivity app = startApp(account.isEmpty() ? null : account);

		Deque<String> taps = new ArrayDeque<String>();
		String tapFile = System.getProperty("taps", "");
		if (!tapFile.isEmpty()) {
			for (String line : Files.readAllLines(Paths.get(tapFile))) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					taps.add(line.trim());
				}
			}
		}

		long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("seconds", "60"));
		long nextTap = 0;
		int printed = 0;
		String screen = "";
		while (System.currentTimeMillis() < end) {
			run(100);
			String console = app.out.getText().toString();
			if (console.length() > printed) {
				System.out.println(console.substring(printed).trim());
				printed = console.length();
			}
			String shown = screen(app);
			if (!shown.equals(screen)) {
				System.out.println("[screen] " + shown);
				screen = shown;
			}
			if (!taps.isEmpty() && System.currentTimeMillis() >= nextTap) {
				String tap = taps.poll();
				System.out.println("[phone] " + tap);
				nextTap = System.currentTimeMillis() + act(app, tap.split("\\s+", 2));
			}
		}
		stop(app);
	}

	/** Does what the screen or the map does for one tap line; returns how long to wait after it. */
	static long act(MainActivity app, String[] tap) {
		String[] args = tap.length > 1 ? tap[1].split("\\s+") : new String[0];
		switch (tap[0]) {
		case "click":
			app.findViewById(app.getResources().getIdentifier(tap[1], "id", app.getPackageName())).performClick();
			break;
		case "item":
			app.GameBtnPanel.getChildAt(Integer.parseInt(tap[1])).performClick();
			break;
		case "type":
			((TextView) app.findViewById(R.id.in)).setText(tap[1]);
			break;
		case "tap":
			app.onMapClick(place(args));
			break;
		case "hold":
			app.onMapLongClick(place(args));
			break;
		case "marker":
			app.onMarkerClick(nearestMarker(app, place(args)));
			break;
		case "camera":
			app.onCameraChange(new CameraPosition(place(args), Float.parseFloat(args[2])));
			break;
		case "mylocation":
			app.onMyLocationButtonClick();
			break;
		case "fix":
			app.onMyLocationChange(giveFix(Double.parseDouble(args[0]), Double.parseDouble(args[1])));
			break;
		case "wait":
			return (long) (1000 * Double.parseDouble(tap[1]));
		default:
			System.out.println("[phone] unknown tap: " + tap[0]);
		}
		return 0;
	}

	/** The map that the app's map fragment shows. */
	static GoogleMap map(MainActivity app) {
		return ((MapFragment) app.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** What the player sees besides the console: mode, map, view, markers and the camera. */
	static String screen(MainActivity app) {
		GoogleMap map = map(app);
		CameraPosition camera = map.getCameraPosition();
		return ((TextView) app.findViewById(R.id.gameModeLabel)).getText() + ", "
				+ (map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? "satellite" : "normal") + " map, "
				+ (app.findViewById(R.id.map_full_layout).getVisibility() == View.VISIBLE ? "game" : "console") + " view, "
				+ map.getMarkers().size() + " markers, camera " + camera.target.latitude + "," + camera.target.longitude
				+ " zoom " + camera.zoom;
	}

	static LatLng place(String[] args) {
		return new LatLng(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
	}

	static Marker nearestMarker(MainActivity app, LatLng place) {
		Marker nearest = null;
		double best = Double.MAX_VALUE;
		for (Marker marker : map(app).getMarkers()) {
			double d = Math.hypot(marker.getPosition().latitude - place.latitude,
					marker.getPosition().longitude - place.longitude);
			if (d < best) {
				best = d;
				nearest = marker;
			}
		}
		return nearest;
	}
}
