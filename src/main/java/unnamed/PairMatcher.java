package unnamed;

/**
 * Simple interface for matching string declaration in pairs
 */
public interface PairMatcher {
	/**
	 * Tells whether a pair of objects match
	 */
	public boolean matches(String s, String e);
}
