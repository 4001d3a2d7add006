package cn.calvebex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


/** Idles the main looper until a condition holds: the stand-in server answers on worker threads. */
public final class Wait {

	/** A condition the test waits for. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void until(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(10);
		}
	}
}
