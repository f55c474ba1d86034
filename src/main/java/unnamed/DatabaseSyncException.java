/*
 * Checked exception ParamDao throws when beginning a transaction fails.
 */
package unnamed;

@SuppressWarnings("serial")
public class DatabaseSyncException extends Exception {
	public DatabaseSyncException(String msg, Throwable exc) {
		super(msg,exc);
	}
	
}
