package unnamed;

import java.awt.CardLayout;
import java.awt.Container;

/** Shows one of a room's views by name (its chat or its log), where the room has them in a card layout. */
public class ViewSwitch
{
	private Container views;

	public void setViews(Container views)
	{
		this.views = views;
	}

	public void show(String name)
	{
		if (views != null)
			((CardLayout) views.getLayout()).show(views, name);
	}
}
