package unnamed;

/**
 * Interface of application component
 * 
 * Responsible for database connections management
 * 
 */
public interface  DatabasePool
{
	/**
	 * Gets application database pool object
	 * 
	 * @return application database pool object
	 */
	public PooledConnection getDatabase(String name);

	/**
	 * Closes database pool
	 */
	public void close();
}
