package unnamed;

import java.awt.Point;

/**
 * A hex a unit can reach, with the hex it comes from on its path.
 */
public class PathStep {
	public final Point position;
	public Point parent;

	public PathStep(Point position, Point parent) {
		this.position = position;
		this.parent = parent;
	}
}
