package unnamed;

import java.awt.Graphics2D;

/**
 * Fills an area, e.g. the background of a BackgroundBox.
 */
public interface Painter {

	public void paint(Graphics2D g, int x, int y, int width, int height);
}
