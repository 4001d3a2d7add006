/*
 * Splash screen that prepares location and area data before opening UserFrameworkActivity.
 * onCreate checks the network; on Android M and above missing permissions first go through
 * PermissionsActivity, and a result other than denied continues. normalStart fetches the WeChat
 * pay appid, and whether that succeeds or fails, loads the banner and starts AMap location with a
 * 1000 ms interval. The first callback with positive latitude and longitude, or the fifth failed
 * one, calls setAreaCode, which stops location, posts area_code, fills the context's area codes
 * and opens the next screen unless isStop was set by onStop or by a banner click. onResume jumps
 * straight on when the context already holds a location.
 */
package cn.calvebex.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.WindowManager;
import android.widget.ImageView;

import apk.lib.activity.AbstractActivity;
import apk.lib.cache.impl.JsonDiskCacher;
import apk.lib.coder.Typer;
import apk.lib.http.HttpGet;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.AbstractHttpResponseListener;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.AndroidUtils;
import apk.lib.utils.ToastUtil;

import cn.calvebex.R;
import cn.calvebex.application.Actions;
import cn.calvebex.application.AppContext;
import cn.calvebex.application.Coordinate;
import cn.calvebex.application.ViewAction;
import cn.calvebex.entity.Location;
import cn.calvebex.listener.ActionsListener;
import cn.calvebex.utils.PermissionsChecker;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.List;
import java.util.Map;

