/*
 * Shows the signed-in account's wallet screen: a toolbar, an avatar, balance, coupon and score
 * text fields, and a three-column grid of shortcut items. onCreate fires two independent HTTP
 * posts, one for the avatar and one for the wallet figures, and fills the text fields when each
 * answers, in whichever order they arrive. Grid items share this activity as their click listener,
 * and onClick tells them apart only by their lower label text. The sign-in item posts a check-in
 * request and adds the returned score to the shared currScore field.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.BindingUtil;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.ViewTable;
import apk.lib.widget.view.CircleImageView;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.utils.AmountUtils;
import cn.calvebex.utils.AppUtils;
import cn.calvebex.widget.LayoutUpAndDownTextItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The label constants below serve both as visible grid captions and as the keys onClick matches
 * against, so changing one changes both.
 */
public class MyWalletActivity extends DragLeftBackActivity implements View.OnClickListener {

    public static final String PUSH_CASH_ITEM = "余额充值";
    public static final String POLL_CASH_ITEM = "余额提现";

    public static final String CASH_DETAIL_ITEM = "余额明细";

    public static final String SIGN_ITEM = "每日签到";

    public static final String TEABEAN_ITEM = "茶豆明细";

    public static final String COUPONS_ITEM = "优惠卡券";

    private AppContext ctx;

    private Toolbar toolbar;

    private ViewTable viewTable;

    private TextView txtCash,txtCouponsNum,txtTeabean;

    /**
     * Holds 0 until the wallet request succeeds; a successful check-in adds to whatever value it
     * holds at that moment.
     */
    private int currScore;

    private CircleImageView imgAccountHeader;

    /**
     * Opens the wallet directly when an account is logged in; otherwise hands the target class and
     * an empty bundle to UserLoginActivity.openActivity instead, and the intent built here goes
     * unused.
     */
    public static final void start(Activity form){
        Intent it = new Intent(form,MyWalletActivity.class);
        Bundle b = new Bundle();
        if(!AppContext.getInstance().isAccountLogin()){
            UserLoginActivity.openActivity(form,"",MyWalletActivity.class,b);
        }else{
            form.startActivity(it);
        }
    }

    /**
     * Guards against a null toolbar, unlike onStart, which dereferences it directly and so depends
     * on onCreate having run first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(toolbar != null){
            toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BindingUtil.setContentView(this, R.layout.activity_my_wallet,R.class);
        ctx = AppContext.getInstance();
        toolbar = WidgetUtils.addToolbarToActivity(this,null);
        WidgetUtils.setBaseToolbarTitle(toolbar,"我的钱包");

        // viewTable and the text fields are read from here on but are never assigned in this
        // class, so they must already be bound once the setContentView call above returns.
        viewTable.setHsp(1);
        viewTable.setVsp(1);
        viewTable.setColumnCount(3);
        viewTable.setRowCount(3);
        viewTable.setUnifiedHeight(300);

        HttpPost getAccountHeader = new HttpPost(ctx.getFullUrl("account_base_info"));
        getAccountHeader.addRequestParameter("accountid", ctx.getAccount());

        ctx.getHttpExecutor().doRequest(getAccountHeader, new JsonResponseListener() {

            @Override
            protected void onSuccess(ArrayMap<String, Typer> json) {
                // A missing "account" key skips the avatar load silently; only transport failures
                // reach the toast in fail.
                if(json.get("account") != null) {

                    ArrayMap<String,Typer> account = json.get("account").getSignleResult();

                    // Loads the image at the avatar view's layout-param width and height.
                    ctx.getImageLoader().loadImage(
                            account.get("headImage").getString(),imgAccountHeader,
                            imgAccountHeader.getLayoutParams().width,imgAccountHeader.getLayoutParams().height);
                }
            }

            @Override
            public void fail(String url, Map<String, Typer> params, Exception e) {
                super.fail(url, params, e);
                // super.fail runs first so the base listener's handling is kept, then a toast is
                // shown.
                ToastUtil.showShortToastByString(MyWalletActivity.this, "服务器繁忙请稍后再试");
            }
        });

        /**
         * 加载资金那行
         */
        HttpPost postGetWallet = new HttpPost(ctx.getFullUrl("get_account_wallet"));
        postGetWallet.addRequestParameter("accountid", ctx.getAccount());
        // This request is not ordered with the avatar request above; either callback may run
        // first.
        ctx.getHttpExecutor().doRequest(postGetWallet,new JsonResponseListener() {
            @Override
            protected void onSuccess(ArrayMap<String, Typer> result) {
                if(result.get("wallet") != null){

                    ArrayMap<String, Typer> wallet = result.get("wallet").getSignleResult();
                    // The integer balance is formatted by AmountUtils.intToString and inserted
                    // into the R.string.rmb format string, which must contain one %s.
                    int vc = wallet.get("virtualCurrency").getInt(0);
                    String rmb = getString(R.string.rmb);
                    txtCash.setText(String.format(rmb, AmountUtils.intToString(vc)));
                    txtCouponsNum.setText(String.format("%s 张优惠券",wallet.get("couponsNumber").getString()));
                    // Replaces currScore outright, so it reflects the server value at load time
                    // rather than any earlier local additions.
                    currScore = wallet.get("score").getInt(0);
                    txtTeabean.setText(String.format("%s 个茶豆",String.valueOf(currScore)));
                }
            }
            @Override
            public void fail(String url, Map<String, Typer> params, Exception e) {
                super.fail(url, params, e);
                ToastUtil.showShortToastByString(MyWalletActivity.this,"服务器繁忙请稍后再试");
            }
        });

