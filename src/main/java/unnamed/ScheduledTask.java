package unnamed;

/**
 * A ScheduledTask is a task which is executed at a specific time. Instances of this
 * object are ordered using compareTo().
 */
public abstract class ScheduledTask
{
	/**
	 * The name of the task.
	 */
	private final String name;
	
	/**
	 * The time at which the task will be executed.
	 */
	private final long t;

	/**
	 * A flag indicating whether this task has been cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Create a new ScheduledTask.
	 * @param t The time at which the task will execute.
	 * @param name The name of the task.
	 */
	public ScheduledTask(long t, String name)
	{
		this.t = t;
		this.name = name; 
	}

	/**
	 * Compare the execution time of this task with another.
	 * @param o The object to compare with.
	 * @return -1 if less than, 0 if equal to, 1 if greater than.
	 */
	public int compareTo(Object o)
	{
		long t1 = ((ScheduledTask)o).t;
		return this.t < t1 ? -1 :
			this.t == t1 ? 0 : 1;
	}

	/**
	 * Cancel this task. This does not stop the cancel task from executing, but does
	 * cause runIfActive() to return immediately without invoking run().
	 */
	public void cancel()
	{
		cancelled = true;
	}

	/**
	 * Run this task unless it has been cancelled.
	 */
	public void runIfActive()
	{
		if(!cancelled) run();
	}

	/**
	 * Run this task.
	 */
	public abstract void run();

	/**
	 * Return the name of this task.
	 * @return The name of this task.
	 */
	public String getName() { return name; }

	/**
	 * Return the number of nanoseconds until this task is due.
	 * @return The number of nanoseconds until this task is due.
	 */
	public long timeUntilDue()
	{
		return t - AppController.currentTime();
	}
}
