package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 * Stretches three images horizontally (or vertically) to the given size. The first and third images are rendered with
 * their native size, and the second is stretched to fill the remaining space.
 */
public class ImageBand extends BaseComponent {

	private int height, width;
	private ImageSource first, middle, last;
	private boolean vertical = false;

	public ImageBand(int layer, String name, ImageSource first, ImageSource middle, ImageSource last, int width,
			int height) {
		super(layer, name);
		this.first = first;
		this.middle = middle;
		this.last = last;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * @param images
	 *            The first, middle and last images respectively.
	 */
	public ImageBand(int layer, String name, ImageSource images[], int width, int height) {
		this(layer, name, images[0], images[1], images[2], width, height);
	}
	
	public ImageBand(int layer, String name, ImageSource[] images, int width, int height, boolean vertical) {
		this(layer, name, images, width, height);
		this.vertical = vertical;
	}

	protected void paint(RenderContext context) {
		final Graphics g = context.getGraphics();
		if (!vertical) {
			g.drawImage(first.getImage(), 0, 0, first.getWidth((ImageObserver) null), height, null);
			g.drawImage(middle.getImage(), first.getWidth((ImageObserver) null), 0,
					width - (first.getWidth((ImageObserver) null) + last.getWidth((ImageObserver) null)), height, null);
			g.drawImage(last.getImage(), width - last.getWidth((ImageObserver) null), 0,
					last.getWidth((ImageObserver) null), height, null);

		} else {
			g.drawImage(first.getImage(), 0, 0, width, first.getHeight(null), null);
			g.drawImage(middle.getImage(), 0, first.getHeight(null), width,
					height - (first.getHeight(null) + last.getHeight(null)), null);
			g.drawImage(last.getImage(), 0, height - last.getHeight(null), width, last.getHeight(null), null);
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
