package unnamed;

/**
 * A predicate over a {@link ValueProvider}.
 */
public interface Condition {
	boolean test(ValueProvider provider);

	/** The name the event registry (ListenerRegistry) calls test by. */
	default boolean dispatch(ValueProvider provider)
	{
		return test(provider);
	}
}
