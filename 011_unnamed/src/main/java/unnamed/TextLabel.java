package unnamed;

import java.awt.Color;

/** A text sprite of the poker window, on the button it names. */
public class TextLabel extends TextLine
{
	public TextLabel(int layer, String text, int size, int style, Color color, Color outline, int width)
	{
		super(layer, text, size, style, color, outline, width);
	}

	public TextLabel(String name, int layer, String text, int size, int style, Color color, Color outline, int width)
	{
		super(name, layer, text, size, style, color, outline, width);
	}

	public void setSourceText(String parentId) { setParentId(parentId); }
}
