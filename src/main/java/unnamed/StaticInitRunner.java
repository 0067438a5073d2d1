/*
 * Applies ChannelFrame's system look and feel, printing any exception instead of throwing it.
 */
package unnamed;

final class StaticInitRunner implements Runnable {
	public final void run() {
		try {

			ChannelFrame.applySystemLookAndFeel();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
