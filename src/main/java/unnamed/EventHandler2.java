package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

/**
 * Paints the background of a document view into the given area.
 */
public interface EventHandler2 {

	public void paintArea(Graphics graphics, Rectangle clip, ImageObserver observer);
}
