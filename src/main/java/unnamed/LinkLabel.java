package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A text link of the member search: it changes its colour under the mouse, and a click hands its
 * command (its text where none is set) to its listener, or opens its web address in the client.
 */
public class LinkLabel extends JLabel implements MouseListener
{
	public static final Color BASE_COLOR = new Color(0, 0, 204);
	public static final Color HOVER_COLOR = new Color(255, 102, 0);

	private final AppController client;
	private Color baseColor = BASE_COLOR, hoverColor = HOVER_COLOR, pressedColor = HOVER_COLOR;
	private ActionListener listener;
	private String command;
	private String link;
	private String target;

	public static LinkLabel create(String text)
	{
		return new LinkLabel(null, text);
	}

	/** A link that can open a web address through the client. */
	public static LinkLabel createFor(AppController client, String text)
	{
		return new LinkLabel(client, text);
	}

	private LinkLabel(AppController client, String text)
	{
		super(text);
		this.client = client;
		setForeground(baseColor);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(this);
	}

	public void setColors(Color base, Color hover, Color pressed)
	{
		baseColor = base;
		hoverColor = hover;
		pressedColor = pressed;
		setForeground(base);
	}

	public void setActionListener(ActionListener listener)
	{
		this.listener = listener;
	}

	public void addListener(ActionListener listener)
	{
		setActionListener(listener);
	}

	public void setCommand(String command)
	{
		this.command = command;
	}

	/** The address a click opens, in this window of the browser or a new one. */
	public void setLink(String link, boolean sameWindow, boolean newWindow)
	{
		this.link = link;
		this.target = newWindow ? "_blank" : sameWindow ? "_self" : null;
	}

	/** Draws the link as a framed button. */
	public Component asButton()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(baseColor),
			BorderFactory.createEmptyBorder(3, 12, 3, 12)));
		return this;
	}

	public void mouseClicked(MouseEvent event)
	{
	}

	public void mousePressed(MouseEvent event)
	{
		setForeground(pressedColor);
	}

	public void mouseReleased(MouseEvent event)
	{
		setForeground(contains(event.getPoint()) ? hoverColor : baseColor);
		if (!contains(event.getPoint()) || !isEnabled())
			return;
		if (link != null && client != null)
			client.showPage(link, target);
		if (listener != null)
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command != null ? command : getText()));
	}

	public void mouseEntered(MouseEvent event)
	{
		setForeground(hoverColor);
	}

	public void mouseExited(MouseEvent event)
	{
		setForeground(baseColor);
	}
}
