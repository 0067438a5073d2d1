package unnamed;

import java.awt.Component;

/**
 * A page the server sent, as its page kind (PageFactory) sees it: its parts by name, the
 * registry where a page waits for the server's answers, and the client.
 */
public interface PageContext
{
	/** The part of that name, or null. */
	Component get(String name);

	PageWindow.Registry getRegistry();

	AppController getClient();
}
