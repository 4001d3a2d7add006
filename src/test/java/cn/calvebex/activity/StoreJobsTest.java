/*
 * Checks browsing of stores, deals and reviews against the stub server, on a tall screen so that a
 * page of rows is laid out at once. Helpers read the texts of rows the RecyclerView has laid out
 * (column), scroll until a row count is reached (rowsShown), pick choices in search-condition
 * popups (choose), and open a store page (store). PaymentJobsTest, ScanJobsTest and StartTest
 * reuse column, store and text. Tests mostly wait for loaded content, then compare titles,
 * distances, ratings and the activity each click opens.
 */
package cn.calvebex.activity;

import static cn.calvebex.activity.AccountJobsTest.PHONE;
import static cn.calvebex.activity.AccountJobsTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apk.lib.widget.layout.FlowImageWall;
import apk.lib.widget.view.CircleFontIconView;
import apk.lib.widget.view.SearchBar;
import apk.lib.widget.view.SearchConditionAction;
import cn.calvebex.R;
import cn.calvebex.Wait;
import cn.calvebex.application.AppContext;
import cn.calvebex.application.AppTestSupport;
import cn.calvebex.fragment.NothingFragment;
import cn.calvebex.widget.LayoutActionBar;
import cn.calvebex.widget.PopupLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** A tall screen, so that a whole page of stores shows at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class StoreJobsTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.start();
		// Tests start logged out; followAndUnfollowAStore logs in partway through.
		StartTest.started();
	}

	/** The texts of one view id in every row the list shows. */
	static List<String> column(Activity screen, int id) {
		List<String> texts = new ArrayList<String>();
		RecyclerView list = screen.findViewById(R.id.recyclerView);
		// Only laid-out children are read, so rows that are scrolled away or not yet bound are
		// missed. With no list on screen the result is empty.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(id);
			// Rows without the view id, such as rows of another kind, are skipped rather than
			// added as blanks.
			if (text != null) texts.add(text.getText().toString());
		}
		return texts;
	}

	static double number(String text) {
		// Everything but digits and dots is stripped, so "1.2KM" gives 1.2 and "4分" gives 4. A
		// text with no digits, or with more than one dot, makes parseDouble throw
		// NumberFormatException.
		return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
	}

	/** Opens a search condition's popup and picks one of its choices. */
	static void choose(final OfflineStoreSearchActivity search, int condition, int choice) throws Exception {
		search.findViewById(condition).performClick();
		PopupLayout popup = search.findViewById(R.id.layPopupWindow);
		// The popup must be showing before its list can be clicked.
		assertEquals(View.VISIBLE, popup.getVisibility());
		// choice is a position in the popup's first child ListView.
		shadowOf((ListView) popup.getChildAt(0)).performItemClick(choice);
	}

	/** Waits, scrolling on as the user does, until the list shows so many rows. */
	static void rowsShown(final Activity screen, final int count) throws Exception {
		Wait.until(() -> {
			RecyclerView list = screen.findViewById(R.id.recyclerView);
			// Swiping on each poll makes the list load its next page, as a user's scroll would.
			if (list != null) Wait.swipeUp(list);
			// The count must match exactly, so a list that passes it never satisfies the wait.
			return column(screen, R.id.txtTitle).size() == count;
		});
	}

	static OfflineStoreSearchActivity storesLoaded(int count) throws Exception {
		final OfflineStoreSearchActivity search = Robolectric.buildActivity(OfflineStoreSearchActivity.class).setup().get();
		rowsShown(search, count);
		return search;
	}

	@Test
	public void theDiscoveryFeedShowsBannersAnnouncementsAndDealsWithDistances() throws Exception {
		final UserFrameworkActivity main = Robolectric.buildActivity(UserFrameworkActivity.class).setup().get();
		final ViewGroup announcements = main.findViewById(R.id.layoutAnnouncement);
		// Both two announcements and ten distance rows must be laid out before the checks start.
		Wait.until(() -> announcements.getChildCount() == 2 && column(main, R.id.txtMyDistance).size() == 10);
		assertEquals(3, ((apk.lib.widget.banner.Banner) main.findViewById(R.id.banner)).getViews().size());
		assertEquals("春熙茶楼新店开业", ((TextView) announcements.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
		// the best-selling deal first, its distance from the reported position
		assertEquals("人民公园鹤鸣茶社", column(main, R.id.txtTitle).get(1));
		// A distance ending in "KM" means it was computed from the position reported at start.
		assertTrue(column(main, R.id.txtMyDistance).get(0).endsWith("KM"));
		// the rest of the city's deals on the next page
		final RecyclerView list = main.findViewById(R.id.recyclerView);
		Wait.until(() -> {
			Wait.swipeUp(list);
			return list.getAdapter().getItemCount() == 1 + 11;
		});
		// Item 1 is scrolled into view so that a view holder exists before it is clicked.
		list.scrollToPosition(1);
		Wait.until(() -> list.findViewHolderForAdapterPosition(1) != null);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		// The clicked row opens the deal page with that deal's id.
		assertEquals("d4", Wait.opened(OfflineStoreDiscountActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void browseStoresByAreaRatingAndDistance() throws Exception {
		final OfflineStoreSearchActivity search = storesLoaded(11);
		List<String> near = column(search, R.id.txtMyDistance);
		// The default order is by distance, near to far.
		for (int i = 1; i < near.size(); i++) assertTrue("near to far", number(near.get(i - 1)) <= number(near.get(i)));

		choose(search, R.id.buttonByEevaluate, 1);
		// Sorting by rating shows 12 rows, one more than the distance list.
		rowsShown(search, 12);
		List<String> high = column(search, R.id.horizontal_rating_score);
		for (int i = 1; i < high.size(); i++) assertTrue("rating high to low", number(high.get(i - 1)) >= number(high.get(i)));
		choose(search, R.id.buttonByEevaluate, 0);
		rowsShown(search, 12);
		// Choice 0 reverses the rating order, so a one-point store comes first.
		assertEquals("1分", column(search, R.id.horizontal_rating_score).get(0));

		choose(search, R.id.buttonByDistance, 0);
		rowsShown(search, 11);
		List<String> far = column(search, R.id.txtMyDistance);
		for (int i = 1; i < far.size(); i++) assertTrue("far to near", number(far.get(i - 1)) >= number(far.get(i)));

		choose(search, R.id.buttonByArea, 2);  // 所有区域, 锦江区, 青羊区...
		// The area's list is shorter than a page, so no scrolling is needed.
		Wait.until(() -> column(search, R.id.txtTitle).size() == 3);
		assertEquals(Arrays.asList("人民公园鹤鸣茶社", "宽窄巷子茶馆", "文殊院茶馆"), column(search, R.id.txtTitle));

		RecyclerView list = search.findViewById(R.id.recyclerView);
		// The first row of the area list opens store s4.
		list.getChildAt(0).performClick();
		assertEquals("s4", Wait.opened(OfflineStoreInfoActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void theStoreListComesBackWhenTheSystemRebuildsTheScreen() throws Exception {
		ActivityController<OfflineStoreSearchActivity> screen = Robolectric.buildActivity(OfflineStoreSearchActivity.class).setup();
		rowsShown(screen.get(), 11);
		// recreate destroys the screen and builds a new one, which must refill its list on its
		// own.
		final OfflineStoreSearchActivity rebuilt = screen.recreate().get();
		Wait.until(() -> column(rebuilt, R.id.txtTitle).size() > 0);
	}

	static void searchName(OfflineStoreSearchActivity search, String name) {
		((EditText) ((SearchBar) search.findViewById(R.id.searchBar)).getEditText()).setText(name);
		search.findViewById(R.id.btnDoSearch).performClick();
	}

	@Test
	public void searchByNameShowsNothingThenTheStoresFound() throws Exception {
		final OfflineStoreSearchActivity search = storesLoaded(11);
		searchName(search, "");
		// An empty name leaves the list as it was, so it is checked at once without a wait.
		assertEquals(11, column(search, R.id.txtTitle).size());
		searchName(search, "咖啡");
		// A name with no match shows the NothingFragment instead of the list.
		Wait.until(() -> search.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof NothingFragment);
		searchName(search, "茶社");
		Wait.until(() -> column(search, R.id.txtTitle).size() == 3);
	}

	@Test
	public void aNameSearchFindsStoresWhereTheFirstListWasEmpty() throws Exception {
		// the user's districts hold no tea house
		List<ArrayMap<String, String>> areas = new ArrayList<ArrayMap<String, String>>();
		ArrayMap<String, String> area = new ArrayMap<String, String>();
		// A single district with no tea house replaces the user's areas, so the first list comes
		// back empty.
		area.put("510199", "空区");
		areas.add(area);
		AppContext.getInstance().setAreaCodes(areas);
		final OfflineStoreSearchActivity search = Robolectric.buildActivity(OfflineStoreSearchActivity.class).setup().get();
		// The name search must still work from the empty-list screen and find stores outside the
		// user's districts.
		Wait.until(() -> search.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof NothingFragment);
		searchName(search, "茶社");
		Wait.until(() -> column(search, R.id.txtTitle).size() == 3);
		assertTrue(column(search, R.id.txtTitle).containsAll(Arrays.asList("合江亭茶社", "人民公园鹤鸣茶社", "望江楼茶社")));
	}

	static OfflineStoreInfoActivity store(String id) throws Exception {
		final OfflineStoreInfoActivity store = Robolectric.buildActivity(OfflineStoreInfoActivity.class, new Intent().putExtra("id", id)).setup().get();
		// The name view exists only once the store has loaded, so callers get a filled page.
		Wait.until(() -> store.findViewById(R.id.txtStoreName) != null);
		return store;
	}

	static String text(Activity screen, int id) {
		// The cast throws ClassCastException if the view is not a TextView, and the call throws
		// NullPointerException if the id is missing.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theStorePageShowsItsInformationDealsAndReviews() throws Exception {
		OfflineStoreInfoActivity store = store("s1");
		assertEquals("春熙茶楼", text(store, R.id.txtStoreName));
		assertTrue(text(store, R.id.txtRuntime).contains("09:00") && text(store, R.id.txtRuntime).contains("22:00"));
		assertEquals(2, ((ViewGroup) store.findViewById(R.id.lytStoreDiscount)).getChildCount());
		assertEquals("还会再来", text(store, R.id.textAccountEvaluate));
		assertTrue(text(store, R.id.txtShowAllEvaluate).contains("7"));

		store.findViewById(R.id.imgWindowPicture).performClick();
		ImageBrowserActivity photos = Wait.opened(ImageBrowserActivity.class);
		assertEquals(2, photos.getIntent().getExtras().getStringArray("imageUrls").length);
	}

	@Test
	public void callAStoreAndSeeItOnTheMap() throws Exception {
		OfflineStoreInfoActivity store = store("s2");
		store.findViewById(R.id.btnCallPhone).performClick();
		Wait.until(() -> {
			// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below
			// can still take it.
			Intent next = shadowOf(store).peekNextStartedActivity();
			return next != null && Intent.ACTION_DIAL.equals(next.getAction());
		});
		// The dial intent carries the store's phone number as a tel: URI.
		assertEquals("tel:02880000002", shadowOf(store).getNextStartedActivity().getData().toString());

		store.findViewById(R.id.btnShowMap).performClick();
		OfflineStoreLocationActivity map = Wait.opened(OfflineStoreLocationActivity.class);
		assertEquals("合江亭茶社", text(map, R.id.txtStoreName));
		assertEquals("锦江区合江亭1号", text(map, R.id.txtStoreAddr));
	}

	@Test
	public void followAndUnfollowAStore() throws Exception {
		OfflineStoreInfoActivity loggedOut = store("s5");
		final View star = ((ViewGroup) loggedOut.findViewById(R.id.menuLayout)).getChildAt(0);
		// Logged out, the follow star opens the login page, with bakClassName naming the store
		// page to return to.
		star.performClick();
		UserLoginActivity login = Wait.opened(UserLoginActivity.class);
		assertEquals(OfflineStoreInfoActivity.class, login.getIntent().getSerializableExtra("bakClassName"));

		Wait.until(logIn(PHONE, "123456")::isFinishing);
		// The store page is reopened after login so that the follow star acts for the account.
		OfflineStoreInfoActivity store = store("s5");
		View follow = ((ViewGroup) store.findViewById(R.id.menuLayout)).getChildAt(0);
		follow.performClick();
		Wait.until(() -> server.account(PHONE).follows.contains("s5"));
		assertEquals("关注店铺成功", ShadowToast.getTextOfLatestToast());

		OfflineStoreInfoActivity reopened = store("s5");
		final CircleFontIconView icon = ((ViewGroup) reopened.findViewById(R.id.menuLayout)).getChildAt(0).findViewById(R.id.btnTobak);
		// The filled star icon shows that the reopened page knows the store is followed.
		Wait.until(() -> icon.getIconText().equals(reopened.getString(R.string.ion_ios_star)));
		((View) icon.getParent()).performClick();
		// Clicking the icon's parent removes the follow on the server.
		Wait.until(() -> !server.account(PHONE).follows.contains("s5"));
		assertEquals("取消店铺关注", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDealPageShowsPricePackagesNoticeStoreAndAReview() throws Exception {
		final OfflineStoreDiscountActivity deal = Robolectric.buildActivity(OfflineStoreDiscountActivity.class, new Intent().putExtra("id", "234324")).setup().get();
		Wait.until(() -> deal.findViewById(R.id.txtDiscountDigest) != null && !text(deal, R.id.textAccountEvaluate).isEmpty());
		assertEquals("双人盖碗茶套餐", text(deal, R.id.txtDiscountDigest));
		assertTrue(text(deal, R.id.txtDiscountAmount).contains("39.9"));
		assertTrue(text(deal, R.id.txtShopinfo).contains("周末通用"));
		assertEquals("锦江区春熙路8号", text(deal, R.id.txtStoreLocation));
		assertTrue(text(deal, R.id.txtEvaluateScore).contains("4.4"));
		assertEquals("还会再来", text(deal, R.id.textAccountEvaluate));
		assertTrue(((ViewGroup) deal.findViewById(R.id.tablePackage)).getChildCount() > 0);
	}

	@Test
	public void allReviewsPageOnWithAvatarsAndPhotos() throws Exception {
		final OfflineStoreEvaluateActivity reviews = Robolectric.buildActivity(OfflineStoreEvaluateActivity.class, new Intent().putExtra("id", "s1")).setup().get();
		// the next page fails while offline, and comes on the next try
		Wait.until(() -> column(reviews, R.id.textAccountEvaluate).size() == 5);
		ConnectivityManager network = (ConnectivityManager) reviews.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network makes the app see itself as offline, so the next page request
		// fails.
		shadowOf(network).setActiveNetworkInfo(null);
		Wait.swipeUp(reviews.findViewById(R.id.recyclerView));
		Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		// Restoring the saved network info lets the next swipe load the page that failed.
		shadowOf(network).setActiveNetworkInfo(online);
		Wait.until(() -> {
			RecyclerView list = reviews.findViewById(R.id.recyclerView);
			if (list != null) Wait.swipeUp(list);
			return column(reviews, R.id.textAccountEvaluate).size() == 7;
		});
		assertEquals("春熙茶楼-评价详情", text(reviews, R.id.pageTitle));
		List<String> details = column(reviews, R.id.textAccountEvaluate);
		assertEquals("还会再来", details.get(0));
		// Seven reviews in all: five on the first page and two more after the retry.
		assertEquals("环境好，茶不错", details.get(6));
		assertFalse(column(reviews, R.id.textAccountName).get(0).contains("00000"));

		// a view made in code takes the wall's height too
		FlowImageWall wall = new FlowImageWall(reviews, Robolectric.buildAttributeSet().addAttribute(R.attr.fiw_unified_height, "50px").build());
		wall.setColumnCount(3);
		View photo = new View(reviews);
		wall.addViewToWall(photo);
		// A view added in code takes the wall's unified height of 50px.
		assertEquals(50, photo.getLayoutParams().height);
	}

	@Test
	@Config(qualifiers = "+xxhdpi")
	public void sizesAndOptionsGivenInLayoutsAreTakenAsWritten() throws Exception {
		final CircleFontIconView back = ((ViewGroup) store("s1").findViewById(R.id.menuLayout)).getChildAt(0).findViewById(R.id.btnTobak);
		// xxhdpi has a density of 3, so 22dp becomes 66 pixels.
		assertEquals("22dp", 66f, back.getIcon().getTextSize(), 0.5f);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		SearchBar bar = new SearchBar(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.sb_hint_size, "20sp").build());
		// 20sp × 3 = 60 pixels at the default font scale.
		assertEquals(60f, bar.getEditText().getTextSize(), 0.5f);
		// No imeOptions attribute is given, so the edit text must keep IME_ACTION_UNSPECIFIED
		// rather than a default action.
		assertEquals("no imeOptions given", EditorInfo.IME_ACTION_UNSPECIFIED, bar.getEditText().getImeOptions());
		SearchConditionAction condition = new SearchConditionAction(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.sca_icon_size, "10sp").build());
		assertEquals(30f, condition.getIconTextView().getTextSize(), 0.5f);
		// No text size is given, so the default 16sp becomes 48 pixels.
		assertEquals("default 16sp", 48f, condition.getTextView().getTextSize(), 0.5f);
		LayoutActionBar actionBar = new LayoutActionBar(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.lab_icon_size, "12dp").build());
		// 12dp × 3 = 36 pixels.
		assertEquals(36f, actionBar.getImgIcon().getIcon().getTextSize(), 0.5f);
	}
}
