package unnamed;

/**
 * A row and column pair.
 * 
 *
 */
public class TileCoord { 
	/**
	 * Byte fields limit rows and columns to -128..127; int values need a cast.
	 */
	public final byte row, column;
	
	/**
	 * Create a coordinate with the row and column specified.
	 * @param row
	 * @param column
	 */
	public TileCoord(byte row, byte column) {
		this.row=row;
		this.column=column;
	}
}
