/*
 * Lets a logged-in user buy a store discount in some quantity and pay part of the price with
 * wallet balance and score. The screen needs a fixed order: requestData loads the wallet into a
 * shared map (zeros when the response has none), and only then does showLoadedView read it to
 * build the two deduction inputs. Every change to the quantity or to either input runs
 * computerOrder. It caps the deductions, writes them back and stores the amount left in
 * commitTotal. Submitting packs the quantity, the deductions and commitTotal into a pay request,
 * routes it onward and closes this screen.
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
import apk.lib.utils.AndroidUtils;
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
import cn.calvebex.widget.LayoutActionBar;
import cn.calvebex.widget.NumberSpaner;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

public class OfflineStoreDiscountPaymentActiivity extends NetworkRequestActivity implements
        AmountEditText.TextChangeListener, NumberSpaner.NumberChangeListener
        , View.OnClickListener {

    private String storeid;
    private String storeName;
    private String discountId;
    private String discountName;
    private LayoutActionBar lytDiscountInfo;
    /**
     * Price of one unit, parsed from the "amount" extra; the order total is this times the spinner
     * count.
     */
    private BigDecimal unitPrice;
    /**
     * Amount left to pay, in the integer form AmountUtils.bigDecimalToInt produces; it starts at
     * one unit price, computerOrder refreshes it and onClick sends it as the commit amount.
     */
    private int commitTotal;
    private LayoutActionBar lytDiscountTotal;
    private NumberSpaner numberSpaner;
    private RoundButton btnSubmit;
    /**
     * Currency format string that String.format applies to every amount shown.
     */
    private String rmb;
    /**
     * Wallet values from requestData under the keys "virtualCurrency" (replaced by a decimal
     * amount), "score" and "couponsNumber"; it is null until that request succeeds.
     */
    private ArrayMap<String, Typer> wallet;
    private AmountEditText canUseCash;
    private AmountEditText amountScore;
    private AppContext ctx;
    private Toolbar baseToolbar;

    /**
     * Restyles a LayoutActionBar as a plain two-text row. Both icons are hidden, the title is
     * flush left, the subtitle is size 16 in the given color resource, and the height is a fixed
     * 46dp converted to pixels.
     */
    private void setLayoutActionBar(LayoutActionBar lytDiscountInfo, String title, String sub, int color) {
        lytDiscountInfo.getImgIcon().setVisibility(View.GONE);
        TextView txtTitle = lytDiscountInfo.getTxtBarTitle();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) txtTitle.getLayoutParams();
        params.leftMargin = 0;
        txtTitle.setText(title);
        TextView txtSub = lytDiscountInfo.getTxtBarSub();
        txtSub.setText(sub);
        txtSub.setTextSize(16);
        txtSub.setTextColor(getResourceColorById(color));
        lytDiscountInfo.getImgNextIcon().setVisibility(View.GONE);
        int h = AndroidUtils.dip2px(this, 46);
        lytDiscountInfo.setHeight(h);
    }


    /**
     * Packs the store and discount details into a bundle under the keys showLoadedView reads. With
     * no account logged in, the bundle goes to the login screen together with this class;
     * otherwise this screen opens at once.
     */
    public static final void startActivity(Activity activity, String storeid, String discountId, String storeName, String amount, String discountName) {
        Bundle bundle = new Bundle();
        bundle.putString("storeid", storeid);
        bundle.putString("storeName", storeName);
        bundle.putString("amount", amount);
        bundle.putString("discountName", discountName);
        bundle.putString("discountId", discountId);
        if (!AppContext.getInstance().isAccountLogin()) {
            UserLoginActivity.openActivity(activity,"",  OfflineStoreDiscountPaymentActiivity.class,bundle);
        } else {
            Intent intent = new Intent(activity, OfflineStoreDiscountPaymentActiivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    protected View showLoadedView(ViewGroup container, LayoutInflater inflate) {
        storeid = getIntent().getStringExtra("storeid");
        discountName = getIntent().getStringExtra("discountName");
        String amount = getIntent().getStringExtra("amount");
        storeName = getIntent().getStringExtra("storeName");
        discountId = getIntent().getStringExtra("discountId");
        // new BigDecimal throws if the "amount" extra is null or not a decimal string.
        unitPrice = new BigDecimal(amount);
        // Until the user changes anything, the amount to pay is one unit at full price.
        commitTotal = AmountUtils.bigDecimalToInt(unitPrice);
        View view = inflate.inflate(R.layout.activity_discount_payment, container, false);
        baseToolbar = findViewObject(view,R.id.baseToolbar);
        baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
        WidgetUtils.setBaseToolbarTitle(baseToolbar, storeName + "-优惠买单");
        WidgetUtils.setElevation(baseToolbar, AppUtils.ELEVATION);
        RippleRelativeLayout btnToBack = findViewObject(baseToolbar,R.id.btnToBack);
        btnToBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleRelativeLayout rippleView) {
                finish();
            }
        });
        rmb = getString(R.string.rmb);
        lytDiscountInfo = findViewObject(view,R.id.lytDiscountInfo);
        setLayoutActionBar(lytDiscountInfo, discountName, String.format(rmb, amount), R.color.primary_text);

        lytDiscountTotal = findViewObject(view,R.id.lytDiscountTotal);
        // Both rows start at the single unit price; computerOrder later rewrites only this
        // subtotal row.
        setLayoutActionBar(lytDiscountTotal, "小计", String.format(rmb, amount), R.color.pink_500);

        numberSpaner = findViewObject(view,R.id.numberSpaner);
        // Quantity starts at 1 to match the initial subtotal.
        numberSpaner.setNumber(1);
        numberSpaner.setNumberChangeListener(this);
        btnSubmit = findViewObject(view,R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        // Both helpers read wallet, so the wallet request must have succeeded before this view is
        // built.
        setCurrency(view);
        setScore(view);
        return view;
    }

    /**
     * Always registers the score input's listener, but shows the score label and input only when
     * the wallet holds a positive score; a zero score hides both.
     */
    private void setScore(View view) {
        TextView txtScore = findViewObject(view,R.id.txtScore);
        amountScore = findViewObject(view,R.id.amountScore);
        amountScore.setTextChangeListener(this);
        int score = wallet.get("score").getInt(0);
        if (score > 0) {
            txtScore.setVisibility(View.VISIBLE);
            amountScore.setVisibility(View.VISIBLE);
            txtScore.setText(String.format("账户可用茶豆:%s", score + ""));
            amountScore.setShowText("使用茶豆抵现");
            amountScore.setHint("请输入茶豆数量抵扣现金");
        } else {
            txtScore.setVisibility(View.GONE);
            amountScore.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the balance line and its deduction input only for a positive balance, and registers
     * the text listener only in that case.
     */
    private void setCurrency(View view) {
        TextView txtCanUseCash = findViewObject(view,R.id.txtCanUseCash);
        canUseCash = findViewObject(view,R.id.canUseCash);
        if (wallet.get("virtualCurrency").getDouble(0.0) > 0.0) {
            txtCanUseCash.setText(String.format("账户可用余额:" + rmb, wallet.get("virtualCurrency").getDouble(0.0).toString()));
            canUseCash.setShowText("使用余额抵现");
            canUseCash.setHint("请输入参与抵扣余额");
            canUseCash.setShowRmb(true);
            canUseCash.setTextChangeListener(this);
        } else {
            txtCanUseCash.setVisibility(View.GONE);
            canUseCash.setVisibility(View.GONE);
        }

    }

    @Override
    protected void requestData() {
        ctx = AppContext.getInstance();
        HttpPost post = new HttpPost(ctx.getFullUrl("get_account_wallet"));
        post.addRequestParameter("accountid", ctx.getAccount());
        ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {

            @Override
            protected void onSuccess(ArrayMap<String, Typer> t) {
                // A missing "wallet" entry yields a map of zeros, so the later lookups of
                // virtualCurrency and score still find a value.
                if (t.get("wallet") != null) {
                    wallet = t.get("wallet").getSignleResult();
                    // The balance arrives as an integer. AmountUtils.intToString turns it into a
                    // decimal string, which is stored back as a Double so it compares directly
                    // with the typed BigDecimal amounts.
                    int virtualCurrency = wallet.get("virtualCurrency").getInt(0);
                    String vc = AmountUtils.intToString(virtualCurrency);
                    wallet.put("virtualCurrency", new Typer(Double.valueOf(vc)));
                } else {
                    wallet = new ArrayMap<>();
                    wallet.put("virtualCurrency", new Typer(0));
                    wallet.put("score", new Typer(0));
                    wallet.put("couponsNumber", new Typer(0));
                }
                // Reported only after wallet is filled, since building the view reads it.
                requestSuccess();
            }

            @Override
            public void fail(String url, Map<String, Typer> params, Exception e) {
                super.fail(url, params, e);
                ToastUtil.showShortToastByString(OfflineStoreDiscountPaymentActiivity.this, "网络异常,请稍后重试");
                requestFail();
            }
        });
    }

    @Override
    public void textChange(String text) {
        computerOrder();
    }

    @Override
    public void numberChanger(int number) {
        computerOrder();
    }

    /**
     * 计算订单
     */
    private void computerOrder() {
        // Deductions apply in a fixed order, cash first, and each is capped by the wallet and then
        // by what is still owed. Example: a unit price of 30 times 2 gives 60. Typing 50 cash with
        // a balance of 40 keeps 40, leaving 20. Typing 3000 score with 5000 available gives 30,
        // which is capped to 20, leaving 0. The score input is then rewritten to 2000.
        BigDecimal totalDecimal = unitPrice.multiply(new BigDecimal(numberSpaner.getNumber()));
        BigDecimal cashDecimal = canUseCash.getAmount();
        BigDecimal scoreDecimal = amountScore.getAmount();
        if (cashDecimal.doubleValue() > wallet.get("virtualCurrency").getDouble(0.0)) {
            cashDecimal = BigDecimal.valueOf(wallet.get("virtualCurrency").getDouble(0.0));
        }

        if (cashDecimal.doubleValue() > totalDecimal.doubleValue()) {
            cashDecimal = totalDecimal;
        }
        totalDecimal = totalDecimal.subtract(cashDecimal);
        if (scoreDecimal.doubleValue() > wallet.get("score").getDouble(0.0)) {
            scoreDecimal = new BigDecimal(wallet.get("score").getDouble(0.0));
        }
        // 100 score units count as one currency unit; dividing by 100 always terminates, so the
        // unscaled divide cannot throw.
        scoreDecimal = scoreDecimal.divide(new BigDecimal(100));
        if (scoreDecimal.doubleValue() > totalDecimal.doubleValue()) {
            scoreDecimal = totalDecimal;
        }
        totalDecimal = totalDecimal.subtract(scoreDecimal);
        // Writing the capped values back shows what was actually applied and makes onClick read
        // those same values.
        canUseCash.setAmount(cashDecimal.setScale(2, RoundingMode.DOWN));
        amountScore.setAmount(scoreDecimal.multiply(new BigDecimal(100)));
        // Truncates the remainder to two decimals before converting; the subtotal row displays it
        // through intToString.
        commitTotal = AmountUtils.bigDecimalToInt(totalDecimal.setScale(2, RoundingMode.DOWN));
        lytDiscountTotal.getTxtBarSub().setText(String.format(rmb, AmountUtils.intToString(commitTotal)));
    }

    @Override
    public void onClick(View v) {
        // Reads the deduction inputs directly, so it uses the values computerOrder last capped.
        OfflineStorePayInfo info = new OfflineStorePayInfo(ctx.getFullUrl("offline_store_discount_pay"), PayCourse.CONSUME);
        info.setChooseCount(numberSpaner.getNumber());
        info.setDiscountid(discountId);
        info.setStoreid(storeid);
        info.setCurrency(AmountUtils.bigDecimalToInt(canUseCash.getAmount()));
        info.setScore(amountScore.getAmountInteger(true));
        info.setCommitAmount(commitTotal);
        info.setDetail(storeName + "-" + discountName);
        info.setPayType(OfflineStorePayInfo.OFFLINE_STORE_PAY);
        // Any use of balance or score requires the wallet password first; otherwise the user picks
        // a payment platform.
        if (info.getCurrency() > 0 || info.getScore() > 0) {
            PaymentWalletPasswordValidate passv = new PaymentWalletPasswordValidate(info);
            PasswordSetActivity.startActivity(OfflineStoreDiscountPaymentActiivity.this, "密码验证", "你已使用余额或茶豆支付,需要提供钱包密码", passv, false);
        }else{
            PayPlatformChooseActivity.startActivity(OfflineStoreDiscountPaymentActiivity.this,info);
        }
        // Closes this screen in both branches, so the next screen does not come back here.
        finish();
    }
}
