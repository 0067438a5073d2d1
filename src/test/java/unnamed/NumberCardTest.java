package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.field;
import static unnamed.ChatSupport.onEdt;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.Browser;
import stubs.CommunityServer;

/**
 * The number-card window (015) as the client opens it: the user types "/bingo start" in the channel
 * window, the community stand-in's NumberCardRound deals the card, the core hands the round's messages
 * to NumberCardHandler, which opens and feeds GameFrame; the window's commands go back through the
 * channel window's command path.
 */
class NumberCardTest
{
	private static final Color MARKED = new Color(0xf7, 0xd2, 0x3e);

	/** The game's messages the client received. */
	private final List<ConfigNode> received = new CopyOnWriteArrayList<>();
	private CommunityServer server;
	private Browser browser;
	private AppController app;
	private Robot robot;

	@AfterEach
	void stop() throws Exception
	{
		if (browser != null)
			EventQueue.invokeAndWait(browser::close);
		if (server != null)
			server.close();
		ChatSupport.closeWindows();
	}

	/** The client in the browser stand-in; its code base is the classes folder, whose pics/bingo holds the placeholders. */
	private void startClient() throws Exception
	{
		browser = new Browser("host=127.0.0.1", "port=" + server.getPort(), "codebase=target/classes");
		EventQueue.invokeAndWait(browser::open);
		app = (AppController) browser.getFrame().getComponent(0);
		robot = new Robot();
	}

	/** Anna logs in to the Lobby, types "/bingo start level" in its window, and the card window opens. */
	private GameFrame open(int level, int drawMillis, int closeMillis) throws Exception
	{
		server = new CommunityServer(0, "Lobby");
		server.drawMillis = drawMillis;
		server.closeMillis = closeMillis;
		new Thread(server::run).start();
		startClient();
		for (String name : NumberCardHandler.MESSAGES)
		{
			PopupListener handler = (PopupListener) app.handlers.get(name);
			app.on(name, new AppController.Handler()
			{
				public boolean canHandle(ConfigNode message)
				{
					received.add(message);
					return handler.canHandle(message);
				}
			});
		}
		browser.call("tryAutoLogin Anna pw");
		await("the Lobby's window", () -> app.getChannel("Lobby") != null);
		onEdt(() -> app.getChannel("Lobby").processCommand("/bingo start " + level, true, false));
		await("the window opens", () -> frame() != null && frame().isShowing());
		cellOnScreen(frame(), 0);
		return frame();
	}

	private GameFrame frame()
	{
		return app.numberCards.getFrame(gameId());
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
		ConfigNode open = last(NumberCardHandler.BINGO_OPEN);
		return open == null ? -1 : open.getLong(NumberCardHandler.GAME_ID);
	}

	private int[] card()
	{
		return last(NumberCardHandler.BINGO_OPEN).getList(NumberCardHandler.NUMBER).stream().mapToInt(n -> ((Number) n).intValue()).toArray();
	}

