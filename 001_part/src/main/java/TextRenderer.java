package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Draws a label with an outline, so that it reads on any picture.
 */
public class TextRenderer {

	/**
	 * Draws the text in the current font at the base line y; align 0 starts it at x, 1 centres it
	 * on x, 2 ends it at x. The outline colour is drawn one pixel around the text.
	 */
	public static void drawText(Graphics g, String text, int x, int y, int align, int size,
			boolean bold, boolean italic, Color color, Color outline) {
		FontMetrics metrics = g.getFontMetrics();
		x -= metrics.stringWidth(text) * align / 2;
		if (outline != null) {
			g.setColor(outline);
			for (int dx = -1; dx <= 1; dx++)
				for (int dy = -1; dy <= 1; dy++)
					if (dx != 0 || dy != 0)
						g.drawString(text, x + dx, y + dy);
		}
		g.setColor(color);
		g.drawString(text, x, y);
	}
}
