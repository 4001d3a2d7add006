/*
 * Drives the account home screen: it fades the toolbar in as the parallax scroll view scrolls, and
 * it switches between a logged-in panel and a login/register panel. createPageView binds the
 * fields, wires the click listeners, installs the parallax and scroll effects and copies the
 * stored login into the shared AppContext. onStart then picks the panel from the ctx login state
 * and the network state. When logged in, onStart fires two POST requests whose JSON callbacks fill
 * in the account name and the cash, coupon and score counters. The alpha field is shared by
 * creation, onStart and the scroll listener, so the toolbar fade is reapplied after onStop forces
 * it opaque. Click handlers send most account screens through the login activity when no account
 * is logged in, and the check-in action adds its awarded score onto the score already shown.
 */
package cn.calvebex.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apk.lib.activity.AbstractActivity;
import apk.lib.activity.AbstractFragment;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.AndroidUtils;
import apk.lib.utils.BindingUtil;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.ObservableScrollView;
import apk.lib.widget.layout.ParallaxImageScrollView;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.CircleImageView;

import cn.calvebex.R;
import cn.calvebex.activity.AccountConcernStoreActivity;
import cn.calvebex.activity.AccountOrderActivity;
import cn.calvebex.activity.AccountResourceActivity;
import cn.calvebex.activity.ActivityCouponsList;
import cn.calvebex.activity.ChangePassword;
import cn.calvebex.activity.CurrencyRechargeActivity;
import cn.calvebex.activity.MyWalletActivity;
import cn.calvebex.activity.ScoreFlowActivity;
import cn.calvebex.activity.UserFrameworkActivity;
import cn.calvebex.activity.UserLoginActivity;
import cn.calvebex.activity.UserRegistActivity;
import cn.calvebex.activity.VirtualCurrencyFlowActivity;
import cn.calvebex.application.AppContext;
import cn.calvebex.entity.Account;
import cn.calvebex.utils.AmountUtils;
import cn.calvebex.utils.AppUtils;
import cn.calvebex.widget.LayoutActionBar;
import cn.calvebex.widget.LayoutUpAndDownTextItem;

import java.util.Map;
import java.util.Random;

/**
 * Acts as both the ripple listener and the click listener for its own views; each callback
 * dispatches on the view id.
 */
public class HomePageFragment extends AbstractFragment implements RippleRelativeLayout.OnRippleCompleteListener, View.OnClickListener {

    // Views are bound by field name through BindingUtil
    private Toolbar toolbar;

    private ImageView imgTopBg;

    private ParallaxImageScrollView parallScrollView;

    private TextView txtPageTitle;

    private LayoutUpAndDownTextItem lytMyCash;

    private LayoutUpAndDownTextItem lytMyConpon;

    private LayoutUpAndDownTextItem lytMyScore;

    private RippleRelativeLayout btnUserLogin;

    private RippleRelativeLayout btnUserRegist;

    private LinearLayout lytUnlogin;

    private LayoutActionBar signDay;

    private LayoutActionBar myConcernStore;

    private LayoutActionBar cashRecharge;

    private LayoutActionBar barMyWallet;

    private LayoutActionBar offlineStoreOrder;

    private LayoutActionBar accountConfig;

    private LayoutActionBar changeWalletPassword;

    private LayoutActionBar changeLoginPassword;

    private LayoutActionBar exitLogin;

    private CircleImageView imgAccountHeader;

    private TextView txtAccountName;

    private LinearLayout lytSecure;

    /**
     * Current toolbar opacity, kept in 0..255 so it is valid for both Drawable.setAlpha and
     * Color.argb; written by the scroll listener and reapplied on creation and in onStart.
     */
    private int alpha;

