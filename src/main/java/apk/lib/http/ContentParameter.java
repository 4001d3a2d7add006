/*
 * Supplies a request body as an InputStream.
 */
package apk.lib.http;

import java.io.InputStream;

public interface ContentParameter {

	public InputStream getContent();

}
