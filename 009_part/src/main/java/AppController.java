package unnamed;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The core of the client: the applet that Start is.
 */
public class AppController extends Applet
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
		Container top = component.getParent();
		while (top != null && top.getParent() != null)
			top = top.getParent();
		if (top != null)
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
				image = new ImageWrapper(getImage(getCodeBase(), name));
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

	/** The codec of the community protocol and the connection to the community server (set by the client core). */
	public ConfigNode protocol;
	public SocketClient connection;

	/** The user's nickname, and the names whose lines the user ignores (in lower case). */
	public String nickname;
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

	/** Hands a chat line to the search window (its chat area and chips); the addressee is empty for a line to all. */
	public void showEntry(String author, String addressee, String text, String channel)
	{
		if (searchWindow != null)
			searchWindow.actionPerformed(new ActionEvent(new String[] { author, addressee, text, channel }, ActionEvent.ACTION_PERFORMED, ENTRY_COMMAND));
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
		return nickname;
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
		return connection != null && connection.send(message);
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
		if (!author.equalsIgnoreCase(nickname) || isBlank(addressee))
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
		return escapeName(author, false, "_", "_") + (isBlank(addressee) ? "" : " an " + escapeName(addressee, false, "", "")) + separator + text;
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
}
