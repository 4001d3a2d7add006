/*
 * Stand-in for AMap's 2D map SDK (a renderer: the served map2d reaches AMap's servers for its tiles
 * and can't run here). A plain map: a land-coloured ground with a grid, the camera's position at its
 * centre, and each marker's image drawn where it stands at the camera's zoom.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.HashMap;
import java.util.Map;

public class MapView extends View {

	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Map<Marker, Bitmap> icons = new HashMap<Marker, Bitmap>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public AMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		paint.setColor(0xFFD6D2C8);
		for (int x = 0; x < getWidth(); x += 40) canvas.drawLine(x, 0, x, getHeight(), paint);
		for (int y = 0; y < getHeight(); y += 40) canvas.drawLine(0, y, getWidth(), y, paint);
		if (map.camera == null) return;
		// pixels a degree at this zoom: 256 * 2^zoom across 360 degrees
		double scale = 256 * Math.pow(2, map.camera.zoom) / 360;
		for (Marker marker : map.markers) {
			LatLng p = marker.getOptions().getPosition();
			float x = (float) (getWidth() / 2 + (p.longitude - map.camera.target.longitude) * scale);
			float y = (float) (getHeight() / 2 - (p.latitude - map.camera.target.latitude) * scale);
			Bitmap icon = icon(marker);
			if (icon != null) canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
		}
	}

	/** A marker's image, decoded once and not on every draw. */
	private Bitmap icon(Marker marker) {
		if (marker.getOptions().getIcon() == null) return null;
		if (!icons.containsKey(marker)) {
			icons.put(marker, BitmapFactory.decodeResource(getResources(), marker.getOptions().getIcon().getResourceId()));
		}
		return icons.get(marker);
	}
}
