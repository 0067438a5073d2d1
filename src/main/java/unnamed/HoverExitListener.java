/*
 * When the pointer leaves the component, sets the static ChannelFrame.frameCount to -1 and
 * repaints the room's user list.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HoverExitListener extends MouseAdapter {

	private ChannelFrame room;


	HoverExitListener(ChannelFrame room) {
		this.room = room;
	}


	public final void mouseEntered(MouseEvent evt) {
	}


	public final void mouseExited(MouseEvent evt) {
		// -1 is the no-row value, the same value locationToIndex returns for an empty list.
		ChannelFrame.frameCount = -1;
		room.userList.repaint();
	}
}
