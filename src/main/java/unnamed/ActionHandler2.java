package unnamed;

import java.util.Hashtable;

public interface ActionHandler2 {

	void enter(
		String element,
		AppController context,
		Context source,
		ConfigNode results,
		Hashtable options);

	void leave(ConfigNode results);

	void reset();

	String getName();

	// the channel window's names for these: a handler is kept by its name, cancelled by reset and
	// handed its results by leave

	default String getKey() { return getName(); }

	default void cancel() { reset(); }

	default void deliver(ConfigNode results) { leave(results); }
}
