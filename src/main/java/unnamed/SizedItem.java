package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Hashtable;

/**
 * A picture that lives in a line of a document view for a while (a "sprite" of the chat markup):
 * "n:name|w:width|h:height|t:milliseconds". While its line is in view it is drawn there; when its
 * time is up, the view drops it.
 */
public class SizedItem {

	private static int lastId;

	private final int id;
	private final AppController app;
	private final String name;
	private final int width;
	private final int height;
	private final long lifetime;
	private long shownFor;
	private long lastDraw;
	private boolean active;

	/** The item of the spec's pairs; members is the channel's member list it was written to. */
	public SizedItem(AppController app, ColorUtil members, Hashtable pairs) {
		synchronized (SizedItem.class) {
			this.id = ++lastId;
		}
		this.app = app;
		this.name = (String) pairs.get("n");
		this.width = intOf(pairs.get("w"), 32);
		this.height = intOf(pairs.get("h"), 32);
		this.lifetime = intOf(pairs.get("t"), 0);
	}

	private static int intOf(Object value, int defaultValue) {
		try {
			return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public int getId() {
		return id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Whether its time is up (an item without a time lives as long as its line). */
	public boolean isDone() {
		return lifetime > 0 && shownFor >= lifetime;
	}

	/** Whether it needs no drawing outside its line: drawn in its line this time, or done. */
	public boolean isFinished() {
		return active || isDone();
	}

	/** Set while its line is drawn in the view. */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Draws the item at x, y (Integer.MIN_VALUE: its line is out of view, only its time runs) and
	 * tells whether it is done; its time stands still while the status is Boolean.FALSE.
	 */
	public boolean draw(Graphics g, int x, int y, int viewWidth, int viewHeight, Component observer, Object status) {
		long now = System.currentTimeMillis();
		if (lastDraw > 0 && !Boolean.FALSE.equals(status))
			shownFor += now - lastDraw;
		lastDraw = now;
		if (x != Integer.MIN_VALUE && name != null) {
			ImageWrapper image = app.resolveImage(name, observer);
			if (image != AppController.activeScene)
				image.drawScaled(g, x, y, width, height, observer);
		}
		return isDone();
	}
}
