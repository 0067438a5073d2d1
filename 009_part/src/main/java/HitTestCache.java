import java.awt.Image;
import java.awt.geom.Point2D;
import java.util.Hashtable;

/**
 * A helper class for hit testing which caches the objects created for images.
 */
public class HitTestCache
{
	/**
	 * The hit testers which work for each image.
	 */
	private static final Hashtable hitTesters = new Hashtable();;

	/**
	 * The renderers created for each image.
	 */
	private static final Hashtable renderers = new Hashtable();;

	/**
	 * Return the cached renderer for the image of the specified holder.
	 * @param c The holder to return a renderer for.
	 * @return The renderer.
	 */
	public static ImageRenderer getRenderer(ImageHolder c)
	{
		if(c == null) return null;
		Image i = c.getImage();
		ImageRenderer hig = (ImageRenderer)renderers.get(i);
		if(hig == null) {
			hig = new ImageRenderer(i);
			renderers.put(i, hig);
		}
		return hig;
	}

	/**
	 * Perform a hit test on the specified point, which are defined
	 * relative to the top left hand corner of the canvas.
	 * @param c The canvas to hittest on.
	 * @param p The point to test.
	 * @return True if the point is on the canvas, false otherwise.
	 */
	public static boolean hitTest(ImageHolder c, Point2D p)
	{
		if(c == null) return true;
		Image i = c.getImage();
		HitTester ht = (HitTester)hitTesters.get(i);
		if(ht == null) {
			ht = new HitTester(i);
			hitTesters.put(i, ht);
		}
		return ht.contains(p);
	}
}
