/*
 * Reuses the registration flow of UserRegistActivity for password recovery by overriding its phone
 * and password steps and its title strings. The phone step asks the server whether the account
 * exists and, if so, stores the returned sign. The password step then posts phone, new password,
 * sign and verification code to reset the password. Both steps check the network first and show a
 * loading dialog that is dismissed on success and on failure alike.
 */
package cn.calvebex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;

import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.AndroidUtils;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.ToastUtil;

import java.util.Map;

/**
 * @ClassName: ForgetPasswordActivity
 * @Description: 密码找回
 */
public class ForgetPasswordActivity extends UserRegistActivity{

	@Override
	protected void phoneSuccess(String phoneNumber) {
		// Stored on the inherited field so passwordSuccess can send it as the username later.
		this.phoneNumber = phoneNumber;
		if(AndroidUtils.isNetworkConnected(this))
		{
			final Dialog loading = 
					DialogUtils.showLoadingDialog(this, "正在处理请稍后...");
			loading.show();
			HttpPost post = new HttpPost(ctx.getFullUrl("user_exist"));
			post.addRequestParameter("name", phoneNumber);
			ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
				@Override
				protected void onSuccess(ArrayMap<String, Typer> json) {
					loading.dismiss();
					// Only a result_code of "false" means no such user; any other value is taken
					// as found.
					if(json.get("result_code").getString().equals("false"))
					{
						ToastUtil.showShortToastByString(ForgetPasswordActivity.this, "用户不存在");
					}else {
						// The sign from data is kept for the reset request before resendCode(true)
						// is called on the inherited flow.
						sign = json.get("data").getString();
						resendCode(true);
					}
				}
				
				@Override
				public void fail(String url, Map<String, Typer> params, Exception e) {
					super.fail(url, params, e);
					loading.dismiss();
					ToastUtil.showShortToastByString(ForgetPasswordActivity.this, "服务器繁忙请稍后重试");
				}
			});
		}else ToastUtil.showShortToastByString(this, "网络未连接请稍后重试");
	}
	
	@Override
	protected void passwordSuccess(String passwd) {
		if(AndroidUtils.isNetworkConnected(this))
		{
			final Dialog loading = 
					DialogUtils.showLoadingDialog(this, "正在重置密码...");
			loading.show();
			HttpPost post = new HttpPost(ctx.getFullUrl("reset_account_passwd"));
			post.addRequestParameter("username", phoneNumber);
			post.addRequestParameter("passwd", passwd);
			// sign comes from the user_exist reply and code from the inherited verification step,
			// so phoneSuccess must have succeeded before this runs.
			post.addRequestParameter("sign", sign);
			post.addRequestParameter("vcode", code);
			ctx.getHttpExecutor().doRequest(post, new JsonResponseListener(){
				@Override
				protected void onSuccess(ArrayMap<String, Typer> json) {
					loading.dismiss();
					// Only "success" shows the dialog; any other result is told in a toast.
					if(json.get("result_code").getString().equals("success"))
					{
						new AlertDialog.Builder(ForgetPasswordActivity.this)
							.setTitle("消息")
							.setMessage("重置密码成功,点击确定返回")
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ForgetPasswordActivity.this.finish();
								}
							}).create().show();
					}
					else
					{
						ToastUtil.showShortToastByString(ForgetPasswordActivity.this, "重置密码失败,请稍后重试");
					}
				}
				
				@Override
				public void fail(String url, Map<String, Typer> params, Exception e) {
					super.fail(url, params, e);
					loading.dismiss();
					ToastUtil.showShortToastByString(ForgetPasswordActivity.this, "服务器繁忙请稍后重试");
				}
			});
		}else ToastUtil.showShortToastByString(this, "网络未连接请稍后重试");
	}
	
	@Override
	public String getTitleString() {
		return "密码找回";
	}
	
	@Override
	public String getStepThirdString() {
		return "重置密码";
	}

	@Override
	public String getSubmitString() {
		return "重置密码";
	}
}
