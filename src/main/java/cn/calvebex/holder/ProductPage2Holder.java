/*
 * Binds one store card: name, detail text, distance from the device, window image over a
 * placeholder, and a read-only star rating with its score label. Unlike the product card, it reads
 * coordinates from the top-level row map rather than a nested store map. Rows are built through
 * getInstance, which hooks the ripple root so a finished ripple sends the adapter position to the
 * item listener.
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
import apk.lib.widget.view.HorizontalRatingBar;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.application.Coordinate;
import cn.calvebex.utils.DistanceUtils;

public class ProductPage2Holder extends AbstractViewHolder implements RippleRelativeLayout.OnRippleCompleteListener {

	public ProductPage2Holder(View itemView) {
		super(itemView);
	}

	private ImageView imgMain;
	private TextView txtTitle;
	private TextView txtSub;
	private TextView txtMyDistance;
	private HorizontalRatingBar ratingBar;

	

	@Override
	protected void holderView() {
		imgMain = findViewById(R.id.imgMain);
		txtTitle = findViewById(R.id.txtTitle);
		txtSub = findViewById(R.id.txtSub);
		txtMyDistance = findViewById(R.id.txtMyDistance);
		ratingBar = findViewById(R.id.ratingBar);
		ctx = AppContext.getInstance();
	}

	private Bitmap empty;
	private AppContext ctx;

	@Override
	public void onDataBind(ArrayMap<String, Typer> data, int position) {
		if (empty == null) {
			// The placeholder is decoded on first bind rather than in holderView because context
			// is only set after construction. It is sized to the image view's layout params.
			empty = ImageUtils.decodeSampledBitmap(getContext().getResources(),R.mipmap.empty_4_3, imgMain.getLayoutParams().width, imgMain.getLayoutParams().height);
		}
		
		txtTitle.setText(data.get("storeName").getString());
		txtSub.setText(data.get("detail").getString());
		txtMyDistance.setText(getDistance(data));
		

		String imageUrl = data.get("windowPictures").getString();
		imageUrl = ctx.getImageServerUrl() + imageUrl + ctx.getImageSuffix() + "?position=" + position;
		// The placeholder is shown first, so a recycled row does not briefly show the old store's
		// image.
		imgMain.setImageBitmap(empty);
		ctx.getImageLoader().loadImageUpdateForTag(imageUrl, getContainer(), imgMain, imgMain.getLayoutParams().width, imgMain.getLayoutParams().height);
		
		
		// Clicking is disabled on every bind, so the bar displays the rating without letting the
		// user change it.
		ratingBar.getRatingBar().setCanClickable(false);
		float star=data.get("totalEvaluateBean").getFloat(0.0f);
		// The stars take the truncated integer: a totalEvaluateBean of 4.7 shows 4 stars, while
		// the label reads 4.7分.
		ratingBar.getRatingBar().setStar((int)star);
		ratingBar.getScoreTextView().setText(String.format("%s分", data.get("totalEvaluateBean").getString()));
	}

	private CharSequence getDistance(ArrayMap<String, Typer> store) {
		CharSequence distance;
		double latitude = store.get("latitude").getDouble(0.0);
		double longitude = store.get("longitude").getDouble(0.0);
		Coordinate myCoordinate = ctx.getCoordinate();
		// A zero for either store coordinate, or no device coordinate, yields 距离未知 instead of a
		// distance.
		if (latitude != 0.0 && longitude != 0.0 && myCoordinate != null) {
			double meter = DistanceUtils.calculateLineDistance(myCoordinate.longitude, myCoordinate.latitude, longitude, latitude);
			distance = DistanceUtils.metreToKilometre(meter) + "KM";
		} else {
			distance = "距离未知";
		}
		return distance;
	}

	public static final ProductPage2Holder getInstance(Context context, ViewGroup container) {
		// The cast requires the layout's root to be a RippleRelativeLayout, which then receives
		// this holder as its ripple listener.
		RippleRelativeLayout rootView = (RippleRelativeLayout) LayoutInflater.from(context).inflate(R.layout.component_product_page_2, container, false);
		ProductPage2Holder holder = new ProductPage2Holder(rootView);
		rootView.setOnRippleCompleteListener(holder);
		holder.setContainer(container);
		holder.setContext(context);
		return holder;
	}

	@Override
	public void onComplete(RippleRelativeLayout rippleView) {
		int position = this.getAdapterPosition();
		super.OnItemClick(position);
	}
}
