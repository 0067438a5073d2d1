package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;

/**
 * Displays one line of text, in the largest font size up to the given one that fits the maximal width, with a soft
 * outline if an outline colour is given.
 */
public class TextLine extends BaseComponent {

	private String text;
	private final Color textColor, outlineColor;
	private final int fontSize, fontStyle, maxWidth;
	private Font font;
	private int width, height, ascent;

	/**
	 * @param owner
	 *            The client the line is shown by; the fonts come from DocumentPanel
	 * @param maxWidth
	 *            Widest the text may be, or -1
	 */
	public TextLine(FrameListener owner, String text, int fontSize, int fontStyle, Color textColor, Color outlineColor,
			int maxWidth) {
		this(null, 0, text, fontSize, fontStyle, textColor, outlineColor, maxWidth);
	}

	/** A line of that name (the game windows' text sprites) on that layer. */
	public TextLine(String name, int layer, String text, int fontSize, int fontStyle, Color textColor, Color outlineColor,
			int maxWidth) {
		super(layer, name);
		this.textColor = textColor;
		this.outlineColor = outlineColor;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.maxWidth = maxWidth;
		setText(text);
	}

	private static int unnamed;

	/** A line on that layer that needs no name: it gets one of its own. */
	public TextLine(int layer, String text, int fontSize, int fontStyle, Color textColor, Color outlineColor, int maxWidth) {
		this("text#" + ++unnamed, layer, text, fontSize, fontStyle, textColor, outlineColor, maxWidth);
	}

	/** Shows another text, in the largest size up to the given one that fits. */
	public void setText(String text) {
		this.text = text;
		int fontSize = this.fontSize;
		FontMetrics fontMetrics;
		do {
			font = DocumentPanel.getStyledFont((fontStyle & Font.BOLD) > 0, (fontStyle & Font.ITALIC) > 0, fontSize);
			fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
			width = fontMetrics.stringWidth(text);
			fontSize--;
		} while (maxWidth > 0 && width > maxWidth && fontSize > 0);
		height = fontMetrics.getHeight();
		ascent = fontMetrics.getAscent();
	}

	protected void paint(RenderContext context) {
		final Graphics2D g = context.getGraphics();
		g.setFont(font);
		if (outlineColor != null) {
			final float alpha = context.getAlpha();
			g.setColor(outlineColor);
			for (int i = -2; i <= 2; i++) {
				for (int j = -2; j <= 2; j++) {
					if ((i | j) != 0) {
						context.setAlpha((alpha * alpha * alpha) / (1.5f + (Math.abs(i) * Math.abs(j))));
						g.drawString(text, i, ascent + j);
					}
				}
			}
			context.setAlpha(alpha);
		}
		g.setColor(textColor);
		g.drawString(text, 0, ascent);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
