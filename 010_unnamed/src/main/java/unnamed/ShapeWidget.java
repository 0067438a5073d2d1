package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A shape in one colour, filled or outlined; a click on it hands on its action.
 */
public class ShapeWidget extends BaseComponent {

	private final Shape outline;
	private final boolean filled;
	private final String action;
	private Color color;

	public ShapeWidget(int layer, String name, Color color, Shape shape) {
		this(layer, name, color, shape, true);
	}

	public ShapeWidget(int layer, String name, Color color, Shape shape, boolean filled) {
		this(layer, name, color, shape, filled, null);
	}

	public ShapeWidget(int layer, String name, Color color, Shape shape, boolean filled, String action) {
		super(layer, name);
		this.color = color;
		this.outline = shape;
		this.filled = filled;
		this.action = action;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	protected void paint(RenderContext context) {
		final Graphics2D g = context.getGraphics();
		final Rectangle bounds = outline.getBounds();
		g.translate(-bounds.x, -bounds.y);
		g.setColor(color);
		if (filled)
			g.fill(outline);
		else
			g.draw(outline);
		g.translate(bounds.x, bounds.y);
	}

	public int getWidth() {
		return Math.max(1, outline.getBounds().width);
	}

	public int getHeight() {
		return Math.max(1, outline.getBounds().height);
	}

	public Object getAction() {
		return action;
	}
}
