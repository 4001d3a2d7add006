/*
 * Shows the detail screen for one offline store discount whose id arrives as the "id" intent
 * extra. requestData posts that id to the discount info endpoint and keeps the returned map in
 * result. showLoadedView then builds every section from that map, so it depends on a successful
 * response having been stored first. A second request fetches a single evaluation for the store. A
 * scroll listener fades the toolbar in as the content moves, and clicks lead to the image browser,
 * the payment screen, the evaluation list, or finish.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import apk.lib.activity.NetworkRequestActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.layout.ViewTable;
import apk.lib.widget.view.CircleFontIconView;
import apk.lib.widget.view.CurrencyTextView;
import apk.lib.widget.view.RoundButton;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.component.EvaluateHeaderComponent;
import cn.calvebex.component.OfflineStoreInfoComponent;
import cn.calvebex.holder.OfflineStoreEvaluateHolder;
import cn.calvebex.utils.AppUtils;
import cn.calvebex.widget.ParallaxImageScrollEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfflineStoreDiscountActivity extends NetworkRequestActivity implements View.OnClickListener, RippleRelativeLayout.OnRippleCompleteListener {

    /**
     * Puts the discount id under the "id" key, which is the key requestData reads back with
     * getStringExtra.
     */
    public final static void start(Activity form, String id) {
        Intent intent = new Intent(form, OfflineStoreDiscountActivity.class);
        intent.putExtra("id", id);
        form.startActivity(intent);
    }

    private AppContext ctx;
    private String discountid;
    /**
     * Holds the whole response map from the info request and stays null until onSuccess stores it.
     * Every init method and both click handlers dereference it.
     */
    private ArrayMap<String, Typer> result;
    private ParallaxImageScrollEx parallax;
    private Toolbar toolbar;
    private RippleRelativeLayout btnReturn;
    private CircleFontIconView btnTobak;
    private TextView txtTitle;
    /**
     * Current toolbar opacity in 0..255. It starts at 0, is updated by the scroll listener, and is
     * reapplied in onStart.
     */
    private int alpha;

    private TextView txtStoreName;
    private TextView txtSaleCount;
    private TextView txtDiscountDigest;
    private CurrencyTextView txtDiscountAmount;
    private CurrencyTextView txtSrcAmount;
    private RoundButton btnBuyNow;
    private TextView txtShoptime;
    private TextView txtShopinfo;
    /**
     * Full image URLs built in initCurrPage. They are assigned only when the picture list is
     * non-empty, which is also the only case where the picture's click listener is set.
     */
    private ArrayList<String> windowsPictureUrls;
    private OfflineStoreInfoComponent storeInfoComponent;
    private View lytStoreInfo;
    private View lytEvaluateHeader;
    private EvaluateHeaderComponent evaluateHeader;
    private ImageView imgWindowPicture;
    private ViewTable tablePackage;
    private RelativeLayout lytEvaluateItem;

    @Override
    protected void requestData() {
        // Assigned here because onDestroy and all later requests go through this reference.
        ctx = AppContext.getInstance();

        discountid = getIntent().getStringExtra("id");
        HttpPost post = new HttpPost(ctx.getFullUrl("offlinestore_discount_info"));
        post.addRequestParameter("id", discountid);
        ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
            @Override
            protected void onSuccess(ArrayMap<String, Typer> data) {
                // A null response is dropped silently, so neither requestSuccess nor requestFail
                // runs in that case.
                if (data != null) {
                    result = data;
                    requestSuccess();
                }
            }

            @Override
            public void fail(String url, Map<String, Typer> params, Exception exception) {
                // The base listener's fail runs first, then the screen is switched to its failure
                // state.
                super.fail(url, params, exception);
                requestFail();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared HTTP executor taken from ctx once the screen is destroyed.
        ctx.getHttpExecutor().stopRun();
    }

    @Override
    protected View showLoadedView(ViewGroup storyBoard, LayoutInflater inflate) {
        View view = inflate.inflate(R.layout.activity_offlinestore_discount, storyBoard, false);

        parallax = findViewObject(view, R.id.parallaxImageScrollEx);
        imgWindowPicture = findViewObject(view, R.id.imgWindowPicture);
        toolbar = findViewObject(view, R.id.alphaToolbar);
        btnTobak = findViewObject(toolbar, R.id.btnTobak);
        txtTitle = findViewObject(toolbar, R.id.txtTitle);

        txtStoreName = findViewObject(view, R.id.txtStoreName);
        txtSaleCount = findViewObject(view, R.id.txtSaleCount);
        txtDiscountDigest = findViewObject(view, R.id.txtDiscountDigest);
        txtDiscountAmount = findViewObject(view, R.id.txtDiscountAmount);
        txtSrcAmount = findViewObject(view, R.id.txtSrcAmount);
        btnBuyNow = findViewObject(view, R.id.btnBuyNow);
        txtShoptime = findViewObject(view, R.id.txtShoptime);
        txtShopinfo = findViewObject(view, R.id.txtShopinfo);
        tablePackage = findViewObject(view, R.id.tablePackage);
        lytEvaluateItem = findViewObject(view, R.id.lytEvaluateItem);

        // Runs before the init methods, but only needs views already found above plus result. It
        // reads the store name for the title and hooks the parallax image to imgWindowPicture.
        setToolbarEffect(view);

        initCurrPage();
        initStore(view);
        initEvaluate(view);

        // An empty inform string shows the fixed fallback text. Any other value is rendered as
        // HTML.
        String info = result.get("storeDiscount").getSignleResult().get("inform").getString();
        if (info.equals("")) {
            txtShopinfo.setText("无其他告知");
        } else {
            txtShopinfo.setText(Html.fromHtml(info));
        }
        initPackage(view);
        initEvaluateItem(view);
        return view;
    }

    /**
     * Requests the first evaluation for the store (start 0, maxResult 1), using the store id from
     * result. On success it binds that evaluation into lytEvaluateItem at position 0, and tapping
     * one of its images opens the browser at the tapped index. No failure handling is overridden,
     * so on error the slot is left as laid out.
     */
    private void initEvaluateItem(final View view) {
        HttpPost post = new HttpPost(ctx.getFullUrl("offline_store_evaluate"));
        post.addRequestParameter("id", result.get("offlineStore").getSignleResult().get("id").getString());
        post.addRequestParameter("start", 0);
        post.addRequestParameter("maxResult", 1);
        ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
            @Override
            protected void onSuccess(ArrayMap<String, Typer> data) {
                if (data != null) {
                    OfflineStoreEvaluateHolder eval = new OfflineStoreEvaluateHolder(lytEvaluateItem);
                    eval.setContainer((ViewGroup) view);
                    eval.onDataBind(data, 0);
                    eval.setListener(new OfflineStoreEvaluateHolder.ImageClickListener() {
                        @Override
                        public void onClick(ImageView image, String[] url, int item) {
                            ImageBrowserActivity.openActivity(OfflineStoreDiscountActivity.this, url, item);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills a four-column table one cell at a time in row order: first a header row, then the
     * name, amount, counting and company fields of each package. For example, two packages produce
     * 12 cells, 4 for the header and 8 for data. Every cell gets the same weight, padding and
     * white background.
     */
    private void initPackage(View view) {
        tablePackage.setColumnCount(4);
        tablePackage.setUnifiedHeight(120);
        tablePackage.setHsp(1);
        tablePackage.setVsp(1);

        for (int i = 0; i < 4; i++) {
            TextView tv = new TextView(this);
            tv.setBackgroundColor(getResourceColorById(R.color.white));
            if (i == 0) {
                tv.setText("名称");
            } else if (i == 1) {
                tv.setText("价格");
            } else if (i == 2) {
                tv.setText("数量");
            } else if (i == 3) {
                tv.setText("计量");
            }
            tv.setGravity(Gravity.LEFT |Gravity.CENTER_VERTICAL);
            tv.setPadding(10, 10, 10, 10);
            tablePackage.addColumnView(tv, 1f);
        }
        List<ArrayMap<String, Typer>> discountPackage = result.get("discountPackage").getList();
        // When the package list is null, only the header row is added.
        if (discountPackage != null) {
            for (int i = 0; i < discountPackage.size(); i++) {
                ArrayMap<String, Typer> array = discountPackage.get(i);
                for (int n = 0; n < 4; n++) {
                    TextView tv = new TextView(this);
                    tv.setBackgroundColor(getResourceColorById(R.color.white));
                    if (n == 0) {
                        tv.setText(array.get("name").getString());
                    } else if (n == 1) {
                        tv.setText(array.get("amount").getString());
                    } else if (n == 2) {
                        tv.setText(array.get("counting").getString());
                    } else if (n == 3) {
                        tv.setText(array.get("company").getString());
                    }
                    tv.setGravity(Gravity.LEFT |Gravity.CENTER_VERTICAL);
                    tv.setPadding(10, 10, 10, 10);
                    tablePackage.addColumnView(tv, 1f);
                }
            }
        }
    }

    /**
     * Hands the whole response map to the store info component, which binds the lytStoreInfo
     * block.
     */
    private void initStore(View root) {
        lytStoreInfo = findViewObject(root, R.id.lytStoreInfo);
        storeInfoComponent = new OfflineStoreInfoComponent(this, getApplicationContext(), (ViewGroup) root, lytStoreInfo);
        storeInfoComponent.updateData(result);
    }

    /**
     * The evaluation header gets the full map. Tapping its button opens the complete evaluation
     * list for the store id, and the id is read from result at the moment of the tap.
     */
    private void initEvaluate(View root) {
        lytEvaluateHeader = findViewObject(root, R.id.lytEvaluateHeader);
        evaluateHeader = new EvaluateHeaderComponent(this, getApplicationContext(), (ViewGroup) root, lytEvaluateHeader);
        evaluateHeader.updateData(result);
        evaluateHeader.getbtnHeader().setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleRelativeLayout rippleView) {
                OfflineStoreEvaluateActivity.openActivity(OfflineStoreDiscountActivity.this, result.get("offlineStore").getSignleResult().get("id").getString());
            }
        });
    }

    /**
     * Builds each picture URL by prefixing the image server URL to the entry's pictureid. It loads
     * only the first picture, sized to the image view's layout params.
     */
    private void initCurrPage() {
        if (result.get("discountWindowPictures") != null) {
            List<ArrayMap<String, Typer>> windowsPictureList = result.get("discountWindowPictures").getList();
            if (!windowsPictureList.isEmpty()) {
                windowsPictureUrls = new ArrayList<>();
                for (ArrayMap<String, Typer> wp : windowsPictureList) {
                    windowsPictureUrls.add(ctx.getImageServerUrl() + wp.get("pictureid").getString());
                }
                ctx.getImageLoader().loadImage(windowsPictureUrls.get(0), imgWindowPicture,
                        imgWindowPicture.getLayoutParams().width, imgWindowPicture.getLayoutParams().height);
                imgWindowPicture.setOnClickListener(this);
            }
        }
        // The text fields and the buy button are filled only when all three sections are present.
        // Otherwise they keep their layout defaults and the buy button gets no click listener.
        if (result.get("offlineStore") != null && result.get("storeDiscount") != null && result.get("totalEvaluateBean") != null) {
            ArrayMap<String, Typer> offlineStore = result.get("offlineStore").getSignleResult();
            ArrayMap<String, Typer> storeDiscount = result.get("storeDiscount").getSignleResult();
            ArrayMap<String, Typer> totalEvaluateBean = result.get("totalEvaluateBean").getSignleResult();

            txtStoreName.setText(offlineStore.get("storeName").getString());
            // The sold count shown is the evaluateCount value from totalEvaluateBean.
            txtSaleCount.setText(String.format("已售出%s", totalEvaluateBean.get("evaluateCount").getString()));
            txtDiscountDigest.setText(storeDiscount.get("digest").getString());
            txtDiscountAmount.setAmount(storeDiscount.get("discount").getFloat(0));
            txtSrcAmount.setAmount(storeDiscount.get("amount").getFloat(0));
            txtSrcAmount.setDeleteLine();

            btnBuyNow.setOnClickListener(this);
            btnBuyNow.setText("立即支付");

            txtShoptime.setText(String.format("有效时间 %1$s至%2$s",
                    storeDiscount.get("startTime").getString(), storeDiscount.get("endTime").getString()));
        }
    }

    private void setToolbarEffect(View view) {
        // Clamps alpha to 0..255. On first load the field is 0, so the toolbar and title start
        // fully transparent.
        alpha = alpha > 0xff ? 0xff : alpha < 0x00 ? 0x00 : alpha;

        parallax.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        // Sets the parallax image on the first global layout, then removes itself so it runs only
        // once.
        parallax.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                parallax.setParallaxImage(imgWindowPicture);
                parallax.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        toolbar.setTitle("");
        btnTobak = findViewObject(toolbar, R.id.btnTobak);
        btnReturn = findViewObject(toolbar, R.id.btnReturn);
        btnReturn.setOnRippleCompleteListener(this);
        // Captured once as the back icon's starting background alpha, which serves as the upper
        // bound for alpha2 below.
        final int bgAlpha = btnTobak.getBgColorAlpha();
        txtTitle = findViewObject(toolbar, R.id.txtTitle);
        txtTitle.setText(result.get("offlineStore").getSignleResult().get("storeName").getString() + "-优惠详情");
        setSupportActionBar(toolbar);
        ViewCompat.setElevation(toolbar, AppUtils.ELEVATION);
        toolbar.getBackground().setAlpha(alpha);
        txtTitle.setTextColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));

        parallax.setParallaxScrollChanged(new ParallaxImageScrollEx.OnParallaxScrollChanged() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Half the vertical scroll offset becomes the toolbar alpha. For example, t=100
                // gives 50, t of 510 or more is clamped to fully opaque 255, and a negative t is
                // clamped to 0.
                alpha = t / 2;
                if (alpha >= 0xff) {
                    alpha = 0xff;
                } else if (alpha <= 0x00) {
                    alpha = 0x00;
                }
                toolbar.getBackground().setAlpha(alpha);
                txtTitle.setTextColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));

                // Fades the back icon's background out as the toolbar fades in, clamped to
                // 0..bgAlpha. With bgAlpha=100: alpha 0 gives 155, capped to 100; alpha 120 gives
                // 35; alpha 200 gives -45, raised to 0.
                int alpha2 = 0xff - bgAlpha - alpha;
                if (alpha2 > bgAlpha) {
                    alpha2 = bgAlpha;
                } else if (alpha2 < 0) {
                    alpha2 = 0;
                }
                btnTobak.setBgColorAlpha(alpha2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The picture opens the browser at the first image. Buy now passes the store id, discount
        // id, store name, discount value and digest from result to the payment screen.
        switch (v.getId()) {
            case R.id.imgWindowPicture:
                ImageBrowserActivity.openActivity(this, windowsPictureUrls, 0);
                break;
            case R.id.btnBuyNow:
                ArrayMap<String, Typer> store = result.get("offlineStore").getSignleResult();
                ArrayMap<String, Typer> storeDiscount = result.get("storeDiscount").getSignleResult();
                OfflineStoreDiscountPaymentActiivity.startActivity(this,
                        store.get("id").getString(),
                        storeDiscount.get("id").getString(),
                        store.get("storeName").getString(),
                        storeDiscount.get("discount").getString(),
                        storeDiscount.get("digest").getString()
                );
                break;
        }
    }

    @Override
    public void onComplete(RippleRelativeLayout view) {
        // Only the return button is handled, and it closes this screen once its ripple completes.
        switch (view.getId()) {
            case R.id.btnReturn:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The toolbar is null until the loaded view has been built. When it exists, the last
        // clamped scroll alpha is reapplied to the toolbar background and title each time the
        // screen starts again.
        if (toolbar != null) {
            alpha = alpha > 0xff ? 0xff : alpha < 0x00 ? 0x00 : alpha;
            toolbar.getBackground().setAlpha(alpha);
            txtTitle.setTextColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));
        }
    }
}
