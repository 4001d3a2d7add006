/*
 * Stand-in for AMap's 2D map SDK (a renderer: the served map2d reaches AMap's servers for its tiles
 * and can't run here). A position.
 */
package com.amap.api.maps2d.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
