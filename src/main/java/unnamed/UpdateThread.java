package unnamed;

/**
 * Repaints a view at most once a period: requests in between are joined into one repaint.
 */
public class UpdateThread extends Thread {

	private final Focusable target;
	private final long period;
	private boolean requested;

	public UpdateThread(Focusable target, long period) {
		super("UpdateThread");
		this.target = target;
		this.period = period;
		setDaemon(true);
		start();
	}

	public synchronized void requestRepaint() {
		requested = true;
		notify();
	}

	public void run() {
		try {
			while (true) {
				synchronized (this) {
					while (!requested)
						wait();
					requested = false;
				}
				target.repaintView();
				Thread.sleep(period);
			}
		} catch (InterruptedException e) {
			// the view is gone
		}
	}
}
