/*
 * Replaces the button's background with a rounded GradientDrawable. Its fill starts as the colour
 * of the inflated background, and callers can swap text and fill colours while enabling or
 * disabling the button.
 */
package apk.lib.widget.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 圆角按钮：背景色取自布局中的android:background颜色
 */
public class RoundButton extends Button {

	private int bgColor;
	private final GradientDrawable background = new GradientDrawable();

	public RoundButton(Context context) {
		this(context, null);
	}

	public RoundButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The background is read before it is replaced; anything other than a plain ColorDrawable
		// falls back to a fixed colour.
		Drawable bg = getBackground();
		bgColor = bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : 0xffbdbdbd;
		// The radius is six dp converted to pixels, so at density 2 it is 12 px.
		background.setCornerRadius(6 * getResources().getDisplayMetrics().density);
		background.setColor(bgColor);
		setBackgroundDrawable(background);
	}

	public int getTextColor() {
		return getCurrentTextColor();
	}

	public int getBgColor() {
		return bgColor;
	}

	/**
	 * Keeps bgColor in step with the drawable, so getBgColor reports the colour that is shown.
	 */
	private void setColors(int textColor, int bgColor) {
		this.bgColor = bgColor;
		setTextColor(textColor);
		background.setColor(bgColor);
		invalidate();
	}

	public void enableButton(int textColor, int bgColor) {
		setColors(textColor, bgColor);
		setEnabled(true);
	}

	public void disableButton(int textColor, int bgColor) {
		setColors(textColor, bgColor);
		setEnabled(false);
	}
}
