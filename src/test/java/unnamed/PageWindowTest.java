package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.onEdt;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import stubs.Browser;
import stubs.CommunityServer;

/** The page window (NavigationFrame) as the client opens it, against the community stand-in on loopback. */
class PageWindowTest
{
	@RegisterExtension
	final CommunityRun run = new CommunityRun("Lobby", "Flirt");
	/** The page messages the client got. */
	private final List<ConfigNode> received = new CopyOnWriteArrayList<>();
	private Frame chat;
	private DocumentPanel text;

	@AfterEach
	void stop() throws Exception
	{
		if (chat != null)
			onEdt(chat::dispose);
	}

	/** A client logged in and joined as that nick, whose page messages are recorded. */
	private Start login(String nick) throws Exception
	{
		Browser browser = run.browser("codebase=src/main/webapp");
		Start app = (Start) browser.getFrame().getComponent(0);
		browser.call("tryAutoLogin " + nick + " pw");
		await(nick + " logged in", () -> app.loggedIn);
		PopupListener pages = (PopupListener) app.handlers.get(AppController.PAGE);
		app.on(AppController.PAGE, new AppController.Handler()
		{
			public boolean canHandle(ConfigNode message)
			{
				received.add(message);
				return pages.canHandle(message);
			}
		});
		return app;
	}

	/** A chat text of the client showing that markup at the top left of the screen. */
	private void showChat(Start app, String markup) throws Exception
	{
		onEdt(() -> {
			text = new DocumentPanel(app, 100, 1000, false, false, false);
			chat = new Frame();
			chat.setUndecorated(true);
			chat.add(text);
			chat.setBounds(0, 0, 300, 100);
			chat.setVisible(true);
		});
		await("the chat is laid out", () -> text.canvas.isShowing() && text.canvas.getWidth() > 10);
		text.showText(markup);
	}

