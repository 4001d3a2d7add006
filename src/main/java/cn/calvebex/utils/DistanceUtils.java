/*
 * Wraps AMap's straight-line distance and formats metres as kilometres.
 */
package cn.calvebex.utils;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 距离计算：参数经度在前、纬度在后
 */
public class DistanceUtils {

	/**
	 * 两点间直线距离，单位米
	 */
	public static double calculateLineDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
		// LatLng takes latitude first, so the arguments are swapped here.
		return AMapUtils.calculateLineDistance(new LatLng(latitude1, longitude1), new LatLng(latitude2, longitude2));
	}

	/**
	 * 米转千米，保留两位小数
	 */
	public static String metreToKilometre(double metre) {
		// Rounds HALF_UP to two places, so 1500 metres becomes 1.50.
		return new BigDecimal(metre / 1000).setScale(2, RoundingMode.HALF_UP).toString();
	}
}
