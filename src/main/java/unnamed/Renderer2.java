package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * What paints a {@link RenderCanvas}: the canvas hands it its graphics, its bounds and itself.
 */
public interface Renderer2
{
	void render(Graphics g, Rectangle bounds, Component canvas);
}