public class LogoActivity extends AbstractActivity implements AMapLocationListener
{
	/**
	 * 应用级别的上下文
	 */
	private AppContext ctx;
	/**
	 * 展示广告的图片
	 */
	private ImageView imgLogoBanner;
	/**
	 * 定位服务类
	 */
	private AMapLocationClient locationClient = null;
	/**
	 * 定位参数
	 */
	private AMapLocationClientOption locationOption = null;
	/**
	 * 定位次数
	 */
	private int locationCount;
	private PermissionsChecker mPermissionsChecker; // 权限检测器
	/**
	 * Matched in onActivityResult to pick out the result returned by PermissionsActivity.
	 */
	private static final int REQUEST_CODE = 10001; // 请求码(support库只接受低16位)
	// 所需的全部权限
	static final String[] PERMISSIONS = new String[] {
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.VIBRATE };
	/**
	 * 页面已停止时不再自动跳转
	 */
	private boolean isStop;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.layout_open_usaged);
		this.imgLogoBanner = this.findViewObject(R.id.imgLogoBanner);
		ctx = AppContext.getInstance();
		// Without a network only a toast is shown; nothing else starts, so the screen stays up.
		if (AndroidUtils.isNetworkConnected(this))
			getWeixinAppid();
		else
			ToastUtil.showShortToastByString(this, "网络未连接");
	}

	private void normalStart()
	{
		HttpGet get = new HttpGet(ctx.getFullUrl("get_weixin_appid"));
		this.ctx.getHttpExecutor().doRequest(get, new JsonResponseListener()
		{
			@Override
			protected void onSuccess(ArrayMap<String, Typer> t)
			{
				// The appid is optional: a reply without it leaves the context's value as it was.
				if (t.get("appid") != null)
				{
					ctx.setWeixinPayAppid(t.get("appid").getString());
				}
				// Success and failure continue the same way, so the banner and location always
				// start once the appid request ends.
				loadLogoBanner();
				locationService();
			}

			@Override
			public void fail(String url, Map<String, Typer> params, Exception e)
			{
				super.fail(url, params, e);
				loadLogoBanner();
				locationService();
			}
		});
	}

	/***
	 * 获取weixinpayappid
	 */
	private void getWeixinAppid()
	{
		// Below M no runtime check is made and startup goes straight on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			mPermissionsChecker = new PermissionsChecker(this);
			// 缺少权限时, 进入权限配置页面
			if (mPermissionsChecker.lacksPermissions(PERMISSIONS))
			{
				startPermissionsActivity();
			}
			else
			{
				normalStart();
			}
		}
		else
		{
			normalStart();
		}
	}

	private void startPermissionsActivity()
	{
		PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 权限被拒绝时退出
		if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED)
		{
			finish();
		}
		else if (requestCode == REQUEST_CODE)
		{
			// Any other result for this request code, not only success, continues startup.
			normalStart();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A location already stored in the app context skips the splash; on a first launch this
		// runs right after onCreate.
		if (ctx.getLocation() != null)
		{
			fastStartActivity(LogoActivity.this, UserFrameworkActivity.class);
			finish();
		}
	}

	private void locationService()
	{
		// Created only on the normalStart path; onDestroy releases it only when it was created.
		locationClient = new AMapLocationClient(this);
		locationClient.setLocationListener(this);
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置是否需要显示地址信息
		locationOption.setNeedAddress(true);
		// 设置是否只定位一次
		locationOption.setOnceLocation(false);
		// 设置是否强制刷新WIFI
		locationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置
		locationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		locationOption.setInterval(1000);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	private void loadLogoBanner()
	{
		HttpGet bannerGet = new HttpGet(ctx.getFullUrl("logo_page_banner"));
		final JsonDiskCacher cache = ctx.getJsonDiskCacher();
		// The key is built the way AbstractHttpResponseListener builds it for this URI with no
		// params, so a cached banner shows before the network reply.
		final ArrayMap<String, Typer> cacheData = cache
				.recovery(AbstractHttpResponseListener.buildCacheKeyByStatic(bannerGet.getUri(), null));// 读取缓存数据
		if (cacheData != null)
		{
			ArrayMap<String, Typer> bannerPage = cacheData.get("bannerPage").getSignleResult();
			showBannerPage(bannerPage);
		}
		ctx.getHttpExecutor().doRequest(bannerGet, new JsonResponseListener(ctx.getExecuterQueue(), cache)
		{
			@Override
			protected void onSuccess(ArrayMap<String, Typer> t)
			{
				Typer bannerTyper = t.get("bannerPage");
				// Without a cache the fresh banner is shown; with one it is shown again only when
				// src_json differs, e.g. cached "a" and fresh "a" keeps the current image, fresh
				// "b" redraws it.
				if (cacheData == null && bannerTyper != null)
				{
					showBannerPage(bannerTyper.getSignleResult());
				}
				else if (bannerTyper != null)
				{
					ArrayMap<String, Typer> bannerPage = bannerTyper.getSignleResult();
					String currSrc = t.get("src_json").getString();
					String cacheSrc = cacheData.get("src_json").getString();
					if (cacheData != null && !currSrc.equals(cacheSrc))
					{
						showBannerPage(bannerPage);
					}
				}
			}

			@Override
			public void fail(String url, Map<String, Typer> params, Exception e)
			{
				super.fail(url, params, e);
				ToastUtil.showShortToastByString(LogoActivity.this, "网络异常");
			}
		});
	}

	/**
	 * 显示广告图片并绑定点击动作
	 */
	private void showBannerPage(ArrayMap<String, Typer> bannerPage)
	{
		ctx.getImageLoader().loadImage(bannerPage.get("url").getString(), imgLogoBanner, imgLogoBanner.getLayoutParams().width, imgLogoBanner.getLayoutParams().height);
		ViewAction viewAction = new ViewAction();
		viewAction.setActionIntent(bannerPage.get("actionIntent").getString());
		int actionName = bannerPage.get("actionName").getInt(1);
		viewAction.setActionName(Actions.getActions(actionName));
		viewAction.setExtarParams(bannerPage.get("extarParams").getString());
		ActionsListener va = new ActionsListener(viewAction);
		imgLogoBanner.setOnClickListener(va);
		// After the banner action runs, isStop is set so the pending area code reply will not open
		// UserFrameworkActivity over it.
		va.setOnCliekLife(new ActionsListener.OnCliekLife()
		{
			@Override
			public void after()
			{
				logger.e("after set is store true");
				isStop = true;
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the shared HTTP executor, so any banner or area request still pending does not
		// complete here.
		ctx.getHttpExecutor().stopRun();
		if (locationClient != null)
			locationClient.onDestroy();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Once stopped, a later nextPage call does nothing, so leaving the screen is not
		// overridden by an automatic jump.
		isStop = true;
		logger.e("on stop set is store true");
	}

	@Override
	public void onLocationChanged(AMapLocation location)
	{
		// A fix counts only when both coordinates are positive; zero or negative values are
		// treated as a failed attempt.
		if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0)
		{
			ctx.setLocation(Location.getLocation(location));
			Coordinate c = new Coordinate();
			c.latitude = ctx.getLocation().latitude;
			c.longitude = ctx.getLocation().longitude;
			ctx.setCoordinate(c);
			setAreaCode();
			return;
		}
		locationCount++;
		logger.e("定位失败..." + locationCount + ":" + location.getErrorCode() + ":" + location.getErrorInfo());
		// On the fifth callback (about five seconds at a 1000 ms interval) the last known location
		// is used if there is one; setAreaCode is called either way, without an area when there is
		// no location.
		if (locationCount > 4)
		{
			// Falls back to the client's last known fix; setAreaCode then stops location, so no
			// sixth failure is counted.
			AMapLocation lastLoc = locationClient.getLastKnownLocation();
			if (lastLoc != null)
			{
				ctx.setLocation(Location.getLocation(lastLoc));
				Coordinate c = new Coordinate();
				c.latitude = ctx.getLocation().latitude;
				c.longitude = ctx.getLocation().longitude;
				ctx.setCoordinate(c);
			}
			else
			{
				ToastUtil.showShortToastByString(this, "定位失败,请确认网络被开启");
			}
			setAreaCode();
		}
	}

	/**
	 * 停止定位并根据当前位置获取区域编码
	 */
	private void setAreaCode()
	{
		// Stopping first ends the callbacks, so setAreaCode is not re-entered by later fixes.
		locationClient.stopLocation();
		HttpPost post = new HttpPost(ctx.getFullUrl("area_code"));
		// Without a location the request is sent with no areaid.
		if (ctx.getLocation() != null)
			post.addRequestParameter("areaid", ctx.getLocation().adCode);
		ctx.getHttpExecutor().doRequest(post, new JsonResponseListener()
		{
			@Override
			protected void onSuccess(ArrayMap<String, Typer> t)
			{
				if (t.get("district") != null)
				{
					// Each district becomes a one-entry map from its areaid to its name, appended
					// to the context's list without clearing it.
					List<ArrayMap<String, Typer>> districts = t.get("district").getList();
					List<ArrayMap<String, String>> areacodes = ctx.getAreaCodes();
					for (ArrayMap<String, Typer> d : districts)
					{
						ArrayMap<String, String> area = new ArrayMap<>();
						area.put(d.get("areaid").getString(), d.get("name").getString());
						areacodes.add(area);
					}
				}
				nextPage();
			}

			@Override
			public void fail(String url, Map<String, Typer> params, Exception e)
			{
				super.fail(url, params, e);
				// On failure the list is replaced by the default areas; a success reply without
				// "district" leaves the list unchanged.
				ctx.setAreaCodes(ctx.defaultArea());
				nextPage();
			}

			private void nextPage()
			{
				logger.e("do reurl is store:" + isStop);
				// Both the success and failure paths end here, so the jump happens once per reply
				// unless the screen was stopped.
				if (!isStop)
				{
					fastStartActivity(LogoActivity.this, UserFrameworkActivity.class);
					finish();
				}
			}
		});
	}
}
