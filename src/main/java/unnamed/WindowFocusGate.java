/*
 * Gates sound on the shared flag and on the given window having focus.
 */
package unnamed;

import java.awt.Window;

 public class WindowFocusGate extends BooleanGate {
    private final Window window;

    public WindowFocusGate(boolean[] flag, Window window) {
        super(flag);
        this.window=window;
    }

    @Override
    public boolean isOpen() {
        return super.isOpen() && this.window.isFocused();
    }
}
