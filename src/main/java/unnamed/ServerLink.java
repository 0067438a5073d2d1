package unnamed;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The session with the game server of one port, shared by the game modules that play there: it
 * logs in, keeps the modules' window factories and the open windows by name, and hands each
 * server message to the handler of the window it names.
 */
public class ServerLink extends WindowAdapter implements ConnectionListener
{
	private static final long TIMEOUT = 10000L;

	private final GameContext context;
	private final ConfigNode protocol;
	private final String key;
	private final int port;
	private SocketClient connection;
	private final Vector handlers = new Vector();
	private final Hashtable factories = new Hashtable();
	private final Hashtable panels = new Hashtable();
	private final Hashtable rooms = new Hashtable();
	private final Vector pending = new Vector();
	private boolean confirmed, closed;
	private String loginResult;

	public ServerLink(GameContext context, ConfigNode protocol, String key, int port)
	{
		this.context = context;
		this.protocol = protocol;
		this.key = key;
		this.port = port;
	}

	public void setConnection(SocketClient connection)
	{
		this.connection = connection;
	}

	public SocketClient getConnection()
	{
		return connection;
	}

	/** The codec of the game protocol, which the windows make their requests with. */
	public Request getRequest()
	{
		return protocol;
	}

	/** Whether the connection is gone. */
	public synchronized boolean isExpired()
	{
		return closed;
	}

	/** Whether the session was opened for the client's current login. */
	public boolean isValid(String key)
	{
		return this.key == null ? key == null : this.key.equals(key);
	}

	/** Logs in once the server took the protocol, and waits for its answer. */
	public synchronized boolean login(String user)
	{
		try
		{
			for (long end = System.currentTimeMillis() + TIMEOUT; !confirmed && !closed && System.currentTimeMillis() < end;)
				wait(TIMEOUT);
			if (!confirmed || closed)
				return false;
			ConfigNode login = protocol.createNode("LOGIN");
			login.putString("USER_NAME", user);
			login.putString("PASSWORD", key == null ? "" : key);
			connection.send(login);
			for (long end = System.currentTimeMillis() + TIMEOUT; loginResult == null && !closed && System.currentTimeMillis() < end;)
				wait(TIMEOUT);
		}
		catch (InterruptedException e)
		{
			return false;
		}
		return "LOGGED_IN".equals(loginResult);
	}

	/** A module leaves; the last one logs out and closes the connection. */
	public void release(String server, AbstractConnector module)
	{
		synchronized (factories)
		{
			for (Enumeration e = factories.keys(); e.hasMoreElements();)
			{
				Object name = e.nextElement();
				if (factories.get(name) == module)
					factories.remove(name);
			}
			if (!factories.isEmpty())
				return;
		}
		if (connection != null)
		{
			connection.send(protocol.createNode("LOGOUT"));
			connection.close();
		}
	}

	public void addController(LayoutBuilder handler)
	{
		handlers.addElement(handler);
		deliver(null);
	}

	/** Registers a module as the factory of the windows of that name. */
	public void addModule(String name, AbstractConnector module)
	{
		factories.put(name, module);
		deliver(null);
	}

	/** Links the room a module plays in to the module's name. */
	public void addPlayer(GameSession room, String name)
	{
		rooms.put(name, room);
	}

	public AbstractConnector getFactory(String name)
	{
		return (AbstractConnector) factories.get(name);
	}

	public BaseGameFrame getPanel(String name)
	{
		return (BaseGameFrame) panels.get(name);
	}

	public void registerPanel(String name, BaseGameFrame frame)
	{
		panels.put(name, frame);
	}

	/** A closed window leaves the session, and so does its module: the last one logs out. */
	public void windowClosed(WindowEvent e)
	{
		for (Enumeration names = panels.keys(); names.hasMoreElements();)
		{
			Object name = names.nextElement();
			if (panels.get(name) == e.getWindow())
			{
				panels.remove(name);
				AbstractConnector module = getFactory((String) name);
				if (module != null)
					module.disconnect();
			}
		}
	}

	public synchronized void onConnectFailed()
	{
		closed = true;
		notifyAll();
	}

	public void onDisconnected()
	{
		synchronized (this)
		{
			closed = true;
			notifyAll();
		}
		if (context.find(StringTable.get(26709) + port) == this)
			context.register(StringTable.get(26709) + port, null);
	}

	public synchronized void onControl()
	{
		confirmed = true;
		notifyAll();
	}

	/** The login answer wakes login; every other message goes to its handler on the event thread. */
	public void onMessage(ConfigNode message)
	{
		if (message.hasFlag("LOGGIN_PROCESSED"))
		{
			synchronized (this)
			{
				loginResult = message.getString("LOGGIN_RESULT");
				notifyAll();
			}
			return;
		}
		deliver(message);
	}

	/**
	 * Queues the message (if any) and hands the queued ones to their handlers, in order, on the event
	 * thread; the messages for a window whose module has not registered yet wait for it.
	 */
	private void deliver(final ConfigNode message)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				if (message != null)
					pending.addElement(message);
				Vector waiting = new Vector();
				for (int i = 0; i < pending.size(); i++)
				{
					Request next = (Request) pending.elementAt(i);
					String title = titleOf(next);
					LayoutBuilder handler = waiting.contains(title) ? null : handlerOf(next);
					if (handler == null)
					{
						waiting.addElement(title);
						continue;
					}
					pending.removeElementAt(i--);
					handler.dispatch(next);
				}
			}
		});
	}

	private static String titleOf(Request message)
	{
		return message.hasKey("GAME_ID") ? message.getString("GAME_ID") : "";
	}

	/** The first handler that takes the window the message names, or else its factory. */
	private LayoutBuilder handlerOf(Request message)
	{
		String title = titleOf(message);
		BaseGameFrame frame = getPanel(title);
		AbstractConnector factory = getFactory(title);
		for (Enumeration e = handlers.elements(); e.hasMoreElements();)
		{
			LayoutBuilder handler = (LayoutBuilder) e.nextElement();
			if (frame != null ? handler.canHandle(frame) : factory != null && handler.canHandle(factory))
				return handler;
		}
		return null;
	}

	// the names the poker module (011 TextureLoader) uses

	public void add(LayoutBuilder handler) { addController(handler); }

	public void add(String name, AbstractConnector module) { addModule(name, module); }

	public void add(GameSession room, String name) { addPlayer(room, name); }
}
