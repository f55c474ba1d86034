/*
 * Pools connections to the CloudAdm administrative database and uses them to find an account by
 * name, check its subscription and engine, and open a connection to that account's own database.
 * Pool entries live in either idleConnections or activeConnections, keyed by id. Every change to
 * those maps and to creatingCount, nextId and closed happens under lock. getDatabase takes an idle
 * entry or creates one, runs the lookups with it, and hands it back through releaseDatabase in
 * finally. initialize fills the pool with initialSize entries and may start a checker thread,
 * evictIdle trims stale idle entries, and close empties both maps and marks the pool closed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import lombok.SneakyThrows;

/**
 * Default implementation of application database pool
 *
 */
class CloudAdmDbPool implements DatabasePool
{
	/**
	 * Max number of created connections with AppDb
	 */
	private int maxSize;

	/**
	 * Max time in seconds, when AppDb connection can be in idle state,
	 * if time is exceeded then connection can be closed
	 */
	private int idleTimeoutSeconds;

	/**
	 * The number of connections to create when the pool is initialized.
	 */
	private int initialSize;

	/**
	 * Next identifier by using when creating DB
	 */
	private Integer nextId = new Integer(0);
	/**
	 * Source of the size limits, the idle timeout, the CloudAdm driver and server settings, and
	 * the logger used throughout.
	 */
	DbPoolConfig config;
	/**
	 * Created at most once, by initialize, and only when idleTimeoutSeconds is positive; close
	 * stops it.
	 */
	private AliveCheckTask aliveChecker = null;

	/**
	 * List of unused, ready to use, connections with AppDb
	 */
	private HashMap idleConnections = new HashMap();

	/**
	 * List of used connections with AppDb
	 */
	private HashMap activeConnections = new HashMap();
	/**
	 * Counts entries being created outside the lock. They are added to activeConnections.size() in
	 * the limit check, so concurrent creations count toward maxSize.
	 */
	private int creatingCount = 0;
	/**
	 * Guards both maps, creatingCount, nextId and closed.
	 */
	private Object lock = new Object();
	/**
	 * Set only by close. Afterwards getDatabase throws, and releaseDatabase and initialize return
	 * early.
	 */
	private boolean closed = false;

	/**
	 * maxSize is forced above initialSize. With minConnections 5 and maxConnections 5 or less,
	 * maxSize becomes 15.
	 */
	public CloudAdmDbPool(DbPoolConfig config)
	{
		this.config = config;

		idleTimeoutSeconds = config.idleTimeoutSeconds;
		initialSize = config.minConnections;
		maxSize = config.maxConnections;

		if (maxSize <= initialSize)
		{
			maxSize = initialSize + 10;
		}
	}
 
