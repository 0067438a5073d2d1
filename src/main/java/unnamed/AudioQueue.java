package unnamed;

/**
 * Plays the sounds of a SpritePanel at their due time, on a TaskScheduler started with the first sound.
 */
public class AudioQueue {

	private TaskScheduler scheduler;

	public synchronized void enqueue(Sound sound) {
		if (scheduler == null) {
			scheduler = new TaskScheduler();
		}
		scheduler.schedule(sound);
	}

	/** Drops the sounds not played yet and ends the scheduler's worker; the next sound starts a new one. */
	public synchronized void flush() {
		if (scheduler != null) {
			scheduler.stop();
			scheduler = null;
		}
	}

}
