/*
 * Stand-in for AMap's 2D map SDK (a renderer, see LatLng): a marker on the map.
 */
package com.amap.api.maps2d.model;

public class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public MarkerOptions getOptions() {
		return options;
	}

	/** The plain map shows no info windows. */
	public void showInfoWindow() {
	}
}
