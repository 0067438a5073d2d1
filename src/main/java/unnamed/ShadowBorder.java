/*
 * Swing border that paints a soft shadow by blending black pixels and lines through
 * DocumentPanel.fillBlended. Insets are fixed at construction, and fade scales every blend value.
 * Flat mode paints only a fading bottom line. Otherwise it draws rounded top corners and the
 * sides, and either a straight bottom line or rounded bottom corners, as bottomEdge decides. It
 * may also fill the inside and draw a short line under each registered component that is showing.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.util.Vector;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

public class ShadowBorder extends AbstractBorder
{
	private final int top;
	private final int left;
	private final int bottom;
	private final int right;
	/**
	 * Default 0.5; a larger fade lowers every blend value computed in paintCorner and paintEdge.
	 */
	private float fade = 0.5F;
	private boolean bottomEdge;
	private boolean wide;
	private boolean flat;
	private Color fillColor;
	private Vector components;

	public static ShadowBorder create(boolean filled, Color c)
	{
		// Every bordered shadow from create has the straight bottom edge; a filled one is also
		// wide and gets the fill colour.
		ShadowBorder border = new ShadowBorder(6, 10, 2, 10).enableBottomEdge();
		if (filled)
			border.setFillColor(c);
		return filled ? border.setWide(): border;
	}

	public static Border createDefault()
	{
		return new ShadowBorder(0, 0, 4, 0).setFlat();
	}

	private final ShadowBorder enableBottomEdge()
	{
		this.bottomEdge = true;
		return this;
	}

	public ShadowBorder setFlat()
	{
		this.flat = true;
		return this;
	}

	public ShadowBorder setWide()
	{
		this.wide = true;
		return this;
	}

	public ShadowBorder(int top, int left, int bottom, int right)
	{
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.components = new Vector();
	}

	public ShadowBorder setFade(float fade)
	{
		this.fade = fade;
		return this;
	}

	public void addComponent(Component component)
	{
		this.components.addElement(component);
	}

	public void paintBorder(Component component, Graphics g, int x, int y, int width, int height)
	{
		if (!this.flat)
		{
			// getLocationOnScreen throws when the component is not showing on screen.
			Point origin = component.getLocationOnScreen();
			// draw a separator line under each registered component
			for (int i = 0; i < this.components.size(); i++)
			{
				Component child = (Component)this.components.elementAt(i);
				if (child.isShowing())
				{
					Point childLocation = child.getLocationOnScreen();
					Dimension childSize = child.getSize();
					// Child offsets are made relative to the bordered component: a child at screen
					// y 300, height 20, under an origin at 200 gives a line at y + 119.
					paintEdge(g, 0, y + (childLocation.y - origin.y) + childSize.height - 1, 4, true, false);
				}
			}
			if (this.fillColor != null)
			{
				g.setColor(this.fillColor);
				// Inset 4 on each side; the height shrinks by 4 when wide and by 8 otherwise.
				g.fillRect(x + 4, y + 4, width - (4 << 1), height - ((this.wide ? 1: 2) << 2));
			}
			paintCorner(g, x, y, true, true);
			paintCorner(g, x + width, y, false, true);
			paintEdge(g, x + 7, y + 4 - 1, width - 14, true, false);
			// Sides run height − 7 with the straight bottom edge and height − 14 when bottom
			// corners take the last 7 pixels.
			paintEdge(g, x + 4 - 1, y + 7, height - (this.bottomEdge ? 1 : 2) * 7, true, true);
			paintEdge(g, x + width - 4, y + 7, height - (this.bottomEdge ? 1 : 2) * 7, false, true);
			if (this.bottomEdge)
			{
				if (this.wide)
				{
					// A wide border draws only 4-pixel stubs at the two bottom corners instead of
					// a full line.
					paintEdge(g, x, y + height - 1, 4, true, false);
					paintEdge(g, x + width - 4, y + height - 1, 4, true, false);
				}
				else
				{
					paintEdge(g, x, y + height - 1, width, true, false);
				}
			}
			else
			{
				paintCorner(g, x, y + height, true, false);
				paintCorner(g, x + width, y + height, false, false);
				paintEdge(g, x + 7, y + height - 4, width - 14, false, false);
			}
		}
		else
		{
			paintEdge(g, x, y + height - 1, width, true, false);
		}
	}

	// soft round shadow around a corner, fading with distance from a radius of 3
	private final void paintCorner(Graphics g, int x, int y, boolean east, boolean south)
	{
		int centerX = x + (east ? 6 : -7);
		int centerY = y + (south ? 6 : -7);
		for (int dx = -7; dx <= 7; dx++)
			for (int dy = -7; dy <= 7; dy++)
				if (((east ^ dx > 0) || dx == 0) && ((south ^ dy > 0) || dy == 0))
				{
					double distance = Math.sqrt(dx * dx + dy * dy) - 3.0;
					// The base is 16 inside the radius and 2 outside. With fade 0.5 this gives 0.5
					// on the radius, 0.875 two pixels outside, and about 0.969 one pixel inside.
					float alpha = (float)(1.0 - this.fade / Math.pow(distance < 0.0 ? 16 : 2, Math.abs(distance)));
					DocumentPanel.fillBlended(g, centerX + dx, centerY + dy, 1, 1, Color.black, alpha);
				}
	}

	public Insets getBorderInsets(Component component)
	{
		return new Insets(this.top, this.left, this.bottom, this.right);
	}

	public Insets getBorderInsets(Component component, Insets insets)
	{
		// Fills and returns the caller's Insets object instead of allocating a new one.
		insets.set(this.top, this.left, this.bottom, this.right);
		return insets;
	}

	// four one-pixel lines, each fainter than the one before
	private final void paintEdge(Graphics g, int x, int y, int length, boolean reverse, boolean vertical)
	{
		for (int i = 0; i < 4; i++)
		{
			// With fade 0.5 the four lines get 0.5, 0.75, 0.875 and 0.9375, stepping one pixel
			// toward negative coordinates when reverse is set.
			float f = 1.0F - this.fade / (1 << i);
			if (vertical)
				DocumentPanel.fillBlended(g, x + i * (reverse ? -1 : 1), y, 1, length, Color.black, f);
			else
				DocumentPanel.fillBlended(g, x, y + i * (reverse ? -1 : 1), length, 1, Color.black, f);
		}
	}

	public void setFillColor(Color color)
	{
		this.fillColor = color;
	}
}
