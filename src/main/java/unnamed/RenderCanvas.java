package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/**
 * A canvas which is painted by a renderer. 
 */
public class RenderCanvas extends Canvas
{
	/**
	 * The object to render with.
	 */
	private Renderer2 renderer;

	/**
	 * The lock which is notified around each paint.
	 */
	private final RepaintLock r;

	/**
	 * Create a new canvas to render the specified object.
	 */
	public RenderCanvas(Renderer2 handler, RepaintLock r)
	{
		this.r = r;
		setRenderer(handler);
		setBackground(Color.white);
	}

	/**
	 * Set the object which paints this canvas.
	 * @param fr The object to setup.
	 * @see Renderer2
	 */
	private final void setRenderer(Renderer2 fr)
	{
		renderer = fr;
	}
	
	/**
	 * Update this object, i.e. just paint.
	 * @param g The graphics object to update with.
	 * @see Canvas
	 */
	public void update(Graphics g)
	{
		paint(g);
	}

	/**
	 * Paint this canvas with the renderer.
	 * @param g The object to paint with.
	 */
	public void paint(Graphics g)
	{
		r.setBusy(this, false);
		renderer.render(g, getBounds(), this);
		r.setBusy(this, true);
	}
}
