/*
 * Checked exception that carries a message together with its cause.
 */
package unnamed;

@SuppressWarnings("serial")
public class ConfigException extends Exception {
	public ConfigException(String message_, Throwable exc_) {
		super(message_, exc_);
	}
}
