/*
 * End-to-end payment checks against the stub server. Each test starts the app to its main screen,
 * logs in and sets the wallet password, then drives screens by clicking and typing before checking
 * both the shown texts and the server's account and order records. enter, buyDeal, payOnSite and
 * chooseWeChat are shared steps that the tests chain together. Amounts on screen are in yuan while
 * the server keeps the balance in cents, so paying 34.90 takes 3490 off a starting balance of
 * 10000.
 */
package cn.calvebex.activity;

import static cn.calvebex.activity.AccountJobsTest.PHONE;
import static cn.calvebex.activity.AccountJobsTest.logIn;
import static cn.calvebex.activity.StoreJobsTest.text;
import static cn.calvebex.activity.WalletJobsTest.setWalletPassword;
import static cn.calvebex.activity.WalletJobsTest.typeGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;

import apk.lib.widget.layout.RippleLinearLayout;
import cn.calvebex.R;
import cn.calvebex.Wait;
import cn.calvebex.application.AppTestSupport;
import cn.calvebex.pay.PaidWeChat;
import cn.calvebex.widget.AmountEditText;
import cn.calvebex.widget.PayPlatformChoose;
import cn.calvebex.wxapi.WXPayEntryActivity;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// The server must be up before the app starts, and the app must reach its main screen
		// before logging in. The wallet password can only be set once the account is logged in.
		server = AppTestSupport.start();
		StartTest.started();
		Wait.until(logIn(PHONE, "123456")::isFinishing);
		// buyDeal depends on this value: only typing these same six digits reaches the platform
		// screen.
		setWalletPassword(server, "123456");
	}

	/** Types an amount into an amount field's input window and confirms it. */
	static void enter(Activity screen, int field, String amount) throws Exception {
		AmountEditText edit = screen.findViewById(field);
		// Clicking the amount field opens an input dialog, so the value is typed into the dialog's
		// own EditText rather than into the field.
		edit.performClick();
		EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.editText);
		input.setText(amount);
		((RippleLinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.btnSuccess)).performClick();
		// Waiting for the dialog to close matters: otherwise the next enter call could find this
		// same dialog as the latest one and type into it.
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** From the deal page's 立即支付 to the payment screen, with the wallet password given. */
	static PayPlatformChooseActivity buyDeal(String balance, String beans, String walletPassword) throws Exception {
		final OfflineStoreDiscountActivity deal = Robolectric.buildActivity(OfflineStoreDiscountActivity.class, new Intent().putExtra("id", "234324")).setup().get();
		// The buy button exists and is enabled only once the deal has loaded, so clicking earlier
		// could do nothing.
		Wait.until(() -> deal.findViewById(R.id.btnBuyNow) != null && deal.findViewById(R.id.btnBuyNow).isEnabled());
		deal.findViewById(R.id.btnBuyNow).performClick();
		final OfflineStoreDiscountPaymentActiivity buy = Wait.opened(OfflineStoreDiscountPaymentActiivity.class);
		Wait.until(() -> buy.findViewById(R.id.canUseCash) != null);
		// A null amount skips that field and leaves whatever default the payment screen shows.
		if (balance != null) enter(buy, R.id.canUseCash, balance);
		if (beans != null) enter(buy, R.id.amountScore, beans);
		buy.findViewById(R.id.btnSubmit).performClick();
		PasswordSetActivity password = Wait.opened(PasswordSetActivity.class);
		typeGrid(password, walletPassword);
		// Only "123456" matches the password set in setUp, so any other value returns null and
		// leaves the caller to check the refusal itself.
		return walletPassword.equals("123456") ? Wait.opened(PayPlatformChooseActivity.class) : null;
	}

	@Test
	public void buyADealWithBalanceAndBeansPaysInApp() throws Exception {
		PayPlatformChooseActivity choose = buyDeal("34.90", "500", "123456");
		assertEquals("使用余额:¥34.90", text(choose, R.id.txtVirtualCurrency));
		assertEquals("使用积分: 500 分", text(choose, R.id.txtScore));
		choose.findViewById(R.id.btnSubmit).performClick();
		final InsidePayActivity result = Wait.opened(InsidePayActivity.class);
		// The bonus text appears only after the payment result has come back, so it marks the end
		// of the round trip.
		Wait.until(() -> text(result, R.id.txtGetTeaBean).startsWith("本次支付您已经幸运的领取到"));
		assertEquals("支付成功", text(result, R.id.txtPayResult));
		// The balance is in cents: 10000 minus the 34.90 paid, which is 3490.
		assertEquals(10000 - 3490, server.account(PHONE).balance);
		// The score is checked only to a range: a positive value no higher than 10.
		assertTrue("500 beans used, then a bonus", server.account(PHONE).score > 0 && server.account(PHONE).score <= 10);
		assertEquals("SUCCESS", server.order(text(result, R.id.txtOrderid)).state);
		// The first balance-flow entry is expected to be this payment, recorded as 3490 cents.
		assertEquals(3490, Integer.parseInt(server.account(PHONE).balanceFlow.get(0).getString("payNumber")));
	}

	@Test
	public void balanceAboveWhatIsDueIsCappedToTheCent() throws Exception {
		// the deal at 39.90, with 50 of balance offered
		assertEquals("使用余额:¥39.90", text(buyDeal("50", null, "123456"), R.id.txtVirtualCurrency));

		// the s7 bill: 66.44 due after its discount, with 100 of balance offered; a lone "." is no amount
		StoreJobsTest.store("s7").findViewById(R.id.btnBuyNow).performClick();
		final OfflineStorePaymentOrder bill = Wait.opened(OfflineStorePaymentOrder.class);
		Wait.until(() -> bill.findViewById(R.id.totalAmount) != null);
		// A lone "." must not be taken as an amount, and the bill must still accept the real
		// amounts entered after it.
		enter(bill, R.id.totalAmount, ".");
		enter(bill, R.id.totalAmount, "95.5");
		enter(bill, R.id.expAmount, "20");
		enter(bill, R.id.amountCash, "100");
		// 95.5 minus the 20 exempt leaves 75.5 to discount; at rate 8.8 that is 75.5 × 0.88 =
		// 66.44. The 100 of balance offered is therefore capped at 66.44, leaving 20.00 of the
		// 86.44 to pay.
		assertEquals(new BigDecimal("66.44"), ((AmountEditText) bill.findViewById(R.id.amountCash)).getAmount());
		assertEquals("确认支付:¥20.00", text(bill, R.id.btnBuyNow));
	}

	@Test
	public void aWrongWalletPasswordIsRefused() throws Exception {
		// The return value is ignored because a wrong password never reaches the platform screen.
		buyDeal("10", null, "654321");
		Wait.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused password leaves the balance at its starting 10000 cents.
		assertEquals(10000, server.account(PHONE).balance);
	}

	/** The on-site bill of s7 (rate 8.8): 95.5 yuan, 20 of it exempt from the discount. */
	static PayPlatformChooseActivity payOnSite() throws Exception {
		final OfflineStoreInfoActivity store = StoreJobsTest.store("s7");
		store.findViewById(R.id.btnBuyNow).performClick();
		final OfflineStorePaymentOrder bill = Wait.opened(OfflineStorePaymentOrder.class);
		Wait.until(() -> bill.findViewById(R.id.totalAmount) != null);
		enter(bill, R.id.totalAmount, "95.5");
		enter(bill, R.id.expAmount, "20");
		// The discount is 75.5 × (1 − 0.88) = 9.06, so the amount due is 95.5 − 9.06 = 86.44.
		assertEquals("-¥9.06", text(bill, R.id.txtRateAmount));
		assertEquals("确认支付:¥86.44", text(bill, R.id.btnBuyNow));
		bill.findViewById(R.id.btnBuyNow).performClick();
		return Wait.opened(PayPlatformChooseActivity.class);
	}

	@Test
	public void aStoreBillWithItsDiscountIsUnpaidOnAlipayAndTheOrderCloses() throws Exception {
		PayPlatformChooseActivity choose = payOnSite();
		assertEquals("¥86.44", text(choose, R.id.txtAmount));
		choose.findViewById(R.id.btnSubmit).performClick();
		final AlipayActivity alipay = Wait.opened(AlipayActivity.class);
		Wait.until(() -> text(alipay, R.id.txtPayResult).equals("支付失败"));
		final String order = text(alipay, R.id.txtOrderid);
		// After the failed payment the server closes the order, and no balance is taken.
		Wait.until(() -> server.order(order).state.equals("CLOSED"));
		assertEquals(10000, server.account(PHONE).balance);
	}

	static void chooseWeChat(PayPlatformChooseActivity choose) throws Exception {
		final PayPlatformChoose weixin = choose.findViewById(R.id.weixin);
		weixin.findViewById(R.id.container).performClick();
		// The click alone is not enough: the test waits until the WeChat option reports itself
		// chosen before the caller submits.
		Wait.until(weixin::isChoose);
	}

	@Test
	public void weChatAnswersUnpaidAndTheOrderCloses() throws Exception {
		PayPlatformChooseActivity choose = payOnSite();
		chooseWeChat(choose);
		choose.findViewById(R.id.btnSubmit).performClick();
		final WXPayEntryActivity wechat = Wait.opened(WXPayEntryActivity.class);
		Wait.until(() -> text(wechat, R.id.txtPayResult).equals("支付失败"));
		// The on-site bill was paid with no balance entered, so the balance used shows as zero.
		assertEquals("no balance used", "¥0.00", text(wechat, R.id.txtUseCash));
		final String order = text(wechat, R.id.txtOrderid);
		Wait.until(() -> server.order(order).state.equals("CLOSED"));
		// a page that WeChat's answer starts afresh, with no order
		Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup();
	}

	/**
	 * The PaidWeChat shadow makes WeChat answer with a successful payment. instrumentedPackages
	 * lets Robolectric apply that shadow to the SDK's classes, which lie outside Android.
	 */
	@Test
	@Config(shadows = PaidWeChat.class, instrumentedPackages = "com.tencent.mm.sdk")
	public void rechargeTheBalancePaidWithWeChat() throws Exception {
		final CurrencyRechargeActivity recharge = Robolectric.buildActivity(CurrencyRechargeActivity.class).setup().get();
		Wait.until(() -> recharge.findViewById(R.id.amount) != null);
		((EditText) recharge.findViewById(R.id.amount)).setText(".");
		// Submitting "." must be refused with a toast and must not open the platform screen.
		recharge.findViewById(R.id.btnSubmit).performClick();
		assertEquals("输入金额必须大于0", ShadowToast.getTextOfLatestToast());
		((EditText) recharge.findViewById(R.id.amount)).setText("50");
		recharge.findViewById(R.id.btnSubmit).performClick();
		PayPlatformChooseActivity choose = Wait.opened(PayPlatformChooseActivity.class);
		chooseWeChat(choose);
		choose.findViewById(R.id.btnSubmit).performClick();
		final WXPayEntryActivity wechat = Wait.opened(WXPayEntryActivity.class);
		Wait.until(() -> text(wechat, R.id.txtGetTeaBean).startsWith("本次支付您已经幸运的领取到"));
		assertEquals("支付成功", text(wechat, R.id.txtPayResult));
		// The sign carried to the result page must be the one PaidWeChat saw.
		assertEquals("signed by the server", wechat.getIntent().getStringExtra("sign"), PaidWeChat.sign);
		// back on the page later, the result stays
		new Instrumentation().callActivityOnStart(wechat);
		// Running onStart again must not reset the shown result.
		assertEquals("支付成功", text(wechat, R.id.txtPayResult));
		// Fifty yuan recharged adds 5000 cents to the starting 10000.
		assertEquals(10000 + 5000, server.account(PHONE).balance);
		assertTrue(server.account(PHONE).score > 500);
		// The newest balance-flow entry is expected to be the recharge.
		assertEquals("充值", server.account(PHONE).balanceFlow.get(0).getString("course"));
	}
}
