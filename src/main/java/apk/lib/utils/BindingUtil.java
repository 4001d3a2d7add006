package apk.lib.utils;

import android.app.Activity;
import android.view.View;

import apk.lib.activity.AbstractFragment;

import java.lang.reflect.Field;

/**
 * 按字段名绑定控件：字段名与R.id中的名字相同时，把找到的控件赋给该字段
 */
public class BindingUtil {

	public static void fragmentBinding(final AbstractFragment fragment, Class<?> rClass) {
		bind(fragment, new Finder() {
			public View find(int id) {
				return fragment.findViewById(id);
			}
		}, rClass);
	}

	public static void setContentView(final Activity activity, int layoutResId, Class<?> rClass) {
		activity.setContentView(layoutResId);
		bind(activity, new Finder() {
			public View find(int id) {
				return activity.findViewById(id);
			}
		}, rClass);
	}

	private interface Finder {
		View find(int id);
	}

	private static void bind(Object target, Finder root, Class<?> rClass) {
		Class<?> ids = null;
		for (Class<?> c : rClass.getClasses()) {
			if (c.getSimpleName().equals("id")) ids = c;
		}
		if (ids == null || root == null) return;
		for (Field field : target.getClass().getDeclaredFields()) {
			if (!View.class.isAssignableFrom(field.getType())) continue;
			try {
				int id = ids.getField(field.getName()).getInt(null);
				View view = root.find(id);
				if (view != null) {
					field.setAccessible(true);
					field.set(target, view);
				}
			} catch (NoSuchFieldException e) {
				// 没有同名id的字段不绑定
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
