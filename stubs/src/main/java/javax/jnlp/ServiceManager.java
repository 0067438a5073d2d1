package javax.jnlp;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

/**
 * Stand-in for Java Web Start's service lookup: it has the clipboard service alone, working on
 * the system clipboard.
 */
public final class ServiceManager
{
	private ServiceManager()
	{
	}

	public static Object lookup(String name) throws UnavailableServiceException
	{
		if (!ClipboardService.class.getName().equals(name))
			throw new UnavailableServiceException(name);
		return new ClipboardService()
		{
			private Clipboard clipboard()
			{
				return Toolkit.getDefaultToolkit().getSystemClipboard();
			}

			public Transferable getContents()
			{
				return clipboard().getContents(null);
			}

			public void setContents(Transferable contents)
			{
				clipboard().setContents(contents, null);
			}
		};
	}
}
