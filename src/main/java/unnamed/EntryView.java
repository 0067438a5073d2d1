package unnamed;

/**
 * A page window as its registry (WindowRegistry) sees it: NavigationFrame.
 */
public interface EntryView
{
	int getId();

	String getSelectedTabName();

	/** The window asked for that page: the server's answer is for it. */
	void markRequested(String pageName);

	/** Whether the window shows, or asked for, that page. */
	boolean contains(String pageName);

	/** The server sent the page the window asked for. */
	void updateEntry(String pageName, String key);

	/** The server sent a page for the tab the window shows. */
	void addEntry(String pageName, String key);
}
