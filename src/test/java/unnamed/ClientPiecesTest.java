package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import stubs.Browser;

/** The library pieces of 001, 005 and 009: their rules. */
class ClientPiecesTest
{
	@Test
	void stringBufferDataOutputWritesOneCharPerByte() throws Exception
	{
		StringBuffer buffer = new StringBuffer();
		StringBufferDataOutput out = new StringBufferDataOutput(buffer);
		out.write(new byte[] {'A', (byte) 0xE4});
		out.writeBoolean(true);
		out.writeShort(0x4142);
		out.writeUTF("\u00e4");
		assertEquals("A\u00e4\u0001AB\u0000\u0002\u00c3\u00a4", buffer.toString());
	}

	@Test
	void constraintLayoutReadsBoundsFromARectangleString()
	{
		java.awt.Panel panel = new java.awt.Panel(new ConstraintLayout(64, 0, 0));
		java.awt.Label one = new java.awt.Label(), all = new java.awt.Label(), odd = new java.awt.Label();
		panel.add(one, "x=7");
		panel.add(all, new java.awt.Rectangle(1, 2, 30, 40).toString());
		odd.setBounds(5, 6, 7, 8);
		panel.add(odd, "depth=3,x=9");    // an unknown key is passed over
		assertEquals(new java.awt.Rectangle(7, 0, 0, 0), one.getBounds());
		assertEquals(new java.awt.Rectangle(1, 2, 30, 40), all.getBounds());
		assertEquals(new java.awt.Rectangle(9, 6, 7, 8), odd.getBounds());
	}

	@Test
	void stringPackerGivesCanonicalCodesAndRefusesADuplicateWord() throws Exception
	{
		// an entry's char holds (word length - 1) * 21 + code length
		StringPacker packer = new StringPacker("\u0001a\u0002b\u002dEOF\u0003c");
		Field tree = StringPacker.class.getDeclaredField("codeTree");
		tree.setAccessible(true);
		Hashtable table = (Hashtable) tree.get(packer);
		assertEquals((1 << 24) + 0, table.get('a'));    // 0
		assertEquals((2 << 24) + 1, table.get('b'));    // 10, written low bit first
		assertEquals((3 << 24) + 7, table.get('c'));    // 111, after the end word's 110
		assertFalse(table.containsKey((short) 'E'), "the end word is no entry");
		RuntimeException e = assertThrows(RuntimeException.class, () -> new StringPacker("\u0001a\u0001a"));
		assertEquals("Duplicate word in code table: a", e.getMessage());
	}

	@Test
	void theListenerRegistryDispatchesByKeyAndForgetsCollectedListeners() throws Exception
	{
		List<Object> seen = new CopyOnWriteArrayList<>();
		ListenerRegistry registry = new ListenerRegistry();
		Condition first = message -> { seen.add("first " + message.getValue()); return false; };
		Condition second = message -> { seen.add("second " + message.getValue()); return true; };
		registry.register(new Object[] {"join"}, first);
		registry.register(new Object[] {"join", "leave"}, second);
		assertTrue(registry.dispatch(() -> "join"));
		assertEquals(List.of("first join", "second join"), seen);
		assertFalse(registry.test(() -> "quit"), "no listener for the key");

		registry.unregister(new Object[] {"join"}, second);
		seen.clear();
		assertFalse(registry.dispatch(() -> "join"));
		assertEquals(List.of("first join"), seen);

		// the registry holds its listeners weakly: one nothing else holds is dropped once collected
		registry.register(new Object[] {"leave"}, message -> { seen.add("gone"); return true; });
		first = null;
		second = null;
		for (int i = 0; i < 20; i++)
			System.gc();
		seen.clear();
		assertFalse(registry.dispatch(() -> "join"));
		assertFalse(registry.dispatch(() -> "leave"));
		assertEquals(List.of(), seen);
	}

