/*
 * Checks the wallet password typed into a grid password view with the server during offline-order
 * platform payment. The password is RSA-encrypted with the server public key and posted with the
 * account, and a loading dialog stays up until the JSON reply arrives. On success the platform
 * chooser opens with the stored order info. On failure the input is cleared for another try.
 */
package cn.calvebex.entity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.util.ArrayMap;

import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.RSAUtils;
import apk.lib.utils.ToastUtil;

import cn.calvebex.activity.PayPlatformChooseActivity;
import cn.calvebex.application.AppContext;

import com.jungly.gridpasswordview.GridPasswordView;

/**
 * 线下订单支付-平台支付,验证密码
 */
public class PaymentWalletPasswordValidate implements PasswordInputSuccess {
    private static final long serialVersionUID=6027394951156720080L;
    /**
     * Order info handed on to the platform chooser; it stays null when the no-argument constructor
     * is used.
     */
    private OfflineStorePayInfo info;
    public PaymentWalletPasswordValidate(){}
    public PaymentWalletPasswordValidate(OfflineStorePayInfo info){
        this.info=info;
    }
    @Override
    public void inputSuccess(final Activity activity, final GridPasswordView gridPasswordView, String password) {
        final AppContext ctx=AppContext.getInstance();
        final Dialog dialog= DialogUtils.showBlackLoadingDialog(activity,"正在处理请稍后");
        dialog.show();
        HttpPost post=new HttpPost(ctx.getFullUrl("wallet_password_validate"));
        post.addRequestParameter("account",ctx.getAccount());
        post.addRequestParameter("pass",RSAUtils.cipherToHex(ctx.getServerPublicKey(), password));
        ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
            @Override
            protected void onSuccess(ArrayMap<String, Typer> t) {
                dialog.dismiss();
                // Success needs an explicit true result_code; a missing key or a false value goes
                // to the wrong-password branch.
                if(t.get("result_code")!=null && t.get("result_code").getBoolean()){
                    PayPlatformChooseActivity.startActivity(activity,info);
                    // Finishing removes the password screen from the back stack once the chooser
                    // is open.
                    activity.finish();
                }else {
                    ToastUtil.showShortToastByString(activity,"密码错误");
                    gridPasswordView.clearPassword();
                }
            }
        });
    }
}
