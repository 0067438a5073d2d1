package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Label;

/**
 * A line of text in a dialog or page.
 */
public class TextLabel extends Label
{
	public TextLabel(String text)
	{
		super(text);
	}

	/** An empty component of that size that keeps parts apart. */
	public static Component spacer(int width, int height)
	{
		Label spacer = new Label();
		spacer.setPreferredSize(new Dimension(width, height));
		return spacer;
	}
}
