package unnamed;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * This class's job is to assign the native L&F as the UIManager default.
 */
public class LookAndFeelSetter
{
	/**
	 * Try to assign the system L&F. Failures are ignored.
	 */
	public static void setSystemLookAndFeel()
	{
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(
			UnsupportedLookAndFeelException |
			ClassNotFoundException |
			InstantiationException |
			IllegalAccessException x) {
		}
	}
}
