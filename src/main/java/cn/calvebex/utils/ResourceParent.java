/*
 * Abstract base for classes that wrap an inflated layout. Subclasses fill in context, container
 * and rootView, and the helpers look up views and resources through them. rootView and context
 * must therefore be set before those helpers are called.
 */
package cn.calvebex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public  abstract class  ResourceParent {
		/** 上下文 */
		protected Context context;
		/** 根Layout对象容器 */
		protected ViewGroup container;
		/** 根Layout对象 */
		protected View rootView;
		@SuppressWarnings("unchecked")
		public <T> T findViewById(int id) {
			return (T)rootView.findViewById(id);
		}
		
		@SuppressWarnings("unchecked")
		public <T> T findViewById(View view, int id) {
			return (T)view.findViewById(id);
		}
		
		public Resources getResource() {
			return context.getResources();
		}
		
		public int getResourceColorById( int id){
			return getResource().getColor(id);
		}
		
		public View getRootView() {
			return rootView;
		}
	}
