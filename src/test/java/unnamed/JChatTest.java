package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.field;
import static unnamed.ChatSupport.login;
import static unnamed.ChatSupport.onEdt;
import static unnamed.ChatSupport.say;
import static unnamed.ChatSupport.startClient;
import static unnamed.ChatSupport.transcript;
import static unnamed.ChatSupport.userNames;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.net.Socket;
import java.util.Arrays;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ChatServer;

/** The jChat client's jobs, run against the stand-in chat server on loopback. */
class JChatTest
{
	private static ChatServer server;

	@BeforeAll
	static void startServer() throws Exception
	{
		server = new ChatServer(2710, 2, "Lobby", "Flirt", "Flirt 2", "Leer");
		new Thread(server).start();
	}

	@AfterAll
	static void stopServer() throws Exception
	{
		server.close();
		ChatSupport.closeWindows();
	}

	private static ChatSupport.Peer peer(String room, String nick, String password) throws Exception
	{
		ChatSupport.Peer peer = new ChatSupport.Peer(new Socket("127.0.0.1", 2710));
		peer.send("t", "V1.0aa", "null", "17");
		peer.send("n", room, nick, password);
		peer.read("u");
		return peer;
	}

	/** A client that has the channel list and the prefilled channel. */
	private static ChatApplet client() throws Exception
	{
		ChatApplet applet = startClient();
		await("prefilled channel", () -> applet.getChannelField().getText().equals("Lobby"));
		return applet;
	}

	private static ListEntry entry(javax.swing.DefaultListModel model, String text)
	{
		for (Object entry : model.toArray())
			if (((ListEntry) entry).getText().equals(text))
				return (ListEntry) entry;
		return null;
	}

	@Test
	void connectShowsTheChannelList() throws Exception
	{
		try (ChatSupport.Peer first = peer("Voll", "Voll1", "x"); ChatSupport.Peer second = peer("Voll", "Voll2", "x"))
		{
			ChatApplet applet = client();
			assertNotNull(entry(applet.getListModel(), "Voll").getIcon(), "a full channel shows its icon");
			assertNull(entry(applet.getListModel(), "Leer").getIcon());
			assertEquals("Lobby", applet.getChannelField().getText());
			assertEquals("Eintreten", applet.getConnectButton().getText());
			assertEquals(1, applet.getContentPane().getComponentCount(), "the login form is built once");
		}
	}

	@Test
	void loginOpensTheRoomWithItsUsers() throws Exception
	{
		try (ChatSupport.Peer bob = peer("Raum1", "Bob", "x"))
		{
			ChannelFrame room = login(client(), "Raum1", "Tester1", "geheim");
			await("user list", () -> room.userModel.size() == 2);
			assertTrue(room.isVisible());
			assertEquals("jChat - Channel: Raum1, Nick: Tester1", room.getTitle());
			assertArrayEquals(new String[] { "Bob", "Tester1" }, userNames(room));
		}
	}

	@Test
	void joinsAndLeavesReachTheUserList() throws Exception
	{
		ChannelFrame room = login(client(), "Raum2", "Tester2", "x");
		ChatSupport.Peer carl = peer("Raum2", "Carl", "x");
		await("join", () -> Arrays.asList(userNames(room)).contains("Carl"));
		carl.send("w", "Raum2");
		await("leave", () -> !Arrays.asList(userNames(room)).contains("Carl"));

		try (ChatSupport.Peer dora = peer("Raum2", "Dora2", "x"))
		{
			onEdt(() -> room.dispatchEvent(new WindowEvent(room, WindowEvent.WINDOW_CLOSING)));
			assertArrayEquals(new String[] { "w", "Tester2", "Raum2", "x", "x", "-" }, dora.read("w"));
		}
		carl.close();
	}

	@Test
	void chatLinesGoBothWays() throws Exception
	{
		ChannelFrame room = login(client(), "Raum3", "Tester3", "x");
		try (ChatSupport.Peer emil = peer("Raum3", "Emil", "x"))
		{
			say(room, "Hallo _Welt_");
			assertArrayEquals(new String[] { "t", "Tester3", "Raum3", "Hallo _Welt_" }, emil.read("t"));
			emil.send("e", "Raum3", "Servus \"alle\"");
			await("line shown with its markup as HTML", () -> transcript(room).contains("Servus <i>alle</i>") && !transcript(room).contains("&lt;table"));
			emil.send("e", "Raum3", "\u00b0[10,20,30]\u00b0bunt");
			await("a colour given as red, green and blue", () -> transcript(room).contains("bunt"));
			assertFalse(transcript(room).contains("0]bunt"), transcript(room));
		}
		try (ChatSupport.Peer udo = peer("Raum3", "<u>Udo</u>", "x"))
		{
			udo.send("e", "Raum3", "Tag");
			await("a name with markup shown as its text", () -> transcript(room).contains("&lt;u&gt;Udo&lt;/u&gt;"));
		}
	}

