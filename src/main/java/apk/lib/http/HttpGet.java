/*
 * HttpRequest whose method is GET and which carries no parameters.
 */
package apk.lib.http;

public class HttpGet extends HttpRequest {

	public HttpGet(String uri) {
		super(uri);
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

}
