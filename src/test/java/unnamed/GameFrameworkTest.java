package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.onEdt;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.GameServer;

/** The rules the game windows rest on: the handler's commands, the scene, the hand, the shared session, the sound gates. */
class GameFrameworkTest
{
	private final ConfigNode codec = ConfigNode.parse(AbstractConnector.PROTOCOL);
	private final GameSupport.Browser browser = new GameSupport.Browser();
	private final AppController client = GameSupport.client(browser);
	private final List<String> notices = new CopyOnWriteArrayList<>();
	private GameSupport.Room room;
	private ServerLink link;
	private LayoutBuilder handler;

	/** A session of slot 7 with RalleDor's module as the factory of the table "T1", and its handler. */
	@BeforeEach
	void session() throws Exception
	{
		onEdt(() -> room = new GameSupport.Room(new DocumentPanel(client, 200, 2000, true, true, true)
		{
			public void showMessage(String text, boolean updateDirty, boolean reset)
			{
				notices.add(text);
			}
		}));
		link = new ServerLink(client, codec, "key-1", 7);
		client.register("game_session_7", link);
		CardGameModule module = new CardGameModule();
		module.context = client;
		module.parentWindow = room;
		module.channelName = "T1";
		link.addModule("T1", module);
		handler = new CardGameHandler(client, 7);
		link.addController(handler);
	}

	@AfterEach
	void close() throws Exception
	{
		ChatSupport.closeWindows();
	}

	private ConfigNode message(String type)
	{
		ConfigNode message = codec.createNode(type);
		message.putString("GAME_ID", "T1");
		return message;
	}

	private boolean dispatch(ConfigNode message) throws Exception
	{
		boolean[] handled = new boolean[1];
		onEdt(() -> handled[0] = handler.handleCommand(message));
		return handled[0];
	}

	private static ConfigNode place(ConfigNode base, int id, int x, int y)
	{
		base.put("COMPONENT_ID", Short.valueOf((short) id));
		ConfigNode position = base.createNode("POSITION");
		position.put("POS_X", Short.valueOf((short) x));
		position.put("POS_Y", Short.valueOf((short) y));
		position.put("SCALE", Float.valueOf(1.0f));
		position.put("OPACITY", Byte.valueOf((byte) 255));
		return base;
	}

	private static void size(ConfigNode node, int width, int height)
	{
		ConfigNode dimensions = node.createNode("DIMENSIONS");
		dimensions.put("WIDTH", Short.valueOf((short) width));
		dimensions.put("HEIGHT", Short.valueOf((short) height));
	}

	private static void image(ConfigNode zimage, int id, int x, int y, String click)
	{
		place(zimage.createNode("BASE_COMPONENT"), id, x, y);
		zimage.putString("IMAGE", "ralledor/card.png");
		zimage.createNode("LEFT_CLICK_FUNCTION").putString("CLICK_MSG", click);
	}

	private CardTableWindow openTable() throws Exception
	{
		ConfigNode init = message("ROOM_INIT");
		init.putString("CHANNEL_NAME", "Tisch eins");
		size(init.createNode("REFERENCE_DIMENSIONS"), 1000, 700);
		assertTrue(dispatch(init));
		return (CardTableWindow) link.getPanel("T1");
	}

	@Test
	void handlerDispatchesEachCommandKind() throws Exception
	{
		CardTableWindow window = openTable();
		assertTrue(window.isShowing());
		assertTrue(window.getTitle().startsWith("Tisch eins - "));

		ConfigNode log = message("ADD_TO_TEXT_LOG");
		log.putString("TEXT", "Anna spielt aus");
		assertTrue(dispatch(log));
		assertTrue(notices.get(0).contains("Anna spielt aus"), "the notice goes to the room's chat");

		ConfigNode score = message("OUT_OF_GAME_FLEXFRAME");
		score.putString("TEXT", "12 Punkte");
		assertTrue(dispatch(score));
		assertNotNull(window.getSprite(32769), "the score shows in the window");

		ConfigNode options = message("OUT_OF_TURN_CONTROLS");
		ConfigNode button = options.createNode("REGULAR_BUTTON");
		ConfigNode settings = button.createNode("FULL_BUTTON_SETTINGS");
		place(settings.createNode("BASE_COMPONENT"), 400, 100, 600);
		settings.putString("TEXT", "Weiter");
		size(settings, 80, 20);
		button.putString("CLICK_MSG", "/weiter");
		ConfigNode check = options.createNode("CHECK_BOX_BUTTON");
		ConfigNode checkSettings = check.createNode("FULL_BUTTON_SETTINGS");
		place(checkSettings.createNode("BASE_COMPONENT"), 401, 200, 600);
		size(checkSettings, 80, 20);
		check.putString("CHECK_BOX_STATE", "CHECKED");
		assertFalse(dispatch(options));
		assertTrue(window.getSprite(400) instanceof EmbeddedComponent && window.getSprite(401) instanceof EmbeddedComponent);

		assertFalse(dispatch(message("REMOVE_CONTROLS")));
		assertNotNull(window.getSprite(32791), "the leave overlay");

		List<Frame> before = new ArrayList<>(List.of(Frame.getFrames()));
		ConfigNode elsewhere = message("OUT_OF_GAME_FLEXFRAME");
		elsewhere.putString("GAME_ID", "T2");
		elsewhere.putString("TEXT", "Tisch zwei ist zu");
		assertTrue(dispatch(elsewhere));
		boolean dialog = false;
		for (Frame frame : Frame.getFrames())
			dialog |= !before.contains(frame) && frame instanceof MessageDialog && frame.isShowing();
		assertTrue(dialog, "a message for no open window gets its own dialog");

		ConfigNode cards = message("REMOVE_ALL_HAND_CARDS");
		cards.putString("GAME_ID", "T2");
		assertFalse(dispatch(cards), "nothing takes a command for no open window");
	}

