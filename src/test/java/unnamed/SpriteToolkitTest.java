package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.field;
import static unnamed.ChatSupport.onEdt;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The sprite toolkit (012): a SpritePanel in a real window, its sprites, keyframes, mouse, keys and sounds. */
class SpriteToolkitTest
{
	private static final Color BACKGROUND = new Color(40, 40, 40);

	/** An image the sprites draw, over a BufferedImage. */
	static final class Picture implements ImageSource
	{
		final BufferedImage image;

		Picture(int width, int height, Color color)
		{
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, width, height);
			g.dispose();
		}

		public Image getImage()
		{
			return image;
		}

		public int getWidth(ImageObserver observer)
		{
			return image.getWidth();
		}

		public int getHeight(ImageObserver observer)
		{
			return image.getHeight();
		}
	}

	/** The client: draws the next frame when one is wanted and gives TextButton its slices, 6x6, by base name. */
	static final class Host implements FrameListener
	{
		final List<Throwable> errors = new ArrayList<>();
		/** How many frames the panel has asked for. */
		volatile int frames;

		public ImageSource loadImage(String name)
		{
			boolean lit = name.startsWith("buttons/lit");
			String slice = name.substring(name.length() - 6, name.length() - 4);
			int shade = slice.equals("mc") ? 2 : slice.indexOf('c') >= 0 || slice.charAt(0) == 'm' ? 1 : 0;
			int value = 80 + 80 * shade;
			return new Picture(6, 6, lit ? new Color(0, value, 0) : new Color(0, 0, value));
		}

		public void frameRendered(SpritePanel panel, float millis)
		{
			panel.repaint();
			frames++;
		}

		public void reportError(String message, Throwable error, Object context)
		{
			errors.add(error);
		}
	}

	private final Host host = new Host();
	private JFrame frame;
	private SpritePanel panel;

	/** A panel of the design size 200x150 shown in a window at twice that size. */
	private SpritePanel open() throws Exception
	{
		onEdt(() -> {
			panel = new SpritePanel(host, 200, 150);
			panel.setBackground(BACKGROUND);
			panel.setFixedSize(400, 300);
			frame = new JFrame();
			frame.setUndecorated(true);
			frame.add(panel);
			frame.pack();
			frame.setLocation(0, 0);
			frame.setVisible(true);
		});
		await("the window is shown", () -> panel.isShowing() && colorAt(10, 10).equals(BACKGROUND));
		return panel;
	}

	@AfterEach
	void close() throws Exception
	{
		if (frame != null)
			onEdt(() -> {
				panel.release();
				frame.dispose();
			});
		assertTrue(host.errors.isEmpty(), "painting failed: " + host.errors);
	}

	/** The colour the screen shows at a point of the design size (the panel's pixel at twice the point). */
	private Color colorAt(int x, int y)
	{
		Point origin = panel.getLocationOnScreen();
		return robot().getPixelColor(origin.x + 2 * x, origin.y + 2 * y);
	}

	private static Robot robot()
	{
		try
		{
			return new Robot();
		}
		catch (java.awt.AWTException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Moves the real mouse to a point of the design size. */
	private void mouseTo(int x, int y) throws Exception
	{
		Point origin = panel.getLocationOnScreen();
		Robot robot = robot();
		robot.mouseMove(origin.x + 2 * x, origin.y + 2 * y);
		robot.waitForIdle();
	}

	/** Whether the screen shows the colour somewhere in an area of the design size. */
	private boolean shows(Rectangle area, Color colour)
	{
		Point origin = panel.getLocationOnScreen();
		BufferedImage shot = robot().createScreenCapture(new Rectangle(origin.x + 2 * area.x, origin.y + 2 * area.y, 2 * area.width, 2 * area.height));
		for (int x = 0; x < shot.getWidth(); x++)
			for (int y = 0; y < shot.getHeight(); y++)
				if (shot.getRGB(x, y) == colour.getRGB())
					return true;
		return false;
	}

	/** How many pixels of an area of the design size show a colour that passes the test. */
	private int count(Rectangle area, java.util.function.Predicate<Color> test)
	{
		Point origin = panel.getLocationOnScreen();
		BufferedImage shot = robot().createScreenCapture(new Rectangle(origin.x + 2 * area.x, origin.y + 2 * area.y, 2 * area.width, 2 * area.height));
		int found = 0;
		for (int x = 0; x < shot.getWidth(); x++)
			for (int y = 0; y < shot.getHeight(); y++)
				if (test.test(new Color(shot.getRGB(x, y))))
					found++;
		return found;
	}

	private static boolean near(Color color, int red, int green, int blue)
	{
		return Math.abs(color.getRed() - red) < 12 && Math.abs(color.getGreen() - green) < 12 && Math.abs(color.getBlue() - blue) < 12;
	}

	private static ColorBox box(int layer, String name, Color color, int width, int height, int x, int y)
	{
		ColorBox box = new ColorBox(layer, name, color, width, height, null);
		box.setTween(new Tween(x, y));
		return box;
	}

	/** Prepares and paints a panel of 200x150 off screen, drawn at an offset as Swing's back buffers do. */
	private static SpritePanel paintOffScreen(SpritePanel panel)
	{
		panel.setSize(200, 150);
		BufferedImage image = new BufferedImage(260, 220, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.translate(30, 40);
		panel.paint(g);
		g.dispose();
		return panel;
	}

	private static RenderContext frameAt(long time)
	{
		Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
		return new RenderContext(g, null, Integer.MIN_VALUE, Integer.MIN_VALUE, false, time, new HashMap());
	}

	@Test
	void colourBoxesShowScaledToTheWindow() throws Exception
	{
		open();
		ColorBox label = box(3, "label", Color.blue, 20, 10, 150, 40);
		ColorBox backdrop = new ColorBox(2, "backdrop", Color.green, 0, 0, label);
		backdrop.setParentName("label");
		BackgroundBox painted = new BackgroundBox(1, "painted", 30, 20, (g, x, y, w, h) -> {
			g.setColor(Color.magenta);
			g.fillRect(x, y, w, h);
		});
		painted.setTween(new Tween(40, 100));
		onEdt(() -> {
			panel.addSprite(box(1, "red", Color.red, 40, 20, 40, 40));
			panel.addSprite(label);
			panel.addSprite(backdrop);
			panel.addSprite(painted);
		});

		await("the red box", () -> colorAt(40, 40).equals(Color.red));
		assertEquals(Color.red, colorAt(21, 31));
		assertEquals(BACKGROUND, colorAt(19, 40), "the box ends at its width");
		assertEquals(Color.blue, colorAt(150, 40));
		assertTrue(near(colorAt(137, 40), 20, 148, 20), "half-transparent backdrop 4 px left of the label: " + colorAt(137, 40));
		assertTrue(near(colorAt(150, 33), 20, 148, 20), "and 3 px above it: " + colorAt(150, 33));
		assertEquals(BACKGROUND, colorAt(150, 31));
		assertEquals(Color.magenta, colorAt(40, 100));
	}

	@Test
	void tiledAndBandedImagesShowScaledToTheWindow() throws Exception
	{
		open();
		TiledImage tiles = new TiledImage(1, "tiles", new Picture(10, 10, Color.yellow), 3, 2, 2, 2);
		tiles.setTween(new Tween(40, 80));
		ImageBand band = new ImageBand(1, "band", new ImageSource[] { new Picture(5, 2, Color.red), new Picture(1, 2, Color.white),
				new Picture(5, 2, Color.blue) }, 60, 10);
		band.setTween(new Tween(140, 80));
		onEdt(() -> {
			panel.addSprite(tiles);
			panel.addSprite(band);
		});

		await("the tiles", () -> colorAt(26, 71).equals(Color.yellow));
		assertEquals(Color.yellow, colorAt(38, 83), "the tile of the second row and column");
		assertEquals(BACKGROUND, colorAt(36, 75), "the gap between the columns");
		assertEquals(BACKGROUND, colorAt(26, 81), "the gap between the rows");
		assertEquals(Color.yellow, colorAt(56, 90), "the third column, beyond the width the gaps leave out");
		assertEquals(Color.red, colorAt(112, 80));
		assertEquals(Color.white, colorAt(140, 80), "the middle image stretched over the rest");
		assertEquals(Color.blue, colorAt(168, 76));
		assertEquals(BACKGROUND, colorAt(171, 80));
	}

	@Test
	void nineSliceTextButtonShowsItsSlicesAroundTheText() throws Exception
	{
		open();
		TextButton.setResourceLoader(host);
		TextButton button = new TextButton(1, "ok", "plain", "lit", 30, 8, "OK", 12, Color.white, Color.black, "ok");
		button.setTween(new Tween(100, 75));
		panel.addSprite(button);
		int left = 100 - button.getWidth() / 2;

		await("the button", () -> colorAt(left + 1, 61).equals(new Color(0, 0, 80)));
		assertEquals(new Color(0, 0, 80), colorAt(left + button.getWidth() - 2, 88), "corner");
		assertEquals(new Color(0, 0, 160), colorAt(left + 10, 61), "top edge, stretched");
		assertEquals(new Color(0, 0, 160), colorAt(left + 2, 75), "left edge, stretched");
		assertEquals(new Color(0, 0, 240), colorAt(left + 8, 75), "centre");
		assertTrue(shows(new Rectangle(left + 12, 62, button.getWidth() - 24, 26), Color.white), "the text in the middle");
		assertTrue(shows(new Rectangle(left + 12, 62, button.getWidth() - 24, 26), Color.black), "with its halo");
		assertTrue(button.getWidth() > 2 * 6 + 2 * 8, "the text, two corners and the padding make the width");
	}

	@Test
	void drawLabelCentresTheTextInItsHalo()
	{
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		TextButton.drawLabel(new RenderContext(image.createGraphics(), null, 0, 0, false, 0L, new HashMap()), "Wald", 50, 25, 1, 14,
				true, false, Color.white, Color.red);
		int left = 100, right = 0, red = 0;
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 40; y++)
				if (image.getRGB(x, y) == Color.white.getRGB())
				{
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
				else if (image.getRGB(x, y) == Color.red.getRGB())
					red++;
		assertEquals(50, (left + right) / 2.0, 3, "centred on x");
		assertTrue(red > 0, "the halo");
	}

	@Test
	void aScrollPaneOfChatTextShowsInTheCanvas() throws Exception
	{
		open();
		DocumentPanel view = new DocumentPanel(new AppController(), 100, 1000, false, false, false);
		ScrollPane chat = new ScrollPane(1, host, panel, "chat", 160, 60, view);
		chat.setTween(new Tween(100, 75));
		panel.addSprite(chat);
		view.showText("_Willkommen_ im \u00b0R\u00b0Chat\u00a7 und \u00b0>Klick mich|/hallo<\u00b0");

		await("the red word is painted in the pane", () -> count(new Rectangle(20, 45, 160, 60), c -> c.getRed() > 180 && c.getGreen() < 80 && c.getBlue() < 80) > 10);
		assertEquals(0, count(new Rectangle(0, 0, 200, 44), c -> c.getRed() > 180 && c.getGreen() < 80), "nothing above the pane");
	}

	@Test
	void hoverAndPressChangeTheButton() throws Exception
	{
		open();
		TextButton.setResourceLoader(host);
		TextButton button = new TextButton(1, "ok", "plain", "lit", 30, 8, "OK", 12, Color.white, null, "ok");
		button.setTween(new Tween(100, 75));
		panel.addSprite(button);
		int left = 100 - button.getWidth() / 2;
		mouseTo(10, 10);
		await("the button", () -> colorAt(left + 8, 75).equals(new Color(0, 0, 240)));

		mouseTo(left + 4, 70);
		await("hover shows the lit slices", () -> colorAt(left + 8, 75).equals(new Color(0, 240, 0)));
		assertEquals(new Color(0, 80, 0), colorAt(left + 1, 61), "lit corner at the top");

		robot().mousePress(InputEvent.BUTTON1_DOWN_MASK);
		try
		{
			await("pressing moves the slices down", () -> colorAt(left + 1, 61).equals(BACKGROUND));
			assertEquals(new Color(0, 80, 0), colorAt(left + 1, 62));
		}
		finally
		{
			robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		await("released", () -> colorAt(left + 1, 61).equals(new Color(0, 80, 0)));
		mouseTo(10, 10);
		await("the mouse left", () -> colorAt(left + 8, 75).equals(new Color(0, 0, 240)));
	}

	@Test
	void clickSendsTheButtonsActionToTheListener() throws Exception
	{
		open();
		TextButton.setResourceLoader(host);
		TextButton button = new TextButton(1, "ok", "plain", null, 30, 8, "OK", 12, Color.white, null, "accept");
		button.setTween(new Tween(100, 75));
		List<String> actions = new CopyOnWriteArrayList<>();
		panel.setActionListener(e -> actions.add(e.getActionCommand()));
		onEdt(() -> {
			panel.addSprite(button);
			panel.addSprite(box(2, "cover", Color.red, 20, 20, 30, 30));
		});
		await("the button", () -> colorAt(100, 70).equals(new Color(0, 0, 240)));

		mouseTo(30, 30);
		robot().mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		mouseTo(100, 65);
		robot().mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		await("the click reached the listener", () -> actions.size() == 1);
		assertEquals(List.of("accept"), actions, "the box without an action sent nothing");
		assertSame(button, panel.spritesAtSortedBy(200, 130, "accept").get(0));
	}

	@Test
	void countingLabelCountsOncePerSecond() throws Exception
	{
		open();
		CountingLabel label = new CountingLabel(1, 5, 3, 20, Font.BOLD, Color.white, Color.black);
		label.setTween(new Tween(100, 75));
		assertEquals(5, field(label, "value"));
		panel.addSprite(label);
		long start = System.currentTimeMillis();

		await("the count", () -> shows(new Rectangle(90, 65, 20, 20), Color.white));
		await("down to 4", () -> field(label, "value").equals(4));
		await("down to 3", () -> field(label, "value").equals(3));
		assertTrue(System.currentTimeMillis() - start >= 1900, "a step a second");
		Thread.sleep(1200);
		assertEquals(3, field(label, "value"), "it stops at its target");
		assertEquals("3", field(label, "text"));
		int frames = host.frames;
		Thread.sleep(500);
		assertEquals(frames, host.frames, "the settled canvas asks for no more frames");
	}

	@Test
	void embeddedSwingComponentsTakeClicksAndKeys() throws Exception
	{
		open();
		List<String> clicks = new CopyOnWriteArrayList<>();
		JButton button = new JButton("Los");
		button.setBounds(120, 100, 60, 30);
		button.addActionListener(e -> clicks.add(e.getActionCommand()));
		FocusTarget[] field = new FocusTarget[1];
		onEdt(() -> {
			panel.addComponents(new Component[] { button });
			field[0] = (FocusTarget) panel.addTextField(2, "input", "", 12, 100, 20, new Tween(60, 40), true);
		});
		await("the text field", () -> colorAt(60, 40).equals(Color.white));

		for (char c : "Hallo".toCharArray())
			onEdt(() -> panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
		assertEquals("Hallo", field[0].getText());

		mouseTo(150, 115);
		robot().mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		await("the button was clicked", () -> clicks.equals(List.of("Los")));

		onEdt(() -> panel.removeSpriteByName("input"));
		onEdt(() -> panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '!')));
		assertEquals("Hallo", field[0].getText(), "a removed field gets no more keys");
	}

	@Test
	void spritesAnimateAlongTheirKeyframesInTheWindow() throws Exception
	{
		open();
		ColorBox box = box(1, "box", Color.orange, 10, 10, 20, 20);
		box.animate(new Tween(600, 180, 20));
		box.animate(new Tween(600, 180, 130));
		panel.addSprite(box);

		List<Point2D> path = new ArrayList<>();
		Point2D end = new Point2D.Double(360, 260);
		await("at the last keyframe, in panel pixels", () -> path.add(box.getLocation()) && end.equals(box.getLocation()));
		assertTrue(path.stream().anyMatch(p -> p.getX() > 60 && p.getX() < 340 && p.getY() == 40), "moving right: " + path);
		assertTrue(path.stream().anyMatch(p -> p.getX() == 360 && p.getY() > 60 && p.getY() < 240), "then down: " + path);
		await("shown there", () -> colorAt(180, 130).equals(Color.orange));
		assertEquals(BACKGROUND, colorAt(20, 20));
		assertFalse(box.needsRepaint(), "no more frames once the keyframes are reached");
	}

	@Test
	void keyframesAreInterpolatedOverTheirDuration()
	{
		ColorBox box = box(1, "box", Color.red, 10, 10, 0, 0);
		box.animate(new Tween(1000, 100, 50));
		box.animate(new Tween(100, 100, 50, 1.0f, 0.0f, (byte) 0, true));
		long t0 = 1_000_000_000L;
		for (long[] step : new long[][] { { 0, 0, 0 }, { 250, 25, 13 }, { 500, 50, 25 }, { 1000, 100, 50 } })
		{
			RenderContext frame = frameAt(t0 + step[0] * 1_000_000L);
			box.prepare(frame, false);
			box.render(frame);
			assertEquals(new Point2D.Double(step[1], step[2]), box.getLocation(), "at " + step[0] + " ms");
		}
		assertTrue(box.needsRepaint());
		assertFalse(box.isFinished());
		RenderContext fading = frameAt(t0 + 1050 * 1_000_000L);
		box.prepare(fading, false);
		assertEquals(0.5f, fading.getAlpha(), 0.01f, "half way to the transparent keyframe");
		box.prepare(frameAt(t0 + 1100 * 1_000_000L), false);
		assertTrue(box.isFinished(), "a persistent keyframe ends the sprite once reached");
		assertTrue(new Tween(0, 0, 0, 1.0f, 0.0f, (byte) 0, true).isEmpty());

		ColorBox moving = box(1, "moving", Color.red, 10, 10, 0, 0);
		moving.animate(new Tween(1000, 100, 0));
		long now = System.nanoTime();
		RenderContext frame = frameAt(now - 500_000_000L);
		moving.prepare(frame, false);
		moving.render(frame);
		moving.setTween(new Tween(1000, 100, 100));
		frame = frameAt(now);
		moving.prepare(frame, false);
		moving.render(frame);
		assertEquals(50, moving.getLocation().getX(), 2, "a new state is reached from where the sprite is");
		assertEquals(0, moving.getLocation().getY(), 2);
	}

	@Test
	void hitTestingFollowsTheTransformsOfSpriteAndParent()
	{
		SpritePanel panel = new SpritePanel(null, 200, 150);
		panel.putNamedSprite("anchor", null);
		panel.getSprite("anchor").setTween(new Tween(50, 0));
		ColorBox box = new ColorBox(1, "turned", Color.red, 20, 10, null);
		box.setParentName("anchor");
		box.setTween(new Tween(0, 80, 70, 2.0f, 0.25f, (byte) -1, false));
		panel.addSprite(box);
		assertFalse(box.contains(130, 70), "nothing is hit before it is drawn");
		paintOffScreen(panel);

		assertTrue(box.contains(130, 70), "the centre, moved by the parent");
		assertTrue(box.contains(130, 88), "turned a quarter and doubled: 20 wide, 40 high");
		assertFalse(box.contains(145, 70), "not where it would be unturned");
		assertFalse(box.contains(130, 91));
		assertEquals(130, box.getLocation().getX(), 0.001);

		box.setShape(new java.awt.geom.Ellipse2D.Double(-10, -5, 20, 10));
		assertFalse(box.contains(121, 61), "a corner outside its shape");
		assertTrue(box.contains(130, 61));
	}

	@Test
	void imageTransparencyDecidesTheHit()
	{
		Picture picture = new Picture(10, 10, Color.red);
		Graphics2D g = picture.image.createGraphics();
		g.setComposite(java.awt.AlphaComposite.Clear);
		g.fillRect(5, 0, 5, 10);
		g.dispose();

		assertTrue(SpritePanel.hitTestImage(picture, new Point2D.Double(2, 5)));
		assertFalse(SpritePanel.hitTestImage(picture, new Point2D.Double(7.5, 5)));
		assertFalse(SpritePanel.hitTestImage(picture, new Point2D.Double(12, 5)), "outside the image");
		assertTrue(SpritePanel.hitTestImage(null, new Point2D.Double(12, 5)), "no image: the bounds decide");
	}

	@Test
	void childrenGoWithTheirParent()
	{
		SpritePanel panel = new SpritePanel(null, 200, 150);
		ColorBox parent = box(1, "parent", Color.red, 10, 10, 50, 50);
		ColorBox child = box(2, "child", Color.blue, 5, 5, 0, 0);
		child.setParentName("parent");
		panel.putNamedSprite("group", null);
		ColorBox member = box(2, "member", Color.blue, 5, 5, 0, 0);
		member.setParentName("group");
		panel.addSprite(parent);
		panel.addSprite(child);
		panel.addSprite(member);
		paintOffScreen(panel);
		assertSame(child, panel.getSprite("child"));

		panel.removeSprite(parent);
		panel.removeNamedSprite("group");
		paintOffScreen(panel);
		assertNull(panel.getSprite("child"), "dropped at the next frame");
		assertNull(panel.getSprite("member"));

		ColorBox leaving = box(1, "leaving", Color.red, 10, 10, 50, 50);
		ColorBox rider = box(2, "rider", Color.blue, 5, 5, 0, 0);
		rider.setParentName("leaving");
		panel.addSprite(leaving);
		panel.addSprite(rider);
		leaving.setTween(new Tween(0, 0, 0, 1.0f, 0.0f, (byte) 0, true));
		paintOffScreen(panel);
		paintOffScreen(panel);
		assertNull(panel.getSprite("leaving"), "removed after reaching its persistent keyframe");
		assertNull(panel.getSprite("rider"));
	}

	@Test
	void layersDecideTheOrderOfDrawingAndHitting() throws Exception
	{
		open();
		onEdt(() -> {
			panel.addSprite(box(5, "high", Color.red, 40, 40, 100, 75));
			panel.addSprite(box(1, "low", Color.blue, 60, 20, 100, 75));
			panel.addSprite(box(5, "later", Color.green, 10, 10, 115, 75));
		});

		await("drawn", () -> colorAt(100, 75).equals(Color.red));
		assertEquals(Color.blue, colorAt(75, 75), "the low box shows beside the high one");
		assertEquals(Color.green, colorAt(115, 75), "of one layer, the later sprite is on top");
		List<?> hits = panel.spritesAt(200, 150);
		assertEquals(List.of(panel.getSprite("high"), panel.getSprite("low")), hits);
		assertSame(panel.getSprite("later"), panel.spritesAt(230, 150).get(0));
	}

	@Test
	void timedSoundsPlayWhenTheirConditionHolds() throws Exception
	{
		SpritePanel panel = new SpritePanel(null, 200, 150);
		CountDownLatch played = new CountDownLatch(2);
		List<String> clips = new ArrayList<>();
		class Clip implements AudioClip
		{
			final String name;
			Clip(String name) { this.name = name; }
			public void play() { clips.add(name); played.countDown(); }
			public void loop() { }
			public void stop() { }
		}
		long start = System.nanoTime();
		panel.playSoundWith(new Clip("muted"), 50, "muted", () -> false);
		panel.playSoundWith(new Clip("gated"), 150, "gated", () -> true);
		panel.playSound(new Clip("plain"), 100, "plain");
		panel.playSound(new Clip("dropped"), 700, "dropped");

		assertTrue(played.await(5, TimeUnit.SECONDS));
		assertTrue(System.nanoTime() - start >= 150_000_000L, "played at its time");
		assertEquals(List.of("plain", "gated"), clips);
		panel.release();
		Thread.sleep(900);
		assertEquals(List.of("plain", "gated"), clips, "release drops the sounds not played yet");
	}
}
