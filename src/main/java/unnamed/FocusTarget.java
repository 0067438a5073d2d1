package unnamed;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * The text field of a text input on a SpritePanel. It is painted by its EmbeddedComponent and gets the panel's key
 * events through it while it has the panel's focus; its caret shows only then.
 */
public class FocusTarget extends JTextField implements TextHandle, EventProcessor, CaretListener {

    private final SpritePanel panel;

    public FocusTarget(String text, SpritePanel panel) {
        super(text);
        this.panel = panel;
        getCaret().setBlinkRate(0);
        addCaretListener(this);
    }

    public void processEvent(AWTEvent e) {
        super.processEvent(e);
        // Swing's Enter action fires only in the text field that has the window's focus, which the panel keeps
        if (e.getID() == KeyEvent.KEY_PRESSED && ((KeyEvent) e).getKeyCode() == KeyEvent.VK_ENTER && !((KeyEvent) e).isConsumed())
            postActionEvent();
    }

    public void activate() {
        getCaret().setVisible(true);
        panel.repaint();
    }

    public void deactivate() {
        getCaret().setVisible(false);
        panel.repaint();
    }

    public void caretUpdate(CaretEvent e) {
        panel.repaint();
    }

    // the names the poker window (011 BetPanel) uses

    public JTextField getComponent() { return this; }

    /** The text shown when the mouse rests on the field. */
    public void setHint(String hint) { setToolTipText(hint); }
}
