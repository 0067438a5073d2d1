package unnamed;

import java.awt.Choice;
import java.awt.Dimension;
import java.util.Vector;

public class LazyChoice extends Choice {

	private Vector pending = new Vector(1);

	/**
	 * Lazy version of <code>add</code> -method.
	 * 
	 * @param item
	 *            item to be added to this select control
	 */
	public void addPending(String item) {
		pending.addElement(item);
	}

	/**
	 * We always prefer 20 pixels width for a choice box.
	 */
	public Dimension preferredSize() {
		// Use super definition for height
		Dimension d = super.preferredSize();
		d.width = 20;
		return d;
	}

	/**
	 * Continue lazy rendering.
	 * 
	 * @return true if pending items remain to be flushed to the AWT select
	 */
	public boolean flushPending() {
		long time = System.currentTimeMillis();

		// Add items until none remain or 250 ms have passed
		int hi = 0;
		for (; !pending.isEmpty()
				&& System.currentTimeMillis() - time < 250; hi++) {
			// Handle next item
			super.addItem((String) pending.elementAt(0));

			// Remove the item
			pending.removeElementAt(0);
		}

		if (pending.isEmpty())
			pending = new Vector(1);

		return !pending.isEmpty();
	}

	public static String defaultLabel() {
		return TabButton.composeKey(1, -1);
	}
}
