package apk.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Android常用工具
 */
public class AndroidUtils {

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 连接类型：0 WIFI，1 移动网络，2 其它，-1 未连接
	 */
	public static int connectType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) return -1;
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return 0;
			case ConnectivityManager.TYPE_MOBILE:
				return 1;
			default:
				return 2;
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// 关闭失败时忽略
			}
		}
	}

	/**
	 * 输入流写到输出流
	 *
	 * @param closeStreams true时写完关闭两个流
	 * @return 成功为true；输入为null或出错为false
	 */
	public static boolean writeInputToOutput(InputStream in, OutputStream out, int bufferSize, boolean closeStreams) {
		if (in == null || out == null) return false;
		try {
			byte[] buffer = new byte[bufferSize];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (closeStreams) {
				close(in);
				close(out);
			}
		}
	}

	public static int sp2px(Context context, int sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int dip2px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getPublicDCIM() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
	}

	/**
	 * 在公共DCIM下建子目录并返回文件Uri
	 */
	public static Uri generatorSaveImageToDCIM(String[] subDirs, String fileName) {
		File dir = new File(getPublicDCIM());
		for (String sub : subDirs) dir = new File(dir, sub);
		dir.mkdirs();
		return Uri.fromFile(new File(dir, fileName));
	}
}