	@Test
	void theLabelPaintersFrameAndUnderlayALabel() throws Exception
	{
		AppController app = new AppController();
		app.setStub(new Browser("codebase=src/main/webapp"));
		WaveImagePainter waves = new WaveImagePainter(app);
		AnimatedTextPainter frames = new AnimatedTextPainter(app);
		BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		int width = g.getFontMetrics().stringWidth("Hallo");
		// the frame's left end stands 12 pixels before x, at y, and the frame reaches 40 pixels past the text;
		// it shows at the first paint: its parts are loaded before they are drawn
		frames.paintLabelWithGap(g, "Hallo", "", 40, 10, 0, new Rectangle(0, 0, 100, 24));
		assertEquals(0xc08020, image.getRGB(28, 10) & 0xffffff);
		assertEquals(0xc08020, image.getRGB(40 + width + 27, 33) & 0xffffff);
		assertEquals(0xe0b040, image.getRGB(41, 20) & 0xffffff);
		assertEquals(0, image.getRGB(27, 20) & 0xffffff);
		assertEquals(0, image.getRGB(40 + width + 60, 20) & 0xffffff);

		// the waves show once their frames are loaded, clipped to the name
		for (int i = 0; i < 200 && !WaveImagePainter.ready; i++)
			Thread.sleep(50);
		ChatSupport.await("the waves are painted", () -> {
			waves.paintLabelCentered(g, "", "Anna", 150, 80, new Rectangle(0, 0, 280, 20));
			return new Color(image.getRGB(152, 75)).getBlue() > 150;
		});
		assertEquals(0, image.getRGB(150 + g.getFontMetrics().stringWidth("Anna") + 2, 75) & 0xffffff);
	}

	@Test
	void aRenderCanvasShowsTheFireUnderItsLock() throws Exception
	{
		FireEffect fire = new FireEffect(300, 100, 100, 2);
		List<Boolean> lock = new CopyOnWriteArrayList<>();
		java.awt.Frame frame = new java.awt.Frame();
		RenderCanvas[] canvas = new RenderCanvas[1];
		ChatSupport.onEdt(() -> {
			canvas[0] = new RenderCanvas((g, bounds, c) -> {
				fire.advance(30);
				g.setColor(Color.black);
				g.fillRect(0, 0, bounds.width, bounds.height);
				fire.draw(g, 0, bounds.height - fire.getHeight(), bounds.width);
			}, (c, busy) -> lock.add(busy));
			frame.setUndecorated(true);
			frame.add(canvas[0]);
			frame.setBounds(0, 0, 300, 160);
			frame.setVisible(true);
		});
		java.awt.Robot robot = new java.awt.Robot();
		try
		{
			// the bottom row burns at once; the flames climb from it into the 50 rows of the effect
			ChatSupport.await("the fire burns", () -> {
				canvas[0].repaint();
				Color bottom = robot.getPixelColor(150, 158), flames = robot.getPixelColor(150, 140);
				return bottom.getRed() > 200 && bottom.getGreen() > 200 && flames.getRed() > 200
					&& robot.getPixelColor(150, 100).equals(Color.black)    // nothing above the effect's height
					&& lock.size() >= 2;    // the robot may see a paint before it has ended
			});
			assertEquals(List.of(false, true), lock.subList(0, 2));
		}
		finally
		{
			ChatSupport.onEdt(frame::dispose);
		}
	}

