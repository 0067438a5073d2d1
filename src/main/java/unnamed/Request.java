package unnamed;

import java.util.Vector;

/**
 * A message of a game protocol as the game-window framework reads and writes it; ConfigNode is the
 * message class.
 */
public interface Request
{
	/** The message type. */
	String getCommand();

	/** Whether the node is of that type. */
	boolean hasChild(String type);

	/** Whether the field is set. */
	boolean hasKey(String name);

	String getString(String name);

	int getInt(String name);

	short getShort(String name);

	byte getByte(String name);

	float getFloat(String name);

	double getDouble(String name);

	/** The index of the field's enum value. */
	byte readByte(String name);

	/** The index of an enum value of the field. */
	Number getNumber(String name, String value);

	Request getChild(Object name);

	Vector getChildren(String name);

	Vector getList(String name);

	/** On the codec: a new message of that type. */
	Request createRequest(String type);

	void put(String name, Object value);
}