    /**
     * App-wide context singleton holding the logged-in account id, the HTTP executor, the image
     * loader and the URL helpers; set in createPageView before onStart reads it.
     */
    private AppContext ctx;

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.fragment_home_page;
    }

    @Override
    protected void createPageView(ViewGroup container, Bundle savedInstanceState) {
        BindingUtil.fragmentBinding(this, R.class);
        WidgetUtils.setElevation(toolbar,AppUtils.ELEVATION);
        // Clamps before use because the field may keep a value from an earlier view of this same
        // fragment instance; on first creation it is the int default 0, so the toolbar starts
        // fully transparent.
        alpha = alpha > 255 ? 255 : alpha < 0 ? 0 : alpha;
        toolbar.getBackground().setAlpha(alpha);
        txtPageTitle.setTextColor(Color.argb(alpha, 255, 255, 255));

        ctx = AppContext.getInstance();
        // The listeners are installed once per view creation; the three security rows get their
        // listeners later, in onStart, and only on the logged-in branch.
        setBarListener();
        setParallaxImageEffect();
        setToolbarEffect();
        // Copies a stored logged-in account id into ctx so that later checks of ctx.isAccountLogin
        // and ctx.getAccount in onStart and onClick see it.
        Account account = Account.getLoginedUser();
        if(account != null){
            ctx.setAccount(account.getAccount());
        }

        // Candidate avatar paths; onStart picks one at random and swaps the fixed host prefix for
        // the configured image server.
        tempHeader = new String [] {
                "http://203.0.113.10:5590/aa3f75f1068bf473212e28d5ba58c7e8",
                "http://203.0.113.10:5590/a8c583d35c4f6773456a217224c83e14",
                "http://203.0.113.10:5590/8f3829a6874d67713368317cb7c7333c",
                "http://203.0.113.10:5590/5ae665b805e722b9d744593b6d6d6a71",
                "http://203.0.113.10:5590/4b3e58048d04302ae58e2b05315e4a7b",
                "http://203.0.113.10:5590/8b99e8670c4b60b7b17373b5067522be",
                "http://203.0.113.10:5590/d32115b22f8416b15355628239253c67",
                "http://203.0.113.10:5590/e87c289ae9b76ac71c6e17eaebbaf0b1",
                "http://203.0.113.10:5590/79073266faa1c5bc00914d17c62098a8"
        };
    }

    /**
     * Filled in createPageView and only read in onStart.
     */
    private String[] tempHeader;
    @Override
    public void onStart() {
        super.onStart();

        // Reapplies the saved fade, because onStop sets the toolbar background to
        // AppUtils.ALPHA_OPAQUE.
        alpha = alpha > 255 ? 255 : alpha < 0 ? 0 : alpha;
        toolbar.getBackground().setAlpha(alpha);
        txtPageTitle.setTextColor(Color.argb(alpha, 255, 255, 255));
       // Both conditions are required; a logged-in user with no network connection gets the
       // login/register panel instead.
       if(ctx.isAccountLogin() && AndroidUtils.isNetworkConnected(getContext())){
           lytUnlogin.setVisibility(View.GONE);
           txtAccountName.setVisibility(View.VISIBLE);
           lytSecure.setVisibility(View.VISIBLE);

           Random random = new Random();
           // nextInt is bounded by the array length, so r falls in 0..8 for the nine entries and
           // always indexes a valid path.
           int r = random.nextInt(tempHeader.length);
           // The image is requested at the avatar's layout width and height rather than its
           // measured size, so it works before the view has been laid out.
           ctx.getImageLoader().loadImage(tempHeader[r].replace("http://203.0.113.10:5590/", ctx.getImageServerUrl()),imgAccountHeader,imgAccountHeader.getLayoutParams().width,imgAccountHeader.getLayoutParams().height);


           // The name request and the wallet request below run independently, so their callbacks
           // may arrive in either order; each one updates only its own views.
           HttpPost post = new HttpPost(ctx.getFullUrl("account_base_info"));
           post.addRequestParameter("accountid",ctx.getAccount());
           ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
               @Override
               protected void onSuccess(ArrayMap<String, Typer> json) {
                   // The name is set only when the response carries an account object; otherwise
                   // the name view keeps its previous text.
                   if(json.get("account") != null){
                       ArrayMap<String, Typer> account = json.get("account").getSignleResult();
                       txtAccountName.setText(account.get("account").getString());
                   }
               }
               @Override
               public void fail(String url, Map<String, Typer> params, Exception e) {
                   super.fail(url, params, e);
                   ToastUtil.showShortToastByString(HomePageFragment.this.getContext(),"服务器繁忙请稍后再试");
               }
           });


           // The wallet response supplies the three counters shown at the top of the page; the
           // check-in handler later builds on the score text set here.
           HttpPost postGetWallet = new HttpPost(ctx.getFullUrl("get_account_wallet"));
           postGetWallet.addRequestParameter("accountid",ctx.getAccount());
           ctx.getHttpExecutor().doRequest(postGetWallet, new JsonResponseListener() {
               @Override
               protected void onSuccess(ArrayMap<String, Typer> result) {
                   // As with the name, a response without a wallet object leaves all three
                   // counters unchanged.
                   if(result.get("wallet")!=null){
                       ArrayMap<String, Typer> wallet = result.get("wallet").getSignleResult();
                       int vc = wallet.get("virtualCurrency").getInt(0);
                       lytMyCash.setTopText( AmountUtils.intToString(vc));
                       lytMyConpon.setTopText(wallet.get("couponsNumber").getString());
                       lytMyScore.setTopText(wallet.get("score").getString());
                   }
               }

               @Override
               public void fail(String url, Map<String, Typer> params, Exception e) {
                   super.fail(url, params, e);
                   ToastUtil.showShortToastByString(HomePageFragment.this.getContext(),"服务器繁忙请稍后再试");
               }
           });

           // The logout and password rows respond to taps only after this logged-in branch has run
           // at least once.
           exitLogin.setOnClickListener(this);
           changeWalletPassword.setOnClickListener(this);
           changeLoginPassword.setOnClickListener(this);

       }else{
           lytSecure.setVisibility(View.GONE);
           lytUnlogin.setVisibility(View.VISIBLE);
           txtAccountName.setVisibility(View.GONE);
           // When logged out, navigation waits for the ripple to complete; onComplete then opens
           // the login or the registration screen.
           btnUserLogin.setOnRippleCompleteListener(this);
           btnUserRegist.setOnRippleCompleteListener(this);
       }
    }

    @Override
    public void onComplete(RippleRelativeLayout rippleView) {

        switch (rippleView.getId()){
            case R.id.btnUserLogin:
                UserLoginActivity.openActivity(getActivity(),null);
                break;
            case R.id.btnUserRegist:
                AbstractActivity.fastStartActivity(getActivity(),UserRegistActivity.class);
        }
    }

    private void setBarListener(){

        barMyWallet.setOnClickListener(this);
        // The wallet row hides its right arrow; a tap opens MyWalletActivity through onClick.
        barMyWallet.setShowRightIcon(false);

        lytMyCash.setOnClickListener(this);
        lytMyConpon.setOnClickListener(this);
        lytMyScore.setOnClickListener(this);
        signDay.setOnClickListener(this);
        cashRecharge.setOnClickListener(this);
        offlineStoreOrder.setOnClickListener(this);
        myConcernStore.setOnClickListener(this);
        accountConfig.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lytMyCash:
                // For a logged-out user, the target activity class is passed to UserLoginActivity,
                // which opens it after login instead of opening it directly.
                if(!ctx.isAccountLogin()){
                    UserLoginActivity.openActivity(getActivity(),"",VirtualCurrencyFlowActivity.class,null);
                }else{
                    AbstractActivity.fastStartActivity(getActivity(),VirtualCurrencyFlowActivity.class);
                }
                break;
            case R.id.lytMyConpon:
                if(!ctx.isAccountLogin()){
                    UserLoginActivity.openActivity(getActivity(),"",ActivityCouponsList.class,null);
                }else{
                    AbstractActivity.fastStartActivity(getActivity(), ActivityCouponsList.class);
                }

                break;
            case R.id.lytMyScore:
                if(!ctx.isAccountLogin()){
                    UserLoginActivity.openActivity(getActivity(),"",ScoreFlowActivity.class,null);
                }else{
                    AbstractActivity.fastStartActivity(getActivity(),ScoreFlowActivity.class);
                }

                break;
            case R.id.barMyWallet:
                // MyWalletActivity.start opens login first when logged out
                MyWalletActivity.start(getActivity());
                break;
            // Recharge opens directly, with no login check here.
            case R.id.cashRecharge:
                AbstractActivity.fastStartActivity(getActivity(),CurrencyRechargeActivity.class);
                break;
            case R.id.signDay:

                // Captured before the request so the id sent matches the account current at tap
                // time.
                final String account = ctx.getAccount();
                 // The loading dialog is dismissed in both onSuccess and fail, so it never stays
                 // open whichever callback runs.
                 final Dialog loading = DialogUtils.showBlackLoadingDialog(getActivity(), "签到进行中...");
                loading.show();

                HttpPost post = new HttpPost(ctx.getFullUrl("check_in_score"));
                post.addRequestParameter("accountid", account);

                ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
                    @Override
                    protected void onSuccess(ArrayMap<String, Typer> t) {
                        loading.dismiss();
                        if(t!=null){
                            // On "success", data holds the awarded score as an int; on any other
                            // code, data holds a message string that is appended to the failure
                            // text.
                            if(t.get("result_code").getString().equals("success")){
                                int score = t.get("data").getInt(0);
                                AlertDialog dialog = new AlertDialog.Builder(HomePageFragment.this.getActivity()).setMessage("签到领取积分成功,本次签到领取到积分:"+score).create();
                                dialog.show();
                                // Adds onto the displayed value, for example a top text of 120 and
                                // a score of 5 becomes 125; it expects the text to be a plain
                                // integer, such as the score string set by the wallet response.
                                Integer currScore = Integer.parseInt(lytMyScore.getTopText().toString());
                                currScore +=score;
                                lytMyScore.setTopText(String.valueOf(currScore));
                            }else{
                                String msg = t.get("data").getString();
                                AlertDialog dialog = new AlertDialog.Builder(HomePageFragment.this.getActivity()).setMessage("签到领取积分失败,"+msg).create();
                                dialog.show();
                            }
                        }else{
                            ToastUtil.showShortToastByString(HomePageFragment.this.getActivity(),"系统繁忙请稍后重试");
                        }
                    }

                    @Override
                    public void fail(String url, Map<String, Typer> params, Exception e) {
                        super.fail(url, params, e);
                        loading.dismiss();
                        ToastUtil.showShortToastByString(HomePageFragment.this.getActivity(),"系统繁忙请稍后重试");
                    }
                });

                break;
            case R.id.offlineStoreOrder:
                if(!ctx.isAccountLogin()){
                    UserLoginActivity.openActivity(getActivity(),"", AccountOrderActivity.class,null);
                }else{
                    AbstractActivity.fastStartActivity(getActivity(), AccountOrderActivity.class);
                }
                break;
            case R.id.myConcernStore:
                if(!ctx.isAccountLogin()){
                    UserLoginActivity.openActivity(getActivity(),"", AccountConcernStoreActivity.class,null);
                }else{
                    AbstractActivity.fastStartActivity(getActivity(), AccountConcernStoreActivity.class);
                }
                break;

            case R.id.changeLoginPassword:
                // The boolean picks which password to change: true for the login password here,
                // false for the wallet password below.
                ChangePassword.startActivity(getActivity(), true);
                break;

            case R.id.changeWalletPassword:
                ChangePassword.startActivity(getActivity(), false);
                break;

            case R.id.accountConfig:
                AbstractActivity.fastStartActivity(getActivity(), AccountResourceActivity.class);
                break;
            case R.id.exitLogin:
                // The listener passed in performs the logout only when it is invoked by the
                // dialog; dismissing the dialog any other way leaves the login unchanged.
                DialogUtils.createToButtonDialog(getActivity(), "消息", "确定要退出登录", "放弃退出", "坚决退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clears the stored login and then blanks the ctx account id, so later
                        // login checks see no account before the framework activity restarts and
                        // this activity finishes.
                        Account.exitLogin(ctx.getAccount());
                        ctx.setAccount("");
                        AbstractActivity.fastStartActivity(getActivity(),UserFrameworkActivity.class);
                        getActivity().finish();
                    }
                }).show();

                break;
        }
    }

    /**
     * Sets the header image only after the first global layout pass, then unregisters the listener
     * so this runs just once.
     */
    private void setParallaxImageEffect(){
        ViewTreeObserver vto = parallScrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                parallScrollView.setParallaxImage(imgTopBg);
                parallScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Also sets the toolbar elevation, clamp and colour that createPageView applied just before
     * it; disabling over-scroll keeps the scroll y from bouncing past the edges.
     */
    private void setToolbarEffect(){
        WidgetUtils.setElevation(toolbar,AppUtils.ELEVATION);
        alpha = alpha > 255 ? 255 : alpha < 0 ? 0 : alpha;
        toolbar.getBackground().setAlpha(alpha);
        txtPageTitle.setTextColor(Color.argb(alpha,255,255,255));
        parallScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        parallScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
               // Halves the scroll offset: y=100 gives alpha 50, and y=600 gives 300, which is
               // clamped to 255 (fully opaque); negative y clamps to 0.
               alpha = y / 2;
                if(alpha >= 255){
                    alpha = 255;
                }else if(alpha <= 0){
                    alpha = 0;
                }
                toolbar.getBackground().setAlpha(alpha);
                txtPageTitle.setTextColor(Color.argb(alpha,255,255,255));
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers a fragment that stops before its view is bound.
        if(toolbar!= null){
            // Forces the shared toolbar background opaque while this page is not visible; onStart
            // restores the fade from alpha.
            toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the executor held by ctx, which the requests started in onStart and the check-in
        // action were sent through.
        ctx.getHttpExecutor().stopRun();
    }
}
