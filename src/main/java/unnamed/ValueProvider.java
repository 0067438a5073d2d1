package unnamed;

/**
 * This class represents an object which fulfills some description. In
 * particular, it provides the getValue() method which can be implemented
 * by several classes to indicate what values they represent.
 */
public interface ValueProvider
{
	/**
	 * Get the value to use wherever this class is used.
	 * @return The value to use for this instance.
	 */
	Object getValue();
}
