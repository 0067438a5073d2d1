package unnamed;

/**
 * A tab of the client's windows.
 */
public class TabButton {

	/** An empty spacer of that size between the buttons of a window. */
	public static java.awt.Component create(int width, int height) {
		return new FixedSizePanel(new java.awt.Dimension(width, height));
	}

	/** The key a tab is known by: its group and its index in the group (-1 for none). */
	public static String composeKey(int group, int index) {
		return new StringBuffer().append(group).append(':').append(index).toString();
	}
}
