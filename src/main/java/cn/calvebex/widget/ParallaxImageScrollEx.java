/*
 * Passes every scroll position change of a ParallaxImageScrollView on to one optional listener,
 * after the parent class has handled it.
 */
package cn.calvebex.widget;

import android.content.Context;
import android.util.AttributeSet;

import apk.lib.widget.layout.ParallaxImageScrollView;

/**
 * 带头部图片视差的滚动页，滚动时通知OnParallaxScrollChanged
 */
public class ParallaxImageScrollEx extends ParallaxImageScrollView {

	private OnParallaxScrollChanged parallaxScrollChanged;

	public ParallaxImageScrollEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxScrollChanged(OnParallaxScrollChanged listener) {
		this.parallaxScrollChanged = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Super runs first so the parallax state is updated before the listener sees the new
		// offsets.
		super.onScrollChanged(l, t, oldl, oldt);
		if (parallaxScrollChanged != null) parallaxScrollChanged.onScrollChanged(l, t, oldl, oldt);
	}

	public interface OnParallaxScrollChanged {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
