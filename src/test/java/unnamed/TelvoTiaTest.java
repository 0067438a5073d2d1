package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.field;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.TelvoTiaServer;
import unnamed.TelvoTiaSupport.Player;

/** The jobs of TelvoTia (010), two users playing through the module against the game-server stand-in. */
class TelvoTiaTest
{
	private TelvoTiaServer server;

	private TelvoTiaServer server(long phaseMillis, int turns) throws Exception
	{
		server = new TelvoTiaServer(0, 600, phaseMillis, turns);
		server.start();
		return server;
	}

	@AfterEach
	void close() throws Exception
	{
		ChatSupport.closeWindows();
		if (server != null)
			server.close();
	}

	private static Entry entry(Player viewer, String name)
	{
		for (Object player : viewer.window.getPlayers())
			if (((Entry) player).text.equals(name))
				return (Entry) player;
		return null;
	}

	@Test
	void twoPlayersSeeEachOtherInTheirSeats() throws Exception
	{
		Player[] players = TelvoTiaSupport.room(server(600000, 10));
		for (Player viewer : players)
		{
			await("both are listed in their seats", () -> entry(viewer, "alice") != null && entry(viewer, "bob") != null
				&& entry(viewer, "alice").index == 0 && entry(viewer, "bob").index == 1);
			assertTrue(((ListPanel) viewer.sprite("seat2")).indexOf(entry(viewer, "bob")) >= 0);
		}
	}

	@Test
	void aSeatWaitsForTheAdminWhoMayRejectTheRequest() throws Exception
	{
		Player alice = new Player("alice", server(600000, 10));
		alice.click("team:1", 1);
		Player bob = new Player("bob", server);
		bob.click("team:2", 1);
		alice.shown("bob_request");
		assertEquals(-1, bob.window.getLocalPlayer().index, "not seated before the admin's answer");
		alice.click("bob_reject", 1);
		await("bob's window closes", () -> !bob.window.isDisplayable());
	}

	@Test
	void colourAndReadyShowForTheOtherPlayer() throws Exception
	{
		Player[] players = TelvoTiaSupport.room(server(600000, 10));
		players[1].click("bobcolor:5", 1);
		await("alice sees bob's colour", () -> entry(players[0], "bob") != null && entry(players[0], "bob").colorIndex == 5);
		players[0].click("ready", 1);
		await("bob sees alice ready", () -> entry(players[1], "alice").highlighted);
	}

	@Test
	void theAdminStartsTheArmyPurchaseOnceAllAreReady() throws Exception
	{
		Player[] players = TelvoTiaSupport.room(server(600000, 10));
		players[0].click("start", 1);
		players[0].click("ready", 1);
		await("alice is ready", () -> entry(players[1], "alice").highlighted);
		assertTrue(field(players[1].window, "menu") instanceof GameRoomScreen, "no start while bob is not ready");
		players[1].click("ready", 1);
		await("bob is ready", () -> entry(players[0], "bob").highlighted);
		players[0].click("start", 1);
		for (Player player : players)
		{
			await("the army screen opens", () -> field(player.window, "menu") instanceof BoardPanel);
			await("the countdown runs", () -> field(field(player.window, "menu"), "timerLabel") != null);
		}
	}

	@Test
	void aSpacedLineTypedInThePurchaseChatIsSentAndThePurchaseStays() throws Exception
	{
		Player alice = TelvoTiaSupport.army(server(600000, 10))[0];
		List<String> sent = new CopyOnWriteArrayList<>();
		alice.host.commandListener = e -> sent.add(e.getActionCommand());
		BaseComponent input = alice.shown("chatinput");
		ChatSupport.onEdt(alice.window::toFront);
		GameSupport.clickOnScreen(alice.panel(), GameSupport.pointOn(alice.panel(), input, sprite -> sprite == input));
		await("alice's panel has the keys", () -> alice.panel().isFocusOwner());
		ChatSupport.typeKeys("ich kaufe", KeyEvent.VK_ENTER);
		await("the line is sent", () -> sent.contains("ich kaufe"));
		assertSame(input, alice.panel().findComponent("chatinput"), "the purchase is not built again");
	}

	@Test
	void buyingPastTheBudgetIsRefusedAndSellingRefunds() throws Exception
	{
		Player alice = TelvoTiaSupport.army(server(600000, 10))[0];
		for (int i = 0; i < 4; i++)
			alice.click("shop_unit:2", 1);
		// riders cost 250, the third 287 and the fourth 300: 1087 is more than the 1000 points
		await("three riders are bought", () -> alice.window.getLocalPlayer().rank == 1000 - 787);
		Thread.sleep(300);
		assertEquals(3, alice.window.getLocalPlayer().tags.size());
		alice.click("army:alice:2", 1);
		await("one is sold back", () -> alice.window.getLocalPlayer().rank == 1000 - 500);
		assertEquals(2, alice.window.getLocalPlayer().tags.size());
	}

