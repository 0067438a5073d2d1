package unnamed;

/**
 * How a managed window (ManagedWindow) stands: on its own (DEFAULT) or attached to a module window (ATTACHED).
 */
public class Decoration
{
	public static final Decoration DEFAULT = new Decoration(), ATTACHED = new Decoration();
}
