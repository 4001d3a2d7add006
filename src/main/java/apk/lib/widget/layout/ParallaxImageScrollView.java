package apk.lib.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 头部图片视差：在顶部下拉时拉高头部图片，松手后恢复原高度
 */
public class ParallaxImageScrollView extends ObservableScrollView {

	private ImageView parallaxImage;
	private int imageHeight;

	public ParallaxImageScrollView(Context context) {
		super(context);
	}

	public ParallaxImageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParallaxImageScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParallaxImage(ImageView parallaxImage) {
		this.parallaxImage = parallaxImage;
		this.imageHeight = parallaxImage.getHeight();
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if (parallaxImage != null && isTouchEvent && deltaY < 0 && scrollY == 0) {
			ViewGroup.LayoutParams lp = parallaxImage.getLayoutParams();
			lp.height = Math.min(parallaxImage.getHeight() - deltaY / 2, imageHeight * 2);
			parallaxImage.setLayoutParams(lp);
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (parallaxImage != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			ViewGroup.LayoutParams lp = parallaxImage.getLayoutParams();
			if (lp.height != imageHeight) {
				lp.height = imageHeight;
				parallaxImage.setLayoutParams(lp);
			}
		}
		return super.onTouchEvent(ev);
	}
}
