/*
 * Represents a 2D line segment by a start point, a direction (end minus start) and the end point,
 * all as DoubleVectors. One constructor takes both endpoints and also stores the length; the other
 * takes a start and a direction.
 */
package unnamed;

public class LineSegment
{
private DoubleVector start;
private DoubleVector end;
private DoubleVector direction;       // For convenience 
private double length;      // For convenience


//===========================================================================

public LineSegment(double a1, double a2, double b1, double b2)
{
    start = new DoubleVector(new double[] {a1, a2});
    // The direction is the end minus the start, e.g. from (1,1) to (4,5) it is (3,4), giving a
    // length of 5.
    direction = new DoubleVector(new double[] {b1 - a1, b2 - a2});
    length = direction.magnitude();
    // The end is rebuilt as start plus direction, reproducing (b1, b2) up to rounding.
    end = start.plus(direction);
}

//===========================================================================

public LineSegment(double a1, double a2, DoubleVector direction)
{
    start = new DoubleVector(new double[] {a1, a2});
    // Stores the caller's vector itself, so the caller and this segment share it, while end is
    // computed only once here.
    this.direction = direction;
    end = start.plus(this.direction) ;
}


//===========================================================================

public DoubleVector getStart()
{
    return start; 
}

//===========================================================================

public DoubleVector getEnd()
{
    return end; 
}

//===========================================================================

public DoubleVector getDirection() {return direction;}

//===========================================================================

} // end class
