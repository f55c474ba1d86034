/*
 * Daemon thread that cycles a JLabel's icon through the shared frame list, one frame per 100 ms,
 * until stopAnimation clears the volatile flag or the thread is interrupted.
 */
package unnamed;

public class ProgressAnimationWorker extends Thread {

	private javax.swing.JLabel label = new javax.swing.JLabel();
	private volatile boolean running = true;

	ProgressAnimationWorker() {
		super();
		this.setDaemon(true);
		String name = String.format("ProgressAnimationWorker $%d$", System.currentTimeMillis());
		this.setName(name);
		label = new javax.swing.JLabel();
		label.setIcon(ProgressAnimation.instance.frames[0]);
	}

	@Override
	public void run() {

		try {
			while (running) {
				// Checking running here as well lets a stop take effect within one frame rather
				// than after a full cycle.
				for (int i = 0; i < ProgressAnimation.instance.frames.length && running; i++) {
					sleep(100);
					label.setIcon(ProgressAnimation.instance.frames[i]);
				}
			}
		} catch (InterruptedException ex) {
			;
		}
	}

	public void stopAnimation() {
		running = false;
	}

	public javax.swing.JLabel getLabel() {
		return label;
	}
}
