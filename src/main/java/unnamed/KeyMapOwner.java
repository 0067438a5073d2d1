package unnamed;

/**
 * The owner of a set of shortkey mappings ({@link KeyMapping#owner}).
 */
public interface KeyMapOwner {
}
