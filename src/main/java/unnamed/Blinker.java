package unnamed;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A mark in the corner of a view that changes colour every period while the view is repainted,
 * so that one sees how often it is painted.
 */
public class Blinker {

	private final int period;
	private final boolean startVisible;
	private final long start = System.currentTimeMillis();

	public Blinker(int period, boolean startVisible) {
		this.period = period;
		this.startVisible = startVisible;
	}

	/** Paints the mark into the top right corner of a view of that size. */
	public void paint(Graphics graphics, int width, int height) {
		boolean on = (System.currentTimeMillis() - start) / period % 2 == 0 == startVisible;
		graphics.setColor(on ? Color.red : Color.yellow);
		graphics.fillRect(width - 8, 2, 6, 6);
	}
}
