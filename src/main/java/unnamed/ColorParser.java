package unnamed;

import java.awt.Color;

/** Reads the COLOR of a message node: its RED, GREEN and BLUE bytes. */
public class ColorParser
{
	public static Color parse(Request node)
	{
		Request color = node.getChild("COLOR");
		return new Color(color.getByte("RED") & 255, color.getByte("GREEN") & 255, color.getByte("BLUE") & 255);
	}
}
