package unnamed;

/**
 * A reference to a player: id and name.
 * 
 */
public class PlayerRef {
	/**
	 * Fields are final and set once; a null name is stored as given.
	 */
	public final byte id;
	public final String name;

	/**
	 * A player reference with an id and a name.
	 * 
	 * @param id
	 *            the player's id
	 * @param name
	 *            the player's name
	 */
	public PlayerRef(byte id, String name) {
		this.id = id;
		this.name = name;
	}
}
