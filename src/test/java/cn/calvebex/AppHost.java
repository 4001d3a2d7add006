/*
 * Simulates a cold start and takes a screenshot at each step. The launcher activity is built from
 * the launcher intent, and the code waits until it finishes or asks for a result. If it asked, the
 * requesting screen is built, its permissions are granted and its result is fed back. The queue of
 * started intents is then drained up to the main screen, and the last shot waits for that screen's
 * list to fill. The shown counter numbers the files in capture order.
 */
package cn.calvebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.calvebex.activity.UserFrameworkActivity;
import cn.calvebex.application.AppTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of the README's start command, not a test: starts the stand-in server, then the
 * app as Android does (DefaultApplication, then the launcher's intent), follows each screen it
 * opens until the main screen shows, accepting the permission request as a user would, and writes
 * a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	/**
	 * Screenshots taken so far. Used as the two-digit file prefix so the files sort in capture
	 * order.
	 */
	private int shown;

	@Test
	public void run() throws Exception {
		AppTestSupport.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launcher intent, so the run follows whatever activity the
		// manifest marks as launcher.
		final Activity logo = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		final ShadowActivity shadow = shadowOf(logo);
		// peek leaves the intent queued, so getNextStartedActivityForResult below can still take
		// it.
		Wait.until(() -> logo.isFinishing() || shadow.peekNextStartedActivityForResult() != null);
		png(logo);
		ShadowActivity.IntentForResult permission = shadow.getNextStartedActivityForResult();
		if (permission != null) {
			// the permission request, accepted as a user would
			Activity asking = Robolectric.buildActivity(Class.forName(permission.intent.getComponent().getClassName()).asSubclass(Activity.class), permission.intent).setup().get();
			png(asking);
			ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
			shadowOf(app).grantPermissions(asked.requestedPermissions);
			// A new int array is zero-filled, and PackageManager.PERMISSION_GRANTED is 0, so every
			// requested permission reads as granted.
			asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
			// Passes the asking screen's result code back to the logo screen, as onActivityResult
			// would receive it.
			shadow.receiveResult(permission.intent, shadowOf(asking).getResultCode(), null);
			Wait.until(() -> logo.isFinishing());
			png(logo);
		}
		Intent next;
		// Skips any other intents started before the main screen's.
		do {
			next = shadow.getNextStartedActivity();
		} while (!next.getComponent().getClassName().equals(UserFrameworkActivity.class.getName()));
		Activity activity = Robolectric.buildActivity(UserFrameworkActivity.class, next).setup().get();
		final RecyclerView list = activity.findViewById(R.id.recyclerView);
		// The shot waits until the list holds more than one item.
		Wait.until(() -> list.getAdapter().getItemCount() > 1);
		png(activity);
	}

	private void png(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Math.max avoids the zero width or height that Bitmap.createBitmap rejects when the view
		// has not been laid out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Example: the third shot, of UserFrameworkActivity, is saved as
		// 03-UserFrameworkActivity.png.
		File png = new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png);
	}
}
