/*
 * Shows a store's position on an AMap 2D map from the lat, lng, storeName and storeAddr extras
 * written by openActivity. If a coordinate equals -1 or a string is missing, onCreate shows a
 * warning dialog that closes the page and never creates the map, so mapView stays null and the
 * lifecycle forwarders skip it. Otherwise the map view is created, and each resume recentres the
 * camera on the store and shows its marker.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;

import cn.calvebex.R;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public class OfflineStoreLocationActivity extends DragLeftBackActivity {
	private MapView mapView;
	private AMap aMap;
	private LatLng latlng;
	private Marker marker;
	
	private TextView txtStoreName;
	private TextView txtStoreAddr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so the no-title and fullscreen
		// flags come before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// -1 is both the default for a missing extra and the value callers pass for unknown
		// coordinates.
		double lat = intent.getDoubleExtra("lat", -1);
		double lng = intent.getDoubleExtra("lng", -1);
		String storeName = intent.getStringExtra("storeName");
		String storeAddr = intent.getStringExtra("storeAddr");
		if(lat==-1 || lng ==-1 || storeName==null || storeAddr == null){
			AlertDialog d = new AlertDialog.Builder(this)
			.setTitle("警告")
			.setMessage("位置信息不全,点击确认返回")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					OfflineStoreLocationActivity.this.finish();
				}
			}).create();
			// Not cancelable, so the button, which finishes the activity, is the only way out.
			d.setCancelable(false);
			d.show();
		}else{
			setContentView(R.layout.activity_offlinestore_location);
			latlng = new LatLng(lat,lng);
			mapView = (MapView) findViewById(R.id.gaodemap);
			// MapView gets the saved state through its own onCreate before getMap is used.
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomPosition(1);
			txtStoreName = (TextView) findViewById(R.id.txtStoreName);
			txtStoreName.setText(storeName);
			txtStoreAddr = (TextView) findViewById(R.id.txtStoreAddr);
			txtStoreAddr.setText(storeAddr);
		}
	}
	
	public static final void openActivity(Activity from,double lat,double lng,
			String storeName , String storeAddr){
		Intent intent = new Intent(from , OfflineStoreLocationActivity.class);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		intent.putExtra("storeName", storeName);
		intent.putExtra("storeAddr", storeAddr);
		from.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null){
			mapView.onResume();
			// Zoom 16, tilt 30 degrees, bearing 0, applied on every resume.
			CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng,16f,30f,0));
			aMap.moveCamera(cu);
			marker();
		}
	}

	private void marker() {
		// added once; a later resume only shows it again
		if (marker == null) marker = aMap.addMarker(new MarkerOptions().position(latlng)
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.offlinestore)).draggable(true));
		marker.showInfoWindow();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView needs each lifecycle call forwarded; it is null on the warning-dialog path.
		if (mapView != null)
			mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null)
			mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null)
			mapView.onDestroy();
	}
}
