package unnamed;

import java.util.Set;

/**
 * Represents a simple set handling function.
 * 
 * @i18n This is merely an interface and does not contain any user visible
 *       strings.
 */
public interface SetHandler {
	/**
	 * @param s
	 *            Set to be handled by this handler
	 */
	public void accept(Set s);
}
