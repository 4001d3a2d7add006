package apk.lib.http;

import apk.lib.coder.Typer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * 请求：doRequest在工作线程同步执行，失败时把异常放入响应而不抛出
 */
public abstract class HttpRequest {

	private String uri;
	private String requestRandom = UUID.randomUUID().toString();

	public HttpRequest(String uri) {
		this.uri = uri;
	}

	protected abstract HttpMethod getMethod();

	public String getUri() {
		return uri;
	}

	public String getRequestRandom() {
		return requestRandom;
	}

	public HttpResponse doRequest() throws InterruptedException {
		HttpResponse resp = new HttpResponse();
		resp.setUrl(uri);
		resp.setRandomKey(requestRandom);
		if (this instanceof NormalParameter) resp.setParams(((NormalParameter) this).getRequestParameters());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(getMethod().name());
			if (getMethod() == HttpMethod.POST) {
				conn.setDoOutput(true);
				writeBody(conn);
			}
			int status = conn.getResponseCode();
			resp.setStatus(status);
			resp.setContentType(conn.getContentType());
			if (status >= 400) {
				resp.setInputStream(conn.getErrorStream());
				resp.setException(new IOException("HTTP " + status));
			} else {
				resp.setInputStream(conn.getInputStream());
			}
		} catch (IOException e) {
			resp.setException(e);
		}
		return resp;
	}

	/**
	 * 表单方式写出参数
	 */
	protected void writeBody(HttpURLConnection conn) throws IOException {
		StringBuilder body = new StringBuilder();
		if (this instanceof NormalParameter) {
			for (Map.Entry<String, Typer> e : ((NormalParameter) this).getRequestParameters().entrySet()) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue().getString(), "UTF-8"));
			}
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = conn.getOutputStream();
		out.write(bytes);
		out.close();
	}
}
