/*
 * Adapts a vertical Swing JScrollBar to the ContentView interface by forwarding each call to the
 * single held scrollbar. Callers can set values, increments, visibility, color and adjustment
 * listeners without touching Swing directly.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * Wraps Swing's JScrollBar to conform to our scrollbar interface.
 */
public class ScrollBarWrapper implements ContentView {

	/**
	 * Starts with value 1, extent 1, minimum 0 and maximum 2, so the thumb covers half the range
	 * until setValues replaces these.
	 */
	JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL, 1, 1, 0, 2);

	public void setValues(int value, int extent, int min, int max) {
		scrollBar.setValues(value, extent, min, max);
	}

	public void setEnabled(boolean value) {
		scrollBar.setEnabled(value);
	}

	public void setVisible(boolean value) {
		scrollBar.setVisible(value);
	}

	public void setUnitIncrement(int inc) {
		scrollBar.setUnitIncrement(inc);
	}

	public void setBlockIncrement(int inc) {
		scrollBar.setBlockIncrement(inc);
	}

	public int getVisibleAmount() {
		return scrollBar.getVisibleAmount();
	}

	/**
	 * Only the scrollbar's background is set; how it shows depends on the Swing look-and-feel.
	 */
	public void setColor(Color c) {
		scrollBar.setBackground(c);
	}

	public int getValue() {
		return scrollBar.getValue();
	}

	public void setValue(int value) {
		scrollBar.setValue(value);
	}

	public int getMaximum() {
		return scrollBar.getMaximum();
	}

	public Component getComponent() {
		return scrollBar;
	}

	/**
	 * Listeners are registered on the wrapped bar, so their events report the JScrollBar as
	 * source, not this wrapper.
	 */
	public void addListener(AdjustmentListener listener) {
		scrollBar.addAdjustmentListener(listener);
	}

	public void removeListener(AdjustmentListener listener) {
		scrollBar.removeAdjustmentListener(listener);
	}

	public void repaintBar() {
		scrollBar.repaint();
	}
}
