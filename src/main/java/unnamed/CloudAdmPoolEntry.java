package unnamed;

/**
 * Item of application databases pool
 *
 */
class CloudAdmPoolEntry
{
    /**
     * Pool entry identifier
     */
    Integer id;

    /**
     * CloudAdm Database connection
     */
    DatabaseAccessor connection;

    /**
     * CloudAdm Database name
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
     * Creates new pool entry
     *
     * @param owner
     */
    CloudAdmPoolEntry(CloudAdmDbPool owner)
    {
        this.owner = owner;

        id = 0;
        name = "";
        useCount = 0;

        broken = false;
        timestampLock = new Object();
        lastUsed = System.currentTimeMillis();
    }

    /**
     * Gets time when entry was last used
     *
     * @return time when entry was last used
     */
    long getLastUsed()
    {
        // Reads under the same lock ping writes with, so the value is never read while a ping is
        // updating it.
        synchronized (timestampLock)
        {
            return lastUsed;
        }
    }

    /**
     * Pings entry, if entry is alive, then its timestamp is being modified
     *
     * @return <code>true</code> if entry is alive, <code>false</code> otherwise
     */
    boolean ping()
    {
        // Holds the timestamp lock for the whole connection check, so getLastUsed waits for a ping
        // in progress. Any Throwable from the check counts as not alive and leaves the timestamp
        // unchanged.
        synchronized (timestampLock)
        {
            boolean isAlive = false;
            DbConnection appDb = null;

            try
            {
                connection.checkConnection();
                lastUsed = System.currentTimeMillis();
                isAlive = true;

            }
            catch (Throwable ex)
            {

            }
            finally
            {
                if (appDb != null) appDb.close();
            }

            return isAlive;
        }
    }
}
