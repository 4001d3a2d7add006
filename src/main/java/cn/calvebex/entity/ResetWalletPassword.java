/*
 * Replaces the wallet's default password with the one just entered. Both the old and the new
 * password are sent to the change-password endpoint as hex RSA ciphertext made with the server
 * public key. A loading dialog covers the request. When the reply's data flag is true the recharge
 * screen opens and this activity closes; when it is false a warning dialog appears whose button
 * also closes the activity. A reply without a data key only dismisses the loading dialog.
 */
package cn.calvebex.entity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;

import apk.lib.activity.AbstractActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.RSAUtils;

import cn.calvebex.activity.CurrencyRechargeActivity;
import cn.calvebex.application.AppContext;

import com.jungly.gridpasswordview.GridPasswordView;

/**
 * 重新设置钱包密码
 */
public class ResetWalletPassword implements PasswordInputSuccess {
	private static final long serialVersionUID = -3655244887372709304L;
	@Override
	public void inputSuccess(final Activity activity, GridPasswordView gridPasswordView, String password) {
		final AppContext ctx =AppContext.getInstance();
		final Dialog dialog=DialogUtils.showBlackLoadingDialog(activity,"正在设置初始化钱包密码,请稍后");
		dialog.show();
		HttpPost post=new HttpPost(ctx.getFullUrl("change_wallet_password"));
		// The old password sent is always the app-wide default constant, never user input.
		String oldPass=RSAUtils.cipherToHex(ctx.getServerPublicKey(), AppContext.WALLET_DEFAULT_PASS);
		String newPass=	RSAUtils.cipherToHex(ctx.getServerPublicKey(), password);
		post.addRequestParameter("account", ctx.getAccount());
		post.addRequestParameter("oldPass",oldPass );
		post.addRequestParameter("newPass",newPass );
		ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
			@Override
			protected void onSuccess(ArrayMap<String, Typer> t) {
				dialog.dismiss();
				if(t.get("data")!=null) {
					boolean r=t.get("data").getBoolean();
					if(r) {
						AbstractActivity.fastStartActivity(activity,CurrencyRechargeActivity.class);
						activity.finish();
					}else {
						// This local dialog hides the outer loading dialog, which was already
						// dismissed above.
						Dialog dialog=DialogUtils.createToButtonDialog(activity, "警告", "抱歉,服务器繁忙,请稍后重试", null, "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								activity.finish();
							}
						});
						dialog.show();
					}
				}
			}
		});
	}
}
