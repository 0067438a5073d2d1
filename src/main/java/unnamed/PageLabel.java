package unnamed;

import java.awt.Label;

/**
 * The label of a page that shows a count, e.g. the number of result pages of the search filter.
 */
public class PageLabel extends Label
{
	public void setLabel(String text)
	{
		setText(text);
	}
}
