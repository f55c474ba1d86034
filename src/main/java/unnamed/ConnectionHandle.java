/*
 * Ties one pool entry id to its ConnectionPool and keeps two flags under a lock: released and
 * corrupted.
 */
package unnamed;

class ConnectionHandle implements Lifecycle {

	private Integer id;
	private ConnectionPool pool;
	private boolean released;
	private boolean corrupted;
	private Object lock;

	final ConnectionPool outerPool;

	public ConnectionHandle(ConnectionPool outerPool, final Integer id, final ConnectionPool pool) {
		this.outerPool = outerPool;
		this.id = 0;
		this.released = false;
		this.corrupted = false;
		this.lock = new Object();
		this.id = id;
		this.pool = pool;
	}

	/**
	 * Releases at most once and passes the corrupted flag, which start may have set, to the pool.
	 */
	public void stop() {
		synchronized (lock) {
			if (!this.released) {
				this.pool.releaseConnection(this.id, corrupted);
				this.released = true;
			}
		}
	}

	/**
	 * Returns true after stop, and callers treat that as the released state.
	 */
	public boolean isRunning() {
		synchronized (lock) {
			return released;
		}
	}

	@Override
	public void start() {
		synchronized (lock) {

			// a marked connection is closed on release instead of going back to the idle pool

			if (!this.corrupted) {
				this.corrupted = true;
			}
		}
	}
}
