/*
 * Covers screens outside the account flows: banners and announcements opening the in-app or the
 * system browser, the shop mall, the encyclopedia and dynamic tabs, the update service's wifi-only
 * download, the city picker's grouping and search, and screens that can only be built directly.
 * setUp starts the server and calls StartTest.started before any screen is built. Nobody logs in,
 * so the urls the app builds carry account=null.
 */
package cn.calvebex.activity;

import static cn.calvebex.activity.StoreJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.RadioButton;

import apk.lib.activity.BrowserActivity;
import apk.lib.widget.banner.Banner;
import cn.calvebex.R;
import cn.calvebex.Wait;
import cn.calvebex.application.Actions;
import cn.calvebex.application.AppContext;
import cn.calvebex.application.AppTestSupport;
import cn.calvebex.application.ViewAction;
import cn.calvebex.listener.ActionsListener;
import cn.calvebex.service.UpdateAppService;
import cn.calvebex.widget.PopupLayout;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		StartTest.started();
	}

	@Test
	public void bannersAnnouncementsAndTheMallOpenTheBrowsers() throws Exception {
		final UserFrameworkActivity main = Robolectric.buildActivity(UserFrameworkActivity.class).setup().get();
		final Banner banner = main.findViewById(R.id.banner);
		final ViewGroup announcements = main.findViewById(R.id.layoutAnnouncement);
		// Three banner views and two announcements arrive from the server, so the test waits for
		// them.
		Wait.until(() -> banner.getViews().size() == 3 && announcements.getChildCount() == 2);

		banner.getViews().get(0).performClick();
		Intent inApp = shadowOf(main).getNextStartedActivity();
		assertEquals("cn.calvebex.broswer", inApp.getAction());
		// The app appends the account, null while logged out, and the item's own parameters to the
		// url.
		assertEquals("http://www.appsite.example/b1.htm?account=null&id=1", inApp.getStringExtra("url"));
		assertEquals(BrowserActivity.class.getName(), main.getPackageManager().resolveActivity(inApp, 0).activityInfo.name);

		banner.getViews().get(1).performClick();
		Intent system = shadowOf(main).getNextStartedActivity();
		// The second banner goes to the system browser instead, with the url as the intent's data.
		assertEquals(Intent.ACTION_VIEW, system.getAction());
		assertEquals("http://www.appsite.example/b2.htm?account=null&id=2", system.getDataString());

		announcements.getChildAt(1).findViewById(R.id.btnAction).performClick();
		// The announcement's intent is not started at once, so the wait peeks without taking it,
		// and the next line takes it.
		Wait.until(() -> {
			Intent next = shadowOf(main).peekNextStartedActivity();
			return next != null && "cn.calvebex.broswer".equals(next.getAction());
		});
		assertEquals("http://www.appsite.example/tea_week.htm?account=null&week=1", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

		// an activity action with no extra parameters opens the activity bare
		ViewAction bare = new ViewAction();
		bare.setActionName(Actions.LOCATION_ACTIVITY);
		bare.setActionIntent(CityChooseActivity.class.getName());
		bare.setExtarParams("");
		// The view is only a click source for the listener.
		new ActionsListener(bare).onClick(main.findViewById(R.id.banner));
		assertEquals(CityChooseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.btnOpenShopMall).performClick();
		BrowserActivity mall = Wait.opened(BrowserActivity.class);
		assertEquals("http://www.appsite.example?account=null", shadowOf((WebView) mall.findViewById(R.id.broswer)).getLastLoadedUrl());

		HttpURLConnection protocol = (HttpURLConnection) new URL(AppContext.getInstance().getFullUrl("read_user_protocl")).openConnection();
		// Fetches the page through getFullUrl to check that the app's base url points at the
		// served protocol page.
		assertTrue(new Scanner(protocol.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<title>用户协议</title>"));
	}

	@Test
	public void theEncyclopediaAndDynamicTabs() throws Exception {
		UserFrameworkActivity main = Robolectric.buildActivity(UserFrameworkActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.tabDoc)).performClick();
		assertEquals("http://www.appsite.example/app_article/baike.htm", shadowOf((WebView) main.findViewById(R.id.broswer)).getLastLoadedUrl());
		((RadioButton) main.findViewById(R.id.tabDynamic)).performClick();
		main.findViewById(R.id.doit).performClick();
		final OfflineStoreDiscountActivity deal = Wait.opened(OfflineStoreDiscountActivity.class);
		Wait.until(() -> deal.findViewById(R.id.txtDiscountDigest) != null);
		assertEquals("双人盖碗茶套餐", text(deal, R.id.txtDiscountDigest));
	}

	@Test
	public void theUpdateDownloadsOnWifiOnly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final File dir = new File(app.getCacheDir(), "update");
		dir.mkdirs();
		final File apk = new File(dir, "app.apk");
		Intent start = new Intent(app, UpdateAppService.class).putExtra("url", "http://127.0.0.1:18765/download/app.apk")
				.putExtra("filePath", apk.getPath()).putExtra("dir", dir.getPath());
		Robolectric.buildService(UpdateAppService.class, start).create().startCommand(0, 1);
		// Runs the main looper once for 10 ms. The service started on the default network, which
		// the message marks as mobile, writes no file.
		Wait.until(() -> true);
		assertFalse("not on a mobile connection", apk.exists());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildService(UpdateAppService.class, start).create().startCommand(0, 2);
		// The service marks a finished download with a download.success file in dir.
		Wait.until(() -> new File(dir, "download.success").exists());
		// The served file's content echoes its request path.
		assertEquals("apk /download/app.apk", new Scanner(apk, "UTF-8").useDelimiter("\\A").next());
	}

	@Test
	public void theCityListGroupsByPinyinAndSearchesByInitialsOrName() throws Exception {
		// back while the list still loads leaves the screen
		CityChooseActivity loading = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
		// Back pressed while the list is still loading finishes the screen.
		loading.onBackPressed();
		assertTrue(loading.isFinishing());

		final CityChooseActivity cities = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
		Wait.until(() -> cities.findViewById(R.id.recyclerView) != null && StoreJobsTest.column(cities, R.id.txtCityName).contains("成都市"));
		assertTrue(StoreJobsTest.column(cities, R.id.txtCityPinyin).contains("C"));
		EditText search = cities.findViewById(R.id.editSearchText);
		// The initials zg find 自贡市; further down, the name prefix 成 puts 成都市 first.
		search.setText("zg");
		PopupLayout popup = cities.findViewById(R.id.layPopupWindow);
		ListView found = (ListView) popup.getChildAt(0);
		// The regex keeps what follows text= up to the next comma or brace in the item's string
		// form.
		assertEquals("自贡市", found.getAdapter().getItem(0).toString().replaceAll(".*text=([^,}]*).*", "$1"));
		search.setText("成");
		assertEquals("成都市", found.getAdapter().getItem(0).toString().replaceAll(".*text=([^,}]*).*", "$1"));
	}

	@Test
	public void theScreensNothingOpensStillOpen() throws Exception {
		AppContext.getInstance().setAccount("13900000001");
		PhoneVerifyActivity verify = Robolectric.buildActivity(PhoneVerifyActivity.class).setup().get();
		// The hint masks the middle of the set account: 13900000001 shows as 139*****001.
		assertTrue(text(verify, R.id.txtHint).contains("139*****001"));
		// after the countdown, 重新获取 starts it again
		TextView resend = verify.findViewById(R.id.txtResend);
		// Idling 61 s of looper time runs out the countdown, which enables the resend link.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		resend.performClick();
		// The click starts the countdown again and disables the link.
		assertFalse(resend.isEnabled());
		// Only checks that the screen sets up without throwing.
		Robolectric.buildActivity(WeixinPayActivity.class).setup();
	}
}
