/*
 * Grid position with a visible flag, hashed and compared by position alone.
 */
package unnamed;

public class PointFlag
{
	public final int column;
	public final int row;
	public final boolean visible;
	
	public PointFlag(int column, int row, boolean flag)
	{
		this.column = column;
		this.row = row;
		this.visible = flag;
	}
	
	public int hashCode()
	{
		// column ^ row gives (1,2) and (2,1) the same hash, 3; equals, which ignores visible,
		// tells them apart.
		return Integer.valueOf(this.column).hashCode() ^ Integer.valueOf(this.row).hashCode();
	}
	
	public boolean equals(Object o)
	{
		if (o instanceof PointFlag)
		{
			PointFlag p = (PointFlag) o;
			if (p.column != this.column || p.row != this.row)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return false;
		}
	}
}
