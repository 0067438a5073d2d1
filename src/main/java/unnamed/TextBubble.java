package unnamed;

import java.awt.Color;

/**
 * A text sprite whose text can change, as TelvoTia's screens name it: a CountingLabel that does not count.
 */
public class TextBubble extends CountingLabel {

	public TextBubble(int layer, String text, int fontSize, int fontStyle, Color textColor) {
		this(layer, text, fontSize, fontStyle, textColor, null);
	}

	public TextBubble(int layer, String text, int fontSize, int fontStyle, Color textColor, Color outlineColor) {
		super(layer, 0, 0, fontSize, fontStyle, textColor, outlineColor);
		setText(text);
	}

	public TextBubble(String name, int layer, String text, int fontSize, int fontStyle, Color textColor,
			Color outlineColor, int maxWidth) {
		super(name, layer, 0, 0, fontSize, fontStyle, textColor, outlineColor, maxWidth);
		setText(text);
	}
}
