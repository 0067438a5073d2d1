package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import stubs.Browser;

/** The community client as the browser stand-in starts and drives it, against the community stand-in on loopback. */
class CommunityClientTest
{
	@RegisterExtension
	final CommunityRun run = new CommunityRun("Lobby", "Flirt");

	/** A browser with the client started in it, connected to the run.server. */
	private Browser browser() throws Exception
	{
		return run.browser();
	}

	private static Start app(Browser browser)
	{
		return (Start) browser.getFrame().getComponent(0);
	}

	private static Vector members(Start app, String channel)
	{
		Vector members = (Vector) app.joined.get(channel);
		return members == null ? new Vector() : members;
	}

	@Test
	void twoUsersLogInAndJoinTheSuggestedChannel() throws Exception
	{
		Browser anna = browser(), bert = browser();
		assertEquals("", anna.call("tryAutoLogin Anna geheim"));
		await("Anna in the Lobby", () -> members(app(anna), "Lobby").contains("Anna"));
		await("the channel list before the login", () -> "true".equals(call(bert, "setSuggestedChannel Lobby")));
		bert.call("tryAutoLogin Bert passwort");
		await("Bert in the Lobby", () -> members(app(bert), "Lobby").size() == 2);
		await("Anna sees Bert", () -> app(anna).status.getText().equals("Angemeldet als Anna in Lobby (Anna, Bert)"));
		assertTrue(app(bert).loggedIn);
	}

	@Test
	void refusedLoginsAreShown() throws Exception
	{
		Browser first = browser();
		first.call("tryAutoLogin Anna geheim");
		await("Anna logged in", () -> app(first).loggedIn);
		EventQueue.invokeAndWait(first::close);

		Browser second = browser();
		second.call("tryAutoLogin Anna falsch");
		await("refusal shown", () -> app(second).status.getText().equals("Anmeldung abgelehnt: Falsches Passwort"));
		assertFalse(app(second).loggedIn);
		app(second).tryAutoLogin(" ", "x");
		await("empty login refused", () -> app(second).status.getText().endsWith("Kein Nickname angegeben"));
		second.call("tryAutoLogin Anna geheim");
		await("right password", () -> app(second).loggedIn);
		Browser third = browser();
		third.call("tryAutoLogin Anna geheim");
		await("nick online", () -> app(third).status.getText().endsWith("Anna ist schon angemeldet"));
	}

	@Test
	void aLoginWithoutJoinJoinsOnTheNextLogin() throws Exception
	{
		Browser dora = browser();
		dora.call("tryAutoLoginWithoutJoin Dora pw");
		await("Dora logged in", () -> app(dora).loggedIn);
		dora.call("tryAutoLogin Dora pw");
		await("Dora in the Lobby", () -> members(app(dora), "Lobby").contains("Dora"));
	}

	@Test
	void settingsTextsAndStringsAreApplied() throws Exception
	{
		Browser browser = browser();
		browser.call("tryAutoLoginWithoutJoin Bert passwort");
		Start app = app(browser);
		await("settings", () -> app.dataStore.intStore.width == 220 && "overlay".equals(app.dataStore.intStore.border));
		assertEquals(1, app.dataStore.stringStore.primaryId);
		assertEquals(30000, app.dataStore.stringStore.timeoutMillis);
		assertEquals(new Color(255, 255, 0), app.dataStore.intStore.textColor);
		assertEquals("overlay", app.dataStore.intStore.border);
		assertEquals("Kanal ", app.getMessage(72));
		assertEquals("999", app.getMessage(999));

		// id 300 = 1 * 255 + 45, each digit stored plus one
		String reference = "Hallo \u00a4\u0002\u002e!";
		assertNull(app.strings.resolve(reference));
		await("string reply", () -> app.strings.resolve(reference) != null);
		assertEquals("Hallo Willkommen in der Plauderwelt!", app.strings.resolve(reference));
		assertEquals("ohne", app.strings.resolve("ohne"));
	}

