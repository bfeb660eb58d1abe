/*
 * Checks MainActivity.CheckBulding against a world built by hand. The activity is started, its
 * tcpClientThread is interrupted, and a miner (id 101) and a station (id 102) are added straight
 * to app.objects. Each test builds a GameItemBtn carrying the type id, radius and build index the
 * check reads, then asserts whether a given LatLng is accepted.
 */
package evsalor.zone.beta;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Where a building may stand: the rules of MainActivity.CheckBulding. */
@RunWith(RobolectricTestRunner.class)
public class CheckBuldingTest {

	private MainActivity app;

	@Before
	public void aMinerWithAStation() {
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		app.tcpClientThread.interrupt();
		GoogleMap map = Phone.map(app);
		app.objects.add(new Object(app, 101, 7, 7, "pilot", MainActivity.ObjTypes.MINER, 1, "MINER", 0, 1, 500, 1000, 300,
				new LatLng(55.75, 37.615), map));
		app.objects.add(new Object(app, 102, 7, 7, "pilot", MainActivity.ObjTypes.STATION, 2, "STATION", 1, 1, 300, 500, 40,
				new LatLng(55.751, 37.617), map));
	}

	private GameItemBtn building(int id, int radius, int buildIndex) {
		GameItemBtn button = new GameItemBtn(app, app.gameBar, GameItemBtn.BtnTypes.BUILINGS);
		button.id = id;
		button.radius = radius;
		button.build_index = buildIndex;
		return button;
	}

	@Test
	public void aMinerNeedsRoomFromOtherMiners() {
		// 0.01° of latitude north of the miner is about 1.1 km and is accepted for a second miner;
		// 0.004° is about 445 m and is refused.
		assertTrue(app.CheckBulding(new LatLng(55.76, 37.615), building(1, 300, 0)));
		assertFalse(app.CheckBulding(new LatLng(55.754, 37.615), building(1, 300, 0)));
	}

	@Test
	public void otherBuildingsStandInAMinersAreaOutsideOtherBuildingsUpToTheNextIndex() {
		// About 56 m south of the miner and about 210 m from the station at 55.751, 37.617.
		LatLng inArea = new LatLng(55.7495, 37.615);
		assertTrue(app.CheckBulding(inArea, building(2, 40, 1)));
		assertTrue(app.CheckBulding(inArea, building(4, 50, 2)));
		// Build indexes 1 and 2 pass at this spot while index 3 is refused, so the index a button
		// carries limits what may stand there.
		assertFalse(app.CheckBulding(inArea, building(6, 30, 3)));
		// About 334 m north of the miner, so the spot is refused for a type 2 building.
		assertFalse(app.CheckBulding(new LatLng(55.753, 37.615), building(2, 40, 1)));
		// About 11 m from the station, so the spot is refused.
		assertFalse(app.CheckBulding(new LatLng(55.7511, 37.617), building(3, 40, 1)));
	}

	@Test
	public void unknownTypesAndNoPlaceAreRefused() {
		// Type id 11 is refused even at the accepted spot, and a null place is refused for an
		// otherwise valid button.
		assertFalse(app.CheckBulding(new LatLng(55.7495, 37.615), building(11, 40, 0)));
		assertFalse(app.CheckBulding(null, building(2, 40, 1)));
	}
}
