package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.GameServer;

/** RalleDor as the client opens it for a room, against the game-server stand-in. */
class RalleDorTest
{
	private GameServer server;
	private GameSupport.Browser browser;
	private AppController client;
	private GameSupport.Room room;
	private CardTableWindow window;

	@BeforeEach
	void openGame() throws Exception
	{
		server = new GameServer(0, "RalleDor");
		server.start();
		browser = new GameSupport.Browser();
		client = GameSupport.client(browser);
		room = new GameSupport.Room(client);
		assertTrue(client.openGame("ralledor.RalleDorModule", "RalleDor", room, null, GameSupport.params(server.getPort(), "anna")));
		await("the table window", () -> GameSupport.frame(CardTableWindow.class) != null);
		window = GameSupport.frame(CardTableWindow.class);
		await("the dealt hand", () -> window.cards.size() == 8 && !window.playableIds.isEmpty());
		settle();
	}

	@AfterEach
	void close() throws Exception
	{
		ChatSupport.closeWindows();
		server.close();
	}

	/** Whether the cards have reached their places. */
	private boolean still()
	{
		for (int i = 0; i < window.cards.size(); i++)
			if (window.getSprite(Integer.parseInt(cardName(i))).needsRepaint())
				return false;
		return true;
	}

	/** Waits for the hand to reach its place and the window its size, and draws it once more. */
	private void settle() throws Exception
	{
		await("the hand is still", this::still);
		for (java.awt.Dimension size = null; !window.canvas.getSize().equals(size); Thread.sleep(300))
			size = window.canvas.getSize();
		window.canvas.repaint();
		Thread.sleep(200);
	}

	private int value(int index)
	{
		return ((Integer) ((Object[]) window.cards.get(index))[1]).intValue();
	}

	private String cardName(int index)
	{
		return String.valueOf(((Object[]) window.cards.get(index))[0]);
	}

	private int index(boolean playable)
	{
		for (int i = 0; i < window.cards.size(); i++)
			if (window.playableIds.contains(Short.valueOf((short) value(i))) == playable)
				return i;
		throw new AssertionError("no " + (playable ? "" : "un") + "playable card");
	}

	private Point pointOnCard(int index)
	{
		String card = cardName(index);
		return GameSupport.pointOn(window.canvas, window.getSprite(2000 + 2 * value(index)), sprite -> card.equals(sprite.getParentName()));
	}

	private void clickSprite(int id) throws Exception
	{
		GameSupport.clickSprite(window, id);
	}

	/** Plays the first playable card until the hand is empty. */
	private void playRound() throws Exception
	{
		for (int left = 8; left > 0; left--)
		{
			final int size = left;
			int played = Integer.parseInt(cardName(index(true)));
			GameSupport.click(window.canvas, pointOnCard(index(true)));
			await("the card is played", () -> window.cards.size() == size - 1 && window.getSprite(played) == null);
			settle();
		}
	}

	@Test
	void moduleLogsInAndOpensTheTableWithTheRoomChat() throws Exception
	{
		assertTrue(window.getTitle().contains("RalleDor"));
		assertTrue(client.find("game_session_" + server.getPort()) instanceof ServerLink);
		ScrollPane chat = (ScrollPane) window.canvas.getSprite("chat");
		assertTrue(chat.getView() == room.pane, "the room's chat text stands in the window");
		assertNotNull(room.input, "the room's input line stands in the window");
		assertNotNull(window.canvas.getSprite("status_panel"));
	}

	@Test
	void dealtHandFansOutSortedByValue()
	{
		for (int i = 1; i < window.cards.size(); i++)
		{
			assertTrue(value(i - 1) < value(i), "sorted by value");
			double left = window.getSprite(Integer.parseInt(cardName(i - 1))).getLocation().getX();
			assertTrue(left < window.getSprite(Integer.parseInt(cardName(i))).getLocation().getX(), "fanned from left to right");
		}
	}

	@Test
	void hoverRaisesAPlayableCard() throws Exception
	{
		int playable = index(true);
		int y = window.getSprite(Integer.parseInt(cardName(playable))).getState().y;
		GameSupport.mouse(window.canvas, MouseEvent.MOUSE_MOVED, pointOnCard(playable));
		assertEquals(playable, window.hoverIndex);
		assertTrue(window.getSprite(Integer.parseInt(cardName(playable))).getState().y < y, "raised");
	}

	@Test
	void clickPlaysAPlayableCardAndTheServerAnswers() throws Exception
	{
		int card = value(index(true));
		Vector before = new Vector(window.playableIds);
		GameSupport.click(window.canvas, pointOnCard(index(true)));
		assertEquals(7, window.cards.size());
		await("the card shows on the table", () -> window.getSprite(104) != null);
		await("new playable cards", () -> !window.playableIds.equals(before));
		for (int i = 0; i < window.cards.size(); i++)
			assertTrue(value(i) != card);
	}

	@Test
	void clickOnACardThatIsNotPlayableDoesNothing() throws Exception
	{
		GameSupport.click(window.canvas, pointOnCard(index(false)));
		Thread.sleep(500);
		assertEquals(8, window.cards.size());
		assertNull(window.getSprite(104));
	}

	@Test
	void soundToggleCyclesThroughItsThreeStates() throws Exception
	{
		clickSprite(32888);
		assertFalse(window.modeA[0]);
		assertTrue(window.modeB[0]);
		clickSprite(32889);
		assertFalse(window.modeA[0]);
		assertFalse(window.modeB[0]);
		clickSprite(32890);
		assertTrue(window.modeA[0]);
		assertTrue(window.modeB[0]);
	}

	@Test
	void commandButtonGoesToTheRoom() throws Exception
	{
		clickSprite(32789);
		assertEquals(List.of("/h ralledor"), room.commands);
	}

	@Test
	void lastCardShowsTheScoreAndTheLeaveOverlay() throws Exception
	{
		playRound();
		await("the score", () -> window.getSprite(32769) != null);
		await("the leave overlay", () -> window.getSprite(32791) != null);
		clickSprite(32791);
		assertFalse(window.isDisplayable());
		assertTrue(room.released && !room.disposed, "the room takes back its text and stays open");
	}

	@Test
	void failedLoginShowsTheErrorAndKeepsTheRoom() throws Exception
	{
		AppController other = GameSupport.client(browser);
		other.sessionKey = "key-2";
		GameSupport.Room otherRoom = new GameSupport.Room(other);
		List<Frame> before = new ArrayList<>(List.of(Frame.getFrames()));
		other.openGame("ralledor.RalleDorModule", "RalleDor", otherRoom, null, GameSupport.params(server.getPort(), "anna"));
		assertTrue(otherRoom.released);
		assertFalse(otherRoom.disposed);
		await("the error dialog", () -> {
			for (Frame frame : Frame.getFrames())
				if (!before.contains(frame) && frame.isShowing() && frame instanceof AbstractConnector.MessageDialog)
					return ChatSupport.find(frame, JTextArea.class).getText().equals("Anmeldung fehlgeschlagen");
			return false;
		});
	}
}
