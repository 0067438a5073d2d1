/*
 * Static helpers that cast Graphics to Graphics2D to set compositing and rendering hints, read the
 * origin or scale the transform, and wrap focus and mouse-wheel listener calls on components. Each
 * cast throws ClassCastException if handed a plain Graphics.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public class GraphicsUtils {
	public static void setAlpha(Graphics g, float a) {
		// AlphaComposite.getInstance throws IllegalArgumentException unless a is within 0 to 1.
		final Composite comp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a);
		((Graphics2D) g).setComposite(comp);
	}

	/**
	 * Toggle whether images should be scaled with smooth curves (true)
	 * or with rough jaggers (false).
	 */
	public static void setSmoothScaling(Graphics g, boolean onOff) {
		final Graphics2D g2d  = (Graphics2D) g;
		// Starts from an empty map, so only the two chosen hints are merged in below.
		final RenderingHints rh = new RenderingHints(new HashMap());
		if (onOff) {
			rh.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			rh.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		}else {
			rh.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			rh.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		}
		// addRenderingHints merges these hints into the existing ones, so other hints such as
		// antialiasing stay as they were.
		g2d.addRenderingHints(rh);
	}

	public static void setAntialiasing(Graphics g, boolean onOff) {
		final Graphics2D g2d  = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, onOff
			? RenderingHints.VALUE_ANTIALIAS_ON
			: RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public static boolean isAntialiasing(Graphics g) {
		final Graphics2D g2d  = (Graphics2D) g;
		// An unset hint returns null, and the comparison then reports false.
		return RenderingHints.VALUE_ANTIALIAS_ON.equals(
			g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
	}

	public static void setTextAntialiasing(Graphics g, boolean onOff) {
		final Graphics2D g2d  = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, onOff
			? RenderingHints.VALUE_TEXT_ANTIALIAS_ON
			: RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

	}

	public static void disableFocus(Component c) {
		c.setFocusable(false);
	}

	public static Point getOrigin(Graphics g) {
		final AffineTransform at = ((Graphics2D) g).getTransform();
		// Takes only the translation part of the transform and truncates it to int; scale and
		// rotation are ignored.
		return new Point((int) at.getTranslateX(), (int) at.getTranslateY());
	}

	public static long currentNanos() {
 		return System.nanoTime();
	}

	public static Object[] listWheelListeners(Component component) {
		return component.getMouseWheelListeners();
	}

	public static void removeWheelListener(Component component, Object listener) {
		// Throws ClassCastException if listener is not a MouseWheelListener.
		component.removeMouseWheelListener((MouseWheelListener)listener);
	}

	public static void scaleGraphics(Graphics graphics_, float w, float h) {
		final Graphics2D g2 = (Graphics2D) graphics_;
		// Multiplies onto the current transform, so repeated calls compound.
		g2.scale(w, h);
	}
}
