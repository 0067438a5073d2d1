package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.field;
import static unnamed.ChatSupport.onEdt;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.MessageServer;
import stubs.NumberCardRound;

/**
 * The number-card window (015) as the client opens it: a round of the stand-in NumberCardRound on a
 * MessageServer, its messages read by a SocketClient and handed to NumberCardHandler, which opens
 * and feeds GameFrame; the window's commands go back through AppController.sendRequest.
 */
class NumberCardTest
{
	private static final String HANDSHAKE = "PROTOCOL_HASH;CONFIRM_PROTOCOL_HASH;PROTOCOL_CONFIRMED;PROTOCOL_DATA;CHANGE_PROTOCOL;";
	/** The handshake, the game's elements and a LOGIN naming the user (TEXT), as the community tree holds them. */
	private static final String TREE = "7020;20;" + HANDSHAKE + NumberCardRound.NAMES + ";LOGIN;;5;;20;;;9;;23;;"
			+ NumberCardRound.definitions(25) + (25 + Arrays.asList(NumberCardRound.NAMES.split(";")).indexOf("TEXT"))
			+ ";;:;";

	private static final Color MARKED = new Color(0xf7, 0xd2, 0x3e);

	private final AppController app = new AppController();
	private final NumberCardHandler handler = new NumberCardHandler(app);
	private final List<ConfigNode> received = new CopyOnWriteArrayList<>();
	private final Map<String, MessageServer.Client> users = new ConcurrentHashMap<>();
	private MessageServer server;
	private SocketClient client;
	private NumberCardRound round;
	private Robot robot;

	@AfterEach
	void stop() throws Exception
	{
		if (client != null)
			client.close();
		if (server != null)
			server.close();
		ChatSupport.closeWindows();
	}

	/** The client's code base is the classes folder, whose pics/bingo holds the placeholders. */
	private void startClient() throws Exception
	{
		URL codeBase = new URL(NumberCardTest.class.getResource("/pics/bingo/cell.png"), "../../");
		AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletContext.class },
				(proxy, method, args) -> method.getName().equals("getImage") ? new ImageIcon((URL) args[0]).getImage() : null);
		app.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletStub.class },
				(proxy, method, args) -> method.getName().equals("getCodeBase") ? codeBase
						: method.getName().equals("getAppletContext") ? context : null));
		robot = new Robot();
		app.nickname = "Anna";
		// the core's command path: the line goes to the room's round as the community stand-in takes it
		app.commandListener = e -> {
			assertEquals("Lobby", e.getSource());
			round.command("Anna", e.getActionCommand(), users);
		};
	}

	/** Starts a round of that level for Anna in the room Lobby and waits for its window. */
	private GameFrame open(int level, int drawMillis, int closeMillis) throws Exception
	{
		startClient();
		server = new MessageServer(0, TREE, new MessageServer.Handler()
		{
			public void received(MessageServer.Client peer, ConfigNode message)
			{
				users.put(message.getString("TEXT"), peer);
			}

			public void left(MessageServer.Client peer)
			{
			}
		});
		new Thread(server).start();
		ConfigNode codec = ConfigNode.parse(TREE);
		client = new SocketClient(codec, "127.0.0.1", new int[] { server.getPort() }, new ConnectionListener()
		{
			public void onConnectFailed()
			{
			}

			public void onDisconnected()
			{
			}

			public void onControl()
			{
			}

			public void onMessage(ConfigNode message)
			{
				received.add(message);
				handler.handle(message, null);
			}
		});
		client.start();
		await("connected", () -> client.isConnected());
		ConfigNode login = codec.createNode("LOGIN");
		login.putString("TEXT", "Anna");
		client.send(login);
		await("logged in", () -> users.containsKey("Anna"));
		round = new NumberCardRound(server, "Lobby", new Random(7), drawMillis, closeMillis);
		app.sendRequest("Lobby", "/bingo start " + level);
		await("the window opens", () -> handler.getFrame(gameId()) != null && handler.getFrame(gameId()).isShowing());
		return handler.getFrame(gameId());
	}

	private ConfigNode last(String type)
	{
		for (int i = received.size() - 1; i >= 0; i--)
			if (received.get(i).hasFlag(type))
				return received.get(i);
		return null;
	}

	private long gameId()
	{
		ConfigNode open = last("BINGO_OPEN");
		return open == null ? -1 : open.getLong("GAME_ID");
	}

	private int[] card()
	{
		return last("BINGO_OPEN").getList("NUMBER").stream().mapToInt(n -> ((Number) n).intValue()).toArray();
	}

	/** Where a cell of the card is on the screen, once it has landed. */
	private Point cellOnScreen(GameFrame frame, int cell) throws Exception
	{
		SceneCanvas scene = (SceneCanvas) field(frame, "scene");
		BaseComponent group = (BaseComponent) frame.lookup((Map) field(frame, "slotSprites"), cell);
		await("the cell has landed", () -> !group.needsRepaint());
		Thread.sleep(100);
		Point2D location = group.getLocation();
		Point origin = scene.getLocationOnScreen();
		return new Point(origin.x + (int) location.getX(), origin.y + (int) location.getY());
	}

	private void click(Point point) throws Exception
	{
		robot.mouseMove(point.x, point.y);
		robot.delay(50);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** The colour of a cell beside its number. */
	private Color cellColor(Point cell)
	{
		return robot.getPixelColor(cell.x + 12, cell.y + 12);
	}

	private String log(GameFrame frame)
	{
		return String.join("", ((TextBox) field(frame, "messageBox")).getView().getTextChunks());
	}

	@Test
	void aRoundOpensTheCardWindow() throws Exception
	{
		GameFrame frame = open(5, 60000, 60000);
		assertEquals("Bingo für Anna - Spiel Nr. " + gameId(), frame.getTitle());
		Point cell = cellOnScreen(frame, 24);
		await("an unmarked cell", () -> !MARKED.equals(cellColor(cell)));
		new ProcessBuilder("import", "-window", "root", "/tmp/bingo-open.png").start().waitFor();
		await("the log greets", () -> log(frame).contains("Neue Runde"));
	}
}
