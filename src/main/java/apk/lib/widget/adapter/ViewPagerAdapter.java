package apk.lib.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面为View的PagerAdapter：销毁时把页面从容器移除
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

	protected final boolean flag;

	public ViewPagerAdapter(boolean flag) {
		this.flag = flag;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
