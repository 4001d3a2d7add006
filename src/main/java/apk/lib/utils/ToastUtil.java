package apk.lib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showShortToastByString(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToastByString(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
