package unnamed;

/**
 * The text input that SpritePanel.addTextField puts on the canvas (a FocusTarget).
 */
public interface TextHandle {
}
