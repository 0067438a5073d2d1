package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.AdjustmentListener;

/**
 * The scroll bar of a document view: ScrollBarWrapper (Swing) and ScrollBarAdapter (AWT).
 */
public interface ContentView {

	public void setValues(int value, int extent, int min, int max);

	public void setEnabled(boolean value);

	public void setVisible(boolean value);

	public void setUnitIncrement(int inc);

	public void setBlockIncrement(int inc);

	public int getVisibleAmount();

	public void setColor(Color c);

	public int getValue();

	public void setValue(int value);

	public int getMaximum();

	public Component getComponent();

	public void addListener(AdjustmentListener listener);

	public void removeListener(AdjustmentListener listener);

	public void repaintBar();
}
