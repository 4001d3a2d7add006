/*
 * Lets a logged-in user pay an in-store bill: it fetches the account wallet, recomputes the
 * discount and the amount due whenever any of the four amount fields changes, and hands the result
 * to a payment screen. requestData fills wallet before calling requestSuccess, and showLoadedView
 * and setCash read it to show only the balance or score fields the user can spend. textChange is
 * the single calculator, storing the discount in rateDecimal and the due amount in commitDecimal.
 * onClick scales both by 100 to integers for OfflineStorePayInfo, then routes to wallet password
 * validation or platform choice.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apk.lib.activity.NetworkRequestActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.RoundButton;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.entity.OfflineStorePayInfo;
import cn.calvebex.entity.PayCourse;
import cn.calvebex.entity.PaymentWalletPasswordValidate;
import cn.calvebex.utils.AmountUtils;
import cn.calvebex.utils.AppUtils;
import cn.calvebex.widget.AmountEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/**
 * 订单支付
 * 
 */
public class OfflineStorePaymentOrder extends NetworkRequestActivity implements AmountEditText.TextChangeListener, View.OnClickListener
{
	private Toolbar toolbar;
	private AmountEditText totalAmount;
	private AmountEditText expAmount;
	private AmountEditText amountCash;
	private AmountEditText amountScore;
	private TextView txtCanUseCash;
	private TextView txtScore;
	private RoundButton btnBuyNow;
	private AppContext ctx;
	private String storeid;
	private String storeName;
	/**
	 * Holds the keys virtualCurrency, score and couponsNumber, and is assigned only in
	 * requestData's success callback, with virtualCurrency stored there as a double.
	 */
	private ArrayMap<String, Typer> wallet;
	/**
	 * Discount expressed in tenths as in the 折 text, so 8 means paying 80% of the settled part; a
	 * missing extra gives 0, which in textChange turns the whole settled part into discount.
	 */
	private double rate;
	private TextView txtRateDetail;
	private TextView txtRateAmount;
	private String formatDiscount;
	private String rmb;
	/**
	 * textColor and bgColor keep the button's initial disabled look so textChange can restore it
	 * when the total drops to zero.
	 */
	private int textColor;
	private int bgColor;
	/**
	 * Discount amount from the last textChange, not the rate itself; textChange also has a local
	 * variable of the same name that holds the rate multiplier.
	 */
	private BigDecimal rateDecimal;
	private BigDecimal commitDecimal;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Extras are read ahead of super.onCreate; showLoadedView uses storeName and rate.
		storeid = getIntent().getStringExtra("storeid");
		storeName = getIntent().getStringExtra("storeName");
		rate = getIntent().getDoubleExtra("rate",0);
		super.onCreate(savedInstanceState);
	}

	public final static void start(Activity activity, String storeid, String storeName, double rate)
	{
		Bundle bundle = new Bundle();
		bundle.putString("storeid", storeid);
		bundle.putString("storeName", storeName);
		bundle.putDouble("rate", rate);
		// Without a login, the same bundle is passed to the login screen together with this class.
		if (!AppContext.getInstance().isAccountLogin())
		{
			UserLoginActivity.openActivity(activity, "", OfflineStorePaymentOrder.class,bundle);
		}
		else
		{
			Intent intent = new Intent(activity,OfflineStorePaymentOrder.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	@Override
	protected View showLoadedView(ViewGroup container, LayoutInflater inflate)
	{
		View root = inflate.inflate(R.layout.activity_offlinestore_payorder,container, false);
		toolbar = findViewObject(root, R.id.baseToolbar);
		toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
		RippleRelativeLayout btnToBack = findViewObject(toolbar, R.id.btnToBack);
		btnToBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleRelativeLayout rippleView) {
				finish();
			}
		});
		WidgetUtils.setBaseToolbarTitle(toolbar, storeName+"-到场支付");
		WidgetUtils.setElevation(toolbar,AppUtils.ELEVATION);

		totalAmount = findViewObject(root,R.id.totalAmount);
		totalAmount.setShowRmb(true);
		totalAmount.setTextChangeListener(this);

		expAmount = findViewObject(root,R.id.expAmount);
		expAmount.setShowText("不参与结算金额");
		expAmount.setShowRmb(true);
		expAmount.setTextChangeListener(this);

		txtCanUseCash = findViewObject(root,R.id.txtCanUseCash);
		amountCash = findViewObject(root,R.id.amountCash);
		amountCash.setShowRmb(true);
		amountCash.setTextChangeListener(this);

		txtScore = findViewObject(root,R.id.txtScore);
		amountScore = findViewObject(root,R.id.amountScore);
		amountScore.setTextChangeListener(this);

		btnBuyNow = findViewObject(root,R.id.btnBuyNow);
		// Only textChange enables the button, and it sets commitDecimal and rateDecimal first, so
		// onClick never sees them unset.
		btnBuyNow.setEnabled(false);
		btnBuyNow.setOnClickListener(this);
		textColor = btnBuyNow.getTextColor();
		bgColor = btnBuyNow.getBgColor();

		formatDiscount = "支付立享%s折优惠";
		rmb = getString(R.string.rmb);

		txtRateAmount = findViewObject(root,R.id.txtRateAmount);
		txtRateDetail = findViewObject(root,R.id.txtRateDetail);
		// rate is formatted as a double through %s, so 8.5 shows as 8.5 and 8 shows as 8.0.
		txtRateDetail.setText(String.format(formatDiscount,rate));
		// setCash reads wallet, so this view must be built after requestData's success callback
		// has assigned it.
		setCash();
		return root;
	}

	private void setCash()
	{
		txtCanUseCash.setVisibility(View.GONE);
		amountCash.setVisibility(View.GONE);
		txtScore.setVisibility(View.GONE);
		amountScore.setVisibility(View.GONE);
		// Each row stays hidden unless the wallet holds a positive amount of it, and the fallback
		// wallet of zeros hides both.
		double virtualCurrency = wallet.get("virtualCurrency").getDouble(0);
		if(virtualCurrency>0)
		{
			txtCanUseCash.setVisibility(View.VISIBLE);
			amountCash.setVisibility(View.VISIBLE);
			String rmb = getString(R.string.rmb);
			txtCanUseCash.setText(String.format("账户可用余额:"+rmb, virtualCurrency+""));
			amountCash.setShowText("使用余额抵现");
			amountCash.setHint("请输入参与抵扣余额");
		}
		int score = wallet.get("score").getInt(0);
		if(score>0)
		{
			txtScore.setVisibility(View.VISIBLE);
			amountScore.setVisibility(View.VISIBLE);
			txtScore.setText(String.format("账户可用茶豆:%s",score + ""));
			amountScore.setShowText("使用茶豆抵现");
			amountScore.setHint("请输入茶豆数量抵扣现金");
		}
	}

	@Override
	protected void requestData()
	{
		ctx = AppContext.getInstance();
		HttpPost walletReq = new HttpPost(ctx.getFullUrl("get_account_wallet"));
		walletReq.addRequestParameter("accountid",ctx.getAccount());
		ctx.getHttpExecutor().doRequest(walletReq, new JsonResponseListener() {
			@Override
			protected void onSuccess(ArrayMap<String, Typer> result) {

				if(result.get("wallet")!=null)
				{
					wallet = result.get("wallet").getSignleResult();
					// The integer wallet value goes through AmountUtils.intToString and is stored
					// back as a Double, so setCash and textChange compare it directly against
					// entered amounts with getDouble.
					int virtualCurrency = wallet.get("virtualCurrency").getInt(0);
					String vc = AmountUtils.intToString(virtualCurrency);
					wallet.put("virtualCurrency",new Typer(Double.valueOf(vc)));
				}
				else
				{
					// An absent wallet is replaced by zeros so later get calls find every key and
					// all deductions are capped to zero.
					wallet = new ArrayMap<>();
					wallet.put("virtualCurrency",new Typer(0));
					wallet.put("score",new Typer(0));
					wallet.put("couponsNumber",new Typer(0));
				}
				requestSuccess();
			}

			@Override
			public void fail(String url, Map<String, Typer> params, Exception ex) {
				super.fail(url, params, ex);
				ToastUtil.showShortToastByString(OfflineStorePaymentOrder.this,"网络异常,请稍后重试");
				requestFail();
			}
		});
	}

	@Override
	public void textChange(String text)
	{
		//支付金额
		BigDecimal totalDecimal = totalAmount.getAmount();
		//不参与结算
		BigDecimal expDecimal = expAmount.getAmount();
		//余额
		BigDecimal cashDecimal = amountCash.getAmount();
		//茶豆
		BigDecimal scoreDecimal = amountScore.getAmount();
		// All four fields are reread here, so the text argument is not used; a zero total clears
		// the other fields instead.
		if(totalDecimal.doubleValue() > 0)
		{
			// Amounts excluded from settlement are capped at the total, so the settled part is
			// never negative.
			if(expDecimal.doubleValue() > totalDecimal.doubleValue())
			{
				expDecimal = totalDecimal;
			}
			BigDecimal amountDecimal = totalDecimal.subtract(expDecimal);
			BigDecimal rateDecimal = BigDecimal.valueOf(rate);
			// Dividing by 10, and by 100 below, always terminates, so BigDecimal.divide without a
			// scale does not throw here.
			rateDecimal = rateDecimal.divide(new BigDecimal(10));
			BigDecimal payable = new BigDecimal(amountDecimal.toString());
			// Totals under 1 get no discount, which leaves the discount at 0.
			if(totalDecimal.doubleValue()>=1)
			{
				amountDecimal = amountDecimal.multiply(rateDecimal);
			}
			// Example: total 100, excluded 20 and rate 8 give a settled part of 80, which becomes
			// 64, so the discount is 16.
			this.rateDecimal = payable.subtract(amountDecimal);//支付立享折扣
			txtRateAmount.setText(String.format("-" + rmb, this.rateDecimal.setScale(2,RoundingMode.FLOOR).toString()));//立享折扣
			// Balance is capped by the wallet and then by what remains after the discount: with 30
			// available, 50 entered and 64 left, 30 is used and 34 remains.
			if(cashDecimal.doubleValue()>wallet.get("virtualCurrency").getDouble(0))
			{
				cashDecimal = BigDecimal.valueOf(wallet.get("virtualCurrency").getDouble(0));
			}
			if(cashDecimal.doubleValue()>amountDecimal.doubleValue())
			{
				cashDecimal = amountDecimal;
			}
			amountDecimal = amountDecimal.subtract(cashDecimal);
			if(scoreDecimal.doubleValue()>wallet.get("score").getDouble(0))
			{
				// Score is capped in points before conversion: 1000 entered with 500 held becomes
				// 500, which is 5 in money, leaving 29 in the example.
				scoreDecimal = new BigDecimal(wallet.get("score").getDouble(0));
			}
			//100茶豆=1元
			scoreDecimal = scoreDecimal.divide(new BigDecimal(100));
			if(scoreDecimal.doubleValue()>amountDecimal.doubleValue())
			{
				scoreDecimal = amountDecimal;
			}
			amountDecimal = amountDecimal.subtract(scoreDecimal);
			expAmount.setAmount(expDecimal);
			amountCash.setAmount(cashDecimal);
			//现金换算回茶豆 100茶豆=1元
			amountScore.setAmount(scoreDecimal.multiply(new BigDecimal(100)));
			totalAmount.setAmount(totalAmount.getAmount());
			// The excluded part is paid in full and added back, giving 29 + 20 = 49.00, truncated
			// to two places.
			commitDecimal = amountDecimal.add(expDecimal).setScale(2,RoundingMode.DOWN);
			btnBuyNow.setText(String.format("确认支付:"+rmb,commitDecimal.toString()));
			btnBuyNow.enableButton(getResourceColorById(R.color.grey_white),getResourceColorById(R.color.primary));
		}
		else
		{
			// Fields are reset so a later positive total starts without stale deductions.
			expAmount.setAmount(new BigDecimal(0));
			amountCash.setAmount(new BigDecimal(0));
			amountScore.setAmount(new BigDecimal(0));
			btnBuyNow.setText("立即支付");
			btnBuyNow.disableButton(textColor,bgColor);
		}
	}

	@Override
	public void onClick(View v)
	{

		// commitDecimal and rateDecimal are multiplied by 100 and truncated by intValue, so 49.00
		// becomes 4900 and a discount of 16 becomes 1600.
		OfflineStorePayInfo info = new OfflineStorePayInfo(ctx.getFullUrl("offline_store_scene_pay"),
				"",
				commitDecimal.multiply(new BigDecimal(100)).intValue(),
				expAmount.getAmountInteger(false),
				totalAmount.getAmountInteger(false),
				rateDecimal.multiply(new BigDecimal(100)).intValue(),
				amountCash.getAmountInteger(false),
				amountScore.getAmountInteger(true),
				storeid,
				"",
				0,storeName+"-到场支付", PayCourse.CONSUME.ordinal());
		info.setPayType(OfflineStorePayInfo.OFFLINE_STORE_PAY);
		// Any use of balance or score requires the wallet password before payment; otherwise the
		// user picks a payment platform directly.
		if(info.getCurrency()>0||info.getScore()>0)
		{
			PaymentWalletPasswordValidate passv = new PaymentWalletPasswordValidate(info);
			PasswordSetActivity.startActivity(this,"密码验证","单独使用余额或茶豆支付,需要提供钱包密码",passv,false);
		}
		else
		{
			PayPlatformChooseActivity.startActivity(this,info);
		}
		// This screen closes in both branches, so going back from the next screen will not return
		// to this form.
		finish();
	}
}
