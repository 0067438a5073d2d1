import java.util.Enumeration;
import java.util.Vector;

/**
 * An event scheduler for non-periodic events, i.e., events that are only run
 * once. The scheduler is thread safe.
 **/
public class EventScheduler {

	/*
	 * This is the private Timer-like class that holds the timed events for this
	 * scheduler. The idea is that it is possible to cancel individual events
	 * through this interface as well as stopping the actual thread.
	 */
	private static class EventQueue2 {

		private final Vector tasks;

		private final Object lock;

		private volatile boolean closed;

		private volatile boolean finished;

		public EventQueue2(Vector inherit) {
			tasks = inherit != null ? inherit : new Vector();

			lock = new Object();

			new QueueWorker(this, lock).start();
		}

		final void markFinished() {
			finished = true;
		}

		public boolean isFinished() {
			return finished;
		}

		public void add(ScheduledTask t) {
			synchronized (lock) {
				// Don't add anything to stopped queues
				if (closed)
					return;

				if (t == null)
					return;

				tasks.addElement(t);

				// Insertion sort with an already sorted prefix, so placing one new task costs at
				// most one pass. Equal due times keep insertion order because ties stop the shift.
				sortTasks(tasks);

				// Only a new head shortens the worker's sleep, so only then is it woken.
				if (tasks.elementAt(0) == t)
					lock.notify();
			}
		}

		private static void sortTasks(Vector tasks) {
			for (int i = 1, l = tasks.size(); i < l; i++) {
				for (int j = i - 1; j >= 0; j--) {
					ScheduledTask task1 = (ScheduledTask) tasks
							.elementAt(j);
					ScheduledTask task2 = (ScheduledTask) tasks
							.elementAt(j + 1);
					if (task1.compareDueTime(task2) <= 0)
						break;
					tasks.setElementAt(task2, j);
					tasks.setElementAt(task1, j + 1);
				}
			}
		}

		/**
		 * Cancels every scheduled task with the given name. This walks the
		 * whole queue, so it is quite expensive.
		 */
		public void cancelByName(String name) {
			synchronized (lock) {
				for (Enumeration e = tasks.elements(); e.hasMoreElements();) {
					ScheduledTask t = (ScheduledTask) e.nextElement();
					// Cancelled tasks stay queued until due; a null name throws.
					if (name.equals(t.getName()))
						t.cancel();
				}
			}
		}

		/**
		 * Returns nanoseconds until the head task is due: -2 once closed, -1 when a task was due,
		 * and 5000 * 1000000 (5 s) when the queue is empty. With runDue false nothing is removed
		 * or run.
		 */
		public long processDue(boolean runDue) {

			ScheduledTask due = null;
			long timeToDue;

			// Check task that is due next in line
			synchronized (lock) {
				if (closed) {
					return -2;
				}

				if (tasks.size() == 0)
					return 5000 * 1000000L;

				// Just check first task as they are always sorted so
				// that the next task in due ntext is always in position 0
				ScheduledTask t = (ScheduledTask) tasks
						.elementAt(0);
				timeToDue = t.getRemainingTime();

				// Should process?
				if (timeToDue <= 0) {
					if (runDue)
						tasks.removeElementAt(0);
					else
						t = null;
					due = t;
					timeToDue = -1;
				} else
					due = null;
			}

			// Process if due event was found
			if (due != null) {
				try {
					due.runIfNotCancelled();
				} catch (Throwable e) {
					// Log user defined task errors
					e.printStackTrace();
				}
			}

			// Return time left until next task
			return timeToDue;
		}

		/**
		 * Instruct the timer queue to stop. This will take effect immediately.
		 * Tasks added after <code>stop()</code> are silently ignored.
		 */
		public void stop() {
			// .1 Mark the queue as closed ( don't exit thread or anything
			// silly like that yet)
			closed = true;

			// .2 Notify the possible sleeping scheduler thread
			synchronized (lock) {
				lock.notify();
			}
		}

		static Vector tasksOf(EventQueue2 q) {
			return q.tasks;
		}
	}

	/*
	 * Process events from the event queue
	 */
	private final static class QueueWorker extends Thread {

		private volatile EventQueue2 owner;

		private final Object queueLock;

		/**
		 * This creates a new actual timer thread for processing the events.
		 */
		QueueWorker(EventQueue2 owner, Object queueLock) {
			super(StringDecoder.decode(161));
			this.queueLock = queueLock;
			this.owner = owner;
		}

		public void run() {
			try {
				for (; this.owner != null;) {
					// .1 Run due events
					this.owner.processDue(true);

					// .2 Figure out time until next
					synchronized (queueLock) {
						// Exit in case of queue was stopped
						long timeLeft = this.owner.processDue(false);
						if (timeLeft == -2)
							return;

						// Sleep if there is time
						try {
							// Nanoseconds are split for wait(millis, nanos); for example 2500000
							// gives wait(2, 500000). A value of -1 loops straight back to run the
							// next due task.
							if (timeLeft > 0)
								queueLock.wait(timeLeft / 1000000,
										(int) (timeLeft % 1000000));
						} catch (InterruptedException ie) {
							/* Continue running on interruption */
						}
					}
				} // for
			} catch (Throwable t) {
				// Uncaught throwables stop the timer queue
				t.printStackTrace();
				Host.logException(t);
			} finally {
				// Set on both normal stop and crash, so a successor scheduler can inherit the
				// remaining tasks.
				this.owner.markFinished();
			}
		}
	}

	private final EventQueue2 queue;

	public EventScheduler() {
		this(null);
	}

	/**
	 * Copy constructor. Inherits the tasks of the given scheduler if its
	 * worker thread has finished.
	 */
	public EventScheduler(EventScheduler j) {
		// Inherit possibly existing taskst
		Vector inherit = (j == null || !j.isDisposed()) ? null : EventQueue2
				.tasksOf(j.queue);

		// .1 Create the event queue instance
		queue = new EventQueue2(inherit);
	}

	/**
	 * Schedule a new scheduled task
	 */
	public void enqueue(ScheduledTask event) {
		queue.add(event);
	}

	/**
	 * Attempt to cancel an event from scheduling queue. Note that using this
	 * method might be an expensive thing to do if a lot of events are scheduled
	 * at the moment.
	 */
	public void cancel(String taskId) {
		queue.cancelByName(taskId);
	}

	/**
	 * Tries to stop all processes/events waiting to be run, including user
	 * defined ones. Once stopped, trying to use the event queue will simply
	 * result in a no-op.
	 */
	public void shutdown() {
		queue.stop();
	}

	protected void finalize() throws Throwable {
		try {
			shutdown();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Tells whether the worker thread of this scheduler has finished. The
	 * tasks of a finished scheduler are inherited by a new scheduler created
	 * with {@link #EventScheduler(EventScheduler)}.
	 * 
	 * @return true, if the worker thread has finished, false otherwise
	 */
	public boolean isDisposed() {
		return queue.isFinished();
	}
}