    /**
     * Gets application database pool object
     *
     * @param dbName
     * @return application database pool object
     */
    @Override
    @SneakyThrows
    public PooledConnection getDatabase(String dbName)
    {
        // SneakyThrows lets this method throw checked Exception without declaring it, so callers
        // of DatabasePool.getDatabase can receive undeclared checked exceptions.
        CloudAdmPoolEntry entry = null;

        synchronized (lock)
        {
            if (closed)
            {
                throw new Exception("REST API - Zasob baz danych jest juz zamkniety");
            }

            // A call is refused only when nothing is idle and active plus in-creation entries
            // already reach maxSize. For example, with maxSize 15, 14 active entries and 1 being
            // created, the call is refused. If any idle entry exists, the limit is not checked at
            // all.
            if (idleConnections.isEmpty() && (activeConnections.size() + creatingCount) >= maxSize)
            {
                config.logger.log(Level.INFO, String.format(
                        "REST API - Brak wolnych polaczen do bazy CloudAdm, a nie mozna utworzyc nowego poniewaz osiagnieto max ilosc rownoczesnych polaczen, max=%d, uzywanych=%d, tworzonych=%d",
                        maxSize, activeConnections.size(), creatingCount));
                throw new Exception("Brak wolnych polaczen");
            }

            Iterator<Integer> keysIterator = idleConnections.keySet().iterator();
            // HashMap order is unspecified, so any idle entry may be picked. useCount is raised
            // before the move so that releaseDatabase can bring it back to zero.
            if (keysIterator.hasNext())
            {
                // get the first element from idle pool
                Integer key = (Integer) keysIterator.next();
                // get cached item
                entry = (CloudAdmPoolEntry) idleConnections.get(key);
                entry.useCount++;
                // move to active pool
                idleConnections.remove(key);
                activeConnections.put(key, entry);
            }

            // if connection is not ready to use
            if (entry == null)
            {
                // A creation slot is reserved while the lock is still held. It is given back below
                // whether creation fails or succeeds.
                creatingCount++;
            }
        }

        if (entry == null)
        {
            // create new cached item
            try
            {
                // Creation runs outside the lock so other callers are not blocked meanwhile. The
                // id 0 passed here is replaced from nextId once the entry is registered.
                entry = createEntry(0);
            }
            catch (Exception ex)
            {
                // Undoes the reservation so that a failed creation does not permanently lower the
                // usable capacity.
                synchronized (lock)
                {
                    creatingCount--;
                }
                throw ex;
            }
            boolean rejectNewConnection = false;

            synchronized (lock)
            {
                // The pool may have been closed while the entry was being created. In that case
                // the entry is never registered and no id is taken.
                if (closed) rejectNewConnection = true;
                else
                {
                    entry.id = nextId++;
                    entry.useCount++;
                    // move to active pool
                    activeConnections.put(entry.id, entry);
                    creatingCount--;
                    if (creatingCount < 0)
                    {
                        creatingCount = 0;
                    }

                    config.logger.log(Level.INFO, String.format(
                            "REST API [getDatabase] Dodane nowe polaczenie bazodanowe: max=%d; wolnych=%d; uzywanych=%d, tworzonych=%d",
                            maxSize, idleConnections.size(), activeConnections.size(), creatingCount));
                }
            }

            // A late entry is closed and null is returned instead of an exception. It is not
            // passed to releaseDatabase, because it was never put into activeConnections.
            if (rejectNewConnection)
            {
                entry.connection.close();
                return null;
            }
        }

        // The lookups run in a chain: the account by name, then the subscription by the account's
        // db id, then the engine definition by the rdbms id. Each missing record or rejected state
        // is logged and thrown, and the catch below replaces it with a generic exception.
        try {
            // get CloudAdm database
            DatabaseConfig account = entry.connection.loadByName(dbName);
            if (account == null) {
                String msg = " REST API [getDatabase] Nie znaleziono bazy wg podanej nazwy konta: " + dbName;
                config.logger.log(Level.INFO, msg);
                throw new Exception(msg);
            }

            // get subscription
            SubscriptionRecord subscription = entry.connection.loadCashDeskLimit(account.getDbId());
            if (subscription == null) {
                String msg = " REST API [getDatabase] Brak aktywnej subskrypcji dla konta: " + dbName;
                config.logger.log(Level.INFO, msg);
                throw new Exception(msg);
            }

            // check subscription's state
            if (subscription.state != 1 && subscription.state != 2) {
                // Only subscription states 1 and 2 pass. Any other value is logged together with
                // the account name before failing.
                String msg = " REST API [getDatabase] Nieprawidlowy stan subskrypcji dla konta: " + dbName + ", stan: " + subscription.state;
                config.logger.log(Level.INFO, msg);
                throw new Exception(msg);
            }

            // check service state
            if (!subscription.isServiceEnabled()) {
                String msg = " REST API [getDatabase] Nieprawidlowy stan uslugi dla konta: " + dbName + ", stan: " + subscription.terms.getServiceState();
                config.logger.log(Level.INFO, msg);
                throw new Exception(msg);
            }

            // get CloudAdm engine definition
            DatabaseServer rdbms = entry.connection.loadRecord(account.getRdbmsId().intValue());
            if (rdbms == null) {
                String msg = " REST API [getDatabase] Nie znaleziono definicji silnika bazy danych dla konta: " + dbName + ", stan: " + subscription.terms.getServiceState();
                config.logger.log(Level.INFO, msg);
                throw new Exception(msg);
            }

            // Both values stay empty when the engine type matches neither constant. openConnection
            // then calls Class.forName with an empty name, which throws ClassNotFoundException, so
            // the request fails.
            String driverClassName = "";
            String serverName = "";

            // driver and URL by engine type
            if (rdbms.getType().intValue() == DatabaseServer.TYPE_TWO) { // MS SQL
                driverClassName = "net.sourceforge.jtds.jdbc.Driver";
                serverName = "jdbc:jtds:sqlserver://" + rdbms.getUrl() + "/" + account.getSerialNumber();

            } else
            if (rdbms.getType().intValue() == DatabaseServer.TYPE_ONE) { // MariaDb
                driverClassName = "org.mariadb.jdbc.Driver";
                serverName = "jdbc:mariadb://" + rdbms.getUrl() + "/" + account.getSerialNumber()
                            + "?useUnicode=yes&characterEncoding=UTF-8";
            }

            // open connection
            AppPoolEntry appPoolEntry = openConnection(driverClassName, serverName,  account.getSerialNumber(),
                                                  account.getSerialNumber(), null);
            // The account serial number is passed as both user name and database name, and the id
            // is null, so the new entry's name ends in null. The accessor wraps that entry.
            return new AppDatabaseAccessor(appPoolEntry, null);

        } catch(Throwable thr) {
            // Every failure above, including the specific exceptions thrown by the checks, ends up
            // as this one message with no cause attached. The log lines written by the checks are
            // therefore the only place that shows the reason.
            throw new Exception(" REST API [TCMarketDbPool.getDatabase] Blad przy tworzeniu polaczenia bazodanowego");
        } finally {
            // release connection to CloudAdm db
            releaseDatabase(entry.id, false);
        }
    }

