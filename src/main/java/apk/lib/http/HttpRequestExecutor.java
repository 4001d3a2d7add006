/*
 * Runs HttpRequests on ThreadExecutor and routes each result to the listener registered for it.
 * doRequest stores the listener under the request's random key and then passes the request to
 * action. doInBackground looks the listener up by that key and builds an HttpResponse. It then
 * either records a connection failure, lets the listener intercept, or performs the request and
 * has the listener read the body. onPostExecute removes the listener by the response's key and
 * calls doIntercept, success or fail.
 */
package apk.lib.http;

import android.content.Context;

import apk.lib.executor.ThreadExecutor;
import apk.lib.utils.AndroidUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * 请求执行器
 * <p>
 * <p>
 * 请注意AndroidManifest.xml加入网络请求权限
 */
public class HttpRequestExecutor extends ThreadExecutor<HttpRequest, Void, HttpResponse> {

    // 已做监听的请求
    private HashMap<String, HttpResponseListener> responseListenerMap = new HashMap<String, HttpResponseListener>();

    // Context
    private Context context;

    public HttpRequestExecutor(Context context) {
        this.context = context;
    }

    /**
     * 执行请求
     *
     * @param request  请求
     * @param listener 响应监听器
     */
    public void doRequest(HttpRequest request, HttpResponseListener listener) {
        // The listener is stored first so that doInBackground can find it by this key.
        responseListenerMap.put(request.getRequestRandom(), listener);
        action(request);
    }

    protected void onPostExecute(HttpResponse result) {
        if (result != null) {
            // remove drops the entry, so a listener is notified once for its result, and a key
            // with no listener is ignored.
            HttpResponseListener listener = this.responseListenerMap.remove(result.getRandomKey());
            if (listener != null) {
                if (listener.isIntercept()) {
                    listener.doIntercept(result.getUrl(), result.getParams());
                } else if (result.getException() == null) {
                    listener.success(result);
                } else {
                    listener.fail(result.getUrl(), result.getParams(), result.getException());
                }
            }
        }
    }

    protected HttpResponse doInBackground(HttpRequest request) throws InterruptedException {
        String randomKey = request.getRequestRandom();
        HttpResponseListener listener = responseListenerMap.get(randomKey);
        HttpResponse resp = new HttpResponse();
        resp.setUrl(request.getUri());
        if (request instanceof NormalParameter) resp.setParams(((NormalParameter) request).getRequestParameters());
        resp.setRandomKey(randomKey);
        if (!AndroidUtils.isNetworkConnected(context)) {// 网络不可用
            resp.setRandomKey(request.getRequestRandom());
            if (this instanceof NormalParameter) resp.setParams(((NormalParameter) this).getRequestParameters());

            resp.setException(new IOException("Un connect."));
        } else if (request != null) {
            if (!listener.intercept(request)) {// 没有拦截器时发起请求
                // The response returned by doRequest replaces the one built above, so its URL,
                // parameters and key come from doRequest.
                resp = request.doRequest();// 请求后返回的数据
                listener.readData(resp);// 读取数据

                AndroidUtils.close(resp.getInputStream());
                resp.setInputStream(null);
            }
        }

        return resp;
    }

}
