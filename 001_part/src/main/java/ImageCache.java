import java.awt.Component;
import java.util.Hashtable;

public class ImageCache {

	// ========================================================================

	public ImageCache(UiContext context) {
		host = context;
		cache = new Hashtable(2);
	}

	// ========================================================================

	public ImageResource loadImage(String path, Component observer) {
		final ImageResource image = host.loadImage(
			path,
			observer);
		return image;
	}

	// ========================================================================

	public ImageResource getCachedVariant(ImageResource image, int key) {
		if (image.getBooleanProperty(
			StringDecoder.decode(7178)))
			return getCached(image, new Integer(key));
		return image;
	}

	public ImageResource getCached(ImageResource image, Object key) {
		key = key == null ? NULL_KEY : key;
		if (image.getBooleanProperty(
			StringDecoder.decode(7178))) {
			ImageResource img = (ImageResource) cache
				.get(key);
			if (img == null) {
				img = image.copy();
				cache.put(key, img);
			}
			image = img;
		}

		return image;
	}

	// ========================================================================

	private final UiContext host;
	private Hashtable cache;
	private static Object NULL_KEY = new Object();

	// ========================================================================
}
