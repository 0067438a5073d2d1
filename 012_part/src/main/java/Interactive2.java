package unnamed;

/**
 * A host that takes the components of a rich text view as sprites (SpritePanel: addComponents,
 * removeComponents, getDesignDimension, getContainer, getCursorState). Its callers, ScrollPane and the text view,
 * are not in the build yet.
 */
public interface Interactive2 {
}
