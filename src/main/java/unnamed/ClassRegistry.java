/*
 * Maps each name to the runtime class of the object registered under it, in a static Hashtable;
 * passing a Class itself throws. createInstance calls newInstance on that class and wraps any
 * failure in a RuntimeException, including the null lookup of an unknown name.
 */
package unnamed;

import java.util.Hashtable;

public class ClassRegistry {
    private static final Hashtable registry = new Hashtable();

    public static void register(String name, Object o) {
        if (o instanceof Class) {
            throw new RuntimeException();
        }
        registry.put(name, o.getClass());
    }

    public static Class lookup(String name) {
        return (Class) registry.get(name);
    }

    public static Object createInstance(String name) {
        try {
            return lookup(name).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
