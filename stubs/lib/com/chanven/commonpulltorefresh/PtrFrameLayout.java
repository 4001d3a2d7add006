/*
 * Stand-in for CommonPullToRefresh's PtrFrameLayout (not served by any registry here): a frame
 * around one content view, a RecyclerView here. Pulling the content down from its top, past a
 * threshold, starts a refresh through the PtrHandler; scrolling or dragging at the end of the list
 * while load-more is enabled asks the LoadMoreHandler for the next page, once, until
 * loadMoreComplete.
 */
package com.chanven.commonpulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {

	public interface LoadMoreHandler {
		void loadMore();
	}

	private PtrHandler ptrHandler;
	private LoadMoreHandler loadMoreHandler;
	private boolean loadMoreEnable;
	private boolean loadingMore;
	private boolean noMoreData;
	private boolean refreshing;
	private float downY;
	private boolean pulling;

	public PtrFrameLayout(Context context) {
		super(context);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View content = getContent();
		if (content instanceof RecyclerView) {
			((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					if (dy > 0) tryLoadMore(recyclerView);
				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					// a drag at the end of a list too short to scroll
					if (newState == RecyclerView.SCROLL_STATE_IDLE) tryLoadMore(recyclerView);
				}
			});
		}
	}

	private View getContent() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private void tryLoadMore(RecyclerView recyclerView) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (!loadMoreEnable || loadingMore || noMoreData || loadMoreHandler == null || adapter == null
				|| adapter.getItemCount() == 0 || recyclerView.canScrollVertically(1)) return;
		loadingMore = true;
		loadMoreHandler.loadMore();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = getContent();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!refreshing && ptrHandler != null && content != null && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
						&& !content.canScrollVertically(-1) && ptrHandler.checkCanDoRefresh(this, content, null)) {
					pulling = true;
				}
				break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) return super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			pulling = false;
			if (ev.getY() - downY > getHeight() / 6f) {
				refreshing = true;
				ptrHandler.onRefreshBegin(this);
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			pulling = false;
		}
		return true;
	}

	public void setPtrHandler(PtrHandler ptrHandler) {
		this.ptrHandler = ptrHandler;
	}

	public void refreshComplete() {
		refreshing = false;
		noMoreData = false;
	}

	public void setLoadMoreEnable(boolean loadMoreEnable) {
		this.loadMoreEnable = loadMoreEnable;
	}

	public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
		this.loadMoreHandler = loadMoreHandler;
	}

	/** The page asked for has arrived; hasMore false means the end was reached. */
	public void loadMoreComplete(boolean hasMore) {
		loadingMore = false;
		noMoreData = !hasMore;
	}

	public void setNoMoreData() {
		loadingMore = false;
		noMoreData = true;
	}
}
