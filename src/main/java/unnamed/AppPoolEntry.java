package unnamed;

/**
 * Item of application databases pool
 *
 */
class AppPoolEntry
{
	/**
	 * Pool entry identifier
	 */
	Integer id;
	/**
	 * Pc Market Database connection
	 */
	ConnectionFactory connection;
	/**
	 * Pc Market Database name
	 */
	String name;
	/**
	 * Number of clients that use pool entry
	 */
	int useCount;
	/**
	 * If connection is broken
	 */
	boolean broken;
	/**
	 * Lock guarding the last use time
	 */
	private Object timestampLock;
	/**
	 * Time when connection was used
	 */
	private long lastUsed;
	/**
	 * Pool that have this item
	 */
	final CloudAdmDbPool owner;
 
	/**
	 * Starts with id 0, an empty name, no users and not broken; the last use time is taken at
	 * creation.
	 */
	AppPoolEntry(CloudAdmDbPool owner)
	{
		this.owner = owner;
		id = 0;
		name = "";
		useCount = 0;
		broken = false;
		timestampLock = new Object();
		lastUsed = System.currentTimeMillis();
	}
}
