/*
 * Base listener that turns an HTTP response into a typed result and can cache that result. The
 * executor calls intercept, then readData, which stores parse's result in the content field and
 * closes the stream, and later success or fail. success passes content to onSuccess. When an
 * ExecuterQueue has been set, it also queues a command that stores the result under an MD5 key
 * built from the URL and parameters. Because content is a single field, an instance holds the
 * result of the last response it read.
 */
package apk.lib.http.listener;

import apk.lib.cache.Cacher;
import apk.lib.coder.StringCoder;
import apk.lib.coder.Typer;
import apk.lib.executor.Commond;
import apk.lib.executor.ExecuterQueue;
import apk.lib.http.HttpRequest;
import apk.lib.http.HttpResponse;
import apk.lib.http.HttpResponseListener;
import apk.lib.utils.AndroidUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public abstract class AbstractHttpResponseListener<T> implements HttpResponseListener {

	private boolean intercept;
	// 缓存管理器接口(可选)
	protected Cacher<String, T> cacher;
	protected T content;
	//指令队列执行器
	protected ExecuterQueue executer;
	/**
	 * 设置内容缓存管理
	 * 
	 * @param executer
	 * @param cacher
	 */
	public void setCacheable(ExecuterQueue executer, Cacher<String, T> cacher) {
		this.cacher = cacher;
		this.executer=executer;
	}

	/**
	 * 数据缓存
	 * 
	 * @param cacher
	 * @param params
	 * @param key
	 * @param result
	 */
	protected void cacherData(Cacher<String, T> cacher, Map<String, Typer> params, String key, T result) {

		cacher.storage(key, result);
	}

	/**
	 * 缓存读取
	 * 
	 * @return 无缓存管理则为null
	 */
	protected T recoveryResult(String key) {

		// Without setCacheable, cacher is null and every lookup returns null.
		return (cacher == null ? null : cacher.recovery(key));
	}

	/**
	 * 读取数据
	 * @param response:请求相应
	 */
	public void readData(HttpResponse response) {
		//解析好的参数数据
		content = parse(response);
		
		//关闭数据输入流
		AndroidUtils.close(response.getInputStream());
		response.setInputStream(null);
	}

	/**
	 * 解析成功则回调并缓存，否则按失败处理
	 */
	public void success(final HttpResponse response) {
		if (content != null) {
			// 回调
			onSuccess(content);

			if (executer != null) {
				// Copied into a final local so the queued command keeps this value even if a later
				// readData overwrites content.
				final T result = content;
				// 缓存队列信息
				executer.putCommond(new Commond() {

					private static final long serialVersionUID = 830344548396229475L;

					@Override
					public String getOnlyAccessId() {
						return response.getRandomKey();
					}

					@Override
					public boolean execute() {
						// result is this response's content, taken when queued. Once cached the
						// command is done: false would make ExecuterQueue queue it again.
						cacherData(cacher, response.getParams(), buildCacheKey(response.getUrl(), response.getParams()), result);
						return true;
					}
				});
			}
		} else {
			// A null content from parse is reported as a failure with an IOException.
			fail(response.getUrl(), response.getParams(), new IOException("连接超时"));
		}
	}

	public String buildCacheKey(String url, Map<String, Typer> params) {

		return buildCacheKeyByStatic(url, params);
	}

	public static final String buildCacheKeyByStatic(String url, Map<String, Typer> params) {

		StringBuilder builder = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			Set<String> keys = params.keySet();
			// Pairs are appended as key=value in the map's iteration order with no separator, so
			// url "/x" with {a=1} gives "/xa=1" before hashing.
			for (String key : keys) {
				builder.append(key).append("=").append(params.get(key).getString());
			}
		}
		String s = builder.toString();

		return StringCoder.MD5(s);
	}

	protected abstract T parse(HttpResponse response);

	protected abstract void onSuccess(T result);

	/**
	 * 拦截前面的缓存地址是否存在，如果存在则缓存中抓去
	 * 
	 * @param req 请求
	 * @return true拦截
	 */
	protected boolean interceptRequest(HttpRequest req) {

		// By default no request is intercepted; a subclass can return true here to skip the
		// network request.
		return false;
	}

	/**
	 * 拦截
	 */
	public boolean intercept(HttpRequest req) {
		// The result is kept so that isIntercept gives the same answer later, in onPostExecute.
		this.intercept = interceptRequest(req);

		return intercept;
	}

	/**
	 * 是否被拦截
	 */
	public boolean isIntercept() {

		return this.intercept;
	}

	/**
	 * 若被拦截则做的事情
	 */
	public void doIntercept(String url, Map<String, Typer> params) {
	}

	/**
	 * 失败后
	 */
	public void fail(String url, Map<String, Typer> params, Exception e) {

	}
}
