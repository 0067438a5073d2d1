package unnamed;

import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

public class HexTile
{
	public final Point m_tile;
	public Map m_metaData;
	private Slot m_slot;
	public final byte m_type;
	public byte m_direction = 0;
	
	public HexTile(int x, int y, byte type)
	{
		m_tile = new Point(x, y);
		m_metaData = new HashMap();
		
		m_type = type;
	}
	
	// Maps the offset between two neighbouring tiles to a hex direction index (0-5).
	public static int directionTo(HexTile source, HexTile destination)
	{
		Point tiles = new Point(source.m_tile.x - destination.m_tile.x, source.m_tile.y - destination.m_tile.y);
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
	
	public boolean equals(Object o)
	{
		if (o instanceof HexTile)
		{
			return ((HexTile) o).m_tile.equals(m_tile);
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
