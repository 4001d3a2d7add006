/*
 * Logs a user in with name and password: both edit boxes share one watcher that enables the button
 * only while both are non-empty, and a click posts "name" and "passwd" to "user_login". On success
 * the account is saved through Account.saveLogin and AppContext.setAccount, then the screen named
 * by the "bakClassName" extra, if any, is opened with "bakBundle" as extras before this activity
 * finishes. The two openActivity overloads are the entry points, and registration forwards the
 * same target screen.
 */
package cn.calvebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.AndroidUtils;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.adapter.TextWatcherAdapter;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.RoundButton;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.entity.Account;
import cn.calvebex.utils.AppUtils;

import java.util.Map;

@SuppressLint("NewApi")
public class UserLoginActivity extends DragLeftBackActivity implements View.OnClickListener {

	private EditText username;
	private EditText password;
	private TextView forgetPassword;
	private TextView userRegist;
	private RoundButton loginButton;
	private Toolbar toolbar;

	/**
	 * 登陆后打开的界面
	 */
	private Class<?> bakClassName;
	private Bundle bakBundle;

	// 登录按钮禁用时的颜色
	private int textColor;
	private int bgColor;

	/**
	 * The watcher runs after every edit of either field. It shows white text on the primary color
	 * once both fields hold text and otherwise restores the disabled colors saved in onCreate.
	 */
	private TextWatcher twatcher = new TextWatcherAdapter() {
		public void afterTextChanged(Editable s) {
			if (username.getText().length() > 0 && password.getText().length() > 0) {
				loginButton
						.enableButton(getResourceColorById(R.color.grey_white),
								getResourceColorById(R.color.primary));
			} else {
				loginButton.disableButton(textColor, bgColor);
			}
		};
	};

	@Override
	protected void onStart() {
		super.onStart();
		// The toolbar is looked up in onCreate, which Android always runs before onStart, so it is
		// set here.
		toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		toolbar = findViewObject(R.id.toolbar);
		WidgetUtils.setElevation(toolbar, AppUtils.ELEVATION);

		((RippleRelativeLayout) findViewById(R.id.btnBack))
				.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {

					@Override
					public void onComplete(RippleRelativeLayout rippleView) {
						finish();
					}
				});

		loginButton = (RoundButton) findViewById(R.id.loginButton);

		username = findViewObject(R.id.username);
		// openActivity always stores "" for a null name, but the null check still covers intents
		// built elsewhere.
		String oldName = getIntent().getStringExtra("username");

		bakBundle = getIntent().getBundleExtra("bakBundle");
		// This is null when the screen was opened through the two-argument openActivity, so login
		// then simply closes.
		bakClassName = (Class<?>) getIntent().getSerializableExtra(
				"bakClassName");

		if (oldName != null && !oldName.equals("")) {
			username.setText(oldName);
		}
		// The watcher is added after the prefill, so setting the saved name does not trigger it.
		username.addTextChangedListener(twatcher);

		password = findViewObject(R.id.password);
		password.addTextChangedListener(twatcher);

		forgetPassword = findViewObject(R.id.forgetPassword);
		userRegist = findViewObject(R.id.userRegist);

		loginButton.setOnClickListener(this);

		// The button's starting colors are read once and reused by the watcher every time a field
		// is emptied.
		textColor = loginButton.getTextColor();
		bgColor = loginButton.getBgColor();
		// The button starts disabled because the password field is empty at first.
		loginButton.disableButton(textColor, bgColor);

		forgetPassword.setOnClickListener(this);
		userRegist.setOnClickListener(this);
	}

	protected void userRegistAction(View v) {
		// With a target screen, registration receives it and this screen stays open; without one,
		// plain registration opens and login closes.
		if (bakClassName != null) {
			UserRegistActivity.openActivity(this, bakClassName, bakBundle);
		} else {
			fastStartActivity(this, UserRegistActivity.class);
			finish();
		}
	}

	protected void forgetAction(View v) {
		fastStartActivity(this, ForgetPasswordActivity.class);
	}

	protected void loginButtonAction(View view, String name, String password) {
		// With no network only a toast appears and no request is sent.
		if (AndroidUtils.isNetworkConnected(this)) {
			final AppContext ctx = AppContext.getInstance();
			final Dialog loading = DialogUtils.showLoadingDialog(this,
					"登陆中请稍后...");
			loading.show();

			HttpPost loginPost = new HttpPost(ctx.getFullUrl("user_login"));
			loginPost.addRequestParameter("name", name);
			loginPost.addRequestParameter("passwd", password);

			ctx.getHttpExecutor().doRequest(loginPost,
					new JsonResponseListener() {
						@Override
						protected void onSuccess(ArrayMap<String, Typer> result) {
							loading.dismiss();
							// Any result_code other than "success" is a rejected login, and a
							// fail_code of "0" means a wrong password. Every other fail_code is
							// reported as an unknown account.
							if (result.get("result_code").getString()
									.equals("success")) {
								ArrayMap<String, Typer> account = result.get(
										"account").getSignleResult();

								// 保存登录用户信息
								Account.saveLogin(
										account.get("account").getString(),
										account.get("headImage").getString(),
										account.get("alias").getString(),
										account.get("accountRole").getInt(1));

								// The account name is kept both in saved login data and in the app
								// context.
								ctx.setAccount(account.get("account")
										.getString());

								// After login the caller's target screen is reopened with the
								// caller's bundle as extras; otherwise finishing returns to the
								// previous screen.
								if (bakClassName != null) {
									Intent intent = new Intent(
											UserLoginActivity.this,
											bakClassName);
									if (bakBundle != null) {
										intent.putExtras(bakBundle);
									}
									startActivity(intent);
								}
								finish();

							} else {
								if (result.get("fail_code").getString()
										.equals("0")) {
									ToastUtil.showShortToastByString(
											UserLoginActivity.this, "密码错误");
								} else {
									ToastUtil.showShortToastByString(
											UserLoginActivity.this, "账户不存在");
								}
							}
						}

						@Override
						public void fail(String url,
								Map<String, Typer> params, Exception ex) {
							// On transport failure the dialog is closed and a busy message shown,
							// and the screen stays open for a retry.
							super.fail(url, params, ex);
							loading.dismiss();
							ToastUtil.showShortToastByString(
									UserLoginActivity.this, "服务器繁忙,请稍后重试");
						}
					});
		} else {
			ToastUtil.showShortToastByString(UserLoginActivity.this, "网络未连接");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.loginButton) {
			String name = username.getText().toString();
			String pwd = password.getText().toString();
			loginButtonAction(v, name, pwd);
		} else if (id == R.id.forgetPassword) {
			forgetAction(v);
		} else if (id == R.id.userRegist) {
			userRegistAction(v);
		} else if (id == R.id.btnBack) {
			finish();
		}
	}

	public static final void openActivity(Activity activity, String name,
			Class<?> className, Bundle bundle) {
		Intent intent = new Intent(activity, UserLoginActivity.class);
		// A null name is stored as "" so that the prefill check in onCreate sees an empty string.
		intent.putExtra("username", name == null ? "" : name);
		intent.putExtra("bakClassName", className);
		if (bundle != null) {
			intent.putExtra("bakBundle", bundle);
		}
		activity.startActivity(intent);
	}

	public static final void openActivity(Activity activity, String name) {
		Intent intent = new Intent(activity, UserLoginActivity.class);
		intent.putExtra("username", name == null ? "" : name);
		activity.startActivity(intent);
	}
}
