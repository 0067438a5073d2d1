/*
 * Subclasses ChatApplet without adding behavior, only a serialization version identifier.
 */
package unnamed;

public class Start extends ChatApplet {

    private static final long serialVersionUID = 8926211727133394805L;
}
