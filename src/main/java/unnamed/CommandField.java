package unnamed;

import java.awt.Component;
import java.awt.TextField;

/**
 * The input line of a channel window: a text field that posts its keys and its Enter to the
 * window (ConsoleWindow.handleEvent and action), as AWT fields without listeners do.
 */
public class CommandField extends TextField implements InputField {

	/** Takes the window's large font. */
	public void attach(ConsoleWindow window) {
		setFont(window.getLargeFont());
	}

	public Component asComponent() {
		return this;
	}
}
