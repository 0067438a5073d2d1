package unnamed;

/**
 * A single yes-or-no test on any object, supplied by callers.
 */
public interface Predicate {
   boolean test(Object value);
}
