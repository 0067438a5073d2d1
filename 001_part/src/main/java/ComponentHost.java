package unnamed;

import java.awt.Frame;

/**
 * A window that a view was taken out into; it is closed when the view goes back to its place.
 */
public class ComponentHost extends Frame {

	/** Takes the hosted components out of the window and closes it. */
	public static void unhost(ComponentHost host) {
		host.removeAll();
		host.dispose();
	}
}
