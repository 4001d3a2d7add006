/*
 * Builds a row of five Iconify text icons whose glyphs show a clamped star value in half-star
 * steps. When clicking is enabled, lifting a finger maps its x position to a whole number of
 * stars, shows that number and reports it to the listener.
 */
package apk.lib.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.joanzapata.iconify.widget.IconTextView;

/**
 * 星级评分：五颗星，可点击时按触点设置星数并回调
 */
public class RatingBar extends LinearLayout {

	private static final int STAR_COUNT = 5;
	private final IconTextView[] stars = new IconTextView[STAR_COUNT];
	private boolean canClickable;
	private float star;
	private OnRatingChangeListener onRatingChangeListener;

	public RatingBar(Context context) {
		this(context, null);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < STAR_COUNT; i++) {
			stars[i] = new IconTextView(context);
			stars[i].setTextColor(0xffff9800);
			stars[i].setTextSize(16);
			addView(stars[i]);
		}
		// Draws the empty state so that stars are visible before any value is set.
		setStar(0);
	}

	public void setCanClickable(boolean canClickable) {
		this.canClickable = canClickable;
	}

	public void setStarImageSize(float size) {
		for (IconTextView s : stars) s.setTextSize(size);
	}

	public void setStar(float star) {
		// Clamping to 0..5 keeps every star valid. For example, 3.7 gives full stars at 0 to 2, a
		// half star at 3 (rest 0.7) and an empty star at 4 (rest -0.3).
		this.star = Math.max(0, Math.min(STAR_COUNT, star));
		for (int i = 0; i < STAR_COUNT; i++) {
			float rest = this.star - i;
			stars[i].setText(rest >= 1 ? "{fa-star}" : rest >= 0.5f ? "{fa-star-half-o}" : "{fa-star-o}");
		}
	}

	public void setOnRatingChangeListener(OnRatingChangeListener listener) {
		this.onRatingChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Width is zero before layout, so the tap mapping below is skipped until the view has been
		// measured.
		if (!canClickable || getWidth() == 0) return super.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// Each fifth of the width is one star. At width 500, x = 230 gives 2 + 1 = 3, while x
			// = 500 would give 6 and is capped at 5.
			int count = Math.min(STAR_COUNT, (int) (event.getX() / getWidth() * STAR_COUNT) + 1);
			setStar(count);
			if (onRatingChangeListener != null) onRatingChangeListener.onRatingChange(count);
		}
		// Consuming every event, including the down event, is what lets the up event reach this
		// view.
		return true;
	}

	public interface OnRatingChangeListener {
		void onRatingChange(int ratingCount);
	}
}
