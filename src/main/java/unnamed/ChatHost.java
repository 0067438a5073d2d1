package unnamed;

/** A window of a chat channel that the client hands the server's messages for it. */
public interface ChatHost
{
	/** Takes a message of the server; false when it is not one for this window. */
	public boolean handleServerMessage(ConfigNode message);

	/** Enables the window's controls while the client is online, disables them while it is not. */
	public void setEnabledAll(boolean enabled);

	/** Brings the window to the front. */
	public void show();
}
