/*
 * Builds a per-pixel transparency bit set from an image and answers hit tests against it. Drawing
 * the image into an ARGB buffer fills the mask only when the draw completes. Otherwise imageUpdate
 * reloads once a frame, the full image, an error or an abort arrives. Until a mask exists, index
 * queries report opaque.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.Raster;
import java.util.BitSet;

public class TransparencyMask implements ImageObserver {

	// ========================================================================
	
	public TransparencyMask(Image image) {
		load(image, true);
	}

	// ========================================================================

	private final void load(Image image, boolean saveDimensions) {
		// Returns -1 while the image is still loading, which makes load stop before building a
		// mask.
		width = image.getWidth(this);
		height = image.getHeight(this);

		if ((width <= 0) || (height <= 0))
			return;
		
		final BufferedImage buffer = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		final Graphics g = buffer.getGraphics();
		// drawImage returns false when the image is not fully available; no mask is built then,
		// and imageUpdate calls load again later.
		if (g.drawImage(image, 0, 0, saveDimensions ? this : null)) {
			buildMask(buffer);
		}
		buffer.flush();
	}

	// ========================================================================

	private final void buildMask(BufferedImage image) {
		// Bits are row-major: pixel (x, y) sits at y*width + x, e.g. (3, 2) in a 10-wide image is
		// bit 23.
		final BitSet mask = new BitSet(width * height);
		final Raster r_alpha = image.getAlphaRaster();
		int[] pixel = new int[1];
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				pixel = (int[]) r_alpha.getDataElements(x, y, pixel);
				final int alpha = pixel[0];
				mask.set(y * width + x, isTransparentPixel(alpha));
			}
		}
		transparent = mask;
	}

	// ========================================================================

	protected boolean isTransparentPixel(int alpha) {
		// Tests the top eight bits of the element read from the alpha raster; zero counts as
		// transparent.
		return (alpha >>> 24) == 0; 
	}

	// ========================================================================

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w,
			int h) {
		// Returns true to keep receiving updates until one of these flags arrives, then reloads
		// and returns false to stop.
		if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS
				| ImageObserver.ERROR | ImageObserver.ABORT)) == 0) {
			return true;
		}
		load(img, false);
		return false;
	}

	// ========================================================================

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getPixelCount() {
		return width * height;
	}

	public boolean isTransparent(int x) {
		// Before a mask is built every index reads as opaque; the point overload instead treats
		// out-of-range coordinates as transparent.
		return transparent == null ? false : transparent.get(x);
	}

	/** Whether the image is transparent at the given pixel; everything outside the image is. */
	public boolean isTransparent(Point2D point) {
		// Flooring sends -0.5 to -1, so points just left of or above the image count as
		// transparent.
		final int x = (int) Math.floor(point.getX()), y = (int) Math.floor(point.getY());
		if ((x < 0) || (y < 0) || (x >= width) || (y >= height))
			return true;
		return isTransparent(y * width + x);
	}
	
	// ========================================================================

	private BitSet transparent;

	private int width;

	private int height;

	// ========================================================================
}
