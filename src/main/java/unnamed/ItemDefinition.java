package unnamed;

import java.util.Hashtable;

public class ItemDefinition
{
	/**
	 * The index of this item.
	 */
	private int index;
	
	/**
	 * The kind of this item.
	 */
	private short kind;
	
	/**
	 * The amount of this item.
	 */
	private int count = 0;

	/**
	 * The name of this item.
	 */
	private String name = null;

	/**
	 * The display name of this item.
	 */
	private String displayName = null;
	
	/**
	 * The alt name of this item.
	 */
	private String altName = null;

	/**
	 * The alt display name of this item.
	 */
	private String altDisplayName = null;
	
	/**
	 * Create a new ItemDefinition.
	 */
	public ItemDefinition(int index, short kind, DocumentPanel.LayoutCanvas canvas,
		Hashtable h)
	{
		this.index = index;
		this.kind = kind;
		this.name = readString(h, StringDecoder.decode(25868), null);
		this.altName = readString(h, StringDecoder.decode(25874), null);
		if(StringDecoder.decode(25881).equals(altName) ||
			altName == null && StringDecoder.decode(25881).equals(name)) {
			altName = StringDecoder.decode(25966);
		}
		if(StringDecoder.decode(25881).equals(name)) {
			name = StringDecoder.decode(25911);
		}
		displayName = readString(h, StringDecoder.decode(25927), name);
		altDisplayName = readString(h, StringTable.get(25934), altName);
		count = readInt(h, StringDecoder.decode(25975), 0);
	}

	/**
	 * Read an integer from a hashtable and if it is not there or not a number,
	 * return the specified default value.
	 * @param name The name of the value.
	 * @param def The default value.
	 * @return Either the default or the value as an integer.
	 */
	private final int readInt(Hashtable h, String name, int def)
	{
		try {
			String sval = h.get(name).toString();
			return Integer.parseInt(sval);
		} catch(Exception x) {
			return def;
		}
	}

	/**
	 * Read a string from a hashtable and if it is not there, return the specified
	 * default value.
	 * @param name The name of the value.
	 * @param def The default value.
	 * @return Either the default or the value as a string.
	 */
	private final String readString(Hashtable h, String name, String def)
	{
		String val = (String)h.get(name);
		return val != null ? val : def;
	}

	/**
	 * Return the count value for this item.
	 * @return The count value for this item.
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * Get the index for this item.
	 * @return The index for this item.
	 */
	public int getIndex()
	{
		return index;
	}
	
	/**
	 * Get the kind of this item.
	 * @return The kind of this item.
	 */
	public short getKind()
	{
		return kind;
	}

	/**
	 * Get the name of this item.
	 * @return The name of this item.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Get the alt name of this item.
	 * @return The alt name of this item.
	 */
	public String getAltName()
	{
		return altName;
	}
}
