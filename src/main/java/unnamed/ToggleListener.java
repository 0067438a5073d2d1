/*
 * Forwards each action event, with the room it was constructed for, to
 * ChannelFrame.sendEmergencyCall.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleListener implements ActionListener {

	private ChannelFrame room;

	ToggleListener(ChannelFrame room) {
		this.room = room;
	}

	public final void actionPerformed(final ActionEvent ae) {
		ChannelFrame.sendEmergencyCall(room, ae);
	}
}
