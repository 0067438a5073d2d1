package unnamed;

/**
 * A tab of the client's windows.
 */
public class TabButton {

	/** The key a tab is known by: its group and its index in the group (-1 for none). */
	public static String composeKey(int group, int index) {
		return new StringBuffer().append(group).append(':').append(index).toString();
	}
}
