/*
 * Paints a skin border over a rectangle that follows a target component's later moves and resizes.
 * loadPainter swaps the border when a new one can be loaded.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public class RegionPainter implements EventHandler2 {
	
	private SkinBorder painter;
	private final Rectangle area;
	private final Component target;
	private final Rectangle initialBounds;

	public RegionPainter(SkinBorder painter, Rectangle area, Component target) {
		this.painter = painter;
		this.area = area;
		this.target = target;
		// The bounds at construction are the reference point that later offsets and size changes
		// are measured from.
		this.initialBounds = target == null ? null : target.getBounds();
	}

	public void paintArea(Graphics graphics, Rectangle clip,
			ImageObserver observer) {
		int x, y, width, height;
		// Without an area or a target, the border fills the target's current bounds, or the clip
		// when there is no target.
		if (area == null || target == null) {
			if (target != null)
				clip = target.getBounds();
			x = clip.x;
			y = clip.y;
			width = clip.width;
			height = clip.height;
		} else {
			final Rectangle bounds = target.getBounds();
			// Area position minus clip plus how far the target moved; e.g. area x 10, initial x 0,
			// current x 5, clip x 0 gives 15. Width likewise: 100 - 200 + 250 = 150.
			x = area.x - clip.x - initialBounds.x + bounds.x;
			y = area.y - clip.y - initialBounds.y + bounds.y;
			width = area.width - initialBounds.width + bounds.width;
			height = area.height - initialBounds.height + bounds.height;
		}
		painter.paintBorder(
						graphics,
						x,
						y,
						width,
						height,
						observer);
	}

	public void applyStyle(String image, int flags) { loadPainter(image, flags); }

	public void loadPainter(String image, int flags) {
		final SkinBorder border = SkinBorder
			.getBorderWithFlags(image, flags);
		// A null result keeps the previous painter.
		if (border != null)
			painter = border;
	}
}
