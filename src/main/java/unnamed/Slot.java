/*
 * Holds the state of one slot of a UnitInfo owner: a fixed owner, index and type, a size that
 * starts at the owner's sight value, a position left null until set, and enabled, active and
 * locked flags. The attribute map and child list start empty and are returned as-is, so callers
 * edit them in place.
 */
package unnamed;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Slot {

	private final UnitInfo owner;
	private Map attributes;
	private List children;
	private int depth;
	private int index;
	private int size;
	private final byte type;
	private Point position;
	private boolean enabled;
	private boolean active;
	private boolean locked;

	public Slot(UnitInfo owner, int index, int depth, byte type) {
		this.owner = owner;
		this.attributes = new HashMap();
		this.depth = depth;
		this.index = index;
		// Reads owner.getSight(), so owner must not be null; hasSize then reports whether size is
		// above zero.
		this.size = owner.getSight();
		this.type = type;
		this.position = null;
		this.enabled = true;
		this.active = false;
		this.locked = false;
		this.children = new ArrayList();
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public UnitInfo getOwner() {
		return this.owner;
	}

	public Map getAttributes() {
		return this.attributes;
	}

	public byte getType() {
		return type;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean hasSize() {
		if (this.size > 0)
			return true;
		return false;
	}

	public List getChildren() {
		return children;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * Slots are equal whenever their types match, whatever their owner, index or other state.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Slot && ((Slot) obj).getType() == this.getType())
			return true;
		return false;
	}

}
