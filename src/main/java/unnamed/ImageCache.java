/*
 * Loads images through the host and hands out per-key copies of images that have the decoded
 * boolean property set. Other images are returned as they are.
 */
package unnamed;

import java.awt.Component;
import java.util.Hashtable;

public class ImageCache {

	// ========================================================================

	public ImageCache(AppController context) {
		host = context;
		cache = new Hashtable(2);
	}

	// ========================================================================

	public ImageWrapper loadImage(String path, Component observer) {
		final ImageWrapper image = host.resolveImage(
			path,
			observer);
		return image;
	}

	// ========================================================================

	public ImageWrapper getCachedVariant(ImageWrapper image, int key) {
		if (image.getBooleanProperty(
			StringDecoder.decode(7178)))
			return getCached(image, new Integer(key));
		return image;
	}

	public ImageWrapper getCached(ImageWrapper image, Object key) {
		// Hashtable rejects null keys, so null is mapped to a private sentinel.
		key = key == null ? NULL_KEY : key;
		if (image.getBooleanProperty(
			StringDecoder.decode(7178))) {
			ImageWrapper img = (ImageWrapper) cache
				.get(key);
			if (img == null) {
				// The cache is keyed by key alone, so a later call with the same key returns this
				// copy even when a different image is passed.
				img = image.copy();
				cache.put(key, img);
			}
			image = img;
		}

		return image;
	}

	// ========================================================================

	private final AppController host;
	private Hashtable cache;
	private static Object NULL_KEY = new Object();

	// ========================================================================
}
