/*
 * Background loop, started by ConnectionPool.initialize, that checks every half second whether
 * checkIntervalSeconds have passed since the last run and then calls evictIdleConnections. For
 * example, an interval of 60 triggers at the first poll after 60000 ms.
 */
package unnamed;

class PoolAliveCheckTask implements Runnable {

	final ConnectionPool pool;
	private long lastCheckMillis;
	private boolean stopRequested;
	private Object lock;

	public PoolAliveCheckTask(ConnectionPool pool) {
		this.pool = pool;
		this.lock = new Object();
		this.lastCheckMillis = System.currentTimeMillis();
		this.stopRequested = false;
	}

	void requestStop() {
		synchronized (lock) {
			stopRequested = true;
		}
	}

	private boolean isStopRequested() {
		synchronized (lock) {
			return stopRequested;
		}
	}

	@Override
	public void run() {
		while (!isStopRequested()) {

			long now = System.currentTimeMillis();
			if (now - lastCheckMillis > this.pool.config.checkIntervalSeconds * 1000L) {
				this.pool.evictIdleConnections();
				lastCheckMillis = System.currentTimeMillis();
			}

			try {
				// An interrupt only prints the stack trace; the loop ends solely through
				// requestStop.
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
}
