/*
 * Reports whether any of the given permissions is not granted to the app.
 */
package cn.calvebex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检测
 */
public class PermissionsChecker {

	private final Context context;

	public PermissionsChecker(Context context) {
		// The application context is kept instead of the given one, so the checker holds no
		// activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * 是否缺少其中任一权限
	 */
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		// An empty list means nothing is missing.
		return false;
	}
}
