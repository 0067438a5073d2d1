/*
 * Coalesces repeated requests for one key into a single delayed call. schedule either adds a
 * component to the task already waiting under that key, or stores a new task in the shared static
 * table and starts a thread for it. That thread sleeps, calls runDelayed on the applet with the
 * key, removes the key and then repaints the components gathered for it.
 */
import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

class PendingTask implements Runnable {
   private static Hashtable pending = new Hashtable();
   private final String key;
   private final Vector components;
   private final ClientApplet netUtil;
   private final long delay;

   public PendingTask(ClientApplet applet, String key, Component component, long delay) {
      this.netUtil = applet;
      this.key = key;
      this.delay = delay;
      this.components = new Vector();
      this.addComponent(component);
   }

   private final void addComponent(Component component) {
      if (!this.components.contains(component)) {
         this.components.addElement(component);
      }

   }

   private final void startThread() {
      (new Thread(this)).start();
   }

   public void run() {
      try {
         Thread.sleep(this.delay);
      } catch (InterruptedException e) {
         ;
      }

      try {
         this.netUtil.runDelayed(this.key);
      } finally {
         // Removal runs in finally, so the key is freed even when runDelayed throws. A later
         // schedule for the same key then creates a new task rather than joining this finished
         // one.
         synchronized(pending) {
            pending.remove(this.key);
         }
      }

      ClientApplet.repaintAndClear(this.components);
   }

   public static void schedule(ClientApplet applet, String key, Component component) {
      boolean created = false;
      PendingTask task;
      synchronized(pending) {
         task = (PendingTask)pending.get(key);
         if (task != null) {
            task.addComponent(component);
         } else {
            // each task already waiting delays the new one by another 70 ms
            long delay = (long)(pending.size() * 70);
            task = new PendingTask(applet, key, component, delay);
            created = true;
            pending.put(key, task);
         }
      }

      // Only the call that created the task starts its thread, and it does so after leaving the
      // lock, so other callers are not held up.
      if (task != null && created == true) {
         task.startThread();
      }

   }
}
