package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The border parts of a managed window (ManagedWindow), laid around its frame: a band along the top and one along
 * the bottom, as high as the border is wide, and a band behind the frame that shows at its sides. Each paints its
 * share of the skin of the spec's name (SkinBorder, pics/layout/NAME_*.png) drawn around the frame, wherever the
 * frame stands; the frame comes among the parts, so that they move together.
 */
public class ComponentLayout
{
	/** The parts around the frame within the bounds (the frame's, grown by the edge): top, frame, bottom, back. */
	public static Component[] createParts(String skin, DocumentPanel frame, Rectangle bounds, int edge)
	{
		return new Component[] {
			new Part(skin, frame, edge, new Rectangle(bounds.x, bounds.y, bounds.width, edge)),
			frame,
			new Part(skin, frame, edge, new Rectangle(bounds.x, bounds.y + bounds.height - edge, bounds.width, edge)),
			new Part(skin, frame, edge, new Rectangle(bounds.x, bounds.y + edge, bounds.width, bounds.height - 2 * edge)) };
	}

	/** A lightweight band, so the frame (a heavyweight panel) stays in front of it. */
	static class Part extends Component
	{
		private final String skin;
		private final DocumentPanel frame;
		private final int edge;

		Part(String skin, DocumentPanel frame, int edge, Rectangle bounds)
		{
			this.skin = skin;
			this.frame = frame;
			this.edge = edge;
			setBounds(bounds);
			// the skin lays itself out by the sizes of its pictures: a picture still loading paints the part again as it comes
			HashSet pictures = new HashSet();
			SkinBorder.getBorder(skin).accept(pictures);
			for (Iterator i = pictures.iterator(); i.hasNext();)
			{
				Image picture = ((ImageWrapper) i.next()).getImage();
				if (picture != null)
					prepareImage(picture, this);
			}
		}

		public void paint(Graphics g)
		{
			Rectangle window = frame.getBounds();
			window.grow(edge, edge);
			SkinBorder.getBorder(skin).paintBorder(g, window.x - getX(), window.y - getY(), window.width, window.height, this);
		}
	}
}
