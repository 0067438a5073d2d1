package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Window;

/**
 * Helpers and paint statistics shared by the sprite panels.
 */
public class GraphicsUtil {

	/** Whether the panels draw their frame rate. */
	public static boolean showFps;

	/** Frames painted by all panels, and the nanoseconds they took in all and at most. */
	public static long paintCount, paintNanosTotal, paintNanosMax;

	/** The pieces of a text between the separators, empty ones included. */
	public static String[] split(String text, char separator) {
		int count = 1;
		for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, i + 1)) {
			count++;
		}
		final String[] pieces = new String[count];
		int start = 0;
		for (int i = 0; i < count - 1; i++) {
			final int end = text.indexOf(separator, start);
			pieces[i] = text.substring(start, end);
			start = end + 1;
		}
		pieces[count - 1] = text.substring(start);
		return pieces;
	}

	/** The window a component is shown in, or the outermost container it is in. */
	public static Container getTopLevelContainer(Component component) {
		Container top = component instanceof Container ? (Container) component : component.getParent();
		while (top != null && !(top instanceof Window) && top.getParent() != null) {
			top = top.getParent();
		}
		return top;
	}

	/** The client's font of a size, bold and italic where their flags are not 0 (002's BarChartPanel). */
	public static Font createFont(int bold, int italic, int size) {
		return DocumentPanel.createFontFromFlags(bold, italic, size);
	}

	/** Fills width x height with the client's gradient from the top colour to the bottom one (002's BarChartPanel). */
	public static void drawBackground(Graphics g, int width, int height, Color top, Color bottom) {
		DocumentPanel.fillGradientBar(g, width, height, top, bottom);
	}

}
