package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/** A message of the games' protocol as the poker handler reads it: a ConfigNode under 011's names. */
public class ChunkNode
{
	private final ConfigNode node;

	public ChunkNode(ConfigNode node)
	{
		this.node = node;
	}

	public ConfigNode getRequest() { return node; }

	public String name() { return node.getCommand(); }

	/** The field's node; null where it is not set. */
	public ChunkNode child(String name) { return node.hasKey(name) ? new ChunkNode(node.getChild(name)) : null; }

	public Vector children(String name)
	{
		Vector children = new Vector();
		for (Enumeration e = node.getChildren(name).elements(); e.hasMoreElements();)
			children.addElement(new ChunkNode((ConfigNode) e.nextElement()));
		return children;
	}

	public String getString(String name) { return node.getString(name); }

	public long getLong(String name) { return node.getLong(name); }

	/** A number field, or the index of an enum field's value. */
	public byte getByte(String name) { return node.getByte(name); }

	public boolean getBoolean(String name) { return node.getBoolean(name); }

	/** The index of an enum value of the field. */
	public Byte getByte(String name, String value) { return node.getByte(name, value); }

	public Byte getValue(String name, String value) { return node.getByte(name, value); }
}
