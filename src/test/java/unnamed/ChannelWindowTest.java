package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.field;
import static unnamed.ChatSupport.onEdt;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import stubs.Browser;

/** The channel windows the client opens, driven as their user drives them, against the community stand-in. */
class ChannelWindowTest
{
	@RegisterExtension
	final CommunityRun run = new CommunityRun("Lobby", "Flirt");

	/** The client of a user logged in at the server, with the window of the Lobby open. */
	private AppController user(String nick) throws Exception
	{
		Browser browser = run.browser();
		browser.call("tryAutoLogin " + nick + " pw");
		AppController app = (AppController) browser.getFrame().getComponent(0);
		await(nick + "'s window", () -> app.getChannel("Lobby") != null);
		return app;
	}

	/** Types a line into the window's input and presses Enter, as the keys reach the window. */
	private static void enter(ConsoleWindow window, String text) throws Exception
	{
		onEdt(() -> {
			input(window).setText(text);
			window.handleEvent(key(window, Event.KEY_PRESS, 10, 0));
		});
	}

	private static InputField input(ConsoleWindow window)
	{
		return (InputField) field(window, "input");
	}

	private static Event key(ConsoleWindow window, int id, int key, int modifiers)
	{
		return new Event(input(window), 0L, id, 0, 0, key, modifiers);
	}

	private static String text(ConsoleWindow window)
	{
		return String.join("", window.output.getTextChunks());
	}

	private static boolean has(Container container, Class<?> type)
	{
		for (Component child : container.getComponents())
			if (type.isInstance(child) && child.isVisible() || child instanceof Container && has((Container) child, type))
				return true;
		return false;
	}

	@Test
	void twoUsersChatInTheirChannelWindows() throws Exception
	{
		AppController anna = user("Anna"), bert = user("Bert");
		ConsoleWindow annas = anna.getChannel("Lobby"), berts = bert.getChannel("Lobby");
		await("both nicks in both lists", () -> annas.getNameList().itemCount() == 2 && berts.getNameList().itemCount() == 2);
		assertEquals("Kanal Lobby - Plauderwelt - Anna", annas.getTitle());
		enter(annas, "Hallo _Bert_!");
		await("Bert reads Anna", () -> text(berts).contains("Anna:Hallo Bert!"));
		enter(berts, "Hallo \u00b0R\u00b0Anna");
		await("Anna reads Bert", () -> text(annas).contains("Bert:Hallo Anna"));
		assertTrue(text(annas).contains("Bert betritt den Kanal."), text(annas));
		assertFalse(text(annas).contains("_") || text(annas).contains("\u00b0"), "the markup is drawn, not shown");
	}

	@Test
	void theChannelChoiceSwitchesTheWindowToAnotherChannel() throws Exception
	{
		AppController anna = user("Anna");
		ConsoleWindow lobby = anna.getChannel("Lobby");
		onEdt(() -> {
			lobby.choice.select("Flirt");
			lobby.action(new Event(lobby.choiceButton, Event.ACTION_EVENT, null), null);
		});
		await("Flirt's window", () -> anna.getChannel("Flirt") != null);
		await("the Lobby's window closed", () -> lobby.disposed && anna.getChannel("Lobby") == null);
		onEdt(() -> assertEquals("Flirt", anna.getChannel("Flirt").choice.getItem(0)));
	}

	@Test
	void theWebPagesAdvertShowsAboveTheText() throws Exception
	{
		Browser browser = run.browser();
		browser.call("receiveAdvertAsync Sommerfest http://example.invalid/fest");
		browser.call("tryAutoLogin Anna pw");
		AppController app = (AppController) browser.getFrame().getComponent(0);
		await("the window", () -> app.getChannel("Lobby") != null);
		ConsoleWindow window = app.getChannel("Lobby");
		await("the advert", () -> String.join("", window.preview.getTextChunks()).contains("Sommerfest"));
		assertEquals(new java.awt.Dimension(468, 60), window.preview.getFixedSize());
	}

