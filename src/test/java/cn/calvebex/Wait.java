package cn.calvebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Waits as a user does: runs the main looper, with its clock going on, until a condition holds;
 * the stand-in server answers on worker threads and ripples complete after their animation.
 */
public final class Wait {

	/** A condition the test waits for. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void until(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.holds()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(5);
		}
	}

	/** A finger dragging the view's content up, as to see more of a list. */
	public static void swipeUp(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, from = view.getHeight() * 0.8f, to = view.getHeight() * 0.2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 96, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** Waits until the app starts the given screen, and opens it as Android would. */
	public static <T extends Activity> T opened(final Class<T> screen) throws Exception {
		final Intent[] found = new Intent[1];
		until(() -> {
			Intent intent;
			while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) found[0] = intent;
			}
			return found[0] != null;
		});
		return Robolectric.buildActivity(screen, found[0]).setup().get();
	}
}
