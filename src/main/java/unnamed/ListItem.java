package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * A tab of the page window's list (NavigationFrame): its text on a tab shape, bold in the accent colour while
 * selected, underlined under the mouse. Its sub-items follow its text, smaller by the item's scale, and a click
 * sends the name of the item under the mouse ("tab;" and its key) to the panel's listener.
 */
public class ListItem extends BaseComponent implements MouseMotionListener
{
	private static FrameListener controller;

	private final String text;
	private final Object value;
	private final int height;
	private final int fontSize;
	private final boolean first;
	private final int padding;
	private final Color color;
	private Color accentColor;
	private Cursor hoverCursor;
	private boolean highlighted;
	private boolean selected;
	private double scale = 1;
	private final Vector children = new Vector();
	/** The x of the mouse on the item, as it last moved over it. */
	private int mouseX;

	/** The client whose fonts and images the items use. */
	public static void setController(FrameListener client)
	{
		controller = client;
	}

	public ListItem(int layer, String name, String text, int height, int fontSize, boolean first, int padding,
		Color color, Object value)
	{
		super(layer, name);
		this.text = text;
		this.height = height;
		this.fontSize = fontSize;
		this.first = first;
		this.padding = padding;
		this.color = color;
		this.value = value;
	}

	public void setHoverCursor(Cursor cursor)
	{
		hoverCursor = cursor;
	}

	/** Whether the item stands out as the one shown. */
	public void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isSelected()
	{
		return selected;
	}

	/** The size of the sub-items' text relative to the item's. */
	public void setScale(double scale)
	{
		this.scale = scale;
	}

	public void setAccentColor(Color color)
	{
		accentColor = color;
	}

	public void addChild(ListItem child)
	{
		children.addElement(child);
	}

	public Object getValue()
	{
		return value;
	}

	private final Font font(boolean bold, int size)
	{
		return DocumentPanel.getStyledFont(bold, false, size);
	}

	private final int childSize()
	{
		return Math.max(9, (int) Math.round(fontSize * (1 + scale) / 2));
	}

	private static int textWidth(Font font, String text)
	{
		FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		return metrics.stringWidth(text);
	}

	/** Where the text of each entry starts: the item's, then its sub-items'; the last is the right end. */
	private final int[] starts()
	{
		int[] starts = new int[children.size() + 2];
		starts[0] = padding;
		int x = padding + textWidth(font(true, fontSize), text) + 8;
		for (int i = 0; i < children.size(); i++)
		{
			starts[i + 1] = x;
			x += textWidth(font(true, childSize()), ((ListItem) children.elementAt(i)).text) + 8;
		}
		starts[starts.length - 1] = x + 4;
		return starts;
	}

	public int getWidth()
	{
		int[] starts = starts();
		return starts[starts.length - 1];
	}

	public int getHeight()
	{
		return height;
	}

	protected void paint(RenderContext context)
	{
		Graphics2D g = context.getGraphics();
		int width = getWidth();
		int left = first ? padding - 8 : 0;
		g.setColor(selected ? Color.white : new Color(232, 238, 250));
		g.fillRoundRect(left, 2, width - left - 2, height - 3, 10, 10);
		g.setColor(selected && accentColor != null ? accentColor : color);
		g.drawRoundRect(left, 2, width - left - 2, height - 3, 10, 10);
		int[] starts = starts();
		int baseline = height / 2 + fontSize / 2;
		boolean hovered = isHovered(context);
		for (int i = 0; i <= children.size(); i++)
		{
			ListItem item = i == 0 ? this : (ListItem) children.elementAt(i - 1);
			boolean shown = i == 0 ? selected || highlighted : item.selected;
			g.setFont(font(shown, i == 0 ? fontSize : childSize()));
			g.setColor(shown && accentColor != null ? accentColor : color);
			g.drawString(item.text, starts[i], baseline);
			if (hovered && mouseX >= starts[i] && mouseX < starts[i + 1])
			{
				g.drawLine(starts[i], baseline + 2, starts[i + 1] - 8, baseline + 2);
				if (hoverCursor != null)
					context.setCursor(hoverCursor);
			}
		}
	}

	/** The name of the entry under the mouse: the item's, or a sub-item's. */
	public Object getAction()
	{
		int[] starts = starts();
		for (int i = children.size(); i > 0; i--)
			if (mouseX >= starts[i])
				return ((ListItem) children.elementAt(i - 1)).getName();
		return getName();
	}

	public void mouseMoved(MouseEvent e)
	{
		java.awt.geom.Point2D point = getLocation();
		mouseX = e.getX() - (int) point.getX() + getWidth() / 2;
	}

	public void mouseDragged(MouseEvent e)
	{
		mouseMoved(e);
	}
}
