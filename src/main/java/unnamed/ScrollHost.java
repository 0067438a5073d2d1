package unnamed;

import java.awt.Container;

/**
 * A place of the client that shows text and takes notices above it (InfoPanel): its content
 * has a BorderLayout, the notice goes North.
 */
public class ScrollHost
{
	public final Container content;

	public ScrollHost(Container content)
	{
		this.content = content;
	}
}
