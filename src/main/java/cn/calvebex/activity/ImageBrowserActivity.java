/*
 * Full-screen image viewer that pages through a list of image URLs, opened by openActivity with
 * the URLs and the index to show first. onCreate puts an ImagesBrowser pager and an inflated
 * return button into one FrameLayout. It then hands the browser a listener that asks the shared
 * image loader to fill each page and returns a placeholder bitmap. The pager's locked flag is
 * written to the saved state in onSaveInstanceState and read back in onCreate. onDestroy stops the
 * HTTP executor held by the app-wide context.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import apk.lib.activity.AbstractActivity;
import apk.lib.activity.DragLeftBackActivity;
import apk.lib.image.HttpImageLoader;
import apk.lib.image.ImageUtils;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.CircleFontIconView;
import apk.lib.widget.view.HackyViewPager;
import apk.lib.widget.view.ImagesBrowser;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;

import java.util.ArrayList;

public class ImageBrowserActivity extends DragLeftBackActivity
{
	/**
	 * 参数
	 */
	private static final String ISLOCKED_ARG = "isLocked";

	/**
	 * 应用上下文
	 */
	private AppContext ctx;
	private ImagesBrowser browser;
	private String images[];
	private HttpImageLoader imageLoader;
	/**
	 * Placeholder decoded once in onCreate and returned for every page by getImageBitMap.
	 */
	private Bitmap empty;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		browser = new ImagesBrowser(ImageBrowserActivity.this);
		FrameLayout layout = new FrameLayout(ImageBrowserActivity.this);
		this.setContentView(layout);
		layout.addView(browser);
		// attachToRoot is true, so the button is added after the browser and draws above the
		// images; findViewById can then find btnReturn.
		this.getLayoutInflater().inflate(R.layout.component_button_return, layout, true);
		final RippleRelativeLayout btn = (RippleRelativeLayout) this.findViewById(R.id.btnReturn);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// The cast holds because FrameLayout children get FrameLayout params, which extend
		// MarginLayoutParams; 60 and 10 are raw pixels, not dp.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
		lp.topMargin = 60;
		lp.leftMargin = 10;
		CircleFontIconView btnTobak = (CircleFontIconView) btn.findViewById(R.id.btnTobak);
		btnTobak.setBgColor(this.getResourceColorById(R.color.white));
		btnTobak.setStoke(true);
		btnTobak.setStokeWidth(2.0f);
		final HackyViewPager viewPager = browser.getViewPager();
		// The bundle is null on a fresh launch, so the pager keeps its default lock state then.
		if (null != savedInstanceState)
		{
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
			viewPager.setLocked(isLocked);
		}
		ctx = AppContext.getInstance();
		// Both extras are put by openActivity, so an intent built another way must carry
		// "imageUrls" and "currItem" too.
		images = getIntent().getExtras().getStringArray("imageUrls");
		final int currItem = getIntent().getExtras().getInt("currItem");
		imageLoader = this.ctx.getImageLoader();
		this.empty = ImageUtils.drawableToBitamp(this.getResourceDrawable(R.mipmap.empty_4_3));

		browser.initialization(images.length, new ImagesBrowser.ImagesBrowserListener()
		{

			@Override
			public Bitmap getImageBitMap(ImageView imageView, int position)
			{
				// Hands the URL at this position to the loader for imageView and returns the
				// placeholder as the bitmap the browser gets back.
				imageLoader.loadImage(images[position], imageView);
				return empty;
			}

			@Override
			public String getInfoTitleText(int position)
			{
				// Null title and content for every position, so pages carry no info text.
				return null;
			}

			@Override
			public String getInfoContentText(int position)
			{
				return null;
			}

		}, false);

		// Runs after initialization so the pager already holds images.length pages to select from.
		this.browser.getViewPager().setCurrentItem(currItem);
	}

	public static final void openActivity(Activity activity, String[] imageUrls, int currItem)
	{
		Intent intent = new Intent(activity, ImageBrowserActivity.class);
		intent.putExtra("imageUrls", imageUrls);
		intent.putExtra("currItem", currItem);
		activity.startActivity(intent);
		// The transition is overridden right after startActivity, which is when
		// overridePendingTransition takes effect.
		ActivityJumpAnim jump = AbstractActivity.getDefulatJumpAnim();
		activity.overridePendingTransition(jump.source, jump.target);
	}

	public static final void openActivity(Activity activity, ArrayList<String> imageUrls, int currItem)
	{
		// Copies the list into a String[] so both overloads send the same extra type; an empty
		// list gives an empty array.
		String[] urls = new String[imageUrls.size()];
		for (int i = 0; i < urls.length; i++)
		{
			urls[i] = imageUrls.get(i);
		}
		openActivity(activity, urls, currItem);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.ctx.getHttpExecutor().stopRun();
	}

	private boolean isViewPagerActive()
	{
		// True only when the pager exists and is a HackyViewPager, whose isLocked is read in
		// onSaveInstanceState.
		return browser.getViewPager() != null && browser.getViewPager() instanceof HackyViewPager;
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState)
	{
		if (isViewPagerActive())
		{
			outState.putBoolean(ISLOCKED_ARG, browser.getViewPager().isLocked());
		}
		super.onSaveInstanceState(outState);
	}
}
