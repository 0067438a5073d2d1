package unnamed;

import java.awt.Point;

/**
 * A grid position paired with an index.
 * 
 */
public class TilePlacement {
	/**
	 * Only the reference is final; the mutable Point's x and y can still change.
	 */
	public final Point position;
	public final byte index;

	/**
	 * Create a new placement.
	 * 
	 * @param position
	 *            the grid position
	 * @param index
	 *            the index belonging to the position
	 */
	public TilePlacement(Point position, byte index) {
		this.position = position;
		this.index = index;
	}
}
