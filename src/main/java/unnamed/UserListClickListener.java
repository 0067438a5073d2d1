/*
 * Copies the text of the chat list's selected entry into the applet's channel field.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class UserListClickListener extends MouseAdapter {

	private ChatApplet applet;


	UserListClickListener(ChatApplet applet) {
		this.applet = applet;
	}


	public final void mouseClicked(MouseEvent me) {
		// Single and double clicks do the same thing, and higher click counts do nothing. With no
		// selection, the cast yields null and getText throws NullPointerException.
		if (me.getClickCount() == 1) {
			applet.getChannelField().setText(((ListEntry) applet.chatList.getSelectedValue()).getText());
		}

		if (me.getClickCount() == 2) {
			applet.getChannelField().setText(((ListEntry) applet.chatList.getSelectedValue()).getText());
		}
	}
}
