package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.onEdt;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import stubs.Browser;
import stubs.ScriptWindow;

/** The client's dialogs, pages and images through the page's JavaScript, fed by the community stand-in. */
class ClientDialogsTest
{
	@RegisterExtension
	final CommunityRun run = new CommunityRun("Lobby", "Flirt", "Plauderecke");

	/** Anna logged in, in a browser whose code base is that folder. */
	private Start anna(String codeBase) throws Exception
	{
		Browser browser = run.browser("codebase=" + codeBase, "height=240");
		Start app = (Start) browser.getFrame().getComponent(0);
		browser.call("tryAutoLogin Anna geheim");
		await("logged in", () -> app.loggedIn && app.messages.containsKey(123));
		return app;
	}

	private static <T> T window(Start app, Class<T> type) throws InterruptedException
	{
		await(type.getSimpleName(), () -> last(app, type) != null && ((Component) last(app, type)).isShowing());
		return last(app, type);
	}

	private static <T> T last(Start app, Class<T> type)
	{
		Vector windows = (Vector) app.windows.clone();
		for (int i = windows.size() - 1; i >= 0; i--)
			if (type.isInstance(windows.elementAt(i)))
				return type.cast(windows.elementAt(i));
		return null;
	}

	private static void press(Component component) throws Exception
	{
		onEdt(() -> component.dispatchEvent(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "")));
	}

	private static Button button(Container container, String label)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof Button && ((Button) child).getLabel().equals(label))
				return (Button) child;
			Button found = child instanceof Container ? button((Container) child, label) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void choiceDialogKeepsPicksWithinTheBudgetsAndLimitsAndOkStoresThem() throws Exception
	{
		Start app = anna(".");
		run.server.sendChoice("Anna");
		ChoiceDialog dialog = window(app, ChoiceDialog.class);
		TextField search = ChatSupport.find(dialog, TextField.class);
		Button add = button(dialog, "Hinzufügen"), remove = button(dialog, "Entfernen");
		// Flirt: a third pick is over the limit of two a channel
		onEdt(() -> search.setText("Flirt"));
		for (int i = 0; i < 3; i++)
			press(add);
		// Lobby: a second drop is over the limit of one
		onEdt(() -> search.setText("Lobby"));
		press(remove);
		press(remove);
		// Plauderecke: one pick is left of the three
		onEdt(() -> search.setText("Plauderecke"));
		press(add);
		press(add);
		// dropping a pick of Flirt gives it back to the budget
		onEdt(() -> search.setText("flirt"));
		press(remove);
		onEdt(() -> search.setText("Plauderecke"));
		press(add);
		onEdt(() -> search.setText("Keiner"));
		press(add);
		press(button(dialog, "OK"));
		await("votes stored", () -> run.server.votes.size() == 3);
		assertEquals(Map.of("Flirt", 1, "Lobby", -1, "Plauderecke", 2), run.server.votes);
		assertFalse(dialog.isDisplayable());
	}

	@Test
	void formPageWarnsNearItsLimitAndSendsTheForm() throws Exception
	{
		Start app = anna(".");
		assertTrue(run.server.sendPage("Anna", "formular"));
		PageWindow page = window(app, PageWindow.class);
		TextArea text = (TextArea) page.get("text");
		TextLabel rest = (TextLabel) page.get("rest");
		int[][] cases = { { 180, 0 }, { 181, 1 }, { 190, 1 }, { 191, 2 }, { 205, 2 } };
		for (int[] at : cases)
		{
			onEdt(() -> {
				text.setText("x".repeat(at[0]));
				text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_X, 'x'));
			});
			assertEquals(at[1] > 0, rest.isVisible(), at[0] + " characters");
			if (at[1] > 0)
				assertEquals(at[1] == 2 ? Color.RED : Color.BLACK, rest.getForeground(), at[0] + " characters");
		}
		assertEquals("5 Zeichen zu viel", rest.getText());
		onEdt(() -> text.setText("Hallo Welt"));
		press(button(page, "Speichern"));
		await("form sent", () -> run.server.pageActions.contains("Anna form senden text=Hallo Welt"));
	}

	@Test
	void controlPageSwitchesCardsByItsOptionsAndFillsTheTemplateOnTheServersChoice() throws Exception
	{
		Start app = anna(".");
		run.server.sendPage("Anna", "kontrolle");
		PageWindow page = window(app, PageWindow.class);
		for (String option : new String[] { "option2", "option10" })
		{
			Checkbox box = (Checkbox) page.get(option);
			onEdt(() -> {
				box.setState(true);
				box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, ItemEvent.SELECTED));
			});
		}
		assertTrue(page.get("state1").isVisible());
		assertFalse(page.get("state0").isVisible());
		press(button(page, "Wählen"));
		await("chosen", () -> page.get("chosen").isVisible());
		onEdt(() -> { });
		assertEquals(Color.GRAY, page.get("panel").getBackground());
		assertEquals(Color.GRAY, page.get("option1").getBackground());
		assertTrue(run.server.pageActions.get(0).contains("option2=true option3=false option10=true"));
	}

	@Test
	void pageRegistryCreatesAFreshPageOfEachKindAndListPageListsTheMembers() throws Exception
	{
		Start app = anna(".");
		assertTrue(PageFactory.PageRegistry.create("list") instanceof ListPage);
		assertTrue(PageFactory.PageRegistry.create("form") instanceof FormPage);
		assertTrue(PageFactory.PageRegistry.create("control") instanceof PageController);
		assertTrue(PageFactory.PageRegistry.create("control") != PageFactory.PageRegistry.create("control"));
		run.server.sendPage("Anna", "liste");
		PageWindow page = window(app, PageWindow.class);
		assertArrayEquals(new String[] { "Anna" }, ((List) page.get("mitglieder")).getItems());
		assertFalse(run.server.sendPage("Anna", "unbekannt"));
	}

	@Test
	void statisticsPageTakesTheServersFigures() throws Exception
	{
		Start app = anna(".");
		run.server.sendPage("Anna", "statistik");
		PageWindow page = window(app, PageWindow.class);
		assertArrayEquals(new String[] { "Tag", "Woche" }, items((Choice) page.get("type")));
		assertEquals("Anna", ((Choice) page.get("name")).getSelectedItem());
		assertArrayEquals(new String[] { "1", "0" }, items((Choice) page.get("value")));
		assertEquals("10", ((PageLabel) page.get("pages")).getText());
	}

	private static String[] items(Choice choice)
	{
		String[] items = new String[choice.getItemCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = choice.getItem(i);
		return items;
	}

	/** The search filter's query gives a range of figures, or one figure where both ends are the same. */
	@Test
	void filterQueryNamesTheRangeOrTheOneFigure() throws Exception
	{
		Start app = anna(".");
		Vector<String> shown = new Vector<>();
		ComponentHost host = new ComponentHost();
		String[] names = { "type", "name", "value", "graph", "from", "to", "pagesize", "pages", "public", "status" };
		onEdt(() -> {
			for (String name : names)
			{
				Component part = name.equals("graph") || name.equals("status") ? new DocumentPanel(app, 30, 300, true, true, false)
				{
					public void showText(String text)
					{
						shown.add(text);
					}
				} : name.equals("pages") ? new PageLabel() : name.equals("public") ? new Checkbox() : new Choice();
				part.setName(name);
				host.add(part);
			}
			((Choice) host.findComponent("pagesize")).add("1.500");
			new SearchFilterPanel().handle(host, "Tag,Woche;Anna,0=200,200:Bert,0,1=3,7,5;200;Tag,Anna");
		});
		assertTrue(shown.contains("_Statistik_#Name: _Anna_#Typ:  °>stats/period_day_20.gif<°#Werte: 200#"), shown.toString());
		onEdt(() -> new SearchFilterPanel().handle(host, "Tag;Bert,0=3,7,5;200;Tag,Bert"));
		assertTrue(shown.lastElement().contains("Werte: 3-7#"), shown.toString());
		assertEquals("20", ((PageLabel) host.findComponent("pages")).getText());
	}

	@Test
	void infoButtonShowsTheServersNoticeAndClearsItWhenTheConnectionEnds() throws Exception
	{
		Start app = anna(".");
		GradientUtil button = ChatSupport.find(app, GradientUtil.class);
		assertFalse(button.isEnabled());
		assertTrue(run.server.addNotice("Anna", "Quiz um acht"));
		await("notices announced", () -> button.isEnabled() && button.getCaption().equals("Hinweise"));
		onEdt(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		await("notice shown", () -> notice(app) != null);
		app.shutdown();
		await("notice cleared", () -> notice(app) == null);
	}

	private static Component notice(Start app)
	{
		for (Component child : app.getComponents())
			if (child instanceof DocumentPanel)
				return child;
		return null;
	}

	@Test
	void imagesLoadThroughThePageScriptAndAMissingOneGetsItsState(@TempDir Path codeBase) throws Exception
	{
		Files.copy(Path.of("src/main/webapp/imgcache.js"), codeBase.resolve("imgcache.js"));
		ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "png", codeBase.resolve("bild.png").toFile());
		Start app = anna(codeBase.toString());
		await("image cache", () -> app.jsImages != null);
		Image image = app.codeBaseImage("bild.png");
		MediaTracker tracker = new MediaTracker(app);
		tracker.addImage(image, 0);
		tracker.waitForAll(5000);
		assertEquals(7, image.getWidth(null));
		Vector<Integer> states = new Vector<>();
		app.jsImages.getImage(new URL(new File(codeBase.toFile(), "fehlt.png").toURI().toURL().toString()),
			(img, flags, x, y, w, h) -> states.add(flags) == false);
		await("missing image state", () -> states.contains(404));
	}

	@Test
	void byteCodecUndoesThePageScriptsEscapes()
	{
		byte[] all = new byte[256];
		for (int i = 0; i < all.length; i++)
			all[i] = (byte) i;
		assertArrayEquals(all, ByteCodec.decodeBytes(ScriptWindow.escape(all)));
		assertArrayEquals(new byte[] { 0, 93, 28, (byte) 194, (byte) 255 }, ByteCodec.decodeBytes("!~=Z=\u0000=="));
	}
}
