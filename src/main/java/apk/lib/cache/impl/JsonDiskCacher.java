/*
 * Disk cache for parsed JSON maps that saves only the map's "src_json" source text. The text is
 * Base64-encoded and written through InputStreamDiskCache under the key prefixed with "jsonf".
 * recovery reads the bytes back, decodes them and reparses them with JSONParser. With a null disk
 * cache, storage does nothing and recovery returns null.
 */
package apk.lib.cache.impl;

import android.support.v4.util.ArrayMap;

import apk.lib.cache.Cacher;
import apk.lib.coder.StringCoder;
import apk.lib.coder.Typer;
import apk.lib.utils.AndroidUtils;
import apk.lib.utils.JSONParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;

public class JsonDiskCacher implements Cacher<String, ArrayMap<String, Typer>> {

	private InputStreamDiskCache streamDiskCache;
	private final static String FLAG = "jsonf";
	
	public JsonDiskCacher(InputStreamDiskCache streamDiskCache) {
		this.streamDiskCache = streamDiskCache;
	}

	@Override
	public void storage(String key, ArrayMap<String, Typer> json) {
		if (streamDiskCache != null) {
			// The map must contain a "src_json" entry; otherwise get returns null and getString()
			// throws.
			String text = json.get("src_json").getString();
			// Empty text and an empty object "{}" are skipped, so recovery for that key keeps
			// returning whatever was stored before, or null.
			if (text.equals("") || text.equals("{}")) {
				return;
			}
			text = StringCoder.androidBase64Encode(text);
			byte[] bytes = text.getBytes();
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			// The prefix separates these entries from StringDiskCache's "stringf" ones in a shared
			// store; for example, key "user" becomes "jsonfuser".
			streamDiskCache.storage(FLAG+key, in);
		}
	}

	@Override
	public ArrayMap<String, Typer> recovery(String key) {
		ArrayMap<String, Typer> map = null;
		if (streamDiskCache != null) {
			InputStream in = streamDiskCache.recovery(FLAG+key);
			ByteArrayOutputStream out = null;
			if (in != null) {
				try {
					out = new ByteArrayOutputStream();
					// When the copy reports failure, map stays null, so the caller sees a miss.
					if (AndroidUtils.writeInputToOutput(in, out, 1024, false)) {
						String base = new String(out.toByteArray());
						String text = StringCoder.androidBase64Decode(base);
						map = JSONParser.parser(text);
					}
				} catch (JSONException e) {
					// unparsable cache entry: treated as a cache miss
				}finally{
					AndroidUtils.close(in);
					AndroidUtils.close(out);
				}
			}
		}
		return map;
	}
}
