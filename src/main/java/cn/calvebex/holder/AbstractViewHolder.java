/*
 * Base RecyclerView row holder. The constructor looks up child views through holderView. The
 * subclasses' getInstance factories then set container and context, and each row is filled through
 * onDataBind from a map of Typer values keyed by field name. Subclass click handling ends in
 * OnItemClick, which forwards a position to the registered listener.
 */
package cn.calvebex.holder;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import apk.lib.coder.Typer;
import apk.lib.utils.Logger;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

	private OnItemClickListener listener;
	private ViewGroup container;
	protected Context context;
	protected boolean hasHeader;
	
	protected Logger logger = Logger.getLogger(getClass());

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * holderView runs inside this constructor, before subclass field initializers and before
	 * setContext. Implementations must therefore read views from itemView and must not use
	 * context.
	 */
	public AbstractViewHolder(View itemView) {
		super(itemView);
		holderView();
	}

	public OnItemClickListener getOnItemListener() {
		return listener;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public ViewGroup getContainer() {
		return container;
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}
	
	public boolean isHasHeader() {
		return hasHeader;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	protected abstract void holderView();

	public abstract void onDataBind(ArrayMap<String, Typer> properties, int position);

	public View getView() {
		return itemView;
	}

	@SuppressWarnings("unchecked")
	protected <V> V findViewById(int id) {
		return (V) itemView.findViewById(id);
	}
	
	/**
	 * With a header, adapter position 3 is reported as item 2. Nothing is sent when no listener is
	 * set.
	 */
	protected void OnItemClick(int position) {
		if (getOnItemListener() != null) {
			// a header row shifts adapter positions by one
			if(hasHeader) {
				getOnItemListener().itemClick(position - 1);
			} else {
				getOnItemListener().itemClick(position);
			}
		}
	}
	
	public static interface OnItemClickListener {

		public void itemClick(int position);

	}
}
