package unnamed;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.Vector;

/**
 * Lays out and repaints its panes again after a delay, on the client's scheduler: the search
 * window's chat area after it moved between windows.
 */
public class RefreshTimer
{
	private final AppController client;
	private final Vector panes = new Vector();

	public RefreshTimer(AppController client, Component first, Component second)
	{
		this.client = client;
		if (first != null)
			register(first);
		if (second != null)
			register(second);
	}

	public void register(Component pane)
	{
		panes.addElement(pane);
	}

	public void schedule(long delayMillis)
	{
		client.clock.schedule(new ScheduledTask(AppController.nativeTimeNanos() + delayMillis * 1000000L, "RefreshTimer")
		{
			public void run()
			{
				EventQueue.invokeLater(() -> {
					for (int i = 0; i < panes.size(); i++)
						AppController.relayout((Component) panes.elementAt(i));
				});
			}
		});
	}
}
