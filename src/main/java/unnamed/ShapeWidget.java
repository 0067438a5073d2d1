package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A shape in one colour, filled or only outlined; a click on it hands on its action.
 */
public class ShapeWidget extends BaseComponent {

	private final Shape outline;
	private final boolean outlined;
	private final String action;
	private Color color;

	public ShapeWidget(int layer, String name, Color color, Shape shape) {
		this(layer, name, color, shape, false);
	}

	public ShapeWidget(int layer, String name, Color color, Shape shape, boolean outlined) {
		this(layer, name, color, shape, outlined, null);
	}

	public ShapeWidget(int layer, String name, Color color, Shape shape, boolean outlined, String action) {
		super(layer, name);
		this.color = color;
		this.outline = shape;
		this.outlined = outlined;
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
		if (outlined)
			g.draw(outline);
		else
			g.fill(outline);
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
