/*
 * Stand-in for LitePal's LitePalApplication (LitePal is not served by any registry here).
 * Keeps the application context for DataSupport's database.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
