package unnamed;

/**
 * A channel window a document view belongs to (ConsoleWindow).
 */
public interface TextPanel {

	public String getName();

	/** Lets the client refresh the window (it takes the focus back after a click in its text). */
	public void refresh();

	/** The coloured list of the channel's members. */
	public ColorUtil getNameList();
}
