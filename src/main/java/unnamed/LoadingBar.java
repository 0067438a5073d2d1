package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A room's status panel, which a game window shows in its canvas: the view is painted there, and a
 * click on it goes to the window as a command.
 */
public class LoadingBar extends MouseAdapter
{
	/** What the panel shows. */
	public final Component view;
	private final String command;
	private SpritePanel canvas;
	private EventSink sink;

	public LoadingBar(Component view, String command)
	{
		this.view = view;
		this.command = command;
		view.addMouseListener(this);
	}

	public void setCanvas(SpritePanel canvas)
	{
		this.canvas = canvas;
	}

	public void setSize(Dimension size)
	{
		view.setPreferredSize(size);
		if (canvas != null)
			canvas.repaint();
	}

	public void setEventSink(EventSink sink)
	{
		this.sink = sink;
	}

	public void mouseClicked(MouseEvent e)
	{
		if (sink != null && command != null)
			sink.handleCommand(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, command));
	}
}
