/*
 * Renders one row of a pinyin-indexed city list. A row whose name matches the single-letter
 * pattern shows as a section heading, and any other row shows as a city name. A city tap reaches
 * the item listener only after the ripple animation completes, and it carries the adapter
 * position.
 */
package cn.calvebex.holder;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apk.lib.coder.Typer;
import apk.lib.widget.layout.RippleLinearLayout;

import cn.calvebex.R;

public class CityHolder extends AbstractViewHolder implements RippleLinearLayout.OnRippleCompleteListener {

	public CityHolder(View itemView) {
		super(itemView);
	}

	private TextView txtCityPinyin;
	private TextView txtCityName;

	private RippleLinearLayout lytCityName;
	private RelativeLayout lytCityPinyin;

	/**
	 * The view is inflated without being attached to container. The context is set here, before
	 * any onDataBind call, because binding reads resources through getContext.
	 */
	public static final CityHolder getInstance(Context context, ViewGroup container) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_pinyin_city, container, false);
		CityHolder holder = new CityHolder(view);
		holder.setContainer(container);
		holder.setContext(context);
		return holder;
	}
	
	@Override
	protected void holderView() {

		lytCityPinyin = findViewById(R.id.lytCityPinyin);
		txtCityPinyin = findViewById(R.id.txtCityPinyin);

		lytCityName = findViewById(R.id.lytCityName);
		txtCityName = findViewById(R.id.txtCityName);
	}

	@Override
	public void onDataBind(ArrayMap<String, Typer> data, int position) {

		String cityname = data.get("name").getString();
		// a single letter is a pinyin index header
		if (cityname.matches("[a-zA-z]")) {
			lytCityName.setVisibility(View.GONE);
			lytCityPinyin.setVisibility(View.VISIBLE);
			txtCityPinyin.setText(cityname);
		} else {
			lytCityPinyin.setVisibility(View.GONE);
			lytCityName.setVisibility(View.VISIBLE);
			// Only city rows register the ripple listener. Heading rows hide lytCityName entirely.
			lytCityName.setOnRippleCompleteListener(this);
			txtCityName.setText(cityname);
			
			// The last city of a group gets a plain white background. Every other city row gets
			// the border_bottom drawable.
			boolean last = data.get("isLast").getBoolean();
			if(last){
				txtCityName.setBackgroundColor(this.getContext().getResources().getColor(android.R.color.white));
			} else {
				txtCityName.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.border_bottom));
			}
		}

	}
	
	@Override
	public void onComplete(RippleLinearLayout rippleView) {
		int position=this.getAdapterPosition();
		super.OnItemClick(position);
	}
}
