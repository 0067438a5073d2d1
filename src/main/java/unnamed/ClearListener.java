/*
 * Routes each action event to ChannelFrame.sendSelectedChoice, passing along the room that was
 * bound at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearListener implements ActionListener {

	private ChannelFrame room;

	ClearListener(ChannelFrame room) {
		this.room = room;
	}

	public final void actionPerformed(final ActionEvent ae) {
		ChannelFrame.sendSelectedChoice(room, ae);
	}
}
