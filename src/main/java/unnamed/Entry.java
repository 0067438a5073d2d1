/*
 * Holds one list item: its fixed text plus mutable display state, with index starting at -1.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Entry {

	public final String text;
	public int index;

	public boolean highlighted;
	public int rank;
	public byte colorIndex;
	public byte state;
	
	public List tags;

	public Entry(String text) {
		this.text = text;
		this.index = -1;
		this.tags = new ArrayList();
		this.highlighted = false;
		this.rank = 0;
		this.colorIndex = 0;
		this.state = 0;
	}
	
	/**
	 * Two entries are equal whenever their text matches; every other field is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Entry && ((Entry) obj).text.equals(text))
			return true;
		return false;
	}

}
