package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Runs scheduled tasks in order on a background worker thread.
 */
public class TaskScheduler {
   private final TaskQueue queue;

  public TaskScheduler() {
    this(null);
  }

  public TaskScheduler(TaskScheduler prevScheduler) {
    /*
     * Take over the pending tasks of a scheduler whose worker has finished.
     */
    Vector q=null;
    if (prevScheduler!=null && prevScheduler.isWorkerDone()) {
      q=TaskQueue.tasksOf(prevScheduler.queue);
    }
    queue=new TaskQueue(q);
  }

  public void schedule(ScheduledTask action) {
    queue.add(action);
  }

  /** schedule under the name 001's callers use. */
  public void enqueue(ScheduledTask action) { schedule(action); }

  /**
   * Cancel all tasks with the given name.
   */
  public void cancelTagged(String name) {
    queue.cancelTagged(name);
  }

  public void stop() {
    queue.stop();
  }
  
  protected void finalize() throws Throwable {
    try {
      stop();
    } finally {
      super.finalize();
    }
  }

  public boolean isWorkerDone() {
    return queue.isFinished();
  }

  /** An ordered queue of tasks served by a worker thread. 
  */
  private static class TaskQueue {
    private final Vector tasks;
    private final Object lock;
    private volatile boolean stopped;
    private volatile boolean finished;

    public TaskQueue(Vector t) {
      tasks=t==null ? new Vector() : t;
      lock=new Object();
      new QueueWorker(this,lock).start(); 
    }

    final void markFinished() {
      finished=true;
    }

    public boolean isFinished() {
      return finished;
    }

    public void add(ScheduledTask a) {
      synchronized(lock) {
        if (stopped || a==null) return;
        tasks.addElement(a);
        sortByPriority(tasks);
        if (tasks.elementAt(0)==a) {
          lock.notify();
        }
      }
    }

    // insertion sort, earliest task first
    private static void sortByPriority(Vector tasks) {
      int lg=tasks.size();
      for (int i=1;i<lg;i++) {
        for (int j=(i-1);j>=0;j--) {
          ScheduledTask item1=(ScheduledTask) tasks.elementAt(j), item2=(ScheduledTask)tasks.elementAt(j+1);
          if (item1.compareTo(item2)<=0)
            break;
          tasks.setElementAt(item2,j);
          tasks.setElementAt(item1,j+1);
        }
      }
    }

    public void cancelTagged(String name) {
      synchronized(lock) {
        Enumeration enu=tasks.elements();
        while (enu.hasMoreElements()) {
          ScheduledTask action=(ScheduledTask) enu.nextElement();
          if (name.equals(action.getName())) action.cancel();
        }
      }
    }

    public long processNext(boolean only) {
      ScheduledTask torun=null;
      long wait=-1;
      synchronized(lock) {
        if (stopped) 
          return -2;  // stopped
        else if (tasks.size()==0) 
          return 5000000000L; // 5 s in nanoseconds
        ScheduledTask head=(ScheduledTask) tasks.elementAt(0);
        long due=head.timeUntilDue();
        if (due<=0) {
          if (only) {
            tasks.removeElementAt(0);
            torun=head;
          }
          wait=-1;
        } else 
          wait=due;
      }
      if (torun!=null) {
        try {
          torun.runIfActive();
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }
      return wait;
    }

    public void stop() {
      stopped=true;
      synchronized(lock) {
        lock.notify();
      }
    }

    static Vector tasksOf(TaskQueue q) {
          return q.tasks;
    }
  }

  private static final class QueueWorker extends Thread {
    private volatile TaskQueue queue;
    private final Object lock;

    QueueWorker(TaskQueue q, Object l) {
      super(StringTable.get(197));
      lock=l;
      queue=q;
    }

    public void run() {
      try {
          while (queue!=null) {

          queue.processNext(true);
          synchronized (lock) {
            // wait until the head task is due or a new task is added
            long timeLimit=queue.processNext(false);
            if (timeLimit==-2) 
              break;
            try {
              if (timeLimit>0) lock.wait(timeLimit/1000000L,(int) (timeLimit%1000000L));
            } catch (InterruptedException broken) { }
          }
        }
      } catch (Throwable t) {
        t.printStackTrace();
        AppController.reportError(t);
      } finally {
        queue.markFinished();
      }
    }
  }

  // the names TelvoTia's module (010) calls the members by, the host's timers and world being this scheduler

  public void add(ScheduledTask action) {
    schedule(action);
  }

  public void addTicker(ScheduledTask action) {
    schedule(action);
  }

  public void spawn(ScheduledTask action) {
    schedule(action);
  }

  public void removeTicker(String name) {
    cancelTagged(name);
  }

  /** Leaves the screen of a module: its tasks, tagged with its name, are cancelled. */
  public void setScreen(String name) {
    cancelTagged(name);
  }
}
