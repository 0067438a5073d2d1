package unnamed;

import java.awt.Frame;

/**
 * The window of a dialog of the client (ChoiceDialog): a frame with its title; the dialog lays
 * it out, shows it and disposes of it.
 */
public class PopupDialog extends Frame
{
	public PopupDialog(String title)
	{
		super(title);
	}
}
