package unnamed;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * An image the sprites draw.
 */
public interface ImageSource {

	public Image getImage();

	public int getWidth(ImageObserver observer);

	public int getHeight(ImageObserver observer);
}
