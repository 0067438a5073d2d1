package unnamed;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * The core of the client: the applet that Start is.
 */
public class AppController extends Applet implements ConnectionListener, GameContext, JsImageCache.ScriptableApplet, ResourceLoader
{
	/** Writes a line to the client's log. */
	public static void appendLog(String line)
	{
		System.out.println(line);
	}

	/** The clock of the scheduled tasks, in nanoseconds. */
	public static long currentTime()
	{
		return System.nanoTime();
	}

	/** Logs an error that ended a worker thread. */
	public static void reportError(Throwable error)
	{
		appendLog(String.valueOf(error));
	}

	/**
	 * The header of a frame with a body of that many bytes (at least one): n-1 in one byte below
	 * 128, else 0x80, the count of further bytes (1 to 3) shifted by 5 and the low 5 bits of n-1,
	 * followed by the higher bits of n-1, 8 a byte, lowest first.
	 */
	public static byte[] encodeLength(int length)
	{
		int value = length - 1;
		if (value < 128)
			return new byte[] { (byte) value };
		int count = value < 1 << 13 ? 1 : value < 1 << 21 ? 2 : 3;
		byte[] header = new byte[count + 1];
		header[0] = (byte) (0x80 | count << 5 | value & 0x1f);
		for (int i = 1; i <= count; i++)
			header[i] = (byte) (value >>> 8 * (i - 1) + 5);
		return header;
	}

	/** The placeholder the image calls return while an image is still loading. */
	public static ImageWrapper activeScene = ImageWrapper.EMPTY;

	/** Colours given as "r,g,b,a" keep their alpha unless this is set. */
	public static boolean alphaDisabled;

	/** Round boxes are drawn without anti-aliasing when this is set. */
	public static boolean connected3;

	/** Images may be drawn mirrored (the Java 2D scaling is there). */
	public static boolean debugEnabled = true;

	/** What stands between a status label and its text. */
	public static String delimiter = StringDecoder.decode(362);

	/** The client-side commands by their first word: dispatchCommand hands a command to its listener. */
	public static final Hashtable commands = new Hashtable();

	private static final Hashtable fonts = new Hashtable();

	/** The scheduler of the timed repaints and other tasks. */
	public final TaskScheduler clock = new TaskScheduler();

	/** Shows the tool tips of the document views. */
	public final TooltipHandler dialogHandler = new TooltipHandler();

	/** Gets the lines and commands a view sends to the server (the connection, set by the client core). */
	public ActionListener commandListener;

	/** Gets the pages and links a view opens inside the client (the page window, set by the client core). */
	public ActionListener pageListener;

	/** Gets the tabs a view selects (the tabbed window, set by the client core). */
	public ActionListener tabListener;

	/** The texts of the server's string table by id (filled from the server's string replies). */
	public final Hashtable messages = new Hashtable();

	private final Hashtable images = new Hashtable();
	private final Vector playing = new Vector();

	/** Repaints components in batches: each component queued once, repainted on the next tick. */
	public static class RepaintBatcher implements Runnable
	{
		public static final RepaintBatcher FAST = new RepaintBatcher(20L);

		private final long period;
		private final Vector queue = new Vector();
		private Thread worker;

		public RepaintBatcher(long period)
		{
			this.period = period;
		}

		public synchronized void enqueue(Component component)
		{
			if (!queue.contains(component))
				queue.addElement(component);
			if (worker == null)
			{
				worker = new Thread(this, "RepaintBatcher");
				worker.setDaemon(true);
				worker.start();
			}
			notify();
		}

		public void run()
		{
			try
			{
				while (true)
				{
					Vector due;
					synchronized (this)
					{
						while (queue.isEmpty())
							wait();
						due = (Vector) queue.clone();
						queue.removeAllElements();
					}
					for (Enumeration e = due.elements(); e.hasMoreElements();)
						((Component) e.nextElement()).repaint();
					Thread.sleep(period);
				}
			}
			catch (InterruptedException e)
			{
				worker = null;
			}
		}
	}

