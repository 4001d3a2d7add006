package cn.calvebex.activity;

import static cn.calvebex.activity.AccountJobsTest.PHONE;
import static cn.calvebex.activity.AccountJobsTest.dialogText;
import static cn.calvebex.activity.AccountJobsTest.logIn;
import static cn.calvebex.activity.AccountJobsTest.mineTab;
import static cn.calvebex.activity.AccountJobsTest.type;
import static cn.calvebex.application.AppTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apk.lib.utils.RSAUtils;
import cn.calvebex.R;
import cn.calvebex.Wait;
import cn.calvebex.application.AppContext;
import cn.calvebex.application.AppTestSupport;
import cn.calvebex.widget.LayoutUpAndDownTextItem;

import com.jungly.gridpasswordview.GridPasswordView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	/**
	 * The server started for the current test; tests read and change its account records to set up
	 * and check the wallet state.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.start();
		// Waiting until the login screen finishes means the login answer has been handled, so
		// every test starts with PHONE as the current account.
		Wait.until(logIn(PHONE, "123456")::isFinishing);
	}

	/** Types digits into the password grid, as the keyboard does. */
	static void typeGrid(Activity screen, String digits) {
		// The grid's first child is used as its input field, and setting all the digits at once
		// stands in for pressing each key.
		GridPasswordView grid = screen.findViewById(R.id.pswView);
		((EditText) grid.getChildAt(0)).setText(digits);
	}

	/** A recharge paid through the server, as Alipay's paid notice completes it. */
	static void recharge(int fen) throws Exception {
		// The amount goes to the server in fen, so recharge(100) adds 1.00 yuan; the order id from
		// this answer is what the paid notice below completes.
		String order = post("virtual_currency_rechage", "amount", "" + fen, "accountid", PHONE, "platformType", "0").getString("confirm_orderid");
		post("pay_notify", "orderid", order);
	}

	static void setWalletPassword(StubServer server, String password) {
		// The password is stored as hex under the server's public key, the same form the
		// assertions build with cipherToHex, so those comparisons rely on cipherToHex giving the
		// same hex for the same input.
		server.account(PHONE).walletPass = RSAUtils.cipherToHex(AppContext.getInstance().getServerPublicKey(), password);
	}

	static int rows(final Activity screen) {
		RecyclerView list = screen.findViewById(R.id.recyclerView);
		// This counts the adapter's rows, loaded or not, rather than the laid-out children;
		// callers check that the list exists first, because it is absent while the screen shows
		// another state.
		return list.getAdapter().getItemCount();
	}

	@Test
	public void theFirstWalletPasswordIsSetBeforeARecharge() throws Exception {
		// No wallet password is set for PHONE here, so the recharge screen finishes and opens the
		// password screen instead.
		final CurrencyRechargeActivity recharge = Robolectric.buildActivity(CurrencyRechargeActivity.class).setup().get();
		Wait.until(recharge::isFinishing);
		PasswordSetActivity set = Wait.opened(PasswordSetActivity.class);
		// The first entry only switches the hint to the confirm prompt; the second, equal entry
		// sets the password and reopens the recharge screen.
		typeGrid(set, "123456");
		assertEquals("请再次确认输入密码", ((TextView) set.findViewById(R.id.txtHint)).getText().toString());
		typeGrid(set, "123456");
		Wait.opened(CurrencyRechargeActivity.class);
		assertEquals(RSAUtils.cipherToHex(AppContext.getInstance().getServerPublicKey(), "123456"), server.account(PHONE).walletPass);
	}

	@Test
	public void changeTheWalletPasswordAndAWrongOldOneIsRefused() throws Exception {
		setWalletPassword(server, "123456");
		// isLoginPassword false selects the wallet password form rather than the login one.
		final ChangePassword change = Robolectric.buildActivity(ChangePassword.class, new Intent().putExtra("isLoginPassword", false)).setup().get();
		// the form works once the server said a wallet password is set
		Wait.until(() -> change.findViewById(R.id.btnChangePassword).hasOnClickListeners());
		type(change, R.id.oldPassword, "111111");
		type(change, R.id.newPassword1, "222222");
		type(change, R.id.newPassword2, "222222");
		change.findViewById(R.id.btnChangePassword).performClick();
		// Only the old password is wrong here; the new one matches in both fields, so the refusal
		// comes from the server's check of the old password.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText().equals("原密码不正确"));
		type(change, R.id.oldPassword, "123456");
		change.findViewById(R.id.btnChangePassword).performClick();
		Wait.until(() -> dialogText().equals("密码已成功修改,点击确定返回"));
		assertEquals(RSAUtils.cipherToHex(AppContext.getInstance().getServerPublicKey(), "222222"), server.account(PHONE).walletPass);
	}

	private static LayoutUpAndDownTextItem tile(View root, String label) {
		// Tiles are found by their lower text, the labels MyWalletActivity declares as constants.
		return AccountJobsTest.find(root, LayoutUpAndDownTextItem.class, item -> label.equals(item.getDownTextString()));
	}

	@Test
	public void myWalletShowsTheFiguresAndItsTilesOpenTheirScreens() throws Exception {
		UserFrameworkActivity main = mineTab();
		main.findViewById(R.id.barMyWallet).findViewById(R.id.rippleLinearLayout).performClick();
		final MyWalletActivity wallet = Wait.opened(MyWalletActivity.class);
		final TextView cash = wallet.findViewById(R.id.txtCash);
		// The seeded balance is 10000 fen, which shows as 100.00.
		Wait.until(() -> cash.getText().toString().contains("100.00"));
		assertEquals("500 个茶豆", ((TextView) wallet.findViewById(R.id.txtTeabean)).getText().toString());
		assertEquals("0 张优惠券", ((TextView) wallet.findViewById(R.id.txtCouponsNum)).getText().toString());

		// labels and screens are paired by index, so both arrays must keep the same order and
		// length.
		String[] labels = {MyWalletActivity.PUSH_CASH_ITEM, MyWalletActivity.POLL_CASH_ITEM, MyWalletActivity.CASH_DETAIL_ITEM,
				MyWalletActivity.COUPONS_ITEM, MyWalletActivity.TEABEAN_ITEM};
		Class<?>[] screens = {CurrencyRechargeActivity.class, ExtractCurrencyActivity.class, VirtualCurrencyFlowActivity.class,
				ActivityCouponsList.class, ScoreFlowActivity.class};
		for (int i = 0; i < labels.length; i++) {
			tile(wallet.getWindow().getDecorView(), labels[i]).findViewById(R.id.rippleRelativeLayout).performClick();
			// asSubclass narrows Class<?> for Wait.opened, and the label becomes the failure
			// message.
			assertNotNull(labels[i], Wait.opened(screens[i].asSubclass(Activity.class)));
		}
		tile(wallet.getWindow().getDecorView(), MyWalletActivity.SIGN_ITEM).findViewById(R.id.rippleRelativeLayout).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// Signing in adds 10 beans to the seeded 500, giving 510.
		assertEquals(510, server.account(PHONE).score);
	}

	@Test
	public void theWithdrawScreenShowsItsForm() throws Exception {
		ExtractCurrencyActivity withdraw = Robolectric.buildActivity(ExtractCurrencyActivity.class).setup().get();
		assertEquals("你有可提现", ((EditText) withdraw.findViewById(R.id.amount)).getHint().toString());
		// An empty account counts as logged out, so the screen starts another activity and names
		// itself in the bakClassName extra.
		AppContext.getInstance().setAccount("");
		ExtractCurrencyActivity loggedOut = Robolectric.buildActivity(ExtractCurrencyActivity.class).setup().get();
		assertEquals(ExtractCurrencyActivity.class, shadowOf(loggedOut).getNextStartedActivity().getSerializableExtra("bakClassName"));
	}

	@Test
	public void theBalanceFlowPagesAndTheBeanFlowShowsItsEmptyPage() throws Exception {
		// A second account with a zero balance is used so the bean flow has no records and shows
		// its empty page.
		server.account("13900000002").balance = 0;
		AppContext.getInstance().setAccount("13900000002");
		ScoreFlowActivity beans = Robolectric.buildActivity(ScoreFlowActivity.class).setup().get();
		Wait.until(() -> beans.findViewById(R.id.txtErrorTxt) != null
				&& "尚无茶豆记录".equals(((TextView) beans.findViewById(R.id.txtErrorTxt)).getText().toString()));

		AppContext.getInstance().setAccount(PHONE);
		// Twelve recharges of 100 to 1200 fen add 100 × 78 = 7800 fen, which makes two pages of
		// the flow.
		for (int i = 1; i <= 12; i++) recharge(i * 100);
		final VirtualCurrencyFlowActivity flow = Robolectric.buildActivity(VirtualCurrencyFlowActivity.class).setup().get();
		// The first page holds 10 of the 12 rows.
		Wait.until(() -> flow.findViewById(R.id.recyclerView) != null && rows(flow) == 10);
		final RecyclerView list = flow.findViewById(R.id.recyclerView);
		Wait.until(() -> {
			// Each swipe can reach the end of the list and ask for the next page; the loop repeats
			// until the last two rows arrive.
			Wait.swipeUp(list);
			return rows(flow) == 12;
		});
		// the second page shows: scrolling on reaches its last row
		Wait.until(() -> {
			list.scrollBy(0, 2000);
			// Rows are 0-based, so position 11 is the twelfth and last one.
			return ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == 11;
		});
		// 10000 seeded fen plus the 7800 recharged gives 17800.
		assertEquals(10000 + 7800, server.account(PHONE).balance);
	}

	@Test
	public void theCouponsListShowsItsEmptyState() throws Exception {
		ActivityCouponsList coupons = Robolectric.buildActivity(ActivityCouponsList.class).setup().get();
		assertEquals("尚无优惠券记录", ((TextView) coupons.findViewById(R.id.txtErrorTxt)).getText().toString());
	}

	@Test
	public void ordersListThePaymentsAndATapOpensTheDeal() throws Exception {
		// 7980 fen for 2 items is 3990 fen each, shown below as ¥39.90, with the full ¥79.80 paid
		// from the balance.
		JSONObject order = post("offline_store_discount_pay", "platformType", "0", "commitAmount", "0", "currency", "7980", "score", "0",
				"storeid", "s1", "discountid", "234324", "chooseCount", "2", "accountid", PHONE);
		JSONObject o = order.getJSONArray("offlineStoreOrder").getJSONObject(0);
		// The commit carries the sign from the pay answer for the order it returned.
		post("order_commit", "orderId", o.getString("orderId"), "sign", order.getString("sign"), "platformType", "2");
		final AccountOrderActivity orders = Robolectric.buildActivity(AccountOrderActivity.class).setup().get();
		Wait.until(() -> orders.findViewById(R.id.recyclerView) != null && rows(orders) == 1);
		RecyclerView list = orders.findViewById(R.id.recyclerView);
		// Measuring and laying out the list makes it create its row views; without this,
		// getChildAt(0) has no row to return.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("折扣单价:¥39.90", ((TextView) list.getChildAt(0).findViewById(R.id.txtTotalAmount)).getText().toString());
		assertEquals("使用余额支付:¥79.80", ((TextView) list.getChildAt(0).findViewById(R.id.txtUseCash)).getText().toString());
		list.getChildAt(0).findViewById(R.id.lytItem).performClick();
		OfflineStoreDiscountActivity deal = Wait.opened(OfflineStoreDiscountActivity.class);
		// The deal screen gets the discountid that was posted, passed in the "id" extra.
		assertEquals("234324", deal.getIntent().getStringExtra("id"));
	}

	@Test
	public void followedStoresListTheFollowsAndATapOpensTheStore() throws Exception {
		// Following store s3 through the server gives the list exactly one row.
		post("concern_offline_store", "id", "s3", "account", PHONE, "type", "0");
		final AccountConcernStoreActivity follows = Robolectric.buildActivity(AccountConcernStoreActivity.class).setup().get();
		Wait.until(() -> follows.findViewById(R.id.recyclerView) != null && rows(follows) == 1);
		RecyclerView list = follows.findViewById(R.id.recyclerView);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).performClick();
		OfflineStoreInfoActivity store = Wait.opened(OfflineStoreInfoActivity.class);
		assertEquals("s3", store.getIntent().getStringExtra("id"));
	}
}
