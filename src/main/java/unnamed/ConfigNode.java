package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A message of the client's protocols, and the codec that knows them.
 *
 * The codec is parsed from a tree string: "hash;firstId;NAME;...;;" names the elements from
 * firstId on, then one definition per name follows, each a list of ids ended by an empty item:
 * one id below 20 makes the element a value (0 enum, 1 boolean, 2 byte, 3 short, 4 int, 5 long,
 * 6 float, 9 string), other ids are its fields in order, and "11;id;12" is a list of that field.
 * After ":" come the values of each enum, one list a group, ended by an empty item.
 *
 * Binary layout of a message: its element id as a short, then its fields in the order of their
 * definition. boolean and byte: one byte; short, int, long, float: big-endian as DataOutput
 * writes them; string: int byte count, then UTF-8; enum: the value's index as one byte; a field
 * that is an element with fields: those fields; a list: int count, then each item. Fields never
 * set are written as zero, the empty string, the first enum value, or an empty list.
 */
public class ConfigNode implements Request, ValueProvider
{
	/** Names, definitions and enum values of one tree string. */
	private static final class Tree
	{
		final String source;
		final String hash;
		final int firstId;
		final String[] names;
		final int[][] definitions;
		final String[][] enums;
		final Hashtable ids = new Hashtable();

		Tree(String source)
		{
			this.source = source;
			String[] items = source.split(";", -1);
			hash = items[0];
			firstId = Integer.parseInt(items[1]);
			int index = 2;
			Vector list = new Vector();
			while (!items[index].isEmpty())
				list.addElement(items[index++]);
			names = new String[list.size()];
			list.copyInto(names);
			definitions = new int[names.length][];
			enums = new String[names.length][];
			for (int i = 0; i < names.length; i++)
			{
				ids.put(names[i], Integer.valueOf(firstId + i));
				int end = ++index;
				while (!items[end].isEmpty())
					end++;
				definitions[i] = new int[end - index];
				for (int j = index; j < end; j++)
					definitions[i][j - index] = Integer.parseInt(items[j]);
				index = end;
			}
			index++;
			items[index] = items[index].substring(1);
			for (int i = 0; i < names.length; i++)
				if (definitions[i].length == 1 && definitions[i][0] == 0)
				{
					list = new Vector();
					while (!items[index].isEmpty())
						list.addElement(items[index++]);
					index++;
					enums[i] = new String[list.size()];
					list.copyInto(enums[i]);
				}
		}

		int id(String name)
		{
			Integer id = (Integer) ids.get(name);
			if (id == null)
				throw new IllegalArgumentException("no element " + name + " in protocol " + hash);
			return id.intValue();
		}

		int[] definition(int id)
		{
			return definitions[id - firstId];
		}

		/** The value type of an element, or -1 where it has fields. */
		int valueType(int id)
		{
			int[] definition = definition(id);
			return definition.length == 1 && definition[0] < 20 ? definition[0] : -1;
		}
	}

	private Tree tree;
	private final int type;
	private final Hashtable values = new Hashtable();

	private ConfigNode(Tree tree, int type)
	{
		this.tree = tree;
		this.type = type;
	}

	/** The codec of the protocol a tree string describes. */
	public static ConfigNode parse(String tree)
	{
		return new ConfigNode(new Tree(tree), -1);
	}

	/** The hash that starts the codec's tree string. */
	public String getClientId()
	{
		return tree.hash;
	}

	/** Takes a new tree string, as the server sends it with CHANGE_PROTOCOL. */
	public void setClientId(String source)
	{
		tree = new Tree(source);
	}

	/** The tree string of the codec. */
	public String getTree()
	{
		return tree.source;
	}

	/**
	 * On the codec: a new message of that type. On a message: a new node for its field of that
	 * name, set as the field or added to it where the field is a list.
	 */
	public ConfigNode createNode(String name)
	{
		ConfigNode node = new ConfigNode(tree, tree.id(name));
		if (type >= 0)
		{
			if (isList(node.type))
				getList(name).addElement(node);
			else
				values.put(name, node);
		}
		return node;
	}

	/** Whether this message is of that type. */
	public boolean hasFlag(String name)
	{
		return type >= 0 && tree.names[type - tree.firstId].equals(name);
	}

	public String getString(String name)
	{
		Object value = get(name);
		return value == null ? (tree.valueType(tree.id(name)) == 0 ? tree.enums[tree.id(name) - tree.firstId][0] : "") : (String) value;
	}

	public int getInt(String name)
	{
		return number(name).intValue();
	}

	public long getLong(String name)
	{
		return number(name).longValue();
	}

	public short getShort(String name)
	{
		return number(name).shortValue();
	}

	public byte getByteValue(String name)
	{
		return number(name).byteValue();
	}

