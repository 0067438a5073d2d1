/**
 * A task that is run at its due time unless it was cancelled.
 * May be sub-classed to provide additional functionality as well.
 */
public abstract class TimedTask {
        
    private final long dueTime;
    private final String name;
    
    /**
     * Volatile so a cancel from another thread is seen before running.
     */
    private volatile boolean cancelled;

    public TimedTask (long dueTime, String taskName) { 
        
        this.dueTime = dueTime;
        this.name = taskName;
    }

    public int compareDueTime(Object otherObject) {
        
        final long otherDueTime = ((TimedTask)otherObject).dueTime;       
        // Compares rather than subtracts, since a long difference cast to int could overflow or
        // flip sign.
        return ((dueTime < otherDueTime) ? -1 :
                ((dueTime == otherDueTime) ? 0 : 1));
    }
    
    public void cancel() {
        cancelled = true;
    }
    
    public void runIfNotCancelled() {
        if (!cancelled) {
            run();
        }
    }
    
    /**
     * Performs the task.
     */
    public abstract void run();
    
    public String getName() {
        return name;
    }
    
    /**
     * @return   The difference of the due time and the current time,
     *           in nanoseconds.
     */
    public long getRemainingTime() {
        // Negative once the due time has passed.
        return dueTime - ClientFrame.nativeTimeNanos();
    }
}
