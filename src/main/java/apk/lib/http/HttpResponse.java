package apk.lib.http;

import apk.lib.coder.Typer;

import java.io.InputStream;
import java.util.Map;

/**
 * 请求响应
 */
public class HttpResponse {

	private String url;
	private Map<String, Typer> params;
	private String randomKey;
	private int status;
	private String contentType;
	private InputStream inputStream;
	private Exception exception;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, Typer> getParams() {
		return params;
	}

	public void setParams(Map<String, Typer> params) {
		this.params = params;
	}

	public String getRandomKey() {
		return randomKey;
	}

	public void setRandomKey(String randomKey) {
		this.randomKey = randomKey;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * 从Content-Type取字符集，没有时为UTF-8
	 */
	public String getCharset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) return part.substring(8).replace("\"", "").trim();
			}
		}
		return "UTF-8";
	}
}
