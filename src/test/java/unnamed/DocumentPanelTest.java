package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.field;
import static unnamed.ChatSupport.onEdt;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** DocumentPanel (001), the chat-markup view, in a real window: layout and painting, scrolling, links, export. */
class DocumentPanelTest
{
	private final AppController app = new AppController();
	private final List<ActionEvent> commands = new CopyOnWriteArrayList<>();
	private Frame frame;
	private DocumentPanel panel;

	/** A panel of 500x300 in a window at the top left of the screen; the client's commands are recorded. */
	private DocumentPanel open() throws Exception
	{
		return open(null, null);
	}

	/** The same, given a line before the window is shown and one right after, if any. */
	private DocumentPanel open(String before, String after) throws Exception
	{
		app.commandListener = commands::add;
		new Robot().mouseMove(1200, 1000); // off the view, so that no link starts out hovered
		onEdt(() -> {
			panel = new DocumentPanel(app, 100, 1000, false, false, false);
			frame = new Frame();
			frame.setUndecorated(true);
			frame.add(panel);
			frame.setBounds(0, 0, 500, 300);
			if (before != null)
				panel.showText(before);
			frame.setVisible(true);
			if (after != null)
				panel.showText(after);
		});
		await("the view is laid out", () -> panel.canvas.isShowing() && panel.canvas.getWidth() > 10);
		return panel;
	}

	@AfterEach
	void close() throws Exception
	{
		if (frame != null)
			onEdt(() -> frame.dispose());
	}

	@Test
	void markupIsLaidOutAndPaintedWithItsWidgets() throws Exception
	{
		open();
		panel.showText("_Willkommen_ im \u00b0R\u00b0Chat\u00a7 und \u00b0>Klick mich|/hallo<\u00b0");
		panel.showText("Ein Knopf: \u00b0>{button}OK|4|call|/ok<\u00b0 und eine Auswahl: "
			+ "\u00b0>{select|0|3|items|Rot;Gr\u00fcn;Blau|width|80}<\u00b0");
		await("the red word is painted", () -> count(capture(new Rectangle(0, 0, 500, 25)), this::isRed) > 10);
		Hashtable widgets = (Hashtable) field(panel.canvas, "componentCache");
		assertTrue(widgets.get(4) instanceof ActionButton, "the button: " + widgets);
		assertTrue(widgets.get(3) instanceof DropDown, "the drop-down: " + widgets);
		ActionButton button = (ActionButton) widgets.get(4);
		await("the button is placed on the second line", () -> button.getY() > 20);
		// the drop-down's white box stands beside the button
		Rectangle line = new Rectangle(button.getX() + button.getWidth(), button.getY(), 400, button.getHeight());
		await("the drop-down is painted", () -> count(capture(line), c -> c.equals(Color.white)) > 100);
	}

	@Test
	void scrollingMovesTheViewOverTheLines() throws Exception
	{
		open();
		for (int i = 0; i < 40; i++)
			panel.showText("Zeile " + i);
		await("the scroll bar shows", () -> panel.controller.getComponent().isShowing()
			&& panel.controller.getMaximum() > panel.controller.getVisibleAmount());
		await("the view follows the newest line", () -> panel.controller.getValue() > 0);
		onEdt(() -> panel.scrollTo(0));
		await("the view is at the top", () -> panel.controller.getValue() == 0);
		await("the first line is painted", () -> count(capture(new Rectangle(0, 0, 100, 20)), this::isDark) > 10);
		onEdt(() -> panel.scrollBy(100));
		await("the view moved down", () -> panel.controller.getValue() >= 100);
	}

	@Test
	void aClickOnALinkOrButtonHandsItsCommandToTheClient() throws Exception
	{
		open();
		panel.showText("\u00b0>Klick mich|/hallo<\u00b0");
		panel.showText("\u00b0>{button}OK|4|call|/ok<\u00b0");
		await("the link is painted", () -> count(capture(new Rectangle(0, 0, 100, 20)), this::isDark) > 10);
		click(20, 10);
		await("the link's command is sent", () -> commands.size() == 1);
		assertEquals("/hallo", commands.get(0).getActionCommand());
		assertEquals(app, commands.get(0).getSource(), "a view outside the channels sends for the client");

		ActionButton button = (ActionButton) ((Hashtable) field(panel.canvas, "componentCache")).get(4);
		await("the button is placed", () -> button.getY() > 20);
		click(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
		await("the button's command is sent", () -> commands.size() == 2);
		assertEquals("/ok", commands.get(1).getActionCommand());
	}

	@Test
	void theTextIsExportedWithoutItsMarkup() throws Exception
	{
		open();
		panel.showText("_Willkommen_ im \u00b0R\u00b0Chat\u00a7 und \u00b0>Klick mich|/hallo<\u00b0");
		panel.showText("\"Zweite\" Zeile");
		String text = String.join("", panel.getTextChunks());
		assertTrue(text.startsWith("Willkommen im Chat und Klick mich"), text);
		assertTrue(text.contains("Zweite Zeile"), text);
		assertFalse(text.contains("\u00b0") || text.contains("/hallo") || text.contains("\""), text);
	}

	@Test
	void linesKeepTheirOrderAroundTheFirstPaint() throws Exception
	{
		open("eins", "zwei");
		await("both lines are laid out", () -> exported().contains("eins") && exported().contains("zwei"));
		onEdt(() -> { });
		assertEquals("eins\n\nzwei\n\n", exported());
	}

	@Test
	void theExportHoldsEachLineOnceAfterAResize() throws Exception
	{
		open();
		panel.showText("eins");
		panel.showText("zwei");
		onEdt(() -> frame.setSize(400, 300));
		await("the view is laid out anew", () -> field(panel.canvas, "cachedWidth").equals(panel.canvas.getWidth()) && panel.canvas.getWidth() < 500);
		onEdt(() -> panel.showText("drei")); // after the paint that lays the view out anew
		assertEquals("eins\n\nzwei\n\ndrei\n\n", exported());
	}

	@Test
	void aMarkupErrorStillEndsTheLine() throws Exception
	{
		open();
		panel.showText("Vorher \u00b0>{button}Kaputt|abc<\u00b0");
		panel.showText("Danach");
		assertEquals("Vorher \n\nDanach\n\n", exported());
	}

	private String exported()
	{
		return String.join("", panel.getTextChunks());
	}

	private void click(int x, int y) throws Exception
	{
		Point origin = panel.canvas.getLocationOnScreen();
		Robot robot = new Robot();
		robot.mouseMove(origin.x + x, origin.y + y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** What the screen shows of that area of the view. */
	private BufferedImage capture(Rectangle area)
	{
		Point origin = panel.canvas.getLocationOnScreen();
		try
		{
			return new Robot().createScreenCapture(new Rectangle(origin.x + area.x, origin.y + area.y, area.width, area.height));
		}
		catch (java.awt.AWTException e)
		{
			throw new AssertionError(e);
		}
	}

	private static int count(BufferedImage image, java.util.function.Predicate<Color> test)
	{
		int found = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (test.test(new Color(image.getRGB(x, y))))
					found++;
		return found;
	}

	private boolean isRed(Color c)
	{
		return c.getRed() > 180 && c.getGreen() < 80 && c.getBlue() < 80;
	}

	private boolean isDark(Color c)
	{
		return c.getRed() < 80 && c.getGreen() < 80 && c.getBlue() < 80;
	}
}
