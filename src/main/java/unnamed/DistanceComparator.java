/*
 * Orders BaseComponents by the squared distance of getLocation() from a fixed origin, nearest
 * first, so sorting with it puts the closest components at the front.
 */
package unnamed;

import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * Compares BaseComponent objects, giving higher priority to those closest to a given origin.
 */
public class DistanceComparator implements Comparator {

	private final int originX, originY;

	public DistanceComparator(int originX, int originY) {
		this.originX = originX;
		this.originY = originY;
	}

	public int compare(Object o1, Object o2) {
		final BaseComponent first = (BaseComponent) o1;
		final BaseComponent second = (BaseComponent) o2;
		final double firstDistance = distanceSquared(first);
		final double secondDistance = distanceSquared(second);

		return (firstDistance < secondDistance) ? -1 : (firstDistance == secondDistance) ? 0 : 1;
	}

	/**
	 * Squared distance gives the same order as true distance without a square root; origin (0,0)
	 * and point (3,4) give 25.
	 */
	private final double distanceSquared(BaseComponent c) {
		final Point2D point = c.getLocation();
		final double dx = point.getX() - originX, dy = point.getY() - originY;
		return (dx * dx) + (dy * dy);
	}

}
