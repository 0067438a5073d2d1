/*
 * Adds no members, so it behaves exactly like the TextureLoader it extends.
 */
package poker;

import unnamed.TextureLoader;

public class PokerModule extends TextureLoader {

}
