package unnamed;

import java.util.Set;

/**
 * Helpers for the pictures a drawn item uses.
 */
public class CanvasItem {

	/** Adds the picture of the image to the set of pictures in use, if it has one. */
	public static void addImage(Set files, ImageWrapper image) {
		if (image != null && image.getImage() != null)
			files.add(image.getImage());
	}
}