	@Test
	void thePollingWorkerWaits300MillisecondsOrWhatThePollSetsButAtLeast4() throws Exception
	{
		List<Long> slow = new CopyOnWriteArrayList<>(), fast = new CopyOnWriteArrayList<>();
		PollingWorker slowWorker = new PollingWorker((PollTarget) (target, timeout) -> slow.add(System.nanoTime()), null);
		PollingWorker fastWorker = new PollingWorker((PollTarget) (target, timeout) -> { fast.add(System.nanoTime()); timeout[0] = 0; }, null);
		ChatSupport.await("two slow polls and 20 fast ones", () -> slow.size() >= 2 && fast.size() > 20);
		slowWorker.stopped = fastWorker.stopped = true;
		assertTrue((slow.get(1) - slow.get(0)) / 1000000 >= 299);
		for (int i = 1; i < 20; i++)
			assertTrue(fast.get(i) - fast.get(i - 1) >= 3900000L, "at least 4 ms between polls");

		// on the client, a failing poll is logged and the polling goes on
		List<Object> polled = new CopyOnWriteArrayList<>();
		PollTarget failing = (target, timeout) -> { polled.add(target); timeout[0] = 10; throw new IllegalStateException("kaputt"); };
		PollingWorker worker = new PollingWorker(new AppController(), failing);
		ChatSupport.await("it polls on", () -> polled.size() >= 3);
		worker.stopped = true;
		assertEquals(failing, polled.get(0));
	}

	@Test
	void aPendingRequestFetchesEachImageOnceAndRepaintsAllThatWaitForIt() throws Exception
	{
		List<String> fetched = new CopyOnWriteArrayList<>();
		List<Long> times = new CopyOnWriteArrayList<>();
		java.util.concurrent.CountDownLatch allSubmitted = new java.util.concurrent.CountDownLatch(1);
		AppController app = new AppController()
		{
			public void fetchResource(String name)
			{
				fetched.add(name);
				times.add(System.nanoTime());
				// the requests are all made before a fetch ends
				while (allSubmitted.getCount() > 0)
					Thread.onSpinWait();
				super.fetchResource(name);
			}
		};
		app.setStub(new Browser("codebase=src/main/webapp"));
		List<java.awt.Component> repainted = new CopyOnWriteArrayList<>();
		java.awt.Component[] views = new java.awt.Component[3];
		for (int i = 0; i < views.length; i++)
			views[i] = new java.awt.Canvas()
			{
				public void repaint(long time, int x, int y, int width, int height)
				{
					repainted.add(this);
				}
			};
		long submitted = System.nanoTime();
		PendingRequest.submit(app, "info_button.png", views[0]);
		PendingRequest.submit(app, "info_button.png", views[1]);
		PendingRequest.submit(app, "nav_back.png", views[2]);
		allSubmitted.countDown();
		ChatSupport.await("all are repainted", () -> repainted.size() == 3);
		assertEquals(List.of("info_button.png", "nav_back.png"), fetched);
		// the second fetch is due 15 ms (to the clock's millisecond) after the first request; the first has loaded its image to the end
		assertTrue(times.get(1) - submitted >= 14000000L);
		assertTrue((app.checkImage(app.loadImage("info_button.png").getImage(), null) & java.awt.image.ImageObserver.ALLBITS) != 0);
	}

	@Test
	void aMissingImageThroughThePageScriptEndsItsRequestAndTheNextOnItsSchedulerIsServed() throws Exception
	{
		CommunityRun run = new CommunityRun();
		run.beforeEach(null);
		try
		{
			Start app = (Start) run.browser("codebase=src/main/webapp").getFrame().getComponent(0);
			ChatSupport.await("the page's image cache", () -> app.jsImages != null);
			List<String> repainted = new CopyOnWriteArrayList<>();
			// the eight requests after the missing image go to the eight schedulers; the last one to the missing image's
			String[] names = { "gibtsnicht.png", "nav_back.png", "nav_back_down.png", "nav_back_off.png", "nav_back_over.png",
				"nav_forward.png", "nav_forward_down.png", "nav_forward_off.png", "nav_list_cap.png" };
			for (String name : names)
				PendingRequest.submit(app, name, new java.awt.Canvas()
				{
					public void repaint(long time, int x, int y, int width, int height)
					{
						repainted.add(name);
					}
				});
			ChatSupport.await("all are repainted", () -> repainted.size() == names.length);
			assertTrue((app.checkImage(app.loadImage("gibtsnicht.png").getImage(), null) & java.awt.image.ImageObserver.ERROR) != 0);
			assertTrue((app.checkImage(app.loadImage("nav_list_cap.png").getImage(), null) & java.awt.image.ImageObserver.ALLBITS) != 0);
			// asked for again once the client has let go of its images, the missing image ends at once
			app.pruneCaches();
			PendingRequest.submit(app, "gibtsnicht.png", new java.awt.Canvas()
			{
				public void repaint(long time, int x, int y, int width, int height)
				{
					repainted.add("again");
				}
			});
			ChatSupport.await("repainted again", () -> repainted.contains("again"));
		}
		finally
		{
			run.afterEach(null);
		}
	}

