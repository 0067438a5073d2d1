/*
 * A read-only HTML text pane that paints a background colour and image behind its transparent
 * text, tracks which hyperlink the mouse is over, and opens URLs in the system browser. The
 * constructor registers a LinkClickHandler, which reads hoverEvent; hyperlinkUpdate sets it on
 * ENTERED and clears it on EXITED, so clicks only act while a link is hovered. processEvent drops
 * shift-arrow keys, shift-presses and mouse drags before Swing handles them.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * HTML mit Hintergrundbild.
 */
public final class HtmlImagePane extends JTextPane implements HyperlinkListener
{
	/** Die Hintergrundfarbe, wo das Bild nicht hinkommt. */
	private Color background;
	/** Das Hintergrundbild. */
	private Image image;
	/** Der Stil des Bildes. */
	private BackgroundStyle imageStyle = BackgroundStyle.CENTERED;
	/** Ob die Shifttaste gedrückt wird. */
	private boolean shiftDown = false;
	@SuppressWarnings("unused")
	private boolean armed = false;

	/** Das Event, das beim Überfahren eines Links erstellt wird. */
	HyperlinkEvent hoverEvent;

	/** Das zugehörige Applet. */
	ChatApplet applet;

	/** Erstellt ein HTML mit Hintergrundbild. */
	public HtmlImagePane()
	{
		super();

		setContentType("text/html");
		addMouseListener(new LinkClickHandler(this));
		addHyperlinkListener(this);
	}

	@Override
	public final void setBackground(Color color)
	{
		// The colour is only stored for the fill in paintComponent; super.setBackground is not
		// called.
		background = color;
	}

	@Override
	protected final void paintComponent(final Graphics g)
	{
		if (image != null)
		{
			g.setColor(background);
			// The fill happens only when an image is set; without one, nothing is painted behind
			// the text here.
			g.fillRect(0, 0, getWidth(), getHeight());

			switch (imageStyle)
			{
			case LEFT:
				g.drawImage(image, 0, 0, this);
				break;
			case CENTERED:
				// Centres the image: a 200-pixel-wide image in a 500-pixel pane starts at x =
				// (500-200)/2 = 150, and a larger image gets a negative offset and is cropped on
				// both sides.
				g.drawImage(image, (getWidth() - image.getWidth(this)) / 2, (getHeight() - image.getHeight(this)) / 2, this);
				break;
			case SCALED:
				g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
				break;
			case REPEAT:
				int width = image.getWidth(this);
				int height = image.getHeight(this);

				// Width or height is -1 while the image is not yet loaded, and this guard keeps
				// the loops from never advancing. Tiles start at 0,0 and step by the image size,
				// so the last row and column may be clipped.
				if ((width > 0) && (height > 0))
					for (int i = 0; i < getWidth(); i += width)
						for (int j = 0; j < getHeight(); j += height)
							g.drawImage(image, i, j, width, height, this);

				break;
			default:
				break;
			}
		}
		// The text is drawn last so it lies over the background; setOpaque always forces the pane
		// transparent, so the background stays visible.
		super.paintComponent(g);
	}

	/**
	 * Legt das Hintergrundbild und dessen Stil fest.
	 */
	public final void setBackgroundImage(Image img, BackgroundStyle style)
	{
		image = img;
		imageStyle = style;
	}

	@Override
	public final void setEditable(boolean b)
	{
		// The argument is ignored, so the pane stays read-only whatever callers pass.
		super.setEditable(false);
	}

	@Override
	public final void setOpaque(boolean b)
	{
		super.setOpaque(false);
	}

	/**
	 * Öffnet eine URL.
	 * 
	 * @param url
	 *          Die URL, die geöffnet werden soll.
	 */
	public static void openUrl(URL url)
	{
		// Without desktop support the URL goes to ChatApplet.handleUrl; with desktop support but
		// no BROWSE action, nothing happens.
		if (Desktop.isDesktopSupported())
		{
			Desktop desktop = Desktop.getDesktop();
			if (desktop.isSupported(Desktop.Action.BROWSE))
			{
				try
				{
					desktop.browse(url.toURI());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			ChatApplet.handleUrl(url);
		}
	}

	@Override
	protected final void processEvent(AWTEvent e)
	{
		if (e instanceof KeyEvent)
		{
			KeyEvent keyEvent = (KeyEvent) e;
			// Codes 37 to 40 are KeyEvent.VK_LEFT, VK_UP, VK_RIGHT and VK_DOWN; while shift is
			// held they are swallowed, which blocks keyboard selection. shiftDown is updated from
			// every key event that gets past this check.
			if (((keyEvent.getKeyCode() == 39) || (keyEvent.getKeyCode() == 37) || (keyEvent.getKeyCode() == 38) || (keyEvent
					.getKeyCode() == 40)) && (shiftDown))
				return;
			shiftDown = keyEvent.isShiftDown();
		}
		// Mouse events are matched by their toString text, so shift-presses and all drags never
		// reach the text component's selection handling.
		if (e.toString().contains("MOUSE_PRESSED") && (shiftDown))
			return;
		if (e.toString().contains("MOUSE_DRAGGED"))
			return;
		super.processEvent(e);
	}

	@Override
	public final void hyperlinkUpdate(HyperlinkEvent e)
	{
		// Only the hovered link is remembered; LinkClickHandler reads it on each click.
		if (e.getEventType() == HyperlinkEvent.EventType.ENTERED)
			if (e != null)
				hoverEvent = e;
		if (e.getEventType() == HyperlinkEvent.EventType.EXITED)
			hoverEvent = null;
	}
}
