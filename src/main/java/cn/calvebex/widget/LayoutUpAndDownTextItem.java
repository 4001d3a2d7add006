/*
 * A clickable item that shows a top IconTextView and a bottom TextView inside a ripple layout. The
 * texts come from the udi_top_text and udi_down_text attributes, which are read before the layout
 * is inflated into this frame. The stored listener is called from onComplete with this item as the
 * view. setDefault sets the texts, colours, sizes, background and listener in one call.
 */
package cn.calvebex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;

import com.joanzapata.iconify.widget.IconTextView;

/**
 * 上下两行文字的条目布局
 * getTextTop 获取上面的文字控件
 * getTextDown 获取下面的文字控件
 * 点击由 setOnClickListener 设置的监听在水波纹结束后处理
 */

public class LayoutUpAndDownTextItem extends FrameLayout implements RippleRelativeLayout.OnRippleCompleteListener{


	private IconTextView textTop;
	private TextView textDown;
	private OnClickListener clickListener;
	public LayoutUpAndDownTextItem (final Context context) {
		this(context, null);
	}

	public LayoutUpAndDownTextItem (final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public LayoutUpAndDownTextItem (final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutUpAndDownTextItem, 0, 0);
		String topText = a.getString(R.styleable.LayoutUpAndDownTextItem_udi_top_text);
		String downText = a.getString(R.styleable.LayoutUpAndDownTextItem_udi_down_text);
		// Released before inflation; only the two strings are kept.
		a.recycle();
		LayoutInflater.from(context).inflate(R.layout.layout_up_down_text_item, this, true);
		
        RippleRelativeLayout layout = (RippleRelativeLayout) findViewById(R.id.rippleRelativeLayout);
        layout.setOnRippleCompleteListener(this);
		
		textTop = (IconTextView)findViewById(R.id.txtTop);
		// A null or an empty attribute both leave an empty text.
		textTop.setText(topText==null||topText.equals("")?"":topText);
		
		textDown = (TextView)findViewById(R.id.txtDown);
		textDown.setText(downText==null||downText.equals("")?"":downText);
		
		
		
	}

	public void setTopText(String text){
		textTop.setText(text);
	}

	public CharSequence getTopText(){
		return textTop.getText();
	}

	public void setTopTextColor(int color){
		textTop.setTextColor(color);
	}

	public void setDownText(String text){
		textDown.setText(text);
	}

	public void setDownTextColor(int color){
		textDown.setTextColor(color);
	}

	public TextView getTextTop() {
		return textTop;
	}

	public TextView getTextDown() {
		return textDown;
	}

	public String getDownTextString(){
		return textDown.getText().toString();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}
	
	@Override
	public void onComplete(RippleRelativeLayout rippleView) {
		if(clickListener!=null){
			clickListener.onClick(this);
		}
	}

	public void setDefault(String topStr,int topColor,int topTextSizeDp,String downStr,int downColor,int downSizeDp,int backgroundColor,OnClickListener listener)
	{
		setTopText(topStr);
		setTopTextColor(topColor);
		// setTextSize with a single argument takes scaled pixels, so this size is in sp.
		textTop.setTextSize(topTextSizeDp);
		setDownText(downStr);
		setDownTextColor(downColor);
		textDown.setTextSize(downSizeDp);
		// Colours this frame, not the inner ripple layout.
		setBackgroundColor(backgroundColor);
		setOnClickListener(listener);
	}
}
