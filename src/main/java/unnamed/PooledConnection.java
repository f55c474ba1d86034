package unnamed;

/**
 * Represents object from pool
 * 
 * This interface should be released after usage
 * 
 */
public interface  PooledConnection
{
	/**
	 * Gets connection
	 * 
	 * @return connection
	 */
	public DbConnection getConnection();

	/**
	 * Releases connection
	 */
	public void release();

	/**
	 * Returns the pair of License values for this connection.
	 */
	public DataPair getPair();

	public boolean matches(Credentials credentials);
}
