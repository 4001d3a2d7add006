/*
 * Stand-in for AMap's AMapLocationClient (a device: the real one needs AMap's servers and a key).
 * It reports the position that the asset location.properties sets (latitude, longitude, adCode,
 * city, district, province, cityCode, address), at the option's interval on the main thread,
 * until stopped. Without that setting each report is a failed fix (error code 12).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AMapLocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocation last;
	private boolean started;

	private final Runnable report = new Runnable() {
		public void run() {
			if (!started) return;
			AMapLocation location = readSetting();
			if (location.getErrorCode() == 0) last = location;
			if (option.onceLocation) started = false;
			else handler.postDelayed(this, option.interval);
			if (listener != null) listener.onLocationChanged(location);
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (started) return;
		started = true;
		handler.post(report);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	public AMapLocation getLastKnownLocation() {
		return last;
	}

	private AMapLocation readSetting() {
		AMapLocation location = new AMapLocation("lbs");
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open("location.properties");
			p.load(new java.io.InputStreamReader(in, "UTF-8"));
			location.setLatitude(Double.parseDouble(p.getProperty("latitude")));
			location.setLongitude(Double.parseDouble(p.getProperty("longitude")));
			location.adCode = p.getProperty("adCode", "");
			location.city = p.getProperty("city", "");
			location.district = p.getProperty("district", "");
			location.province = p.getProperty("province", "");
			location.cityCode = p.getProperty("cityCode", "");
			location.address = p.getProperty("address", "");
			location.country = p.getProperty("country", "");
		} catch (IOException | RuntimeException e) {
			location.errorCode = 12;
			location.errorInfo = "no position set: " + e;
		} finally {
			if (in != null) try {
				in.close();
			} catch (IOException e) {
				// ignored
			}
		}
		return location;
	}
}
