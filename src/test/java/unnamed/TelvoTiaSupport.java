package unnamed;

import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.field;
import static unnamed.ChatSupport.onEdt;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Hashtable;

import stubs.TelvoTiaServer;

/** Opens TelvoTia for a user the way the client does, and plays the user's mouse and keys on its window. */
final class TelvoTiaSupport
{
	/** One user: the client core, the room's chat it hands in, the module and its window. */
	static final class Player
	{
		final AppController host = new AppController();
		final ClientFactory hub = new ClientFactory(host);
		final ProtocolClient module;
		GameWindow window;

		/** Loads telvotia.TelvoTiaModule by its name and connects it off the UI thread, as the client does. */
		Player(String name, TelvoTiaServer server) throws Exception
		{
			host.nick = name;
			host.setStub(stub());
			module = (ProtocolClient) Class.forName("telvotia.TelvoTiaModule").getDeclaredConstructor().newInstance();
			Hashtable params = new Hashtable();
			params.put("host", "127.0.0.1");
			params.put("port", String.valueOf(server.getPort()));
			params.put("pwd", "");
			new Thread(() -> module.connect("telvotia", host, hub, null, params)).start();
			await(name + "'s window opens", () -> field(hub, "window") != null);
			window = (GameWindow) field(hub, "window");
		}

		SpritePanel panel()
		{
			return window.getBoard();
		}

		BaseComponent sprite(String name)
		{
			return panel().findComponent(name);
		}

		/** Waits until a sprite of that name is drawn and stands still, and returns it. */
		BaseComponent shown(String name) throws InterruptedException
		{
			return TelvoTiaSupport.shown(panel(), name);
		}

		/** Clicks a sprite with the left button where it is drawn (a right click sends the board's orders). */
		void click(String name, int button) throws Exception
		{
			Point2D at = shown(name).getLocation();
			press(at, button);
		}

		void press(Point2D at, int button) throws Exception
		{
			TelvoTiaSupport.press(panel(), at, button);
		}

		GameBoardScreen board()
		{
			return (GameBoardScreen) field(window, "handler");
		}

		/** The state of a unit on the board: its hex and hit points. */
		Slot unit(int id)
		{
			return (Slot) ((java.util.Map) field(board(), "pieceStates")).get(Byte.valueOf((byte) id));
		}

		/** Clicks the hex of the board at x, y. */
		void clickHex(int x, int y, int button) throws Exception
		{
			press(shown(x + ":" + y).getLocation(), button);
		}

		void key(int code) throws Exception
		{
			onEdt(() -> {
				SpritePanel panel = panel();
				long now = System.currentTimeMillis();
				panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, now, 0, code, KeyEvent.CHAR_UNDEFINED));
				panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_RELEASED, now, 0, code, KeyEvent.CHAR_UNDEFINED));
			});
		}
	}

	static BaseComponent shown(SpritePanel panel, String name) throws InterruptedException
	{
		await("the panel shows " + name, () -> panel.findComponent(name) != null && drawn(panel.findComponent(name)));
		Point2D at;
		do
		{
			at = panel.findComponent(name).getLocation();
			Thread.sleep(100);
		}
		while (!at.equals(panel.findComponent(name).getLocation()));
		return panel.findComponent(name);
	}

	static void press(SpritePanel panel, Point2D at, int button) throws Exception
	{
		int mask = button == 1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
		onEdt(() -> {
			long now = System.currentTimeMillis();
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, now, mask, (int) at.getX(),
				(int) at.getY(), 1, false, button));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, now, 0, (int) at.getX(),
				(int) at.getY(), 1, false, button));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, now, 0, (int) at.getX(),
				(int) at.getY(), 1, false, button));
		});
	}

	/** Alice opens the room and takes the first team's seat; Bob asks for the second, which Alice approves. */
	static Player[] room(TelvoTiaServer server) throws Exception
	{
		Player alice = new Player("alice", server);
		alice.click("team:1", 1);
		await("alice is seated", () -> alice.window.getLocalPlayer().index == 0);
		Player bob = new Player("bob", server);
		bob.click("team:2", 1);
		alice.click("bob_request", 1);
		await("bob is seated", () -> bob.window.getLocalPlayer().index == 1);
		return new Player[] { alice, bob };
	}

	/** Both say they are ready and Alice starts: both buy their armies. */
	static Player[] army(TelvoTiaServer server) throws Exception
	{
		Player[] players = room(server);
		players[1].click("ready", 1);
		players[0].click("ready", 1);
		await("both are ready", () -> players[0].window.getPlayers().stream().allMatch(p -> ((Entry) p).highlighted));
		players[0].click("start", 1);
		for (Player player : players)
			await("the army screen opens", () -> field(player.window, "menu") instanceof BoardPanel);
		return players;
	}

	/** Alice buys archers, Bob spearmen, and both are done: the battle starts with Alice's first unit in range. */
	static Player[] board(TelvoTiaServer server) throws Exception
	{
		Player[] players = army(server);
		players[0].click("shop_unit:1", 1);
		players[1].click("shop_unit:0", 1);
		await("the armies are bought", () -> players[0].window.getLocalPlayer().tags.size() == 1
			&& players[1].window.getLocalPlayer().tags.size() == 1);
		players[0].click("ready", 1);
		players[1].click("ready", 1);
		for (Player player : players)
			await("the board opens", () -> field(player.window, "handler") != null);
		players[0].shown("0");
		players[1].shown("1");
		return players;
	}

	/** Whether the panel drew the sprite at least once (it then has a place to be clicked at). */
	static boolean drawn(BaseComponent sprite)
	{
		return member(sprite, BaseComponent.class, "transform") != null;
	}

	static Object member(Object owner, Class type, String name)
	{
		try
		{
			java.lang.reflect.Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The browser's part: the code base is the folder of the client's classes, where the art is. */
	static AppletStub stub()
	{
		URL codeBase = TelvoTiaSupport.class.getResource("/telvotia_bar.png");
		URL base;
		try
		{
			base = new URL(codeBase, ".");
		}
		catch (java.net.MalformedURLException e)
		{
			throw new AssertionError(e);
		}
		AppletContext context = (AppletContext) Proxy.newProxyInstance(TelvoTiaSupport.class.getClassLoader(),
			new Class[] { AppletContext.class }, (proxy, method, args) -> method.getName().equals("getImage")
				? (Image) Toolkit.getDefaultToolkit().getImage((URL) args[0]) : null);
		return (AppletStub) Proxy.newProxyInstance(TelvoTiaSupport.class.getClassLoader(),
			new Class[] { AppletStub.class }, (proxy, method, args) -> {
				switch (method.getName())
				{
				case "getCodeBase":
				case "getDocumentBase":
					return base;
				case "getAppletContext":
					return context;
				case "isActive":
					return Boolean.TRUE;
				default:
					return null;
				}
			});
	}
}
