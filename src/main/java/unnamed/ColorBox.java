/*
 * Fills a rectangle with one color. With no child it uses the width and height given to the
 * constructor. With a child it takes the child's shape and parent name, and on every call it sizes
 * itself from the child's current size plus twice the padding.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Displays a solid rectangle of a certain color. If a child is given, the box takes the child's shape and the child's
 * size plus padding.
 */
public class ColorBox extends BaseComponent {

	private final Color color;
	private final int baseWidth, baseHeight;
	private final BaseComponent child;
	private int paddingX, paddingY;

	public ColorBox(int layer, String name, Color color, int width, int height, BaseComponent child) {
		super(layer, name);
		this.color = color;
		this.baseWidth = width;
		this.baseHeight = height;
		this.child = child;

		// A child with no shape is rejected with a RuntimeException before anything is copied from
		// it.
		if (child != null) {
			if (child.getShape() == null) {
				throw new RuntimeException(StringTable.get(25510) + name + StringTable.get(25548));
			}
			setShape(child.getShape());
			setParentName(child.getName());
			setPadding(3, 4, 0x80);
		}
	}

	public void setPadding(int paddingX, int paddingY, int alpha) {
		this.paddingX = paddingX;
		this.paddingY = paddingY;
		// Besides storing the padding, this passes animate a Tween at the origin with unit scale,
		// no rotation and the given alpha.
		animate(new Tween(0, 0, 0, 1.0f, 0.0f, (byte) alpha, false));
	}

	protected void paint(RenderContext context) {
		final Graphics g = context.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	public int getHeight() {
		return child == null ? baseHeight : child.getHeight() + (2 * paddingX);
	}

	public int getWidth() {
		return child == null ? baseWidth : child.getWidth() + (2 * paddingY);
	}

}
