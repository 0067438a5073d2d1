package javax.jnlp;

import java.awt.datatransfer.Transferable;

/**
 * Stand-in for Java Web Start's clipboard service (javax.jnlp is not in JDK 17 and no served
 * package has it): the members ClipboardShortcuts calls.
 */
public interface ClipboardService
{
	Transferable getContents();

	void setContents(Transferable contents);
}
