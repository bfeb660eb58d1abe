/*
 * Closes the server under a loaded app and checks that it falls back to its loading state: button
 * panel hidden, red loading image shown, objectsLoaded false, and every map marker and circle
 * removed. It then starts a new server and waits until the world loads again.
 */
package evsalor.zone.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LostConnectionTest {

	@Test
	public void goesBackToLoadingAndReconnects() throws Exception {
		GameServer server = World.startServer();
		MainActivity app = World.startLoaded();
		GoogleMap map = Phone.map(app);
		assertFalse(map.getMarkers().isEmpty());

		server.close();
		// Runs 1500 ms so the app can notice the lost connection before its state is checked.
		Phone.run(1500);
		assertEquals(View.INVISIBLE, app.GameBtnPanel.getVisibility());
		assertEquals(View.VISIBLE, app.loadingImageRed.getVisibility());
		assertEquals(View.INVISIBLE, app.loadingImageGreen.getVisibility());
		assertEquals(View.VISIBLE, app.loadingText1.getVisibility());
		assertFalse(app.in.isEnabled());
		assertFalse(app.objectsLoaded);
		assertTrue(map.getMarkers().isEmpty());
		assertTrue(map.getCircles().isEmpty());

		server = World.startServer();
		// Console length before reconnecting, so await only matches lines written afterwards.
		int mark = World.console(app).length();
		World.await(app, "RECONNECTION...", mark);
		World.await(app, "GAME PLAYERS DONE", mark);
		assertEquals(4, app.objects.size());
		assertTrue(app.objectsLoaded);
		World.stop(app, server);
	}
}
