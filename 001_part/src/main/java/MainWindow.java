/*
 * Builds the main window: a frame whose title comes from a decoded string, holding a black
 * 1008×691 canvas with four image items and one text item on it. The constructor also stores the
 * frame and the shared UiContext instance in the caller's table. fitFrame pins the canvas to one
 * size, shows the frame, then shrinks the frame to the screen while keeping the aspect ratio. It
 * adds an AspectRatioResizer only when the screen is smaller than the canvas. Callers drive
 * animation through tick, which forwards the time to the canvas.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class MainWindow {

	// ========================================================================

	private final AppContext client;
	private Canvas canvas;

	// ========================================================================

	public MainWindow(AppContext client, Hashtable data) {
		this.client = client;
		final JFrame container = new JFrame(StringDecoder.decode(17439));
		// After construction, the caller's table holds both the frame and the UiContext instance,
		// each under a decoded key.
		data.put(StringDecoder.decode(17451), container);
		data.put(
			StringDecoder.decode(17463),
			UiContext.getInstance());
		canvas = new Canvas(client, 1008, 691, 50);
		canvas.setVirtualSize(1008, 691);
		canvas.setBackground(Color.black);
		addButtons(canvas);
		fitFrame(container, canvas, 1008, 691, true);
	}

	// ========================================================================

	public static void fitFrame(
			final JFrame frame,
			final Canvas canvas,
			final int width,
			final int height,
			final boolean allowResize) {
		((Component) canvas).setSize(new Dimension(width, height));
		((JComponent) canvas).setPreferredSize(new Dimension(
				width,
				height));
		((JComponent) canvas).setMinimumSize(new Dimension(
				width,
				height));
		((JComponent) canvas).setMaximumSize(new Dimension(
				width,
				height));
		final Container pane = frame.getContentPane();
		pane.setBackground(Color.BLACK);
		pane.add(canvas);
		final Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();

		// Resizing, scaling and stretching are all switched on only when the screen is narrower or
		// shorter than the requested canvas; otherwise the window stays fixed at full size.
		final boolean resizable = (sd.width < width) || (sd.height < height);
		frame.setResizable(resizable);
		canvas.setScaleEnabled(resizable);
		canvas.setStretchEnabled(resizable);
		if (allowResize)
			frame.pack();
		frame.setVisible(true);

		// Shrinks to the screen one side at a time, keeping the ratio with integer division; e.g.
		// an 800×600 screen gives h = 691*800/1008 = 548 and w = 800, and the height check then
		// leaves 800×548.
		int w = width, h = height;
		if (sd.width < w) {
			h = (h * sd.width) / w;
			w = sd.width;
		}
		if (sd.height < h) {
			w = (w * sd.height) / h;
			h = sd.height;
		}

		// Insets are read after setVisible, once the frame is shown and its decorations are known,
		// so the outer size is the canvas size plus borders.
		Insets fi = frame.getInsets();
		Dimension d = new Dimension(w + fi.left + fi.right, h + fi.top + fi.bottom);
		frame.setSize(d);
		frame.setMaximumSize(d);

		// The resizer is added only when the window is resizable and the caller allowed resizing.
		if (resizable && allowResize)
			frame.addComponentListener(new AspectRatioResizer(frame, canvas));
	}

	// ========================================================================

	private final void addButtons(Canvas canvas) {
		addImageButton(0, 504, 345, StringDecoder.decode(17337));
		addImageButton(1, 504, 285, StringDecoder.decode(17356));
		addImageButton(2, 504, 360, StringDecoder.decode(17377));
		addImageButton(3, 504, 435, StringDecoder.decode(17403));
		addTextButton(4, 504, 400, StringDecoder.decode(17423));

	}

	private final void addTextButton(int buttonId, int x, int y, String text) {
		final CanvasItem item = new TextRenderer(
				buttonId,
				text,
				12,
				1,
				Color.white,
				Color.black);
		item.setPlacement(new Placement(x, y));
		canvas.addItem(item);
	}

	private final void addImageButton(int buttonId, int x, int y, String icon) {
		final CanvasItem item = new ImageWidget(
				buttonId,
				loadImage(icon),
				null, null, null);
		item.setPlacement(new Placement(x, y));
		canvas.addItem(item);
	}

	/**
	 * Builds the resource path by prefixing the decoded base path to the icon name, then takes the
	 * Image from the wrapper that the client returns.
	 */
	private final Image loadImage(String icon) {
		return client.getImageResource(new StringBuffer(StringDecoder.decode(17320))
			.append(icon).toString())
			.getImage();
	}

	// ========================================================================

	public void tick(long t) {
		// Passes the time straight to the canvas; this window keeps no timing state of its own.
		canvas.tick(t);
	}

	// ========================================================================
}
