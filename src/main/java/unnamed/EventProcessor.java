package unnamed;

import java.awt.AWTEvent;

/**
 * An interface for encapsulating event processing for the event classes of the
 * AWT API.
 */
public interface EventProcessor {

	/**
	 * Process an event
	 * 
	 * @param e
	 *            event to be processed
	 */
	public void processEvent(AWTEvent e);
}