	public float getFloat(String name)
	{
		return number(name).floatValue();
	}

	public boolean getBoolean(String name)
	{
		return Boolean.TRUE.equals(get(name));
	}

	/** The node of a field that has fields itself (empty while not set); null where the type has no such field. */
	public ConfigNode getChild(Object name)
	{
		ConfigNode child = (ConfigNode) get((String) name);
		if (child == null && !hasField(tree.id((String) name)))
			return null;
		return child != null ? child : new ConfigNode(tree, tree.id((String) name));
	}

	private boolean hasField(int id)
	{
		int[] definition = tree.definition(type);
		for (int i = 0; i < definition.length; i++)
			if (definition[i] == id)
				return true;
		return false;
	}

	/** The items of a list field: nodes, or values where the list holds values. */
	public Vector getList(String name)
	{
		Vector list = (Vector) values.get(name);
		if (list == null)
		{
			list = new Vector();
			values.put(name, list);
		}
		return list;
	}

	public Vector getChildren(String name)
	{
		return getList(name);
	}

	/** Sets a field: a Boolean, Number, String or node, or a Vector for a list; other values are added to a list; null unsets it. */
	public void put(String name, Object value)
	{
		if (value == null)
		{
			tree.id(name);
			values.remove(name);
		}
		else if (type >= 0 && isList(tree.id(name)) && !(value instanceof Vector))
			getList(name).addElement(value);
		else
			values.put(name, value);
	}

	public void putString(String name, String value)
	{
		put(name, value);
	}

	public void putInt(String name, int value)
	{
		put(name, Integer.valueOf(value));
	}

	public void setLong(String name, long value)
	{
		put(name, Long.valueOf(value));
	}

	// the names the member search (008) calls
	public boolean isType(String name) { return hasFlag(name); }
	public int getNumber(String name) { return getInt(name); }
	public ConfigNode createMessage(String type) { return createNode(type); }

	/** The value of an enum element as a message holds it: its name. */
	public Object getConstant(String element, String value)
	{
		return value;
	}

	private Object get(String name)
	{
		tree.id(name);
		return values.get(name);
	}

	/** A number field, or the index of an enum field's value. */
	private Number number(String name)
	{
		Object value = get(name);
		if (value instanceof String)
			return getByte(name, (String) value);
		if (value instanceof Boolean)
			return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
		return value == null ? Integer.valueOf(0) : (Number) value;
	}

	private boolean isList(int id)
	{
		int[] definition = tree.definition(type);
		for (int i = 0; i + 2 < definition.length; i++)
			if (definition[i] == 11 && definition[i + 1] == id)
				return true;
		return false;
	}

	/** A message of that name (the client's requests). */
	public ConfigNode create(String name)
	{
		return createNode(name);
	}

	/** The message's name: the client's event registry hands messages to the listeners of their name. */
	public Object getValue()
	{
		return getName();
	}

	/** The name of this message's type. */
	public String getName()
	{
		return tree.names[type - tree.firstId];
	}

	/** Whether this message is of that type or has that field set; false for a name the protocol lacks. */
	public boolean has(String name)
	{
		return hasFlag(name) || tree.ids.containsKey(name) && values.get(name) != null;
	}

	public ConfigNode createChild(String name)
	{
		return createNode(name);
	}

	/** Adds a value to a list field. */
	public void add(String name, Object value)
	{
		tree.id(name);
		getList(name).addElement(value);
	}

	public Vector getNodes(String name)
	{
		return getList(name);
	}

	// the names the channel window and its overlay call

	/** Whether the message is of that type, or its boolean field of that name is set. */
	public boolean getFlag(String name)
	{
		return hasFlag(name) || getBoolean(name);
	}

	public boolean containsKey(String name)
	{
		return has(name);
	}

	public ConfigNode getNode(Object name)
	{
		return getChild(name);
	}

	/** Whether a field (an enum's or a string's) has that value. */
	public boolean matches(String name, String value)
	{
		return getString(name).equals(value);
	}

	/** The index of a value of an enum element, as the enum field travels; null where the enum lacks it. */
	public Byte getByte(String element, String value)
	{
		String[] names = tree.enums[tree.id(element) - tree.firstId];
		for (int i = 0; names != null && i < names.length; i++)
			if (names[i].equals(value))
				return Byte.valueOf((byte) i);
		return null;
	}

	// the names the page window's store (001 WindowRegistry, MapProfileStore; 009 NavigationFrame) uses

	/** A text field (the page window's name for putString). */
	public void setAttribute(String name, String value)
	{
		putString(name, value);
	}

