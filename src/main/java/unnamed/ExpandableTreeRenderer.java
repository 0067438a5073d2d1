/*
 * Paints tree nodes with the default label, then swaps the icon: leaves get none, expanded
 * branches /res/icon_m.png and collapsed branches /res/icon_p.png, both loaded anew on each call.
 */
package unnamed;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public final class ExpandableTreeRenderer extends DefaultTreeCellRenderer
{
	@Override
	public final Component getTreeCellRendererComponent(JTree tree,
			Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus)
	{
		// Called first so the text, selection colours and font are set before the icon is
		// replaced.
		super
				.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (leaf)
		{
			setIcon(null);
		}
		else
		{
			if (expanded)
			{

				setIcon(new ImageIcon(getClass().getResource("/res/icon_m.png")));
			}
			else
			{
				setIcon(new ImageIcon(getClass().getResource("/res/icon_p.png")));
			}
		}
		return this;
	}
}
