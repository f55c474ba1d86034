/*
 * Keeps a bounded set of connection factories in an idle map and a busy map keyed by integer id,
 * all guarded by one lock. getDatabase reuses an idle entry or, while under the maximum, builds a
 * new one outside the lock, with pendingCount reserving its slot. The returned accessor's handle
 * calls releaseConnection, which lowers the use count and either moves the entry back to idle or
 * closes it if it is marked corrupted or fails a ping. initialize pre-creates minConnections and
 * may start a checker thread that periodically calls evictIdleConnections. close closes every
 * entry and makes later requests fail.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

class ConnectionPool implements DatabasePool {

	RestDbPoolConfig config;
	private int idleTimeoutSeconds;
	private int minConnections;
	private int maxConnections;
	private HashMap<Integer, PooledConnection2> idleConnections; 
	private HashMap<Integer, PooledConnection2> busyConnections; 
	private int pendingCount;
	private Integer nextConnectionId;
	private Object lock;
	private PoolAliveCheckTask aliveChecker;
	private boolean closed;
	
	public ConnectionPool(RestDbPoolConfig config) {
		
		nextConnectionId = 0;
		aliveChecker = null;
		
		this.config = config;
		this.idleConnections = new HashMap<Integer, PooledConnection2>();
		this.busyConnections = new HashMap<Integer, PooledConnection2>();
		this.pendingCount = 0;
		this.lock = new Object();
		this.closed = false;
		this.idleTimeoutSeconds = config.idleTimeoutSeconds;
		this.minConnections = config.minConnections;
		this.maxConnections = config.maxConnections;
		// A maximum not above the minimum is replaced by min + 10; for example, min 5 and max 3
		// give max 15.
		if (this.maxConnections <= this.minConnections) {
			this.maxConnections = this.minConnections + 10;
		}
	}
	
	@Override
	public PooledConnection getDatabase(final String dbName) {
		try {
			PooledDatabaseAccessor accessor = null;
			synchronized (lock) {
				if (this.closed) {
					throw new Exception("REST API - Zasob baz danych jest juz zamkniety");
				}
				if (this.idleConnections.isEmpty()) {
					int used = this.busyConnections.size();
					// Pending creations count against the limit, so concurrent callers cannot
					// overshoot it; for example, max 10 with 8 busy and 2 pending fails at once.
					// The check only runs when no idle entry exists, because reusing one adds no
					// connection.
					if (used + this.pendingCount >= this.maxConnections) {
						this.config.logger.log(
								Level.INFO, 
								String.format("REST API - Brak wolnych polaczen, a nie mozna utworzyc nowego " +
										"poniewaz osiagnieto max ilosc rownoczesnych polaczen, max=%d, uzywanych=%d, tworzonych=%d",
										this.maxConnections, used, this.pendingCount));
						throw new Exception("Brak wolnych polaczen");
					}
				}
				
				// HashMap order is unspecified, so whichever idle entry the iteration yields first
				// is reused.
				final Iterator<Integer> iterator = this.idleConnections.keySet().iterator();
				if (iterator.hasNext()) {
					final Integer key = iterator.next();
					final PooledConnection2 item = this.idleConnections.get(key);
					item.useCount += 1;
					this.idleConnections.remove(key);
					this.busyConnections.put(key, item);
					ConnectionHandle handle = new ConnectionHandle(this, item.id, this);
					accessor = new PooledDatabaseAccessor(item, handle);
				}
				
				if (accessor != null) {
					return accessor;
				}
				
				// The slot is reserved before the lock is left, so the slow connect below does not
				// block other callers.
				this.pendingCount += 1;
			}
			
			final PooledConnection2 item;
			try {
				// The id passed here is a placeholder; the real id is assigned under the lock once
				// the connection exists.
				item = this.createConnection(0);
			} catch (Throwable e) {
				synchronized (lock) {
					// The reservation is undone on failure; otherwise the slot would stay counted
					// as pending.
					this.pendingCount -= 1;
				}
				throw e;
			}
			
			synchronized (lock) {
				// If close ran during creation, the new factory is closed and no accessor is
				// handed out.
				if (this.closed) {
					item.source.close();
					return null;
				}
				Integer id = nextConnectionId;
				nextConnectionId += 1;
				item.id = id;
				item.useCount += 1;
				this.busyConnections.put(item.id, item);
				this.pendingCount -= 1;
				if (this.pendingCount < 0) {
					this.pendingCount = 0;
				}
				this.config.logger.log(
						Level.INFO, 
						String.format("REST API [getDatabase] Dodane nowe polaczenie bazodanowe: " + 
								"max=%d; wolnych=%d; uzywanych=%d, tworzonych=%d",
								this.maxConnections, this.idleConnections.size(), this.busyConnections.size(), this.pendingCount));
				ConnectionHandle handle = new ConnectionHandle(this, item.id, this);
				return new PooledDatabaseAccessor(item, handle);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	
	/**
	 * Reached through ConnectionHandle.stop. The corrupted flag sticks once set, and the entry
	 * leaves the busy map only when its use count reaches zero. The ping here also refreshes the
	 * entry's last-used time, so a released entry starts its idle timeout afresh.
	 */
	void releaseConnection(final Integer id, boolean corrupted) {
		synchronized (lock) {
			if (this.closed) {
				this.config.logger.log(Level.INFO, "REST API - Zasob baz danych jest juz zamkniety");
				return;
			}
			PooledConnection2 item = (PooledConnection2)this.busyConnections.get(id);
			if (item == null) {
				this.config.logger.log(Level.SEVERE, "REST API - [releaseDatabase] Item with id="+id+" is not found");
			}
			item.useCount -= 1;
			boolean isNotDead = item.ping();
			if (corrupted && !item.corrupted) {
				item.corrupted = true;
			}
			if (item.useCount == 0) {
				this.busyConnections.remove(id);
				if (item.corrupted || !isNotDead) {
					item.source.close();
				} else {
					this.idleConnections.put(id, item);
				}
			}
		}
	}
		
	/**
	 * Creates minConnections entries with fresh ids while holding the lock; any failure propagates
	 * and stops further creation. The checker thread starts only once, only when
	 * idleTimeoutSeconds is positive, and as a daemon.
	 */
	void initialize() throws Exception {
		synchronized (lock) {
			if (this.closed) {
				return;
			}
			for (int i = 0; i < this.minConnections; ++i) {
				Integer id = nextConnectionId;
				nextConnectionId += 1;
				final PooledConnection2 item = this.createConnection(id);
				this.idleConnections.put(id, item);
			}
		}
		
		if (this.aliveChecker == null && this.idleTimeoutSeconds > 0) {
			this.aliveChecker = new PoolAliveCheckTask(this);
			Thread thread = new Thread(this.aliveChecker);
			thread.setName("DbAliveCheckThread");
			thread.setDaemon(true);
			thread.start();
		}
	}
	
	/**
	 * Works in three phases so that slow pings stay outside the lock. It collects and removes
	 * entries idle longer than idleTimeoutSeconds, pings them unlocked and closes the dead ones,
	 * then puts survivors back only while the idle map is below minConnections, closing the rest.
	 * For example, with min 2, one fresh idle entry and three stale live ones, the first stale one
	 * returns and the other two are closed.
	 */
	final void evictIdleConnections() {
		int connectionCountBefore = 0;
		int connectionCountAfter = 0;
		ArrayList<PooledConnection2> idleList = new ArrayList<PooledConnection2>();
		synchronized (lock) {
			connectionCountBefore = this.busyConnections.size() + this.idleConnections.size();
			long now = System.currentTimeMillis();
			for (Integer key : this.idleConnections.keySet()) {
				PooledConnection2 item = this.idleConnections.get(key);
				if (item != null) {
					if (now - item.getLastUsedMillis() > this.idleTimeoutSeconds * 1000L) {
						idleList.add(item);
					}
				}
			}
			for (int v = 0; v < idleList.size(); ++v) {
				PooledConnection2 item = idleList.get(v);
				this.idleConnections.remove(item.id);
			}
		}
		for (int j = 0; j < idleList.size(); ++j) {
			final PooledConnection2 item = idleList.get(j);
			if (!item.ping()) {
				item.source.close();
				// Decrementing j after the removal keeps the element that shifted into slot j from
				// being skipped.
				idleList.remove(j);
				j--;
			}
		}
		synchronized (lock) {
			for (int v = 0; v < idleList.size(); ++v) {
				final PooledConnection2 item = idleList.get(v);
				if (this.idleConnections.size() < this.minConnections) {
					this.idleConnections.put(item.id, item);
				} else {
					item.source.close();
				}
			}
			connectionCountAfter = this.busyConnections.size() + this.idleConnections.size();
		}
		if (connectionCountBefore != connectionCountAfter) {
			this.config.logger.log(
					Level.INFO, 
					String.format("REST API - Zmiana calkowitej ilosci polaczen bazodanowych z %d na %d", 
							connectionCountBefore, connectionCountAfter));
		}
	}

	@Override
	public void close() {
		// This only sets the checker's stop flag. Once closed is set, handles released afterwards
		// just log, because releaseConnection checks that flag first.
		if (this.aliveChecker != null) {
			this.aliveChecker.requestStop();
		}
 		synchronized (lock) {
			for (Integer key : this.idleConnections.keySet()) {
				PooledConnection2 item = this.idleConnections.get(key);
				item.source.close();
			}
			this.idleConnections.clear();
			for (Integer key : this.busyConnections.keySet()) {
				final PooledConnection2 item = this.busyConnections.get(key);
				item.source.close();
			}
			this.busyConnections.clear();
			this.closed = true;
		}
	}
	
	/**
	 * Loads the driver class, builds a factory for the configured server and database, and opens
	 * one connection only to run ConnectionInit.init on it. The finally block closes that
	 * connection, and the entry keeps only the factory, from which each later use opens its own
	 * connection. Both failure paths log and rethrow the error wrapped in a plain Exception.
	 */
	private PooledConnection2 createConnection(Integer id) throws Exception {
		PooledConnection2 item = null;
		DbConnection dbConn = null;
		try {
			Class.forName(config.driverClassName);
			this.config.logger.log(Level.SEVERE, "REST API Laczenie z baza: " + config.databaseName + ", " + config.serverName);
			ConnectionFactory source = DataSourceFactory.create(
					CredentialsChecker.createParams(config.serverName, config.userName, config.databaseName, "TSinglePcmRestApiDb"),
					100, "[REST API]", 8, this.config.logger);
			final String name = "TSinglePcmRestApiDb_" + id;
			dbConn = source.connect();
			ConnectionInit.init(dbConn);
			item = new PooledConnection2(this);
			item.id = id;
			item.source = source;
			item.name = name;
			item.useCount = 0;
			return item;
		} catch (ClassNotFoundException e) {
			this.config.logger.log(
					Level.SEVERE, 
					"REST API Nie mo\u017cna za\u0142adowa\u0107 driver'a bazy Pc Market: '" + config.driverClassName + "'.", e);
			throw new Exception(e.getMessage(), e);
		}
		catch (Throwable e) {
			this.config.logger.log(
					Level.SEVERE, 
					"REST API Nie mo\u017cna ustanowi\u0107 po\u0142\u0105czenia z baz\u0105 Pc Market.", e);
			throw new Exception(e.getMessage(), e);
		} finally {
			if (dbConn != null) {
				dbConn.close();
			}
		}
	}

	// rethrows checked exceptions unchanged without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
