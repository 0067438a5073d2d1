package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A filler of the member search's forms: an empty cell of a given size, a coloured line, or a
 * heading whose background fades out to the right. It is no container: the chip grid tells its
 * placeholders by that.
 */
public class Spacer extends Component
{
	private final String text;
	private final Dimension size;
	private int shadingStart = -1;
	private int shadingLength;

	/** A heading. */
	public Spacer(String text)
	{
		this.text = text;
		this.size = null;
	}

	private Spacer(int width, int height)
	{
		this.text = null;
		this.size = new Dimension(width, height);
	}

	public static Spacer create(int width, int height)
	{
		return new Spacer(width, height);
	}

	public static Spacer createLine(int width, int height, Color color)
	{
		Spacer line = new Spacer(width, height);
		line.setBackground(color);
		return line;
	}

	/** The background is solid up to start and fades out over length. */
	public void setShading(int start, int length)
	{
		shadingStart = start;
		shadingLength = length;
	}

	public Dimension getPreferredSize()
	{
		if (size != null)
			return new Dimension(size);
		FontMetrics metrics = getFontMetrics(getFont());
		return new Dimension(metrics.stringWidth(text) + 12, metrics.getHeight() + 8);
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public void paint(Graphics g)
	{
		if (isBackgroundSet())
		{
			Color color = getBackground();
			if (shadingStart >= 0)
				((Graphics2D) g).setPaint(new GradientPaint(shadingStart, 0, color, shadingStart + shadingLength, 0,
					new Color(color.getRed(), color.getGreen(), color.getBlue(), 0)));
			else
				g.setColor(color);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (text != null)
		{
			g.setFont(getFont());
			g.setColor(Color.black);
			FontMetrics metrics = g.getFontMetrics();
			g.drawString(text, 6, (getHeight() + metrics.getAscent() - metrics.getDescent()) / 2);
		}
	}
}
