/*
 * Unit of work for ExecuterQueue; returning false from execute makes the queue put it back.
 */
package apk.lib.executor;

import java.io.Serializable;

public interface Commond extends Serializable {
	public String getOnlyAccessId();

	public boolean execute();
}
