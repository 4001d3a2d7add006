/*
 * String cache on top of InputStreamDiskCache. storage Base64-encodes the value and writes it
 * under the key prefixed with "stringf". recovery copies the stored stream into memory and decodes
 * it. With a null disk cache, or no entry for the key, recovery returns null.
 */
package apk.lib.cache.impl;

import apk.lib.cache.Cacher;
import apk.lib.coder.StringCoder;
import apk.lib.utils.AndroidUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StringDiskCache implements Cacher<String, String> {

	private InputStreamDiskCache streamDiskCache;
	private final static String FLAG = "stringf";

	public StringDiskCache(InputStreamDiskCache streamDiskCache) {
		this.streamDiskCache = streamDiskCache;
	}

	@Override
	public void storage(String key, String v) {
		if (streamDiskCache != null) {
			String text = StringCoder.androidBase64Encode(v);
			byte[] bytes = text.getBytes();
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			// For example, key "token" is stored as "stringftoken", which keeps it apart from
			// JsonDiskCacher's "jsonf" entries.
			streamDiskCache.storage(FLAG + key, in);
		}
	}

	@Override
	public String recovery(String key) {
		String content = null;
		ByteArrayOutputStream out = null;
		if (streamDiskCache != null) {
			InputStream in = streamDiskCache.recovery(FLAG + key);
			if (in != null) {
				try {
					out = new ByteArrayOutputStream();
					if (AndroidUtils.writeInputToOutput(in, out, 1024, false)) {
						String base = new String(out.toByteArray());
						content = StringCoder.androidBase64Decode(base);
					}
				} finally {
					AndroidUtils.close(in);
					AndroidUtils.close(out);
				}
			}
		}
		return content;
	}
}
