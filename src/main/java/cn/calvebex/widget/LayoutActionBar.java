/*
 * A clickable row made of a circular font icon, a title, a subtitle and a right-hand icon,
 * inflated into this frame. The initial icon, colours, texts and icon size come from the
 * LayoutActionBar styleable attributes, and the setters change them afterwards. setOnClickListener
 * only stores the listener. The inner ripple layout calls onComplete when its ripple ends, and
 * onComplete passes the click on with this bar as the view.
 */
package cn.calvebex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import apk.lib.widget.layout.RippleLinearLayout;
import apk.lib.widget.view.CircleFontIconView;

import cn.calvebex.R;

import com.joanzapata.iconify.widget.IconTextView;

@SuppressLint("Recycle")
public class LayoutActionBar extends FrameLayout implements RippleLinearLayout.OnRippleCompleteListener{


	private IconTextView imgNextIcon;
	private CircleFontIconView imgIcon;
	private TextView txtBarTitle, txtBarSub;
	private RippleLinearLayout layout;
	private OnClickListener clickListener;
	public LayoutActionBar (final Context context) {
		this(context, null);
	}

	public LayoutActionBar (final Context context, final AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(getContext()).inflate(R.layout.layout_action_bar, this, true);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutActionBar, 0, 0);
		String iconText = a.getString(R.styleable.LayoutActionBar_lab_icon);
		int color = a.getColor(R.styleable.LayoutActionBar_lab_icon_color, Color.WHITE);
		int bgColor = a.getColor(R.styleable.LayoutActionBar_lab_bg_color, 3936);
		String mainText = a.getString(R.styleable.LayoutActionBar_lab_title);
		String subText = a.getString(R.styleable.LayoutActionBar_lab_sub);
		// The default is 18 scaled pixels converted to device pixels, for example 36 when
		// scaledDensity is 2.0. getDimension also returns pixels, which is why COMPLEX_UNIT_PX is
		// used below.
		float iconSize = a.getDimension(R.styleable.LayoutActionBar_lab_icon_size,18 * getResources().getDisplayMetrics().scaledDensity);
		// Recycled only after every attribute has been read.
		a.recycle();

		imgIcon = (CircleFontIconView) findViewById(R.id.imgIcon);
		imgIcon.getIcon().setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
		txtBarTitle = (TextView) findViewById(R.id.txtBarTitle);
		txtBarSub = (TextView) findViewById(R.id.txtBarSub);
		imgNextIcon = (IconTextView)findViewById(R.id.imgNextIcon);
		
		if(iconText!=null){
			imgIcon.setIconText(iconText); 
		}
		if(mainText!=null){
			txtBarTitle.setText(mainText);
		}
		// A missing title or subtitle attribute leaves an empty text.
		txtBarTitle.setText(mainText == null?"":mainText);
		txtBarSub.setText(subText==null?"":subText);

		imgIcon.setIconColor(color);
		imgIcon.setBgColor(bgColor);
		layout = (RippleLinearLayout)findViewById(R.id.rippleLinearLayout);
		layout.setOnRippleCompleteListener(this);
	}

	public void setImageIcon(String fontIcon){
		imgIcon.setIconText(fontIcon);
	}

	public void setImageIconColor(int res){
		imgIcon.setIconColor(res);
	}

	public void setCircleBackageColor(int res){
		imgIcon.setBgColor(res);
	}

	public void setPrimaryText(String text){
		txtBarTitle.setText(text);
	}

	public void setSubText(String text){
		txtBarSub.setText(text);
	}

	public void setShowSubText(boolean isShow){
		if(isShow){
			txtBarSub.setVisibility(View.VISIBLE);
		}else{
			txtBarSub.setVisibility(View.GONE);
		}
	}

	public void setShowRightIcon(boolean isShow){
		if(isShow){
			imgNextIcon.setVisibility(View.VISIBLE);
		}else{
			imgNextIcon.setVisibility(View.GONE);
		}
	}

	
	public CircleFontIconView getImgIcon() {
		return imgIcon;
	}

	public TextView getTxtBarTitle() {
		return txtBarTitle;
	}

	public TextView getTxtBarSub() {
		return txtBarSub;
	}

	public void setHeight(int height){
		// Writes the height, in pixels, straight into the ripple row's existing layout params.
		layout.getLayoutParams().height = height;
	}

	public IconTextView getImgNextIcon(){
		return imgNextIcon;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
	}
	
	@Override
	public void onComplete(RippleLinearLayout rippleView) {
		// The listener receives this bar, not the ripple view that finished.
		if(clickListener!=null)
			clickListener.onClick(this);
	}
}
