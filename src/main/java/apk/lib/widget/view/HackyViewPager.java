/*
 * A ViewPager with a locked flag. When the flag is set, the pager neither intercepts nor handles
 * touches, so swiping between pages stops while children still get their events.
 */
package apk.lib.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 配合PhotoView的ViewPager：锁定时不能滑动翻页；缩放时的IllegalArgumentException被吞掉
 */
public class HackyViewPager extends ViewPager {

	private boolean locked;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (locked) return false;
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Treating the exception as not intercepting leaves the gesture with the child.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When locked, super is skipped and false tells the parent the event was not used.
		return !locked && super.onTouchEvent(ev);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}
}
