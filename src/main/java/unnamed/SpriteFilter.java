package unnamed;

/**
 * Picks the sprites a search of the SpritePanel returns.
 */
public interface SpriteFilter {

	public boolean accept(Object o);
}
