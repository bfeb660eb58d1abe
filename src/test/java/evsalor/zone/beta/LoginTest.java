/*
 * Drives log-in from start to finish against a GameServer that World.startServer brings up before
 * each test; World.stop tears down the app and the server after it. World.startLoaded returns an
 * activity the first two tests inspect through its fields, the map and the console text. The other
 * tests start the app with Phone.startApp for different accounts, with or without a device fix
 * from Phone.giveFix. Each then waits with World.await for the console line that marks success or
 * the failure it expects.
 */
package evsalor.zone.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private GameServer server;
	private MainActivity app;

	@Before
	public void startServer() throws Exception {
		server = World.startServer();
	}

	@After
	public void stop() {
		World.stop(app, server);
	}

	@Test
	public void logsInAndLoadsTheWorld() throws Exception {
		app = World.startLoaded();
		String console = World.console(app);
		assertTrue(console, console.contains("CONNECTED 127.0.0.1:31002"));
		assertEquals(View.VISIBLE, app.loadingImageGreen.getVisibility());
		// The first message the server received names the account the app logged in with.
		assertTrue(server.received.get(0).contains("'account':'pilot@example.com'"));

		// the BOSS is made, selected, its place sent and the camera centred on it
		assertEquals(7, app.player.id);
		assertSame(app.player, app.getCurrentPlayer());
		assertTrue(console, console.contains("SET> #7 L1 BOSS (55.75,37.61) P1000 PILOT"));
		// The boss's place goes to the server as an update_location for id 7.
		assertTrue(String.join("\n", server.received).contains("'code': 'update_location', 'id': '7'"));
		GoogleMap map = Phone.map(app);
		assertEquals(55.75, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(37.61, map.getCameraPosition().target.longitude, 1e-9);

		// buildings, objects with their icons and areas, units, other players
		assertEquals(10, app.gameBar.buildings.size());
		assertEquals(4, app.objects.size());
		for (Object object : app.objects) {
			assertNotNull(object.marker);
			assertEquals(object.radius, object.circle.getRadius(), 0);
		}
		assertEquals(R.drawable.b0x2, iconOf(app.objects.get(0)));
		assertEquals(R.drawable.db2x2, iconOf(app.objects.get(3)));
		// my_players holds the boss 7 and units 201 and 202; players also holds player 8 and unit
		// 203.
		assertEquals(ids(7, 201, 202), idsOf(app.my_players));
		assertEquals(ids(7, 201, 202, 8, 203), idsOf(app.players));
		assertEquals(View.GONE, app.loadingText1.getVisibility());
		assertTrue(app.in.isEnabled());
		assertEquals(2, app.GameBtnPanel.getChildCount());
		assertTrue(app.objectsLoaded);
	}

	@Test
	public void buildingsAndUnitsMadeWithoutMapFrameDrawNothingAndStillHide() throws Exception {
		// With map_frame null while the building and the unit are made, then restored before hide,
		// both markers stay null after hide.
		app = World.startLoaded();
		// made before the map frame is set
		FrameLayout frame = app.map_frame;
		app.map_frame = null;
		LatLng place = new LatLng(55.7, 37.6);
		Object building = new Object(app, 900, 7, 7, "pilot@example.com", MainActivity.ObjTypes.MINER, 1, "Miner", 0, 1,
				100, 100, 50, place, Phone.map(app));
		Player unit = new Player(app, 901, 7, "pilot@example.com", place, Phone.map(app), false, 100, 100, 1,
				MainActivity.DynamicObjTypes.DRON, null, MainActivity.UnitTypes.SPY, "Drone");
		app.map_frame = frame;
		building.hide();
		unit.hide();
		Phone.run(100);
		assertNull(building.marker);
		assertNull(unit.marker);
	}

	@Test
	public void takesTheDeviceFixWhenTheServerHasNoPlace() throws Exception {
		// The wanderer account gets no place from the server, so the boss must take this fix.
		Phone.giveFix(48.85, 2.35);
		app = Phone.startApp("wanderer@example.com");
		World.await(app, "SET> #9");
		assertEquals(48.85, app.player.lat, 1e-9);
		assertEquals(2.35, app.player.lon, 1e-9);
	}

	@Test
	public void withoutAFixTheClientStops() throws Exception {
		// No fix is given here, so the client logs that it cannot get a location and no player is
		// made.
		app = Phone.startApp("wanderer@example.com");
		World.await(app, "COULD NOT GET CURRENT LOCATION!");
		assertNull(app.player);
	}

	@Test
	public void unknownAccountFailsAuthorization() throws Exception {
		// the server gives such an account no place, so the client first takes the device's fix
		Phone.giveFix(48.85, 2.35);
		app = Phone.startApp("stranger@example.com");
		World.await(app, "AUTHORIZATION FAILED!");
		assertNull(app.player);
	}

	@Test
	public void withoutAccountTheServerSaysSo() throws Exception {
		// A null account makes both the server's reply and the client's own console line appear.
		app = Phone.startApp(null);
		World.await(app, "SHOULD BE AT LEAST ONE GOOGLE ACCOUNT!");
		assertTrue(World.console(app).contains("NO GOOGLE ACCOUNT WERE FOUNDED!"));
	}

	/**
	 * Marker icons are scaled copies, so the shadow is followed from the scaled bitmap back to its
	 * source and from there to the drawable resource id it was decoded from.
	 */
	static int iconOf(Object object) {
		Bitmap scaled = object.marker.getIcon().getBitmap();
		return shadowOf(shadowOf(scaled).getCreatedFromBitmap()).getCreatedFromResId();
	}

	static Set<Long> ids(long... ids) {
		Set<Long> set = new HashSet<Long>();
		for (long id : ids) {
			set.add(id);
		}
		return set;
	}

	/**
	 * Ids are gathered into a set, so neither order nor duplicates in the player lists affect the
	 * comparison.
	 */
	static Set<Long> idsOf(Iterable<Player> players) {
		Set<Long> set = new HashSet<Long>();
		for (Player player : players) {
			set.add(player.id);
		}
		return set;
	}
}