	private static void click(java.awt.Component component, int x, int y) throws Exception
	{
		Point origin = component.getLocationOnScreen();
		Robot robot = new Robot();
		robot.mouseMove(origin.x + x, origin.y + y);
		robot.delay(50);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	private static NavigationFrame window()
	{
		for (Frame frame : Frame.getFrames())
			if (frame instanceof NavigationFrame && frame.isShowing())
				return (NavigationFrame) frame;
		return null;
	}

	/** Waits for the page window to show that page (a tab of it), drawn. */
	private static NavigationFrame showing(String page, String tab) throws Exception
	{
		await("the page window shows " + page + " " + tab, () -> window() != null && page.equals(window().getCurrentPageName())
			&& tab.equals(window().getSelectedKey()) && text(window(), "contentTab").length() > 0);
		Thread.sleep(300);
		return window();
	}

	/** The text a part of the window shows (headerTab, leftTab, contentTab, rightTab), its lines separated by "/". */
	private static String text(NavigationFrame window, String part)
	{
		return String.join("", ((ScrollPane) window.getCanvas().findElement(part)).getView().getTextChunks()).trim().replace('\n', '/');
	}

	/** Clicks the centre of a sprite of the window. */
	private static void click(NavigationFrame window, String sprite) throws Exception
	{
		BaseComponent element = drawn(window, sprite);
		click(window, sprite, element.getWidth() / 2);
	}

	/** Clicks a sprite of the window that far from its left end, half way down. */
	private static void click(NavigationFrame window, String sprite, int x) throws Exception
	{
		BaseComponent element = drawn(window, sprite);
		java.awt.geom.Point2D centre = element.getLocation();
		click(window.getCanvas(), (int) centre.getX() - element.getWidth() / 2 + x, (int) centre.getY());
	}

	/** A sprite of the window once it is drawn: where it stands is known from then on. */
	private static BaseComponent drawn(NavigationFrame window, String sprite) throws Exception
	{
		await(sprite + " is drawn", () -> window.getCanvas().findElement(sprite) != null && TelvoTiaSupport.drawn(window.getCanvas().findElement(sprite)));
		return window.getCanvas().findElement(sprite);
	}

	/** How many pixels of that area of the window's canvas are dark, as the screen shows it. */
	private static int darkPixels(NavigationFrame window, java.awt.Rectangle area)
	{
		try
		{
			Point origin = window.getCanvas().getLocationOnScreen();
			area.translate(origin.x, origin.y);
			java.awt.image.BufferedImage image = new Robot().createScreenCapture(area);
			int dark = 0;
			for (int y = 0; y < image.getHeight(); y++)
				for (int x = 0; x < image.getWidth(); x++)
					if ((image.getRGB(x, y) & 0xff) < 100)
						dark++;
			return dark;
		}
		catch (java.awt.AWTException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The parts the last page message carried, by the names of its body. */
	private List<String> partsSent()
	{
		ConfigNode body = received.get(received.size() - 1).getChild(StringTable.get(8109));
		List<String> parts = new ArrayList<>();
		if (!body.getChild(StringTable.get(8120)).getList(StringTable.get(8128)).isEmpty())
			parts.add("list");
		for (int part : new int[] { 8141, 8179, 8199, 8267 })
			if (!body.getChild(StringTable.get(part)).getList(StringTable.get(645)).isEmpty())
				parts.add(StringTable.get(part));
		return parts;
	}

	@Test
	void aPageLinkInTheChatOpensTheUsersPage() throws Exception
	{
		login("Bert");
		Start anna = login("Anna");
		showChat(anna, "\u00b0>Bert|/pp Bert<\u00b0 sagt hallo");
		await("the link is laid out", () -> text.getTextChunks().length > 0);
		click(text.canvas, 12, 8);
		NavigationFrame window = showing("Bert", "Profil");
		assertEquals("Die Seite von Bert", text(window, "headerTab"));
		assertEquals("Mitglieder:/Anna", text(window, "leftTab"));
		assertEquals("Hallo, ich bin Bert./Mitglied Nummer 1", text(window, "contentTab"));
		assertEquals("Bert ist online/in Lobby", text(window, "rightTab"));
		assertEquals("Seite: Bert", window.getTitle());
		for (String tab : new String[] { "Profil", "Freunde", "Fotos" })
			assertTrue(window.getCanvas().findElement("tab;" + tab) instanceof ListItem, tab);
	}

	@Test
	void theNickListAsksTheServerToShowTheUsersPage() throws Exception
	{
		login("Bert");
		Start anna = login("Anna");
		anna.sendRequest("Lobby", "/w Bert"); // what the channel window's nick list sends
		NavigationFrame window = showing("Bert", "Profil");
		assertTrue(received.get(0).getFlag(StringDecoder.decode(15920)), "the server asks for a new window");
		assertEquals("Bert ist online/in Lobby", text(window, "rightTab"));
	}

	@Test
	void tabsLinksBackAndForwardLeadThroughThePages() throws Exception
	{
		login("Bert");
		Start anna = login("Anna");
		anna.showPage("Bert", "_blank");
		NavigationFrame window = showing("Bert", "Profil");
		click(window, "tab;Freunde");
		showing("Bert", "Freunde");
		assertEquals("Freunde:/Anna", text(window, "contentTab"));
		assertEquals(List.of(StringTable.get(8179)), partsSent(), "a new tab brings only its content");

		click(window.getCanvas(), 30, 96); // "Anna" in the left part
		showing("Anna", "Freunde");
		assertEquals("Freunde:/Bert", text(window, "contentTab"));
		await("Bert's page was closed when Anna's came", () -> run.server.openPages("Anna").equals(List.of("Anna")));

		click(window.getCanvas(), 33, 43); // back
		showing("Bert", "Freunde");
		await("the link left behind is no longer lit", () -> darkPixels(window, new java.awt.Rectangle(21, 90, 40, 12)) > 10);
		click(window.getCanvas(), 54, 43); // forward
		showing("Anna", "Freunde");

		click(window, "caption"); // "Mehr": the newest member's page
		showing("Anna", "Freunde");
		click(window, "tab;Fotos", 12); // the tab's own text
		showing("Anna", "Fotos");
		assertEquals("Noch keine Fotos.", text(window, "contentTab"));
		click(window, "tab;Fotos", 60); // its sub-item
		await("the sub-item's content", () -> text(window(), "contentTab").equals("Urlaubsfotos von Anna"));
	}

	@Test
	void aReopenedPageAsksWithItsVersionsAndGetsOnlyWhatChanged() throws Exception
	{
		Start bert = login("Bert");
		Start anna = login("Anna");
		anna.showPage("Bert", "_blank");
		NavigationFrame window = showing("Bert", "Profil");
		assertEquals(5, partsSent().size(), "all parts come first: " + partsSent());
		onEdt(window::dispose);
		await("the server got the close notice", () -> run.server.openPages("Anna").isEmpty());

		anna.showPage("Bert", "_blank");
		await("the page came again", () -> received.size() == 2);
		assertEquals(List.of(), partsSent(), "nothing changed, nothing sent");
		window = showing("Bert", "Profil");
		assertEquals("Die Seite von Bert", text(window, "headerTab"));

		bert.sendMessage(leave(bert, "Lobby"));
		await("Bert left", () -> bert.joined.isEmpty());
		anna.showPage("Bert", "_blank");
		await("the page came a third time", () -> received.size() == 3);
		assertEquals(List.of(StringTable.get(8267)), partsSent(), "only the right part changed");
		await("the right part is shown", () -> text(window(), "rightTab").equals("Bert ist online"));
	}

	private static ConfigNode leave(Start app, String channel)
	{
		ConfigNode leave = app.protocol.createNode(AppController.LEAVE);
		leave.putString(AppController.CHANNEL_NAME, channel);
		return leave;
	}

	@Test
	void askingForAPageThatDoesNotExistChangesNothing() throws Exception
	{
		login("Bert");
		Start anna = login("Anna");
		anna.showPage("Bert", "_blank");
		NavigationFrame window = showing("Bert", "Profil");
		anna.showPage("Niemand", "_blank");
		Thread.sleep(1000);
		assertEquals(1, received.size(), "the server sends nothing");
		assertEquals("Bert", window.getCurrentPageName());
		anna.showPage("Anna", "_blank");
		showing("Anna", "Profil");
	}

	/** A page message of the stand-in's protocol: versions list, top, content, left, right; parts null are not sent. */
	private static ConfigNode pageMessage(String name, String headerName, String tab, int[] versions, String[] parts)
	{
		ConfigNode message = ConfigNode.parse(CommunityServer.TREE).createNode(AppController.PAGE);
		message.putString(StringDecoder.decode(1917), name);
		message.createNode(AppController.PAGE_DATA).createNode(AppController.SELECTED_TAB).putString(AppController.TAB_NAME, tab);
		ConfigNode header = message.createNode(StringTable.get(8289));
		header.putString(StringTable.get(8302), headerName);
		ConfigNode body = message.createNode(StringTable.get(8109));
		int[] versionNames = { 8308, 8321, 8336, 8355, 8376 }, partNames = { 8120, 8141, 8179, 8199, 8267 };
		for (int i = 0; i < 5; i++)
		{
			header.putInt(StringTable.get(versionNames[i]), versions[i]);
			ConfigNode part = body.createNode(StringTable.get(partNames[i]));
			if (parts[i] == null)
				continue;
			if (i == 0)
				for (String key : parts[0].split(";"))
					part.add(StringTable.get(8128), key);
			else
				part.createNode(StringTable.get(645)).putString(AppController.TEXT, parts[i]);
		}
		return message;
	}

	@Test
	void thePageEntryTakesThePartsWithANewVersion()
	{
		SkinDescriptor page = new SkinDescriptor("Bert");
		assertEquals(null, page.getDisplayData(), "nothing to show before the server sent the page");
		assertTrue(page.update(pageMessage("Bert", "Bert", "Profil", new int[] { 1, 2, 3, 4, 5 },
			new String[] { "Profil;Fotos;Fotos/Urlaub", "Kopf", "Profiltext", "Links", "Rechts" })));
		assertEquals(List.of("Profil", "Fotos", "Fotos/Urlaub"), new ArrayList<>(page.getItemKeys()));
		assertTrue(page.isSubItem("Fotos/Urlaub") && "Fotos".equals(page.getParentKey("Fotos/Urlaub")));
		assertEquals("Kopf", page.getHeader().text);
		assertEquals("Profiltext", page.getContent("Profil").text);
		assertEquals("Links", page.getLeftPanel().text);
		assertEquals("Rechts", page.getRightPanel().text);
		// the versions a request carries: list, top, left, the tab's content, right
		assertEquals(List.of(1, 2, 4, 3, 0, 5), List.of(page.getLevel(), page.getPrestige(), page.getPrivacy(),
			page.getRecent("Profil"), page.getRecent("Fotos"), page.getItems()));

		assertFalse(page.update(pageMessage("Bert", "Bert", "Profil", new int[] { 1, 2, 3, 4, 5 },
			new String[5])), "the same versions change nothing");
		assertEquals("Profiltext", page.getContent("Profil").text);

		assertTrue(page.update(pageMessage("Bert", "Bert", "Fotos", new int[] { 1, 2, 7, 4, 8 },
			new String[] { null, null, "Fototext", null, "Neu rechts" })));
		assertEquals("Fototext", page.getContent("Fotos").text);
		assertEquals("Profiltext", page.getContent("Profil").text, "another tab's content stays");
		assertEquals("Neu rechts", page.getRightPanel().text);
		assertEquals(List.of(7, 3, 8), List.of(page.getRecent("Fotos"), page.getRecent("Profil"), page.getItems()));

		assertFalse(page.update(pageMessage("Bert", "", "Profil", new int[] { 9, 9, 9, 9, 9 },
			new String[] { "X", "X", "X", "X", "X" })), "a page without a name in its header is none");
		assertEquals("Kopf", page.getHeader().text);
	}

	@Test
	void theHistoryGoesTwentyPagesBackAndForwardAgain() throws Exception
	{
		login("Bert");
		Start anna = login("Anna");
		anna.showPage("Bert", "_blank");
		NavigationFrame window = showing("Bert", "Profil");
		anna.showPage("Anna", "_blank");
		showing("Anna", "Profil");
		for (int i = 0; i < 25; i++)
		{
			String page = i % 2 == 0 ? "Bert" : "Anna";
			onEdt(() -> window.navigate(page, "Profil"));
		}
		int back = 0;
		while (window.getCanvas().findElement("back") != null)
		{
			int answers = received.size();
			onEdt(() -> window.actionPerformed(new ActionEvent(window, 0, "goBack")));
			back++;
			await("the page of the step back came", () -> received.size() > answers);
			Thread.sleep(100);
		}
		assertEquals(20, back, "steps back");
		assertEquals("Bert", window.getCurrentPageName(), "20 steps back from Bert, the last of the 25");
		assertTrue(window.getCanvas().findElement("forward") != null, "forward again");
		onEdt(() -> window.actionPerformed(new ActionEvent(window, 0, "goForward")));
		await("one step forward", () -> "Anna".equals(window.getCurrentPageName()));
	}

	@Test
	void theStoreAsksForTheShownPagesAgainOrForgetsThem() throws Exception
	{
		login("Bert");
		Start anna = login("Anna");
		anna.showPage("Bert", "_blank");
		showing("Bert", "Profil");
		onEdt(() -> anna.getPageLoader().clear()); // asks for the pages the windows show, with their versions
		await("the shown page came again", () -> received.size() == 2);
		assertEquals(List.of(), partsSent());
		onEdt(() -> anna.getPageLoader().refresh()); // forgets the pages
		anna.showPage("Bert", "_blank");
		await("the page came a third time", () -> received.size() == 3);
		assertEquals(5, partsSent().size(), "a forgotten page comes whole: " + partsSent());
	}
}
