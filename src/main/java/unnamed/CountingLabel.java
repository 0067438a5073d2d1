/*
 * Shows an integer as text and moves it one step toward a target value at most once per second.
 * Each step happens inside paint, so the count only advances while the label is being painted.
 * setText measures the text and caches its width, height and ascent. Text containing a newline or
 * '#' is split into TextLine rows, which are stacked and centered instead. needsRepaint stays true
 * until the value reaches the target, which keeps paint being called.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;

/**
 * Displays text which counts up from an initial value.
 */
public class CountingLabel extends BaseComponent {

	/**
	 * Shared by all instances and raised by 7 in each constructor call; the generated names mix it
	 * with the current thread's hash.
	 */
	private static volatile int nameSeed = 0;

	private final Color textColor, outlineColor;
	private Color flashColor;
	private final int maxWidth;
	private final int fontSize, fontStyle;

	private String text;
	private int value, startValue, targetValue;
	private Font font;
	private int width, height, ascent;
	private long lastTickMillis;
	private TextLine[] lines;
	private boolean flashing;

	public CountingLabel(int layer, int startValue, int targetValue, int fontSize, int fontStyle, Color textColor) {
		this(layer, startValue, targetValue, fontSize, fontStyle, textColor, null);
	}

	public CountingLabel(int layer, int startValue, int targetValue, int fontSize, int fontStyle, Color textColor,
			Color outlineColor) {
		this(layer, startValue, targetValue, fontSize, fontStyle, textColor, outlineColor, -1);
	}

	public CountingLabel(int layer, int startValue, int targetValue, int fontSize, int fontStyle, Color textColor,
			Color outlineColor, int maxWidth) {
		// The suffix is nameSeed plus ((thread hash & 0xfffff) % 7), added as numbers before
		// concatenation; for example, seed 14 and a masked hash of 10 give 14 + 3 = 17.
		this(StringTable.get(22159) + (nameSeed + (Thread.currentThread().hashCode() & 0x000fffff) % 7), layer, startValue,
				targetValue, fontSize, fontStyle, textColor, outlineColor, maxWidth);
	}

	public CountingLabel(String name, int layer, int startValue, int targetValue, int fontSize, int fontStyle,
			Color textColor, Color outlineColor, int maxWidth) {
		super(layer, name);

		nameSeed += 7;

		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.textColor = textColor;
		this.outlineColor = outlineColor;
		this.maxWidth = maxWidth;

		// setText reads only the font and color fields, so those must be assigned before this
		// call.
		setText("" + startValue);
		lastTickMillis = System.currentTimeMillis();

		this.startValue = startValue;
		this.value = startValue;
		this.targetValue = targetValue;
	}

	public void setText(String text) {
		// Newlines become '#', so either one marks a line break.
		text = text.replace('\n', '#');
		if (text.indexOf('#') >= 0) {
			final String[] lineTexts = GraphicsUtil.split(text, '#');
			// The multi-line branch leaves text, font and ascent unchanged; paint picks this
			// branch whenever lines is non-null.
			lines = new TextLine[lineTexts.length];
			height = 0;
			width = 0;
			for (int i = 0; i < lineTexts.length; i++) {
				final TextLine label = new TextLine(getOwner(), lineTexts[i], fontSize, fontStyle, textColor,
						outlineColor, maxWidth);
				lines[i] = label;
				height += label.getHeight();
				width = Math.max(width, label.getWidth());
			}
		} else {
			this.text = text;
			font = fitFont(text, fontSize, fontStyle, maxWidth);

			final FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
			width = fontMetrics.stringWidth(text);
			height = fontMetrics.getHeight();
			ascent = fontMetrics.getAscent();
		}

		if (getObserver() != null) {
			((Component) getObserver()).repaint();
		}
	}

	/**
	 * @param style
	 *            Bitwise ORed styles, e.g. Font.PLAIN | Font.BOLD
	 */
	private final Font fitFont(String text, int ptSize, int style, int maxWidth) {
		Font font;
		int width;
		// Measures at the requested size first, then drops one point per pass until the text fits;
		// with maxWidth <= 0 it makes only one pass. For example, size 20 measuring 130 wide
		// against a maxWidth of 100 keeps shrinking until the width is 100 or less.
		do {
			font = DocumentPanel.getStyledFont((style & Font.BOLD) > 0, (style & Font.ITALIC) > 0, ptSize);
			final FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
			width = fontMetrics.stringWidth(text);
			ptSize--;
		} while (maxWidth > 0 && width > maxWidth);
		return font;
	}

	protected void paint(RenderContext context) {
		final Graphics2D g = context.getGraphics();
		final float alpha = context.getAlpha();
		if (lines != null) {
			double dx = 0, dy = 0;
			for (int i = 0; i < lines.length; i++) {
				final TextLine label = lines[i];
				if (label != null) {
					// Integer division halves the spare width before it becomes a double, so odd
					// differences round down; widths 101 and 50 give a shift of 25.
					final double centeringShift = ((getWidth() - label.getWidth()) / 2);
					// Each row is shifted in and then back, so the graphics transform is unchanged
					// after the loop.
					g.translate(centeringShift, dy);
					label.paint(context);
					g.translate(-centeringShift, -dy);
					dy += label.getHeight();
				}
			}
		} else {
			g.setFont(font);
			// While flashing, the flash color is drawn one pixel lower in place of the outline;
			// with no flash color only the main text follows.
			if (flashing) {
				if (flashColor != null) {
					g.setColor(flashColor);
					g.drawString(text, 0.0f, ascent + 1.0f);
				}
			} else if (outlineColor != null) {
				g.setColor(outlineColor);
				// Draws 24 outline copies offset up to 2 pixels in each direction, skipping (0,0).
				// Each copy sets the context alpha to alpha cubed over 1.5 + |i|*|j|; with alpha
				// 1, offset (1,0) gets 1/1.5 and offset (2,2) gets 1/5.5.
				for (byte i = -2; i <= 2; i++) {
					for (byte j = -2; j <= 2; j++) {
						if ((i | j) != 0) {
							context.setAlpha((alpha * alpha * alpha) / (1.5f + (Math.abs(i) * Math.abs(j))));
							g.drawString(text, i, (float) ascent + j);
						}
					}
				}

				// Puts back the context alpha that the outline loop changed.
				context.setAlpha(alpha);
			}

			g.setColor(textColor);
			g.drawString(text, 0.0f, ascent);
		}

		// Steps by one toward targetValue in the direction set by startValue, and stops once the
		// value equals the target.
		if (System.currentTimeMillis() - lastTickMillis >= 1000) {
			lastTickMillis = System.currentTimeMillis();

			if (startValue > targetValue && value > targetValue) {
				setText("" + --value);

			} else if (startValue < targetValue && value < targetValue) {
				setText("" + ++value);
			}
		}
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public boolean needsRepaint() {
		// Asks for repaints until the target is reached, because painting is what advances the
		// count.
		return value != targetValue || super.needsRepaint();
	}

}
