package unnamed;

import java.awt.Component;

/** A Swing component on the poker window's canvas. */
public class ComponentSlot extends EmbeddedComponent
{
	public ComponentSlot(int layer, SpritePanel canvas, String name, int width, int height, Component component)
	{
		super(layer, canvas, name, width, height, component);
	}
}