	/** Waits until the pattern pages have moved to their places; a page is not changed while they move. */
	private static void pagesStill(GameFrame frame) throws InterruptedException
	{
		await("the pages stand still", () -> !((BaseComponent) ((List) field(frame, "groups")).get(0)).needsRepaint());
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

	/** Whether the round has drawn a number. */
	private boolean drawn(int number)
	{
		return received.stream().anyMatch(m -> m.hasFlag(NumberCardHandler.BINGO_DRAW) && Integer.parseInt(m.getString(NumberCardHandler.DRAWN)) == number);
	}

	/** Draws until a number of the card is drawn and returns its cell; the round's timer stands still. */
	private int drawCellOfCard() throws Exception
	{
		int[] card = card();
		while (true)
		{
			long count = received.stream().filter(m -> m.hasFlag(NumberCardHandler.BINGO_DRAW)).count();
			server.round("Lobby").draw(gameId());
			await("a number is drawn", () -> received.stream().filter(m -> m.hasFlag(NumberCardHandler.BINGO_DRAW)).count() > count);
			int number = Integer.parseInt(last(NumberCardHandler.BINGO_DRAW).getString(NumberCardHandler.DRAWN));
			for (int cell = 0; cell < card.length; cell++)
				if (card[cell] == number)
					return cell;
		}
	}

	@Test
	void numbersAreDrawnIntoTheStripAndTheCounter() throws Exception
	{
		GameFrame frame = open(5, 250, 60000);
		await("three numbers are drawn", () -> last(NumberCardHandler.BINGO_DRAW) != null && last(NumberCardHandler.BINGO_DRAW).getInt(NumberCardHandler.COUNT) >= 3);
		await("the newest number leads the strip, the counter counts", () -> {
			ConfigNode draw = last(NumberCardHandler.BINGO_DRAW);
			Map labels = (Map) field(frame, "labels");
			return draw.getString(NumberCardHandler.DRAWN).equals(labels.get(1))
					&& String.valueOf(draw.getInt(NumberCardHandler.COUNT)).equals(text(field(frame, "depthLabel")));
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
		assertEquals(new TileSet().c.byteValue(), last(NumberCardHandler.BINGO_CELL).getByteValue(NumberCardHandler.STATE));
	}

	@Test
	void aClickOnANumberNotDrawnIsRefused() throws Exception
	{
		GameFrame frame = open(5, 60000, 60000);
		drawCellOfCard();
		int[] card = card();
		int cell = 0;
		while (drawn(card[cell]))
			cell++;
		Point point = cellOnScreen(frame, cell);
		click(point);
		int number = card[cell];
		await("the log says why", () -> log(frame).contains("Die " + number + " wurde noch nicht gezogen."));
		Thread.sleep(300);
		assertFalse(MARKED.equals(cellColor(point)));
		assertEquals(new TileSet().b.byteValue(), last(NumberCardHandler.BINGO_CELL).getByteValue(NumberCardHandler.STATE));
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
		pagesStill(frame);
		click(next);
		await("the third pattern is shown", () -> Integer.valueOf(2).equals(field(frame, "selected")));
		pagesStill(frame);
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
			while (!drawn(card[corner]))
				drawCellOfCard();
		for (int corner : corners)
		{
			Point point = cellOnScreen(frame, corner);
			click(point);
			await("the corner is marked", () -> MARKED.equals(cellColor(point)));
		}
		await("the result and its dialog", () -> last(NumberCardHandler.BINGO_RESULT) != null && field(frame, "popupSprite") != null);
		long shown = System.currentTimeMillis();
		assertEquals(new TileSet().h.byteValue(), last(NumberCardHandler.BINGO_RESULT).getByteValue(NumberCardHandler.RESULT));
		await("the pattern is stamped", () -> ((Object[]) field(frame, "extras"))[0] != null);
		await("the log tells", () -> log(frame).contains("Anna hat BINGO mit dem Muster Vier Ecken."));
		// while the celebration blinks in the middle, the dialog's button starts a new round and closes this window
		Point scene = ((SceneCanvas) field(frame, "scene")).getLocationOnScreen();
		long game = gameId();
		Thread.sleep(Math.max(0, 2800 - (System.currentTimeMillis() - shown)));
		click(new Point(scene.x + 226, scene.y + frame.getHeight() / 2 + frame.getHeight() / 4 + 21));
		await("a new round opens", () -> gameId() != game && frame() != null);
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
		await("the right arrow has moved in", () -> !((BaseComponent) field(frame, "rightArrow")).needsRepaint());
		click(onScreen(frame, field(frame, "rightArrow")));
		await("on again", () -> flags[0]);
	}

	@Test
	void theWindowClosesWhenTheRoundsCloseFlagFalls() throws Exception
	{
		GameFrame frame = open(5, 60000, 300);
		long game = gameId();
		app.sendRequest("Lobby", "/bingo start 6");
		await("the old round is called off", () -> received.stream().anyMatch(m -> m.hasFlag(NumberCardHandler.BINGO_RESULT)
				&& m.getLong(NumberCardHandler.GAME_ID) == game && m.getByteValue(NumberCardHandler.RESULT) == new TileSet().i.byteValue()));
		await("its window closes", () -> !frame.isDisplayable());
		assertTrue(frame().isShowing());
		assertEquals(6, last(NumberCardHandler.BINGO_OPEN).getInt(AppController.LEVEL));
	}

	/**
	 * A window of level 5 opened directly: cell i holds the number i + 1, three 5x5 patterns (the
	 * first row, the first column, the diagonal), nothing drawn yet.
	 */
	private GameFrame create(boolean[] open) throws Exception
	{
		server = new CommunityServer(0, "Lobby");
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
		pagesStill(frame);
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
