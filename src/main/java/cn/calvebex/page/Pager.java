/*
 * Base for pages that own a view tree. A constructor stores the context and container, takes the
 * root view either from the subclass's inflat or from the caller, then calls viewBind on it.
 * updateDataChange is where subclasses take new data.
 */
package cn.calvebex.page;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import apk.lib.coder.Typer;

import cn.calvebex.utils.ResourceParent;

/**
 * 页面基类
 */
public abstract class Pager extends ResourceParent
{

	/**
	 * @param context 页面上下文
	 * @param container 页面容器
	 */
	public Pager(Context context,ViewGroup container)
	{
		this.context = context;
		this.container = container;
		LayoutInflater inflater=LayoutInflater.from(context);
		// inflat and viewBind run inside this constructor, before a subclass's field initializers
		// and constructor body. A subclass field with an initializer would therefore overwrite
		// what viewBind set.
		rootView = inflat(inflater,container);
		viewBind(rootView);
	}
	
	/**
	 * @param context 页面上下文
	 * @param container 页面容器
	 * @param rootView 原始视图
	 */
	public Pager(Context context,ViewGroup container,View rootView)
	{ 
		this.context = context;
		this.container = container;
		this.rootView = rootView;
		viewBind(rootView);
	}

	public View getView()
	{
		return this.rootView;
	}
	public Context getContext()
	{
		return context;
	}
	public View getContainer()
	{
		return container;
	}
	protected abstract View inflat(LayoutInflater inflater,ViewGroup container);
	protected abstract void viewBind(View rootView);
	public abstract void updateDataChange(ArrayMap<String,Typer> data);
}
