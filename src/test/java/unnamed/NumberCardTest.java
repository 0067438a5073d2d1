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
		app.nick = "Anna";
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
		cellOnScreen(handler.getFrame(gameId()), 0);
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
		await("the log greets", () -> log(frame).contains("Neue Runde"));
	}

	/** The text a TextSprite shows. */
	private static String text(Object sprite)
	{
		return (String) field(field(sprite, "line"), "text");
	}

	/** Where a sprite of the window is on the screen, as last drawn. */
	private Point onScreen(GameFrame frame, Object sprite) throws Exception
	{
		Point2D location = ((BaseComponent) sprite).getLocation();
		Point origin = ((SceneCanvas) field(frame, "scene")).getLocationOnScreen();
		return new Point(origin.x + (int) location.getX(), origin.y + (int) location.getY());
	}

	/** Draws until a number of the card is drawn and returns its cell; the round's timer stands still. */
	private int drawCellOfCard() throws Exception
	{
		int[] card = card();
		while (true)
		{
			long count = received.stream().filter(m -> m.hasFlag("BINGO_DRAW")).count();
			round.draw(gameId());
			await("a number is drawn", () -> received.stream().filter(m -> m.hasFlag("BINGO_DRAW")).count() > count);
			int number = Integer.parseInt(last("BINGO_DRAW").getString("DRAWN"));
			for (int cell = 0; cell < card.length; cell++)
				if (card[cell] == number)
					return cell;
		}
	}

	@Test
	void numbersAreDrawnIntoTheStripAndTheCounter() throws Exception
	{
		GameFrame frame = open(5, 250, 60000);
		await("three numbers are drawn", () -> last("BINGO_DRAW") != null && last("BINGO_DRAW").getInt("COUNT") >= 3);
		await("the newest number leads the strip, the counter counts", () -> {
			ConfigNode draw = last("BINGO_DRAW");
			Map labels = (Map) field(frame, "labels");
			return draw.getString("DRAWN").equals(labels.get(1))
					&& String.valueOf(draw.getInt("COUNT")).equals(text(field(frame, "depthLabel")));
		});
	}

	@Test
	void aClickOnADrawnNumberMarksItsCell() throws Exception
	{
		GameFrame frame = open(5, 60000, 60000);
		int cell = drawCellOfCard();
		Point point = cellOnScreen(frame, cell);
		assertFalse(MARKED.equals(cellColor(point)));
		click(point);
		await("the cell is marked", () -> MARKED.equals(cellColor(point)));
		assertEquals(new TileSet().c.byteValue(), last("BINGO_CELL").getByteValue("STATE"));
	}

	@Test
	void aClickOnANumberNotDrawnIsRefused() throws Exception
	{
		GameFrame frame = open(5, 60000, 60000);
		drawCellOfCard();
		int[] card = card();
		int cell = 0;
		while (received.stream().anyMatch(m -> m.hasFlag("BINGO_DRAW") && Integer.parseInt(m.getString("DRAWN")) == card[0]))
			cell++;
		Point point = cellOnScreen(frame, cell);
		click(point);
		int number = card[cell];
		await("the log says why", () -> log(frame).contains("Die " + number + " wurde noch nicht gezogen."));
		Thread.sleep(300);
		assertFalse(MARKED.equals(cellColor(point)));
		assertEquals(new TileSet().b.byteValue(), last("BINGO_CELL").getByteValue("STATE"));
	}

	@Test
	void thePatternsArePaged() throws Exception
	{
		GameFrame frame = open(5, 60000, 60000);
		Object[] labels = ((List) field(frame, "groupFrames")).toArray();
		assertEquals("Muster (1/3)", text(labels[0]));
		Point next = onScreen(frame, field(frame, "nextButton"));
		click(next);
		await("the second pattern is shown", () -> Integer.valueOf(1).equals(field(frame, "selected")));
		Thread.sleep(800);
		click(next);
		await("the third pattern is shown", () -> Integer.valueOf(2).equals(field(frame, "selected")));
		Thread.sleep(800);
		click(onScreen(frame, field(frame, "prevButton")));
		await("back to the second", () -> Integer.valueOf(1).equals(field(frame, "selected")));
	}

	@Test
	void aCompletedPatternEndsTheRoundWithItsAnimationAndDialog() throws Exception
	{
		GameFrame frame = open(5, 60000, 60000);
		int[] corners = { 0, 4, 20, 24 };
		int[] card = card();
		for (int corner : corners)
			while (received.stream().noneMatch(m -> m.hasFlag("BINGO_DRAW") && Integer.parseInt(m.getString("DRAWN")) == card[corner]))
				drawCellOfCard();
		for (int corner : corners)
		{
			Point point = cellOnScreen(frame, corner);
			click(point);
			await("the corner is marked", () -> MARKED.equals(cellColor(point)));
		}
		await("the result and its dialog", () -> last("BINGO_RESULT") != null && field(frame, "popupSprite") != null);
		assertEquals(new TileSet().h.byteValue(), last("BINGO_RESULT").getByteValue("RESULT"));
		await("the pattern is stamped", () -> ((Object[]) field(frame, "extras"))[0] != null);
		await("the log tells", () -> log(frame).contains("Anna hat BINGO mit dem Muster Vier Ecken."));
		// while the celebration blinks in the middle, the dialog's button starts a new round and closes this window
		Point scene = ((SceneCanvas) field(frame, "scene")).getLocationOnScreen();
		long game = gameId();
		Thread.sleep(2800);
		click(new Point(scene.x + 226, scene.y + frame.getHeight() / 2 + frame.getHeight() / 4 + 21));
		await("a new round opens", () -> gameId() != game && handler.getFrame(gameId()) != null);
		await("the old window closed", () -> !frame.isDisplayable());
	}

	@Test
	void theLogShowsTheMessages() throws Exception
	{
		GameFrame frame = open(5, 60000, 60000);
		click(onScreen(frame, field(frame, "footerSprite")));
		await("the help is in the log", () -> log(frame).contains("Wer zuerst ein Muster voll hat, gewinnt."));
		app.sendRequest("Lobby", "/bingo claim " + gameId());
		await("the claim is answered", () -> log(frame).contains("Noch ist kein Muster deiner Karte voll."));
	}

	@Test
	void theToggleFlips() throws Exception
	{
		GameFrame frame = open(5, 60000, 60000);
		boolean[] flags = (boolean[]) field(frame, "flags");
		assertTrue(flags[0]);
		click(onScreen(frame, field(frame, "leftArrow")));
		await("off", () -> !flags[0]);
		Thread.sleep(200);
		click(onScreen(frame, field(frame, "rightArrow")));
		await("on again", () -> flags[0]);
	}

	@Test
	void theWindowClosesWhenTheRoundsCloseFlagFalls() throws Exception
	{
		GameFrame frame = open(5, 60000, 300);
		long game = gameId();
		app.sendRequest("Lobby", "/bingo start 6");
		await("the old round is called off", () -> received.stream().anyMatch(m -> m.hasFlag("BINGO_RESULT")
				&& m.getLong("GAME_ID") == game && m.getByteValue("RESULT") == new TileSet().i.byteValue()));
		await("its window closes", () -> !frame.isDisplayable());
		assertTrue(handler.getFrame(gameId()).isShowing());
		assertEquals(6, last("BINGO_OPEN").getByteValue("LEVEL"));
	}

	/**
	 * A window of level 5 opened directly: cell i holds the number i + 1, three 5x5 patterns (the
	 * first row, the first column, the diagonal), nothing drawn yet.
	 */
	private GameFrame create(boolean[] open) throws Exception
	{
		startClient();
		TileSet codes = new TileSet();
		int[] numbers = new int[25];
		byte[] states = new byte[25];
		byte[][] patterns = new byte[3][25];
		for (int i = 0; i < 25; i++)
		{
			numbers[i] = i + 1;
			states[i] = codes.b;
			patterns[0][i] = i < 5 ? codes.b : codes.a;
			patterns[1][i] = i % 5 == 0 ? codes.b : codes.a;
			patterns[2][i] = i % 6 == 0 ? codes.b : codes.a;
		}
		GameFrame[] frame = new GameFrame[1];
		onEdt(() -> {
			frame[0] = GameFrame.create(app, codes, 9, 5, "Bingo", (command, trusted, silent) -> true, numbers, states,
					new int[] { 5, 5, 5 }, patterns, new boolean[3], new String[0], new boolean[] { true }, open);
			frame[0].setVisible(true);
		});
		cellOnScreen(frame[0], 24);
		return frame[0];
	}

	@Test
	void eachCellStateHasItsLook() throws Exception
	{
		GameFrame frame = create(new boolean[] { true });
		TileSet codes = new TileSet();
		Point open = cellOnScreen(frame, 0);
		Point marked = cellOnScreen(frame, 1);
		Point gone = cellOnScreen(frame, 2);
		Point dabbed = cellOnScreen(frame, 3);
		assertEquals(new Color(0xf4, 0xf4, 0xf4), cellColor(open));
		onEdt(() -> {
			frame.placeCard(1, 2, codes.c, true, false);
			frame.placeCard(2, 3, codes.d, true, false);
			frame.placeCard(3, 4, codes.e, true, false);
		});
		await("marked", () -> MARKED.equals(cellColor(marked)));
		await("gone: the board shows", () -> new Color(0x3d, 0x6f, 0xa8).equals(cellColor(gone)));
		await("dabbed", () -> new Color(0xd8, 0x40, 0x2f).equals(cellColor(dabbed)));
		assertEquals(new Color(0xf4, 0xf4, 0xf4), cellColor(open));
	}

	@Test
	void theStripKeepsTheLastFiveNumbersAndDimsThoseNotToMark() throws Exception
	{
		GameFrame frame = create(new boolean[] { true });
		String[] drawn = { "03", "40", "41", "42", "43", "44", "45" };
		for (int i = 0; i < drawn.length; i++)
		{
			int count = i + 1;
			onEdt(() -> frame.setStatus(drawn[count - 1], count, true));
		}
		Map labels = (Map) field(frame, "labels");
		assertEquals(Arrays.asList("45", "44", "43", "42", "41"),
				Arrays.asList(labels.get(1), labels.get(2), labels.get(3), labels.get(4), labels.get(5)));
		assertFalse(labels.containsKey(6));
		assertEquals("7", text(field(frame, "depthLabel")));
		java.util.Set seen = (java.util.Set) field(frame, "seenKeys");
		assertTrue(seen.containsAll(Arrays.asList("40", "41", "42", "43", "44", "45")));
		assertFalse(seen.contains("03"), "a number of the card is bright until it is marked");
		onEdt(() -> frame.placeCard(2, 3, new TileSet().c, true, false));
		assertTrue(seen.contains("03"));
	}

	@Test
	void thePatternsPageRoundAndNarrowOnesArePadded() throws Exception
	{
		GameFrame frame = create(new boolean[] { true });
		onEdt(() -> frame.select(-1));
		assertEquals(2, field(frame, "selected"));
		onEdt(() -> frame.select(0));
		assertEquals(2, field(frame, "selected"), "no page while the last one moves");
		Thread.sleep(800);
		onEdt(() -> frame.select(3));
		assertEquals(0, field(frame, "selected"));
		TileSet codes = new TileSet();
		onEdt(() -> frame.buildStacks(new int[] { 5, 1 }, new byte[][] { { 1, 1, 1, 1, 1 }, { 1, 1 } },
				new boolean[] { true, false }, codes));
		assertEquals(Arrays.asList(5, 3), Arrays.asList(((int[]) field(frame, "stackDepths"))[0], ((int[]) field(frame, "stackDepths"))[1]));
		List[] stacks = (List[]) field(frame, "stacks");
		assertEquals(15, stacks[0].size(), "a single row gets a free row above and below");
		assertEquals(12, stacks[1].size(), "a column of one gets free tiles on both sides, and free rows");
		assertTrue(((Object[]) field(frame, "extras"))[0] != null);
	}

	@Test
	void theWindowClosesItselfOnceItsFlagFalls() throws Exception
	{
		boolean[] open = { true };
		GameFrame frame = create(open);
		Thread.sleep(1100);
		assertTrue(frame.isDisplayable());
		open[0] = false;
		await("closed", () -> !frame.isDisplayable());
	}
}