    /**
     * Removes one use of an active entry. When its useCount reaches zero, the entry leaves the
     * active map. It returns to idle only if it is not marked broken and its ping succeeds;
     * otherwise its connection is closed. Unknown ids are logged and ignored, and nothing happens
     * after close.
     */
    void releaseDatabase(Integer itemId, boolean isBroken) {
		synchronized (lock)
		{
			if (closed)
			{
				config.logger.log(Level.INFO, "REST API - Zasob baz danych jest juz zamkniety");
				return;
			}

			CloudAdmPoolEntry item = (CloudAdmPoolEntry) activeConnections.get(itemId);

			if (item == null)
			{
				config.logger.log(Level.SEVERE, "REST API - [releaseCloudAdmDatabase] Item with id=" + itemId + " is not found");
				return;
			}

			item.useCount--;

			// The ping runs on every release, even while other users remain. On success it
			// refreshes the last-used time from which evictIdle measures idleness.
			boolean aliveAndClean = item.ping();

			// Broken is sticky: once set, it keeps the entry from ever returning to the idle map.
			if (isBroken && !item.broken)
			{
				item.broken = true;
			}

			if (item.useCount == 0)
			{
				activeConnections.remove(itemId);

				if (!item.broken && aliveAndClean)
				{
					idleConnections.put(itemId, item);
				}
				else
				{
					item.connection.close();
				}
			}
		}
	}

	/**
	 * Initializes store with connections
	 *
	 * @throws Exception
	 */
	void initialize() throws Exception
	{
		// Creates initialSize entries while holding the lock, so getDatabase waits until this
		// finishes. If a creation throws, the exception propagates, the entries made so far stay
		// idle, and no checker thread is started.
		synchronized (lock)
		{
			if (closed) return;

			for (int i = 0; i < initialSize; ++i)
			{
				// This local variable shadows the field. The field is still incremented, so ids
				// assigned later by getDatabase do not repeat these.
				Integer nextId = this.nextId++;
				CloudAdmPoolEntry cacheItem = createEntry(nextId);
				idleConnections.put(nextId, cacheItem);
			}
		}

		// The checker thread is a daemon, so it does not keep the JVM running. It starts only when
		// an idle timeout is configured, and only once per pool.
		if (aliveChecker == null && idleTimeoutSeconds > 0)
		{
			aliveChecker = new AliveCheckTask(this);
			Thread checkerThread = new Thread(aliveChecker);
			checkerThread.setName("DbAliveCheckThread");
			checkerThread.setDaemon(true);
			checkerThread.start();
		}
	}

