/*
 * Checked exception that pairs a message with an underlying cause.
 */
package unnamed;

@SuppressWarnings("serial")
public class MigrationException extends Exception {
	public MigrationException(String msg, Throwable exc) {
		super(msg, exc);
	}
}