	@Test
	void aUnitMovesAttacksAndTheTurnEnds() throws Exception
	{
		Player[] players = TelvoTiaSupport.board(server(600000, 10));
		Player alice = players[0], bob = players[1];
		// alice's archer stands at 4:8, bob's spearmen at 7:11
		alice.clickHex(4, 8, 1);
		await("the archer is selected", () -> field(alice.board(), "selectedPiece") == alice.unit(0));
		alice.clickHex(5, 9, 3);
		for (Player player : players)
			await("the archer moved", () -> new Point(5, 9).equals(player.unit(0).getPosition()));
		alice.click("endbtn", 1);
		bob.click("endbtn", 1);
		for (Player player : players)
			await("the attack phase starts", () -> ((Byte) field(player.board(), "mode")).byteValue() == 1);
		alice.clickHex(5, 9, 1);
		alice.clickHex(7, 11, 3);
		// 20 damage less 5 armour
		for (Player player : players)
			await("the spearmen are hit", () -> player.unit(1).getSize() == 90 - 15);
	}

	@Test
	void theBoardZoomsAndPans() throws Exception
	{
		Player alice = TelvoTiaSupport.board(server(600000, 10))[0];
		alice.key(521);
		assertEquals(2f, ((Float) field(alice.board(), "zoom")).floatValue());
		int panX = ((Integer) field(alice.board(), "panX")).intValue();
		ChatSupport.onEdt(() -> {
			SpritePanel panel = alice.panel();
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 600, 300, 0, false));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, 500, 300, 0, false));
		});
		assertEquals(panX - 100, ((Integer) field(alice.board(), "panX")).intValue());
		assertEquals(panX - 100, alice.sprite("board").getCurrentPlacement().x);
	}

	@Test
	void thePhaseEndsWhenItsTimeIsUp() throws Exception
	{
		Player alice = TelvoTiaSupport.board(server(2000, 10))[0];
		await("the move phase runs", () -> ((Byte) field(alice.board(), "mode")).byteValue() == 0);
		await("the attack phase follows without an end of turn",
			() -> ((Byte) field(alice.board(), "mode")).byteValue() == 1);
	}

	@Test
	void aChatLineReachesTheOtherPlayersBoard() throws Exception
	{
		Player[] players = TelvoTiaSupport.board(server(600000, 10));
		// the community server's part: a line sent to the room comes back to everyone in it
		List<String> sent = new CopyOnWriteArrayList<>();
		for (Player player : players)
			player.host.commandListener = e -> {
				sent.add(e.getActionCommand());
				for (Player to : players)
					to.hub.showChat(player.host.nick, e.getActionCommand());
			};
		Player alice = players[0];
		ChatSupport.onEdt(alice.window::toFront);
		GameSupport.clickOnScreen(alice.panel(), new Point(900, 400));
		await("alice's board has the keys", () -> alice.panel().isFocusOwner());
		// "-" zooms the board out while the chat is closed; Enter opens the chat, a line and Enter send it
		ChatSupport.typeKeys("", KeyEvent.VK_MINUS);
		await("the board zooms out", () -> ((Float) field(alice.board(), "zoom")).floatValue() == 0.5f);
		ChatSupport.typeKeys("", KeyEvent.VK_ENTER);
		await("the chat opens", () -> (Boolean) field(alice.board(), "chatOpen"));
		JTextField input = (JTextField) field(alice.board(), "chatField");
		ChatSupport.typeKeys("angriff jetzt");
		await("the line in the chat's field", () -> input.getText().equals("angriff jetzt"));
		ChatSupport.typeKeys("", KeyEvent.VK_ENTER);
		await("bob reads the line", () -> String.join("", players[1].hub.getChatPanel().getTextChunks()).contains("angriff jetzt"));
		assertEquals(List.of("angriff jetzt"), sent);
		assertEquals("", input.getText());
	}

	@Test
	void theStatisticsEndTheGameAndANewRoomOpensOnceAllHaveLeft() throws Exception
	{
		Player[] players = TelvoTiaSupport.board(server(600000, 1));
		Player alice = players[0];
		for (Player player : players)
			player.click("endbtn", 1);
		await("the attack phase starts", () -> ((Byte) field(alice.board(), "mode")).byteValue() == 1);
		alice.clickHex(4, 8, 1);
		alice.clickHex(7, 11, 3);
		await("the spearmen are hit", () -> alice.unit(1).getSize() == 90 - 15);
		for (Player player : players)
			player.click("endbtn", 1);
		BannerWidget page = (BannerWidget) alice.shown("statistics");
		String text = String.join("", page.getView().getTextChunks());
		assertTrue(text.contains("alice") && text.contains("Schaden verursacht: 15"), text);
		// both close their windows, Bob's on top first: the next player to knock opens a new room and takes a seat
		for (Player player : List.of(players[1], alice))
		{
			GameSupport.clickOnScreen(player.panel(), new Point(20, 20));
			await("the window has the keys", () -> player.panel().isFocusOwner());
			ChatSupport.typeKeys("", KeyEvent.VK_ALT, KeyEvent.VK_F4);
			await("the window closes and leaves the game", () -> !player.window.isDisplayable() && !player.window.getSession().isConnected());
		}
		Player carl = new Player("carl", server);
		carl.click("team:1", 1);
		await("carl is seated", () -> carl.window.getLocalPlayer().index == 0);
	}

	@Test
	void closingTheWindowLeavesTheGame() throws Exception
	{
		Player[] players = TelvoTiaSupport.board(server(600000, 10));
		Player alice = players[0];
		ChatSupport.onEdt(() -> alice.window.dispatchEvent(
			new java.awt.event.WindowEvent(alice.window, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		await("the client takes the window back", () -> field(alice.hub, "window") == null);
		ChatSupport.onEdt(() -> { });
		assertFalse(alice.window.getSession().isConnected());
		// the server ends the game for the one left
		players[1].shown("statistics");
	}
}
