/*
 * Extends ClientContext with one constructor that passes its five arguments, in order and
 * unchanged, to the parent.
 */
package unnamed;

public class ManagedComponent extends ClientContext {
	public ManagedComponent(final GameSession context, final GameContext registry, final String name,
			final Request chunk, final SocketClient callback) {
		super(context, registry, name, chunk, callback);
	}
}
