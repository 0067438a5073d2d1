package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.field;
import static unnamed.ChatSupport.onEdt;
import static unnamed.ChatSupport.startClient;

import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the client sends and how ServerReaderThread takes each message, with the test as the server. */
class JChatReaderTest
{
	@org.junit.jupiter.api.AfterAll
	static void closeWindows() throws Exception
	{
		ChatSupport.closeWindows();
	}

	private ServerSocket server;
	private ChatApplet applet;
	private ChatSupport.Peer peer;

	@BeforeEach
	void connect() throws Exception
	{
		server = new ServerSocket(2710, 5, InetAddress.getLoopbackAddress());
		applet = startClient();
		peer = new ChatSupport.Peer(server.accept());
	}

	@AfterEach
	void close() throws Exception
	{
		peer.close();
		server.close();
	}

	private ChannelFrame open(String room) throws Exception
	{
		peer.send("a", room, "Nina", "x", "0", "0", "600", "400", "pics/room.png", "x", "x", "0,0,0", "255,255,224", "R", "B",
				"0", "100", "5", "0,0,128", "T", "x", "T", "0", "F");
		await("room " + room, () -> applet.getUserMap().get(room) != null);
		return (ChannelFrame) applet.getUserMap().get(room);
	}

	@Test
	void handshakeAndLoginCarryTheirFields() throws Exception
	{
		assertArrayEquals(new String[] { "t", "V1.0aa", "null", System.getProperty("java.version") }, peer.read());
		onEdt(() -> {
			applet.getChannelField().setText("Lobby");
			((JTextField) field(applet, "nicknameField")).setText("Nina");
			((JTextField) field(applet, "passwordField")).setText("geheim");
			applet.getConnectButton().doClick();
		});
		assertArrayEquals(new String[] { "n", "Lobby", "Nina", "geheim" }, peer.read());
	}

	@Test
	void channelListNamesFollowTheirPredecessor() throws Exception
	{
		peer.send("b", "Flirt\n3", "M", "x", "x", "-", "\"\n2", "M", "x", "x", "-", "Lobby\n1", "M", "x", "x", "-", "\"Club\"\n1", "M", "x", "x", "");
		await("list", () -> applet.getListModel().size() == 4);
		String[] names = new String[4];
		for (int i = 0; i < 4; i++)
			names[i] = ((ListEntry) applet.getListModel().get(i)).getText();
		assertArrayEquals(new String[] { "Flirt", "Flirt 2", "Lobby", "Lobby Club" }, names);
	}

	@Test
	void pingIsAnsweredWithItsToken() throws Exception
	{
		peer.read();
		peer.send(",", "abc|123");
		String[] reply = peer.read();
		assertEquals("h", reply[0]);
		assertTrue(reply[1].matches("abc\\|\\d+"), reply[1]);
	}

	@Test
	void inputLockShowsTheServerTextAndOneForAnUnknownRoomIsPassedOver() throws Exception
	{
		ChannelFrame room = open("Lobby");
		peer.send("6", "Nirgendwo");
		peer.send("6", "Lobby");
		await("default text", () -> room.inputField.getText().startsWith("Die Verbindung"));
		peer.send("6", "Lobby", "Gesperrt");
		await("server text", () -> room.inputField.getText().equals("Gesperrt"));
	}

	@Test
	void genderAndIconChangesShowInTheList() throws Exception
	{
		ChannelFrame room = open("Lobby");
		peer.send("l", "Lobby", "Dave", "M", "0,0,0", "male", "-");
		await("join", () -> room.userModel.size() == 1);
		assertNotNull(((ListEntry) room.userModel.get(0)).getIcon());
		peer.send("m", "Lobby", "Dave", "pics/female.png");
		await("new icon", () -> room.userModel.get(0).toString().contains("female.png"));
		assertEquals("Dave", ((ListEntry) room.userModel.get(0)).getText());
	}

	@Test
	void roomSwitchTakesTheLastOpenedRoom() throws Exception
	{
		open("Alpha");
		ChannelFrame last = open("Zeta");
		peer.send("1", "Omega", "0,0,0", "255,255,255", "R", "B", "0", "0", "0", "255,255,255");
		await("switched", () -> applet.getUserMap().containsKey("Omega"));
		assertSame(last, applet.getUserMap().get("Omega"));
		assertEquals(Arrays.asList("Alpha", "Omega"), Arrays.asList(applet.getUserMap().keySet().toArray()));
	}

	@Test
	void linkClickSendsItsCommand() throws Exception
	{
		peer.read();
		ChannelFrame room = open("Lobby");
		HtmlImagePane pane = ChatSupport.find(room.getContentPane(), HtmlImagePane.class);
		onEdt(() -> {
			applet.getChannelField().setText("Lobby");
			pane.hoverEvent = new HyperlinkEvent(pane, HyperlinkEvent.EventType.ENTERED, urlOf("http://hilfe"));
			pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		assertArrayEquals(new String[] { "e", "Lobby", "/hilfe" }, peer.read("e"));
	}

	private static URL urlOf(String text)
	{
		try
		{
			return new URL(text);
		}
		catch (java.net.MalformedURLException e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	void disconnectIsShownInEveryRoom() throws Exception
	{
		ChannelFrame room = open("Lobby");
		peer.close();
		await("reconnect button", () -> applet.getConnectButton().getText().equals("Erneut verbinden"));
		await("room told", () -> room.inputField.getText().equals("Die Verbindung zum Server wurde unterbrochen, bitte Seite neu laden."));
	}
}
