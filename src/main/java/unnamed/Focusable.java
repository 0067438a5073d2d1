package unnamed;

import java.awt.Rectangle;

/**
 * A view that can be focused, scrolled to and repainted from outside: DocumentPanel's canvas.
 */
public interface Focusable {

	/** The area of the focused element, or null when none is focused. */
	public Rectangle findRectangleAt();

	/** Lays out and repaints the whole view. */
	public void repaintView();

	/** Drops the painted buffers, so that the next paint starts afresh. */
	public void clearCache();
}
