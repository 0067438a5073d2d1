package unnamed;

import java.awt.Color;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The info card a channel window shows above its text when the server sends one: a heading (or
 * an alternative heading), a body, a level and an item with its count, in the colours of the
 * window's theme.
 */
public class DetailPanel extends Canvas {

	private final AppController app;
	private final ConsoleWindow window;
	private final ColorTheme theme;
	private int level;
	private String heading = "";
	private String altHeading;
	private String body = "";
	private String item = "";
	private int itemCount;

	public DetailPanel(AppController app, ConsoleWindow window, ConfigNode node, ColorTheme theme) {
		this.app = app;
		this.window = window;
		this.theme = theme;
		ConsoleWindow.fillDetail(node, this);
	}

	public void setLevel(int level) {
		this.level = level;
		repaint();
	}

	/** The heading; it replaces an alternative heading. */
	public void setHeading(String heading) {
		this.heading = heading;
		altHeading = null;
		repaint();
	}

	/** A heading shown instead of the card's own until the next full card. */
	public void setAltHeading(String heading) {
		altHeading = heading;
		repaint();
	}

	public void setBody(String body) {
		this.body = body;
		repaint();
	}

	/** The item and its count; whether the card changed its size (an item came or went). */
	public boolean setItem(String item, int count) {
		boolean resized = (this.item.length() == 0) != (item.length() == 0);
		this.item = item;
		itemCount = count;
		repaint();
		return resized;
	}

	/** Hides the card. */
	public void close() {
		setVisible(false);
		AppController.validateComponent(window);
	}

	/** Paints the card again in its theme's colours (the theme changed). */
	public void applyTheme() {
		repaint();
	}

	/** The size the window's layout places the card at (it asks preferredSize). */
	public Dimension preferredSize() {
		return new Dimension(240, item.length() > 0 ? 96 : 76);
	}

	public void paint(Graphics g) {
		Dimension size = getSize();
		DocumentPanel.fillGradient(g, 0, 0, size.width, size.height, theme.getBaseColors());
		g.setColor(theme.getShadowColor());
		g.drawRect(0, 0, size.width - 1, size.height - 1);
		Font bold = DocumentPanel.getStyledFont(true, false, 14);
		Font plain = DocumentPanel.getStyledFont(false, false, 12);
		g.setFont(bold);
		FontMetrics metrics = g.getFontMetrics();
		int y = 6 + metrics.getAscent();
		g.setColor(theme.getHighlightColor());
		g.drawString(altHeading != null ? altHeading : heading, 8, y);
		if (level > 0) {
			String stars = app.getMessage(80) + level;
			g.drawString(stars, size.width - 8 - metrics.stringWidth(stars), y);
		}
		g.setFont(plain);
		metrics = g.getFontMetrics();
		y += metrics.getHeight() + 4;
		g.setColor(theme.getTextColor());
		g.drawString(body, 8, y);
		if (item.length() > 0) {
			y += metrics.getHeight() + 4;
			g.drawString(item + StringDecoder.decode(362) + itemCount, 8, y);
		}
	}
}
