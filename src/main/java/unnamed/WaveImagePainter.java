/*
 * Paints a centered label as a clipped strip of tiled frame images instead of text; the other
 * label styles return false without drawing. Constructing an instance enqueues one task per entry
 * of delays on the host clock. Each task loads the frame for its delay, and the task with the
 * largest delay sets the static ready flag shared by every instance. Once that flag is set,
 * paintLabelCentered starts drawing.
 */
package unnamed;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class WaveImagePainter implements LabelPainter {
	AppController host;
	static volatile boolean ready = false;
	static long startTime = System.currentTimeMillis();
	static int[] offsets = { 0, -3, 5, -2, 1 };
	static int[] delays = { 0, 6000, 2000, 0, 3500 };

	public WaveImagePainter(AppController host) {
		this.host = host;
		scheduleFrames(host);
	}

	public boolean supportsShadow() {
		return false;
	}

	public boolean supportsRotation() {
		return true;
	}

	public boolean paintLabelWithGap(Graphics g, String label, String name,
			int x, int y, int gap, Rectangle bounds) {
		return false;
	}

	public boolean paintLabel(Graphics g, String label, String name, int x,
			int y, Rectangle bounds) {
		return false;
	}

	public boolean paintLabelCentered(Graphics g, String label, String name,
			int x, int y, Rectangle imageBounds) {
		// Before the frames are ready, the label counts as handled but nothing is drawn.
		if (!ready)
			return true;

		FontMetrics fm = (FontMetrics) DocumentPanel
				.getFontInfo(g.getFont())[0];
		int lineHeight = fm.getHeight();
		ImageWrapper imageinfo = getFrame(0);
		// The caller's clip is saved here and restored after drawing, because drawing is limited
		// to the name's width.
		Shape clip = g.getClip();

		int h = imageinfo.getImage().getHeight(null);
		int cy = y - lineHeight / 2 - h / 2 + fm.getDescent();
		int cx = x;
		int width = imageBounds.width;
		Rectangle clipRect = new Rectangle(cx, cy, fm.stringWidth(name), h);

		g.setClip(clipRect);

		// Narrow labels tile frame 0 in full-width steps; wider ones draw the pulsing, overlapping
		// variant in steps of two thirds of the width.
		if (clipRect.width < imageinfo.getImage().getWidth(null) * 1.5) {
			for (;;) {
				if (cx >= width) {
					g.drawImage(imageinfo.getImage(), cx, cy, null);
					break;
				}
				g.drawImage(imageinfo.getImage(), cx, cy, null);
				// Math.max keeps the loop advancing when the image width is 0 or -1 (not yet
				// known).
				cx += Math.max(1, imageinfo.getImage().getWidth(null));
			}

		} else {
			int i = 0;
			long cur = System.currentTimeMillis();
			for (;;) {
				if (cx >= width) {
					g.drawImage(imageinfo.getImage(), cx, cy, null);
					AppController.nativeSetAlpha(g, 1.0f);
					break;
				}
				// The index advances before drawing, so the first frame drawn uses delays[1] =
				// 6000 and offsets[1] = -3.
				i = (i + 1) % offsets.length;
				imageinfo = getFrame(delays[i]);
				// Alpha is 1.3 times |sin((now - startTime + delay) / 3000)|, capped at 1, so each
				// frame pulses with its own phase; for example, with no elapsed time and delay 0
				// it is 0.
				AppController.nativeSetAlpha(
						g,
						Math.min(
								1,
								1.3f * Math.abs((float) Math
										.sin((float) ((cur - startTime + delays[i])
												/ 3000.0)))));
				int cy2 = cy + offsets[i];
				g.drawImage(imageinfo.getImage(), cx, cy2, null);
				cx += Math.max(1, imageinfo.getImage().getWidth(null) * 2 / 3);
			}
		}

		g.setClip(clip);

		return true;
	}

	private class ExpiryTask extends ScheduledTask {
		boolean triggerTransformation = false;

		public ExpiryTask(long l, boolean triggerTransformation) {
			// The due time is in nanoseconds and the delay in milliseconds; the name carries the
			// delay so that run reloads the same frame.
			super(AppController.nativeTimeNanos() + l * 1000000, l + "");
			this.triggerTransformation = triggerTransformation;
		}

		public void run() {
			WaveImagePainter.this.getFrame(Long.parseLong(getName()));
			if (this.triggerTransformation)
				ready = true;
		}
	}

	final void scheduleFrames(AppController host) {
		// ready is static, so once any instance's last task has run, new instances schedule
		// nothing.
		if (ready)
			return;
		long lastTime = 0;
		for (int i = 0; i < offsets.length; i++)
			lastTime = Math.max(lastTime, delays[i]);
		// Only the task whose delay equals the maximum, 6000, sets ready.
		for (int i = 0; i < offsets.length; i++)
			host.clock
					.enqueue(new ExpiryTask(delays[i], delays[i] == lastTime));
	}

	private final ImageWrapper getFrame(long delay) {
		return loadFrame(host, delay);
	}

	private static ImageWrapper loadFrame(AppController host,
			long delay) {
		return host.loadImage(StringDecoder.decode(26236) + delay
				+ StringDecoder.decode(26294));
	}
}
