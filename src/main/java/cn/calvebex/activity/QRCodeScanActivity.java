package cn.calvebex.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.WidgetUtils;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.listener.ActionsListener;
import cn.calvebex.utils.AppUtils;
import cn.galtevik.search.view.ScanHandlerHelper;
import cn.galtevik.search.view.ViewfinderView;

import java.util.Map;

/**
 * 二维码扫描Activity
 *
 */
public class QRCodeScanActivity extends DragLeftBackActivity implements
		ScanHandlerHelper.ScanResultListener {

	/**
	 * 相机扫描辅助类
	 */
	private ScanHandlerHelper scanHelper;
	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;

	private Toolbar baseToolbar;

	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_scaner);
		baseToolbar = WidgetUtils.addToolbarToActivity(this, null);
		WidgetUtils.setBaseToolbarTitle(baseToolbar, "识别二维码");
		surfaceView = findViewObject(R.id.surfaceView);
		viewfinderView = findViewObject(R.id.viewfinderView);
		// The helper is bound to both views, and registering this activity as listener is what
		// routes decoded text into success().
		scanHelper = new ScanHandlerHelper(this, viewfinderView, surfaceView);
		scanHelper.addScanResultListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The helper is created in onCreate, so these lifecycle forwards rely on onCreate having
		// run first.
		scanHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		scanHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scanHelper.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (baseToolbar != null) {
			// The toolbar background is reset to AppUtils.ALPHA_OPAQUE every time the screen
			// becomes visible.
			baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
		}
	}

	@Override
	public void success(final String result, Bitmap barcode) {
		final Dialog dialog = DialogUtils.showBlackLoadingDialog(this,
				"正在处理请稍后...");
		dialog.show();

		flag = result;
		if (result.startsWith("http://") && isOwnSiteUrl(result)) {
			/**
			 * 本站的URL，打开应用内浏览器
			 */
			ActionsListener.openLocalBrowser(this, result);
			dialog.dismiss();
			finish();
		} else if (result.startsWith("http://")) {
			ActionsListener.openSystemBrowser(this, result);
			dialog.dismiss();
			finish();
		} else if (result.startsWith("offline_store_scan_pay")) {

			// For example, "offline_store_scan_pay/42" splits into two parts and yields store id
			// "42". "offline_store_scan_pay/42/x" has three parts and "offline_store_scan_pay/"
			// has one, since split drops trailing empties, so both fall to the else branch.
			String[] split = result.split("/");
			if (split.length == 2 && !split[1].equals("")) {
				String storeid = split[1];
				final AppContext app = AppContext.getInstance();
				HttpPost request = new HttpPost(
						app.getFullUrl("offline_store_info"));
				request.addRequestParameter("id", storeid);
				app.getHttpExecutor().doRequest(request,
						new JsonResponseListener() {
							@Override
							protected void onSuccess(
									ArrayMap<String, Typer> response) {
								// A present "offlineStore" object means the id matched a store, so
								// the payment screen opens with its id, name and rate. Otherwise
								// the raw scanned text is shown.
								if (response.get("offlineStore") != null) {
									ArrayMap<String, Typer> typer = response
											.get("offlineStore")
											.getSignleResult();
									OfflineStorePaymentOrder
											.start(QRCodeScanActivity.this,
													typer.get("id")
															.getString(),
													typer.get("storeName")
															.getString(), typer
															.get("rate")
															.getDouble(10d));
									QRCodeScanActivity.this.finish();
								} else {
									QRCodeScanResultActivity.start(
											QRCodeScanActivity.this, result);
									QRCodeScanActivity.this.finish();
								}

								dialog.dismiss();
							}

							@Override
							public void fail(String url,
									Map<String, Typer> params, Exception ex) {
								dialog.dismiss();
								super.fail(url, params, ex);
								// On a request failure the result screen shows a server error
								// message instead of the scanned text.
								QRCodeScanResultActivity.start(
										QRCodeScanActivity.this, "服务器异常,请稍后重试");
								QRCodeScanActivity.this.finish();
							}
						});
			} else {
				// no store id: the scanned text is shown as it is
				dialog.dismiss();
				QRCodeScanResultActivity.start(this, result);
				finish();
			}

		} else {
			QRCodeScanResultActivity.start(this, result);
			dialog.dismiss();
			finish();
		}
	}

	/**
	 * Uri.parse splits out scheme and host, and both are compared without regard to case. A string
	 * with no parsable host yields a null host, which equalsIgnoreCase rejects.
	 */
	private static boolean isOwnSiteUrl(String url) {
		Uri uri = Uri.parse(url);
		return "http".equalsIgnoreCase(uri.getScheme())
				&& "www.shop.example".equalsIgnoreCase(uri.getHost());
	}
}
