/*
 * Launches a WeChat app payment with parameters prepared by the server, then shows the result for
 * one order. startActivity copies the server values and the order info into extras, and onCreate
 * fills a hidden result card from that info. The first onStart builds a PayReq from the extras and
 * sends it. WeChat's answer reaches onResp through handleIntent in onCreate or onNewIntent. onResp
 * either shows success and asks the server for a random tea bean reward, or shows failure and
 * closes the order. If the page is destroyed before any answer arrives, the order is also closed.
 */
package cn.calvebex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.coder.StringCoder;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.entity.OfflineStorePayInfo;
import cn.calvebex.entity.PayCourse;
import cn.calvebex.utils.AmountUtils;
import cn.calvebex.utils.AppUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WXPayEntryActivity extends DragLeftBackActivity implements IWXAPIEventHandler {
    /**
     * Created with the app id from AppContext; it both sends the payment request and routes
     * incoming WeChat intents to onReq and onResp.
     */
    private IWXAPI api;
    private Toolbar baseToolbar;
    private AppContext ctx;
    private String rmb;
    private TextView txtPayResult;
    private TextView txtAmount;
    private TextView txtUseCash;
    private TextView txtUseScore;
    private TextView txtOrderid;
    private TextView txtOrderStatus;
    private TextView txtOrderTime;
    private TextView txtGetTeaBean;
    private TextView txtDetail;
    private CardView cardView;

    /**
     * Becomes true once the PayReq is sent or a response arrives, so onStart, which runs each time
     * the page becomes visible, never sends a second request.
     */
    private boolean isPayed;

    private OfflineStorePayInfo info;

    /**
     * Set only in onResp; while it is false, a later onStart shows the waiting state and onDestroy
     * closes the order.
     */
    private Boolean isWeixinCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = AppContext.getInstance();
        api = WXAPIFactory.createWXAPI(this, ctx.getWeixinPayAppid());

        setContentView(R.layout.activity_pay_result);
        rmb = this.getString(R.string.rmb);
        isPayed = false;

        info = ((OfflineStorePayInfo) getIntent().getSerializableExtra("info"));
        // WeChat's answer may start a new page, which has no order with it
        if (info == null) info = new OfflineStorePayInfo(null, PayCourse.CONSUME);

        cardView = findViewObject(R.id.cardView);
        cardView.setVisibility(View.GONE);

        txtPayResult = findViewObject(R.id.txtPayResult);
        txtAmount = findViewObject(R.id.txtAmount);
        txtAmount.setText(String.format(rmb, AmountUtils.intToString(info.getCommitAmount())));
        txtUseCash = findViewObject(R.id.txtUseCash);
        txtUseCash.setText(String.format(rmb, AmountUtils.intToString(info.getCurrency())));
        txtUseScore = findViewObject(R.id.txtUseScore);
        txtUseScore.setText(info.getScore() + "");
        txtDetail = findViewObject(R.id.txtDetail);
        txtDetail.setText(info.getDetail());
        txtOrderid = findViewObject(R.id.txtOrderid);
        txtOrderid.setText(info.getOrderid());
        txtOrderStatus = findViewObject(R.id.txtOrderStatus);
        txtOrderTime = findViewObject(R.id.txtOrderTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        // Shows the time this page was created, not a time read from the order.
        txtOrderTime.setText(sdf.format(new Date()));
        txtGetTeaBean = findViewObject(R.id.txtGetTeaBean);

        ctx = AppContext.getInstance();
        setToolbar();
        isWeixinCallback = false;
        // WeChat's answer is handled once the page is built
        api.handleIntent(getIntent(), this);
    }

    private void setToolbar() {
        baseToolbar = findViewObject(R.id.baseToolbar);
        baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
        WidgetUtils.setBaseToolbarTitle(baseToolbar, "正在调用微信支付,请稍后");
        WidgetUtils.setElevation(baseToolbar, AppUtils.ELEVATION);
        RippleRelativeLayout btnToBack = findViewObject(baseToolbar, R.id.btnToBack);
        btnToBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleRelativeLayout rippleView) {
                finish();
            }
        });
    }

    /**
     * 随机获取茶豆
     */
    private void doGetRandomTeaBean() {
        HttpPost getRandomScore = new HttpPost(ctx.getFullUrl("get_random_score"));
        getRandomScore.addRequestParameter("orderid", info.getOrderid());
        getRandomScore.addRequestParameter("accountid", ctx.getAccount());
        ctx.getHttpExecutor().doRequest(getRandomScore, new JsonResponseListener() {
            @Override
            protected void onSuccess(ArrayMap<String, Typer> result) {
                // A reply without a score key means no beans were given for this payment.
                if (result.get("score") != null) {
                    txtGetTeaBean.setText(String.format("本次支付您已经幸运的领取到%s个茶豆", result.get("score").getString()));
                } else {
                    txtGetTeaBean.setText(String.format("抱歉!本次支付未能领取到茶豆"));
                }
            }

            @Override
            public void fail(String url, Map<String, Typer> params, Exception e) {
                super.fail(url, params, e);
                txtGetTeaBean.setText("系统繁忙,请稍后至个人中心茶豆明细中查看");
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Example: the first onStart sends the request and WeChat opens. If the user comes back
        // before any answer, the second onStart finds isPayed true and isWeixinCallback false, so
        // it shows the waiting text with the card visible.
        if (!isPayed) {
            isPayed = true;
            PayReq payReq = new PayReq();
            // These extra keys must match the keys in the server map copied by startActivity:
            // appid, partnerId, prepay_id, nonce_str, timeStamp and sign.
            payReq.appId = getIntent().getStringExtra("appid");
            payReq.partnerId = getIntent().getStringExtra("partnerId");
            payReq.prepayId = getIntent().getStringExtra("prepay_id");
            // The fixed package value that WeChat expects for app payments.
            payReq.packageValue = "Sign=WXPay";
            payReq.nonceStr = getIntent().getStringExtra("nonce_str");
            payReq.timeStamp = getIntent().getStringExtra("timeStamp");
            List<String> params = new ArrayList<String>();
            params.add("appid=" + payReq.appId);
            params.add("noncestr=" + payReq.nonceStr);
            params.add("package=" + payReq.packageValue);
            params.add("partnerid=" + payReq.partnerId);
            params.add("prepayid=" + payReq.prepayId);
            params.add("timestamp=" + payReq.timeStamp);
            // signed by the server, which keeps the merchant key
            payReq.sign = getIntent().getStringExtra("sign");
            // Returns at once; the outcome arrives later as a new intent to this activity.
            api.sendReq(payReq);
        } else if (!isWeixinCallback) {
            updateView("等待支付", false);
        }
    }

    /**
     * 依照微信API签名算法前面,对待排序数据进行排序签名
     */
    private String getWeixinSign(List<String> params, String key) {
        // Sorts the "name=value" strings in place, appends "&" after each, adds key=<key> and
        // returns the upper-case MD5. For ["b=2","a=1"] and key k it hashes "a=1&b=2&key=k".
        Collections.sort(params);
        StringBuilder builder = new StringBuilder();
        for (String param : params) {
            builder.append(param).append("&");
        }
        builder.append("key=").append(key);
        return StringCoder.MD5(builder.toString()).toUpperCase();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls, such as the one in onStart, see this intent;
        // handleIntent then calls onResp if the intent carries a WeChat response.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * 更新视图
     */
    private void updateView(String txt, boolean isSuccess) {
        // Replaces the toolbar's "calling WeChat" title and reveals the card hidden in onCreate.
        // Only success starts the tea bean request, and its reply later overwrites the interim
        // text.
        WidgetUtils.setBaseToolbarTitle(baseToolbar, "支付订单");
        cardView.setVisibility(View.VISIBLE);
        if (isSuccess) {
            txtPayResult.setText(txt);
            txtOrderStatus.setText(txt);
            txtGetTeaBean.setText("正在随机获取系统赠送的茶豆,请稍后...");
            doGetRandomTeaBean();
        } else {
            txtOrderStatus.setText(txt);
            txtPayResult.setText(txt);
            txtGetTeaBean.setText("支付未完成,你未能获取茶豆");
        }
    }


    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without any WeChat answer closes the order on the server. After an answer, only
        // the failure path in onResp closes it, so a successful payment is never closed here.
        if (!isWeixinCallback) {
            closeOrder();
        }
    }

    /**
     * 关闭订单
     */
    private void closeOrder() {
        // Sends the order id and the pay course; the reply is ignored.
        HttpPost closePay = new HttpPost(ctx.getFullUrl("alipay_client_close_payment"));
        closePay.addRequestParameter("orderid", info.getOrderid());
        closePay.addRequestParameter("payCourse", info.getCourse());
        ctx.getHttpExecutor().doRequest(closePay, new JsonResponseListener() {
            @Override
            protected void onSuccess(ArrayMap<String, Typer> result) {
            }
        });
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Both flags are set first, so a later onStart neither resends nor shows the waiting
        // state, and onDestroy skips closing.
        isWeixinCallback = true;
        isPayed = true;
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            updateView("支付成功", true);
        } else {
            updateView("支付失败", false);
            closeOrder();
        }
    }

    /**
     * Each server value becomes a string extra under its own key, so onStart finds its fields only
     * if the server map uses those keys. The calling activity is finished, so back does not return
     * to it.
     */
    public static final void startActivity(Activity activity, OfflineStorePayInfo info, ArrayMap<String, Typer> weixinParams) {
        Intent intent = new Intent(activity, WXPayEntryActivity.class);
        Set<String> keys = weixinParams.keySet();
        for (String key : keys) {
            intent.putExtra(key, weixinParams.get(key).getString());
        }
        intent.putExtra("info", info);
        activity.startActivity(intent);
        activity.finish();
    }
}
