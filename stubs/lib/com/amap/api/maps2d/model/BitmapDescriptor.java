/*
 * Stand-in for AMap's 2D map SDK (a renderer, see LatLng): a marker's image.
 */
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
