package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A hexagon map marker.
 * 
 *
 */
public class HexMarker extends BaseComponent  {
	private final Color color;
	private final int width, height;
	private final Shape shape;
	
	/**
	 * Create a hex marker with the drawing color specified.
	 * @param id
	 * @param name
	 * @param color
	 */
	public HexMarker(int id, String name, Color color) {
		super(id, name);
		this.color=color;
		shape=createHexShape();
		Rectangle bounds=shape.getBounds();
		this.width=bounds.width;
		this.height=bounds.height;
	
	}
	
	/**
	 * The hexagon shape for a marker.
	 */
	private static Shape createHexShape() {
		int[] x=new int[6];
		x[1]=x[2]=37;
		x[4]=x[5]=-37;
		int[] y={-26, -13, 13, 26, 13, -13};
		return new Polygon(x, y, 6);
	}

	/**
	 * @see unnamed.Component#render(unnamed.Canvas)
	 */
	protected void paint(RenderContext canvas) {
		Graphics2D g=canvas.getGraphics();
		g.translate(36, 25);
		g.setColor(color);
		g.fill(shape);
		g.translate(-36, -25);
	}
	
	/**
	 * @see unnamed.Component#getHeight()
	 */
	@Override
	public int getHeight() {
		return height;
	}
	
	/**
	 * @see unnamed.Component#getWidth()
	 */
	@Override
	public int getWidth() {
		return width;
	}
}
