package unnamed;

/**
 * Where a unit stands now, or that it is out of sight, as UPDATE_MOVES tells it.
 */
public class UnitVisibility {
	public final byte id;
	public final int x, y;
	public final boolean placed;

	public UnitVisibility(int id, int x, int y, boolean placed) {
		this.id = (byte) id;
		this.x = x;
		this.y = y;
		this.placed = placed;
	}
}
