package unnamed;

/**
 * The window a handler of server data works for (ConsoleWindow): it keeps the handlers and the
 * data nodes they wait for.
 */
public interface Context {

	/** Keeps a handler by its key (or any other object) until the window closes. */
	public void addPendingObject(Object target);

	/** Hands a node to the handler of that key. */
	public void deliverData(String key, ConfigNode node);

	public void cacheData(String key, ConfigNode data);

	public ConfigNode getCachedData(String key);
}
