package unnamed;

import java.awt.Image;

/**
 * An image as TelvoTia's screens name it: an ImageWrapper.
 */
public class Bitmap extends ImageWrapper {

	public Bitmap(Image image) {
		super(image);
	}

	public static Bitmap fromImage(Image image) {
		return new Bitmap(image);
	}
}
