package unnamed;

/**
 * What SocketClient tells the owner of a connection.
 */
public interface ConnectionListener
{
	void onConnectFailed();

	void onDisconnected();

	/** The server confirmed the protocol or sent a new one. */
	void onControl();

	void onMessage(ConfigNode message);
}
