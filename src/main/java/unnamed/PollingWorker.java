/*
 * Runs a daemon thread, started by either constructor, that calls poll on an AppController or a
 * PollTarget with the shared target. After each call it sleeps for the time the poll left in a
 * one-element array, until stopped is set.
 */
package unnamed;

public class PollingWorker extends Thread {
   private volatile AppController app;
   private volatile PollTarget poller;
   public boolean stopped = false;
   private Object target;
   private Object lock = new Object();

   public PollingWorker(AppController app, Object target) {
      this.target = target;
      this.app = app;
      this.setDaemon(true);
      this.start();
   }

   public PollingWorker(PollTarget poller, Object target) {
      this.target = target;
      this.poller = poller;
      this.setDaemon(true);
      this.start();
   }

   public void run() {
      // The poll call may change the wait time for the next round.
      long[] timeout = new long[1];

      while(!this.stopped) {
         // Reset every round, so a wait changed by one poll applies only once.
         timeout[0] = 300L;

         try {
            if (this.app != null) {
               this.app.poll(this.target, (Object)timeout);
            } else if (this.poller != null) {
               this.poller.poll(this.target, timeout);
            }
         } catch (Exception e) {
            if (this.app != null) {
               this.app.reportError(StringTable.lookup(11593), e, (String)null);
            }
         }

         // A floor of 4 ms keeps the loop from spinning and stops a zero timeout from turning wait
         // into an unbounded wait.
         if (timeout[0] < 4L) {
            timeout[0] = 4L;
         }

         try {
            synchronized(this.lock) {
               this.lock.wait(timeout[0]);
            }
         } catch (InterruptedException e) {
         }
      }

      this.app = null;
      this.poller = null;
   }
}
