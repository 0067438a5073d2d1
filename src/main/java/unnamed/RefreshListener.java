/*
 * On an action event, reconnects the room's applet and then immediately calls its sendMessage, in
 * that order.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener {

	private ChannelFrame room;


	RefreshListener(ChannelFrame room) {
		this.room = room;
	}


	public final void actionPerformed(ActionEvent e) {
		room.applet.connect();
		room.applet.sendMessage();
	}
}
