/*
 * Pool entry holding a connection factory, its id, the number of accessors using it, a sticky
 * corrupted flag and a last-used time that is set only at construction or by a successful ping.
 */
package unnamed;

class PooledConnection2 {
	Integer id;
	ConnectionFactory source;
	String name;
	int useCount;
	boolean corrupted;
	private long lastUsedMillis;
	private Object lock;

	final ConnectionPool owner;

	PooledConnection2(ConnectionPool owner) {
		this.owner = owner;
		this.id = 0;
		this.name = "";
		this.useCount = 0;
		this.corrupted = false;
		this.lock = new Object();
		this.lastUsedMillis = System.currentTimeMillis();
	}

	long getLastUsedMillis() {
		synchronized (lock) {
			return lastUsedMillis;
		}
	}

	/**
	 * Opens a fresh connection from the factory, runs a trivial query and closes the connection,
	 * returning false on any failure. The lock serializes pings on the same entry.
	 */
	boolean ping() {

		synchronized (lock) {
			boolean ok = false;
			DbConnection dbConn = null;
			try {
				final String command = "select getdate()";
				dbConn = this.source.connect();
				DbUtil.query(dbConn, command, DbUtil.newParams(), null, false);
				lastUsedMillis = System.currentTimeMillis();
				ok = true;
			} catch (Throwable e) {
				// a failing query marks the connection as dead
			} finally {
				if (dbConn != null) {
					dbConn.close();
				}
			}
			return ok;
		}
	}
}
