/**
 * Provides a value.
 */
public interface ValueProvider {
    
    /**
     * The result is untyped, so callers must cast it themselves.
     */
    public Object getValue();
}
