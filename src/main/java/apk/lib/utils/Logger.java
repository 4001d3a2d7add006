package apk.lib.utils;

import android.util.Log;

/**
 * 日志：以类名为标签
 */
public class Logger {

	private String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}

	public void e(String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public void e(Object msg) {
		if (msg instanceof Throwable) Log.e(tag, String.valueOf(msg), (Throwable) msg);
		else Log.e(tag, String.valueOf(msg));
	}

	public void d(String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
