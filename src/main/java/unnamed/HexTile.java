/*
 * Grid tile with a point position, a kind byte, a facing byte, a free-form attribute map and one
 * optional occupant Slot. Equality depends only on position.
 */
package unnamed;

import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

public class HexTile
{
	public final Point position;
	public Map attributes;
	private Slot m_slot;
	public final byte kind;
	public byte facing = 0;
	
	public HexTile(int x, int y, byte type)
	{
		position = new Point(x, y);
		attributes = new HashMap();
		
		kind = type;
	}
	
	// Maps the offset between two neighbouring tiles to a hex direction index (0-5).
	public static int directionTo(HexTile source, HexTile destination)
	{
		// The offset is source minus destination, and only its signs count: from (2,3) to (2,4)
		// gives (0,-1) and direction 3, and so does (2,9). The same position, or mixed signs (x>0
		// with y<0, or x<0 with y>0), prints a message and returns 0.
		Point tiles = new Point(source.position.x - destination.position.x, source.position.y - destination.position.y);
		if (tiles.x == 0)
		{
			if(tiles.y > 0)
			{
				return 0;
			}
			else if (tiles.y < 0)
			{
				return 3;
			}
		}
		else if (tiles.x > 0)
		{
			if (tiles.y == 0)
			{
				return 4;
			}
			else if (tiles.y > 0)
			{
				return 5;
			}
		}
		else if (tiles.x < 0)
		{
			if (tiles.y < 0)
			{
				return 2;
			}
			else if (tiles.y == 0)
			{
				return 1;
			}
		}
		System.out.println(StringTable.get(22251));
		return 0;
	}
	
	/**
	 * Tiles at the same position are equal whatever their kind, facing or occupant.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof HexTile)
		{
			return ((HexTile) o).position.equals(position);
		}
		else
		{
			return false;
		}
	}
	
	public void setOccupant(Slot slot)
	{
		m_slot = slot;
	}
	
	public Slot getOccupant()
	{
		return m_slot;
	}
}