	@Test
	void privateLineReachesAddresseeAndSender() throws Exception
	{
		ChannelFrame room = login(client(), "Raum4", "Tester4", "x");
		try (ChatSupport.Peer fritz = peer("Lobby", "Fritz", "x"))
		{
			say(room, "/p Fritz:psst");
			assertArrayEquals(new String[] { "r", "Tester4", "Fritz", "Lobby", "psst" }, fritz.read("r"));
			await("own copy", () -> transcript(room).contains("privat an Fritz"));
		}
	}

	@Test
	void refusedLoginShowsThePopup() throws Exception
	{
		try (ChatSupport.Peer gina = peer("Lobby", "Gina", "richtig"))
		{
			ChatApplet applet = client();
			for (String[] refused : new String[][] { { "Gina", "falsch", "Falsches Passwort" }, { "", "x", "Kein Nickname" } })
			{
				onEdt(() -> {
					((javax.swing.JTextField) field(applet, "nicknameField")).setText(refused[0]);
					((javax.swing.JTextField) field(applet, "passwordField")).setText(refused[1]);
					applet.getConnectButton().doClick();
				});
				await("popup " + refused[2], () -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isVisible() && f.getTitle().equals(refused[2])));
			}
			assertNull(applet.getUserMap().get("Lobby"));
		}
	}

	@Test
	void buttonsSendHelpEmergencyAndMail() throws Exception
	{
		ChannelFrame room = login(client(), "Raum5", "Tester5", "x");
		onEdt(() -> ((JButton) field(room, "helpButton")).doClick());
		await("help", () -> transcript(room).contains("(help)"));
		onEdt(() -> ((JButton) field(room, "emergencyButton")).doClick());
		await("emergency", () -> transcript(room).contains("(-)"));
		onEdt(() -> ((JButton) field(room, "mailButton")).doClick());
		await("mail", () -> transcript(room).contains("Keine neuen Nachrichten"));
	}

	/** Switches of the Go test; a switch that raced with Swing stopped the client within 1 to 19. */
	private static final int SWITCHES = 25;

	@Test
	void goButtonSwitchesTheRoom() throws Exception
	{
		ChannelFrame room = login(client(), "Raum6", "Tester6", "x");
		try (ChatSupport.Peer hans = peer("Raum6", "Hans", "x"))
		{
			for (int i = 0; i < SWITCHES; i++)
			{
				String target = i % 2 == 0 ? "Flirt" : "Flirt 2";
				onEdt(() -> {
					room.categoryChoice.select(target);
					((JButton) field(room, "sendChoiceButton")).doClick();
				});
				await("switch " + i, () -> room.getTitle().contains("Channel: " + target + ","));
				assertEquals(room, room.applet.getUserMap().get(target));
				String line = "Zeile " + i;
				say(room, line);
				await("a line after switch " + i, () -> transcript(room).contains(line));
			}
			assertEquals("Tester6", hans.read("w")[1]);
			await("new user list", () -> Arrays.asList(userNames(room)).contains("Tester6"));
		}
		try (ChatSupport.Peer ida = peer(room.channel, "Ida", "x"))
		{
			onEdt(() -> room.dispatchEvent(new WindowEvent(room, WindowEvent.WINDOW_CLOSING)));
			assertArrayEquals(new String[] { "w", "Tester6", room.channel, "x", "x", "-" }, ida.read("w"), "the switched window leaves its new room");
		}
	}

	@Test
	void lockCommandLocksTheInput() throws Exception
	{
		ChannelFrame room = login(client(), "Raum7", "Tester7", "x");
		ChatApplet.sendRaw("e\0Raum7\0/lock Bitte warten");
		await("locked", () -> room.inputField.getText().equals("Bitte warten"));
		assertFalse(room.inputEnabled);
	}

	@Test
	void iconCommandChangesTheListEntry() throws Exception
	{
		ChannelFrame room = login(client(), "Raum8", "Tester8", "x");
		say(room, "/icon male.png");
		await("icon", () -> room.userModel.size() == 1 && ((ListEntry) room.userModel.get(0)).getIcon() != null);
		assertEquals("Tester8", ((ListEntry) room.userModel.get(0)).getText());
	}

	@Test
	void backgroundCommandShowsThePicture() throws Exception
	{
		ChannelFrame room = login(client(), "Raum9", "Tester9", "x");
		HtmlImagePane pane = ChatSupport.find(room.getContentPane(), HtmlImagePane.class);
		onEdt(() -> pane.setBackgroundImage(null, BackgroundStyle.SCALED));
		say(room, "/bg room.png");
		await("background", () -> field(pane, "image") != null);
	}
}
