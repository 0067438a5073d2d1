package unnamed;

/**
 * A game module's side of its connection: SocketClient hands it every message of the game server.
 */
public interface ClientListener extends ConnectionListener {
	public void dispatch(ConfigNode message);

	public default void onMessage(ConfigNode message) {
		dispatch(message);
	}

	public default void onControl() {
	}

	public default void onConnectFailed() {
	}

	public default void onDisconnected() {
	}
}
