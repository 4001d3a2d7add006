/*
 * Opens the balance withdrawal request form for a logged-in user, sending anyone else to the login
 * screen with this class as the target and closing itself. It reuses the recharge layout, retitles
 * the toolbar and puts a withdrawal hint in the amount box; the back ripple finishes the screen.
 */
package cn.calvebex.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.utils.AppUtils;

/**
 * @ClassName: ExtractCurrencyActivity
 * @Description: 用户提现申请
 */
public class ExtractCurrencyActivity extends DragLeftBackActivity {

	private AppContext ctx;
	private Toolbar baseToolbar;
	private TextView zwf;
	private EditText amount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = AppContext.getInstance();
		if (!ctx.isAccountLogin()) {
			UserLoginActivity.openActivity(this, "", ExtractCurrencyActivity.class, null);
			this.finish();
		} else {
			// Same layout as CurrencyRechargeActivity, so zwf and amount are found by the ids that
			// layout defines.
			setContentView(R.layout.activity_currency_recharge);
			setToolbar();
			
			zwf = findViewObject(R.id.zwf);
			amount = findViewObject(R.id.amount);
			amount.setHint("你有可提现");
		}
	}
	
	private void setToolbar() {
		baseToolbar = findViewObject(R.id.baseToolbar);
		baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
		WidgetUtils.setBaseToolbarTitle(baseToolbar, "余额提现申请");
		WidgetUtils.setElevation(baseToolbar, AppUtils.ELEVATION);
		RippleRelativeLayout btnToBack = findViewObject(
				baseToolbar, R.id.btnToBack);
		btnToBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleRelativeLayout rippleView) {
				ExtractCurrencyActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// baseToolbar stays null when onCreate redirected to login, hence the check.
		if(null != baseToolbar)
			baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
	}
}
