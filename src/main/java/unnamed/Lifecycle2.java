package unnamed;

/**
 * A page that waits for the server's answer to an option the user chose (PageController).
 */
public interface Lifecycle2
{
	/**
	 * The server took the option: v1/v2 is its key, name the option's name.
	 * @return Whether the page goes on waiting.
	 */
	boolean selectOption(String v1, String v2, String name);
}
