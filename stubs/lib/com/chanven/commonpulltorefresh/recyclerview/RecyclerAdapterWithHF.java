/*
 * Stand-in for CommonPullToRefresh's RecyclerAdapterWithHF (not served by any registry here): wraps
 * an adapter and puts header views before its items. Changes of the wrapped adapter are passed on.
 */
package com.chanven.commonpulltorefresh.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's adapter, which also takes footer views, this stub only puts header views
 * before the wrapped adapter's items and has no way to add footers.
 */
public class RecyclerAdapterWithHF extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_HEADER = Integer.MIN_VALUE;
	private final RecyclerView.Adapter adapter;
	private final List<View> headers = new ArrayList<View>();

	public RecyclerAdapterWithHF(RecyclerView.Adapter adapter) {
		this.adapter = adapter;
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart + headers.size(), itemCount);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyItemRangeInserted(positionStart + headers.size(), itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
			}
		});
	}

	public void addHeader(View view) {
		headers.add(view);
		notifyDataSetChanged();
	}

	public int getHeadSize() {
		return headers.size();
	}

	@Override
	public int getItemCount() {
		return headers.size() + adapter.getItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		if (position < headers.size()) return TYPE_HEADER + position;
		return adapter.getItemViewType(position - headers.size());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
			View header = headers.get(viewType - TYPE_HEADER);
			if (header.getLayoutParams() == null) {
				header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return new RecyclerView.ViewHolder(header) {
			};
		}
		return adapter.onCreateViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (position >= headers.size()) adapter.onBindViewHolder(holder, position - headers.size());
	}
}
