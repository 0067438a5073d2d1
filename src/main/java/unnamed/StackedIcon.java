package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * An icon that draws a counter over itself once it has been stacked more than once.
 * 
 *
 */
public class StackedIcon extends BaseComponent {
	private Bitmap icon;
	private int count=1;
	private String label;
	
	/**
	 * Create a stacked icon with a drawing name and label.
	 * @param id
	 * @param name
	 * @param icon
	 * @param label
	 */
	public StackedIcon(int id, String name, Bitmap icon, String label) {
		super(id, name);
		this.icon=icon;
		this.label=label;
	}
	
	/**
	 * @see unnamed.Component#render(unnamed.Canvas)
	 */
	protected void paint(RenderContext canvas) {
		Graphics2D g=canvas.getGraphics();
		int x=37-icon.getWidth(getBounds())/2;
		int y=32-icon.getHeight(getBounds())/2;
		g.drawImage(icon.getImage(), x, y, getBounds());
		if (count > 1) {
			drawCount(canvas);
		}
	}

	/**
	 * Draw the counter with a dark outline.
	 * @param canvas
	 */
	private final void drawCount(RenderContext canvas) {
		final Color light=Color.WHITE, dark=Color.BLACK;
		Graphics2D g=canvas.getGraphics();
		g.setFont(DocumentPanel.getStyledFont(true, false, 11));
		String number=count+StringTable.lookup(5996);
		float alpha=canvas.getAlpha();
		Rectangle2D string=g.getFontMetrics().getStringBounds(number, g);
		g.setColor(dark);
		int y=(int)(32+string.getWidth()/2);
		int x=(int)((int)(75-icon.getWidth(null))/2-2*string.getWidth());
		if (x<0) {x=0;}
		for (int xOffset=-2; xOffset <= 2; xOffset++) {
			for (int yOffset=-2; yOffset <= 2; yOffset++) {
				if ((xOffset|yOffset) != 0) {
					canvas.setAlpha((alpha*alpha*alpha)/((1.5f+Math.abs(xOffset)*Math.abs(yOffset))));
					g.drawString(number, x+xOffset, y+yOffset);
				}
			}
		}
		canvas.setAlpha(alpha);
		g.setColor(light);
		g.drawString(number, x, y);
	}
	
	/**
	 * @see unnamed.Component#getWidth()
	 */
	@Override
	public int getWidth() {
		return 75;
	}
	
	/**
	 * @see unnamed.Component#getHeight()
	 */
	@Override
	public int getHeight() {
		return 65;
	}
	
	/**
	 * Returns the label given at construction.
	 */
	public Object getLabel() {
		return label;
	}

	/** A click on the icon hands on its label. */
	public Object getAction() {
		return getLabel();
	}
	
	public void increment() {
		count++;
	}
}
