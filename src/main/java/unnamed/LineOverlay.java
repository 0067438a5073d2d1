package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.Iterator;
import java.util.Set;

/**
 * Draws a set of lines with a thick stroke in a single color.
 *
 */
public class LineOverlay extends BaseComponent {
	private Set lines;
	private Color color;
	
	/** Construct using the drawing color specified. */
	public LineOverlay(int id, Color color) {
		super(id);
		this.color=color;
	}
	
	/** @see unnamed.Component#render(unnamed.Canvas) */
	protected void paint(RenderContext canvas) {
		if (lines != null) {
			Graphics2D g=canvas.getGraphics();
			Stroke old=g.getStroke();
			g.setStroke(new BasicStroke(3f));
			g.setColor(color);
			Iterator iterator=lines.iterator();
			while (iterator.hasNext()) {
				Line2D.Double line=(Line2D.Double)iterator.next();
				g.draw(line);
			}
			g.setStroke(old);
		}

	}
	
	/** @see unnamed.Component#getWidth() */
	@Override
	public int getWidth() {
		return -1;
	}
	
	/** @see unnamed.Component#getHeight() */
	@Override
	public int getHeight() {
		return -1;
	}
	
	/**
	 * Specify the set of lines to draw.
	 * @param lines a set of <tt>Line2D.Double</tt>
	 */
	public void setLines(Set lines) {
		this.lines=lines;
	}
}
