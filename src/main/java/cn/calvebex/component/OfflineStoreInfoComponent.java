/*
 * Shows one offline store's name, address and distance, and handles two taps. updateData reads the
 * "offlineStore" single result and keeps its id and contact for later. It then works out the
 * distance from the app's current coordinate and registers this object as the ripple listener on
 * the call view and the detail view. onComplete dispatches on the tapped view's id: it dials the
 * kept number or opens the store activity with the kept id. Taps have nothing to act on until
 * updateData has run, because the listeners and both kept strings are set only there.
 */
package cn.calvebex.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apk.lib.coder.Typer;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.activity.OfflineStoreInfoActivity;
import cn.calvebex.application.AppContext;
import cn.calvebex.application.Coordinate;
import cn.calvebex.utils.DistanceUtils;

import com.joanzapata.iconify.widget.IconTextView;

public class OfflineStoreInfoComponent extends Component implements RippleRelativeLayout.OnRippleCompleteListener{

    private TextView txtStoreInfoTitle;
    /**查看茶楼详情*/
    private RippleRelativeLayout btnShowOfflineStore;
    private TextView txtStoreName;
    private TextView txtStoreLocation;
    private IconTextView txtDistance;
    private RippleRelativeLayout btnCallPhone;

    /**
     * Filled by updateData and read by onComplete. It is null before the first updateData.
     */
    private String storeid;
    private String phoneNumber;
    /**
     * Format for the distance label. IconTextView draws the braced token as a location icon, and
     * %s takes the distance text. As an initialized field it is assigned only after the super
     * constructor returns, so bindView cannot use it.
     */
    private String distance = "{ion-ios-location-outline} %s";

    public OfflineStoreInfoComponent(Activity mAct, Context mContext, ViewGroup mContainer, LayoutInflater mInflat){
        super(mAct, mContext, mContainer, mInflat);
    }

    public OfflineStoreInfoComponent(Activity mAct, Context mContext, ViewGroup mContainer, View mRootView){
        super(mAct, mContext, mContainer, mRootView);
    }

    /**
     * Gets the value of txtStoreInfoTitle.
     * @return the value of txtStoreInfoTitle
     */
    public TextView getTxtStoreInfoTitle() {
        return txtStoreInfoTitle;
    }

    /**
     * Gets the value of txtStoreName.
     * @return the value of txtStoreName
     */
    public TextView getTxtStoreName() {
        return txtStoreName;
    }

    /**
     * Gets the value of txtStoreLocation.
     * @return the value of txtStoreLocation
     */
    public TextView getTxtStoreLocation() {
        return txtStoreLocation;
    }

    /**
     * Gets the value of txtDistance.
     * @return the value of txtDistance
     */
    public IconTextView getTxtDistance() {
        return txtDistance;
    }

    @Override
    protected void bindView(View rootView) {
        txtStoreInfoTitle = findViewById(R.id.txtStoreInfoTitle);
        btnShowOfflineStore = findViewById(R.id.btnShowOfflineStore);
        txtStoreName = findViewById(R.id.txtStoreName);
        txtStoreLocation = findViewById(R.id.txtStoreLocation);
        txtDistance = findViewById(R.id.txtDistance);
        btnCallPhone = findViewById(R.id.btnCallPhone);
    }

    @Override
    public void updateData(ArrayMap<String, Typer> bindingData) {
        ArrayMap<String, Typer> store = bindingData.get("offlineStore").getSignleResult();
        txtStoreInfoTitle.setText("茶楼信息");
        storeid = store.get("id").getString();
        txtStoreName.setText(store.get("storeName").getString());
        phoneNumber = store.get("contact").getString();
        txtStoreLocation.setText(store.get("address").getString());

        double latitude = store.get("latitude").getDouble(0);
        double longitude = store.get("longitude").getDouble(0);
        Coordinate myCoordinate = AppContext.getInstance().getCoordinate();
        // A latitude or longitude of exactly 0, or no stored device coordinate, shows "距离未知"
        // instead of a distance.
        if(latitude != 0 && longitude != 0 && myCoordinate != null) {
            // Both points are passed longitude first. The metre result is converted by
            // metreToKilometre and suffixed with "KM".
            double meter = DistanceUtils.calculateLineDistance(myCoordinate.longitude, myCoordinate.latitude, longitude, latitude);
            txtDistance.setText(String.format(distance, DistanceUtils.metreToKilometre(meter) + "KM"));
        }else{
            txtDistance.setText(String.format(distance, "距离未知"));
        }
        btnCallPhone.setOnRippleCompleteListener(this);
        btnShowOfflineStore.setOnRippleCompleteListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.component_offlinestore_info;
    }

    @Override
    public void onComplete(RippleRelativeLayout rippleView) {
        // Case labels on R.id values compile only where those ids are constants, as they are in an
        // app module.
        switch (rippleView.getId()){
            case R.id.btnCallPhone:
                // ACTION_DIAL opens the dialer with "tel:" plus the kept number filled in and
                // places no call by itself. It is started from the activity held by the base
                // class.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phoneNumber);
                intent.setData(data);
                activity.startActivity(intent);
                break;
            case R.id.btnShowOfflineStore:
                OfflineStoreInfoActivity.start(activity,storeid);
                break;
        }
    }
}
