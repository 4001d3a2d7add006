/*
 * A FrameLayout with a translucent background that is shown and hidden through its visibility. It
 * swallows the touches that reach it, and hides itself when the finger lifts unless its listener
 * asks to keep it open.
 */
package cn.calvebex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 弹出层：盖在页面上显示下拉列表，点击列表以外的区域时收起(监听返回true时保留)
 */
public class PopupLayout extends FrameLayout {

	private OnLayoutClickListener onLayoutClickListener;

	public PopupLayout(Context context) {
		this(context, null);
	}

	public PopupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0x66000000);
	}

	public void openLayout() {
		setVisibility(View.VISIBLE);
	}

	public void hideLayout() {
		setVisibility(View.GONE);
	}

	public void setOnLayoutClickListener(OnLayoutClickListener listener) {
		this.onLayoutClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// With no listener, or one that returns false, the layout becomes GONE.
			if (onLayoutClickListener == null || !onLayoutClickListener.onClick()) hideLayout();
		}
		// Returning true for every event keeps touches from reaching views behind the layout and
		// lets the up event arrive here at all.
		return true;
	}

	public interface OnLayoutClickListener {
		/**
		 * @return true时不收起
		 */
		boolean onClick();
	}
}
