/*
 * A text pane that keeps its own width instead of tracking the viewport, never shrinks below its
 * parent's width, and drops some input events before normal handling.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JTextPane;

public final class FilteredTextPane extends JTextPane
{
  private boolean shiftDown = false;
  private boolean dragging = false;

  FilteredTextPane() {}

  @Override
  public final boolean getScrollableTracksViewportWidth()
  {
    return false;
  }

  @Override
  public final void setSize(Dimension d)
  {
    // Needs a parent; without one, getParent() returns null and this throws.
    if (d.width < getParent().getSize().width) {
      d.width = getParent().getSize().width;
    }
    super.setSize(d);
  }

  @Override
  protected final void processEvent(AWTEvent e) {
    if ((e instanceof KeyEvent)) {
      KeyEvent ke = (KeyEvent)e;
      // Codes 37 to 40 are the arrow keys; one arriving while the last key event had Shift down is
      // swallowed, which blocks Shift-arrow selection.
      if ((ke.getKeyCode() == 39) || (ke.getKeyCode() == 37) || (ke.getKeyCode() == 38) || (ke.getKeyCode() == 40))
      {
        if (this.shiftDown) {
          return;
        }
      }

      this.shiftDown = ke.isShiftDown();
    }

    if ((e.toString().contains("MOUSE_PRESSED")) && (this.shiftDown)) {
      return;
    }

    if (e.toString().contains("MOUSE_DRAGGED"))
    {
      return;
    }

    super.processEvent(e);
  }
}
