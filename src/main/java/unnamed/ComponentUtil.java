package unnamed;

import java.awt.Component;
import java.awt.Container;

/** Puts components into a container and takes them out again (the hosts of embedded components). */
public class ComponentUtil
{
	/** Adds each component at that index, so that the last one stands first. */
	public static void insertAll(Container container, Component[] components, int index)
	{
		for (int i = 0; i < components.length; i++)
			container.add(components[i], index);
	}

	/** Takes the components out of the container. */
	public static void removeAll(Container container, Component[] components)
	{
		for (int i = 0; i < components.length; i++)
			container.remove(components[i]);
	}

	/** Adds each component at that index (ChoiceDialog's name for insertAll). */
	public static void insert(Container container, Component[] components, int index)
	{
		insertAll(container, components, index);
	}

	/** Adds the components after the container's others. */
	public static void add(Container container, Component[] components)
	{
		for (int i = 0; i < components.length; i++)
			container.add(components[i]);
	}
}
