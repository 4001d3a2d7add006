/*
 * Stand-in for AMap's 2D map SDK (a renderer, see model/LatLng): the map has no zoom controls here.
 */
package com.amap.api.maps2d;

public class UiSettings {
	public void setZoomPosition(int position) {
	}
}
