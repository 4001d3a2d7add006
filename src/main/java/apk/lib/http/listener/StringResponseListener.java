/*
 * Listener whose result is the response body decoded as text, with an optional cache of strings.
 */
package apk.lib.http.listener;

import apk.lib.cache.Cacher;
import apk.lib.executor.ExecuterQueue;
import apk.lib.http.HttpResponse;
import apk.lib.utils.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public abstract class StringResponseListener extends AbstractHttpResponseListener<String> {

	public StringResponseListener() {
	}

	public StringResponseListener(ExecuterQueue exec, Cacher<String, String> cacher) {
		setCacheable(exec, cacher);
	}

	protected String parse(HttpResponse response) {
		// 将读取的数据存入缓冲
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// On a failed copy or an unknown charset parse returns null, which success turns into
			// a fail call with an IOException.
			if (AndroidUtils.writeInputToOutput(response.getInputStream(), baos, 1024, false)) {
				return new String(baos.toByteArray(), response.getCharset(response.getContentType()));
			}
		} catch (UnsupportedEncodingException e) {
		} finally {
			// 关闭缓冲输出流
			AndroidUtils.close(baos);
		}

		return null;
	}
}
