/*
 * Combines a read-only RatingBar with a text label that repeats its score, both inflated from a
 * fixed layout into this RelativeLayout. Each time the rating changes, the listener writes the
 * count followed by 分 into the label. Callers change the rating on the bar returned by
 * getRatingBar.
 */
package apk.lib.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apk.lib.R;

/**
 * 有分数的ratingbar
 */
public class HorizontalRatingBar extends RelativeLayout {

	private RatingBar ratingBar;
	private TextView scoreTextView;

	public HorizontalRatingBar(Context context) {
		this(context, null);
	}

	public HorizontalRatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalRatingBar(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.horizontal_rating_bar, this, true);
		ratingBar = (RatingBar) this.findViewById(R.id.horizontal_rating_bar_base);
		ratingBar.setCanClickable(false);
		scoreTextView = (TextView) this.findViewById(R.id.horizontal_rating_score);
		ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(int ratingCount) {
				String text = "%s分";
				// A count of 4 displays "4分".
				scoreTextView.setText(String.format(text, ratingCount));
			}
		});
		ratingBar.setStarImageSize(10.0F);
	}

	public RatingBar getRatingBar() {
		return ratingBar;
	}

	/**
	 * Replaces only the stored reference; the listener stays on the inflated bar, and the given
	 * bar is not added to this layout.
	 */
	public void setRatingBar(RatingBar ratingBar) {
		this.ratingBar = ratingBar;
	}

	public TextView getScoreTextView() {
		return scoreTextView;
	}

	public void setScoreTextView(TextView scoreTextView) {
		this.scoreTextView = scoreTextView;
	}

}
