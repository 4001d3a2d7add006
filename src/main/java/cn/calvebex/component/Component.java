package cn.calvebex.component;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import apk.lib.coder.Typer;

import cn.calvebex.utils.ResourceParent;

/**
 * Base for a screen block built on one root view. Subclasses name the layout and look up their
 * child views in bindView. The root view, context and container fields are inherited.
 */
public abstract class Component extends ResourceParent{
	protected Activity activity;

	public Component(Activity mAct, Context mContext,
					 ViewGroup mContainer, View mRootView) {
		rootView = mRootView;
		context = mContext;
		container = mContainer;
		activity =mAct;
		// bindView runs inside the superclass constructor, before subclass field initializers run.
		// A subclass field with an initializer is reset after this call, so views must go into
		// fields declared without one.
		bindView(rootView);
	}

	public Component(Activity mAct, Context mContext,
					 ViewGroup mContainer, LayoutInflater inflat) {
		context = mContext;
		container = mContainer;
		activity =mAct;
		// getLayoutId is called during construction, so it must not read subclass state. With
		// false, the view is not added to the container; the caller attaches it.
		rootView = inflat.inflate(getLayoutId(), container, false);
		bindView(rootView);
	}

	/**
	 * Gets the value of context.
	 * @return the value of context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Sets the context.
	 * <p>You can use getContext() to get the value of context</p>
	 * @param context context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Gets the value of container.
	 * @return the value of container
	 */
	public ViewGroup getContainer() {
		return container;
	}

	/**
	 * Sets the container.
	 * <p>You can use getContainer() to get the value of container</p>
	 * @param container container
	 */
	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	/**
	 * Sets the rootView.
	 * <p>You can use getRootView() to get the value of rootView</p>
	 * @param rootView rootView
	 */
	public void setRootView(View rootView) {
		this.rootView = rootView;
	}

	public abstract void updateData(ArrayMap<String, Typer> bindingData);
	public abstract int getLayoutId();
	protected abstract void bindView(View rootView);
}