	/** Splits a string at each separator; the parts may be empty. */
	public static String[] split(String text, char separator)
	{
		Vector parts = new Vector();
		int start = 0;
		for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start))
		{
			parts.addElement(text.substring(start, i));
			start = i + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String[] splitOn(String text, char separator)
	{
		return split(text, separator);
	}

	public static String[] splitOnChar(String text, char separator)
	{
		return split(text, separator);
	}

	public static String[] splitString(String text, char separator)
	{
		return split(text, separator);
	}

	/** Reads "key:value" pairs separated by the pair separator; a pair without a value is left out. */
	public static Hashtable splitPairs(String text, char pairSeparator, char valueSeparator)
	{
		Hashtable pairs = new Hashtable();
		String[] parts = split(text, pairSeparator);
		for (int i = 0; i < parts.length; i++)
		{
			int at = parts[i].indexOf(valueSeparator);
			if (at > 0)
				pairs.put(parts[i].substring(0, at), parts[i].substring(at + 1));
		}
		return pairs;
	}

	/**
	 * Reads "key=value" entries between the separator the text starts and ends with; a value of
	 * digits becomes an Integer.
	 */
	public static Hashtable parseTable(String text)
	{
		Hashtable table = new Hashtable();
		if (text.length() < 2)
			return table;
		StringTokenizer entries = new StringTokenizer(text.substring(1, text.length() - 1), text.substring(0, 1));
		while (entries.hasMoreTokens())
		{
			String entry = entries.nextToken();
			int at = entry.indexOf('=');
			if (at <= 0)
				continue;
			String value = entry.substring(at + 1);
			try
			{
				table.put(entry.substring(0, at), Integer.valueOf(value));
			}
			catch (NumberFormatException notNumber)
			{
				table.put(entry.substring(0, at), value);
			}
		}
		return table;
	}

	/** Whether the text holds nothing but white space. */
	public static boolean isBlank(String text)
	{
		return text.trim().length() == 0;
	}

	/**
	 * The properties a skin name carries after its theme: "theme.key=value.key=value." gives the
	 * keys with their values (an Integer for digits).
	 */
	public static Hashtable getProperties(String name)
	{
		return parseTable(name.substring(name.indexOf('.')));
	}

	/** The colour of six hex digits "rrggbb". */
	public static Color parseHexColor(String text)
	{
		return new Color(Integer.parseInt(text, 16));
	}

	/** The font cache of a family. */
	public static CachedFont getCachedFont(String family)
	{
		synchronized (fonts)
		{
			CachedFont font = (CachedFont) fonts.get(family);
			if (font == null)
			{
				font = new CachedFont(family);
				fonts.put(family, font);
			}
			return font;
		}
	}

	/** Lays out the window a component stands in again after it changed. */
	public static void validateComponent(Component component)
	{
		component.invalidate();
		Component top = component;
		while (top.getParent() != null)
			top = top.getParent();
		top.validate();
	}

	/** Whether anti-aliased drawing is on. */
	public static boolean nativeHasPaint(Graphics graphics)
	{
		return GraphicsUtils.isAntialiasing(graphics);
	}

	/** Turns anti-aliased drawing of shapes on or off. */
	public static void nativeBeginDraw(Graphics graphics, boolean smooth)
	{
		GraphicsUtils.setAntialiasing(graphics, smooth);
	}

	/** Turns anti-aliased drawing of text on or off. */
	public static void nativeEndDraw(Graphics graphics, boolean smooth)
	{
		GraphicsUtils.setTextAntialiasing(graphics, smooth);
	}

	/** Turns smooth scaling of images on or off. */
	public static void nativeSetMode(Graphics graphics, boolean smooth)
	{
		GraphicsUtils.setSmoothScaling(graphics, smooth);
	}

	public static void nativeSetAlpha(Graphics graphics, float alpha)
	{
		GraphicsUtils.setAlpha(graphics, alpha);
	}

	/** Scales the drawing (-1, 1 mirrors it). */
	public static void nativeTranslate(Graphics graphics, float x, float y)
	{
		GraphicsUtils.scaleGraphics(graphics, x, y);
	}

	public static long nativeTimeNanos()
	{
		return GraphicsUtils.currentNanos();
	}

	/**
	 * Hands a client-side command to the listener registered for its first word; false when none
	 * is, so that the caller sends it to the server.
	 */
	public static boolean dispatchCommand(AppController app, TextPanel panel, Frame frame, Component view,
		String command, boolean trusted, boolean alt, boolean shift, boolean ctrl)
	{
		int end = command.indexOf(' ');
		ActionListener listener = (ActionListener) commands.get(end < 0 ? command : command.substring(0, end));
		if (listener == null)
			return false;
		int modifiers = (alt ? ActionEvent.ALT_MASK : 0) | (shift ? ActionEvent.SHIFT_MASK : 0)
			| (ctrl ? ActionEvent.CTRL_MASK : 0);
		listener.actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, command, modifiers));
		return true;
	}

	/**
	 * Sends a command of a view to the server, for the channel the owner tag names: the event's
	 * source is the owner tag, or the client itself for a view outside the channels (no tag).
	 */
	public void sendRequest(String owner, String command)
	{
		if (commandListener != null)
			commandListener.actionPerformed(new ActionEvent(owner != null ? (Object) owner : this,
				ActionEvent.ACTION_PERFORMED, command));
	}

	/** Sends a line of text to the server. */
	public void sendText(String text)
	{
		if (commandListener != null)
			commandListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, text));
	}

	/** Opens a link of a view inside the client. */
	public void openLink(String link, Component view, String title, String target)
	{
		if (pageListener != null)
			pageListener.actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, link));
	}

	/** Shows a page: a web address in the browser, any other name inside the client. */
	public void showPage(String name, String target)
	{
		if (name.startsWith(StringDecoder.decode(12401)))
			showDocument(name, target);
		else if (pageListener != null)
			pageListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name));
	}

	/** Brings a tab of the client's window to the front. */
	public void selectTab(String name)
	{
		if (tabListener != null)
			tabListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name));
	}

	/** Shows a web address in the browser window of that target. */
	public void showDocument(String url, String target)
	{
		try
		{
			getAppletContext().showDocument(new URL(url), target);
		}
		catch (MalformedURLException e)
		{
			reportError(url, e, target);
		}
	}

	/** Gives the keyboard focus to a window of the client. */
	public void setFocusTarget(Component component)
	{
		component.requestFocus();
	}

	/** The server's text of that id, or the id while the text has not come. */
	public String getMessage(int id)
	{
		String text = (String) messages.get(new Integer(id));
		return text == null ? String.valueOf(id) : text;
	}

	/** Logs an error with the place it happened. */
	public void reportError(String where, Throwable error, String detail)
	{
		appendLog(where + delimiter + error + (detail == null ? "" : delimiter + detail));
	}

	/** Lets a view hear the client's property changes (e.g. images it must drop). */
	public void addObserver(PropertyChangeListener view)
	{
		addPropertyChangeListener(view);
	}

	/** Repaints a component after that many seconds, on the next batch when negative. */
	public void requestRepaint(Component component, float delay)
	{
		if (delay < 0)
			RepaintBatcher.FAST.enqueue(component);
		else
			clock.schedule(new RepaintTask(nativeTimeNanos() + (long) (delay * 1e9), component));
	}

	public void notifyChange(Component view, float delay)
	{
		requestRepaint(view, delay);
	}

	/** Logs how long a view took to paint. */
	public void recordRenderTime(Component view, long millis)
	{
		appendLog(view.getName() + delimiter + millis);
	}

	/** An image of the code base, loaded once. */
	public ImageWrapper loadImage(String name)
	{
		synchronized (images)
		{
			ImageWrapper image = (ImageWrapper) images.get(name);
			if (image == null)
			{
				image = new ImageWrapper(codeBaseImage(name));
				images.put(name, image);
			}
			return image;
		}
	}

	/**
	 * The image of that name, or the placeholder activeScene while it loads: the observer is
	 * repainted when it arrives.
	 */
	public ImageWrapper resolveImage(String name, Component observer)
	{
		ImageWrapper image = loadImage(name);
		Image data = image.getImage();
		if (data == null)
			return activeScene;
		int status = observer.checkImage(data, observer);
		if ((status & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0)
			return image;
		observer.prepareImage(data, observer);
		return activeScene;
	}

	/** Like resolveImage, but null for an image that failed to load. */
	public ImageWrapper findElement(String name, Component observer)
	{
		ImageWrapper image = resolveImage(name, observer);
		if (image == activeScene && (observer.checkImage(loadImage(name).getImage(), observer)
			& (ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
			return null;
		return image;
	}

	/** Keeps an animated image running in a component: its frames repaint the component. */
	public void addAttribute(String name, Component component)
	{
		Image data = loadImage(name).getImage();
		if (data != null)
			component.prepareImage(data, component);
	}

	/** A sound of the code base; it is stopped by stopAllAudio. */
	public AudioClip loadAudioClip(String name)
	{
		AudioClip clip = getAudioClip(getCodeBase(), name);
		playing.addElement(clip);
		return clip;
	}

	public void stopAllAudio()
	{
		for (Enumeration e = playing.elements(); e.hasMoreElements();)
			((AudioClip) e.nextElement()).stop();
		playing.removeAllElements();
	}

	// The client core: Start's life and the web page's calls, the connection to the community
	// server and the dispatch of its messages (their names stand in table D; stubs.CommunityServer
	// documents the protocol).

	/** The names of the community protocol that the core reads and writes. */
	public static final String LOGIN = StringDecoder.decode(31000), NICK = StringDecoder.decode(31006),
		PASSWORD = StringDecoder.decode(31011), LOGIN_OK = StringDecoder.decode(31020),
		LOGIN_FAILED = StringDecoder.decode(31029), REASON = StringDecoder.decode(31042),
		CHANNEL_LIST = StringDecoder.decode(31049), CHANNEL = StringDecoder.decode(31062),
		CHANNEL_NAME = StringDecoder.decode(31070), USERS = StringDecoder.decode(31083),
		JOIN = StringDecoder.decode(31089), JOINED = StringDecoder.decode(31094), MEMBER = StringDecoder.decode(32907),
		LEAVE = StringDecoder.decode(31108), LEFT = StringDecoder.decode(31114), SAY = StringDecoder.decode(31119),
		LINE = StringDecoder.decode(31123), PRIVATE = StringDecoder.decode(31128),
		GET_SETTINGS = StringDecoder.decode(31136), SETTINGS = StringDecoder.decode(31149),
		TEXTS = StringDecoder.decode(31158), STRING_REQUEST = StringDecoder.decode(213),
		STRING_REPLY = StringDecoder.decode(179), STRING = StringDecoder.decode(192),
		TEXT_ID = StringDecoder.decode(199), TEXT = StringDecoder.decode(208);

	/** The handshake's names, ids 20 to 24 of every tree, and their definitions. */
	public static final String HANDSHAKE = StringDecoder.decode(19846) + ";" + StringDecoder.decode(19824) + ";"
		+ StringDecoder.decode(17487) + ";" + StringDecoder.decode(17532) + ";" + StringDecoder.decode(17516) + ";";
	public static final String HANDSHAKE_DEFINITIONS = "5;;20;;;9;;23;;";

	/** A handler of the server's messages of one name that needs only canHandle. */
	public abstract static class Handler implements PopupListener
	{
		public void show()
		{
		}

		public void handleSelection(AppController context, ConfigNode item)
		{
		}

		public void actionPerformed(ActionEvent e)
		{
		}
	}

	private String serverHost;
	private int serverPort;

	/** The codec of the community protocol: the server's tree once it has sent it. */
	public ConfigNode protocol;
	SocketClient connection;
	private volatile boolean connected;
	/** The login the web page asked for, sent once the connection stands: nick, password, join. */
	private Object[] pendingLogin;
	private boolean joinAfterLogin;

	/** The handler of each message name (see on). */
	public final Hashtable handlers = new Hashtable();
	/** The channels of the server's list, each with its count of users. */
	public final Hashtable channelList = new Hashtable();
	/** The channels the user is in, each with the Vector of its members. */
	public final Hashtable joined = new Hashtable();
	/** The windows the client has open. */
	public final Vector windows = new Vector();
	/** The settings the server sent. */
	public final SettingsLoader dataStore = new SettingsLoader();
	/** Resolves the string references of the server's texts, asking the server for those it lacks. */
	public ResourceStringResolver strings;
	/** The adverts the web page pushed (name to address), and the resources its scripts loaded. */
	public final Hashtable adverts = new Hashtable();
	public final Hashtable loadedResources = new Hashtable();

	public String nick;
	public volatile boolean loggedIn;
	public String suggestedChannel;
	/** Where the client shows its state. */
	public final Label status = new Label();

	public AppController()
	{
		this(null, 0);
	}

	/** A client of the community server at that address; null and 0 take the applet's parameters host and port. */
	protected AppController(String host, int port)
	{
		serverHost = host;
		serverPort = port;
	}

	/** Sets the client up (look and feel, clipboard keys, skin images) and connects to the server. */
	protected void initialize()
	{
		LookAndFeelSetter.setSystemLookAndFeel();
		ClipboardShortcuts.install(this);
		SkinBorder.setImageLoader(this);
		setLayout(new BorderLayout());
		add(status, StringDecoder.decode(355));
		setStatus(StringDecoder.decode(31390));
		protocol = ConfigNode.parse("0;20;" + HANDSHAKE + ";" + HANDSHAKE_DEFINITIONS + ":");
		strings = new ResourceStringResolver(this, protocol);
		registerHandlers();
		setUpDialogs();
		registerPages();
		registerGames();
		commandListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ConfigNode say = protocol.createNode(SAY);
				say.putString(CHANNEL_NAME, e.getSource() instanceof String ? (String) e.getSource() : "");
				say.putString(TEXT, e.getActionCommand());
				sendMessage(say);
			}
		};
		String host = serverHost != null ? serverHost : getParameter(StringDecoder.decode(31380));
		int port = serverPort != 0 ? serverPort : Integer.parseInt(getParameter(StringDecoder.decode(31385)));
		connection = new SocketClient(protocol, host, new int[] { port }, this);
		connection.start();
		startImageCache();
	}

	/** Shows the client's windows again. */
	protected void begin()
	{
		for (Enumeration e = windows.elements(); e.hasMoreElements();)
			((Window) e.nextElement()).setVisible(true);
	}

	/** Hides the client's windows and stops the sounds while the page is away; the connection stays. */
	protected void pause()
	{
		for (Enumeration e = windows.elements(); e.hasMoreElements();)
			((Window) e.nextElement()).setVisible(false);
		stopAllAudio();
	}

	/** Leaves the server. */
	protected void shutdown()
	{
		if (connection != null)
			connection.close();
	}

	/** Closes the windows and stops the scheduler. */
	protected void release()
	{
		for (Enumeration e = windows.elements(); e.hasMoreElements();)
			((Window) e.nextElement()).dispose();
		windows.removeAllElements();
		closePages();
		clock.stop();
	}

	public void logError(String where, Throwable error, String detail)
	{
		reportError(where, error, detail);
	}

	// the web page's calls

	protected void autoLogin(String login, String password)
	{
		login(login, password, true);
	}

	protected void autoLoginWithoutJoin(String login, String password)
	{
		login(login, password, false);
	}

	private synchronized void login(String login, String password, boolean join)
	{
		pendingLogin = new Object[] { login, password, Boolean.valueOf(join) };
		if (connected)
			sendLogin();
	}

	private synchronized void sendLogin()
	{
		ConfigNode message = protocol.createNode(LOGIN);
		message.putString(NICK, (String) pendingLogin[0]);
		message.putString(PASSWORD, (String) pendingLogin[1]);
		joinAfterLogin = ((Boolean) pendingLogin[2]).booleanValue();
		sessionKey = (String) pendingLogin[1];
		pendingLogin = null;
		sendMessage(message);
	}

	/** Whether a channel of the server's list has users. */
	protected boolean checkActiveGroups()
	{
		for (Enumeration e = channelList.elements(); e.hasMoreElements();)
			if (((Integer) e.nextElement()).intValue() > 0)
				return true;
		return false;
	}

	/** Sets the channel the next login joins; whether the server's list has it. */
	protected boolean chooseChannel(String name)
	{
		suggestedChannel = name;
		return channelList.containsKey(name);
	}

	protected void advertise(String name, String url)
	{
		adverts.put(name, url);
	}

	/** The data a script of the page loaded for a resource (the JavaScript image cache takes it). */
	protected void resourceLoaded(String name, Object data)
	{
		loadedResources.put(name, data);
		if (jsImages != null)
			jsImages.updateImageState(name, data);
	}

	// the connection

	public synchronized boolean sendMessage(ConfigNode message)
	{
		return connection != null && connection.send(message);
	}

	public void onControl()
	{
		connected = true;
		setStatus(StringDecoder.decode(31403));
		synchronized (this)
		{
			if (pendingLogin != null)
				sendLogin();
		}
	}

	public void onConnectFailed()
	{
		setStatus(StringDecoder.decode(31433));
	}

	public void onDisconnected()
	{
		connected = false;
		loggedIn = false;
		joined.clear();
		if (searchWindow != null)
			searchWindow.setEnabledAll(false);
		setStatus(StringDecoder.decode(31413));
		events.dispatch(new ValueProvider()
		{
			public Object getValue()
			{
				return DISCONNECTED;
			}
		});
	}

	/** Hands a message of the server to the handler of its name. */
	public void onMessage(ConfigNode message)
	{
		PopupListener handler = (PopupListener) handlers.get(message.getName());
		if ((handler == null || !handler.canHandle(message)) && !events.dispatch(message))
			appendLog(message.getName() + delimiter + message);
	}

	/** Sets the handler of the messages of that name. */
	public void on(String name, PopupListener handler)
	{
		handlers.put(name, handler);
	}

	/**
	 * The channel messages (joins, leaves, lines): the user's own join opens the channel's window,
	 * the own leave closes it; the others' joins and leaves change its member list, and the lines
	 * are shown in it.
	 */
	public void handleChannelMessage(ConfigNode message)
	{
		final String name = message.getString(CHANNEL_NAME);
		final String who = message.getString(NICK);
		final Vector members = (Vector) joined.get(name);
		onSwing(new Runnable()
		{
			public void run()
			{
				if (name.equals(SEARCH_CHANNEL))
				{
					showInSearch(message, who);
					return;
				}
				ConsoleWindow window = getChannel(name);
				if (message.hasFlag(JOINED) && who.equals(nick))
				{
					if (window == null)
						openChannel(name, members);
				}
				else if (window != null)
					showInChannel(window, message, who);
				// the room's lines go to the chat of its TelvoTia window too, while that is open
				ClientFactory chat = (ClientFactory) gameChats.get(name);
				if (message.hasFlag(LINE) && chat != null && chat.isOpen())
					chat.showChat(who, message.getString(TEXT));
			}
		});
	}

	private void registerHandlers()
	{
		on(LOGIN_OK, new Handler()
		{
			public boolean canHandle(ConfigNode message)
			{
				nick = message.getString(NICK);
				currentLocation = nick;
				loggedIn = true;
				sendMessage(protocol.createNode(GET_SETTINGS));
				if (joinAfterLogin)
				{
					ConfigNode join = protocol.createNode(JOIN);
					join.putString(CHANNEL_NAME, suggestedChannel == null ? "" : suggestedChannel);
					sendMessage(join);
				}
				showState();
				return true;
			}
		});
		on(LOGIN_FAILED, new Handler()
		{
			public boolean canHandle(ConfigNode message)
			{
				loggedIn = false;
				setStatus(StringDecoder.decode(31477) + message.getString(REASON));
				return true;
			}
		});
		on(CHANNEL_LIST, new Handler()
		{
			public boolean canHandle(ConfigNode message)
			{
				channelList.clear();
				for (Enumeration e = message.getChildren(CHANNEL).elements(); e.hasMoreElements();)
				{
					ConfigNode channel = (ConfigNode) e.nextElement();
					channelList.put(channel.getString(CHANNEL_NAME), Integer.valueOf(channel.getInt(USERS)));
				}
				refreshChoices();
				return true;
			}
		});
		on(SETTINGS, new Handler()
		{
			public boolean canHandle(ConfigNode message)
			{
				dataStore.load(message);
				return true;
			}
		});
		on(TEXTS, new Handler()
		{
			public boolean canHandle(ConfigNode message)
			{
				for (Enumeration e = message.getChildren(STRING).elements(); e.hasMoreElements();)
				{
					ConfigNode text = (ConfigNode) e.nextElement();
					messages.put(Integer.valueOf(text.getShort(TEXT_ID)), text.getString(TEXT));
				}
				return true;
			}
		});
		on(STRING_REPLY, strings);
		Handler channel = new Handler()
		{
			public boolean canHandle(ConfigNode message)
			{
				String name = message.getString(CHANNEL_NAME);
				String who = message.getString(NICK);
				if (message.hasFlag(JOINED))
				{
					if (who.equals(nick))
						joined.put(name, new Vector(message.getList(MEMBER)));
					else if (joined.containsKey(name))
						((Vector) joined.get(name)).addElement(who);
				}
				else if (message.hasFlag(LEFT))
				{
					if (who.equals(nick))
						joined.remove(name);
					else if (joined.containsKey(name))
						((Vector) joined.get(name)).removeElement(who);
				}
				showState();
				handleChannelMessage(message);
				return true;
			}
		};
		on(JOINED, channel);
		on(LEFT, channel);
		on(LINE, channel);
		registerWindowHandlers();
		registerSearch();
		registerNumberCards();
	}

	/** Shows who the user is and the channels and members they are in. */
	private void showState()
	{
		StringBuffer text = new StringBuffer(StringDecoder.decode(31461)).append(nick);
		for (Enumeration e = joined.keys(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			text.append(StringDecoder.decode(31499)).append(name).append(" (");
			Vector members = (Vector) joined.get(name);
			for (int i = 0; i < members.size(); i++)
				text.append(i > 0 ? StringDecoder.decode(31504) : "").append(members.elementAt(i));
			text.append(')');
		}
		setStatus(text.toString());
	}

	public void setStatus(String text)
	{
		status.setText(text);
		showStatus(text);
	}

	// ---- the host of the game modules and their windows (GameContext, FrameListener; AppHost and
	// Game in the game parts) ----

	/** The sprites of the game windows' embedded chat take no events when this is set. */
	public static boolean eventsDisabled;

	/** The open game windows. */
	private static final Vector gameFrames = new Vector();

	/** The key of the client's login, which the game-server sessions are opened with. */
	public String sessionKey;

	private final Hashtable registry = new Hashtable();
	private final Vector moduleClasses = new Vector();

	/**
	 * Opens a game for a room, as the community server's "open game" message asks: loads the module
	 * class by name, creates it and starts it with the client, the room, the client's protocol and
	 * the game server's parameters ("port", "server", "login"). The module connects to the game
	 * server on the host of getToken and logs in, so this waits for the server: call it off the
	 * event thread. False when the module could not be loaded or did not start.
	 */
	public boolean openGame(String className, String name, GameSession room, ConfigNode protocol, Hashtable params)
	{
		try
		{
			Object module = Class.forName(className).getDeclaredConstructor().newInstance();
			if (!(module instanceof ProtocolClient))
				return ((Node) module).init(name, this, room, protocol, params);
			// TelvoTia's entry: the chat of the room (see registerGames) instead of the room itself
			ClientFactory chat = new ClientFactory(this, ((ConsoleWindow) room).title);
			// a second game for the room (which its server refuses) leaves the open game's chat in place
			ClientFactory open = (ClientFactory) gameChats.get(((ConsoleWindow) room).title);
			if (open == null || !open.isOpen())
				gameChats.put(((ConsoleWindow) room).title, chat);
			((ProtocolClient) module).connect(name, this, chat, protocol, params);
			return true;
		}
		catch (ReflectiveOperationException e)
		{
			reportError(className, e, name);
			return false;
		}
	}

	public static void registerFrame(Frame frame)
	{
		gameFrames.addElement(frame);
	}

	/** The game windows that are open. */
	public static Vector getGameFrames()
	{
		Vector open = new Vector();
		for (Enumeration e = gameFrames.elements(); e.hasMoreElements();)
		{
			Frame frame = (Frame) e.nextElement();
			if (frame.isDisplayable())
				open.addElement(frame);
		}
		return open;
	}

	/** A game window closed: it leaves the open windows. */
	public void releaseFrame(String name)
	{
		gameFrames.retainAll(getGameFrames());
	}

	public void frameClosed(String name)
	{
		appendLog(name + delimiter + getText(119));
	}

	public String getText(int id)
	{
		return getMessage(id);
	}

	public ImageWrapper fetchImage(String name)
	{
		return loadImage(name);
	}

	public AudioClip fetchSound(String name)
	{
		return loadAudioClip(name);
	}

	public void frameRendered(SpritePanel panel, float millis)
	{
		panel.repaint();
	}

	public void reportError(String where, Throwable error, Object detail)
	{
		reportError(where, error, detail == null ? null : String.valueOf(detail));
	}

	public void register(Class module)
	{
		if (!moduleClasses.contains(module))
			moduleClasses.addElement(module);
	}

	public boolean register(String key, Object value)
	{
		synchronized (registry)
		{
			Object old = registry.get(key);
			if (value == null)
				registry.remove(key);
			else if (old != null && old != value)
				return false;
			else
				registry.put(key, value);
			return true;
		}
	}

	public Object find(String key)
	{
		return registry.get(key);
	}

	public Object get(String key)
	{
		return find(key);
	}

	public Object lookupSession(String key)
	{
		return find(key);
	}

	public String getKey()
	{
		return sessionKey;
	}

	/** The host of the game servers: the host the client was loaded from. */
	public String getToken()
	{
		return getCodeBase().getHost();
	}

	// The images through the page's JavaScript (JsImageCache): the page's image cache loads the
	// images of the code base and hands their data to resourceLoaded.

	/** The page's JavaScript window; the browser hands it in before init (JSObject.getWindow is gone from JDK 17). */
	public JSObject window;
	/** The page's image cache, once it stands; until then, and without it, images load directly. */
	public volatile JsImageCache jsImages;

	/** The JavaScript window of the page that holds the applet, or null. */
	public static JSObject getWindow(Applet applet)
	{
		return ((AppController) applet).window;
	}

	/** Sets up the page's image cache off the event thread: it waits for the page's scripts. */
	protected void startImageCache()
	{
		if (window == null)
			return;
		Thread starter = new Thread(StringDecoder.decode(33000))
		{
			public void run()
			{
				try
				{
					jsImages = new JsImageCache(getAppletContext(), AppController.this, getCodeBase(), null);
				}
				catch (RuntimeException e)
				{
					reportError(StringDecoder.decode(33000), e, null);
				}
			}
		};
		starter.setDaemon(true);
		starter.start();
	}

	/** An image of the code base, through the page's image cache when it stands. */
	public Image codeBaseImage(String name)
	{
		JsImageCache cache = jsImages;
		if (cache != null)
			try
			{
				return cache.getImage(new URL(getCodeBase(), name), this);
			}
			catch (MalformedURLException e)
			{
				reportError(name, e, null);
			}
		return getImage(getCodeBase(), name);
	}

	// The pages the server sends (PageWindow, set up by their kind: PageFactory.PageRegistry, and
	// SearchFilterPanel for the statistics) and the answers they wait for.

	public static final String SERVER_PAGE = StringDecoder.decode(33020), PAGE_KIND = StringDecoder.decode(33040),
		PAGE_SPEC = StringDecoder.decode(33060), PAGE_TITLE = StringDecoder.decode(33080), PART = StringDecoder.decode(33100),
		PART_NAME = StringDecoder.decode(33120), PART_KIND = StringDecoder.decode(33140), PART_IN = StringDecoder.decode(33160),
		PAGE_ACTION = StringDecoder.decode(33180), PAGE_CHOICE = StringDecoder.decode(33200),
		OPTION_GROUP = StringDecoder.decode(33220), OPTION_ID = StringDecoder.decode(33240),
		OPTION_NAME = StringDecoder.decode(33260), STATISTICS = StringDecoder.decode(33280);

	/** The pages that wait for the server's answer to a choice, by key. */
	public final PageWindow.Registry pageListeners = new PageWindow.Registry();

	/** The server's text of that id (getMessage). */
	public String getString(int id)
	{
		return getMessage(id);
	}

	/**
	 * Sets up the dialogs and pages: the page kinds and the handlers of SERVER_PAGE (opens a page window)
	 * and PAGE_CHOICE (answers the page that waits for it); the notice button (InfoPanel) below
	 * the applet, whose notices show above its text; the handler of CHOICE (the choice dialog).
	 */
	protected void setUpDialogs()
	{
		requests = protocol;
		scrollHosts.put(getClass().getName(), new ScrollHost(this));
		Panel infoBar = new Panel(new FlowLayout(FlowLayout.RIGHT));
		infoPanel = new InfoPanel(this, infoBar);
		add(infoBar, StringDecoder.decode(4920));
		on(CHOICE, new Handler()
		{
			public boolean canHandle(final ConfigNode message)
			{
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						openChoice(message);
					}
				});
				return true;
			}
		});
		on(NOTICE, new Handler()
		{
			public boolean canHandle(final ConfigNode message)
			{
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						for (Enumeration e = scrollHosts.elements(); e.hasMoreElements();)
						{
							ScrollHost host = (ScrollHost) e.nextElement();
							events.dispatch(new NoticeEvent(host, message.getString(TEXT), Short.valueOf(message.getShort(NOTICE_TYPE))));
							host.content.validate();
						}
					}
				});
				return true;
			}
		});
		PageFactory.PageRegistry.registerAll();
		ClassRegistry.register(STATISTICS, new SearchFilterPanel());
		on(SERVER_PAGE, new Handler()
		{
			public boolean canHandle(final ConfigNode message)
			{
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						PageWindow page = new PageWindow(AppController.this, message);
						windows.addElement(page);
						page.setVisible(true);
					}
				});
				return true;
			}
		});
		on(PAGE_CHOICE, new Handler()
		{
			public boolean canHandle(final ConfigNode message)
			{
				final Lifecycle2 page = (Lifecycle2) pageListeners.get(message.getString(OPTION_GROUP));
				if (page == null)
					return false;
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						page.selectOption(message.getString(OPTION_GROUP), message.getString(OPTION_ID),
							message.getString(OPTION_NAME));
					}
				});
				return true;
			}
		});
	}

	// The choices (ChoiceDialog): the server offers items to pick and drop, the client stores the picks.

	public static final String CHOICE = StringDecoder.decode(33340), CHOICE_KEY = StringDecoder.decode(33360),
		ADD_BUDGET = StringDecoder.decode(33380), REMOVE_BUDGET = StringDecoder.decode(33400),
		ITEM_MAX = StringDecoder.decode(33420), DROP_MAX = StringDecoder.decode(33440), CHOICE_ITEM = StringDecoder.decode(33460),
		STORE_CHOICES = StringDecoder.decode(33480), PICK = StringDecoder.decode(33500), PICK_COUNT = StringDecoder.decode(33520);

	/**
	 * Opens the choice dialog of a CHOICE message: its budgets and limits, and its items, each a
	 * table "|name=...|alt=...|" read by ItemDefinition (the name, and the alt text the dialog
	 * shows for it); the dialog shows itself once all items are in.
	 */
	public ChoiceDialog openChoice(ConfigNode message)
	{
		Vector items = message.getList(CHOICE_ITEM);
		ChoiceDialog dialog = new ChoiceDialog(items.size(), message.getInt(ADD_BUDGET), message.getInt(REMOVE_BUDGET),
			message.getInt(ITEM_MAX), message.getInt(DROP_MAX), message.getString(CHOICE_KEY), this);
		windows.addElement(dialog);
		for (int i = 0; i < items.size(); i++)
		{
			ItemDefinition item = new ItemDefinition(i, (short) 0, null, parseTable((String) items.elementAt(i)));
			dialog.addItem(item.getName(), item.getAltName());
		}
		return dialog;
	}

	/** Sends the picks of a choice dialog: each item picked or dropped with its count (negative: dropped). */
	public void storeChoices(String key, String[] names, int[] picks)
	{
		ConfigNode store = protocol.createNode(STORE_CHOICES);
		store.putString(CHOICE_KEY, key);
		for (int i = 0; i < names.length; i++)
			if (picks[i] != 0)
			{
				ConfigNode pick = store.createNode(PICK);
				pick.putString(TEXT, names[i]);
				pick.putInt(PICK_COUNT, picks[i]);
			}
		sendMessage(store);
	}

	/** An item's name in the markup of a dialog between its markers; unless escaped, its marker characters are escaped. */
	public static String formatItem(String name, boolean escaped, String open, String close)
	{
		StringBuffer text = new StringBuffer(open);
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (!escaped && (c == '\\' || open.indexOf(c) >= 0 || close.indexOf(c) >= 0))
				text.append('\\');
			text.append(c);
		}
		return text.append(close).toString();
	}

	// The notices (InfoPanel): the server's events reach their listeners by the message's name.

	public static final String NEW_NOTICES = StringDecoder.decode(18698), NOTICE_COUNT = StringDecoder.decode(18727),
		INFO = StringDecoder.decode(20239), DISCONNECTED = StringDecoder.decode(20253), OPEN_INFO = StringDecoder.decode(20270),
		GET_NOTICES = StringTable.get(20300), INFO_STATE = StringDecoder.decode(20350),
		NOTICE = StringDecoder.decode(33300), NOTICE_TYPE = StringDecoder.decode(33320);

	/** The listeners of the server's messages (by name) and of the client's events. */
	public final ListenerRegistry events = new ListenerRegistry();
	/** Creates the requests to the server (the protocol's codec). */
	public ConfigNode requests;
	/** The places that show notices, by name. */
	public final Hashtable scrollHosts = new Hashtable();
	/** The notice button. */
	public InfoPanel infoPanel;

	/** Loads an image of the code base ahead of its use. */
	public void prepare(String name)
	{
		loadImage(name);
	}

	// ---- the member search (008): what MemberSearchWindow and PageListDialog call of the client ----

	/**
	 * The commands of the events the search window takes: a chat line (the source is {author,
	 * addressee, text, channel}) and a left or right click on a member's card (the source is the name).
	 */
	public static final String ENTRY_COMMAND = "entry";
	public static final String LINK_COMMAND = "link";
	public static final String ALT_LINK_COMMAND = "altLink";

	/** Finds the sender in a chat line that tells of a mail ("... Post von NAME ..."), to answer by mail. */
	public static final java.util.regex.Pattern idPattern = java.util.regex.Pattern.compile("Post von (\\S+)");

	/** The names whose lines the user ignores (in lower case). */
	public final Vector ignored = new Vector();

	/** Gets the function keys pressed in the client's windows, as the commands "F1" to "F12" (set by the client core). */
	public ActionListener keyListener;

	/** The open member search, or null. */
	public MemberSearchWindow searchWindow;

	private final Hashtable inputLines = new Hashtable();
	private final Hashtable inputPositions = new Hashtable();
	private final Hashtable windowStates = new Hashtable();

	/** The link command of a tag in the top-tags dialog ("/addtag TAG"): the dialog takes the tag into its field. */
	static
	{
		final String command = StringTable.get(2811).substring(1);
		commands.put(command.trim(), (ActionListener) event -> ((PageListDialog) ((DocumentPanel) event.getSource()).getEditor())
			.appendText(event.getActionCommand().substring(command.length())));
	}

	/** Opens the member search for the search channel, or brings it to the front. */
	public MemberSearchWindow openSearch(String channel, boolean compactMode, boolean fullLayout, boolean hideStatus)
	{
		if (searchWindow == null)
			searchWindow = new MemberSearchWindow(this, channel, compactMode, fullLayout, hideStatus, false);
		else
			searchWindow.show();
		return searchWindow;
	}

	/**
	 * Hands a message of the community server to the search window: its answers, and the stored
	 * criteria (SEARCH_CRITERIA), which it takes into its form and searches with. False when it is
	 * none of these or no search is open.
	 */
	public boolean handleSearchMessage(ConfigNode message)
	{
		if (searchWindow == null)
			return false;
		if (message.isType(StringTable.get(4012)))
		{
			searchWindow.writeForm(message);
			return true;
		}
		return searchWindow.handleServerMessage(message);
	}

	/** Hands a chat line to the search window (its chat area and chips); the addressees as ",a,b,", "," for a line to all. */
	public void showEntry(String author, String addressee, String text, String channel)
	{
		if (searchWindow != null)
			searchWindow.actionPerformed(new ActionEvent(new String[] { author, addressee, text, channel }, ActionEvent.ACTION_PERFORMED, ENTRY_COMMAND));
	}

	/** The search channel: joining it opens the member search, whose chat area is the channel's (table D). */
	public static final String SEARCH_CHANNEL = StringDecoder.decode(32900);

	/** The search window's messages from the server: results, online list, status, delta, top tags, details, criteria (table T). */
	private void registerSearch()
	{
		Handler search = new Handler()
		{
			public boolean canHandle(final ConfigNode message)
			{
				onSwing(new Runnable()
				{
					public void run()
					{
						handleSearchMessage(message);
					}
				});
				return true;
			}
		};
		int[] names = { 3065, 3160, 3174, 3222, 3296, 3328, 4012 };
		for (int i = 0; i < names.length; i++)
			on(StringTable.get(names[i]), search);
	}

	/** The own join of the search channel opens the search; the channel's lines go to its chat area. */
	private void showInSearch(ConfigNode message, String who)
	{
		String channel = message.getString(CHANNEL_NAME);
		if (message.hasFlag(JOINED) && who.equals(nick))
			openSearch(channel, false, true, false);
		else if (message.hasFlag(LINE))
			showEntry(who, addressees(message), message.getString(TEXT), channel);
	}

	/** The addressees of a line in the form the search window reads: ",a,b," for a private line, "," for a line to all. */
	private static String addressees(ConfigNode line)
	{
		StringBuffer list = new StringBuffer(",");
		for (Enumeration e = line.getList(MEMBER).elements(); e.hasMoreElements();)
			list.append(e.nextElement()).append(',');
		return list.toString();
	}

	public static Color parseColor(String text)
	{
		return DocumentPanel.parseColor(text);
	}

	public static void log(String line)
	{
		appendLog(line);
	}

	/** Lays out a window, or the window a component stands in, again and repaints the component. */
	public static void relayout(Component component)
	{
		validateComponent(component);
		component.validate();
		component.repaint();
	}

	/** Runs a client-side command (see dispatchCommand); false when the server must have it. */
	public static boolean handleLocalCommand(AppController app, TextPanel panel, Frame frame, Component view, String command, boolean trusted)
	{
		return dispatchCommand(app, panel, frame, view, command, trusted, false, false, false);
	}

	/** A name in chat markup between the two marks (e.g. "_" for bold), its markup characters escaped. */
	public static String escapeName(String name, boolean link, String before, String after)
	{
		return before + DocumentPanel.escapeSpecial(name) + after;
	}

	/** Keeps a line sent from a box of a window (its outbox), the newest last. */
	public static void storeMessage(Vector[] inboxes, Vector[] outboxes, String text, int box)
	{
		outboxes[box].addElement(text);
	}

	/** The line sent from that box that many lines back (1 is the last), or "" before the first. */
	public static String readMessage(Vector[] inboxes, Vector[] outboxes, int box, long back)
	{
		int index = outboxes[box].size() - (int) back;
		return index >= 0 && back > 0 ? (String) outboxes[box].elementAt(index) : "";
	}

	public String getNickname()
	{
		return nick;
	}

	public void focusComponent(Component component)
	{
		setFocusTarget(component);
	}

	public void register(Component field)
	{
		setFocusTarget(field);
	}

	public ImageWrapper getImage(String name)
	{
		return loadImage(name);
	}

	/** Sends a message to the community server; false while there is no connection. */
	public boolean send(ConfigNode message)
	{
		return sendMessage(message);
	}

	public void sendQuery(String channel, String command)
	{
		sendRequest(channel, command);
	}

	public boolean isIgnored(String name)
	{
		return ignored.contains(name.toLowerCase());
	}

	/** Keeps where a window stood, and whether it was open (-1 each: closed). */
	public void saveWindowState(String window, int x, int y, int width, int height, int state)
	{
		windowStates.put(window, new int[] { x, y, width, height, state });
		if (state == -1 && joined.containsKey(window))
		{
			ConfigNode leave = protocol.createNode(LEAVE);
			leave.putString(CHANNEL_NAME, window);
			sendMessage(leave);
		}
	}

	/**
	 * The input history of a field: with store, keeps the text as the newest line and gives the
	 * emptied field; else walks one line back (up) or forward and gives that line, "" past the newest.
	 */
	public String navigateHistory(Object field, boolean store, boolean up, String text)
	{
		Vector lines = (Vector) inputLines.get(field);
		if (lines == null)
			inputLines.put(field, lines = new Vector());
		Integer position = (Integer) inputPositions.get(field);
		int at = position == null ? lines.size() : position.intValue();
		if (store)
		{
			if (!isBlank(text))
				lines.addElement(text);
			inputPositions.put(field, Integer.valueOf(lines.size()));
			return "";
		}
		at = Math.max(0, Math.min(lines.size(), at + (up ? -1 : 1)));
		inputPositions.put(field, Integer.valueOf(at));
		return at < lines.size() ? (String) lines.elementAt(at) : "";
	}

	/**
	 * The members a chat line speaks with: its author, or for the user's own line its addressees
	 * (a Vector where there are several).
	 */
	public Object getConversationTargets(String author, String addressee)
	{
		if (!author.equalsIgnoreCase(nick) || isBlank(addressee.replace(',', ' ')))
			return author;
		Vector names = new Vector();
		StringTokenizer tokens = new StringTokenizer(addressee, ",");
		while (tokens.hasMoreTokens())
			names.addElement(tokens.nextToken().trim());
		return names.size() == 1 ? names.elementAt(0) : names;
	}

	/** Whom to answer for a chat line: the first of its targets. */
	public String getConversationPartner(String author, String addressee)
	{
		Object targets = getConversationTargets(author, addressee);
		return (String) (targets instanceof Vector ? ((Vector) targets).elementAt(0) : targets);
	}

	/** A chat line in the markup of the text views: the author in bold, the addressee, the separator, the text. */
	public String formatMessage(String author, String addressee, String text, boolean system, String separator, Object style, boolean named, boolean own)
	{
		String to = addressee.replaceAll("^,|,$", "").replace(",", ", ");
		return escapeName(author, false, "_", "_") + (isBlank(to) ? "" : " an " + escapeName(to, false, "", "")) + separator + text;
	}

	public boolean dispatchKey(Object window, int id, int key, int modifiers)
	{
		return handleKeyEvent(window, id, key, modifiers);
	}

	/** Hands a function key pressed in a window (AWT 1.0: KEY_ACTION, F1 to F12) to keyListener; false for other keys. */
	public boolean handleKeyEvent(Object window, int id, int key, int modifiers)
	{
		if (keyListener == null || id != java.awt.Event.KEY_ACTION || key < java.awt.Event.F1 || key > java.awt.Event.F12)
			return false;
		keyListener.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "F" + (key - java.awt.Event.F1 + 1), modifiers));
		return true;
	}

	/** Shows a window of the client, in the middle of the screen where asked. */
	public void showWindow(Frame window, boolean center)
	{
		if (center)
			window.setLocationRelativeTo(null);
		window.setVisible(true);
	}

	// what TelvoTia's module (010) needs of its host

	/** Names whose chat lines the game windows leave to the client. */
	public static final Hashtable reservedNames = new Hashtable();

	/** Set once a game window was shown. */
	public static boolean windowShown;

	/** The scheduler of a module's timed tasks under two names. */
	public final TaskScheduler timers = clock, world = clock;

	/** The user's nickname once logged in; a game module logs in with it. */
	public String getName()
	{
		return nick;
	}

	public String getTitle()
	{
		return nick == null ? "" : nick;
	}

	public boolean isReserved(String name)
	{
		return reservedNames.containsKey(name);
	}

	public static long timeNow()
	{
		return currentTime();
	}

	public static long now()
	{
		return currentTime();
	}

	/** Plays a sound that ships with the client's classes. */
	public static void playBundledSound(String name)
	{
		URL sound = AppController.class.getResource(name);
		if (sound != null)
			newAudioClip(sound).play();
	}

	public Bitmap loadBitmap(String name)
	{
		return new Bitmap(loadImage(name).getImage());
	}

	// ---- the page window (009 NavigationFrame, 001 WindowRegistry and its store): the pages of the
	// users, opened by a page link ("/pp nick" in a text), showPage, or the server ----

	/** The server's page message, the part of a page it carries and the names the page entry reads. */
	public static final String PAGE = StringDecoder.decode(32000), TEXT_SIZE = StringDecoder.decode(32005),
		CAPTION = StringDecoder.decode(32015), PAGE_DATA = StringDecoder.decode(16399),
		SELECTED_TAB = StringDecoder.decode(16498), TAB_NAME = StringDecoder.decode(16521);

	/** The page windows draw their frame rate when this is set. */
	public static boolean debugMode;

	/** The page windows and the pages they show. */
	private WindowRegistry pages;

	/** Page links and showPage open a page in the page window; the server's pages go to it. */
	private void registerPages()
	{
		pages = new WindowRegistry(this, protocol);
		pageListener = new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						pages.sendCommand(e.getActionCommand());
					}
				});
			}
		};
		// a link "/pp nick" in a text opens the page of nick
		final String pageCommand = StringDecoder.decode(25535);
		commands.put(pageCommand.trim(), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String command = e.getActionCommand();
				if (command.length() > pageCommand.length())
					showPage(command.substring(pageCommand.length()).trim(), null);
			}
		});
		on(PAGE, new Handler()
		{
			public boolean canHandle(final ConfigNode message)
			{
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						pages.setTarget(message);
					}
				});
				return true;
			}
		});
	}

	/** Closes the page windows (when the client stops). */
	private void closePages()
	{
		for (Enumeration e = pages.getItems().elements(); e.hasMoreElements();)
			((Window) e.nextElement()).dispose();
	}

	public WindowRegistry getPageLoader()
	{
		return pages;
	}

	/** A page window showed another page: it comes to the front. */
	public static void frameChanged(Frame frame)
	{
		frame.setVisible(true);
		frame.toFront();
	}

	public void openLink(String link, Component view)
	{
		openLink(link, view, null, null);
	}

	// The channel windows: one ConsoleWindow for each channel the user is in, fed by the channel
	// messages and by the window messages of the community server (info card, button bar, overlay
	// list, the session-end lock); a window tells the server its lines, commands and, when it
	// closes, its state.

	/** The names of the window messages and their fields (table D). */
	public static final String WINDOW_STATE = StringDecoder.decode(32200), ROWS = StringDecoder.decode(32215),
		WIDTH = StringDecoder.decode(32222), HEIGHT = StringDecoder.decode(32230), POS_X = StringDecoder.decode(32239),
		POS_Y = StringDecoder.decode(32247), DETAIL = StringDecoder.decode(32255), BUTTON_BAR = StringDecoder.decode(32264),
		BUTTON_ROW = StringDecoder.decode(32277), LOCK = StringDecoder.decode(32290), UNLOCK = StringDecoder.decode(32297),
		DETAIL_LEVEL_CHANGE = StringDecoder.decode(6656), DETAIL_UPDATE = StringDecoder.decode(6679),
		LEVEL = StringDecoder.decode(3000), HEADING = StringDecoder.decode(3175), BODY_TEXT = StringDecoder.decode(3184),
		ITEM = StringDecoder.decode(3153), ITEM_COUNT = StringDecoder.decode(3164), BUTTON = StringDecoder.decode(2886),
		LABEL = StringDecoder.decode(2383), COMMAND = StringDecoder.decode(2389), ALIGNMENT = StringDecoder.decode(2867),
		RIGHT = StringDecoder.decode(2880), PROGRESS_VALUE = StringDecoder.decode(2893),
		PROGRESS_DURATION = StringDecoder.decode(2912), PROGRESS_TOTAL = StringDecoder.decode(2933),
		OVERLAY_ADD = StringDecoder.decode(3195), OVERLAY_REMOVE = StringDecoder.decode(3210),
		OVERLAY_CLEAR = StringDecoder.decode(3229), TARGET = StringDecoder.decode(1904), TARGETS = StringDecoder.decode(3252),
		KEY = StringDecoder.decode(1917), EXTRA_LIST = StringDecoder.decode(32365);

	/** Tells the windows' overlays and panels of layout changes. */
	public static final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(AppController.class);

	/** The user's name, which the windows mark in their lines and show in their titles. */
	public String currentLocation = "";
	/** How many entries of a window's channel choice are channels; the others choose a part of the client. */
	public int frameCount;
	public boolean initialized;
	/** The dialog the client shows, if any (a SpecialPanel gets its channel's overlay list too). */
	public Object activeDialog;
	/** The words the windows mark in their lines besides the user's name. */
	public final Vector highlightWords = new Vector();

	/** Runs a change of the windows on the AWT thread. */
	private static void onSwing(Runnable change)
	{
		java.awt.EventQueue.invokeLater(change);
	}

	/** The window of a channel the user is in, or null. */
	public ConsoleWindow getChannel(String name)
	{
		for (Enumeration e = getChannels(); e.hasMoreElements();)
		{
			ConsoleWindow window = (ConsoleWindow) e.nextElement();
			if (window.title.equals(name))
				return window;
		}
		return null;
	}

	/** The open channel windows. */
	public Enumeration getChannels()
	{
		Vector channels = new Vector();
		for (Enumeration e = windows.elements(); e.hasMoreElements();)
		{
			Object window = e.nextElement();
			if (window instanceof ConsoleWindow)
				channels.addElement(window);
		}
		return channels.elements();
	}

	/** Opens the window of a channel: its members, the channel choice, its buttons, an advert in its preview. */
	public ConsoleWindow openChannel(String name, Vector members)
	{
		int offset = 30 * windows.size();
		ConsoleWindow window = new ConsoleWindow(name, this, 20, 900, 480, 40 + offset, 40 + offset, 0, null,
			!adverts.isEmpty());
		window.setName(name);
		for (int i = 0; members != null && i < members.size(); i++)
			window.setListItem((String) members.elementAt(i), 0);
		fillChoice(window);
		window.showChoice();
		window.setButtons(true, true, true, false, true, 0);
		windows.addElement(window);
		window.setEmbedded(false, true);
		if (window.preview != null)
		{
			String advert = (String) adverts.keys().nextElement();
			window.preview.showText("\u00b0>" + advert + "|" + adverts.get(advert) + "<\u00b0");
		}
		window.focusInput();
		return window;
	}

	/** Shows a join, a leave or a line in its channel's window. */
	private void showInChannel(ConsoleWindow window, ConfigNode message, String who)
	{
		if (message.hasFlag(JOINED))
		{
			window.setListItem(who, 0);
			window.runCommand(StringDecoder.decode(7046) + StringDecoder.decode(362) + who + StringDecoder.decode(32306));
		}
		else if (message.hasFlag(LEFT) && who.equals(nick))
			window.dispose();
		else if (message.hasFlag(LEFT))
		{
			if (window.contains(who))
				window.getNameList().list.repaint();
			window.runCommand(StringDecoder.decode(7046) + StringDecoder.decode(362) + who + StringDecoder.decode(32330));
		}
		else
		{
			boolean personal = message.getBoolean(PRIVATE);
			String text = message.getString(TEXT);
			window.executeCommand(who + StringDecoder.decode(446) + text, "", "", personal, true, false);
			if (!who.equals(nick) && (personal || text.toLowerCase().indexOf(nick.toLowerCase()) >= 0))
				window.notifyStatus(personal ? 1 : 0, who);
			if (personal && !who.equals(nick))
				window.pushRecent(StringDecoder.decode(2239) + who + StringDecoder.decode(446));
		}
	}

	/** The channels of the server's list in a window's choice (the window's own first). */
	private void fillChoice(ConsoleWindow window)
	{
		window.choice.removeAll();
		window.choice.add(window.title);
		for (Enumeration e = channelList.keys(); e.hasMoreElements();)
		{
			String channel = (String) e.nextElement();
			if (!channel.equals(window.title))
				window.choice.add(channel);
		}
		frameCount = window.choice.getItemCount();
	}

	private void refreshChoices()
	{
		onSwing(new Runnable()
		{
			public void run()
			{
				for (Enumeration e = getChannels(); e.hasMoreElements();)
					fillChoice((ConsoleWindow) e.nextElement());
			}
		});
	}

	/** The window messages, each handed to the window of its channel. */
	private void registerWindowHandlers()
	{
		Handler window = new Handler()
		{
			public boolean canHandle(final ConfigNode message)
			{
				onSwing(new Runnable()
				{
					public void run()
					{
						ConsoleWindow window = getChannel(message.getString(CHANNEL_NAME));
						if (window == null)
							return;
						if (message.hasFlag(DETAIL))
							window.setDetailNode(message);
						else if (message.hasFlag(BUTTON_BAR))
							window.layoutItems(message.getList(BUTTON), message.getList(BUTTON_ROW));
						else if (message.hasFlag(LOCK))
							window.showResult(message.getString(TEXT));
						else if (message.hasFlag(UNLOCK))
							window.enableInput();
						else if (message.hasFlag(EXTRA_LIST))
							showExtraList(window, message);
						else
							window.showData(message);
					}
				});
				return true;
			}
		};
		on(DETAIL, window);
		on(DETAIL_LEVEL_CHANGE, window);
		on(DETAIL_UPDATE, window);
		on(BUTTON_BAR, window);
		on(LOCK, window);
		on(UNLOCK, window);
		on(EXTRA_LIST, window);
		Handler overlay = new Handler()
		{
			public boolean canHandle(final ConfigNode message)
			{
				onSwing(new Runnable()
				{
					public void run()
					{
						FloatingPanelController.dispatchConfig(AppController.this, message);
					}
				});
				return true;
			}
		};
		on(OVERLAY_ADD, overlay);
		on(OVERLAY_REMOVE, overlay);
		on(OVERLAY_CLEAR, overlay);
	}

	/**
	 * The server's extra list beside the members: its entries, and the command of each key char
	 * (each command given as its key char followed by the command, the entry is appended to it).
	 */
	private void showExtraList(ConsoleWindow window, ConfigNode message)
	{
		Hashtable keys = new Hashtable();
		for (Enumeration e = message.getList(COMMAND).elements(); e.hasMoreElements();)
		{
			String command = (String) e.nextElement();
			keys.put(command.substring(0, 1), command.substring(1));
		}
		window.addExtraPanel(keys);
		for (Enumeration e = message.getList(MEMBER).elements(); e.hasMoreElements();)
			window.setListItem((String) e.nextElement(), 1);
	}

	/** A window was closed: it leaves the list, and its channel unless the server has already taken the user out. */
	public static void disposeWindows(ConsoleWindow window)
	{
		AppController app = window.app;
		app.windows.removeElement(window);
		if (app.joined.containsKey(window.title))
		{
			ConfigNode leave = app.protocol.createNode(LEAVE);
			leave.putString(CHANNEL_NAME, window.title);
			app.sendMessage(leave);
		}
	}

	/** Tells the server the state of a closed window: rows, size and place (-100 unchanged; rows -4096 not to be kept). */
	public void sendStatus(String name, int rows, int width, int height, int x, int y)
	{
		ConfigNode state = protocol.createNode(WINDOW_STATE);
		state.putString(CHANNEL_NAME, name);
		state.putInt(ROWS, rows);
		state.putInt(WIDTH, width);
		state.putInt(HEIGHT, height);
		state.putInt(POS_X, x);
		state.putInt(POS_Y, y);
		sendMessage(state);
	}

	/** The close button of a locked window: the window of that name closes. */
	public void submitInput(String name)
	{
		ConsoleWindow window = getChannel(name);
		if (window != null)
			window.dispose();
	}

	/** A command of a window that a client-side listener takes (see dispatchCommand); false to send it. */
	public static boolean submitCommand(AppController app, ConsoleWindow panel, ConsoleWindow frame, DocumentPanel view,
		String command, boolean trusted)
	{
		return dispatchCommand(app, panel, frame, view, command, trusted, false, false, false);
	}

	public Vector getHighlightWords()
	{
		return highlightWords;
	}

	/** Plays a sound of the code base (a window's alert). */
	public void playSound(String name)
	{
		loadAudioClip(name).play();
	}

	/** A window's alert as a message: shown on the browser's status line and the client's. */
	public void dispatchMessage(String window, String text)
	{
		setStatus(window + delimiter + text);
	}

	/** Lets go of the images the closed windows held. */
	public void pruneCaches()
	{
		synchronized (images)
		{
			images.clear();
		}
	}

	/** A window's click is done: its input line takes the keys again. */
	public void refreshWindow(ConsoleWindow window)
	{
		window.focusInput();
	}

	/** What a window sends of a typed line: the protocol carries any text, so the line as typed. */
	public String encodeText(String text)
	{
		return text;
	}

	/** A sent line as the history shows it again. */
	public String decodeText(String text)
	{
		return text;
	}

	/** The client-wide keys of the windows; the windows keep all keys to themselves. */
	public boolean handleKeyEvent(ConsoleWindow window, int id, int key, int modifiers)
	{
		return false;
	}

	/** An entry of a window's choice after the channels: that part of the client is shown. */
	public void selectMode(String name)
	{
		showPage(name, null);
	}

	/** The label of a window's info button, the channel it goes to: the one the web page suggested, or the lobby. */
	public String getSessionKeyText()
	{
		return suggestedChannel != null ? suggestedChannel : channelList.isEmpty() ? "" : (String) channelList.keys().nextElement();
	}

	/** An image of the code base for a window, drawn when it has come. */
	public ImageWrapper loadArchive(String name, Component observer)
	{
		return resolveImage(name, observer);
	}

	/** An object a closed window held: a task is cancelled, a window closed. */
	public void removeTask(Object task)
	{
		if (task instanceof ScheduledTask)
			((ScheduledTask) task).cancel();
		else if (task instanceof Window)
			((Window) task).dispose();
	}

	/** Remembers an entry with its time in the bucket of its kind. */
	public static void addTimedEntry(Vector[] times, Vector[] entries, String entry, int kind)
	{
		entries[kind].addElement(entry);
		times[kind].addElement(Long.valueOf(System.currentTimeMillis()));
	}

	/** The newest entry of a kind that is at most that many milliseconds old, or null. */
	public static String findRecentElement(Vector[] times, Vector[] entries, int kind, long maxAge)
	{
		long now = System.currentTimeMillis();
		for (int i = entries[kind].size() - 1; i >= 0; i--)
			if (now - ((Long) times[kind].elementAt(i)).longValue() <= maxAge)
				return (String) entries[kind].elementAt(i);
		return null;
	}

	/** The window a component stands in. */
	public static Container findRootContainer(Component component)
	{
		Container top = component instanceof Container ? (Container) component : component.getParent();
		while (top != null && top.getParent() != null)
			top = top.getParent();
		return top;
	}

	// ---- the number-card rounds (015): NumberCardHandler opens the card window of a round in the window
	// of its channel, whose command path takes the card window's commands ----

	public final NumberCardHandler numberCards = new NumberCardHandler(this);

	private void registerNumberCards()
	{
		Handler round = new Handler()
		{
			public boolean canHandle(ConfigNode message)
			{
				return numberCards.handle(message, getChannel(message.getString(CHANNEL_NAME)));
			}
		};
		for (int i = 0; i < NumberCardHandler.MESSAGES.length; i++)
			on(NumberCardHandler.MESSAGES[i], round);
	}

	// The games a room opens: the community server's OPEN_GAME names the module's class, the game
	// and the port of its server, on the host of getToken; the room's window is the game's room.

	/** The names of the open-game message and its fields (table D). */
	public static final String OPEN_GAME = StringDecoder.decode(32600), GAME_CLASS = StringDecoder.decode(32610),
		GAME_ID = StringDecoder.decode(32621), GAME_PORT = StringDecoder.decode(32629);

	/** The chat of each room that has a TelvoTia window opened from it. */
	public final Hashtable gameChats = new Hashtable();

	private void registerGames()
	{
		on(OPEN_GAME, new Handler()
		{
			public boolean canHandle(ConfigNode message)
			{
				openRoomGame(message);
				return true;
			}
		});
	}

	/** Opens the game of an OPEN_GAME for the window of its room, off the event thread; false without the window. */
	public boolean openRoomGame(ConfigNode message)
	{
		final ConsoleWindow room = getChannel(message.getString(CHANNEL_NAME));
		if (room == null)
			return false;
		final String className = message.getString(GAME_CLASS);
		final String game = message.getString(GAME_ID);
		final Hashtable params = new Hashtable();
		params.put("host", getToken());
		params.put("port", String.valueOf(message.getInt(GAME_PORT)));
		params.put("server", game);
		params.put("login", nick);
		params.put("username", nick);
		params.put("pwd", sessionKey == null ? "" : sessionKey);
		new Thread(new Runnable()
		{
			public void run()
			{
				openGame(className, game, room, protocol, params);
			}
		}, game).start();
		return true;
	}

	// the label painters (001 AnimatedTextPainter, WaveImagePainter) and 005's PollingWorker

	/** An image of the code base loaded to its end, under the name the label painters call (they draw it at once). */
	public ImageWrapper getImageResource(String name) { fetchResource(name); return loadImage(name); }

	/** A round of a PollingWorker started on the client: the target polls itself when it is a PollTarget. */
	public void poll(Object target, Object timeout) { if (target instanceof PollTarget) ((PollTarget) target).poll(target, (long[]) timeout); }

	// 009's PendingRequest: a throttled fetch of a code-base image that components wait for

	/** The clock of the scheduled tasks, under the name PendingRequest calls. */
	public static long currentNanos() { return currentTime(); }

	/** Loads an image of the code base to its end (PendingRequest repaints the components that wait for it after). */
	public void fetchResource(String name)
	{
		Image data = loadImage(name).getImage();
		if (data == null)
			return;
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(data, 0);
		try
		{
			tracker.waitForID(0);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** Repaints each component of the list. */
	public static void repaintAll(Vector components)
	{
		for (int i = 0; i < components.size(); i++)
			((Component) components.elementAt(i)).repaint();
	}

	// 009's splash frame (ResourceFrame)

	/** An image of the code base, under the name the splash frame calls. */
	public ImageWrapper load(String name) { return loadImage(name); }

	// 005's ManagedWindow: the window settings, the listener of its view, the module windows it attaches to

	/** The client's settings, by ManagedWindow's name (config.frame: the window settings). */
	public final SettingsLoader config = dataStore;

	/** Hands the property changes of a managed window's view on to the client's listeners (propertyChanges). */
	public final PropertyChangeListener propertyListener = propertyChanges::firePropertyChange;

	/** The open game window of that title, which a managed window attaches to, or null. */
	public ModuleWindow findModuleWindow(String title)
	{
		for (Enumeration e = getGameFrames().elements(); e.hasMoreElements();)
		{
			Frame frame = (Frame) e.nextElement();
			if (frame instanceof ModuleWindow && frame.getTitle().equals(title))
				return (ModuleWindow) frame;
		}
		return null;
	}
}
