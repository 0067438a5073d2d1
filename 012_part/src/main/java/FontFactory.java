package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * Stands in for the static font and gradient helpers of the rich text view DocumentPanel (001), which 010, 011 and
 * 012 call FontFactory, until DocumentPanel joins the build: then the callers are pointed at DocumentPanel
 * (getStyledFont, fillGradientRect, fillGradientBar) and this file goes.
 */
public class FontFactory {

	/** The font of the text views in the given style and size. */
	public static Font getFont(boolean bold, boolean italic, int size) {
		return new Font(StringDecoder.decode(149), (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), size);
	}

	public static Font createFont(boolean bold, boolean italic, int size) {
		return getFont(bold, italic, size);
	}

	/** Fills a rectangle with a vertical gradient from the top colour (white if none) to the bottom one (black). */
	public static void fillGradient(Graphics2D g, Color top, Color bottom, int x, int y, int width, int height) {
		final Paint oldPaint = g.getPaint();
		g.setPaint(new GradientPaint(x, y, top == null ? Color.white : top, x, y + height,
				bottom == null ? Color.black : bottom));
		g.fillRect(x, y, width, height);
		g.setPaint(oldPaint);
	}

	public static void fillGradient(Graphics2D g, int width, int height, Color top, Color bottom) {
		fillGradient(g, top, bottom, 0, 0, width, height);
	}

}
