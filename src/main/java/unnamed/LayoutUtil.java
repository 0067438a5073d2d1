package unnamed;

import java.awt.Component;
import java.awt.Container;

/** Adds components to a game window's content panel and takes them out again. */
public class LayoutUtil
{
	/** Adds the components at the index, the first one lowest. */
	public static void place(Container container, Component[] components, int index)
	{
		for (int i = 0; i < components.length; i++)
			container.add(components[i], index);
		container.validate();
	}

	/** Takes the components out, lays out the rest again and repaints where they stood. */
	public static void remove(Container container, Component[] components)
	{
		for (int i = 0; i < components.length; i++)
			container.remove(components[i]);
		container.validate();
		container.repaint();
	}
}
