package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The coloured list of a channel window: the channel's members (or the server's extra list), each
 * with an optional icon; a click selects a name. It tells its window what was done to a name with
 * an ActionEvent "<key char><name>": 'm' a click, 'M' a double click, 'r' Enter on the selected
 * name, 'R' a right click, 'L' a click with Ctrl; a click with Shift carries the Shift modifier.
 * Also the colour mixing for the shadows and fades of the document views.
 */
public class ColorUtil extends Panel {

	/** Mixes weight percent of the first colour with the rest of the second, with alpha percent opacity. */
	public static Color blend(Color first, Color second, int weight, int alpha) {
		int rest = 100 - weight;
		return new Color((first.getRed() * weight + second.getRed() * rest) / 100,
			(first.getGreen() * weight + second.getGreen() * rest) / 100,
			(first.getBlue() * weight + second.getBlue() * rest) / 100,
			alpha * 255 / 100);
	}

	/** The names in their order, and by name the icon each shows (or the name itself). */
	public static class Model {
		public final Vector values = new Vector();
		public final Hashtable index = new Hashtable();

		public void removeValue(String name) {
			index.remove(name);
		}

		public void removeAt(int position) {
			values.removeElementAt(position);
		}
	}

	private static final int ROW_HEIGHT = 16;

	public final Model model = new Model();
	/** For the extra list: the command of each key char, the name is appended to it. */
	public Hashtable keyMap;
	public Color textColor = Color.black;
	public Color panelColor = Color.white;
	public Color background;
	/** The painted list itself. */
	public final Component list = new Rows();
	public boolean needsRedraw = true;

	private final ActionListener window;
	private final boolean single;
	private final Vector selected = new Vector();
	private final Hashtable disabled = new Hashtable();
	private final Label prompt = new Label();
	private Dimension preferred = new Dimension(120, 80);

	/** A list that tells the window of its clicks; mode 1 selects one name at most, 2 any number. */
	public ColorUtil(AppController app, ConsoleWindow window, int mode, Color background, boolean bold, boolean italic,
		boolean small) {
		this(app, window, mode, background, bold, italic, small, window);
	}

	public ColorUtil(AppController app, ConsoleWindow window, int mode, Color background, boolean bold, boolean italic,
		boolean small, ConsoleWindow owner) {
		super(new BorderLayout());
		this.window = window;
		this.single = mode == 1;
		this.background = background;
		list.setFont(DocumentPanel.getStyledFont(bold, italic, small ? 10 : 12));
		add(StringDecoder.decode(355), list);
	}

	/** Whether one name at most is selected at a time (the extra list). */
	public boolean isSingle() {
		return single;
	}

	public synchronized void addItem(String name) {
		if (!model.values.contains(name)) {
			model.values.addElement(name);
			model.index.put(name, name);
		}
		changed();
	}

	public synchronized void clearItems() {
		model.values.removeAllElements();
		model.index.clear();
		selected.removeAllElements();
		changed();
	}

	public int itemCount() {
		return model.values.size();
	}

	public String getItem(int position) {
		return (String) model.values.elementAt(position);
	}

	/** Shows an icon before the name; the scroll target is kept for the callers' signature. */
	public void setItem(int position, ImageWrapper icon, Integer scrollTarget) {
		setItem(position, icon);
	}

	public void setItem(int position, ImageWrapper icon) {
		model.index.put(getItem(position), icon);
		changed();
	}

	/** Greys a name out (false) or shows it normally. */
	public void setFlag(int position, boolean enabled) {
		if (enabled)
			disabled.remove(getItem(position));
		else
			disabled.put(getItem(position), Boolean.TRUE);
		changed();
	}

	/** The selected names that are still in the list. */
	public synchronized String[] getNames() {
		Vector names = new Vector();
		for (int i = 0; i < selected.size(); i++)
			if (model.values.contains(selected.elementAt(i)))
				names.addElement(selected.elementAt(i));
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	/** All names, to complete a word of the input with. */
	public synchronized String[] getCompletions() {
		String[] result = new String[model.values.size()];
		model.values.copyInto(result);
		return result;
	}

	/** Selects a name (the only one in a single list) and shows it. */
	public synchronized void select(String name) {
		if (single)
			selected.removeAllElements();
		if (!selected.contains(name))
			selected.addElement(name);
		changed();
	}

	public void setPreferredSize(int width, int height) {
		preferred = new Dimension(width, height);
		invalidate();
	}

	public Dimension getPreferredSize() {
		return preferred;
	}

	/** A line shown above the names. */
	public void setPrompt(String text) {
		prompt.setText(text);
		if (prompt.getParent() == null)
			add(StringDecoder.decode(2266), prompt);
		AppController.validateComponent(this);
	}

	private void changed() {
		needsRedraw = true;
		list.repaint();
	}

	/** Selects or deselects the name at that row and tells the window, as the key char says. */
	private void clicked(int row, char key, int modifiers) {
		String name;
		synchronized (this) {
			if (row < 0 || row >= model.values.size())
				return;
			name = getItem(row);
			if (key == 'm') {
				if (selected.contains(name))
					selected.removeElement(name);
				else
					select(name);
			}
		}
		changed();
		fire(key, name, modifiers);
	}

	private void fire(char key, String name, int modifiers) {
		if (window != null)
			window.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, key + name, modifiers));
	}

	/** The names painted in rows, selected ones inverted. */
	private class Rows extends Component {
		Rows() {
			enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		}

		protected void processMouseEvent(MouseEvent e) {
			if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				requestFocus();
				int row = e.getY() / ROW_HEIGHT;
				int modifiers = e.isShiftDown() ? ActionEvent.SHIFT_MASK : 0;
				if (e.isPopupTrigger() || (e.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0)
					clicked(row, 'R', modifiers);
				else if (e.isControlDown())
					clicked(row, 'L', modifiers);
				else
					clicked(row, e.getClickCount() > 1 ? 'M' : 'm', modifiers);
			}
			super.processMouseEvent(e);
		}

		protected void processKeyEvent(KeyEvent e) {
			String[] names = getNames();
			if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER && names.length > 0)
				fire('r', names[0], e.isShiftDown() ? ActionEvent.SHIFT_MASK : 0);
			super.processKeyEvent(e);
		}

		public void paint(Graphics g) {
			Dimension size = getSize();
			g.setColor(background != null ? background : panelColor);
			g.fillRect(0, 0, size.width, size.height);
			Font font = getFont();
			g.setFont(font);
			FontMetrics metrics = g.getFontMetrics();
			synchronized (ColorUtil.this) {
				for (int i = 0; i < model.values.size(); i++) {
					String name = getItem(i);
					int y = i * ROW_HEIGHT;
					boolean on = selected.contains(name);
					if (on) {
						g.setColor(textColor);
						g.fillRect(0, y, size.width, ROW_HEIGHT);
					}
					int x = 4;
					Object icon = model.index.get(name);
					if (icon instanceof ImageWrapper && ((ImageWrapper) icon).getImage() != null) {
						Image image = ((ImageWrapper) icon).getImage();
						g.drawImage(image, x, y + 1, ROW_HEIGHT - 2, ROW_HEIGHT - 2, this);
						x += ROW_HEIGHT;
					}
					g.setColor(disabled.containsKey(name) ? Color.gray : on ? panelColor : textColor);
					g.drawString(name, x, y + (ROW_HEIGHT + metrics.getAscent() - metrics.getDescent()) / 2);
				}
			}
			needsRedraw = false;
		}
	}
}
