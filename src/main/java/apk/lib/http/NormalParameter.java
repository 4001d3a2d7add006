/*
 * Implemented by requests that carry key-value parameters wrapped in Typer.
 */
package apk.lib.http;

import apk.lib.coder.Typer;

import java.util.Map;

/**
 * <p>
 * 携带参数
 * </p>
 *
 */
public interface NormalParameter {
	Map<String, Typer> getRequestParameters();

	void addRequestParameter(String key, Object value);

}