	@Test
	void thePageAsksForChannelsAndGroups() throws Exception
	{
		Browser anna = browser(), bert = browser();
		anna.call("tryAutoLoginWithoutJoin Anna geheim");
		await("channel list", () -> app(anna).channelList.size() == 2);
		assertTrue(app(anna).joined.isEmpty());
		assertEquals("false", anna.call("hasActiveGroups"));
		assertEquals("true", anna.call("setSuggestedChannel Flirt"));
		assertEquals("false", anna.call("setSuggestedChannel Nirgendwo"));
		bert.call("setSuggestedChannel Flirt");
		bert.call("tryAutoLogin Bert passwort");
		await("Bert in Flirt", () -> members(app(bert), "Flirt").contains("Bert"));
		await("active group", () -> "true".equals(call(anna, "hasActiveGroups")));
		anna.call("receiveAdvertAsync banner http://example.invalid/werbung");
		assertEquals("http://example.invalid/werbung", app(anna).adverts.get("banner"));
	}

	private static String call(Browser browser, String line)
	{
		try
		{
			return browser.call(line);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	void channelLinesReachTheChannelAndPrivateOnesTheNamed() throws Exception
	{
		Browser anna = browser(), bert = browser(), cleo = browser();
		List<String> heard = new Vector<>();
		for (Browser browser : List.of(anna, bert, cleo))
		{
			String nick = browser == anna ? "Anna" : browser == bert ? "Bert" : "Cleo";
			browser.call("tryAutoLogin " + nick + " pw");
			await(nick + " joined", () -> members(app(browser), "Lobby").contains(nick));
			app(browser).on(AppController.LINE, new AppController.Handler()
			{
				public boolean canHandle(ConfigNode line)
				{
					heard.add(nick + "<" + line.getString(AppController.NICK) + ":" + line.getString(AppController.TEXT)
						+ (line.getBoolean(AppController.PRIVATE) ? " (privat)" : ""));
					return true;
				}
			});
		}
		app(anna).sendRequest("Lobby", "Hallo alle");
		await("line to all", () -> heard.size() == 3);
		app(bert).sendRequest("Lobby", StringDecoder.decode(2239) + "Cleo:psst");
		await("private line", () -> heard.size() == 5);
		assertTrue(heard.contains("Cleo<Bert:psst (privat)"));
		assertTrue(heard.contains("Bert<Bert:psst (privat)"));
		assertFalse(heard.contains("Anna<Bert:psst (privat)"));
	}

	@Test
	void closingTheFrameStopsTheClientAndLeavesTheServer() throws Exception
	{
		Browser anna = browser(), bert = browser();
		anna.call("tryAutoLogin Anna geheim");
		bert.call("tryAutoLogin Bert passwort");
		await("both in the Lobby", () -> members(app(anna), "Lobby").size() == 2);
		EventQueue.invokeAndWait(() -> bert.getFrame().dispatchEvent(new WindowEvent(bert.getFrame(), WindowEvent.WINDOW_CLOSING)));
		assertFalse(bert.getFrame().isDisplayable());
		await("Bert left", () -> !members(app(anna), "Lobby").contains("Bert"));
		await("Bert disconnected", () -> !app(bert).loggedIn);
	}

	@Test
	void clipboardKeysGoThroughTheClipboardService() throws Exception
	{
		browser();
		JTextField field = new JTextField("Guten Morgen");
		field.setTransferHandler(null); // the field's own copy and paste do nothing
		JFrame frame = new JFrame();
		EventQueue.invokeAndWait(() -> {
			frame.add(field);
			frame.pack();
			frame.setVisible(true);
		});
		await("focus", () -> {
			EventQueue.invokeLater(() -> {
				frame.toFront();
				field.requestFocus();
			});
			return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == field;
		});
		EventQueue.invokeAndWait(() -> {
			field.select(0, 5);
			press(field, KeyEvent.VK_C);
		});
		assertEquals("Guten", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Abend"), null);
		EventQueue.invokeAndWait(() -> {
			field.select(6, 12);
			press(field, KeyEvent.VK_V);
		});
		await("pasted", () -> field.getText().equals("Guten Abend"));
	}

	private static void press(JTextField field, int key)
	{
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), InputEvent.CTRL_MASK, key, KeyEvent.CHAR_UNDEFINED));
	}
}
