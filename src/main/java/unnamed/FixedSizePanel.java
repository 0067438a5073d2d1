package unnamed;

import java.awt.Dimension;
import java.awt.Panel;

/**
 * A panel that keeps one size in its window's layout (the channel window's spacers and its lock
 * button).
 */
public class FixedSizePanel extends Panel {

	private final Dimension size;

	public FixedSizePanel(Dimension size) {
		this.size = new Dimension(size);
	}

	public Dimension getPreferredSize() {
		return new Dimension(size);
	}

	public Dimension getMinimumSize() {
		return new Dimension(size);
	}

	public Dimension getMaximumSize() {
		return new Dimension(size);
	}
}
