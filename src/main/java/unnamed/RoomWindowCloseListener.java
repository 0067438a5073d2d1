/*
 * When a room window is closing, sends "w", a NUL character and the room's channel, but only while
 * the applet allows sending.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class RoomWindowCloseListener extends WindowAdapter {

	private ChannelFrame room;

	private final String roomName;


	RoomWindowCloseListener(ChannelFrame room, String roomName) {
		this.room = room;
		this.roomName = roomName;
	}


	public final void windowClosing(WindowEvent e) {
		if (room.applet.isSendAllowed()) {
			ChatApplet.sendRaw("w\0" + room.channel);
		}
	}
}
