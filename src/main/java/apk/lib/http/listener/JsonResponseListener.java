/*
 * Listener whose result is a map parsed from a JSON body, with an optional cache set up through
 * the second constructor.
 */
package apk.lib.http.listener;

import android.support.v4.util.ArrayMap;

import apk.lib.cache.Cacher;
import apk.lib.coder.Typer;
import apk.lib.executor.ExecuterQueue;
import apk.lib.http.HttpResponse;
import apk.lib.utils.AndroidUtils;
import apk.lib.utils.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public abstract class JsonResponseListener extends AbstractHttpResponseListener<ArrayMap<String, Typer>> {

	public JsonResponseListener() {
	}

	public JsonResponseListener(ExecuterQueue exec, Cacher<String, ArrayMap<String, Typer>> cacher) {
		setCacheable(exec,cacher);
	}

	protected ArrayMap<String, Typer> parse(HttpResponse response) {
		// 将读取的Json数据存入缓冲
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// If writeInputToOutput returns false, or decoding or JSON parsing throws, parse
			// returns null, which success reports through fail.
			if (AndroidUtils.writeInputToOutput(response.getInputStream(), baos, 1024, false)) {
				// The charset comes from the response's content type; an unknown charset name
				// throws UnsupportedEncodingException.
				String json = new String(baos.toByteArray(), response.getCharset(response.getContentType()));
				return JSONParser.parser(json);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// 关闭缓冲输出流
			AndroidUtils.close(baos);
		}

		return null;
	}
}
