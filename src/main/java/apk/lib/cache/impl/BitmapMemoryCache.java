package apk.lib.cache.impl;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import apk.lib.cache.Cacher;

/**
 * 内存图片缓存：按字节计的LRU，最多占可用内存的八分之一
 */
public class BitmapMemoryCache implements Cacher<String, Bitmap> {

	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	@Override
	public void storage(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) cache.put(key, bitmap);
	}

	@Override
	public Bitmap recovery(String key) {
		return key == null ? null : cache.get(key);
	}
}
