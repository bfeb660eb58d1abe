/*
 * Plays the loaded world through the same entry points the screen and the map use: view clicks,
 * GameItemBtn taps, and MainActivity's map, marker and camera callbacks. Each test gets a fresh
 * server and a loaded app, and Phone.run lets posted work and the message exchange move forward
 * before anything is asserted. Results are read from the app's fields and map shapes, from the
 * console text, and from sent(), which joins every message the server received.
 */
package evsalor.zone.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game played on the stand-in server's world as the screen and the map hand the app its taps. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * About 1.7 km from the boss at 55.75, 37.61, inside the 2000 m range circle that item 0
	 * shows; a shot here is expected to hit object 103.
	 */
	private static final LatLng RIVAL_MINER = new LatLng(55.76, 37.63);

	private GameServer server;
	private MainActivity app;
	private GoogleMap map;

	@Before
	public void startLoaded() throws Exception {
		server = World.startServer();
		app = World.startLoaded();
		map = Phone.map(app);
	}

	@After
	public void stop() {
		World.stop(app, server);
	}

	/**
	 * Runs 200 ms after the click so the work it posts has finished before the caller asserts.
	 */
	private void click(int id) throws InterruptedException {
		app.findViewById(id).performClick();
		Phone.run(200);
	}

	/**
	 * Reads whatever the button panel lists at that moment: weapon items after loading, building
	 * items after a long press.
	 */
	private GameItemBtn item(int index) {
		return (GameItemBtn) app.GameBtnPanel.getChildAt(index);
	}

	/**
	 * Newline-joined, so a single contains or matches call can search every message sent so far.
	 */
	private String sent() {
		return String.join("\n", server.received);
	}

	private void assertCameraOn(Player player) {
		assertEquals(player.lat, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(player.lon, map.getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void nextPrevAndBossCycleTheUnits() throws Exception {
		item(0).performClick();
		// Selecting item 0 shows its 2000 m range around the boss; moving to unit 201 sets that
		// circle's radius to 0.
		assertEquals(2000, app.player.max_circle.getRadius(), 0);

		click(R.id.btnNext);
		assertEquals(201, app.getCurrentPlayer().id);
		assertEquals(0, app.player.max_circle.getRadius(), 0);
		assertTrue(World.console(app).contains("SET> #201 L1 SPY DRONE"));
		// The camera is checked only after 1200 ms, once it has had time to reach the new unit.
		Phone.run(1200);
		assertCameraOn(app.getCurrentPlayer());

		// From 201, two more steps pass 202 and wrap back to the boss, so Next cycles through
		// three units; Prev from the boss goes to 202.
		click(R.id.btnNext);
		click(R.id.btnNext);
		assertSame(app.player, app.getCurrentPlayer());
		click(R.id.btnPrev);
		assertEquals(202, app.getCurrentPlayer().id);
		click(R.id.btnBoss);
		assertSame(app.player, app.getCurrentPlayer());
	}

	@Test
	public void modeButtonTogglesWarAndScanMode() throws Exception {
		TextView label = (TextView) app.findViewById(R.id.gameModeLabel);
		// Each tap flips the mode, and the label text and colour follow: red for war, #f8bf12 for
		// scan.
		click(R.id.gameModeBtn);
		assertTrue(app.isWarMode());
		assertEquals("WAR MODE", label.getText().toString());
		assertEquals(Color.RED, label.getCurrentTextColor());
		click(R.id.gameModeBtn);
		assertFalse(app.isWarMode());
		assertEquals("SCAN MODE", label.getText().toString());
		assertEquals(Color.parseColor("#f8bf12"), label.getCurrentTextColor());
	}

	@Test
	public void tappedWeaponIsMarkedStoredAndShowsItsRange() throws Exception {
		// Tapping item 1 turns its border red, leaves item 0's white, stores weapon 1 on the
		// player, draws a 200 m minimum and 5000 m maximum circle, and switches to war mode.
		item(1).performClick();
		Phone.run(200);
		assertEquals(0xffff0000, ((ColorDrawable) item(1).mainBorderFrameLayout.getBackground()).getColor());
		assertEquals(0xffffffff, ((ColorDrawable) item(0).mainBorderFrameLayout.getBackground()).getColor());
		assertEquals(1, app.player.selectedWeapon);
		assertEquals(200, app.player.min_circle.getRadius(), 0);
		assertEquals(5000, app.player.max_circle.getRadius(), 0);
		assertTrue(app.isWarMode());
	}

	@Test
	public void gameBarTakesCostlessWeaponsAndButtonsMadeInCodeOrOffTheUiThread() throws Exception {
		// A weapon entry that has only an id and plasma leaves item 0 showing 0 items.
		app.gameBar.setWeapons(new JSONArray("[{'weapon_id': 1, 'plasma': 100}]"));
		Phone.run(100);
		assertEquals(0, item(0).getItemsNum());

		GameBar bar = new GameBar(app);
		bar.setParent(app);
		app.addContentView(bar, new ViewGroup.LayoutParams(0, 0));
		GameItemBtn[] button = new GameItemBtn[1];
		// The button is built and given its image on a separate thread; after the run its image is
		// set and the new bar's weapon list is still empty.
		Thread network = new Thread(() -> {
			button[0] = new GameItemBtn(app, bar, GameItemBtn.BtnTypes.WEAPONS);
			button[0].setItemImage(R.drawable.w1);
		});
		network.start();
		network.join();
		Phone.run(100);
		assertTrue(bar.weapons.isEmpty());
		assertNotNull(((ImageView) button[0].findViewById(R.id.game_item_image)).getDrawable());
	}

	@Test
	public void tapInRangeFires() throws Exception {
		// Item 0 starts with 10 shots, and one tap on the rival miner leaves 9 in both the count
		// and its text.
		item(0).performClick();
		assertEquals(10, item(0).getItemsNum());
		app.onMapClick(RIVAL_MINER);
		Phone.run(100);
		assertEquals(9, item(0).getItemsNum());
		assertEquals("9", item(0).getItemsNumText().getText().toString());
		assertFalse(map.getPolylines().isEmpty());
		// The scatter may or may not bring the rival's soldier, 83 m from the miner, into the blast.
		assertTrue(sent(), sent().matches("(?s).*'code': 'fire', 'id': '7', 'players': \\[[^\\]]*\\],'objects': \\[\\{'id':'103'\\}\\], 'weapon_id':'1'.*"));
		World.await(app, "DAMAGE> #103 L1 MINER");
		assertTrue(World.console(app).contains("FIRE> #7 L1 BOSS"));

		// Selecting item 0 switched to war mode, so a marker tap on unit 203 and an info window
		// tap on object 104 each fire once and take the count from 9 to 7.
		app.onMarkerClick(app.getPlayer(203).marker);
		app.onInfoWindowClick(app.getObject(104).marker);
		Phone.run(100);
		assertEquals(7, item(0).getItemsNum());
		assertTrue(World.console(app).contains("TARGET> #203 L1 SOLDIER"));
	}

	@Test
	public void fireChecksRangeAndAmmo() throws Exception {
		item(0).performClick();
		// 55.78, 37.66 is about 4.6 km away, past item 0's 2000 m range, and 55.7501, 37.61 is
		// about 11 m away; then the count is set to 0, so none of the three taps sends a fire
		// message.
		app.onMapClick(new LatLng(55.78, 37.66));
		app.onMapClick(new LatLng(55.7501, 37.61));
		item(0).setItemsNum(0);
		app.onMapClick(RIVAL_MINER);
		Phone.run(300);
		String console = World.console(app);
		assertTrue(console, console.contains("SYS> TOO FAR AWAY TO FIRE!"));
		assertTrue(console, console.contains("SYS> TOO CLOSE TO FIRE!"));
		assertTrue(console, console.contains("SYS> OUT OF AMMO!"));
		assertFalse(sent().contains("'code': 'fire'"));
	}

	@Test
	public void aKillSendsAnEffect() throws Exception {
		item(0).performClick();
		// With unit 203 at 1 plasma the shot kills it, and the client sends an effect of type 2
		// for 203.
		app.getPlayer(203).plasma = 1;
		app.onMapClick(new LatLng(app.getPlayer(203).lat, app.getPlayer(203).lon));
		Phone.run(300);
		assertTrue(sent(), sent().contains("'code': 'effect', 'id': '203', 'eff_type': '2'"));
	}

	@Test
	public void longPressListsWhatFitsAndBuilds() throws Exception {
		// War mode is switched on first to show that a long press puts the app back into scan
		// mode.
		click(R.id.gameModeBtn);
		app.onMapLongClick(new LatLng(55.7495, 37.615));
		Phone.run(200);
		assertFalse(app.isWarMode());
		assertEquals("X 55.7495", ((TextView) app.findViewById(R.id.x_coord_text)).getText().toString());
		assertEquals("Y 37.615", ((TextView) app.findViewById(R.id.y_coord_text)).getText().toString());
		// The same spot CheckBuldingTest accepts for build indexes 1 and 2; one selection circle
		// marks it and the panel lists building types 2 to 5.
		assertEquals(1, selectionCircles());
		int[] listed = { 2, 3, 4, 5 };
		assertEquals(listed.length, app.GameBtnPanel.getChildCount());
		for (int i = 0; i < listed.length; i++) {
			assertEquals(listed[i], item(i).building_type);
		}

		// Tapping the first listed building sends set_object with type 2 and this place, and the
		// new object 105 appears there.
		item(0).performClick();
		Phone.run(1000);
		assertTrue(sent(), sent().contains("'code': 'set_object', 'type': '2', 'lat':'55.7495', 'lon': '37.615'"));
		assertEquals(55.7495, app.getObject(105).marker.getPosition().latitude, 1e-9);

		// 55.753 is the spot CheckBuldingTest refuses, so the panel comes back empty and the
		// console reports no space.
		app.onMapLongClick(new LatLng(55.753, 37.615));
		Phone.run(200);
		assertEquals(0, app.GameBtnPanel.getChildCount());
		assertTrue(World.console(app).contains("SYS> NOT ENOUGH SPACE TO BUILD..."));
	}

	/**
	 * Counts only circles of radius 4 with fill 0x80FF0000, the mark a long press leaves, so range
	 * and area circles are not counted.
	 */
	private int selectionCircles() {
		int count = 0;
		for (Circle circle : map.getCircles()) {
			if (circle.getRadius() == 4 && circle.getFillColor() == 0x80FF0000) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void tapInScanModeMovesTheSelectedDrone() throws Exception {
		// Unit 201, a drone, becomes current before the tap, so the tap moves it instead of the
		// boss.
		click(R.id.btnNext);
		Player drone = app.getCurrentPlayer();
		app.onMapClick(new LatLng(55.758, 37.61));
		// the tap lets the camera go; the my-location button makes it follow the drone again
		app.onMyLocationButtonClick();
		Phone.run(2000);
		assertEquals(55.758, drone.lat, 1e-9);
		assertEquals(55.758, drone.marker.getPosition().latitude, 1e-9);
		// The move is reported more than once: an update at 55.755 on the way and one at 55.758 on
		// arrival.
		assertTrue(sent(), sent().contains("'code': 'update_location', 'id': '201','type': '2','unit_type': '1','parent_id': '7','lat':'55.755'"));
		assertTrue(sent(), sent().contains("'code': 'update_location', 'id': '201','type': '2','unit_type': '1','parent_id': '7','lat':'55.758'"));
		assertCameraOn(drone);
	}

	@Test
	public void markerTapsSelectScanTargetOrDeny() throws Exception {
		// In scan mode a tap on the player's own unit selects it and a tap on object 102 scans it,
		// both returning true; a tap on rival unit 203 returns false and logs it as a target.
		assertTrue(app.onMarkerClick(app.getPlayer(201).marker));
		assertEquals(201, app.getCurrentPlayer().id);
		assertTrue(app.onMarkerClick(app.getObject(102).marker));
		assertFalse(app.onMarkerClick(app.getPlayer(203).marker));
		click(R.id.gameModeBtn);
		// In war mode taps on the player's own unit 202 and own miner 101 return false and are
		// logged as denied.
		assertFalse(app.onMarkerClick(app.getPlayer(202).marker));
		assertFalse(app.onMarkerClick(app.getObject(101).marker));
		Phone.run(200);
		String console = World.console(app);
		assertTrue(console, console.contains("SCAN> #102 L1 STATION"));
		assertTrue(console, console.contains("TARGET> #203 L1 SOLDIER"));
		assertTrue(console, console.contains("DENY> #202 L1 TANK"));
		assertTrue(console, console.contains("DENY> #101 L1 MINER"));
	}

	@Test
	public void consoleSaysAndSwitchesViews() throws Exception {
		TextView in = (TextView) app.findViewById(R.id.in);
		Button button = (Button) app.findViewById(R.id.btnConsol);
		View game = app.findViewById(R.id.map_full_layout);
		// With text present the button reads "say"; a click sends the text to the console in upper
		// case and clears the field, and IME_ACTION_DONE does the same.
		in.setText("hello");
		assertEquals("say", button.getText().toString());
		click(R.id.btnConsol);
		assertTrue(World.console(app).contains("SAY> HELLO"));
		assertEquals("", in.getText().toString());

		in.setText("done key");
		in.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(World.console(app).contains("SAY> DONE KEY"));

		// With the field empty the button toggles the game view instead, and its label switches
		// between "close" and "console".
		click(R.id.btnConsol);
		assertEquals(View.INVISIBLE, game.getVisibility());
		assertEquals("close", button.getText().toString());
		click(R.id.btnConsol);
		assertEquals(View.VISIBLE, game.getVisibility());
		assertEquals("console", button.getText().toString());

		long now = SystemClock.uptimeMillis();
		app.out.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.INVISIBLE, game.getVisibility());
		click(R.id.btnConsol);
		// A swipe while the game view is hidden is logged as a debug line and leaves the view
		// hidden.
		swipeUp();
		assertTrue(World.console(app).contains("DEBUG> SWIPE"));
		assertEquals(View.INVISIBLE, game.getVisibility());
	}

	/**
	 * Sends a 400 px upward drag over 40 ms through the activity's own dispatchTouchEvent.
	 */
	private void swipeUp() throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		app.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 600, 0));
		app.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 200, 400, 0));
		app.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 200, 200, 0));
		Phone.run(200);
	}

	@Test
	public void mapCornerTogglesSatellite() throws Exception {
		// Each tap on the map corner switches between satellite and normal map types.
		click(R.id.map_corner);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		click(R.id.map_corner);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
	}

	@Test
	public void cameraPansZoomsAndFollowsTheLocation() throws Exception {
		// the first change after loading ends the start-up camera move; the next one is the pan
		app.onCameraChange(new CameraPosition(new LatLng(55.75, 37.61), 16));
		app.onCameraChange(new CameraPosition(new LatLng(55.755, 37.62), 16));
		// No cam_location is sent within 1500 ms of the pan but one is within 2500 ms, so the
		// position goes out after a delay.
		Phone.run(1500);
		assertFalse(sent().contains("\"lat\":\"55.755\""));
		Phone.run(1000);
		assertTrue(sent(), sent().contains("{\"code\": \"cam_location\", \"lat\":\"55.755\", \"lon\":\"37.62\"}"));

		int width = app.getObject(101).marker.getIcon().getBitmap().getWidth();
		// Zooming from 16 to 18 rescales the icons of objects and players, so their bitmap widths
		// change.
		app.onCameraChange(new CameraPosition(new LatLng(55.755, 37.62), 18));
		Phone.run(1000);
		assertNotEquals(width, app.getObject(101).marker.getIcon().getBitmap().getWidth());
		assertNotEquals(width, app.getPlayer(203).marker.getIcon().getBitmap().getWidth());

		// The my-location button brings the camera back to the boss.
		app.onMyLocationButtonClick();
		Phone.run(1200);
		assertCameraOn(app.player);

		Location fix = Phone.giveFix(55.7502, 37.6102);
		// A new device fix moves the boss and sends an update_location with type 1, unit_type 0
		// and parent_id 0.
		app.onMyLocationChange(fix);
		Phone.run(300);
		assertEquals(55.7502, app.player.lat, 1e-9);
		assertTrue(sent(), sent().contains("'code': 'update_location', 'id': '7','type': '1','unit_type': '0','parent_id': '0','lat':'55.7502','lon': '37.6102'"));
	}
}
