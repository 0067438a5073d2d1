package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;

import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.GameServer;

/** Poker as the client opens it for a room, betting against the game-server stand-in. */
class PokerTest
{
	private GameServer server;
	private AppController client;
	private BetPanel window;

	@BeforeEach
	void openGame() throws Exception
	{
		GameServer.houseMillis = 300;
		server = new GameServer(0, "Poker");
		server.start();
		client = GameSupport.client(new GameSupport.Browser());
		assertTrue(client.openGame("poker.PokerModule", "Poker", new GameSupport.Room(client), null, GameSupport.params(server.getPort(), "anna")));
		await("the bet panel", () -> GameSupport.frame(BetPanel.class) != null);
		window = GameSupport.frame(BetPanel.class);
		await("the bet controls", () -> (Boolean) ChatSupport.field(window, "active"));
	}

	@AfterEach
	void close() throws Exception
	{
		ChatSupport.closeWindows();
		server.close();
	}

	private int field(String name)
	{
		return ((Number) ChatSupport.field(window, name)).intValue();
	}

	private static String text(BaseComponent sprite)
	{
		try
		{
			java.lang.reflect.Field text = TextLine.class.getDeclaredField("text");
			text.setAccessible(true);
			return (String) text.get(sprite);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The text of the label the server fills (FILL_TEXT_LABEL 101). */
	private String status()
	{
		return text(window.getSprite(101));
	}

	/** The text on a button: the label sprite placed on it. */
	private String label(int button)
	{
		StringBuilder labels = new StringBuilder();
		for (Object sprite : window.canvas.spritesAt(GameSupport.at(window.getSprite(button)).x, GameSupport.at(window.getSprite(button)).y))
			if (sprite instanceof TextLine)
				labels.append(text((BaseComponent) sprite)).append('|');
		return labels.toString();
	}

	private void click(int id) throws Exception
	{
		GameSupport.clickSprite(window, id);
	}

	private JTextField amountField()
	{
		return (JTextField) ((EmbeddedComponent) window.getSprite(32879)).getComponent();
	}

	private void type(String text, int key, char typed) throws Exception
	{
		JTextField field = amountField();
		ChatSupport.onEdt(() -> {
			field.setText(text);
			((FocusTarget) field).processEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, key, typed));
		});
	}

	@Test
	void openedPanelShowsTheServersButtonsAndAmounts() throws Exception
	{
		assertEquals(5, field("selected"), "the call amount");
		assertEquals(15, field("minimum"));
		assertEquals(995, field("maximum"));
		await("the labels", () -> label(32868).contains("Passen") && label(32872).contains("Mitgehen") && label(32876).contains("Erh\u00f6hen"));
		assertTrue(label(32872).contains("5|"), "the call amount on its button");
		assertEquals("15", amountField().getText());
	}

	@Test
	void foldCallAndBetEachSendTheirAmount() throws Exception
	{
		long hand = (Long) ChatSupport.field(window, "sessionId");
		click(32868);
		await("the fold", () -> status().startsWith("anna passt, das Haus gewinnt 15"));
		await("the next hand's controls", () -> (Long) ChatSupport.field(window, "sessionId") != hand);
		click(32872);
		await("the call", () -> status().startsWith("anna geht mit 5; Flop"));
		await("the turn after the house's check", () -> (Boolean) ChatSupport.field(window, "active") && field("selected") == 0);
		click(32921);
		assertEquals(20, field("value"), "the minimum bet and one step");
		click(32874);
		await("the bet", () -> status().startsWith("anna setzt 20, das Haus geht mit; Turn"));
	}

	@Test
	void amountStaysWithinMinAndMaxWhateverSetsIt() throws Exception
	{
		click(32921);
		assertEquals(25, field("value"), "+ adds the click increment");
		click(32919);
		click(32919);
		assertEquals(15, field("value"), "- stops at the minimum");
		click(32937);
		assertEquals(995, field("value"), "the max preset");
		click(32923);
		assertEquals(15, field("value"), "the min preset");
		click(32931);
		assertEquals(20, field("value"), "the first pot part: the first bet tab");
		// a click of the mouse on the window, on the slider's track right of the knob
		Point track = GameSupport.at(window.getSprite(32871));
		track.translate(window.getSlider().getWidth() / 4, 0);
		ChatSupport.onEdt(window::toFront);
		GameSupport.clickOnScreen(window.canvas, track);
		await("a click on the track right of the knob steps up", () -> field("value") == 30);
		type("99999", KeyEvent.VK_ENTER, '\n');
		assertEquals(995, field("value"), "a typed amount above the maximum");
		type("1,2,3", KeyEvent.VK_3, '3');
		assertEquals(995, field("value"), "what is not a number leaves the amount");
		type("40", KeyEvent.VK_ENTER, '\n');
		assertEquals(40, field("value"));
		assertEquals("40", amountField().getText());
	}

	@Test
	void sliderMapsThreeFirstBetTabsToItsMiddleOrLinearlyForSmallRanges() throws Exception
	{
		JSlider slider = window.getSlider();
		ChatSupport.onEdt(() -> slider.setValue(slider.getMaximum() / 2));
		assertEquals(60, field("value"), "three times the first bet tab (20) at the middle");
		ChatSupport.onEdt(() -> {
			window.setMaximum(75);
			slider.setValue(slider.getMaximum() / 2);
		});
		assertEquals(45, field("value"), "below six times the selected bet the slider is linear");
	}

	@Test
	void amountsShowByMoneyType() throws Exception
	{
		server.moneyType = "KNUDDELS";
		click(32868);
		await("the Knuddels amounts", () -> field("displayMode") == 1 && amountField().getText().contains("\u20ad"));
		assertEquals("0,15 \u20ad", amountField().getText());
		assertTrue(label(32872).contains("0.05 \u20ad|"), label(32872));
	}

	@Test
	void preselectedRowActsWhenTheTurnComes() throws Exception
	{
		GameServer.houseMillis = 4000; // time to tick the row before the house acts, on a slow machine too
		click(32872);
		// the second row moves the first up: the rows stand where they show once the second is drawn
		await("the pre-select rows", () -> window.getSprite(33069) != null && TelvoTiaSupport.drawn(window.getSprite(33069)));
		assertFalse((Boolean) ChatSupport.field(window, "active"), "the bet controls hide while the house acts");
		click(33068);
		await("the check the row asked for", () -> status().startsWith("anna schiebt; Turn"));
	}
}
