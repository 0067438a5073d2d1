import java.util.Hashtable;

public interface ActionHandler2 {

	void enter(
		String element,
		AppContext context,
		Context source,
		ConfigNode results,
		Hashtable options);

	void leave(ConfigNode results);

	void reset();

	String getName();
}
