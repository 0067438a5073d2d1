package unnamed;

import java.awt.Component;

/**
 * An image, drawn with its hover image under the mouse and its pressed image while pressed; a click hands on its
 * action.
 */
public class ImageSprite extends BaseComponent {

	private ImageSource image;
	private final ImageSource hoverImage, pressedImage;
	private final String action;

	public ImageSprite(int layer, ImageSource image, ImageSource hoverImage, ImageSource pressedImage, String action) {
		this(layer, null, image, hoverImage, pressedImage, action);
	}

	public ImageSprite(int layer, String name, ImageSource image, ImageSource hoverImage, ImageSource pressedImage,
			String action) {
		super(layer, name);
		this.image = image;
		this.hoverImage = hoverImage;
		this.pressedImage = pressedImage;
		this.action = action;
	}

	public void setImage(ImageSource image) {
		this.image = image;
		if (getObserver() != null)
			((Component) getObserver()).repaint();
	}

	/** Shows another frame of the sprite's image (a unit with fewer members). */
	public void setFrameImage(ImageSource frameImage) {
		setImage(frameImage);
	}

	protected void paint(RenderContext context) {
		ImageSource shown = image;
		if (pressedImage != null && isPressed())
			shown = pressedImage;
		else if (hoverImage != null && isHovered(context))
			shown = hoverImage;
		if (shown != null)
			context.getGraphics().drawImage(shown.getImage(), 0, 0, getObserver());
	}

	public int getWidth() {
		return image == null ? 0 : image.getWidth(getObserver());
	}

	public int getHeight() {
		return image == null ? 0 : image.getHeight(getObserver());
	}

	public Object getAction() {
		return action;
	}
}
