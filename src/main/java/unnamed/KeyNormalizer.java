package unnamed;

/**
 * Converts a raw key into its normalized form.
 */
public interface KeyNormalizer {

    public String normalizeKey( String rawKey);
}
