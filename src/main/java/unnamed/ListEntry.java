package unnamed;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JList;

import tools.ImageCache;

/** Ein Element einer Liste mit Farb- und Icon-Unterstützung. */
public final class ListEntry
{
	/** Das Symbol des Eintrags. */
	private javax.swing.ImageIcon icon = null;
	/** Der Text des Eintrags. */
	private String text;
	/** Die Farbe des Textes. */
	private Color color;
	/** Der Name des Bildes. */
	private String imageName;

	/**
	 * Erzeugt einen neuen Eintrag für eine Liste.
	 * 
	 * @param text
	 *          Der Text des Eintrags.
	 * @param color
	 *          Die Farbe des Textes.
	 */
	public ListEntry(String text, Color color)
	{
		this.text = text;
		this.color = color;
	}

	/** Erzeugt einen Eintrag mit Symbol, das die Liste beobachtet. */
	public ListEntry(JList list_1, String icon, String text, Color color)
	{
		ImageCache cache = new ImageCache(100, "imgsj10a.zip");
		this.icon = new ImageIcon(cache.getImage(icon));
		this.icon.setImageObserver(list_1);
		imageName = icon;
		this.text = text;
		this.color = color;
	}

	/** Erzeugt einen Eintrag mit Symbol aus dem Cache des Applets. */
	public ListEntry(String icon, String text, Color color)
	{
		new ImageCache(100, "");
		this.icon = new ImageIcon(ChatApplet.imageCache.getImage(icon));
		this.color = color;
		this.text = text;
	}

	/**
	 * Gibt die Farbe des Eintrags zur&uuml;ck.
	 * 
	 * @return Farbe des Eintrags.
	 */
	public final Color getColor()
	{
		return color;
	}

	/** Gibt das Symbol des Eintrags zur&uuml;ck. */
	public final ImageIcon getIcon()
	{
		return icon;
	}

	/**
	 * Gibt den Text des Eintrags zur&uuml;ck.
	 * 
	 * @return Text des Eintrags.
	 */
	public final String getText()
	{
		return text;
	}

	@Override
	public final String toString()
	{
		return text + "\0" + imageName + "\0" + color.getRed() + "," + color.getGreen()
				+ "," + color.getBlue();
	}
}
