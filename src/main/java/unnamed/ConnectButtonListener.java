/*
 * Decides what the applet's connect button does by reading its current label. Any label other than
 * the two tested ones makes a click do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConnectButtonListener implements ActionListener {

	private ChatApplet applet;


	ConnectButtonListener(ChatApplet applet) {
		this.applet = applet;
	}


	public final void actionPerformed(ActionEvent ae) {
		// The label doubles as connection state, so text set elsewhere, such as the disconnect
		// handler, decides whether a click reconnects or sends.
		if (applet.getConnectButton().getText().equals("Erneut verbinden")) {
			applet.connect();
		} else if (applet.getConnectButton().getText().equals("Eintreten")) {
			applet.sendMessage();
		}
	}
}
