package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingUtilities;

final class LinkClickHandler extends MouseAdapter
{
	/** Der Besitzer. */
	private HtmlImagePane pane;

	LinkClickHandler(HtmlImagePane owner)
	{
		super();
		this.pane = owner;
	}

	@Override
	public final void mouseClicked(MouseEvent e)
	{
		if (SwingUtilities.isLeftMouseButton(e))
		{
			if (this.pane.hoverEvent != null && this.pane.hoverEvent.getURL() != null)
			{
				if (this.pane.hoverEvent.getURL().toString().startsWith("http://http://"))
					try
					{
						URL cwe = new URL(this.pane.hoverEvent.getURL().toString().substring(7));
						this.pane.openUrl(cwe);
					}
					catch (MalformedURLException e1)
					{
					}
				else
				{
					String goPage = this.pane.hoverEvent.getURL().toString().substring(7);
					ChatApplet.sendRaw(String.format("e\0%s\0%s", this.pane.applet.
							getChannelField().getText(), "/" + goPage));
				}
			}
		}
		else if (SwingUtilities.isRightMouseButton(e))
		{
			if (this.pane.hoverEvent != null && this.pane.hoverEvent.getURL() != null)
			{
				if (this.pane.hoverEvent.getURL().toString().startsWith("http://http://"))
					try
					{
						URL cwe = new URL(this.pane.hoverEvent.getURL().toString().substring(7));
						this.pane.openUrl(cwe);
					}
					catch (MalformedURLException e1)
					{
					}
				else
				{
					String goPage = this.pane.hoverEvent.getURL().toString().replace("http://", "");
					ChatApplet.sendRaw(String.format("e\0%s\0%s", this.pane.applet.
							getChannelField().getText(), "/" + goPage));
				}
			}
		}
	}

	@Override
	public final void mouseExited(MouseEvent e)
	{
	}

	@Override
	public final void mouseMoved(MouseEvent e)
	{
	}
}