	public byte[] encode(ConfigNode message) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(message.type);
		message.writeFields(out);
		return bytes.toByteArray();
	}

	public ConfigNode decode(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		ConfigNode message = new ConfigNode(tree, in.readShort());
		message.readFields(in);
		return message;
	}

	private void writeFields(DataOutputStream out) throws IOException
	{
		int[] definition = tree.definition(type);
		for (int i = 0; i < definition.length; i++)
		{
			if (definition[i] == 11)
			{
				int item = definition[++i];
				String name = tree.names[item - tree.firstId];
				Vector list = getList(name);
				out.writeInt(list.size());
				for (Enumeration e = list.elements(); e.hasMoreElements();)
					writeValue(out, item, e.nextElement());
				i++;
			}
			else
				writeValue(out, definition[i], values.get(tree.names[definition[i] - tree.firstId]));
		}
	}

	private void writeValue(DataOutputStream out, int id, Object value) throws IOException
	{
		int valueType = tree.valueType(id);
		switch (valueType)
		{
		case -1:
			(value != null ? (ConfigNode) value : new ConfigNode(tree, id)).writeFields(out);
			break;
		case 0:
			String[] names = tree.enums[id - tree.firstId];
			int index = names.length - 1;
			while (index > 0 && !names[index].equals(value))
				index--;
			out.writeByte(index);
			break;
		case 1:
			out.writeBoolean(Boolean.TRUE.equals(value));
			break;
		case 9:
			byte[] text = (value == null ? "" : (String) value).getBytes(StandardCharsets.UTF_8);
			out.writeInt(text.length);
			out.write(text);
			break;
		default:
			Number number = value == null ? Integer.valueOf(0) : (Number) value;
			if (valueType == 2)
				out.writeByte(number.byteValue());
			else if (valueType == 3)
				out.writeShort(number.shortValue());
			else if (valueType == 4)
				out.writeInt(number.intValue());
			else if (valueType == 5)
				out.writeLong(number.longValue());
			else if (valueType == 6)
				out.writeFloat(number.floatValue());
			else
				throw new IOException("unknown value type " + valueType);
		}
	}

	private void readFields(DataInputStream in) throws IOException
	{
		int[] definition = tree.definition(type);
		for (int i = 0; i < definition.length; i++)
		{
			if (definition[i] == 11)
			{
				int item = definition[++i];
				Vector list = getList(tree.names[item - tree.firstId]);
				for (int count = in.readInt(); count > 0; count--)
					list.addElement(readValue(in, item));
				i++;
			}
			else
				values.put(tree.names[definition[i] - tree.firstId], readValue(in, definition[i]));
		}
	}

	private Object readValue(DataInputStream in, int id) throws IOException
	{
		switch (tree.valueType(id))
		{
		case -1:
			ConfigNode node = new ConfigNode(tree, id);
			node.readFields(in);
			return node;
		case 0:
			return tree.enums[id - tree.firstId][in.readByte()];
		case 1:
			return Boolean.valueOf(in.readBoolean());
		case 2:
			return Byte.valueOf(in.readByte());
		case 3:
			return Short.valueOf(in.readShort());
		case 4:
			return Integer.valueOf(in.readInt());
		case 5:
			return Long.valueOf(in.readLong());
		case 6:
			return Float.valueOf(in.readFloat());
		case 9:
			byte[] text = new byte[in.readInt()];
			in.readFully(text);
			return new String(text, StandardCharsets.UTF_8);
		default:
			throw new IOException("unknown value type of element " + id);
		}
	}

	// the names the game-window framework (004 LayoutBuilder, BaseGameFrame) reads a message by

	public String getCommand()
	{
		return tree.names[type - tree.firstId];
	}

	public boolean hasChild(String type)
	{
		return hasFlag(type);
	}

	public boolean hasKey(String name)
	{
		return tree.ids.containsKey(name) && values.get(name) != null;
	}

	public byte getByte(String name)
	{
		return getByteValue(name);
	}

	public double getDouble(String name)
	{
		return number(name).doubleValue();
	}

	public byte readByte(String name)
	{
		return getNumber(name, getString(name)).byteValue();
	}

	public Number getNumber(String name, String value)
	{
		String[] names = tree.enums[tree.id(name) - tree.firstId];
		int index = names.length - 1;
		while (index > 0 && !names[index].equals(value))
			index--;
		return Integer.valueOf(index);
	}

	public Request createRequest(String type)
	{
		return createNode(type);
	}

	// the names TelvoTia's module (010) calls the members by

	/** The name of the message's type. */
	public String getType()
	{
		return tree.names[type - tree.firstId];
	}

	public ConfigNode child(String name)
	{
		return createNode(name);
	}

	public void putByte(String name, byte value)
	{
		put(name, Byte.valueOf(value));
	}

	public void putBoolean(String name, boolean value)
	{
		put(name, Boolean.valueOf(value));
	}

	public void putChild(String name, ConfigNode child)
	{
		put(name, child);
	}
}
