/*
 * Wraps a RelativeLayout so that every touch event is passed to a RippleEffect, every click starts
 * that effect, and the effect is drawn over the children. Callers can tune the effect's duration
 * and colour through the setters. The ripple listener is wrapped in a runnable that is handed to
 * the effect's start method rather than called at click time.
 */
package apk.lib.widget.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 点击带波纹的RelativeLayout：波纹结束时回调OnRippleCompleteListener；普通的OnClickListener照常执行
 */
public class RippleRelativeLayout extends RelativeLayout {

	private final RippleEffect ripple = new RippleEffect(this);
	private OnRippleCompleteListener onRippleCompleteListener;

	public RippleRelativeLayout(Context context) {
		super(context);
	}

	public RippleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RippleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		this.onRippleCompleteListener = listener;
	}

	public void setRippleDuration(int duration) {
		ripple.setDuration(duration);
	}

	/**
	 * 默认效果：半透明黑色波纹，200毫秒
	 */
	public void setDefaultEffect() {
		// These values are applied only when a caller asks for them; otherwise the effect keeps
		// its own settings.
		ripple.setColor(0x33000000);
		ripple.setDuration(200);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ripple.onTouch(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		ripple.start(new Runnable() {
			public void run() {
				// The listener field is read when the runnable runs, not when the click happens.
				if (onRippleCompleteListener != null) onRippleCompleteListener.onComplete(RippleRelativeLayout.this);
			}
		});
		// A set ripple listener makes the click count as handled even without an OnClickListener.
		return handled || onRippleCompleteListener != null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after super puts the ripple above all children rather than under them.
		super.dispatchDraw(canvas);
		ripple.draw(canvas);
	}

	public interface OnRippleCompleteListener {
		void onComplete(RippleRelativeLayout rippleView);
	}
}
