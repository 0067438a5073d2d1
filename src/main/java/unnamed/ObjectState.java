/*
 * Object type and map position with a state byte; type plus position decide identity.
 */
package unnamed;

import java.awt.Point;

public class ObjectState
{
	public final byte typeId;
	public final Point position;
	public final byte state;
	
	public ObjectState(byte type, Point position, byte state)
	{
		this.typeId = type;
		this.position = position;
		this.state = state;
	}
	
	public int hashCode()
	{
		// An Integer hashes to its own value, so this is type ^ x ^ y: type 1 at (2,3) gives 0,
		// the same as type 0 at (0,0).
		return Integer.valueOf(this.typeId).hashCode() ^ Integer.valueOf(this.position.x).hashCode() ^ Integer.valueOf(this.position.y).hashCode();
	}
	
	public boolean equals(Object o)
	{
		// The state byte is not compared, so a set holds one entry per type and position.
		if (o instanceof ObjectState)
		{
			ObjectState state = (ObjectState) o;
			if (!state.position.equals(this.position) || state.typeId != this.typeId)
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
