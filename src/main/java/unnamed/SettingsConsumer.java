/*
 * Receives a table of settings values to apply.
 */
package unnamed;

import java.util.Hashtable;

public interface SettingsConsumer
{
	void apply(Hashtable values);
}
