package unnamed;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.onEdt;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.Browser;
import stubs.CommunityServer;
import stubs.GameServer;
import stubs.TelvoTiaServer;

/** The games a logged-in client opens from its room when the community stand-in says so ("/spiel name"). */
class RoomGameTest
{
	private CommunityServer server;
	private Browser browser, second;
	private long opened;

	@BeforeEach
	void startServer() throws Exception
	{
		server = new CommunityServer(0, "Lobby");
		new Thread(server::run).start();
	}

	@AfterEach
	void stop() throws Exception
	{
		EventQueue.invokeAndWait(browser::close);
		if (second != null)
			EventQueue.invokeAndWait(second::close);
		server.close();
		ChatSupport.closeWindows();
	}

	/** The folder of the games' pictures. */
	private static String codeBase() throws Exception
	{
		return new java.io.File(RoomGameTest.class.getResource("/telvotia_bar.png").toURI()).getParent();
	}

	/** Anna, logged in with the Lobby's window open, types "/spiel game" there. */
	private AppController open(String game, int port) throws Exception
	{
		server.setGamePort(game, port);
		browser = new Browser("host=127.0.0.1", "port=" + server.getPort(), "codebase=" + codeBase());
		EventQueue.invokeAndWait(browser::open);
		browser.call("tryAutoLogin Anna pw");
		AppController app = (AppController) browser.getFrame().getComponent(0);
		await("Anna's window", () -> app.getChannel("Lobby") != null);
		onEdt(() -> app.getChannel("Lobby").handleCommand("/spiel " + game, true, false));
		opened = System.currentTimeMillis();
		return app;
	}

	@Test
	void ralleDorOpensWithTheRoomChatAndDeals() throws Exception
	{
		GameServer game = new GameServer(0, "RalleDor");
		game.start();
		try
		{
			AppController app = open("RalleDor", game.getPort());
			await("the table window", () -> GameSupport.frame(CardTableWindow.class) != null);
			CardTableWindow window = GameSupport.frame(CardTableWindow.class);
			await("the dealt hand", () -> window.cards.size() == 8 && !window.playableIds.isEmpty());
			assertSame(app.getChannel("Lobby").output, ((ScrollPane) window.canvas.getSprite("chat")).getView());
			// Enter in the game's input line sends its line to the room
			BaseComponent input = window.canvas.getContent();
			await("the input line drawn", () -> TelvoTiaSupport.drawn(input));
			GameSupport.clickOnScreen(window.canvas, GameSupport.pointOn(window.canvas, input, sprite -> sprite == input));
			await("the window has the keys", () -> window.canvas.isFocusOwner());
			ChatSupport.typeKeys("wer spielt mit", KeyEvent.VK_ENTER);
			await("the line in the room", () -> String.join("", app.getChannel("Lobby").output.getTextChunks()).contains("wer spielt mit"));
		}
		finally
		{
			game.close();
		}
	}

	@Test
	void closingTheGameLeavesTheRoomOpenWithItsTextAndTheGameOpensAgain() throws Exception
	{
		GameServer game = new GameServer(0, "RalleDor");
		game.start();
		try
		{
			AppController app = open("RalleDor", game.getPort());
			ConsoleWindow room = app.getChannel("Lobby");
			await("the table window", () -> GameSupport.frame(CardTableWindow.class) != null);
			CardTableWindow window = GameSupport.frame(CardTableWindow.class);
			await("the dealt hand", () -> window.cards.size() == 8);
			GameSupport.clickOnScreen(window.canvas, new Point(40, 300));
			await("the window has the keys", () -> window.canvas.isFocusOwner());
			ChatSupport.typeKeys("", KeyEvent.VK_ALT, KeyEvent.VK_F4);
			await("the table window closes", () -> !window.isDisplayable());
			assertSame(room, app.getChannel("Lobby"));
			assertTrue(room.isShowing(), "the room's window stays open");
			// a line of the room shows in its window again, once the window is drawn after the game's
			new Robot().waitForIdle();
			int before = darkPixels(room.output);
			onEdt(() -> room.handleCommand("hallo", true, false));
			await("the line drawn in the room's window", () -> darkPixels(room.output) > before + 20);
			// the game opened again in the same room logs in anew and deals again (the room drops a line repeated within 5 s)
			Thread.sleep(Math.max(0, opened + 5000 - System.currentTimeMillis()));
			onEdt(() -> room.handleCommand("/spiel RalleDor", true, false));
			await("a new table window", () -> GameSupport.frame(CardTableWindow.class) != null);
			CardTableWindow again = GameSupport.frame(CardTableWindow.class);
			await("the hand dealt again", () -> again.cards.size() == 8);
		}
		finally
		{
			game.close();
		}
	}

