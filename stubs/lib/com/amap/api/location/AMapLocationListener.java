/*
 * Stand-in for AMap's AMapLocationListener (a device: the real one needs AMap's servers and a key).
 */
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
