/*
 * Lets the user change either the login password or the wallet password, depending on the
 * isLoginPassword intent extra. In wallet mode, onCreate first asks the server whether a wallet
 * password was ever set. If none was set, it hands over to PasswordSetActivity and closes;
 * otherwise it calls showView to wire the form, as login mode does directly. showView enables the
 * submit button once all three fields are filled, and on click it checks the network and that both
 * new entries match before posting to the endpoint for the chosen mode. Wallet passwords are
 * RSA-encrypted with the server's public key before sending, while login passwords are sent as
 * typed.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.AndroidUtils;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.RSAUtils;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.adapter.TextWatcherAdapter;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.RoundButton;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.entity.ResetWalletPassword;
import cn.calvebex.utils.AppUtils;

import java.util.Map;

public class ChangePassword extends DragLeftBackActivity {
	private TextView oldPassword;
	private TextView newPassword1;
	private TextView newPassword2;
	private Toolbar baseToolbar;
	private RoundButton btnChangePassword;
	private AppContext ctx;
	/**
	 * The button's original colours, saved in showView so the button can return to its disabled
	 * look when a field becomes empty.
	 */
	private int textColor;
	private int bgColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		ctx = AppContext.getInstance();
		// Defaults to true, so an intent without the extra opens the login password form.
		isLoginPassword = getIntent().getBooleanExtra("isLoginPassword", true);
		// setToolbar reads isLoginPassword for its title, so it must run after the flag is read.
		setToolbar();
		if(isLoginPassword){
			showView();
		}else{
			// In wallet mode the form fields are wired only after the server's answer arrives.
			HttpPost post = new HttpPost(ctx.getFullUrl("password_is_modify"));
			post.addRequestParameter("account", ctx.getAccount());
			ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
				@Override
				protected void onSuccess(ArrayMap<String, Typer> t) {
					if(t.get("isModify") != null){
						boolean modify = t.get("isModify").getBoolean();
						if(modify){
							showView();
						}else{
							// With no wallet password yet, the user is sent to set one, passing a
							// new ResetWalletPassword; this screen closes so back does not return
							// to it.
							PasswordSetActivity.startActivity(ChangePassword.this, "设置钱包密码", "首次使用,请设置钱包密码", new ResetWalletPassword(),true);
							ChangePassword.this.finish();
						}				
					}
				}
				@Override
				public void fail(String url, Map<String, Typer> params, Exception e) {
					super.fail(url, params, e);
					ToastUtil.showShortToastByString(ChangePassword.this, "服务器繁忙请稍后重试...");
				}
			});
		}
	}
	
	private void showView() {
		oldPassword = this.findViewObject(R.id.oldPassword);
		newPassword1 = this.findViewObject(R.id.newPassword1);
		newPassword2 = this.findViewObject(R.id.newPassword2);
		btnChangePassword = this.findViewObject(R.id.btnChangePassword);
		textColor = btnChangePassword.getTextColor();
		bgColor = btnChangePassword.getBgColor();
		
		// The check runs after the confirmation field changes; all three fields must be non-empty
		// for the button to switch to the primary colours.
		newPassword2.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				String op = oldPassword.getText().toString();
				String np1 = newPassword1.getText().toString();
				String np2 = newPassword2.getText().toString();
				if (op.equals("") || np1.equals("") || np2.equals("")) {
					btnChangePassword.disableButton(textColor, bgColor);
				} else {
					btnChangePassword.enableButton(getResources().getColor(R.color.grey_white), getResources().getColor(R.color.primary));
				}
			}
		});
		
		btnChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Network availability is checked first, so no dialog or request starts while
				// offline.
				if (!AndroidUtils.isNetworkConnected(ChangePassword.this)) {
					ToastUtil.showShortToastByString(ChangePassword.this, "网络不可用,请链接网络后重试");
				} else {
					String oldPass = oldPassword.getText().toString();
					String np1 = newPassword1.getText().toString();
					String newPass = newPassword2.getText().toString();
					// Only the two new entries are compared here; the old password is checked by
					// the server, whose answer drives the dialogs below.
					if (!np1.equals(newPass)) {
						ToastUtil.showShortToastByString(ChangePassword.this, "两次密码输入不一致");
					} else {
						final Dialog dialog = DialogUtils.showBlackLoadingDialog(ChangePassword.this, isLoginPassword?"正在修改登录密码,请稍后":"正在修改钱包密码,请稍后");
						dialog.show();
						String url;
						if(isLoginPassword){
							url = ctx.getFullUrl("modify_account_passwd");
						}else{
							url = ctx.getFullUrl("change_wallet_password");
							// Encryption happens after the match check and only on the wallet
							// path; each password becomes a hex string of its RSA ciphertext under
							// the server key held by AppContext.
							oldPass = RSAUtils.cipherToHex(ctx.getServerPublicKey(), oldPass);
							newPass = RSAUtils.cipherToHex(ctx.getServerPublicKey(), newPass);
						}
						HttpPost post = new HttpPost(url);
						post.addRequestParameter("account", ctx.getAccount());
						post.addRequestParameter("oldPass", oldPass);
						post.addRequestParameter("newPass", newPass);
						ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
							@Override
							protected void onSuccess(ArrayMap<String, Typer> t) {
								dialog.dismiss();
								// The reply carries a boolean under data. True shows a dialog
								// whose button closes the screen. False reports a wrong old
								// password and leaves the form open for another try.
								if(t.get("data") != null){
									boolean r = t.get("data").getBoolean();
									if(r){
										DialogUtils.createToButtonDialog(ChangePassword.this, "消息", "密码已成功修改,点击确定返回", null,"确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											ChangePassword.this.finish();
										}}).show();
									}else{
										DialogUtils.createToButtonDialog(ChangePassword.this, "警告", "原密码不正确", null, "确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).show();
									}
								}
								
							}

							@Override
							public void fail(String url, Map<String, Typer> params, Exception e) {
								super.fail(url, params, e);
								// The loading dialog is dismissed on both the success and failure
								// paths so it never stays over the form.
								dialog.dismiss();
								ToastUtil.showShortToastByString(ChangePassword.this, "系统繁忙请稍后重试...");
							}
						});
					}
				}
			}
		});
		ctx = AppContext.getInstance();
	}

	private boolean isLoginPassword;
	/**
	 * Unlike AlipayActivity.startActivity, this leaves the caller running, so back returns to it.
	 */
	public static final void startActivity(Activity activity,Boolean isLoginPassword){
		Intent intent = new Intent(activity, ChangePassword.class);
		intent.putExtra("isLoginPassword", isLoginPassword);
		activity.startActivity(intent);
	}
	private void setToolbar() {
		baseToolbar = findViewObject(R.id.baseToolbar);
		baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
		
		WidgetUtils.setBaseToolbarTitle(baseToolbar, isLoginPassword?"登录密码修改":"钱包密码修改");
		WidgetUtils.setElevation(baseToolbar, AppUtils.ELEVATION);

		RippleRelativeLayout btnToBack = findViewObject(baseToolbar, R.id.btnToBack);
		btnToBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleRelativeLayout rippleView) {
				ChangePassword.this.finish();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// baseToolbar is null until setToolbar runs; the opaque alpha is applied again each time
		// the screen becomes visible.
		if(baseToolbar != null)
			baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
	}
}
