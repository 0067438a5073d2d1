package unnamed;

/**
 * A game object on the map as UPDATE_GAME_OBJECT places it: its type, its id as the name of its sprite, and its hex
 * (-1, -1 where it is gone).
 */
public class TileType {
	public final byte id, x, y;
	public final String name;

	public TileType(int objectId, int objectType, int x, int y) {
		this.id = (byte) objectType;
		this.name = String.valueOf(objectId);
		this.x = (byte) x;
		this.y = (byte) y;
	}
}
