package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

/**
 * The window that hosts the pop-ups of a document view (the lists of its drop-downs).
 */
public interface LayoutHost {

	public Dimension getPreferredSize();

	public Container getContainer();

	public void addComponents(Component[] components);

	public void removeComponents(Component[] components);
}
