/*
 * Hosts four tab fragments switched by a radio group. Each checked button maps through tabIds to
 * an index, and showTab creates that tab's fragment on first use. Later switches detach the old
 * fragment and attach the new one in a single synchronous transaction. The tabs array and the
 * current index together record which fragment is showing.
 */
package cn.calvebex.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import apk.lib.activity.AbstractActivity;
import apk.lib.activity.AbstractFragment;
import cn.calvebex.R;
import cn.calvebex.fragment.DocPageFragment;
import cn.calvebex.fragment.DynamicPageFragment;
import cn.calvebex.fragment.FoundPageFragment;
import cn.calvebex.fragment.HomePageFragment;

/**
 * 主页面：底部四个频道(发现、动态、百科、我的)，每个频道一个Fragment实例，切换时保留其视图
 */
public class UserFrameworkActivity extends AbstractActivity implements RadioGroup.OnCheckedChangeListener {

	private final AbstractFragment[] tabs = new AbstractFragment[4];
	/**
	 * The order must match createTab's cases: index 0 is the first button and index 3 is the last.
	 */
	private final int[] tabIds = {R.id.tabFound, R.id.tabDynamic, R.id.tabDoc, R.id.tabHome};
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_framework);
		RadioGroup tabBar = findViewObject(R.id.tabBar);
		tabBar.setOnCheckedChangeListener(this);
		// The listener is set first, so this check fires onCheckedChanged and shows tab 0.
		tabBar.check(R.id.tabFound);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == checkedId) showTab(i);
		}
	}

	private AbstractFragment createTab(int index) {
		switch (index) {
			case 0:
				return new FoundPageFragment();
			case 1:
				return new DynamicPageFragment();
			case 2:
				return new DocPageFragment();
			default:
				return new HomePageFragment();
		}
	}

	private void showTab(int index) {
		// current starts at -1, so the first call always builds a transaction.
		if (index == current) return;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		if (current >= 0) {
			// 视图已建好：再次attach时沿用原视图和数据
			tabs[current].setUnreload();
			tran.detach(tabs[current]);
		}
		if (tabs[index] == null) {
			tabs[index] = createTab(index);
			tran.add(R.id.fragmentContainer, tabs[index], "tab" + index);
		} else {
			tran.attach(tabs[index]);
		}
		// commitNow applies the change before current is updated, so a later switch finds this
		// fragment already added or attached.
		tran.commitNow();
		current = index;
	}

}
