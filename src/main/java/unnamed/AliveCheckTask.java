/*
 * Polls every 500 ms and calls evictIdle on its CloudAdmDbPool whenever more than
 * checkIntervalSeconds have passed since the previous call, until stop is called.
 */
package unnamed;

class AliveCheckTask implements Runnable {

	final CloudAdmDbPool pool;
	private long lastCheckMillis;
	private boolean stopped;
	private Object lock;

	public AliveCheckTask(CloudAdmDbPool pool) {
		this.pool = pool;
		lock = new Object();
		lastCheckMillis = System.currentTimeMillis();
		stopped = false;
	}

	void stop() {
		synchronized (lock) {
			stopped = true;
		}
	}

	private boolean isStopped() {
		synchronized (lock) {
			return stopped;
		}
	}

	@Override
	public void run() {
		while (!isStopped()) {

			long now = System.currentTimeMillis();
			if (now - lastCheckMillis > pool.config.checkIntervalSeconds * 1000L) {
				pool.evictIdle();
				lastCheckMillis = System.currentTimeMillis();
			}

			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				// Interrupts are printed and ignored, and only stop ends the loop.
				e.printStackTrace();
			}
		}
	}
}
