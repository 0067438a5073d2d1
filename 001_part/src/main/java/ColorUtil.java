package unnamed;

import java.awt.Color;

/**
 * Colour mixing for the shadows and fades of the document views.
 */
public class ColorUtil {

	/** Mixes weight percent of the first colour with the rest of the second, with alpha percent opacity. */
	public static Color blend(Color first, Color second, int weight, int alpha) {
		int rest = 100 - weight;
		return new Color((first.getRed() * weight + second.getRed() * rest) / 100,
			(first.getGreen() * weight + second.getGreen() * rest) / 100,
			(first.getBlue() * weight + second.getBlue() * rest) / 100,
			alpha * 255 / 100);
	}
}
