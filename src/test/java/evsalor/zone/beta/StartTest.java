/*
 * Robolectric tests that start MainActivity, let the main looper run for a while, interrupt its
 * TCP client thread and then read the console text to check the startup messages and their order,
 * both after a plain start and after a pause and resume.
 */
package evsalor.zone.beta;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsVersionSetsUpMapAndSearchesServerOnceMapLoaded() throws Exception {
		MainActivity app = Phone.startApp(Phone.ACCOUNT);
		// setup() idles the main looper, so the map has reported itself loaded by now.
		Phone.run(300);
		app.tcpClientThread.interrupt();

		String console = World.console(app);
		// Passing the console as the assertion message prints the whole console text if the check
		// fails.
		assertFalse(console, console.contains("ENABLE TO START GOOGLE MAP"));
		assertTrue(console, console.indexOf("1.0 STARTED...") >= 0);
		// If the search line is missing, indexOf gives -1, which is never greater than the version
		// line's index of 0 or more, so this fails.
		assertTrue(console, console.indexOf("SEARCHING SERVER...") > console.indexOf("1.0 STARTED..."));
	}

	@Test
	public void pauseAndResumeKeepTheAppRunning() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// The activity must survive one more pass through pause and resume and still reach the
		// server search.
		screen.pause().resume();
		MainActivity app = screen.get();
		Phone.run(300);
		app.tcpClientThread.interrupt();
		assertFalse(app.isFinishing());
		assertTrue(World.console(app).contains("SEARCHING SERVER..."));
	}
}
