package apk.lib.http;

public enum HttpMethod {
	GET, POST
}