	@Test
	void theOwnNameAndHighlightWordsAreMarked() throws Exception
	{
		AppController anna = user("Anna");
		ConsoleWindow window = anna.getChannel("Lobby");
		List<String> shown = new Vector<>();
		onEdt(() -> window.output = new DocumentPanel(anna, 100, 1000, false, false, false, null, window, window)
		{
			public void setCaption(String text, boolean updateDirty, boolean plain)
			{
				shown.add(text);
			}
		});
		anna.getHighlightWords().addElement("kuchen");
		onEdt(() -> window.runCommand("Bert:anna, gibt es Kuchen? Annas Johanna"));
		assertEquals("\u00b0r\u00b0_Bert:\u00b0rb\u00b0_anna_, gibt es _Kuchen_? _Anna_s Johanna", shown.get(0));
		onEdt(() -> window.executeCommand("Cleo:psst", "", "", true, true, false));
		assertEquals("\u00b0R\u00b0_Cleo:\u00b0rb\u00b0psst", shown.get(1), "a private line has the own colour");
	}

	@Test
	void historyAndCompletionAtTheInput() throws Exception
	{
		AppController anna = user("Anna");
		user("Bernhard");
		ConsoleWindow window = anna.getChannel("Lobby");
		await("Bernhard listed", () -> window.getNameList().itemCount() == 2);
		enter(window, "eins");
		enter(window, "zwei");
		onEdt(() -> window.handleEvent(key(window, Event.KEY_ACTION, Event.UP, 0)));
		assertEquals("zwei", input(window).getText());
		onEdt(() -> window.handleEvent(key(window, Event.KEY_ACTION, Event.UP, 0)));
		assertEquals("eins", input(window).getText());
		onEdt(() -> window.handleEvent(key(window, Event.KEY_ACTION, Event.DOWN, 0)));
		assertEquals("zwei", input(window).getText());
		onEdt(() -> {
			input(window).setText("hi ber");
			input(window).setCaretPosition(6);
			window.handleEvent(key(window, Event.KEY_PRESS, 27, 0));
		});
		assertEquals("hi Bernhard ", input(window).getText());
	}

	@Test
	void tabPutsTheLastPrivatePartnerBeforeTheLine() throws Exception
	{
		AppController anna = user("Anna"), bert = user("Bert");
		ConsoleWindow window = anna.getChannel("Lobby");
		enter(bert.getChannel("Lobby"), "/p Anna:bist du da?");
		await("the private line", () -> text(window).contains("Bert:bist du da?"));
		onEdt(() -> {
			input(window).setText("ja");
			window.handleEvent(key(window, Event.KEY_PRESS, 9, 0));
		});
		assertEquals("/p Bert:ja", input(window).getText());
	}

	@Test
	void completionRules()
	{
		String[] names = { "Bernhard", "Berta", "Anna" };
		assertEquals("hi Anna ", ConsoleWindow.completeLastWord(names, "hi an"));
		assertEquals("hi ber", ConsoleWindow.completeLastWord(names, "hi Be"), "two matches give their common prefix");
		assertEquals("(Anna ", ConsoleWindow.completeLastWord(names, "(an"), "a word starts after a sign");
		assertEquals("hi xy", ConsoleWindow.completeLastWord(names, "hi xy"));
	}

	@Test
	void aPrivateLineGoesToTheNickSelectedInTheList() throws Exception
	{
		AppController anna = user("Anna"), bert = user("Bert"), cleo = user("Cleo");
		ConsoleWindow window = anna.getChannel("Lobby");
		await("three listed", () -> window.getNameList().itemCount() == 3);
		onEdt(() -> window.getNameList().select("Bert"));
		enter(window, "nur fuer dich");
		await("Bert has it", () -> text(bert.getChannel("Lobby")).contains("Anna:nur fuer dich"));
		enter(cleo.getChannel("Lobby"), "alle hier?");
		await("Anna reads Cleo", () -> text(window).contains("Cleo:alle hier?"));
		assertFalse(text(cleo.getChannel("Lobby")).contains("nur fuer dich"));
		assertTrue(text(window).contains("Anna:nur fuer dich"), "the sender sees it too");
	}

