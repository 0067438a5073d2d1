/*
 * A single-method interface whose implementers answer isReady with a boolean.
 */
package unnamed;

public interface Interactive {
    boolean isReady();
}