	/**
	 * Checks caches for idle connections and tries to close it
	 * if there is more idle connections then initial size
	 */
	final void evictIdle()
	{
		// Works in three phases. Under the lock, it collects idle entries older than the timeout
		// and removes them from the idle map. Outside the lock, it pings them and closes the dead
		// ones. Under the lock again, it puts survivors back while the idle map is below
		// initialSize and closes the rest.
		int sizeAll, newSizeAll = 0;
		int currentIdleIndex = 0;
		ArrayList candidateToClosing = new ArrayList();

		synchronized (lock)
		{
			sizeAll = activeConnections.size() + idleConnections.size();

			long currentTime = System.currentTimeMillis();
			Iterator<Integer> keysIterator = idleConnections.keySet().iterator();

			while (keysIterator.hasNext())
			{
				Integer next = (Integer) keysIterator.next();
				CloudAdmPoolEntry item = (CloudAdmPoolEntry) idleConnections.get(next);

				if (item != null)
				{
					// With idleTimeoutSeconds 60, an entry last used 61000 ms ago becomes a
					// candidate, while one used exactly 60000 ms ago does not, because the test is
					// strictly greater.
					long idleTime = currentTime - item.getLastUsed();
					long idleTimeout = idleTimeoutSeconds * 1000L;

					// if idle connection is older then idle timeout
					if (idleTime > idleTimeout)
					{
						candidateToClosing.add(item);
					}
				}
			}

			// try to move idle connections out of item
			for (int i = 0; i < candidateToClosing.size(); ++i)
			{
				CloudAdmPoolEntry item = (CloudAdmPoolEntry) candidateToClosing.get(i);
				// Removal happens in a separate loop, because removing entries during the keySet
				// iteration would make the iterator throw ConcurrentModificationException.
				idleConnections.remove(item.id);
			}
		}

		// check if connection is dead, to know it we must check it first
		for (int i = currentIdleIndex; i < candidateToClosing.size(); ++i)
		{
			CloudAdmPoolEntry item = (CloudAdmPoolEntry) candidateToClosing.get(i);

			// Pinging happens without the lock so that slow checks do not block getDatabase. The
			// candidates are in neither map meanwhile, so no caller can take them.
			if (!item.ping())
			{
				item.connection.close();
				// Stepping i back after a removal keeps the next element, which has shifted into
				// slot i, from being skipped.
				candidateToClosing.remove(i);
				--i;
			}
		}

		// move back alive idle connection connections(if needed) to idle pool and
		// close it if necessary
		synchronized (lock)
		{
			for (int i = 0; i < candidateToClosing.size(); ++i)
			{
				CloudAdmPoolEntry item = (CloudAdmPoolEntry) candidateToClosing.get(i);

				// For example, with initialSize 2, one entry already idle and three survivors, the
				// first survivor goes back and the other two are closed.
				if (idleConnections.size() < initialSize)
				{
					idleConnections.put(item.id, item);
				}
				else
				{
					item.connection.close();
				}
			}

			newSizeAll = activeConnections.size() + idleConnections.size();
		}

		// Logs only when the total number of pooled connections has changed.
		if (sizeAll != newSizeAll)
		{
			config.logger.log(Level.INFO, String.format(
				"REST API - Zmiana calkowitej ilosci polaczen bazodanowych z %d na %d",
				sizeAll, newSizeAll));
		}
	}

	/**
	 * Closes application databases pool and all connections with databases
	 */
	@Override
	public void close()
	{
		// The checker is stopped before the lock is taken. Connections of active entries are
		// closed too, so their current holders lose them, and later releaseDatabase calls only
		// log.
		if (aliveChecker != null)
		{
			aliveChecker.stop();
		}

		synchronized (lock)
		{
			Iterator<Integer> keysIterator = idleConnections.keySet().iterator();

			while (keysIterator.hasNext())
			{
				Integer next = (Integer) keysIterator.next();
				CloudAdmPoolEntry item = (CloudAdmPoolEntry) idleConnections.get(next);
				item.connection.close();
			}

			idleConnections.clear();
			keysIterator = activeConnections.keySet().iterator();

			while (keysIterator.hasNext())
			{
				Integer next = (Integer) keysIterator.next();
				CloudAdmPoolEntry item = (CloudAdmPoolEntry) activeConnections.get(next);
				item.connection.close();
			}

			activeConnections.clear();
			closed = true;
		}
	}


