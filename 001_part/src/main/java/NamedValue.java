/**
 * Keeps a name but returns the shared Constants.b from getValue whatever that name is.
 */
public class NamedValue implements ValueProvider {
    public final String name;

    public NamedValue(String name) {
        this.name = name;
    }

    public Object getValue() {
        return Constants.b;
    }
}
