package unnamed;

import java.util.Hashtable;

/**
 * The poker module's names for the module base (013 AbstractConnector): the client starts it with
 * init, which 011 calls load, and its fields under 011's names.
 */
public abstract class BaseLoader extends AbstractConnector
{
	protected GameContext registry;
	protected String chunk;
	protected GameSession size;
	protected ConfigNode name;
	protected Hashtable properties;
	protected ServerLink handlers;

	public boolean init(String id, GameContext game, GameSession room, ConfigNode protocol, Hashtable settings) { return load(id, game, room, protocol, settings); }

	public boolean load(String id, GameContext game, GameSession room, ConfigNode protocol, Hashtable settings)
	{
		boolean started = super.init(id, game, room, protocol, settings);
		registry = context;
		chunk = channelName;
		size = parentWindow;
		name = super.protocol;
		properties = params;
		return started;
	}

	/** Connects to the game server; the server link is then the module's handlers. */
	protected boolean isReady() { boolean ready = connect(); handlers = session; return ready; }

	protected int depth() { return getVersion(); }

	public BaseGameFrame createView(SocketClient connection, boolean[] first, boolean[] second) { return createRenderer(connection, first, second); }

	public abstract BaseFrame createRenderer(SocketClient connection, boolean[] first, boolean[] second);
}
