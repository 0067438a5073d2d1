package unnamed;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;

/** The client core in an applet container, as the browser holds it, and a room to open games for. */
final class GameSupport
{
	/** The applet container: the code base on 127.0.0.1, pictures from the class path, sounds counted. */
	static final class Browser implements AppletStub, AppletContext
	{
		final List<String> sounds = new CopyOnWriteArrayList<>();

		public boolean isActive()
		{
			return true;
		}

		public URL getDocumentBase()
		{
			return getCodeBase();
		}

		public URL getCodeBase()
		{
			try
			{
				return new URL("http://127.0.0.1/");
			}
			catch (MalformedURLException e)
			{
				throw new IllegalStateException(e);
			}
		}

		public String getParameter(String name)
		{
			return null;
		}

		public AppletContext getAppletContext()
		{
			return this;
		}

		public void appletResize(int width, int height)
		{
		}

		public AudioClip getAudioClip(URL url)
		{
			String name = url.getPath();
			return new AudioClip()
			{
				public void play()
				{
					sounds.add(name);
				}

				public void loop()
				{
					sounds.add(name);
				}

				public void stop()
				{
				}
			};
		}

		public Image getImage(URL url)
		{
			URL resource = GameSupport.class.getResource(url.getPath());
			return resource == null ? null : Toolkit.getDefaultToolkit().createImage(resource);
		}

		public Applet getApplet(String name)
		{
			return null;
		}

		public Enumeration<Applet> getApplets()
		{
			return new Vector<Applet>().elements();
		}

		public void showDocument(URL url)
		{
		}

		public void showDocument(URL url, String target)
		{
		}

		public void showStatus(String status)
		{
		}

		public void setStream(String key, InputStream stream)
		{
		}

		public InputStream getStream(String key)
		{
			return null;
		}

		public Iterator<String> getStreamKeys()
		{
			return Collections.emptyIterator();
		}
	}

	/** The room a game is opened for: its chat text, status panel, the commands it was given. */
	static final class Room implements GameSession
	{
		final DocumentPanel pane;
		final LoadingBar bar = new LoadingBar(new JLabel("Raum: Kartenspiele"), "/help");
		final List<String> commands = new CopyOnWriteArrayList<>();
		volatile TextHandle input;
		volatile boolean disposed, released;

		Room(AppController client)
		{
			this(new DocumentPanel(client, 200, 2000, true, true, true));
		}

		Room(DocumentPanel pane)
		{
			this.pane = pane;
		}

		public DocumentPanel getMessagePane()
		{
			return pane;
		}

		public void setOverlay(TextHandle input)
		{
			this.input = input;
		}

		public LoadingBar getLoadingBar()
		{
			return bar;
		}

		public boolean processCommand(String command, boolean trusted, boolean silent)
		{
			commands.add(command);
			return true;
		}

		public void dispose()
		{
			disposed = true;
		}

		public void release()
		{
			released = true;
		}
	}

	/** The client core as the browser starts it, logged in under a key, with the texts of its server. */
	static AppController client(Browser browser)
	{
		AppController client = new AppController();
		client.setStub(browser);
		client.sessionKey = "key-1";
		client.messages.put(Integer.valueOf(73), "Hilfe");
		client.messages.put(Integer.valueOf(74), "Regeln");
		client.messages.put(Integer.valueOf(119), "Spiel verlassen");
		client.messages.put(Integer.valueOf(120), "Spielserver");
		client.messages.put(Integer.valueOf(121), "Verbinde...");
		client.messages.put(Integer.valueOf(122), "Anmeldung fehlgeschlagen");
		return client;
	}

	/** What the community server's "open game" gives: the game server's port and name, the login. */
	static Hashtable params(int port, String login)
	{
		Hashtable params = new Hashtable();
		params.put("port", String.valueOf(port));
		params.put("server", "karten");
		params.put("login", login);
		return params;
	}

	static <T extends Frame> T frame(Class<T> type)
	{
		for (Frame frame : Frame.getFrames())
			if (type.isInstance(frame) && frame.isShowing())
				return type.cast(frame);
		return null;
	}

	/**
	 * The point nearest to the centre of the target where the topmost sprite that takes the mouse is
	 * one the test accepts.
	 */
	static Point pointOn(SpritePanel canvas, BaseComponent target, Predicate<BaseComponent> accepted)
	{
		Point centre = at(target);
		for (int radius = 0; radius < 200; radius += 2)
			for (int dx = -radius; dx <= radius; dx += 2)
				for (int dy = -radius; dy <= radius; dy += Math.abs(dx) == radius ? 2 : 2 * radius)
					for (Object sprite : canvas.viewsAt(centre.x + dx, centre.y + dy))
						if (((BaseComponent) sprite).isInteractive())
						{
							if (accepted.test((BaseComponent) sprite))
								return new Point(centre.x + dx, centre.y + dy);
							break;
						}
		throw new AssertionError("no point on " + target.getName());
	}

	/** The point where a sprite was last drawn. */
	static Point at(BaseComponent sprite)
	{
		Point2D centre = sprite.getLocation();
		return new Point((int) centre.getX(), (int) centre.getY());
	}

	static void mouse(SpritePanel canvas, int id, Point point) throws Exception
	{
		ChatSupport.onEdt(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), 0, point.x, point.y, 1, false, MouseEvent.BUTTON1)));
	}

	/** Clicks a sprite of a game window once it is drawn. */
	static void clickSprite(BaseGameFrame window, int id) throws Exception
	{
		Point[] point = new Point[1];
		ChatSupport.await("sprite " + id + " drawn", () -> {
			BaseComponent target = window.getSprite(id);
			try
			{
				point[0] = pointOn(window.canvas, target, sprite -> sprite == target);
				return true;
			}
			catch (AssertionError | NullPointerException e)
			{
				return false;
			}
		});
		click(window.canvas, point[0]);
	}

	static void click(SpritePanel canvas, Point point) throws Exception
	{
		mouse(canvas, MouseEvent.MOUSE_MOVED, point);
		mouse(canvas, MouseEvent.MOUSE_PRESSED, point);
		mouse(canvas, MouseEvent.MOUSE_RELEASED, point);
	}

	/** The user's mouse: a click of the left button at a point of a component on the screen. */
	static void clickOnScreen(Component component, Point point) throws Exception
	{
		Point[] origin = new Point[1];
		ChatSupport.onEdt(() -> origin[0] = component.getLocationOnScreen());
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		robot.mouseMove(origin[0].x + point.x, origin[0].y + point.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}
}
