package unnamed;

/**
 * An image tiled in columns and rows, as TelvoTia's screens name it: a TiledImage.
 */
public class ImageWidget extends TiledImage {

	public ImageWidget(int layer, String name, ImageSource image, int columns, int rows, int gapX, int gapY) {
		super(layer, name, image, columns, rows, gapX, gapY);
	}
}
