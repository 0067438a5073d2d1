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

	/** The room the host gives its pop-ups and overlays: its container's size, unless it says otherwise. */
	public default Dimension getAvailableSize() {
		return getContainer().getSize();
	}

	/** The id the host's views are keyed by (DocumentPanel.setParent), as the views' "detached" notice names one. */
	public default int getWindowId() {
		return System.identityHashCode(this);
	}
}