        List<LayoutUpAndDownTextItem> items = getFunctionBar();
        // pad the last row with blank items so it fills every column
        int fillNumber = items.size() % viewTable.getColumnCount();
        // With the six items from getFunctionBar and three columns, fillNumber is 6 % 3 = 0 and
        // nothing is added; with five items it would be 2, adding 3 - 2 = 1 filler.
        if(fillNumber != 0) {
            for (int i = 0; i < viewTable.getColumnCount() - fillNumber; i++){
                LayoutUpAndDownTextItem fillItem = new LayoutUpAndDownTextItem(MyWalletActivity.this);
                // Fillers use an empty label and white colours, and their label matches no
                // constant, so onClick ignores taps on them.
                fillItem.setDefault(getString(R.string.ion_social_android_outline), getResourceColorById(R.color.white),
                        30, "", getResourceColorById(R.color.white), 14, getResourceColorById(R.color.white), this);
                items.add(fillItem);
            }
        }
        // Each item gets weight 1.0, so cells in a row share width equally.
        for (LayoutUpAndDownTextItem item : items) viewTable.addColumnView(item, 1.0f);
    }


    /**
     * Builds the six shortcut items in grid order; each uses the same icon size 30, text size 14
     * and white background, differing only in icon, icon colour and label.
     */
    private List<LayoutUpAndDownTextItem> getFunctionBar(){

        List<LayoutUpAndDownTextItem> items = new ArrayList<>();

        LayoutUpAndDownTextItem pushCashItem = new LayoutUpAndDownTextItem(MyWalletActivity.this);
        pushCashItem.setDefault(getString(R.string.fa_line_chart), getResourceColorById(R.color.red_400), 30,
                PUSH_CASH_ITEM, getResourceColorById(R.color.primary_text), 14, getResourceColorById(R.color.white), this);
        ((ViewGroup.MarginLayoutParams) pushCashItem.getTextDown().getLayoutParams()).topMargin = 30;
        // The 30 top margin set just above pushes the label below the icon; it is repeated for
        // every item.
        items.add(pushCashItem);

        LayoutUpAndDownTextItem pollCashItem = new LayoutUpAndDownTextItem(MyWalletActivity.this);
        pollCashItem.setDefault(getString(R.string.fa_share_square_o), getResourceColorById(R.color.pink_400), 30,
                POLL_CASH_ITEM, getResourceColorById(R.color.primary_text), 14, getResourceColorById(R.color.white), this);
        ((ViewGroup.MarginLayoutParams) pollCashItem.getTextDown().getLayoutParams()).topMargin = 30;
        items.add(pollCashItem);

        LayoutUpAndDownTextItem cashDeatilItem = new LayoutUpAndDownTextItem(MyWalletActivity.this);
        cashDeatilItem.setDefault(getString(R.string.fa_bar_chart), getResourceColorById(R.color.orange_400), 30,
                CASH_DETAIL_ITEM, getResourceColorById(R.color.primary_text), 14, getResourceColorById(R.color.white), this);
        ((ViewGroup.MarginLayoutParams) cashDeatilItem.getTextDown().getLayoutParams()).topMargin = 30;
        items.add(cashDeatilItem);

        LayoutUpAndDownTextItem couponsItem = new LayoutUpAndDownTextItem(MyWalletActivity.this);
        couponsItem.setDefault(getString(R.string.fa_credit_card), getResourceColorById(R.color.teal_400), 30,
                COUPONS_ITEM, getResourceColorById(R.color.primary_text), 14, getResourceColorById(R.color.white), this);
        ((ViewGroup.MarginLayoutParams) couponsItem.getTextDown().getLayoutParams()).topMargin = 30;
        items.add(couponsItem);

        LayoutUpAndDownTextItem teabeanItem = new LayoutUpAndDownTextItem(MyWalletActivity.this);
        teabeanItem.setDefault(getString(R.string.fa_leaf), getResourceColorById(R.color.teal_400), 30,
                TEABEAN_ITEM, getResourceColorById(R.color.primary_text), 14, getResourceColorById(R.color.white), this);
        ((ViewGroup.MarginLayoutParams) teabeanItem.getTextDown().getLayoutParams()).topMargin = 30;
        items.add(teabeanItem);

        LayoutUpAndDownTextItem signItem = new LayoutUpAndDownTextItem(MyWalletActivity.this);
        signItem.setDefault(getString(R.string.fa_gift), getResourceColorById(R.color.green_400), 30,
                SIGN_ITEM, getResourceColorById(R.color.primary_text), 14, getResourceColorById(R.color.white), this);
        ((ViewGroup.MarginLayoutParams) signItem.getTextDown().getLayoutParams()).topMargin = 30;
        items.add(signItem);

        // The list is returned mutable because onCreate appends filler items to it.
        return items;
    }

    @Override
    protected void onStart() {
        super.onStart();
        toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
    }

    @Override
    public void onClick(View v) {
        // Views other than LayoutUpAndDownTextItem that share this listener are ignored.
        if (v instanceof LayoutUpAndDownTextItem) {
            LayoutUpAndDownTextItem item = (LayoutUpAndDownTextItem) v;
            // Dispatch compares getDownTextString against the label constants, so renaming a label
            // without updating its branch leaves that item dead.
            if (item.getDownTextString().equals(PUSH_CASH_ITEM)) {
                fastStartActivity(this, CurrencyRechargeActivity.class);
            } else if (item.getDownTextString().equals(POLL_CASH_ITEM)) {
                fastStartActivity(this, ExtractCurrencyActivity.class);
            } else if (item.getDownTextString().equals(CASH_DETAIL_ITEM)) {
                fastStartActivity(this,VirtualCurrencyFlowActivity.class);
            } else if (item.getDownTextString().equals(COUPONS_ITEM)) {
                fastStartActivity(this, ActivityCouponsList.class);
            } else if (item.getDownTextString().equals(TEABEAN_ITEM)) {
                fastStartActivity(this,ScoreFlowActivity.class);
            } else if (item.getDownTextString().equals(SIGN_ITEM)) {
                // Check-in shows a blocking loading dialog and posts the account id; both
                // callbacks dismiss the dialog, so no path leaves it open.
                final String account = ctx.getAccount();
                final Dialog loading = DialogUtils.showLoadingDialog(this,"签到进行中...");
                loading.show();

                HttpPost post = new HttpPost(ctx.getFullUrl("check_in_score"));
                post.addRequestParameter("accountid", account);

                ctx.getHttpExecutor().doRequest(post, new JsonResponseListener(){

                    @Override
                    protected void onSuccess(ArrayMap<String, Typer> t) {
                        loading.dismiss();
                        if(t!= null){
                            // Only a result_code of "success" counts; any other code shows the
                            // server's "data" text as the failure reason.
                            if (t.get("result_code").getString().equals("success")) {
                                int score = t.get("data").getInt(0);
                                new AlertDialog.Builder(MyWalletActivity.this)
                                        .setMessage("签到领取积分成功,本次签到领取到积分:" + score).create()
                                        .show();
                                // Adds the awarded score locally instead of reloading the wallet;
                                // for example, a currScore of 120 plus an award of 5 shows 125.
                                currScore += score;
                                txtTeabean.setText(String.format("%s 个茶豆", String.valueOf(currScore)));
                            } else {
                                new AlertDialog.Builder(MyWalletActivity.this)
                                        .setMessage("签到领取积分失败,"+t.get("data").getString()).create()
                                        .show();
                            }
                        }else{
                            // A null parsed response is treated like a transport failure and shows
                            // the same busy toast as fail below.
                            ToastUtil.showShortToastByString(MyWalletActivity.this,"系统繁忙请稍后重试");
                        }
                    }

                    @Override
                    public void fail(String url, Map<String, Typer> params, Exception e) {
                        super.fail(url, params, e);
                        // Dismisses after super.fail, mirroring onSuccess, so the loading dialog
                        // also closes on network errors.
                        loading.dismiss();
                        ToastUtil.showShortToastByString(MyWalletActivity.this,"系统繁忙请稍后重试");
                    }
                });
            }
        }
    }
}
