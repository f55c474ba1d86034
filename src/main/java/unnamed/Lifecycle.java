package unnamed;

/**
 * Interface to be implemented by components with lifecycle of their own
 *
 */
public interface Lifecycle
{
	/**
	 * Starts component
	 */
	public void start();

	/**
	 * Stops component
	 */
	public void stop();

	/**
	 * Checks if component is running
	 *
	 * @return <code>true</code> if component is running, <code>false</code> otherwise
	 */
	public boolean isRunning();
}
