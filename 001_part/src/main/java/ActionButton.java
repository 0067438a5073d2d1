package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * A button inside a document view: the view lays it out, paints it and tells it where the mouse is;
 * a click follows its action text.
 */
public class ActionButton extends Component {

	private final AppController app;
	private Component view;
	private String label;
	private String action;
	private SkinBorder normalBorder;
	private SkinBorder hoverBorder;
	private SkinBorder pressedBorder;
	private Color[] colors = colorSet(new Color(250, 250, 250), new Color(220, 220, 220), new Color(190, 190, 190));
	private boolean defaultButton;
	private boolean showsPress = true;
	private boolean hovered;
	private boolean pressed;
	private int minWidth;
	private int minHeight;
	private Dimension measured = new Dimension(0, 0);

	private ActionButton(AppController app, String label) {
		this.app = app;
		this.label = label;
	}

	public static ActionButton create(AppController app, String label) {
		return new ActionButton(app, label);
	}

	/** The gradient of a theme: its colour lighter, itself, darker. */
	public static Color[] colorsOf(ConfigNode theme) {
		Color color = DocumentPanel.parseColorNode(theme);
		return colorSet(color.brighter(), color, color.darker());
	}

	/** A gradient from top over middle to bottom. */
	public static Color[] colorSet(Color top, Color middle, Color bottom) {
		return new Color[] { top, middle, bottom };
	}

	/** The view the button is drawn in; it is repainted when the button changes. */
	public void attach(Component view) {
		this.view = view;
	}

	/** Takes the size the label needs as the button's size. */
	public void prepare() {
		measure();
		setSize(preferredSize());
	}

	/** Measures the label in the button's font. */
	public void measure() {
		Font font = getFont();
		if (font == null)
			font = DocumentPanel.getStyledFont(false, false, 12);
		FontMetrics metrics = getFontMetrics(font);
		measured = new Dimension(metrics.stringWidth(label == null ? "" : label) + 16, metrics.getHeight() + 6);
	}

	public Dimension preferredSize() {
		return new Dimension(Math.max(minWidth, measured.width), Math.max(minHeight, measured.height));
	}

	public Dimension getPreferredSize() {
		return preferredSize();
	}

	public void setFont(Font font) {
		super.setFont(font);
		measure();
	}

	/** The default button of a form has a stronger frame. */
	public void setDefaultButton(boolean defaultButton) {
		this.defaultButton = defaultButton;
	}

	public void setLabelText(String label) {
		this.label = label;
	}

	/** The borders of the normal, hovered and pressed button; any of them may be null. */
	public void setBorders(SkinBorder normal, SkinBorder hover, SkinBorder pressed) {
		this.normalBorder = normal;
		this.hoverBorder = hover;
		this.pressedBorder = pressed;
	}

	public void setColorSet(Color[] colors) {
		this.colors = colors;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	/** Whether the button looks pressed while the mouse is down on it. */
	public void setToggle(boolean showsPress) {
		this.showsPress = showsPress;
	}

	/** Enables the (disabled) button after that many milliseconds. */
	public void setDelay(final int millis) {
		Thread timer = new Thread("ActionButton") {
			public void run() {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					return;
				}
				setEnabled(true);
				repaintView();
			}
		};
		timer.setDaemon(true);
		timer.start();
	}

	/** The action the button follows when clicked; the flags are kept for the callers' signature. */
	public void setText(String action, boolean escaped, boolean trusted) {
		this.action = action;
	}

	/** Sets the action the button follows when clicked (a page's choice button). */
	public void setText(String action) {
		setText(action, false, false);
	}

	/** The action text followed on a click, or null. */
	public String getCaption() {
		return this.action;
	}

	public void mouseEntered(MouseEvent event) {
		setState(true, pressed);
	}

	public void mouseExited(MouseEvent event) {
		setState(false, false);
	}

	public void mousePressed(MouseEvent event) {
		setState(hovered, true);
	}

	public void mouseReleased(MouseEvent event) {
		setState(hovered, false);
	}

	/** Where the view draws the button. */
	public void setOrigin(int x, int y) {
		setLocation(x, y);
	}

	public void paint(Graphics g) {
		Dimension size = getSize();
		boolean down = pressed && showsPress && isEnabled();
		SkinBorder border = down && pressedBorder != null ? pressedBorder
			: hovered && hoverBorder != null ? hoverBorder : normalBorder;
		if (border != null) {
			border.paint(g, 0, 0, size.width, size.height);
		} else {
			Color[] fill = colors;
			if (down)
				fill = colorSet(colors[colors.length - 1], colors[colors.length / 2], colors[0]);
			DocumentPanel.fillGradient(g, 0, 0, size.width, size.height, fill);
			g.setColor(hovered && isEnabled() ? Color.darkGray : Color.gray);
			g.drawRect(0, 0, size.width - 1, size.height - 1);
			if (defaultButton)
				g.drawRect(1, 1, size.width - 3, size.height - 3);
		}
		if (label != null) {
			Font font = getFont() != null ? getFont() : DocumentPanel.getStyledFont(false, false, 12);
			g.setFont(font);
			FontMetrics metrics = g.getFontMetrics();
			Color foreground = getForeground();
			g.setColor(!isEnabled() ? Color.gray : foreground != null ? foreground : Color.black);
			g.drawString(label, (size.width - metrics.stringWidth(label)) / 2 + (down ? 1 : 0),
				(size.height - metrics.getHeight()) / 2 + metrics.getAscent() + (down ? 1 : 0));
		}
	}

	/** Keeps Tab and Shift-Tab in the view that shows the button. */
	public void disableFocusable(Component view) {
		view.setFocusTraversalKeysEnabled(false);
	}

	private void setState(boolean hovered, boolean pressed) {
		if (hovered != this.hovered || pressed != this.pressed) {
			this.hovered = hovered;
			this.pressed = pressed;
			repaintView();
		}
	}

	private void repaintView() {
		if (view != null)
			app.requestRepaint(view, -1f);
	}
}
