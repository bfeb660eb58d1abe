/*
 * Quick checks of three screens outside the main game: CodeEntranceActivity sets one content view,
 * SlidableActivity turns swipes into its four slide calls, and IButtonOk can be built from code
 * and shown.
 */
package evsalor.zone.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The code entrance screen, the slidable base activity and IButtonOk. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Test
	public void codeEntranceShowsItsScreen() {
		Activity screen = Robolectric.buildActivity(CodeEntranceActivity.class).setup().get();
		assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
	}

	/**
	 * Records the name of each slide callback in call order so the test can compare the whole
	 * sequence.
	 */
	public static class Slides extends SlidableActivity {
		final List<String> slides = new ArrayList<String>();

		@Override
		protected void slideUp() {
			slides.add("up");
		}

		@Override
		protected void slideDown() {
			slides.add("down");
		}

		@Override
		protected void slideToLeft() {
			slides.add("left");
		}

		@Override
		protected void slideToRight() {
			slides.add("right");
		}

		/**
		 * Sends down, move and up events from (300, 300) 10 ms apart, so the offset arrives as one
		 * quick fling.
		 */
		void swipe(float dx, float dy) {
			long down = SystemClock.uptimeMillis();
			onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 300, 0));
			onTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy, 0));
			onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
		}
	}

	@Test
	public void slidableActivityTurnsSwipesIntoSlides() {
		Slides activity = Robolectric.buildActivity(Slides.class).setup().get();
		activity.swipe(0, -150);
		activity.swipe(0, 150);
		activity.swipe(-150, 0);
		activity.swipe(150, 0);
		// This swipe moves at most 80 px, too short to count, so only four slides are recorded.
		activity.swipe(50, -80);
		assertEquals(List.of("up", "down", "left", "right"), activity.slides);
	}

	@Test
	public void buttonOkIsMadeFromCodeAndShown() {
		// A bare Activity hosts the button, so nothing but IButtonOk's own constructor builds it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IButtonOk button = new IButtonOk(activity);
		activity.setContentView(button);
		assertTrue(button.isShown());
	}
}
