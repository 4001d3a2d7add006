package apk.lib.executor;

import java.io.Serializable;

public abstract interface Commond extends Serializable {
	public abstract String getOnlyAccessId();

	/**
	 * Returning false makes ExecuterQueue put this command back into its queue.
	 */
	public abstract boolean execute();
}
