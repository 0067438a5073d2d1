package unnamed;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RectangularShape;

/**
 * States of an object's position, rotation, scaling and alpha transparency at a given time. Two Tweens of an object in
 * different states can be interpolated to calculate the render state at a given time between those two, to make the
 * object appear to smoothly move from one to the other over a certain duration.
 */
public class Tween {

	private final long durationNanos;
	public final int x, y;
	public final float scaleX, scaleY;
	private final float rotation;
	private final int alpha; // 0-255 where 255 is completely opaque; 127 is a 50% transparent color etc
	private final boolean persistent;
	private final Shape shape;
	private long startNanos;

	public Tween(int x, int y) {
		this(0, x, y);
	}

	public Tween(int duration, int x, int y) {
		this(duration, x, y, 1.0f, 0.0f, (byte) 0xff, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param rotation
	 *            Fraction of one full rotation
	 */
	public Tween(int duration, int x, int y, float scale, float rotation, byte alpha, boolean persistent) {
		this(duration, x, y, scale, rotation, alpha, persistent, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param rotation
	 *            Fraction of one full rotation
	 */
	public Tween(int duration, int x, int y, float scale, float rotation, byte alpha, boolean persistent, Shape shape) {
		this(duration, x, y, scale, scale, rotation, alpha, persistent, shape);
	}

	/**
	 * Constructor.
	 * 
	 * @param rotation
	 *            Fraction of one full rotation
	 */
	public Tween(int duration, int x, int y, float scaleX, float scaleY, float rotation, byte alpha,
			boolean persistent, Shape shape) {
		this.persistent = persistent;
		this.durationNanos = duration * 1000000L;
		this.x = x;

		this.y = y;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = (float) (rotation * 2 * Math.PI);
		this.alpha = alpha & 0xff;
		this.shape = shape;
	}

	public void render(RenderContext context, boolean centered, BaseComponent component) {
		drawAt(context, centered, component, x, y, scaleX, scaleY, rotation, alpha, shape);
	}

	public void renderTweened(Tween start, RenderContext context, boolean centered, BaseComponent component) {
		final float fraction = (float) (context.getTime() - startNanos) / durationNanos;
		final Shape tweenedShape;
		if (start.shape == null) {
			tweenedShape = shape;
		} else if (shape == null) {
			tweenedShape = start.shape;
		} else {
			tweenedShape = interpolateShape(start.shape, shape, fraction);
		}
		drawAt(context, centered, component, lerpInt(start.x, x, fraction), lerpInt(start.y, y, fraction), lerpDouble(
				start.scaleX, scaleX, fraction), lerpDouble(start.scaleY, scaleY, fraction), lerpDouble(start.rotation,
				rotation, fraction), lerpInt(start.alpha, alpha, fraction), tweenedShape);
	}

	public Tween interpolate(Tween start, float fraction) {
		final Shape tweenedShape;
		if (start.shape == null) {
			tweenedShape = shape;
		} else if (shape == null) {
			tweenedShape = start.shape;
		} else {
			tweenedShape = interpolateShape(start.shape, shape, fraction);
		}
		return new Tween(10, lerpInt(start.x, x, fraction), lerpInt(start.y, y, fraction), lerpDouble(start.scaleX,
				scaleX, fraction), lerpDouble(start.scaleY, scaleY, fraction), (float) (lerpDouble(start.rotation,
				rotation, fraction) / (Math.PI * 2.0f)), (byte) lerpInt(start.alpha, alpha, fraction), persistent,
				tweenedShape);
	}

	/** Returns fraction between the source and target state, indicating how much to animate */
	public float getProgress() {
		final float progress = (float) (System.nanoTime() - startNanos) / durationNanos;
		if (progress < 0) {
			return 0;
		} else if (progress > 1) {
			return 1;
		}
		return progress;
	}

	private final Shape interpolateShape(Shape start, Shape end, float fraction) {
		final RectangularShape shape;
		if (start instanceof Ellipse2D && end instanceof Ellipse2D) {
			final Ellipse2D ellipse1 = (Ellipse2D) start, ellipse2 = (Ellipse2D) end;
			final Rectangle rectangle = interpolateShape(ellipse1.getBounds(), ellipse2.getBounds(), fraction)
					.getBounds();
			shape = new Ellipse2D.Double(rectangle.x, rectangle.y, rectangle.width, rectangle.height);

		} else if (start instanceof Arc2D && end instanceof Arc2D) {
			final Arc2D arc1 = (Arc2D) start, arc2 = (Arc2D) end;
			final float startAngle = lerpDouble(arc1.getAngleStart(), arc2.getAngleStart(), fraction);
			final float endAngle = lerpDouble(arc1.getAngleStart() + arc1.getAngleExtent(), arc2.getAngleStart()
					+ arc2.getAngleExtent(), fraction);
			shape = new Arc2D.Double(interpolateShape(arc1.getBounds(), arc2.getBounds(), fraction).getBounds(),
					startAngle, endAngle - startAngle, ((Arc2D) end).getArcType());

		} else {
			final Rectangle rectangle1 = start.getBounds(), rectangle2 = end.getBounds();
			final int x = lerpInt(rectangle1.x, rectangle2.x, fraction);
			final int y = lerpInt(rectangle1.y, rectangle2.y, fraction);
			final int width = lerpInt(rectangle1.width, rectangle2.width, fraction);
			final int height = lerpInt(rectangle1.height, rectangle2.height, fraction);

			shape = new Rectangle(x, y, width, height);
		}
		return shape;
	}

	private final float lerpDouble(double start, double end, float amount) {
		return (float) ((start * (1.0f - amount)) + (end * amount));
	}

	private final int lerpInt(int start, int end, float amount) {
		return Math.round(start * (1.0f - amount) + (end * amount));
	}

	private final void drawAt(RenderContext context, boolean centered, BaseComponent component, int x, int y,
			float scaleX, float scaleY, float rotation, int alpha, Shape shape) {
		final int width = component.getWidth(), height = component.getHeight();
		final int halfWidth = width / 2, halfHeight = height / 2;

		context.translate(x, y);
		context.rotate(rotation, 0, 0);
		context.scale(scaleX, scaleY);
		if (shape != null) {
			context.setClip(shape);
		}
		if (!centered) {
			context.translate(-halfWidth, -halfHeight);
		}
		if (alpha != 0xff) {
			try {
				context.multiplyAlpha(alpha / 255.0f);
			} catch (RuntimeException e) {
				throw e;
			}
		}
	}

	public boolean isPersistent() {
		return persistent;
	}

	/** Whether nothing of an object in this state would be seen: fully transparent or scaled to nothing. */
	public boolean isEmpty() {
		return alpha == 0 || scaleX == 0 || scaleY == 0;
	}

	public boolean isComplete(long currentTime) {
		return durationNanos <= 0 || currentTime >= (startNanos + durationNanos);
	}

	public void start(long timeNanos) {
		if (startNanos == 0) {
			this.startNanos = timeNanos;
		}
	}

	/**
	 * Generates a semi-copy of this Tween, except with the given Shape, and the given duration in milliseconds.
	 * 
	 * @param duration
	 *            Interpolation speed, in milliseconds from start to end tween
	 * @param shape
	 *            Boundary to limit rendering into
	 */
	public Tween withShape(int duration, Shape shape) {
		// the stored rotation is in radians, the constructor expects a fraction of a full rotation
		return new Tween(duration, x, y, scaleX, scaleY, (float) (rotation / (Math.PI * 2.0f)), (byte) alpha,
				persistent, shape);
	}

	public long getEndTime() {
		return startNanos + durationNanos;
	}

	/** The same state with a clip shape (004 BaseGameFrame's name). */
	public Tween derive(int duration, Shape shape) {
		return withShape(duration, shape);
	}

	public Tween withClip(int duration, Shape shape) {
		return withShape(duration, shape);
	}
}
