/*
 * Exposes an AWT vertical scrollbar through the ContentView interface by forwarding each call to
 * it. Unit and block increments map to the older line and page increment setters.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;

public class ScrollBarAdapter implements ContentView
{
  /**
   * The initial range leaves nothing to scroll until setValues widens it.
   */
  Scrollbar scrollbar = new Scrollbar(Scrollbar.VERTICAL, 1, 1, 0, 1);

  public void addListener(AdjustmentListener listener)
  {
    scrollbar.addAdjustmentListener(listener);
  }

  public Component getComponent()
  {
    return scrollbar;
  }

  public int getMaximum()
  {
    return scrollbar.getMaximum();
  }

  public int getValue()
  {
    return scrollbar.getValue();
  }

  public int getVisibleAmount()
  {
    return scrollbar.getVisibleAmount();
  }

  public void removeListener(AdjustmentListener listener)
  {
    scrollbar.removeAdjustmentListener(listener);
  }

  public void repaintBar()
  {
    scrollbar.repaint();
  }

  public void setColor(Color col)
  {
    scrollbar.setBackground(col);
  }

  public void setEnabled(boolean b)
  {
    scrollbar.setEnabled(b);
  }

  public void setUnitIncrement(int distance)
  {
    scrollbar.setLineIncrement(distance);
  }

  public void setBlockIncrement(int distance)
  {
    scrollbar.setPageIncrement(distance);
  }

  public void setValue(int distance)
  {
    scrollbar.setValue(distance);
  }

  public void setValues(int value, int visible, int min, int max)
  {
    // AWT keeps value between min and max minus visible.
    scrollbar.setValues(value, visible, min, max);
  }

  public void setVisible(boolean b)
  {
    scrollbar.setVisible(b);
  }
}
