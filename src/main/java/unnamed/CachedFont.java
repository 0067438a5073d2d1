package unnamed;

import java.awt.Font;
import java.util.Hashtable;

/**
 * The fonts of one family, made once per style and size.
 */
public class CachedFont {

	private final String family;
	private final Hashtable fonts = new Hashtable();

	public CachedFont(String family) {
		this.family = family;
	}

	/** The font of the family in that style and size. */
	public synchronized Font a(boolean bold, boolean italic, int size) {
		Integer key = new Integer(size << 2 | (bold ? 1 : 0) | (italic ? 2 : 0));
		Font font = (Font) fonts.get(key);
		if (font == null) {
			font = new Font(family, (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), size);
			fonts.put(key, font);
		}
		return font;
	}
}
