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
public class AppController extends Applet implements FrameListener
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

	// what TelvoTia's module (010) needs of its host

	/** The user's nickname once logged in; a game module logs in with it. */
	public String userName;

	/** Names whose chat lines the game windows leave to the client. */
	public static final Hashtable reservedNames = new Hashtable();

	/** Set once a game window was shown. */
	public static boolean windowShown;

	/** The scheduler of a module's timed tasks under two names. */
	public final TaskScheduler timers = clock, world = clock;

	public String getName()
	{
		return userName;
	}

	public String getTitle()
	{
		return userName == null ? "" : userName;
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
	public static void playSound(String name)
	{
		URL sound = AppController.class.getResource(name);
		if (sound != null)
			newAudioClip(sound).play();
	}

	public Bitmap loadBitmap(String name)
	{
		return new Bitmap(loadImage(name).getImage());
	}

	public void logError(String where, Throwable error, String detail)
	{
		reportError(where, error, detail);
	}

	public void frameRendered(SpritePanel panel, float millis)
	{
		panel.repaint();
	}

	public void reportError(String message, Throwable error, Object context)
	{
		reportError(message, error, String.valueOf(context));
	}
}
