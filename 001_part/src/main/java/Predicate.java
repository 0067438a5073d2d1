public interface Predicate {
   boolean test(Object value);
}
