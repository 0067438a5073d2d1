package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.field;
import static unnamed.ChatSupport.onEdt;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.Browser;
import stubs.CommunityServer;
import stubs.MemberSearch;
import stubs.MessageServer;

/**
 * The member search (008) as the client opens it: the user enters the search channel of the
 * community stand-in on loopback, whose MemberSearch answers the window.
 */
class MemberSearchWindowTest
{
	private static final String SEARCH = AppController.SEARCH_CHANNEL;

	private AppController app;
	/** The commands the client sent for its windows. */
	private final List<ActionEvent> commands = new CopyOnWriteArrayList<>();
	/** The messages the server received. */
	private final List<ConfigNode> received = new CopyOnWriteArrayList<>();
	private CommunityServer server;
	private MemberSearch search;
	private Browser browser;
	private MemberSearchWindow window;
	/** The browsers of a second and a third user, if a test opened them. */
	private Browser second, third;

	@BeforeEach
	void open() throws Exception
	{
		server = new CommunityServer(0, "Lobby", SEARCH)
		{
			public void received(MessageServer.Client client, ConfigNode message)
			{
				received.add(message);
				super.received(client, message);
			}
		};
		search = server.search;
		for (int i = 1; i <= 23; i++)
			search.addMember(String.format("Frau%02d|%d|w|TALKING,FLIRT|kino,soul|%s|yes|%d|%d|Hallo!|Ich bin Frau%02d.",
				i, 20 + i % 10, i % 2 == 0 ? "yes" : "no", 3 * i, 100 * i, i));
		search.addMember("Bernd|25|m|TALKING|kino|yes|no|10|900|Moin|Ich bin Bernd.");
		search.addMember("Oma|70|w|TALKING|kino,stricken|no|no|5|9000|Hallo|Ich bin Oma.");
		search.addMember("Lisa|25|w|TALKING|wandern|yes|yes|20|50|Hi|Ich bin Lisa.");
		new Thread(server::run).start();

		browser = new Browser("host=127.0.0.1", "port=" + server.getPort(), "codebase=target/classes");
		EventQueue.invokeAndWait(browser::open);
		app = (AppController) browser.getFrame().getComponent(0);
		ActionListener send = app.commandListener;
		app.commandListener = event -> {
			commands.add(event);
			send.actionPerformed(event);
		};
		new Robot().mouseMove(1270, 1010);
		browser.call("setSuggestedChannel " + SEARCH);
		browser.call("tryAutoLogin Anna pw");
		await("the window shows", () -> app.searchWindow != null && app.searchWindow.mainFrame.isShowing());
		window = app.searchWindow;
	}

	@AfterEach
	void close() throws Exception
	{
		EventQueue.invokeAndWait(browser::close);
		if (second != null)
			EventQueue.invokeAndWait(second::close);
		if (third != null)
			EventQueue.invokeAndWait(third::close);
		server.close();
		ChatSupport.closeWindows();
	}

	@Test
	void aSearchShowsTheMembersThatFitTheCriteria() throws Exception
	{
		fill("ageFrom", "20");
		fill("ageTo", "30");
		fill("tags", "kino");
		onEdt(() -> ((JComboBox) named("gender")).setSelectedIndex(1));
		click(named("doSearch"));
		await("the first page of results", () -> results().size() == 20);
		List<String> names = results();
		assertTrue(names.stream().allMatch(name -> name.startsWith("Frau")), names.toString());
		assertEquals(23, field(window, "resultTotal"));
		await("20 cards are shown", () -> ((Vector) field(window, "entries")).size() == 20);
	}

	@Test
	void aSearchWithoutMatchesShowsTheHintOverTheCriteria() throws Exception
	{
		fill("ageFrom", "60");
		fill("ageTo", "65");
		fill("tags", "golf");
		click(named("doSearch"));
		await("the hint shows", () -> ((Component) field(window, "infoBox")).isShowing());
		assertTrue(named("ageFrom").isShowing(), "the criteria tab is shown");
		assertTrue(results().isEmpty());
	}

