package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

/**
 * A window that a view was taken out into; it is closed when the view goes back to its place.
 * It is also the window of a page the server sent (PageWindow), whose parts it finds by name.
 */
public class ComponentHost extends Frame {

	/** Takes the hosted components out of the window and closes it. */
	public static void unhost(ComponentHost host) {
		host.removeAll();
		host.dispose();
	}

	/** The component of that name inside the window, or null. */
	public Component findComponent(String name) {
		return findComponent(this, name);
	}

	private static Component findComponent(Container container, String name) {
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (name.equals(components[i].getName()))
				return components[i];
			if (components[i] instanceof Container) {
				Component found = findComponent((Container) components[i], name);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
