/*
 * Binds one product card: store name, digest, discounted and original price, a fixed activity
 * label, the straight-line distance from the device to the store, and the product's window image.
 * A placeholder bitmap is decoded once per holder at the image's layout size and shown before the
 * remote image loads. getInstance wires the inflated root as a ripple layout, so a completed
 * ripple sends the adapter position to the item listener. The getters expose the bound views to
 * callers.
 */
package cn.calvebex.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apk.lib.coder.Typer;
import apk.lib.image.ImageUtils;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.CurrencyTextView;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.application.Coordinate;
import cn.calvebex.utils.DistanceUtils;

public class ProductPage1Holder extends AbstractViewHolder implements RippleRelativeLayout.OnRippleCompleteListener {

	public ProductPage1Holder(View itemView) {
		super(itemView);
	}

	private ImageView imgMain;
	private TextView txtTitle;
	private TextView txtSub;
	private CurrencyTextView txtDiscountAmount;
	private CurrencyTextView txtSrcAmount;
	private TextView txtSaleCount;
	private TextView txtMyDistance;

	public ImageView getImgMain() {
		return imgMain;
	}

	public TextView getTxtTitle() {
		return txtTitle;
	}

	public TextView getTxtSub() {
		return txtSub;
	}

	public CurrencyTextView getTxtDiscountAmount() {
		return txtDiscountAmount;
	}

	public CurrencyTextView getTxtSrcAmount() {
		return txtSrcAmount;
	}

	public TextView getTxtSaleCount() {
		return txtSaleCount;
	}

	public TextView getTxtMyDistance() {
		return txtMyDistance;
	}

	public static final ProductPage1Holder getInstance(Context context, ViewGroup container) {
		// The layout's root must be a RippleRelativeLayout, or this cast throws
		// ClassCastException.
		RippleRelativeLayout rootView = (RippleRelativeLayout) LayoutInflater.from(context).inflate(R.layout.component_product_page_1, container, false);
		ProductPage1Holder holder = new ProductPage1Holder(rootView);
		rootView.setOnRippleCompleteListener(holder);
		holder.setContainer(container);
		holder.setContext(context);
		return holder;
	}

	@Override
	protected void holderView() {

		imgMain = findViewById(R.id.imgMain);
		txtTitle = findViewById(R.id.txtTitle);
		txtSub = findViewById(R.id.txtSub);
		txtDiscountAmount = findViewById(R.id.txtDiscountAmount);
		txtSrcAmount = findViewById(R.id.txtSrcAmount);
		txtSaleCount = findViewById(R.id.txtSaleCount);
		txtMyDistance = findViewById(R.id.txtMyDistance);
		ctx = AppContext.getInstance();
	}

	private Bitmap empty;
	private AppContext ctx;

	@Override
	public void onDataBind(ArrayMap<String, Typer> data, int position) {
		// The placeholder is decoded on first bind because getContext is still null during
		// holderView. The image view's layout width and height are used as the decode size.
		if (empty == null) {
			empty = ImageUtils.decodeSampledBitmap(getContext().getResources(),R.mipmap.empty_4_3, imgMain.getLayoutParams().width, imgMain.getLayoutParams().height);
		}

		String imageUrl = data.get("windowPictures").getString();

		// Store name and coordinates come from the nested store map. The digest, prices and
		// picture come from the top-level row map.
		ArrayMap<String, Typer> store = data.get("store").getSignleResult();
		txtTitle.setText(store.get("storeName").getString());
		txtSub.setText(data.get("digest").getString());
		txtDiscountAmount.setAmount(data.get("discount").getFloat(0.0f));
		txtSrcAmount.setAmount(data.get("amount").getFloat(0.0f));
		txtSrcAmount.setDeleteLine();
		txtSaleCount.setText("活动进行中");

		// The placeholder is set before the load starts, so a recycled row does not keep showing
		// the previous product's image while the new one loads.
		imgMain.setImageBitmap(empty);
		txtMyDistance.setText(getDistance(store));

		imageUrl = ctx.getImageServerUrl() +
				imageUrl
				+ ctx.getImageSuffix()
				+ "?position=" + position;
		// The row position is appended as a query parameter, and the image is loaded at the view's
		// layout size.
		AppContext.getInstance().getImageLoader().loadImageUpdateForTag(imageUrl, getContainer(), imgMain, imgMain.getLayoutParams().width, imgMain.getLayoutParams().height);
	}

	private CharSequence getDistance(ArrayMap<String, Typer> store) {
		CharSequence distance;
		double latitude = store.get("latitude").getDouble(0.0);
		double longitude = store.get("longitude").getDouble(0.0);
		Coordinate myCoordinate = AppContext.getInstance().getCoordinate();
		// A zero latitude or longitude counts as missing, as does an unknown device coordinate. In
		// either case the text 距离未知 is shown.
		if (latitude != 0.0 && longitude != 0.0 && myCoordinate != null) {
			// Both points are passed longitude first. The result goes through metreToKilometre and
			// gets a KM suffix.
			double meter = DistanceUtils.calculateLineDistance(myCoordinate.longitude, myCoordinate.latitude, longitude, latitude);
			distance = DistanceUtils.metreToKilometre(meter) + "KM";
		} else {
			distance = "距离未知";
		}
		return distance;
	}

	@Override
	public void onComplete(RippleRelativeLayout rippleView) {
		int position = this.getAdapterPosition();
		super.OnItemClick(position);
	}
}
