package apk.lib.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：页面为View列表，可自动播放(每3秒翻一页，到尾回到第一页)
 */
public class Banner extends ViewPager {

	private static final int PLAY_INTERVAL = 3000;
	private final List<View> views = new ArrayList<View>();
	private boolean autoPlayAble;

	private final Runnable play = new Runnable() {
		public void run() {
			if (autoPlayAble && views.size() > 1) setCurrentItem((getCurrentItem() + 1) % views.size());
			if (autoPlayAble) postDelayed(this, PLAY_INTERVAL);
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = views.get(position);
				if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		});
	}

	public List<View> getViews() {
		return views;
	}

	/**
	 * 设置页面；传入的可以是getViews()返回的同一个列表
	 */
	public void setViews(List<View> views) {
		if (views != this.views) {
			this.views.clear();
			this.views.addAll(views);
		}
		getAdapter().notifyDataSetChanged();
	}

	public void setAutoPlayAble(boolean autoPlayAble) {
		this.autoPlayAble = autoPlayAble;
		removeCallbacks(play);
		if (autoPlayAble) postDelayed(play, PLAY_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(play);
		super.onDetachedFromWindow();
	}
}