	@Test
	void thePagerFetchesAPageOnceAndShowsItAgainFromWhatItHas() throws Exception
	{
		fill("tags", "kino");
		click(named("doSearch"));
		await("the first page", () -> results().size() == 20);
		await("the pager shows", () -> named("page_results_1") != null && named("page_results_1").isShowing());
		click(named("page_results_1"));
		await("the second page is shown", () -> ((Vector) field(window, "entries")).size() == 4);
		assertEquals(1, count("SEARCH_RESULT_REQUEST"));
		await("the pager shows the first page", () -> named("page_results_0") != null && named("page_results_0").isShowing());
		click(named("page_results_0"));
		await("the first page is shown again", () -> ((Vector) field(window, "entries")).size() == 20);
		assertEquals(1, count("SEARCH_RESULT_REQUEST"), "the first page is not fetched again");
	}

	@Test
	void aNewSortSearchesAgainInThatOrder() throws Exception
	{
		Choice sort = (Choice) named("sort");
		onEdt(() -> {
			sort.select(2);
			sort.dispatchEvent(new ItemEvent(sort, ItemEvent.ITEM_STATE_CHANGED, sort.getItem(2), ItemEvent.SELECTED));
		});
		await("the results", () -> results().size() == 20);
		ConfigNode search = received.stream().filter(m -> m.isType("MEMBER_SEARCH")).findFirst().get();
		assertEquals(2, search.getByte("RESULT_SORT_MODE"));
		Vector items = (Vector) field(window, "resultItems");
		for (int i = 1; i < items.size(); i++)
			assertTrue(((ConfigNode) items.get(i - 1)).getByte("AGE") <= ((ConfigNode) items.get(i)).getByte("AGE"), "sorted by age");
	}

	@Test
	void aClickOnACardOpensTheMembersDetailWhichSendsAPrivateLine() throws Exception
	{
		fill("tags", "wandern");
		click(named("doSearch"));
		await("Lisa is found", () -> results().equals(Arrays.asList("Lisa")));
		onEdt(() -> { });
		DocumentPanel card = (DocumentPanel) ((Vector) field(window, "entries")).get(0);
		await("the card is laid out", () -> card.isShowing() && card.getWidth() > 100);
		click(card, card.getWidth() - 10, card.getHeight() - 10);
		await("the detail window opens", () -> frame("Profil von Lisa") != null);
		assertEquals("/w Lisa", commands.get(0).getActionCommand());
		JFrame detail = frame("Profil von Lisa");
		JTextField line = ChatSupport.find(detail.getContentPane(), JTextField.class);
		onEdt(() -> {
			line.setText("Hallo Lisa!");
			line.postActionEvent();
		});
		await("the private line is sent", () -> commands.size() == 2);
		assertEquals("/p Lisa:Hallo Lisa!", commands.get(1).getActionCommand());
		assertEquals(SEARCH, commands.get(1).getSource(), "for the search channel");
		await("the detail window closes", () -> !detail.isDisplayable());
	}

	@Test
	void aTagPickedInTheTopTagsDialogGoesIntoTheTagsField() throws Exception
	{
		click(named("tabCriteria"));
		await("the criteria show", () -> named("topTags").isShowing());
		click(named("topTags"));
		await("the dialog opens", () -> frame("Beliebteste Tags") != null && frame("Beliebteste Tags").isShowing());
		JFrame dialog = frame("Beliebteste Tags");
		DocumentPanel view = ChatSupport.find(dialog.getContentPane(), DocumentPanel.class);
		await("the tags are laid out", () -> view.canvas.isShowing());
		Thread.sleep(500);
		// the first tag, "kino" (all but Lisa have it), stands first in the first column under the heading
		int[] row = new int[1];
		await("the tags are drawn", () -> {
			try
			{
				row[0] = firstRowOfLinkText(view);
				return true;
			}
			catch (Exception | AssertionError e)
			{
				return false;
			}
		});
		click(view.canvas, 60, row[0]);
		JTextField field = ChatSupport.find(dialog.getContentPane(), JTextField.class);
		await("the tag is in the dialog's field", () -> field.getText().equals("kino"));
		click(ChatSupport.find(dialog.getContentPane(), LinkLabel.class));
		await("the tag is in the form", () -> ((JTextField) named("tags")).getText().equals("kino"));
	}

	@Test
	void chipsAppearForMembersWhoMentionEachOtherAndRunTheirCommand() throws Exception
	{
		onEdt(() -> {
			app.showEntry("Anna", "Bob", "hallo", SEARCH);
			app.showEntry("Carl", "", "hallo zusammen", SEARCH);
			app.showEntry("Bob", "Anna", "hi", SEARCH);
		});
		assertEquals(Arrays.asList("Bob"), chips(), "a chip for Bob only: Carl and Anna did not address each other");
		Component chip = chip("Bob");
		await("the chip shows", () -> chip.isShowing());
		click(chip, 5, 5, InputEvent.BUTTON3_DOWN_MASK);
		await("the chip's command is sent", () -> commands.size() == 1);
		assertEquals("/w Bob", commands.get(0).getActionCommand());
	}