	@Test
	void sceneBuilderPlacesGroupsBlocksTextsImagesKeyframesRemovalsSoundsAndArcs() throws Exception
	{
		CardTableWindow window = openTable();
		ConfigNode turn = message("TURN_CHANGES");
		ConfigNode group = turn.createNode("GROUP");
		place(group.createNode("BASE_COMPONENT"), 300, 100, 100);
		group.createNode("GROUP_MEMBERS").getList("COMPONENT_ID").addAll(List.of(Short.valueOf((short) 301), Short.valueOf((short) 302)));
		ConfigNode block = turn.createNode("TEXT_LABEL");
		place(block.createNode("BASE_COMPONENT"), 301, 0, 0);
		block.createNode("TRANSPARENT_COLOR").put("OPACITY", Byte.valueOf((byte) 100));
		size(block.createNode("MAX_DIMENSIONS"), 200, 20);
		ConfigNode text = turn.createNode("FILL_TEXT_LABEL");
		text.put("COMPONENT_ID", Short.valueOf((short) 301));
		text.putString("TEXT", "Hallo");
		image(turn.createNode("ZIMAGE"), 302, 10, 20, "17");
		image(turn.createNode("ZIMAGE"), 303, 0, 0, "");
		ConfigNode animation = turn.createNode("ANIMATE_COMPONENT");
		animation.createNode("MAIN_COMPONENT").put("COMPONENT_ID", Short.valueOf((short) 302));
		animation.createNode("ADDITIONAL_COMPONENTS").getList("COMPONENT_ID").add(Short.valueOf((short) 303));
		for (int step = 0; step < 2; step++)
		{
			ConfigNode keyframe = animation.createNode("ANIMATION_STEP");
			keyframe.putInt("TIME_MILLIS", 100 * step);
			ConfigNode position = keyframe.createNode("POSITION");
			position.put("POS_X", Short.valueOf((short) (40 + step)));
			position.put("POS_Y", Short.valueOf((short) 50));
			position.put("SCALE", Float.valueOf(1.0f));
		}
		ConfigNode removal = turn.createNode("DELAYED_REMOVE_COMPONENT");
		removal.put("COMPONENT_ID", Short.valueOf((short) 303));
		removal.putInt("TIME_MILLIS", 300);
		ConfigNode sound = turn.createNode("SOUND");
		sound.putString("FILENAME", "ding.wav");

		assertFalse(dispatch(turn));
		assertEquals("300", window.getSprite(301).getParentName(), "the block stands in its group");
		assertTrue(window.getSprite(301).getWidth() > 0, "the block shows its text");
		assertEquals("300", window.getSprite(302).getParentName());
		assertEquals("17", window.getSprite(302).getAction());
		assertEquals(41, window.getSprite(302).getState().x, "the last keyframe");
		assertEquals(41, window.getSprite(303).getState().x, "the additional component moves along");
		Tween groupState = window.getSprite(300).getState();
		ConfigNode cut = message("TURN_CHANGES");
		ConfigNode arc = cut.createNode("PIE_CUTOUT");
		arc.put("COMPONENT_ID", Short.valueOf((short) 300));
		ConfigNode angles = arc.createNode("ANGLE_ANIMATION");
		angles.createNode("START_ANGLE").put("ANGLE", Float.valueOf(0.25f));
		angles.createNode("END_ANGLE").put("ANGLE", Float.valueOf(0.75f));
		assertFalse(dispatch(cut));
		assertNotSame(groupState, window.getSprite(300).getState(), "the arc cuts the group");
		await("the sound", () -> browser.sounds.contains("/pics/ding.wav"));
		await("the delayed removal", () -> window.getSprite(303) == null);
	}

