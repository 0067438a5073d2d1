/*
 * Wraps one Graphics2D for a render pass and mirrors every translate, rotate and scale into its
 * own AffineTransform, so the current transform can be saved, restored and queried without the
 * graphics. Alpha is kept as a clamped float and reaches the graphics only when applyAlpha
 * installs a SRC_OVER composite. save and restore copy the transform, alpha and clip into numbered
 * slots. The context also carries the frame time, the size, a translation map with a record of
 * changes, a cursor, and a visible area used to cull components.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;

/**
 * Context under which a BaseComponent is rendered.
 */
public class RenderContext {

	private final Graphics2D graphics;
	private final long time;
	private float alpha;
	/**
	 * Each slot uses three entries (transform, Float alpha, clip), so 20 entries hold slots 0 to
	 * 5; slot 6 or higher throws ArrayIndexOutOfBoundsException.
	 */
	private Object[] savedStates;
	private final int width, height;
	private final boolean fitToFrame;
	/**
	 * translations is the map passed in; changes starts empty, collects recorded keys and edited
	 * text, and is compared with translations by hasChanges.
	 */
	private final Map translations, changes;
	private final SpritePanel.ImageLoadTracker imageTracker;
	private final AffineTransform initialTransform;
	private final Shape initialClip;

	private Rectangle visibleArea;
	/**
	 * Reused by isWithinBounds so that no Rectangle is allocated per test.
	 */
	private Rectangle scratchBounds = new Rectangle();
	private boolean updated;
	/**
	 * Set by setClip; while it is false, restore leaves the graphics clip alone and getClipArea
	 * reports the initial clip.
	 */
	private boolean clipActive;
	private AffineTransform transform;
	private Shape clip;
	private Cursor cursor;

	public RenderContext(Graphics2D graphics, SpritePanel.ImageLoadTracker imageTracker, int width, int height,
			boolean fitToFrame, long time, Map translations) {
		this(graphics, imageTracker, width, height, fitToFrame, time, translations, true);
	}

	/** As above; smooth tells whether to set the quality rendering hints on the graphics (a plain label needs none). */
	public RenderContext(Graphics2D graphics, SpritePanel.ImageLoadTracker imageTracker, int width, int height,
			boolean fitToFrame, long time, Map translations, boolean smooth) {
		this.graphics = graphics;
		this.imageTracker = imageTracker;
		this.width = width;
		this.height = height;
		this.fitToFrame = fitToFrame;
		this.time = time;
		this.translations = translations;

		savedStates = new Object[20];
		alpha = 1;
		changes = new HashMap();
		cursor = Cursor.getDefaultCursor();
		// Captured before any hints or transforms, so the mirrored transform starts equal to the
		// graphics' own.
		initialTransform = graphics.getTransform();
		initialClip = graphics.getClip();
		transform = new AffineTransform(initialTransform);
		clip = null;

		if (smooth)
			applyRenderingHints();
	}

	/**
	 * @param bounds
	 *            Portion of the RenderContext, in logical screen coordinate space, which is visible and hence which
	 *            Components are permitted to render into
	 */
	public void setVisibleArea(Rectangle bounds) {
		this.visibleArea = bounds;
	}

	private final void applyRenderingHints() {
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}

	public void save(int graphicsSlot) {
		// Reuses the slot's existing AffineTransform, so repeated saves into a slot do not
		// allocate; the clip comes from the graphics, not from the clip field.
		savedStates[graphicsSlot * 3] = copyTransform(transform, (AffineTransform) savedStates[graphicsSlot * 3]);
		savedStates[(graphicsSlot * 3) + 1] = new Float(alpha);
		savedStates[(graphicsSlot * 3) + 2] = graphics.getClip();
	}

	public void restore(int graphicsSlot) {
		// The slot must have been saved first; an empty slot throws NullPointerException here.
		transform.setTransform((AffineTransform) savedStates[graphicsSlot * 3]);
		alpha = ((Float) savedStates[(graphicsSlot * 3) + 1]).floatValue();
		clip = (Shape) savedStates[(graphicsSlot * 3) + 2];
		graphics.setTransform(transform);
		// The clip is pushed back only after setClip has been used; a null saved clip turns
		// tracking off and returns to the clip from construction.
		if (clipActive) {
			if (clip == null) {
				clipActive = false;
				graphics.setClip(initialClip);
			} else {
				graphics.setClip(clip);
			}
		}
	}

