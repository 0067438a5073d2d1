package unnamed;

/**
 * What SpritePanel.getCursorState hands to a rich text view that puts its components on the panel. Nothing in the
 * build sets or reads it yet.
 */
public interface CursorProvider {
}
