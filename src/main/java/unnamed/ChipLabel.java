package unnamed;

import java.awt.Color;

/** The face of a poker button: the framework's gradient button, under 011's names. */
public class ChipLabel extends ButtonModel
{
	public ChipLabel(AppController game, String text, Color foreground, Color background, Color pressedBackground, Color border)
	{
		super(game, text, foreground, background, pressedBackground, border);
	}

	public static Color[] shades(Color[] colors) { return deriveColors(colors); }

	public static Color[] parseColors(ChunkNode button) { return getColors(button.getRequest()); }

	/** The message a click sends. */
	public void setText(String message) { setDescription(message); }

	public void lock() { detach(); }

	public void setCentered(boolean centered) { setAlignmentX(centered ? CENTER_ALIGNMENT : LEFT_ALIGNMENT); }
}
