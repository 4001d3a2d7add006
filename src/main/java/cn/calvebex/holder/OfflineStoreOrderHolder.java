/*
 * Binds one order row: creation time, product image, title, payment state and amounts. The amount
 * lines depend on whether the order is a store order. Taps go through the ripple layout wired in
 * holderView and reach the item listener with the adapter position once the ripple completes.
 */
package cn.calvebex.holder;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apk.lib.coder.Typer;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OfflineStoreOrderHolder extends AbstractViewHolder implements RippleRelativeLayout.OnRippleCompleteListener {

	public OfflineStoreOrderHolder(View itemView) {
		super(itemView);
	}

	private ImageView imgMain;
	private TextView txtTitle;
	private TextView txtTotalAmount;
	private TextView txtNumber;
	private TextView txtUseCash;
	private TextView txtUseScore;
	private TextView txtState;
	private RippleRelativeLayout lytItem;
	private String rmb;

	public static final OfflineStoreOrderHolder getInstance(Context context, ViewGroup container) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.component_order_item, container, false);
		OfflineStoreOrderHolder holder = new OfflineStoreOrderHolder(itemView);
		holder.setContainer(container);
		holder.setContext(context);
		return holder;
	}

	@Override
	protected void holderView() {
		imgMain = findViewById(R.id.imgMain);
		txtTitle = findViewById(R.id.txtTitle);
		txtTotalAmount = findViewById(R.id.txtTotalAmount);
		txtNumber = findViewById(R.id.txtNumber);
		txtUseCash = findViewById(R.id.txtUseCash);
		txtUseScore = findViewById(R.id.txtUseScore);
		txtState = findViewById(R.id.txtState);
		textTime = findViewById(R.id.textTime);
		lytItem = findViewById(R.id.lytItem);
		lytItem.setOnRippleCompleteListener(this);
		ctx = AppContext.getInstance();
	}

	private TextView textTime;
	/**
	 * One formatter is shared by all holders of this class. SimpleDateFormat keeps mutable state,
	 * so it may only be used from a single thread.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private AppContext ctx;

	@Override
	public void onDataBind(ArrayMap<String, Typer> data, int position) {
		// rmb is read lazily because context is null while holderView runs. It serves as a format
		// pattern into which String.format substitutes the amount.
		if (rmb == null) {
			rmb = getContext().getString(R.string.rmb);
		}

		// createTime is read as milliseconds since the epoch, with 0 as the fallback. It is shown
		// in the device's default time zone.
		long time = data.get("createTime").getLong(0);
		this.textTime.setText(df.format(new Date(time)));

		// The row position is appended as a query parameter, so the URL differs per row.
		String imageUrl = ctx.getImageServerUrl()
				+ data.get("imageUrl").getString()
				+ ctx.getImageSuffix()
				+ "?position=" + position;
		ctx.getImageLoader().loadImageUpdateForTag(imageUrl, getContainer(), imgMain,
				imgMain.getLayoutParams().width, imgMain.getLayoutParams().height);
		txtTitle.setText(data.get("title").getString());
		// Only a state of SUCCESS, in any letter case, shows as paid. Every other state shows as
		// unpaid.
		txtState.setText(data.get("state").getString().equalsIgnoreCase("SUCCESS") ? "已支付" : "未支付");

		boolean isStore = data.get("isStore").getBoolean();
		// Store orders show the total and the discount. Other orders show the discounted unit
		// price and the count.
		if (isStore) {
			txtTotalAmount.setText(String.format("总额:" + rmb, data.get("totalAmount").getString()));
			txtNumber.setText(String.format("优惠:" + rmb, data.get("discountAmount")));
		} else {
			txtTotalAmount.setText(String.format("折扣单价:" + rmb, data.get("totalAmount").getString()));
			txtNumber.setText(String.format("数量:%s", data.get("discountCount")));
		}
		txtUseCash.setText(String.format("使用余额支付:" + rmb, data.get("currency").getString()));
		txtUseScore.setText(String.format("使用茶豆支付 %s", data.get("score").getString()));
	}

	@Override
	public void onComplete(RippleRelativeLayout rippleView) {
		int position = this.getAdapterPosition();
		super.OnItemClick(position);
	}
}
