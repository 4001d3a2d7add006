/*
 * Shows a payment order summary, lets the user pick Alipay or WeChat Pay, and submits the order
 * through one or two HTTP requests. The OfflineStorePayInfo from the intent supplies amounts,
 * display text, order URL and pay type, and it is changed along the way: the chosen platform is
 * written into it, and so are order ids from the replies. On submit, an offline-store payment
 * first posts to the order URL, then requestPayServer re-posts the returned order fields to a
 * commit URL. A virtual-currency recharge posts once, directly. requestPayPlatform reads a
 * platform ordinal from the final reply and opens the matching Alipay, in-app or WeChat pay
 * screen.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.image.ImageUtils;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.RoundButton;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.entity.OfflineStorePayInfo;
import cn.calvebex.entity.PayPlatform;
import cn.calvebex.utils.AmountUtils;
import cn.calvebex.utils.AppUtils;
import cn.calvebex.widget.PayPlatformChoose;
import cn.calvebex.wxapi.WXPayEntryActivity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayPlatformChooseActivity extends DragLeftBackActivity implements PayPlatformChoose.ItemSelectListener, View.OnClickListener {
    private OfflineStorePayInfo payInfo;

    private TextView txtAmount, txtDetail, txtVirtualCurrency, txtScore;
    private PayPlatformChoose alipay, weixin;
    private IWXAPI api;
    private RoundButton btnSubmit;
    /**
     * Format string from resources with one placeholder for an amount string.
     */
    private String rmb;
    private PayPlatformChoose[] platformChooses;
    private LinearLayout lytPlatformContainer;
    private AppContext ctx;
    private Toolbar baseToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order_submit);
        rmb = getString(R.string.rmb);
        ctx = AppContext.getInstance();

        payInfo = (OfflineStorePayInfo) getIntent().getSerializableExtra("payInfo");

        setToolbar();
        txtAmount = findViewObject(R.id.txtAmount);
        // Amounts are integers, turned into text by AmountUtils.intToString and placed into the
        // rmb format.
        txtAmount.setText(String.format(rmb, AmountUtils.intToString(payInfo.getCommitAmount())));

        txtDetail = findViewObject(R.id.txtDetail);
        txtDetail.setText("" + payInfo.getDetail());

        txtVirtualCurrency = findViewObject(R.id.txtVirtualCurrency);
        lytPlatformContainer = findViewObject(R.id.lytPlatformContainer);
        //订单数额为0不显示支付方式
        if (payInfo.getCommitAmount() == 0) {
            // With nothing to pay by cash, the platform choice is hidden, though the platform type
            // is still set below.
            lytPlatformContainer.setVisibility(View.GONE);
        }

        if (payInfo.getCurrency() > 0) {
            // The label is joined in front of the rmb format, so the amount still fills rmb's
            // single placeholder.
            txtVirtualCurrency.setText(String.format("使用余额:" + rmb, AmountUtils.intToString(payInfo.getCurrency())));
        } else {
            txtVirtualCurrency.setVisibility(View.GONE);
        }

        txtScore = findViewObject(R.id.txtScore);
        if (payInfo.getScore() > 0) {
            // Score is shown as a plain integer through %d.
            txtScore.setText(String.format("使用积分: %d 分", payInfo.getScore()));
        } else {
            txtScore.setVisibility(View.GONE);
        }

        alipay = findViewObject(R.id.alipay);
        // Alipay is pre-selected; WeChat starts unselected.
        setPayPlatformChoose(alipay, R.mipmap.alpay_logo, true, "支付宝支付", "推荐有支付宝账户的用户使用",
                PayPlatform.ALIPAY.ordinal());

        weixin = findViewObject(R.id.weixin);
        setPayPlatformChoose(weixin, R.mipmap.weixin_logo, false, "微信支付", "推荐安装微信5.0以上用户使用",
                PayPlatform.WEIXIN_PAY.ordinal());
        // setPayPlatformChoose writes each bar's type into payInfo, so after the WeChat call
        // payInfo holds WEIXIN_PAY. This resets it to ALIPAY to match the pre-selected bar.
        payInfo.setPlatformType(PayPlatform.ALIPAY.ordinal());

        btnSubmit = findViewObject(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        // itemChoose clears every bar in this array before selecting one, so each bar must be
        // listed here.
        platformChooses = new PayPlatformChoose[]{alipay, weixin};

        // The WeChat API object exists only when a non-empty app id is configured; when api is
        // null, itemChoose skips the support check.
        if (ctx.getWeixinPayAppid() != null && !ctx.getWeixinPayAppid().equals("")) {
            api = WXAPIFactory.createWXAPI(this, ctx.getWeixinPayAppid());
        }
    }

    /**
     * Sets up one platform bar and registers this activity as its selection listener. It also
     * overwrites payInfo's platform type, which is why onCreate resets it afterwards.
     */
    public void setPayPlatformChoose(PayPlatformChoose bar, int imgId, boolean isChoose, String title, String subTitle, int platformType) {
        bar.setImgPayLogo(ImageUtils.drawableToBitamp(getResourceDrawable(imgId)));
        bar.setChoose(isChoose);
        bar.setTitle(title);
        bar.setSubTitle(subTitle);
        payInfo.setPlatformType(platformType);
        bar.setPlatformType(platformType);
        bar.setItemSelectListener(this);
    }

    private void setToolbar() {
        baseToolbar = findViewObject(R.id.baseToolbar);
        baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);

        WidgetUtils.setBaseToolbarTitle(baseToolbar, "支付订单确认");
        WidgetUtils.setElevation(baseToolbar, AppUtils.ELEVATION);

        RippleRelativeLayout btnToBack = findViewObject(baseToolbar, R.id.btnToBack);

        btnToBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleRelativeLayout rippleView) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (baseToolbar != null)
            baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
    }

    @Override
    public void itemChoose(PayPlatformChoose select) {
        // Bars act like radio buttons: all are cleared, then only the tapped one is marked, and
        // its type goes into payInfo.
        for (PayPlatformChoose item : platformChooses) {
            item.setChoose(false);
        }
        select.setChoose(true);
        payInfo.setPlatformType(select.getPlatformType());

        if (select.getPlatformType() == PayPlatform.WEIXIN_PAY.ordinal() && api != null) {
            // Compares the WeChat API level reported by the installed app with a fixed minimum.
            // Below it, a toast is shown but the WeChat selection stays.
            boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
            if (!isPaySupported) {
                ToastUtil.showShortToastByString(this, "您都手机不支持微信支付,请尽快安装吧");
            }
        }
    }

    public static final void startActivity(Activity activity, OfflineStorePayInfo payInfo) {
        Intent intent = new Intent(activity, PayPlatformChooseActivity.class);
        intent.putExtra("payInfo", payInfo);
        activity.startActivity(intent);
        // The calling activity is finished, so leaving this screen does not return to it.
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        // The dialog is shown before branching on pay type; each request path below dismisses it
        // when its chain ends.
        final Dialog dialog = DialogUtils.showBlackLoadingDialog(this, "正在提交支付订单请稍后...");
        dialog.show();
        if (payInfo.getPayType() == OfflineStorePayInfo.OFFLINE_STORE_PAY) {
            HttpPost post = new HttpPost(payInfo.getOrderUrl());
            // payInfo adds its own parameters first; the account id is added after them.
            payInfo.addPostParamter(post);
            post.addRequestParameter("accountid", ctx.getAccount());
            ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
                @Override
                protected void onSuccess(ArrayMap<String, Typer> t) {
                    logger.e("success");
                    //获取到支付订单,进行支付平台调用
                    if (t.get("offlineStoreOrder") != null) {
                        requestPayServer(dialog, t);
                    } else {
                        dialog.dismiss();
                        ToastUtil.showShortToastByString(PayPlatformChooseActivity.this, "服务器繁忙请稍后重试");
                    }
                }

                @Override
                public void fail(String url, Map<String, Typer> params, Exception e) {
                    super.fail(url, params, e);
                    dialog.dismiss();
                    ToastUtil.showShortToastByString(PayPlatformChooseActivity.this, "服务器繁忙请稍后重试");
                }
            });
        }
        else if (payInfo.getPayType() == OfflineStorePayInfo.VIRTUAL_CURRENCY_RECHARGE) {
            // A recharge skips the intermediate order and posts amount, account and the currently
            // selected platform straight to the order URL.
            HttpPost post = new HttpPost(payInfo.getOrderUrl());
            post.addRequestParameter("amount", payInfo.getCommitAmount());
            post.addRequestParameter("accountid", ctx.getAccount());
            post.addRequestParameter("platformType", payInfo.getPlatformType());
            requestPayPlatform(dialog, post);
        }
    }

    /**
     * Builds the second request from the order reply. Order details come from the nested
     * "offlineStoreOrder" map; commitUrl, virtualCurrency, score, businessid and sign come from
     * the top level of the reply. The order id is saved on payInfo.
     */
    private void requestPayServer(final Dialog dialog, ArrayMap<String, Typer> t) {
        //获取到支付订单,进行支付平台调用
        ArrayMap<String, Typer> order = t.get("offlineStoreOrder").getSignleResult();
        String commitUrl = t.get("commitUrl").getString();
        //订单名称
        String orderDetail = order.get("name").getString();
        //用户账号
        String accountid = order.get("account").getString();
        //订单Id
        String orderId = order.get("orderId").getString();
        // Saved before the second request, so the pay screen gets an order id even if the next
        // reply has no "confirm_orderid".
        payInfo.setOrderid(orderId);
        //优惠券Id
        String couponsId = order.get("couponsId").getString();
        //应付款
        int totalAmount = order.get("receivableAmount").getInt(0);
        //实际付款
        int cash = order.get("commitAmount").getInt(0);
        //抵扣金额
        int virtualCurrency = t.get("virtualCurrency").getInt(0);
        //抵扣积分
        int score = t.get("score").getInt(0);
        //商家Id
        String body = order.get("store").getString();
        String businessid = t.get("businessid").getString();
        //校验字符串
        String sign = t.get("sign").getString();

        HttpPost payPost = new HttpPost(commitUrl);
        payPost.addRequestParameter("orderDetail", orderDetail);
        payPost.addRequestParameter("accountid", accountid);
        payPost.addRequestParameter("orderId", orderId);
        payPost.addRequestParameter("couponsId", couponsId);
        payPost.addRequestParameter("totalAmount", totalAmount);
        payPost.addRequestParameter("cash", cash);
        payPost.addRequestParameter("virtualCurrency", virtualCurrency);
        payPost.addRequestParameter("score", score);
        payPost.addRequestParameter("body", body);
        payPost.addRequestParameter("businessid", businessid);
        payPost.addRequestParameter("sign", sign);

        //无需支付默认立即完成支付检测是否成功
        if (cash == 0) {
            payPost.addRequestParameter("platformType", PayPlatform.SITE_INSIDE.ordinal());
        } else {
            payPost.addRequestParameter("platformType", payInfo.getPlatformType());
        }

        requestPayPlatform(dialog, payPost);
    }

    /**
     * 进行支付平台调用
     *
     * @param dialog
     * @param payPost
     */
    private void requestPayPlatform(final Dialog dialog, HttpPost payPost) {
        // Final request of the chain; the dialog is dismissed as soon as any reply or failure
        // arrives.
        ctx.getHttpExecutor().doRequest(payPost, new JsonResponseListener() {
            @Override
            protected void onSuccess(ArrayMap<String, Typer> t) {
                dialog.dismiss();
                if (t.get("platform") != null) {
                    PayPlatform platform = PayPlatform.getByOrdinal(t.get("platform").getInt(-1));

                    // A confirmed order id from the server replaces the one stored earlier.
                    if (t.get("confirm_orderid") != null) {
                        payInfo.setOrderid(t.get("confirm_orderid").getString());
                    }

                    // Routing follows the platform named in the reply, not the bar the user chose.
                    // Only the WeChat branch gets the whole reply map; Alipay gets the
                    // "alipayInfo" string.
                    if (platform.equals(PayPlatform.ALIPAY)) {
                        String alipayInfo = t.get("alipayInfo").getString();
                        AlipayActivity.startActivity(PayPlatformChooseActivity.this, payInfo, alipayInfo);
                    } else if (platform.equals(PayPlatform.SITE_INSIDE)) {
                        InsidePayActivity.startActivity(PayPlatformChooseActivity.this, payInfo);
                    } else if (platform.equals(PayPlatform.WEIXIN_PAY)) {
                        WXPayEntryActivity.startActivity(PayPlatformChooseActivity.this, payInfo, t);
                    }
                } else {
                    // A reply without a platform disables the submit button, so no retry is
                    // possible from this screen. A transport failure below leaves the button
                    // enabled.
                    btnSubmit.setEnabled(false);
                    ToastUtil.showShortToastByString(PayPlatformChooseActivity.this, "服务器繁忙无法完成支付");
                }
            }

            @Override
            public void fail(String url, Map<String, Typer> params, Exception e) {
                super.fail(url, params, e);
                dialog.dismiss();
                ToastUtil.showShortToastByString(PayPlatformChooseActivity.this, "服务器繁忙请稍后重试");
            }
        });
    }
}
