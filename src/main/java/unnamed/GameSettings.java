package unnamed;

import java.io.Serializable;

/**
 * <h1>Game Attributes</h1>
 * <p>
 * The settings of a game, with their default values.
 * </p>
 * 
 */
public class GameSettings implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name = StringTable.lookup(21050);
	public int width = 32;
	public int height = 32;
	/** The map size the board is drawn in, in hexes (the same as width and height). */
	public int columns = 32;
	public int rows = 32;
	public int spacingX = 2;
	public int spacingY = 2;
	public byte mode = 1;
	public String description = StringTable.lookup(21058);
}
