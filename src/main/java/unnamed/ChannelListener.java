/*
 * Forwards each action event to ChannelFrame.sendHelpCall, together with the room this listener
 * was built for.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChannelListener implements ActionListener {

	private ChannelFrame room;

	ChannelListener(ChannelFrame room) {
		this.room = room;
	}

	public final void actionPerformed(final ActionEvent ae) {
		ChannelFrame.sendHelpCall(room, ae);
	}
}
