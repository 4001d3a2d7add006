package apk.lib.http;

import apk.lib.coder.Typer;

import java.util.Map;

/**
 * HttpRequestExecutor calls intercept and readData in doInBackground, then isIntercept with
 * doIntercept, success or fail in onPostExecute.
 */
public interface HttpResponseListener {

	/**
	 * 拦截并接受结果<br />
	 * 多用于缓存直接读取等操作
	 * 
	 * @param request 请求
	 * @return true被拦截
	 */
	boolean intercept(HttpRequest request);

	/**
	 * 是否被拦截
	 * 
	 * @return true被拦截
	 */
	boolean isIntercept();

	/**
	 * 执行拦截后的操作
	 * 
	 * @param url 地址
	 * @param params 参数
	 */
	void doIntercept(String url, Map<String, Typer> params);

	/**
	 * 读取数据 等到读取成功后会回调{@linkplain HttpResponseListener#success(HttpResponse)}方法
	 * 
	 * @param response:请求相应
	 * @see {@link apk.lib.http.listener.AbstractHttpResponseListener#readData(HttpResponse)}
	 */
	void readData(HttpResponse response);

	/**
	 * 读取数据、缓存数据后
	 * @param response 请求相应
	 */
	void success(HttpResponse response);

	/**
	 * 失败后
	 * @param url 地址
	 * @param params 参数
	 * @param e 异常
	 */
	void fail(String url, Map<String, Typer> params, Exception e);
}
