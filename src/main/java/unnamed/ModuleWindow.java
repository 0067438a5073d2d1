package unnamed;

/**
 * A game module's window (BaseGameFrame), which a managed window can be attached to (ManagedWindow.ColoredWindow):
 * it hosts the managed window's parts and gives it its decoration.
 */
public interface ModuleWindow extends LayoutHost
{
	public Style getStyle();

	/** The look a module window gives the windows attached to it. */
	public static class Style
	{
		public Decoration decoration = Decoration.DEFAULT;
	}
}