	@Test
	void repeatedAndTooLongLinesAreNotSent() throws Exception
	{
		AppController anna = user("Anna"), bert = user("Bert");
		ConsoleWindow window = anna.getChannel("Lobby"), berts = bert.getChannel("Lobby");
		enter(window, "Hallo");
		enter(window, "hallo ");
		enter(window, "Tschuess");
		await("Bert has the last line", () -> text(berts).contains("Anna:Tschuess"));
		assertEquals(1, text(berts).split("Anna:Hallo", -1).length - 1, "the repeat is dropped");
		enter(window, "Hallo");
		String tooLong = "x".repeat(4097);
		enter(window, tooLong);
		assertEquals(tooLong, input(window).getText(), "a line over 4096 signs stays in the input");
		assertTrue(text(window).contains(anna.getMessage(69)), text(window));
		enter(window, "Ende");
		await("Bert has the end", () -> text(berts).contains("Anna:Ende"));
		assertEquals(1, text(berts).split("Anna:Hallo", -1).length - 1, "a line entered 5 s ago is dropped");
	}

	@Test
	void theAlertComesAsAMessageWhenTheNameIsSaid() throws Exception
	{
		AppController anna = user("Anna"), bert = user("Bert");
		ConsoleWindow window = anna.getChannel("Lobby");
		enter(window, "/popup");
		await("popup mode on", () -> window.modeB);
		enter(bert.getChannel("Lobby"), "wo ist Anna?");
		await("the alert", () -> anna.status.getText().equals("Lobby Bert hat dich erw\u00e4hnt"));
	}

	@Test
	void theAlertComesAsASoundForAPrivateLine() throws Exception
	{
		AppController anna = user("Anna"), bert = user("Bert");
		ConsoleWindow window = anna.getChannel("Lobby");
		enter(window, "/sound");
		await("sound mode on", () -> window.modeC);
		enter(bert.getChannel("Lobby"), "/p Anna:psst");
		java.lang.reflect.Field playing = AppController.class.getDeclaredField("playing");
		playing.setAccessible(true);
		await("the sound", () -> ((Vector) get(playing, anna)).size() == 1);
	}

	private static Object get(java.lang.reflect.Field field, Object owner)
	{
		try
		{
			return field.get(owner);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	void aClickOnANickBringsItsInfoCard() throws Exception
	{
		AppController anna = user("Anna");
		user("Bert");
		ConsoleWindow window = anna.getChannel("Lobby");
		await("Bert listed", () -> window.getNameList().itemCount() == 2);
		Component list = window.getNameList().list;
		onEdt(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 20, 1, false)));
		assertArrayEquals(new String[] { "Bert" }, window.getNameList().getNames());
		await("the card", () -> window.isDetailVisible());
		DetailPanel card = (DetailPanel) field(window, "detailPanel");
		assertEquals("Bert", field(card, "heading"));
		assertEquals("online in Lobby", field(card, "body"));
		await("the level", () -> (Integer) field(card, "level") == 2);
		await("the card is laid out", () -> card.getWidth() > 0 && card.getParent() != null);
	}

	@Test
	void theButtonBarAndTheOverlayAppearWhenTheServerSendsThem() throws Exception
	{
		AppController anna = user("Anna"), bert = user("Bert");
		ConsoleWindow window = anna.getChannel("Lobby");
		Container bar = (Container) field(window, "listPanel");
		await("the bar", () -> has(bar, ActionButton.class));
		enter(bert.getChannel("Lobby"), "/overlay add quiz Quiz um 20 Uhr");
		FloatingPanelController overlay = window.eventListener;
		await("the overlay", () -> overlay.overlay.getParent() != null && overlay.entryValues.contains("Quiz um 20 Uhr"));
		enter(bert.getChannel("Lobby"), "/overlay remove quiz");
		await("the overlay gone", () -> overlay.overlay.getParent() == null);
	}

