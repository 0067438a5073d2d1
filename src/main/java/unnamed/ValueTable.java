/*
 * Type byte plus a name-to-integer map, filled entry by entry in handleValueTables.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ValueTable
{
	public final byte type;
	public Map properties;
	
	public ValueTable(byte type)
	{
		this.type = type;
		this.properties = new HashMap();
	}
}
