package unnamed;

import java.util.Hashtable;

/**
 * Takes a table of keys and texts, and hands it on to what it holds.
 */
public interface Mappable {

	public void loadState(Hashtable table);
}
