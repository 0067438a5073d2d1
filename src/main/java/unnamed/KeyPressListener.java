/*
 * Hands every key press, together with the room given at construction, to
 * ChannelFrame.handleInputKey.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyPressListener extends KeyAdapter {

	private ChannelFrame room;


	KeyPressListener(ChannelFrame room) {
		this.room = room;
	}


	public final void keyPressed(KeyEvent me) {
		ChannelFrame.handleInputKey(room, me);
	}
}
