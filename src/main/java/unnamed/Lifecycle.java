/*
 * Declares open, close and reset callbacks plus handling of a ConfigNode.
 */
package unnamed;

public interface Lifecycle {
	void open();

	void close();
	
	void handle(ConfigNode object);

	void reset();
}
