package unnamed;

import java.awt.Color;

/**
 * A band of three images with a centred text, drawn with the hover images under the mouse and the pressed images while
 * pressed; a click hands on its action (the strip under the chat input).
 */
public class SelectorWidget extends BaseComponent {

	private final ImageBand[] bands;
	private final String text;
	private final int textSize;
	private final boolean bold;
	private final Color textColor, outlineColor;
	private final Object action;

	public SelectorWidget(int layer, String name, String text, int height, int textSize, boolean bold, int width,
			Color textColor, Color outlineColor, ImageSource[] images, ImageSource[] hoverImages,
			ImageSource[] pressedImages, Object action) {
		super(layer, name);
		this.bands = new ImageBand[] { new ImageBand(layer, null, images, width, height),
				new ImageBand(layer, null, hoverImages, width, height),
				new ImageBand(layer, null, pressedImages, width, height) };
		this.text = text;
		this.textSize = textSize;
		this.bold = bold;
		this.textColor = textColor;
		this.outlineColor = outlineColor;
		this.action = action;
	}

	protected void paint(RenderContext context) {
		bands[isPressed() ? 2 : isHovered(context) ? 1 : 0].paint(context);
		if (text.length() > 0)
			TextButton.drawLabel(context, text, getWidth() / 2, getHeight() / 2, 0, textSize, bold, false, textColor,
					outlineColor);
	}

	public int getWidth() {
		return bands[0].getWidth();
	}

	public int getHeight() {
		return bands[0].getHeight();
	}

	public Object getAction() {
		return action;
	}
}
