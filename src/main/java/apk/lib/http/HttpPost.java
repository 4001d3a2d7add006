/*
 * POST request that keeps its parameters in a HashMap, each value wrapped in a Typer;
 * getRequestParameters returns that map itself, and adding a repeated key replaces the earlier
 * value.
 */
package apk.lib.http;

import apk.lib.coder.Typer;

import java.util.HashMap;
import java.util.Map;

public class HttpPost extends HttpRequest implements NormalParameter {

	private HashMap<String, Typer> params = new HashMap<String, Typer>();

	public HttpPost(String uri) {
		super(uri);
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	public Map<String, Typer> getRequestParameters() {
		return this.params;
	}

	public void addRequestParameter(String key, Object value) {
		this.params.put(key, new Typer(value));
	}

}
