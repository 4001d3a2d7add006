/*
 * Checks the app's start from the launcher. LogoActivity asks PermissionsActivity for permissions
 * through a start-for-result, waits for a location fix and the server's areas, then finishes and
 * opens the main screen. Under Robolectric nothing routes results or location events on its own,
 * so tests hand them over with receiveResult and onLocationChanged. started() repeats the granted
 * path for other test classes, and NoFix replaces the location client's start for the case with no
 * position.
 */
package cn.calvebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import cn.calvebex.R;
import cn.calvebex.Wait;
import cn.calvebex.application.AppContext;
import cn.calvebex.application.AppTestSupport;
import cn.calvebex.application.DefaultApplication;
import cn.calvebex.fragment.DocPageFragment;
import cn.calvebex.fragment.DynamicPageFragment;
import cn.calvebex.fragment.FoundPageFragment;
import cn.calvebex.fragment.HomePageFragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** The launcher's intent, as Android starts the app. */
	static Intent launch(Application app) {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The test fails early if the launcher entry points anywhere other than LogoActivity.
		assertEquals(LogoActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void firstStartAsksForPermissionsThenReachesTheMainScreenWithTheServersAreas() throws Exception {
		assertTrue(app instanceof DefaultApplication);
		final LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch(app)).setup().get();
		// On a first start the logo screen's first step is to start the permissions screen for a
		// result.
		Intent asked = shadowOf(logo).getNextStartedActivityForResult().intent;
		assertEquals(PermissionsActivity.class.getName(), asked.getComponent().getClassName());

		// Granting before the permissions screen is built lets it finish at once with its result
		// set.
		shadowOf(app).grantPermissions(LogoActivity.PERMISSIONS);
		ActivityController<PermissionsActivity> permissions = Robolectric.buildActivity(PermissionsActivity.class, asked).setup();
		assertTrue(permissions.get().isFinishing());
		// Robolectric does not pass results between separately built activities, so the permission
		// screen's result code is handed back to the logo screen by hand.
		shadowOf(logo).receiveResult(asked, shadowOf(permissions.get()).getResultCode(), null);

		Wait.until(() -> logo.isFinishing());
		assertEquals(UserFrameworkActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		// the server's districts of the reported city (adCode 510104), appended to the area list
		assertEquals(5, AppContext.getInstance().getAreaCodes().size());
		assertEquals("锦江区", AppContext.getInstance().getAreaCodes().get(0).get("510104"));
		assertEquals("wx0000000000stub", AppContext.getInstance().getWeixinPayAppid());
	}

	/** The app started as far as its main screen: location known, the server's areas listed. */
	static void started() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Permissions are granted before the launch, so the logo screen goes straight on without a
		// permission round trip.
		shadowOf(app).grantPermissions(LogoActivity.PERMISSIONS);
		final LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch(app)).setup().get();
		Wait.until(logo::isFinishing);
	}

	/** Test only: a device that finds no position; the test hands the screen its failed fixes. */
	@Implements(AMapLocationClient.class)
	public static class NoFix {
		/**
		 * The flag is static so that the test can read what the shadow instance recorded.
		 */
		static boolean started;

		@Implementation
		protected void startLocation() {
			// The call is recorded but no fix is ever delivered, so the test must feed the
			// failures itself.
			started = true;
		}
	}

	@Test
	@Config(shadows = NoFix.class, instrumentedPackages = "com.amap.api.location")
	public void withNoPositionTheStartGoesOnAfterFiveTries() throws Exception {
		// The flag is reset because a static value can outlive a single test run.
		NoFix.started = false;
		shadowOf(app).grantPermissions(LogoActivity.PERMISSIONS);
		final LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch(app)).setup().get();
		Wait.until(() -> NoFix.started);
		// Each AMapLocation is built from only a provider name and carries no position. After the
		// fifth failure the screen shows its toast and goes on.
		for (int i = 0; i < 5; i++) logo.onLocationChanged(new AMapLocation("lbs"));
		assertEquals("定位失败,请确认网络被开启", ShadowToast.getTextOfLatestToast());
		Wait.until(logo::isFinishing);
		assertEquals(UserFrameworkActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		// the store search works without a position too
		final OfflineStoreSearchActivity search = Robolectric.buildActivity(OfflineStoreSearchActivity.class).setup().get();
		// The store search still lists stores with no position known.
		Wait.until(() -> !StoreJobsTest.column(search, R.id.txtTitle).isEmpty());
	}

	@Test
	public void refusedPermissionsCloseTheApp() throws Exception {
		// No permissions are granted in this test, so the request is answered as refused.
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch(app)).setup().get();
		Intent asked = shadowOf(logo).getNextStartedActivityForResult().intent;
		PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, asked).setup().get();
		// -1 is PackageManager.PERMISSION_DENIED, the refusal for the single result given.
		permissions.onRequestPermissionsResult(0, LogoActivity.PERMISSIONS, new int[]{-1});
		shadowOf(logo).receiveResult(asked, shadowOf(permissions).getResultCode(), null);
		// A refusal passed back makes the logo screen finish instead of going on to the main
		// screen.
		assertTrue(logo.isFinishing());
	}

	@Test
	public void eachTabOpensItsFragment() throws Exception {
		UserFrameworkActivity main = Robolectric.buildActivity(UserFrameworkActivity.class).setup().get();
		// The main screen opens on the found tab.
		assertTrue(visible(main) instanceof FoundPageFragment);
		// The tab order ends back on tabFound, so the last step returns to the starting tab.
		int[] tabs = {R.id.tabDynamic, R.id.tabDoc, R.id.tabHome, R.id.tabFound};
		Class<?>[] fragments = {DynamicPageFragment.class, DocPageFragment.class, HomePageFragment.class, FoundPageFragment.class};
		Fragment found = visible(main);
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) main.findViewById(tabs[i])).performClick();
			assertEquals(fragments[i], visible(main).getClass());
		}
		// The same instance after coming back shows that tabs reuse their fragments rather than
		// creating new ones.
		assertTrue("one instance per tab", found == visible(main));
	}

	private static Fragment visible(UserFrameworkActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Returns the first fragment that is attached and visible, or null when none is.
			if (!f.isDetached() && f.isVisible()) return f;
		}
		return null;
	}
}