	@Test
	void theSplashFrameShowsItsPicturesAndTextAndATickDrawsItAgain() throws Exception
	{
		AppController app = new AppController();
		app.setStub(new Browser("codebase=src/main/webapp"));
		Hashtable table = new Hashtable();
		ResourceFrame[] splash = new ResourceFrame[1];
		ChatSupport.onEdt(() -> splash[0] = new ResourceFrame(app, table));
		JFrame frame = (JFrame) table.get("frame");
		try
		{
			SpritePanel view = ChatSupport.find(frame, SpritePanel.class);
			assertEquals(new Dimension(1008, 691), view.getSize());
			assertFalse(frame.isResizable(), "the screen holds the frame");
			java.awt.Robot robot = new java.awt.Robot();
			Point at = view.getLocationOnScreen();
			// the background, the logo, the progress bar and the footer (placeholders of one colour each), the text
			// white between the bar and the footer
			Rectangle textRow = new Rectangle(at.x + 454, at.y + 390, 100, 20);
			java.util.function.BooleanSupplier drawn = () -> {
				BufferedImage text = robot.createScreenCapture(textRow);
				boolean white = false;
				for (int x = 0; x < text.getWidth(); x++)
					white |= (text.getRGB(x, 10) & 0xffffff) == 0xffffff;
				return white && robot.getPixelColor(at.x + 100, at.y + 100).equals(new Color(0x203050))
					&& robot.getPixelColor(at.x + 504, at.y + 285).equals(new Color(0xe09030))
					&& robot.getPixelColor(at.x + 504, at.y + 360).equals(new Color(0x40b040))
					&& robot.getPixelColor(at.x + 504, at.y + 435).equals(new Color(0x808080));
			};
			ChatSupport.await("the splash is drawn", drawn);

			Runnable blackOut = () -> {
				Graphics g = view.getGraphics();
				g.setColor(Color.black);
				g.fillRect(0, 0, 1008, 691);
				g.dispose();
			};
			// again until it stays: a paint still pending from the loading draws the splash over it
			ChatSupport.await("the view is blacked out", () -> {
				java.awt.EventQueue.invokeLater(blackOut);
				return robot.getPixelColor(at.x + 504, at.y + 285).equals(Color.black);
			});
			ChatSupport.onEdt(() -> { });
			splash[0].advance(AppController.currentTime());
			ChatSupport.await("a tick draws the splash again", drawn);
		}
		finally
		{
			ChatSupport.onEdt(frame::dispose);
		}
	}

	@Test
	void aResizedFrameKeepsTheCanvasRatioUpToTheCanvasSize() throws Exception
	{
		JFrame frame = new JFrame();
		SpritePanel canvas = new SpritePanel(null, 1008, 691);
		ChatSupport.onEdt(() -> {
			frame.getContentPane().add(canvas);
			frame.addComponentListener(new AspectRatioResizer(frame, canvas));
			frame.setSize(800, 548);
			frame.setVisible(true);
		});
		try
		{
			// made lower, the frame takes the width of the canvas's ratio
			ChatSupport.onEdt(() -> frame.setSize(700, 300));
			ChatSupport.await("the ratio is kept", () -> canvas.getSize().equals(new Dimension(438, 300)));
			// made larger than the canvas, it is brought back to the canvas's size
			ChatSupport.onEdt(() -> frame.setSize(2000, 1000));
			ChatSupport.await("the canvas size is kept", () -> canvas.getSize().equals(new Dimension(1008, 691)));
		}
		finally
		{
			ChatSupport.onEdt(frame::dispose);
		}
	}

