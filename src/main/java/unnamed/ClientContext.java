package unnamed;

/**
 * What a game window works with: its room, the client, its name, the protocol its requests are
 * made from and the connection they go through.
 */
public class ClientContext
{
	private final GameSession room;
	private final GameContext game;
	private final String userName;
	private final Request factory;
	private final SocketClient connection;

	public ClientContext(GameSession room, GameContext game, String userName, Request factory, SocketClient connection)
	{
		this.room = room;
		this.game = game;
		this.userName = userName;
		this.factory = factory;
		this.connection = connection;
	}

	public GameSession getRoomManager()
	{
		return room;
	}

	public GameContext getGameContext()
	{
		return game;
	}

	public Request getMessageFactory()
	{
		return factory;
	}

	public SocketClient getConnection()
	{
		return connection;
	}

	public String getUserName()
	{
		return userName;
	}
}
