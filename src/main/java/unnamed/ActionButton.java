package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A button inside a document view: the view lays it out, paints it and tells it where the mouse is;
 * a click follows its action text. Put in a window (the channel window's buttons), it takes its own
 * mouse events and tells its listeners of a click, with its action text (or its label) as command;
 * it may count down a time shown as a bar along its bottom.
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

	/** The gradients of a button, hovered, pressed and of a scroll track, where no theme sets them. */
	public static final Color[] presetA = colorSet(new Color(230, 230, 230), new Color(210, 210, 210), new Color(190, 190, 190));
	public static final Color[] presetB = colorSet(new Color(250, 250, 250), new Color(220, 220, 220), new Color(190, 190, 190));
	public static final Color[] presetC = shadeColors(presetB, 20);
	public static final Color[] presetD = shadeColors(presetB, -15);

	private final Vector listeners = new Vector();
	private String tooltip;
	private Color edgeColor;
	private Color[] pressedColors;
	private Color pressedText;
	private int value;
	private long countdownStart;
	private long duration;
	private long totalTime;
	private Thread countdown;

	public ActionButton(AppController app, String label) {
		this.app = app;
		this.label = label;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	/** A button of a window (the flag is kept for the callers' signature). */
	public static ActionButton create(String label, boolean standalone) {
		return new ActionButton(null, label);
	}

	public static ActionButton create(AppController app, String label, boolean standalone) {
		return new ActionButton(app, label);
	}

	/** Makes a button the default one of its window, enabled. */
	public static void activate(ActionButton button) {
		button.setDefaultButton(true);
		button.setEnabled(true);
	}

	/**
	 * Puts a new button in place of the buttons of the group with its caption: it goes on with
	 * their countdown, and they leave the group; the group's rest is returned.
	 */
	public static Vector appendToGroup(Vector group, ActionButton button) {
		Vector rest = new Vector();
		for (int i = 0; i < group.size(); i++) {
			ActionButton old = (ActionButton) group.elementAt(i);
			if (old.label != null && old.label.equals(button.label) && old.countdown != null
				&& old.duration == button.duration && old.totalTime == button.totalTime)
				button.countdownStart = old.countdownStart;
			else
				rest.addElement(old);
		}
		return rest;
	}

	/** Stops the countdowns of the group's buttons. */
	public static void clearGroup(Vector group) {
		for (int i = 0; i < group.size(); i++)
			((ActionButton) group.elementAt(i)).stopCountdown();
	}

	/** The gradient of a colour node. */
	public static Color[] loadColors(ConfigNode node) {
		return colorsOf(node);
	}

	/** Each colour lighter by that many percent (darker where negative). */
	public static Color[] shadeColors(Color[] colors, int percent) {
		Color[] shaded = new Color[colors.length];
		for (int i = 0; i < colors.length; i++) {
			Color c = colors[i];
			shaded[i] = percent >= 0
				? new Color(c.getRed() + (255 - c.getRed()) * percent / 100, c.getGreen() + (255 - c.getGreen()) * percent / 100,
					c.getBlue() + (255 - c.getBlue()) * percent / 100)
				: new Color(c.getRed() * (100 + percent) / 100, c.getGreen() * (100 + percent) / 100,
					c.getBlue() * (100 + percent) / 100);
		}
		return shaded;
	}

	public void addListener(ActionListener listener) {
		listeners.addElement(listener);
	}

	/** The listener hears the command on a click. */
	public void setActionTarget(ActionListener listener, String command) {
		action = command;
		addListener(listener);
	}

	public void setGradient(Color top, Color bottom) {
		colors = colorSet(top, blendHalf(top, bottom), bottom);
	}

	private static Color blendHalf(Color a, Color b) {
		return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2, (a.getBlue() + b.getBlue()) / 2);
	}

	public void setTooltipText(String text) {
		tooltip = text;
	}

	/** The tool tip of a state (0 the normal one). */
	public void setTooltip(int state, String text) {
		if (state == 0)
			tooltip = text;
	}

	public String getTooltipText() {
		return tooltip;
	}

	/** Text, fill and frame colour. */
	public void setColorSet(Color text, Color fill, Color edge) {
		setForeground(text);
		colors = colorSet(fill.brighter(), fill, fill.darker());
		edgeColor = edge;
	}

	/** Text, fill and frame colour while pressed. */
	public void setPressedColors(Color text, Color fill, Color edge) {
		pressedText = text;
		pressedColors = colorSet(fill.darker(), fill, fill.brighter());
	}

	/** The shown label (e.g. a count). */
	public void setCaption(String caption) {
		label = caption;
		measure();
		repaintView();
	}

	/** The countdown's value, shown after the label. */
	public void setValue(int value) {
		this.value = value;
		measure();
	}

	/** The time left of the countdown, in milliseconds; it starts now. */
	public void setDuration(long millis) {
		duration = millis;
		countdownStart = System.currentTimeMillis();
		startCountdown();
	}

	/** The whole time of the countdown, in milliseconds: the bar's full length. */
	public void setTotalTime(long millis) {
		totalTime = millis;
		startCountdown();
	}

	/** The part of the total time that is left, 0 to 1. */
	public double getRemaining() {
		if (totalTime <= 0)
			return 0;
		long left = duration - (System.currentTimeMillis() - countdownStart);
		return Math.max(0, Math.min(1, left / (double) totalTime));
	}

	private synchronized void startCountdown() {
		if (countdown != null || duration <= 0 || totalTime <= 0)
			return;
		countdown = new Thread("ActionButton countdown") {
			public void run() {
				while (countdown == this && getRemaining() > 0) {
					repaintView();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
				}
				repaintView();
			}
		};
		countdown.setDaemon(true);
		countdown.start();
	}

	private synchronized void stopCountdown() {
		countdown = null;
	}

	protected void processMouseEvent(MouseEvent event) {
		switch (event.getID()) {
		case MouseEvent.MOUSE_ENTERED:
			mouseEntered(event);
			break;
		case MouseEvent.MOUSE_EXITED:
			mouseExited(event);
			break;
		case MouseEvent.MOUSE_PRESSED:
			mousePressed(event);
			break;
		case MouseEvent.MOUSE_RELEASED:
			boolean click = pressed && hovered && isEnabled();
			mouseReleased(event);
			if (click) {
				ActionEvent action = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					this.action != null ? this.action : label, event.getModifiers());
				for (int i = 0; i < listeners.size(); i++)
					((ActionListener) listeners.elementAt(i)).actionPerformed(action);
			}
			break;
		}
		super.processMouseEvent(event);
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
		String shown = label == null ? "" : value > 0 ? label + " (" + value + ")" : label;
		measured = new Dimension(metrics.stringWidth(shown) + 16, metrics.getHeight() + 6);
	}

	public Dimension preferredSize() {
		if (measured.width == 0)
			measure();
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
				fill = pressedColors != null ? pressedColors : colorSet(colors[colors.length - 1], colors[colors.length / 2], colors[0]);
			DocumentPanel.fillGradient(g, 0, 0, size.width, size.height, fill);
			double remaining = getRemaining();
			if (remaining > 0) {
				g.setColor(Color.darkGray);
				g.fillRect(1, size.height - 4, (int) ((size.width - 2) * remaining), 3);
			}
			g.setColor(edgeColor != null ? edgeColor : hovered && isEnabled() ? Color.darkGray : Color.gray);
			g.drawRect(0, 0, size.width - 1, size.height - 1);
			if (defaultButton)
				g.drawRect(1, 1, size.width - 3, size.height - 3);
		}
		if (label != null) {
			Font font = getFont() != null ? getFont() : DocumentPanel.getStyledFont(false, false, 12);
			g.setFont(font);
			FontMetrics metrics = g.getFontMetrics();
			Color foreground = down && pressedText != null ? pressedText : getForeground();
			String label = value > 0 ? this.label + " (" + value + ")" : this.label;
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
		else
			repaint();
	}
}
