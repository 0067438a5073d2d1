/*
 * A TimedTask that repaints one given component when it runs; the delay is passed on to the
 * TimedTask constructor.
 */
import java.awt.Component;

public class RepaintTask extends TimedTask {
   private final Component component;

   public RepaintTask(long delay, Component component) {
      super(delay, StringDecoder.decode(25613));
      this.component = component;
   }

   public void run() {
      this.component.repaint();
   }
}
