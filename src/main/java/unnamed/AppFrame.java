package unnamed;

import java.awt.Frame;

/**
 * A window of the client; tool tips of the document views inside it belong to it.
 */
public class AppFrame extends Frame {
}
