import java.awt.AWTEvent;

/**
 * An object which processes AWT events.
 */
public interface EventHandler
{
	/**
	 * Process the specified AWT event.
	 * @param e The AWT event to process.
	 */
	void processEvent(AWTEvent e);
}
