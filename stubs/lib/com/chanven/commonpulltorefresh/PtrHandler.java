/*
 * Stand-in for CommonPullToRefresh's PtrHandler (not served by any registry here).
 */
package com.chanven.commonpulltorefresh;

import android.view.View;

public interface PtrHandler {

	/** May the content be refreshed now, by a pull down? */
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	/** A pull down was released: refresh, then call frame.refreshComplete(). */
	void onRefreshBegin(PtrFrameLayout frame);
}
