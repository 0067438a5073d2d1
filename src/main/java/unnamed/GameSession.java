package unnamed;

/**
 * The chat room a game window belongs to, as the client hands it to a game module: its chat text,
 * its input line and status panel shown inside the game window, and its commands.
 */
public interface GameSession
{
	/** The room's chat text. */
	DocumentPanel getMessagePane();

	/** Takes the input line the game window shows for the room. */
	void setOverlay(TextHandle input);

	/** The room's status panel. */
	LoadingBar getLoadingBar();

	/** Runs a command as if typed in the room; false when it is unknown. */
	boolean processCommand(String command, boolean trusted, boolean silent);

	/** Closes the room. */
	void dispose();

	/** The game window closed: the room takes back its text and stays open. */
	void release();
}
