/*
 * Wraps a LinearLayout so that every touch event is passed to a RippleEffect, every click starts
 * that effect, and the effect is drawn on top after the children. The ripple listener is not
 * called from the click itself; it is wrapped in a runnable that is handed to the effect's start
 * method.
 */
package apk.lib.widget.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 点击带波纹的LinearLayout：波纹结束时回调OnRippleCompleteListener；普通的OnClickListener照常执行
 */
public class RippleLinearLayout extends LinearLayout {

	private final RippleEffect ripple = new RippleEffect(this);
	private OnRippleCompleteListener onRippleCompleteListener;

	public RippleLinearLayout(Context context) {
		super(context);
	}

	public RippleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RippleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		this.onRippleCompleteListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The effect sees each event first, and super still decides whether the event becomes a
		// click.
		ripple.onTouch(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		ripple.start(new Runnable() {
			public void run() {
				// The field is read when the runnable runs, so a listener set or cleared after the
				// click still takes effect.
				if (onRippleCompleteListener != null) onRippleCompleteListener.onComplete(RippleLinearLayout.this);
			}
		});
		// A set ripple listener counts as handling the click even when no OnClickListener ran.
		return handled || onRippleCompleteListener != null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ripple.draw(canvas);
	}

	public interface OnRippleCompleteListener {
		void onComplete(RippleLinearLayout rippleView);
	}
}