	@Test
	void theServersExtraListSendsItsCommands() throws Exception
	{
		AppController anna = user("Anna");
		ConsoleWindow window = anna.getChannel("Lobby");
		enter(window, "/spiele");
		await("the extra list", () -> window.listPanels[1] != null && window.listPanels[1].itemCount() == 3);
		Component list = window.listPanels[1].list;
		onEdt(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 20, 1, false)));
		await("the game's answer", () -> text(window).contains("TelvoTia startet gleich."));
	}

	@Test
	void theOverlayReachesItsTargets() throws Exception
	{
		AppController anna = user("Anna");
		ConfigNode join = anna.protocol.createNode(AppController.JOIN);
		join.putString(AppController.CHANNEL_NAME, "Flirt");
		anna.sendMessage(join);
		await("Flirt's window", () -> anna.getChannel("Flirt") != null);
		FloatingPanelController lobby = anna.getChannel("Lobby").eventListener, flirt = anna.getChannel("Flirt").eventListener;

		onEdt(() -> FloatingPanelController.dispatchConfig(anna, overlay(anna, AppController.OVERLAY_ADD, "", "a")));
		assertEquals(List.of("a"), lobby.entryKeys, "no target: every channel");
		assertEquals(List.of("a"), flirt.entryKeys);
		onEdt(() -> FloatingPanelController.dispatchConfig(anna, overlay(anna, AppController.OVERLAY_ADD, "Flirt", "b")));
		assertEquals(List.of("a"), lobby.entryKeys, "a named channel");
		assertEquals(List.of("a", "b"), flirt.entryKeys);
		ConfigNode listed = overlay(anna, AppController.OVERLAY_REMOVE, "", "a");
		listed.getNode(AppController.TARGETS).add(AppController.TARGET, "Lobby");
		onEdt(() -> FloatingPanelController.dispatchConfig(anna, listed));
		assertEquals(List.of(), lobby.entryKeys, "the listed channels");
		assertEquals(List.of("a", "b"), flirt.entryKeys);
		onEdt(() -> FloatingPanelController.dispatchConfig(anna, overlay(anna, AppController.OVERLAY_CLEAR, "Flirt", null)));
		assertEquals(List.of(), flirt.entryKeys);
		assertNull(flirt.overlay.getParent());
	}

	private static ConfigNode overlay(AppController app, String name, String target, String key)
	{
		ConfigNode message = app.protocol.createNode(name);
		message.putString(AppController.TARGET, target);
		message.createNode(AppController.TARGETS);
		if (key != null)
			message.putString(AppController.KEY, key);
		if (name.equals(AppController.OVERLAY_ADD))
			message.putString(AppController.TEXT, "Eintrag " + key);
		return message;
	}

	@Test
	void theWindowButtonsAnswerOnceIn2Seconds() throws Exception
	{
		AppController anna = user("Anna");
		ConsoleWindow window = anna.getChannel("Lobby");
		onEdt(() -> {
			window.action(new Event(window.dismissButton, Event.ACTION_EVENT, null), null);
			window.action(new Event(window.dismissButton, Event.ACTION_EVENT, null), null);
		});
		await("the help line", () -> text(window).contains("Ein Helfer ist gerufen."));
		Thread.sleep(300);
		assertEquals(1, text(window).split("Helfer", -1).length - 1);
		Thread.sleep(2000);
		onEdt(() -> window.action(new Event(window.applyButton, Event.ACTION_EVENT, null), null));
		await("the emergency line", () -> text(window).contains("Der Notruf ist abgesetzt."));
	}

	@Test
	void theSessionEndLocksTheWindowUntilItsButtonClosesIt() throws Exception
	{
		AppController anna = user("Anna"), bert = user("Bert");
		ConsoleWindow window = anna.getChannel("Lobby");
		enter(window, "/lock Die Sitzung ist beendet.");
		await("locked", () -> !window.isInputEditable());
		onEdt(() -> { });
		assertEquals("Die Sitzung ist beendet.", input(window).getText());
		enter(window, "noch da?");
		Container bar = (Container) field(window, "listPanel");
		ActionButton close = ChatSupport.find(bar, ActionButton.class);
		assertEquals(anna.getMessage(118), field(close, "label"));
		await("the close button is laid out", () -> close.getWidth() > 0);
		onEdt(() -> {
			close.dispatchEvent(new MouseEvent(close, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
			close.dispatchEvent(new MouseEvent(close, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			close.dispatchEvent(new MouseEvent(close, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
		});
		assertTrue(window.disposed);
		await("Bert sees the leave", () -> bert.getChannel("Lobby").getNameList().itemCount() == 1);
		assertFalse(text(bert.getChannel("Lobby")).contains("noch da?"), "a locked window sends nothing");
		await("the report", () -> run.server.windowState("Anna", "Lobby") != null);
		assertEquals(-4096, run.server.windowState("Anna", "Lobby")[0]);
	}

	@Test
	void anotherUserLiftsTheLock() throws Exception
	{
		AppController anna = user("Anna"), bert = user("Bert");
		ConsoleWindow window = anna.getChannel("Lobby"), berts = bert.getChannel("Lobby");
		enter(window, "/lock Die Sitzung ist beendet.");
		await("locked", () -> !window.isInputEditable());
		type(berts, "/unlock Anna");
		await("unlocked", () -> window.isInputEditable());
		type(window, "wieder da");
		await("Bert reads Anna", () -> text(berts).contains("Anna:wieder da"));
	}

	/** Brings the window to the front, clicks its input and types the line and Enter on the keyboard. */
	private static void type(ConsoleWindow window, String text) throws Exception
	{
		Point[] at = new Point[1];
		onEdt(() -> {
			window.toFront();
			Component field = (Component) input(window);
			at[0] = field.getLocationOnScreen();
			at[0].translate(field.getWidth() / 2, field.getHeight() / 2);
		});
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		await("the input has the keys", () -> {
			robot.mouseMove(at[0].x, at[0].y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
			return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == input(window);
		});
		ChatSupport.typeKeys(text + "\n");
	}

	/** Whether a row of the window's name list shows a name on the screen. */
	private static boolean rowShown(ConsoleWindow window, int row)
	{
		Component list = window.getNameList().list;
		Point at = list.getLocationOnScreen();
		try
		{
			BufferedImage shot = new Robot().createScreenCapture(new Rectangle(at.x, at.y + row * 16, list.getWidth(), 16));
			for (int x = 0; x < shot.getWidth(); x++)
				for (int y = 0; y < shot.getHeight(); y++)
					if (new Color(shot.getRGB(x, y)).getGreen() < 128)
						return true;
			return false;
		}
		catch (AWTException e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	void closingTheWindowReportsItsStateAndLeavesTheChannel() throws Exception
	{
		AppController anna = user("Anna"), bert = user("Bert");
		ConsoleWindow window = anna.getChannel("Lobby");
		await("Bert listed", () -> window.getNameList().itemCount() == 2);
		ConsoleWindow berts = bert.getChannel("Lobby");
		onEdt(berts::toFront);
		await("Bert's list shows two names", () -> rowShown(berts, 1));
		onEdt(() -> {
			window.setLocation(200, 100);
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});
		assertNull(anna.getChannel("Lobby"));
		await("the state", () -> run.server.windowState("Anna", "Lobby") != null);
		assertArrayEquals(new int[] { -100, -100, -100, 200, 100 }, run.server.windowState("Anna", "Lobby"));
		await("Bert sees the leave", () -> berts.getNameList().itemCount() == 1 && text(berts).contains("Anna verl\u00e4sst den Kanal."));
		await("Bert's list on the screen shows one name", () -> !rowShown(berts, 1));
		await("Anna has left", () -> !anna.joined.containsKey("Lobby"));
	}
}
