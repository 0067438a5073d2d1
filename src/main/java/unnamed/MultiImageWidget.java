package unnamed;

/**
 * A band of a first, a stretched middle and a last image, as TelvoTia's screens name it: an ImageBand.
 */
public class MultiImageWidget extends ImageBand {

	public MultiImageWidget(int layer, String name, ImageSource[] images, int width, int height) {
		super(layer, name, images, width, height);
	}

	public MultiImageWidget(int layer, String name, ImageSource[] images, int width, int height, boolean vertical) {
		super(layer, name, images, width, height, vertical);
	}
}
