/*
 * Lets a logged-in user enter an amount to top up the account balance and hands it to the
 * payment-platform screen. onCreate first checks login, sending guests to the login screen, then
 * asks the server whether the wallet password has been set. Only a true isModify builds the form
 * through initView, while false opens the password-set screen and closes this one. The submit
 * button takes primary colors while the box has text and returns to its starting colors when
 * emptied.
 */
package cn.calvebex.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.adapter.TextWatcherAdapter;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.RoundButton;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.entity.OfflineStorePayInfo;
import cn.calvebex.entity.PayCourse;
import cn.calvebex.entity.ResetWalletPassword;
import cn.calvebex.utils.AmountUtils;
import cn.calvebex.utils.AppUtils;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: CurrencyRechargeActivity
 * @Description: 充值
 */
@SuppressWarnings("ResourceAsColor")
public class CurrencyRechargeActivity extends DragLeftBackActivity {

	private EditText amount;
	private AppContext ctx;
	private RoundButton btnSubmit;
	private Toolbar baseToolbar;
	/**
	 * textColor and bgColor hold the button's starting colors so disableButton can restore them;
	 * saveAmount keeps the last amount sent to payment.
	 */
	private int textColor, bgColor, saveAmount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = AppContext.getInstance();
		if (!ctx.isAccountLogin()) {
			// Guests go to login with this class as the target, and this screen closes at once.
			UserLoginActivity.openActivity(this, "", CurrencyRechargeActivity.class, null);
			this.finish();
		} else {
			HttpPost post = new HttpPost(ctx.getFullUrl("password_is_modify"));
			post.addRequestParameter("account", ctx.getAccount());
			ctx.getHttpExecutor().doRequest(post, new JsonResponseListener(){
				@Override
				protected void onSuccess(ArrayMap<String, Typer> t) {
					// If the response has no isModify, neither branch runs and no layout is set.
					if(null != t.get("isModify"))
					{
						boolean modify = t.get("isModify").getBoolean();
						if(modify)
						{
							initView();
						}else{
							PasswordSetActivity.startActivity(CurrencyRechargeActivity.this, "设置钱包密码", 
									"首次使用,请设置钱包密码", new ResetWalletPassword(), true);
							CurrencyRechargeActivity.this.finish();
						}
					}
				}
				
				@Override
				public void fail(String url, Map<String, Typer> params, Exception e) {
					super.fail(url, params, e);
					ToastUtil.showShortToastByString(CurrencyRechargeActivity.this, "服务器繁忙请稍后重试...");
				}
			});
		}
	}
	
	private void initView() {
		setContentView(R.layout.activity_currency_recharge);
		setToolbar();
		amount = findViewObject(R.id.amount);
		btnSubmit = findViewObject(R.id.btnSubmit);
		
		// Read before the watcher is attached, so emptying the box puts back these exact colors.
		textColor = btnSubmit.getTextColor();
		bgColor = btnSubmit.getBgColor();
		amount.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length() > 0)
				{
					btnSubmit.enableButton(getResources().getColor(R.color.grey_white), 
									  getResources().getColor(R.color.primary));
				}else{
					btnSubmit.disableButton(textColor, bgColor);
				}
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = amount.getText().toString();
				if(text.equals(""))
					return;
				BigDecimal commitDecimal;
				try {
					// Any text the BigDecimal constructor rejects is treated as zero and so
					// refused below.
					commitDecimal = new BigDecimal(text);
				} catch (NumberFormatException e) {
					// a lone "." is no amount
					commitDecimal = BigDecimal.ZERO;
				}
				int commitAmount = AmountUtils.bigDecimalToInt(commitDecimal);
				// Amounts that convert to zero or less, such as "0" or a parse failure, get a
				// toast and start no payment.
				if(commitAmount <= 0)
				{
					ToastUtil.showShortToastByString(CurrencyRechargeActivity.this, "输入金额必须大于0");
				}else{
					OfflineStorePayInfo info = new OfflineStorePayInfo(AppContext.getInstance()
		  				  .getFullUrl("virtual_currency_rechage"), PayCourse.RECHARGE);
					info.setDetail("账户余额充值");	// 付款详情 与 账目记录
					// The order carries no currency or score part; only commitAmount is to be
					// paid.
					info.setCurrency(0);
					info.setScore(0);
					info.setPayType(OfflineStorePayInfo.VIRTUAL_CURRENCY_RECHARGE);
					info.setCommitAmount(commitAmount);
					saveAmount = commitAmount;
					PayPlatformChooseActivity.startActivity(CurrencyRechargeActivity.this, info);
				}
			}
		});
		
		// 进入页面弹出键盘
		final Timer timer = new Timer();
		// The keyboard is opened 600 ms after the form is built, and the task cancels its own
		// Timer so the Timer thread ends after this single run.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = 
						(InputMethodManager) amount.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(amount, 0);
				timer.cancel();
			}
		}, 600);
	}
	
	private void setToolbar() {
		baseToolbar = findViewObject(R.id.baseToolbar);
		baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
		WidgetUtils.setBaseToolbarTitle(baseToolbar, "余额充值");
		WidgetUtils.setElevation(baseToolbar, AppUtils.ELEVATION);
		RippleRelativeLayout btnToBack = findViewObject(
				baseToolbar, R.id.btnToBack);
		btnToBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleRelativeLayout rippleView) {
				CurrencyRechargeActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// baseToolbar stays null until initView runs, which only happens after the password check
		// returns true.
		if(null != baseToolbar)
			baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
	}
}
