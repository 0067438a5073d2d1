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
			new MessageFrame("Demoõh½½üãClHinweisõ gNCcDies ist ein _Popup_.õs\u0001\u0090\u0000\u0096f\u0000\u0000\u0000hÿÿÿiõ", null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