	/**
	 * Creates new entry in pool
	 *
	 * @param id
	 * @return new entry in pool
	 * @throws Exception
	 */
	private CloudAdmPoolEntry createEntry(Integer id) throws Exception
	{
		DbConnection cloudAdm = null;
		try
		{
			// Loading the driver class first lets a missing driver be logged separately from
			// connection failures.
			Class.forName(config.driverClassName);

 			config.logger.log(Level.SEVERE, "REST API Laczenie z baza CloudAdm: " +
				config.databaseName + ", " + config.serverName);
			DatabaseAccessor databaseManager = new DatabaseAccessor(config.driverClassName,
                                                                  config.userName,
                                                                  config.serverName,
                                                                  config.databaseName,
					config.logger);
            databaseManager.connect();
			// The name is built from the given id. getDatabase passes 0, so the entries it creates
			// all get the name ending in 0.
			String cloudAdmDbName = "TSinglePcmRestApiDb_" + id;

			// create new cached item
			CloudAdmPoolEntry item = new CloudAdmPoolEntry(this);
			item.id = id;
            item.connection = databaseManager;
			item.name = cloudAdmDbName;
			item.useCount = 0;

			return item;
		}
		catch (ClassNotFoundException ex)
		{
		 	config.logger.log(Level.SEVERE, "REST API Nie można załadować driver'a bazy Pc Market: '" + config.driverClassName + "'.", ex);
			throw new Exception(ex.getMessage(), ex);
		}
		catch (Throwable ex)
		{
 			config.logger.log(Level.SEVERE, "REST API Nie można ustanowić połączenia z bazą Pc Market.", ex);
			// Both catch blocks log and rethrow the problem as a plain Exception with the cause
			// attached.
			throw new Exception(ex.getMessage(), ex);
		}
		finally
		{
			if (cloudAdm != null) cloudAdm.close();
		}
	}


	/**
	 * Creates new entry in pool
	 *
	 * @param driverClassName
	 * @param serverName
	 * @param userName
	 * @param databaseName
	 * @param id
	 * @return new entry in pool
	 * @throws Exception
	 */
	private AppPoolEntry openConnection(String driverClassName, String serverName, String userName,
										String databaseName, Integer id) throws Exception
	{
		ConnectionFactory newConnection = null;
		DbConnection appDb = null;

		try
		{
			Class.forName(driverClassName);

			config.logger.log(Level.SEVERE, "REST API Laczenie z baza: " +
				databaseName + ", " + serverName);
			// Builds a connection factory for the account's database. Taking one connection from
			// it and running ConnectionInit makes connection or initialization problems surface
			// here instead of later.
			newConnection = DataSourceFactory.create(CredentialsChecker.createParams(serverName,
				userName, databaseName, "TSinglePcmRestApiDb"), 100, "[REST API]", 8, config.logger);
			String appDbName = "TPcmRestApiDb_" + id;

			appDb = newConnection.getConnection();
            ConnectionInit.init(appDb);

			// create new cached item
			AppPoolEntry item = new AppPoolEntry(this);
			item.id = id;
			item.connection = newConnection;
			item.name = appDbName;
			item.useCount = 0;

			return item;
		}
		catch (ClassNotFoundException ex)
		{
		 	config.logger.log(Level.SEVERE, "REST API Nie można załadować driver'a bazy Pc Market: '" + driverClassName + "'.", ex);
			throw new Exception(ex.getMessage(), ex);
		}
		catch (Throwable ex)
		{
 			config.logger.log(Level.SEVERE, "REST API Nie można ustanowić połączenia z bazą Pc Market.", ex);
			throw new Exception(ex.getMessage(), ex);
		}
		finally
		{
			// The connection used for that check is closed in finally, on success as well. The
			// entry keeps only the factory.
			if (appDb != null) appDb.close();
		}
	}
}
