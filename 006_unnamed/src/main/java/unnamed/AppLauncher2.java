package unnamed;

import javax.swing.UIManager;

final class AppLauncher2 implements Runnable
{
	@Override
	public final void run()
	{
		try
		{
			try
			{
				UIManager
						.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch (Exception ex)
			{
				// Fehler ignorieren, das Standard-Look-and-Feel bleibt erhalten
			}
			new MessageFrame("", null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
