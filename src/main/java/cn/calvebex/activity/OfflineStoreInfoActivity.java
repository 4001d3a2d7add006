/*
 * Shows one offline store: requestData posts the store id from the launching intent, keeps the
 * JSON map in result on success and calls requestSuccess, and showLoadedView then inflates the
 * page and fills it through the init methods. The header picture, name, hours, rating, address,
 * discounts and latest evaluation all come from result's offlineStore, totalEvaluateBean,
 * storeDiscount and storeEvaluate entries. Scrolling the parallax view drives one shared alpha
 * that fades the toolbar and title in and the icon backgrounds out. Ripple and click callbacks
 * open the map, dialer, evaluation list, purchase page or image browser, or toggle following the
 * store.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apk.lib.activity.NetworkRequestActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.http.listener.StringResponseListener;
import apk.lib.image.ImageUtils;
import apk.lib.utils.ToastUtil;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.CircleFontIconView;
import apk.lib.widget.view.RatingBar;
import apk.lib.widget.view.RoundButton;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.holder.OfflineStoreEvaluateHolder;
import cn.calvebex.holder.ProductPage1Holder;
import cn.calvebex.utils.AppUtils;
import cn.calvebex.widget.ParallaxImageScrollEx;

import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfflineStoreInfoActivity extends NetworkRequestActivity implements View.OnClickListener, 
RippleRelativeLayout.OnRippleCompleteListener{
	private Toolbar toolbar;
	private ParallaxImageScrollEx parallax;
	private CircleFontIconView btnTobak;
	private TextView txtTitle;
	private AppContext ctx;
	/**
	 * Response map set by requestData's success callback; every init method and both click
	 * handlers read from it, so none of them may run before a successful response.
	 */
	private ArrayMap<String, Typer> result;
	
	/**
	 * Full picture URLs built in initCurrPage; stays null when the store has no window pictures,
	 * and the click listener that reads it is only attached once it is filled.
	 */
	private ArrayList<String> windowsPictureUrls;
	private ImageView imgWindowPicture;//店面图片
	private TextView txtStoreName;//店铺名字
	private TextView txtStoreDetail;//店面介绍
	private TextView txtRuntime;//营业时间
	private RatingBar ratingbarEvaluate;//星级评值
	private TextView txtTotalEvaluate;//店铺评值
	private TextView txtNewEvaluate;//最新评价
	private TextView txtShowAllEvaluate;//查看全部评价
	private IconTextView txtDistance;//店铺地址
	private RippleRelativeLayout btnShowMap;//显示地图
	private RippleRelativeLayout btnShowAllEvaluate;//查看全部评价
	private RippleRelativeLayout btnCallPhone;//打电话
	private RoundButton btnBuyNow;
	private LinearLayout lytStoreDiscount;//下面是店铺折扣
	
	private RelativeLayout lytEvaluateItem;//评论界面
	private String storeid;//店铺ID
	/**
	 * Store contact copied in initCurrPage and dialed by the btnCallPhone branch of onComplete.
	 */
	private String phoneNumber;
	
	@Override
	protected View showLoadedView(ViewGroup container, LayoutInflater inflate) {
		View view = inflate.inflate(R.layout.activity_offlinestore_info, container, false);
		parallax = findViewObject(view, R.id.parallaxImageScrollEx);
		imgWindowPicture = findViewObject(view, R.id.imgWindowPicture);
		txtStoreName = findViewObject(view, R.id.txtStoreName);
		ratingbarEvaluate = findViewObject(view, R.id.ratingbarEvaluate);
		txtTotalEvaluate = findViewObject(view, R.id.txtTotalEvaluate);
		btnBuyNow = findViewObject(view, R.id.btnBuyNow);
		btnShowMap = findViewObject(view, R.id.btnShowMap);
		txtDistance = findViewObject(view, R.id.txtDistance);
		btnCallPhone = findViewObject(view, R.id.btnCallPhone);
		lytStoreDiscount = findViewObject(view, R.id.lytStoreDiscount);
		lytEvaluateItem = findViewObject(view, R.id.lytEvaluateItem);
		txtNewEvaluate = findViewObject(view, R.id.txtNewEvaluate);
		btnShowAllEvaluate = findViewObject(view, R.id.btnShowAllEvaluate);
		txtShowAllEvaluate = findViewObject(view, R.id.txtShowAllEvaluate);
		toolbar = findViewObject(view, R.id.alphaToolbar);
		btnTobak = findViewObject(toolbar, R.id.btnTobak);
		txtTitle = findViewObject(toolbar, R.id.txtTitle);
		txtStoreDetail = findViewObject(view, R.id.txtStoreDetail);
		txtRuntime = findViewObject(view, R.id.txtRuntime);
		// Toolbar setup comes after all lookups because its layout listener and scroll callback
		// use parallax, imgWindowPicture and txtTitle.
		setToolbarEffect(view);
		initCurrPage(view);
		initDiscount(view);
		initEvaluate(view);
		return view;
	}
	
	private void initEvaluate(View view){
		// Without storeEvaluate the whole evaluation block (heading, item and show-all button) is
		// hidden instead of bound; with it, the show-all label also needs totalEvaluateBean's
		// evaluateCount.
		if(result.get("storeEvaluate")!=null){
			OfflineStoreEvaluateHolder eval = new OfflineStoreEvaluateHolder(lytEvaluateItem);
			eval.setContainer((ViewGroup) view);
			eval.onDataBind(this.result, 0);
			eval.setListener(new OfflineStoreEvaluateHolder.ImageClickListener() {
				@Override
				public void onClick(ImageView image, String[] url, int item) {
					ImageBrowserActivity.openActivity(OfflineStoreInfoActivity.this, url, item);
				}
			});
			this.txtShowAllEvaluate.setText(String.format("查看全部评价(%s)", this.result.get("totalEvaluateBean").getSignleResult().get("evaluateCount").getString()));
			this.btnShowAllEvaluate.setOnRippleCompleteListener(this);
		}else{
			this.btnShowAllEvaluate.setVisibility(View.GONE);
			this.lytEvaluateItem.setVisibility(View.GONE);
			this.txtNewEvaluate.setVisibility(View.GONE);
		}
	}
	
	
	private void initDiscount(View view){
		if(this.result.get("storeDiscount")!=null){
			// One ProductPage1Holder is created per discount entry and appended to
			// lytStoreDiscount, so N entries give N rows.
			List<ArrayMap<String, Typer>> discountList = this.result.get("storeDiscount").getList();
			Bitmap empty = ImageUtils.drawableToBitamp(getResourceDrawable(R.mipmap.empty_4_3));
			for (ArrayMap<String, Typer> disc : discountList) {
				ProductPage1Holder discount = ProductPage1Holder.getInstance(this, (ViewGroup)view);
				ImageView imgMain = discount.getImgMain();
				// The placeholder bitmap is set before the remote windowPictures image is
				// requested for this row.
				imgMain.setImageBitmap(empty);
				// Fixed thumbnail size; LayoutParams values are raw pixels.
				imgMain.getLayoutParams().width=180;
				imgMain.getLayoutParams().height = 140;
				ctx.getImageLoader().loadImageUpdateForTag(
						ctx.getImageServerUrl() + disc.get("windowPictures").getString(), view, imgMain);
				discount.getTxtMyDistance().setVisibility(View.GONE);
				discount.getTxtTitle().setText(disc.get("digest").getString());
				discount.getTxtSub().setVisibility(View.GONE);
				discount.getTxtSaleCount().setText(String.format("已售出%d", disc.get("buyCount").getInt(0)));
				// The original amount is drawn struck through beside the discounted amount, which
				// gets larger text.
				discount.getTxtSrcAmount().setAmount(disc.get("amount").getFloat(0f));
				discount.getTxtSrcAmount().setDeleteLine();
				discount.getTxtDiscountAmount().setAmount(disc.get("discount").getFloat(0f));
				discount.getTxtDiscountAmount().setTextSize(16);
				discount.getTxtDiscountAmount().setAmountSize(20);
				RippleRelativeLayout discountLayout = (RippleRelativeLayout) discount.getView();
				// The discount id rides on the view's tag so the listener can read it back from
				// rippleView and open that discount.
				discountLayout.setTag(disc.get("id").getString());
				discountLayout.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
					@Override
					public void onComplete(RippleRelativeLayout rippleView) {
						String id = rippleView.getTag().toString();
						OfflineStoreDiscountActivity.start(OfflineStoreInfoActivity.this, id);
					}
				});
				this.lytStoreDiscount.addView(discount.getView());
			}
		}
	}
	
	/**
	 * 当前页面
	 */
	private void initCurrPage(View view) {
		//初始化店铺信息
		ArrayMap<String, Typer> storeInfo = result.get("offlineStore").getSignleResult();
		// Pictures are only set up when windowPictures exists and is non-empty; otherwise
		// imgWindowPicture gets no loaded image and no click listener.
		if(storeInfo.get("windowPictures")!=null){
			List<ArrayMap<String, Typer>> windowsPictureList = storeInfo.get("windowPictures").getList(); 
			if(!windowsPictureList.isEmpty()){
				this.windowsPictureUrls = new ArrayList<String>();
				for (ArrayMap<String, Typer> wp : windowsPictureList) {
					this.windowsPictureUrls.add(ctx.getImageServerUrl() + wp.get("pictureid").getString());
				}
				// Only the first URL is loaded into the header, sized to the view's layout params;
				// the whole list goes to the image browser on click.
				ctx.getImageLoader().loadImage(
						this.windowsPictureUrls.get(0),
						imgWindowPicture,
						imgWindowPicture.getLayoutParams().width,
						imgWindowPicture.getLayoutParams().height);
				imgWindowPicture.setOnClickListener(this);
			}
		}
		
		txtStoreName.setText(storeInfo.get("storeName").getString());
		txtStoreDetail.setText(storeInfo.get("detail").getString());
		txtRuntime.setText(String.format("营业时间:%s 至 %s", storeInfo.get("startOperate").getString(),storeInfo.get("endOperate").getString()));
		
		//初始化评价星级
		ArrayMap<String, Typer> totalEvaluateBean = result.get("totalEvaluateBean").getSignleResult();
		// avgScore feeds the star bar as a float and the label as its raw string followed by 分.
		ratingbarEvaluate.setStar(totalEvaluateBean.get("avgScore").getFloat(0f));
		txtTotalEvaluate.setText(String.format("%s 分", totalEvaluateBean.get("avgScore").getString()));
		
		btnBuyNow.setOnClickListener(this);
		
		btnShowMap.setOnRippleCompleteListener(this);
		// IconTextView renders the {ion-ios-location-outline} token as a location icon in front of
		// the address.
		txtDistance.setText(String.format("{ion-ios-location-outline} %s", storeInfo.get("address").getString()));
		//btnCallPhone
		btnCallPhone.setOnRippleCompleteListener(this);
		this.phoneNumber = storeInfo.get("contact").getString();
	}

	@Override
	protected void requestData() {
		// ctx is assigned here, so it is null until requestData runs; onDestroy and every init
		// method rely on it.
		ctx = AppContext.getInstance();
		storeid  = this.getIntent().getStringExtra("id");
		HttpPost post = new HttpPost(ctx.getFullUrl("offline_store_info"));
		post.addRequestParameter("id", storeid);
		ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
			@Override
			protected void onSuccess(ArrayMap<String, Typer> t) {
				// A null map neither stores result nor calls requestSuccess, and requestFail is
				// not called for it either.
				if(t!=null){
					OfflineStoreInfoActivity.this.result = t;
					requestSuccess();
				}
			}
			@Override
			public void fail(String url, Map<String, Typer> params, Exception e) {
				super.fail(url, params, e);
				requestFail();
			}
		});
	}
	/**
	 * 打开线下店铺页面
	 * @param form
	 * @param id
	 */
	public static final void start(Activity form , String id){
		// Callers must pass the store id; requestData reads it back from the id extra.
		Intent intent = new Intent(form, OfflineStoreInfoActivity.class);
		intent.putExtra("id", id);
		form.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ctx.getHttpExecutor().stopRun();
	}
	@Override
	protected void onStart() {
		super.onStart();
	    // Reapplies the last scroll-derived alpha when the page becomes visible again; toolbar is
	    // null until showLoadedView has run, so the first start skips this.
	    if (toolbar != null){
	      alpha = alpha > 255 ? 255 : (alpha < 0 ? 0 : alpha);
	      toolbar.getBackground().setAlpha(alpha);
	      txtTitle.setTextColor(Color.argb(alpha, 255, 255, 255));
	    }
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shared toolbar opacity in 0 to 255, written by the scroll callback and read by onStart and
	 * setToolbarEffect; it starts at 0, so the toolbar begins transparent.
	 */
	private int alpha;
	private RippleRelativeLayout btnReturn;
	
	/**
	 * 设置工具栏效果
	 */
	private void setToolbarEffect(View view){
		alpha = alpha > 255?255:(alpha<0?0:alpha);
		parallax.setOverScrollMode(View.OVER_SCROLL_NEVER);

		//第一次显示的时候就启用头部缩放
		parallax.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			public void onGlobalLayout() {
				parallax.setParallaxImage(imgWindowPicture);
				parallax.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		toolbar.setTitle("");
		btnTobak = findViewObject(toolbar, R.id.btnTobak);
		btnReturn = findViewObject(toolbar, R.id.btnReturn);
		btnReturn.setOnRippleCompleteListener(this);
		// Read once and used in the scroll callback as the upper bound for both icon background
		// alphas.
		final int bgAlpha = btnTobak.getBgColorAlpha();

		txtTitle = findViewObject(toolbar, R.id.txtTitle);
		txtTitle.setText(result.get("offlineStore").getSignleResult().get("storeName").getString());
		setSupportActionBar(toolbar);
		ViewCompat.setElevation(toolbar, AppUtils.ELEVATION);

		toolbar.getBackground().setAlpha(alpha);
		LinearLayout menuLayout = (LinearLayout)toolbar.findViewById(R.id.menuLayout);
		menuLayout.setVisibility(View.VISIBLE);
        RippleRelativeLayout concern = (RippleRelativeLayout)LayoutInflater.from(getApplicationContext())
        		.inflate(R.layout.component_button_return, (ViewGroup)view, false);
        final CircleFontIconView concernIcon = (CircleFontIconView) concern.findViewById(R.id.btnTobak);
        // Only logged-in accounts ask whether they already follow this store.
        if(ctx.isAccountLogin()){
        	//判断是否关注过这家店铺
        	HttpPost accountIsConcernStore = new HttpPost(ctx.getFullUrl("account_is_concern_store"));
        	accountIsConcernStore.addRequestParameter("account", ctx.getAccount());
        	accountIsConcernStore.addRequestParameter("storeid", result.get("offlineStore").getSignleResult().get("id").getString());
        	ctx.getHttpExecutor().doRequest(accountIsConcernStore, new JsonResponseListener() {
				@Override
				protected void onSuccess(ArrayMap<String, Typer> t) {
					if(t!=null){
						if(t.get("result_code").getString().equals("success")){
							concernIcon.setIconText(getString(R.string.ion_ios_star));
						}
					}
				}
			});
        }
        // The outline star is set right away; if the follow check later answers success, its
        // callback switches to the filled star.
        concernIcon.setIconText(getString(R.string.ion_ios_star_outline));
        concern.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleRelativeLayout rippleView) {
				ArrayMap<String, Typer> storeInfo = result.get("offlineStore").getSignleResult();
				// Guests are sent to login with this store's id in the bundle and this activity as
				// the target, and this page closes.
				if(ctx.isAccountLogin()==false){
					Bundle bundle = new Bundle();
					bundle.putString("id", storeInfo.get("id").getString());
					UserLoginActivity.openActivity(OfflineStoreInfoActivity.this, "", OfflineStoreInfoActivity.class, bundle);
	        		OfflineStoreInfoActivity.this.finish();
				}else{
					// type is 0 for following and 1 for unfollowing, chosen by the icon currently
					// shown: the outline star means not followed. Icon and toast change before the
					// request is sent, and the empty onSuccess changes nothing afterwards.
					int type = 0;
					if(concernIcon.getIconText().equals(getString(R.string.ion_ios_star_outline))){
						ToastUtil.showShortToastByString(OfflineStoreInfoActivity.this, "关注店铺成功");
						concernIcon.setIconText(getString(R.string.ion_ios_star));
					}else{
						ToastUtil.showShortToastByString(OfflineStoreInfoActivity.this, "取消店铺关注");
						concernIcon.setIconText(getString(R.string.ion_ios_star_outline));
						type = 1;
					}
					HttpPost concernPost = new HttpPost(ctx.getFullUrl("concern_offline_store"));
					concernPost.addRequestParameter("id", storeInfo.get("id").getString());
					concernPost.addRequestParameter("account", ctx.getAccount());
					concernPost.addRequestParameter("type", type);
					ctx.getHttpExecutor().doRequest(concernPost, new StringResponseListener() {
						@Override
						protected void onSuccess(String t) {
							
						}
					});
				}
			}
		});
        menuLayout.addView(concern);
		txtTitle.setTextColor(Color.argb(alpha, 255, 255, 255));
	    parallax.setParallaxScrollChanged(new ParallaxImageScrollEx.OnParallaxScrollChanged() {
			@Override
			public void onScrollChanged(int x, int y, int oldx, int oldy) {
		        // Half the scroll offset, clamped: y = 300 gives 150, y = 600 gives 255.
		        alpha  = y/2;
		        alpha = alpha>=255?255:(alpha<=0?0:alpha);
		        toolbar.getBackground().setAlpha(alpha);
		        txtTitle.setTextColor(Color.argb(alpha, 255, 255, 255));
		        // Icon backgrounds fade as the toolbar appears: with bgAlpha 100, alpha 0 gives
		        // 155, clamped to 100; alpha 150 gives 5; alpha 200 gives -45, clamped to 0.
		        int showAlpha = 255-bgAlpha-alpha;
		        showAlpha = showAlpha>bgAlpha?bgAlpha:(showAlpha<0?0:showAlpha);
		        btnTobak.setBgColorAlpha(showAlpha);
		        concernIcon.setBgColorAlpha(showAlpha);
			}
	    });
	}
	
	/**
	 * 点击按钮事件
	 */
	@Override
	public void onComplete(RippleRelativeLayout view){
		// storeInfo is looked up before the switch, so result must be set even for the return
		// button.
		ArrayMap<String, Typer> storeInfo = result.get("offlineStore").getSignleResult();
		switch (view.getId()) {
        case R.id.btnShowMap:
        	// The -1f passed here is the value OfflineStoreLocationActivity checks for as
        	// incomplete position data.
        	OfflineStoreLocationActivity.openActivity(this, 
        			storeInfo.get("latitude").getFloat(-1f),
        			storeInfo.get("longitude").getFloat(-1f),
        			storeInfo.get("storeName").getString(),
        			storeInfo.get("address").getString());
            break;
        case R.id.btnCallPhone:
        	// ACTION_DIAL opens the dialer with the number filled in; the user still places the
        	// call.
        	Intent intent = new Intent(Intent.ACTION_DIAL);
        	Uri data = Uri.parse("tel:"+this.phoneNumber);
        	intent.setData(data);
        	startActivity(intent);
            break;
        case R.id.btnShowAllEvaluate:
        	OfflineStoreEvaluateActivity.openActivity(this, storeInfo.get("id").getString());
            break;
        case R.id.btnReturn:
        	this.finish();
        	break;
        default:
            break;
		}
	}

	/**
	 * 点击View事件
	 */
	@Override
	public void onClick(View v) {
		ArrayMap<String, Typer> storeInfo = result.get("offlineStore").getSignleResult();
		switch (v.getId()) {
			case R.id.btnBuyNow:
				OfflineStorePaymentOrder.start(this, 
						storeInfo.get("id").getString(),
						storeInfo.get("storeName").getString(), storeInfo.get("rate").getDouble(10.0));
				break;
			case R.id.imgWindowPicture:
				// Opens the browser at index 0 with every window picture; this listener exists
				// only when windowsPictureUrls was filled.
				ImageBrowserActivity.openActivity(OfflineStoreInfoActivity.this, windowsPictureUrls, 0);
				break;
			default:
				break;
		}
	}
}
