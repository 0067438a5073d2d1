package unnamed;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * An image sprite with three states: its image, another one while the mouse is over it and a third
 * while it is pressed. A click sends its action (if it has one) to the panel's listener. It may be
 * scaled to a width or height, and may answer the mouse only where its image is not transparent. A
 * checkable one keeps its pressed image once clicked (the number-card window's stamps).
 */
public class ImageSprite extends BaseComponent implements Sprite {

	private ImageSource image;
	private final ImageSource hoverImage, pressedImage;
	private final String action;
	private boolean opaqueHitsOnly;
	private int width = -1, height = -1;
	private boolean checkable, checked;

	public ImageSprite(int layer, ImageSource image, ImageSource hoverImage, ImageSource pressedImage, String action) {
		this(layer, null, image, hoverImage, pressedImage, action);
	}

	public ImageSprite(int layer, Image image, ImageSource hoverImage, ImageSource pressedImage, String action) {
		this(layer, new ImageWrapper(image), hoverImage, pressedImage, action);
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
		if (getObserver() != null) {
			((Component) getObserver()).repaint();
		}
	}

	/** Shows another frame of the sprite's image (a unit with fewer members). */
	public void setFrameImage(ImageSource frameImage) {
		setImage(frameImage);
	}

	/** Shows another image. */
	public void a(ImageSource image) {
		setImage(image);
	}

	/** Whether a click leaves the sprite pressed. */
	public void a(boolean checkable) {
		this.checkable = checkable;
	}

	/** The image shown pressed: the pressed image, else the image. */
	public ImageSource e() {
		return pressedImage != null ? pressedImage : image;
	}

	/** The name of the sprite it is placed from. */
	public String n() {
		return getParentName();
	}

	public void handleMouseEvent(MouseEvent e) {
		if (checkable && e.getID() == MouseEvent.MOUSE_RELEASED && isPressed()) {
			checked = true;
		}
		super.handleMouseEvent(e);
	}

	/** Whether the sprite answers the mouse only where its image is not transparent. */
	public void setFlag(boolean opaqueHitsOnly) {
		this.opaqueHitsOnly = opaqueHitsOnly;
	}

	/** Scales the image to that width, keeping its proportions. */
	public void setWidth(int width) {
		this.width = width;
		this.height = -1;
	}

	/** Scales the image to that height, keeping its proportions. */
	public void setHeight(int height) {
		this.height = height;
		this.width = -1;
	}

	private final ImageSource current(RenderContext context) {
		if (pressedImage != null && (checked || isPressed())) {
			return pressedImage;
		}
		if (hoverImage != null && isHovered(context)) {
			return hoverImage;
		}
		return image;
	}

	protected void paint(RenderContext context) {
		final ImageSource shown = current(context);
		if (shown != null && shown.getImage() != null) {
			context.getGraphics().drawImage(shown.getImage(), 0, 0, getWidth(), getHeight(), getObserver());
		}
	}

	private final int imageWidth() {
		return image == null ? 0 : Math.max(image.getWidth(getObserver()), 0);
	}

	private final int imageHeight() {
		return image == null ? 0 : Math.max(image.getHeight(getObserver()), 0);
	}

	public int getWidth() {
		if (width > 0) {
			return width;
		}
		return height > 0 && imageHeight() > 0 ? (height * imageWidth()) / imageHeight() : imageWidth();
	}

	public int getHeight() {
		if (height > 0) {
			return height;
		}
		return width > 0 && imageWidth() > 0 ? (width * imageHeight()) / imageWidth() : imageHeight();
	}

	public boolean contains(int x, int y) {
		if (!super.contains(x, y)) {
			return false;
		}
		final Point2D point = toLocal(x, y);
		return !opaqueHitsOnly || imageWidth() == 0 || SpritePanel.hitTestImage(image,
				new Point2D.Double(point.getX() * imageWidth() / getWidth(), point.getY() * imageHeight() / getHeight()));
	}

	public Object getAction() {
		return action;
	}

}
