package unnamed;

import java.awt.Color;

import javax.swing.event.ChangeListener;

/**
 * A scrollable pane of rich text on the board, as TelvoTia's screens name it: a ScrollPane.
 */
public class BannerWidget extends ScrollPane {

	private int alpha = 255;

	public BannerWidget(int layer, FrameListener listener, SpritePanel host, String name, int width, int height) {
		super(layer, listener, host, name, width, height);
	}

	public BannerWidget(int layer, FrameListener listener, SpritePanel host, String name, int width, int height,
			DocumentPanel view) {
		super(layer, listener, host, name, width, height, view);
	}

	public void setScrollOffset(int offset) {
		getView().scrollTo(offset);
	}

	public void setScrollPosition(int offset) {
		setScrollOffset(offset);
	}

	/** The opacity, 0 to 255, of the background colour set next. */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setBackground(Color color) {
		final Color shown = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
		getView().setBackgrounds(shown, shown);
	}

	public void setInputEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	public void addChangeListener(ChangeListener listener) {
		changeListener = listener;
	}
}