	@Test
	void aManagedWindowLaysItsBorderAroundItsFrameAndResizesWithIt() throws Exception
	{
		Browser browser = new Browser("codebase=src/main/webapp");
		java.awt.Frame desk = new java.awt.Frame();
		ManagedWindow[] window = new ManagedWindow[1];
		ChatSupport.onEdt(() -> {
			window[0] = new ManagedWindow("hilfe", "Hilfe", browser.open(), null, (byte) 0, null, false, Decoration.DEFAULT, "Hilfe");
			desk.setUndecorated(true);
			desk.setLayout(null);
			for (Component part : window[0].getComponents())
				desk.add(part);
			window[0].applyBounds(new Rectangle(20, 20, 300, 114));
			window[0].getFrame().setVisible(true);
			desk.setBounds(0, 150, 500, 300);    // below the browser's frame
			desk.setVisible(true);
		});
		Robot robot = new Robot();
		try
		{
			// the settings' 300x114 with the frame 6 pixels inside, the skin's border around it
			assertEquals(new Rectangle(26, 26, 288, 102), window[0].getFrame().getBounds());
			ChatSupport.await("the border is painted", () -> isBorder(robot, 22, 172) && isBorder(robot, 317, 230) && isBorder(robot, 160, 281));
			// the tall parts (the frame, the band behind it) stretch; the thin ones keep to the top or follow the bottom edge
			ChatSupport.onEdt(() -> window[0].resize(400, 200));
			Component[] parts = window[0].getComponents();
			assertEquals(new Rectangle(20, 20, 400, 6), parts[0].getBounds());
			assertEquals(new Rectangle(26, 26, 388, 188), parts[1].getBounds());
			assertEquals(new Rectangle(20, 214, 400, 6), parts[2].getBounds());
			assertEquals(new Rectangle(20, 26, 400, 188), parts[3].getBounds());
			ChatSupport.await("the border follows", () -> isBorder(robot, 417, 330) && isBorder(robot, 300, 367) && !isBorder(robot, 300, 281));
		}
		finally
		{
			ChatSupport.onEdt(() -> { desk.dispose(); browser.close(); });
		}
	}

	private static boolean isBorder(Robot robot, int x, int y)
	{
		Color color = robot.getPixelColor(x, y);    // the skin's placeholder pictures are 4a6a9a
		return color.getBlue() > 128 && color.getBlue() - color.getRed() > 60;
	}

	@Test
	void aManagedWindowsDeadlineAndTimingMarks() throws Exception
	{
		ManagedWindow window = new ManagedWindow("hilfe", "Hilfe", new AppController(), null, (byte) 0, null, false, null, "Hilfe");
		window.setDeadline(System.currentTimeMillis() - 5000);
		assertEquals(1, window.getRemainingTime(), "a deadline passed leaves 1 ms");
		window.scheduleAfter(10000);
		assertTrue(window.getRemainingTime() > 9000 && window.getRemainingTime() <= 10000);

		assertEquals(-1, window.getOpenDuration(), "not opened yet");
		window.markOpenStart();
		assertEquals(0, window.getOpenDuration(), "opening");
		window.markLoadStart();
		Thread.sleep(30);
		window.markOpenEnd();
		window.markLoadEnd();
		long open = window.getOpenDuration(), load = window.getLoadDuration();
		assertTrue(open >= 30 && load >= 30);
		Thread.sleep(30);
		window.markOpenStart();
		window.markOpenEnd();
		window.markLoadEnd();
		assertEquals(open, window.getOpenDuration(), "only the first marks count");
		assertEquals(load, window.getLoadDuration());
	}
}
