package unnamed;

/**
 * What the client that opens a game module calls on it besides connect.
 */
public interface ProtocolHandler {
	public void start();

	public void stop();
}
