/*
 * Forwards each action event, with the room captured at construction, to
 * ChannelFrame.sendEmptyCommand.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SubmitListener implements ActionListener {

	private ChannelFrame room;

	SubmitListener(ChannelFrame room) {
		this.room = room;
	}

	public final void actionPerformed(final ActionEvent ae) {
		ChannelFrame.sendEmptyCommand(room, ae);
	}
}
