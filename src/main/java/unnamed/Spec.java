package unnamed;

import java.util.Hashtable;

/**
 * One part of a page (SkinDescriptor): its chat-markup text, the font size it is shown in, and, for the content of
 * a tab, the link the page window offers beside the list.
 */
public class Spec
{
	public final String text;
	public final int style;
	public final String caption;
	/** The rows of the text the view marks (DocumentPanel.setLookup); the pages mark none. */
	public final Hashtable links = new Hashtable();

	private Spec(String text, int style, String caption)
	{
		this.text = text;
		this.style = style;
		this.caption = caption;
	}

	/** The part a PANEL_CONTENT node of the server's page message describes. */
	public static Spec parse(ConfigNode node)
	{
		return new Spec(node.getString(AppController.TEXT), node.getInt(AppController.TEXT_SIZE),
			node.getString(AppController.CAPTION));
	}
}
