package unnamed;

/**
 * A predicate over a {@link ValueProvider}.
 */
public interface Condition {
	boolean test(ValueProvider provider);
}