	/** How many pixels of a component on the screen are dark, as the text is on the room's grey. */
	private static int darkPixels(Component component)
	{
		try
		{
			Point[] origin = new Point[1];
			onEdt(() -> origin[0] = component.getLocationOnScreen());
			BufferedImage shot = new Robot().createScreenCapture(new Rectangle(origin[0], component.getSize()));
			int dark = 0;
			for (int x = 0; x < shot.getWidth(); x++)
				for (int y = 0; y < shot.getHeight(); y++)
					if (new Color(shot.getRGB(x, y)).getGreen() < 80)
						dark++;
			return dark;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	void pokerOpensItsBetPanel() throws Exception
	{
		GameServer game = new GameServer(0, "Poker");
		game.start();
		try
		{
			open("Poker", game.getPort());
			await("the bet panel", () -> GameSupport.frame(BetPanel.class) != null && GameSupport.frame(BetPanel.class).isShowing());
		}
		finally
		{
			game.close();
		}
	}

	@Test
	void telvoTiaOpensItsRoomAndSharesTheRoomsChat() throws Exception
	{
		TelvoTiaServer game = new TelvoTiaServer(0, 600, 600000, 10);
		game.start();
		try
		{
			AppController app = open("TelvoTia", game.getPort());
			await("the game window and its board", () -> GameSupport.frame(GameWindow.class) != null && GameSupport.frame(GameWindow.class).getBoard() != null);
			GameWindow window = GameSupport.frame(GameWindow.class);
			BaseComponent seat = TelvoTiaSupport.shown(window.getBoard(), "team:1");
			TelvoTiaSupport.press(window.getBoard(), seat.getLocation(), 1);
			await("Anna is seated", () -> window.getLocalPlayer().index == 0);
			// a line typed in the game's chat goes to the room, which sends it back to the game's chat; the seats stay
			SpritePanel board = window.getBoard();
			BaseComponent input = TelvoTiaSupport.shown(board, "chatinput");
			GameSupport.clickOnScreen(board, GameSupport.pointOn(board, input, sprite -> sprite == input));
			await("the window has the keys", () -> board.isFocusOwner());
			ChatSupport.typeKeys("wer spielt mit", KeyEvent.VK_ENTER);
			ClientFactory chat = (ClientFactory) app.gameChats.get("Lobby");
			await("the room's line in the game's chat", () -> String.join("", chat.getChatPanel().getTextChunks()).contains("wer spielt mit"));
			assertTrue(((ListPanel) board.findComponent("seat1")).indexOf((Entry) window.getPlayers().get(0)) >= 0, "Anna keeps her seat");
			// Bert types "/spiel TelvoTia" too: Anna's second window, which the game server refuses, leaves her open game its chat
			java.util.List<java.awt.Frame> before = java.util.List.of(java.awt.Frame.getFrames());
			second = new Browser("host=127.0.0.1", "port=" + server.getPort(), "codebase=" + codeBase());
			EventQueue.invokeAndWait(second::open);
			second.call("tryAutoLogin Bert pw");
			AppController bert = (AppController) second.getFrame().getComponent(0);
			await("Bert's window", () -> bert.getChannel("Lobby") != null);
			onEdt(() -> bert.getChannel("Lobby").handleCommand("/spiel TelvoTia", true, false));
			await("Anna's second window is refused", () -> java.util.Arrays.stream(java.awt.Frame.getFrames()).anyMatch(frame ->
				frame instanceof GameWindow && !before.contains(frame) && frame.getTitle().endsWith("Anna") && !frame.isDisplayable()));
			javax.swing.JTextField field = (javax.swing.JTextField) ChatSupport.field(ChatSupport.field(window, "menu"), "chatInput");
			onEdt(() -> {
				field.setText("Noch jemand?");
				field.postActionEvent();
			});
			await("the next line in the open game's chat", () -> String.join("", chat.getChatPanel().getTextChunks()).contains("Noch jemand?"));
		}
		finally
		{
			game.close();
		}
	}
}