	@Test
	void handStaysSortedAndOnlyPlayableCardsRise() throws Exception
	{
		CardTableWindow window = openTable();
		for (int[] deal : new int[][] { { 20, 3, 11 }, { 7 } })
		{
			ConfigNode cards = message("ADD_HAND_CARDS");
			ConfigNode faces = cards.createNode("ADD_HAND_CARDS_IMGS1"), marks = cards.createNode("ADD_HAND_CARDS_IMGS2");
			for (int value : deal)
			{
				image(faces.createNode("ZIMAGE"), 2000 + value, 0, 0, String.valueOf(value));
				image(marks.createNode("ZIMAGE"), 3000 + value, 0, 0, String.valueOf(value));
				cards.getList("SORT_INDEX").add(Short.valueOf((short) value));
				cards.getList("TIME_MILLIS").add(Integer.valueOf(50));
			}
			onEdt(() -> handler.dispatch(cards));
		}
		List<Integer> values = new ArrayList<>();
		for (Object card : window.cards)
			values.add((Integer) ((Object[]) card)[1]);
		assertEquals(List.of(3, 7, 11, 20), values);

		ConfigNode active = message("SET_ACTIVE_CARDS");
		active.getList("SORT_INDEX").add(Short.valueOf((short) 11));
		onEdt(() -> handler.dispatch(active));
		Thread.sleep(1500);
		onEdt(() -> window.canvas.paintImmediately(window.canvas.getBounds()));
		for (int value : new int[] { 3, 11 })
		{
			BaseComponent face = window.getSprite(3000 + value);
			String card = face.getParentName();
			java.awt.Point point = GameSupport.pointOn(window.canvas, face, sprite -> card.equals(sprite.getParentName()));
			onEdt(() -> window.updateHover(point));
			assertEquals(value == 11 ? 2 : -1, window.hoverIndex, "only a playable card rises: " + value);
		}

		onEdt(() -> handler.dispatch(message("REMOVE_ALL_HAND_CARDS")));
		assertTrue(window.cards.isEmpty());
	}

	@Test
	void modulesOfOnePortShareOneSessionUntilTheLastLeaves() throws Exception
	{
		GameServer server = new GameServer(0, "RalleDor");
		server.start();
		try
		{
			String key = "game_session_" + server.getPort();
			assertTrue(client.openGame("ralledor.RalleDorModule", "RalleDor", room, null, GameSupport.params(server.getPort(), "anna")));
			ServerLink shared = (ServerLink) client.find(key);
			assertTrue(client.openGame("ralledor.RalleDorModule", "Zweiter Tisch", room, null, GameSupport.params(server.getPort(), "anna")));
			assertSame(shared, client.find(key));
			AbstractConnector first = shared.getFactory("RalleDor"), second = shared.getFactory("Zweiter Tisch");
			assertSame(first.session, second.session);

			first.disconnect();
			assertFalse(shared.isExpired(), "another module still plays");
			second.disconnect();
			await("the session ends with the last module", () -> shared.isExpired() && client.find(key) == null);

			client.sessionKey = "key-2";
			assertTrue(client.openGame("ralledor.RalleDorModule", "RalleDor", room, null, GameSupport.params(server.getPort(), "bert")));
			assertNotSame(shared, client.find(key), "a new login opens a new session");
		}
		finally
		{
			server.close();
		}
	}

	@Test
	void soundGatesFollowTheToggleFlagsTheWindowFocusAndTheStop() throws Exception
	{
		boolean[] flag = { true };
		JFrame unfocused = new JFrame();
		assertFalse(new WindowFocusGate(flag, unfocused).isReady(), "no sound for a window without the focus");
		SoundHandle loop = new SoundHandle(flag);
		assertTrue(loop.isReady());
		flag[0] = false;
		assertFalse(loop.isReady());
		flag[0] = true;
		loop.setStopped(true);
		assertFalse(loop.isReady());

		CardTableWindow window = openTable();
		window.modeB[0] = false;
		window.playLoop(1, "off.wav", 0);
		// a sound without a gate after it: once it has played, the first one's gate was asked
		window.canvas.playSound(browser.getAudioClip(new java.net.URL("http://127.0.0.1/pics/mark.wav")), 0, "mark");
		await("the sound after it", () -> browser.sounds.contains("/pics/mark.wav"));
		window.modeB[0] = true;
		window.playLoop(2, "stopped.wav", 300);
		window.stopLoop();
		window.playLoop(3, "on.wav", 0);
		await("the loop sound", () -> browser.sounds.contains("/pics/on.wav"));
		Thread.sleep(500);
		assertFalse(browser.sounds.contains("/pics/off.wav"));
		assertFalse(browser.sounds.contains("/pics/stopped.wav"));
	}
}