	private final Object copyTransform(AffineTransform source, AffineTransform destination) {
		if (destination == null) {
			return new AffineTransform(source);
		}

		destination.setTransform(source);
		return destination;
	}

	public Graphics2D getGraphics() {
		return graphics;
	}

	public long getTime() {
		return time;
	}

	public void translate(int x, int y) {
		transform.translate(x, y);
		graphics.translate(x, y);
	}

	public void rotate(float radians, int anchorX, int anchorY) {
		// A zero angle is skipped, leaving both transforms untouched.
		if (radians != 0.0f) {
			transform.rotate(radians, anchorX, anchorY);
			graphics.rotate(radians, anchorX, anchorY);
		}
	}

	public void scale(float scaleX, float scaleY) {
		// A unit scale on both axes is likewise skipped.
		if (scaleX != 1 || scaleY != 1) {
			transform.scale(scaleX, scaleY);
			graphics.scale(scaleX, scaleY);
		}
	}

	public void setClip(Shape shape) {
		clipActive = true;
		clip = shape;
		graphics.setClip(shape);
	}

	public void setAlpha(float newAlpha) {
		// Clamps to 0..1, so 1.4 becomes 1 and -0.2 becomes 0; the graphics is untouched until
		// applyAlpha.
		alpha = newAlpha < 0 ? 0 : newAlpha > 1 ? 1 : newAlpha;
	}

	public void multiplyAlpha(float multFactor) {
		setAlpha(alpha * multFactor);
	}

	public float getAlpha() {
		return alpha;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isFitToFrame() {
		return fitToFrame;
	}

	public boolean hasSize() {
		// Integer.MIN_VALUE in either dimension marks a context without a known size.
		return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE;
	}

	public void recordKey(String key) {
		changes.put(key, key);
	}

	public boolean hasTranslation(String key) {
		return translations.containsKey(key);
	}

	public Map getChanges() {
		return changes;
	}

	public String getTranslation(String key) {
		return (String) translations.get(key);
	}

	public void recordChange(String key, String changedText) {
		changes.put(key, changedText);
	}

	public boolean hasChanges() {
		// True once the two maps differ, for example a key recorded with text unlike its
		// translation, or a key present on only one side.
		return !translations.equals(changes);
	}

	public boolean isUpdated() {
		return updated;
	}

	public ImageObserver getImageObserver(Image asyncImage) {
		// Marks the image as pending with the tracker and returns the tracker as the observer for
		// the draw call.
		imageTracker.markPending(asyncImage);
		return imageTracker;
	}

	public Shape getClipArea() {
		return clipActive ? graphics.getClip() : initialClip;
	}

	public AffineTransform getTransform() {
		return transform;
	}

	/** The transform the graphics had when this context was made: the panel's own coordinate space. */
	public AffineTransform getInitialTransform() {
		return initialTransform;
	}

	public AffineTransform getTransformInto(AffineTransform existingInstance) {
		if (existingInstance == null) {
			return new AffineTransform(transform);
		}

		existingInstance.setTransform(transform);
		return existingInstance;
	}

	public void applyAlpha() {
		try {
			// If AlphaComposite rejects the alpha, the stack trace is printed and the previous
			// composite stays in place.
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param draggable
	 *            Component to be rendered, which must implement getWidth() and getHeight() correctly
	 * @return whether a BaseComponent currently has any portion visible on the screen
	 */
	public boolean isWithinBounds(BaseComponent draggable) {
		// With no visible area set, every component counts as visible.
		if (visibleArea == null) {
			return true;
		}

		scratchBounds.width = draggable.getWidth();
		scratchBounds.height = draggable.getHeight();
		// A negative width or height is treated as visible rather than culled.
		if (scratchBounds.width < 0 || scratchBounds.height < 0) {
			return true;
		}

		// Only the translation part of the transform is used, so rotation and scale are ignored; a
		// translation of (100,50) with a 20x10 component tests the rectangle (100,50,20,10).
		scratchBounds.x = (int) transform.getTranslateX();
		scratchBounds.y = (int) transform.getTranslateY();
		return visibleArea.intersects(scratchBounds);
	}

	/**
	 * @param cursor
	 *            Cursor to display
	 */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public Cursor getCursor() {
		return cursor;
	}

}
