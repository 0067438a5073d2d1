package unnamed;

import java.awt.Frame;

/**
 * A dialog of the client that belongs to one channel and shows that channel's overlay list too:
 * FloatingPanelController hands its infoListener the overlay messages of the channel while the
 * dialog is the client's active one.
 */
public class SpecialPanel extends Frame {

	/** The overlay list of the dialog. */
	public FloatingPanelController infoListener;

	private final String channelName;

	public SpecialPanel(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelName() {
		return channelName;
	}
}