	@Test
	void twoMembersWhoWhisperToEachOtherInTheChatGetEachOthersChip() throws Exception
	{
		MemberSearchWindow bert = whisper();
		await("Anna has a chip", () -> (int) field(window, "tagCount") == 1);
		assertEquals(Arrays.asList("Bert"), chips(window));
		await("Bert has a chip", () -> (int) field(bert, "tagCount") == 1);
		assertEquals(Arrays.asList("Anna"), chips(bert));
	}

	@Test
	void privateLinesReachTheirAddresseesWhileABrowserWaitsAtItsLoginAndALineToTwoChipsReachesBoth() throws Exception
	{
		third = new Browser("host=127.0.0.1", "port=" + server.getPort(), "codebase=target/classes");
		EventQueue.invokeAndWait(third::open);
		await("Cleo's browser is connected", () -> call(third, "setSuggestedChannel " + SEARCH).equals("true"));
		MemberSearchWindow bert = whisper();
		await("Anna has Bert's chip", () -> (int) field(window, "tagCount") == 1);
		// Cleo logs in now and whispers with Anna too; then Anna's line goes to both chips
		MemberSearchWindow cleo = whisper(third, "Cleo", 500);
		await("Anna has both chips", () -> (int) field(window, "tagCount") == 2);
		Component chip = chip(chips(window).get(1));
		await("the chip shows", () -> chip.isShowing());
		click(chip, 5, 5, InputEvent.BUTTON1_DOWN_MASK, KeyEvent.VK_CONTROL);
		await("both chips are selected", () -> window.getSelectedTagCount() == 2);
		type(window, "an euch beide");
		for (MemberSearchWindow addressee : Arrays.asList(bert, cleo))
			await("the line reaches both", () -> new Vector<String[]>((Vector) field(addressee, "history")).stream()
				.anyMatch(entry -> entry[0].equals("Anna") && entry[2].equals("an euch beide")));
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
	void theNotifyBoxOpensThePageOfANewChatPartner() throws Exception
	{
		click(named("notify"));
		await("the box is ticked", () -> ((JCheckBox) named("notify")).isSelected());
		whisper();
		await("Bert's page opens", () -> Arrays.stream(Frame.getFrames()).anyMatch(frame -> frame instanceof NavigationFrame
			&& frame.isShowing() && "Bert".equals(((NavigationFrame) frame).getCurrentPageName())));
	}

	@Test
	void theChatAreaIsDetachedIntoItsOwnWindowAndBack() throws Exception
	{
		Component chat = named("chat");
		JFrame floating = (JFrame) field(window, "floatFrame");
		await("the detach button shows", () -> named("attachChat").isShowing());
		click(named("attachChat"));
		await("the chat area is in its own window", () -> floating.isShowing() && frameOf(chat) == floating);
		await("the button shows there", () -> named("attachChat").isShowing());
		click(named("attachChat"));
		await("the chat area is back", () -> !floating.isShowing() && frameOf(chat) == window.mainFrame);
	}

	@Test
	void theOnlineTabListsTheMembersOnlineAndFollowsWhoComesAndGoes() throws Exception
	{
		search.setOnline("Lisa", true);
		search.setOnline("Bernd", true);
		click(named("doSearch"));
		await("the results", () -> results().size() == 20);
		click(named("tabOnline"));
		await("the online list", () -> names("results").equals(Arrays.asList("Bernd", "Lisa")));
		search.setOnline("Frau01", true);
		await("a member who comes is added", () -> names("results").equals(Arrays.asList("Bernd", "Frau01", "Lisa")));
		await("and shown online in the results", () -> ((ConfigNode) ((Vector) field(window, "resultItems")).get(0)).getBoolean("IS_ONLINE"));
		search.setOnline("Bernd", false);
		await("a member who goes is removed", () -> names("results").equals(Arrays.asList("Frau01", "Lisa")));
		assertEquals(1, count("ONLINE_REQUEST"), "the list is asked for once");
	}

	@Test
	void aSearchRepeatedWithinThreeSecondsIsNotSent() throws Exception
	{
		click(named("doSearch"));
		await("the results", () -> results().size() == 20);
		click(named("doSearch"));
		Thread.sleep(500);
		assertEquals(1, count("MEMBER_SEARCH"));
		Thread.sleep(3000);
		click(named("doSearch"));
		await("a later search is sent", () -> count("MEMBER_SEARCH") == 2);
	}

	@Test
	void theSearchIsDisabledWhenTheConnectionEnds() throws Exception
	{
		assertTrue(named("doSearch").isEnabled());
		app.connection.close();
		await("the search disabled", () -> !named("doSearch").isEnabled());
	}

	@Test
	void closingStoresTheCriteriaAndReopeningLoadsThemAndSearches() throws Exception
	{
		fill("ageFrom", "40");
		fill("ageTo", "50");
		fill("tags", "golf, kino");
		onEdt(() -> ((JCheckBox) named("showOnlyFoto")).setSelected(true));
		onEdt(() -> window.mainFrame.dispatchEvent(new WindowEvent(window.mainFrame, WindowEvent.WINDOW_CLOSING)));
		await("the criteria are stored", () -> count("SAVE_SEARCH_CRITERIA") == 1);
		assertEquals(null, app.searchWindow);

		await("the search channel is left", () -> !app.joined.containsKey(SEARCH));
		ConfigNode join = app.protocol.createNode(AppController.JOIN);
		join.putString(AppController.CHANNEL_NAME, SEARCH);
		app.sendMessage(join);
		await("the window opens again", () -> app.searchWindow != null);
		window = app.searchWindow;
		await("the stored criteria are in the form", () -> "40".equals(((JTextField) named("ageFrom")).getText()));
		onEdt(() -> { });
		assertEquals("50", ((JTextField) named("ageTo")).getText());
		assertEquals("golf, kino", ((JTextField) named("tags")).getText());
		assertTrue(((JCheckBox) named("showOnlyFoto")).isSelected());
		await("and searched with", () -> count("MEMBER_SEARCH") == 1);
	}

	// the rules

	@Test
	void theFormSpecsBuildTheirControls() throws Exception
	{
		assertEquals("18", ((JTextField) named("ageFrom")).getText());
		JComboBox gender = (JComboBox) named("gender");
		assertEquals(3, gender.getItemCount());
		assertEquals("weibl.", gender.getItemAt(1));
		assertTrue(((JCheckBox) named("forTalk")).isSelected(), "x marks a checked box");
		assertFalse(((JCheckBox) named("forFlirt")).isSelected());
		assertEquals("schwul", ((JComboBox) named("wantedSex")).getItemAt(1), "$HOMO by the mode");
		assertTrue(named("chat") instanceof DocumentPanel, "T is a text view");
		assertTrue(named("forMarry").isVisible(), "the full layout shows all reasons");
		assertFalse(named("filterMode").isVisible());
	}

	@Test
	void theCriteriaMessageIsBuiltFromTheForm() throws Exception
	{
		fill("ageFrom", "22");
		fill("ageTo", "3x3");
		onEdt(() -> {
			((JComboBox) named("gender")).setSelectedIndex(2);
			((JCheckBox) named("forFlirt")).setSelected(true);
			((JCheckBox) named("preferSingles")).setSelected(true);
			((JComboBox) named("nearMembers")).setSelectedIndex(1);
			((JCheckBox) named("foundOften")).doClick();
			((JCheckBox) named("foundNever")).doClick();
		});
		assertFalse(((JCheckBox) named("foundOften")).isSelected(), "never and often exclude each other");
		ConfigNode criteria = window.buildSearchRequest();
		assertEquals(22, criteria.getByte("AGE_FROM"));
		assertEquals(33, criteria.getByte("AGE_TO"), "digits only");
		assertEquals(2, criteria.getByte("GENDER"));
		assertEquals(Arrays.asList("TALKING", "FLIRT"), criteria.getList("SEARCH_REASON"));
		assertEquals(Arrays.asList("PREFER_SINGLES"), criteria.getList("SEARCH_OPTION"));
		assertEquals(1, criteria.getByte("SHOW_NEARBY_MEMBERS"));
		assertEquals(Arrays.asList("NEVER"), criteria.getList("FOUND_BY_CONDITIONS"));
		assertTrue(criteria.getList("TAGS").isEmpty(), "the field's hint is no tag");
	}

	@Test
	void theTagsAreAtMostTwentyAndShorterThanThirtyCharacters() throws Exception
	{
		StringBuilder tags = new StringBuilder("Kino!, " + "x".repeat(30));
		for (int i = 1; i <= 25; i++)
			tags.append(", tag").append(i);
		fill("tags", tags.toString());
		Vector sent = window.buildSearchRequest().getList("TAGS");
		assertEquals(19, sent.size(), "twenty terms read, the long one left out");
		assertEquals("kino", sent.get(0), "lower case, without other characters");
		assertEquals("tag18", sent.get(18));
	}

	@Test
	void atMostFiveChipsAreSelected() throws Exception
	{
		List<String> names = Arrays.asList("Bob", "Carl", "Dora", "Emil", "Fritz", "Gina", "Hans");
		for (String name : names)
			onEdt(() -> {
				app.showEntry("Anna", name, "hallo", SEARCH);
				app.showEntry(name, "Anna", "hi", SEARCH);
			});
		assertEquals(7, chips().size());
		assertEquals(1, window.getSelectedTagCount(), "the first chip starts selected");
		for (String name : names.subList(1, 7))
		{
			Component chip = chip(name);
			await("the chip shows", () -> chip.isShowing());
			click(chip, 5, 5, InputEvent.BUTTON1_DOWN_MASK, KeyEvent.VK_SHIFT);
		}
		await("five chips are selected", () -> window.getSelectedTagCount() == 5);
		Thread.sleep(300);
		assertEquals(5, window.getSelectedTagCount());
	}

	@Test
	void aLineToTheSelectedChipsIsWhispered() throws Exception
	{
		JTextField input = (JTextField) named("message2");
		enter(input, "hallo");
		await("without a selected chip the line is not sent but explained",
			() -> String.join("", window.getStatusBox().getTextChunks()).contains("Bitte markiere zuerst einen Chatpartner."));
		assertTrue(commands.isEmpty());
		onEdt(() -> {
			for (String name : Arrays.asList("Bob", "Carl"))
			{
				app.showEntry("Anna", name, "hallo", SEARCH);
				app.showEntry(name, "Anna", "hi", SEARCH);
			}
		});
		Component carl = chip("Carl");
		await("the chip shows", () -> carl.isShowing());
		click(carl, 5, 5, InputEvent.BUTTON1_DOWN_MASK, KeyEvent.VK_CONTROL);
		await("two chips are selected", () -> window.getSelectedTagCount() == 2);
		enter(input, "wie geht's?");
		await("the line is whispered", () -> commands.size() == 1);
		assertEquals("/p Bob, Carl:wie geht's?", commands.get(0).getActionCommand());
		assertEquals("", input.getText());
		enter(input, "/hilfe");
		await("a command is sent as it is", () -> commands.size() == 2);
		assertEquals("/hilfe", commands.get(1).getActionCommand());
	}

	@Test
	void theFunctionKeysGoBackToTheClient() throws Exception
	{
		List<String> keys = new CopyOnWriteArrayList<>();
		app.keyListener = event -> keys.add(event.getActionCommand());
		JTextField input = (JTextField) named("message2");
		onEdt(() -> {
			input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED));
			input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
		});
		assertEquals(Arrays.asList("F5"), keys);
	}

	// helpers

	private Component named(String name)
	{
		return (Component) ((Hashtable) field(window, "componentsByName")).get(name);
	}

	private void fill(String name, String text) throws Exception
	{
		onEdt(() -> ((JTextField) named(name)).setText(text));
	}

	private void enter(JTextField field, String text) throws Exception
	{
		onEdt(() -> {
			field.setText(text);
			field.postActionEvent();
		});
	}

	private List<String> results()
	{
		return names("resultItems");
	}

	/** The names of the members in a list of the window. */
	private List<String> names(String list)
	{
		Vector items = (Vector) field(window, list);
		return ((List<Object>) new Vector(items)).stream().map(item -> ((ConfigNode) item).getString("NICK")).collect(Collectors.toList());
	}

	private int count(String type)
	{
		return (int) received.stream().filter(message -> message.isType(type)).count();
	}

	private List<String> chips() throws Exception
	{
		return chips(window);
	}

	private static List<String> chips(MemberSearchWindow window) throws Exception
	{
		List<String> names = new Vector<>();
		onEdt(() -> {
			for (Component cell : ((Container) field(window, "tagGrid")).getComponents())
			{
				JLabel chip = cell instanceof Container ? ChatSupport.find(cell, JLabel.class) : null;
				if (chip != null)
					names.add((String) field(chip, "tagName"));
			}
		});
		return names;
	}

	private Component chip(String name) throws Exception
	{
		for (Component cell : ((Container) field(window, "tagGrid")).getComponents())
		{
			JLabel chip = cell instanceof Container ? ChatSupport.find(cell, JLabel.class) : null;
			if (chip != null && name.equals(field(chip, "tagName")))
				return chip;
		}
		return null;
	}

	/** Bert, in a browser of his own, whispers with Anna. */
	private MemberSearchWindow whisper() throws Exception
	{
		second = new Browser("host=127.0.0.1", "port=" + server.getPort(), "codebase=target/classes");
		EventQueue.invokeAndWait(second::open);
		return whisper(second, "Bert", 0);
	}

	/**
	 * The user of the browser enters the search channel and types a private line to Anna in his search
	 * window, which shows over hers; then his window is moved aside (to the height given) and Anna answers him.
	 */
	private MemberSearchWindow whisper(Browser browser, String name, int y) throws Exception
	{
		AppController client = (AppController) browser.getFrame().getComponent(0);
		browser.call("setSuggestedChannel " + SEARCH);
		browser.call("tryAutoLogin " + name + " pw");
		await(name + "'s window shows", () -> client.searchWindow != null && client.searchWindow.mainFrame.isShowing());
		MemberSearchWindow other = client.searchWindow;
		type(other, "/p Anna:hallo Anna");
		await("Anna has " + name + "'s line", () -> new Vector<String[]>((Vector) field(window, "history")).stream().anyMatch(entry -> entry[0].equals(name)));
		onEdt(() -> other.mainFrame.setLocation(1100, y));
		await(name + "'s window is aside", () -> other.mainFrame.getLocationOnScreen().x == 1100);
		type(window, "/p " + name + ":hallo " + name);
		return other;
	}

	/** Clicks into a search window's chat input and types a line on the keyboard, then Enter. */
	private static void type(MemberSearchWindow into, String line) throws Exception
	{
		Component input = (Component) ((Hashtable) field(into, "componentsByName")).get("message2");
		click(input);
		await("the input has the focus", () -> input.isFocusOwner());
		ChatSupport.typeKeys(line + "\n");
	}

	private static JFrame frame(String title)
	{
		for (Frame frame : Frame.getFrames())
			if (frame.isDisplayable() && title.equals(frame.getTitle()))
				return (JFrame) frame;
		return null;
	}

	private static Frame frameOf(Component component)
	{
		while (component != null && !(component instanceof Frame))
			component = component.getParent();
		return (Frame) component;
	}

	/** The first row under the heading of a view that holds dark text (the first line of entries). */
	private static int firstRowOfLinkText(DocumentPanel view) throws Exception
	{
		Point origin = view.canvas.getLocationOnScreen();
		java.awt.image.BufferedImage image = new Robot().createScreenCapture(new java.awt.Rectangle(origin.x, origin.y, 200, 200));
		int lastText = -10;
		for (int y = 0; y < image.getHeight(); y++)
		{
			boolean text = false;
			for (int x = 20; x < 120 && !text; x++)
			{
				java.awt.Color c = new java.awt.Color(image.getRGB(x, y));
				text = c.getRed() + c.getGreen() + c.getBlue() < 200;
			}
			if (text && y - lastText > 12 && lastText > 30)
				return y + 4;
			if (text)
				lastText = y;
		}
		throw new AssertionError("no entry row");
	}

	private static void click(Component component) throws Exception
	{
		click(component, component.getWidth() / 2, component.getHeight() / 2);
	}

	private static void click(Component component, int x, int y) throws Exception
	{
		click(component, x, y, InputEvent.BUTTON1_DOWN_MASK);
	}

	private static void click(Component component, int x, int y, int button, int... keys) throws Exception
	{
		Point[] origin = new Point[1];
		onEdt(() -> origin[0] = component.getLocationOnScreen());
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		robot.mouseMove(origin[0].x + x, origin[0].y + y);
		for (int key : keys)
			robot.keyPress(key);
		robot.mousePress(button);
		robot.mouseRelease(button);
		for (int key : keys)
			robot.keyRelease(key);
		robot.waitForIdle();
	}
}
