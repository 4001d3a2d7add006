package apk.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 左滑返回：从屏幕左边缘向右拖动页面，超过三分之一宽度松手即关闭页面
 * <p>
 * 在onPostCreate中把窗口内容包进拖动层，子类照常setContentView
 */
public abstract class DragLeftBackActivity extends AbstractActivity {

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		if (decor.getChildCount() == 0 || decor.getChildAt(0) instanceof DragLayout) return;
		View content = decor.getChildAt(0);
		decor.removeView(content);
		DragLayout drag = new DragLayout(this);
		drag.addView(content);
		decor.addView(drag, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private class DragLayout extends FrameLayout {

		private final int edge;
		private final int touchSlop;
		private float downX;
		private boolean fromEdge;
		private boolean dragging;

		DragLayout(Context context) {
			super(context);
			edge = (int) (20 * getResources().getDisplayMetrics().density);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = ev.getX();
					fromEdge = downX <= edge;
					dragging = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (fromEdge && ev.getX() - downX > touchSlop) dragging = true;
					break;
			}
			return dragging;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (!dragging) return fromEdge;
			View content = getChildAt(0);
			float dx = Math.max(0, ev.getX() - downX);
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					content.setTranslationX(dx);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					dragging = false;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
						finish();
						overridePendingTransition(0, 0);
					} else {
						content.setTranslationX(0);
					}
					break;
			}
			return true;
		}
	}
}
