package apk.lib.cache.impl;

import android.content.Context;

import apk.lib.cache.Cacher;
import apk.lib.utils.AndroidUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 磁盘流缓存：每个key一个文件，放在应用缓存目录的dirName下
 */
public class InputStreamDiskCache implements Cacher<String, InputStream> {

	private File dir;

	public InputStreamDiskCache(Context context, String dirName) {
		dir = new File(context.getCacheDir(), dirName);
		dir.mkdirs();
	}

	@Override
	public void storage(String key, InputStream in) {
		if (in == null || key == null) return;
		dir.mkdirs();
		File tmp = new File(dir, key + "." + Thread.currentThread().getId() + ".tmp");
		try {
			if (AndroidUtils.writeInputToOutput(in, new FileOutputStream(tmp), 1024, true)) {
				tmp.renameTo(new File(dir, key));
			}
		} catch (FileNotFoundException e) {
			// 目录不可写时不缓存
		} finally {
			tmp.delete();
		}
	}

	@Override
	public InputStream recovery(String key) {
		File file = new File(dir, key);
		try {
			return file.isFile() ? new FileInputStream(file) : null;
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 清空缓存
	 */
	public void fluchCache() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) f.delete();
		}
	}
}
