/*
 * Swing component used as a text window's content pane, which hands itself to layout code as its
 * container. It keeps the owning TextPanel for callers, and its add and remove methods delegate to
 * ComponentUtil.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;

public class ContentPane extends JComponent implements LayoutHost
{
	private static final long serialVersionUID = 1L;

	private TextPanel owner;

	public ContentPane(TextPanel owner)
	{
		setLayout(new ConstraintLayout(64, 0, 0));
		this.owner = owner;
	}

	public void addComponents(Component[] components)
	{
		// New components are inserted starting at index 0.
		ComponentUtil.insertAll(this, components, 0);
	}

	public Dimension currentSize()
	{
		return getSize();
	}

	public void setComponents(Component[] components)
	{
		ComponentUtil.removeAll(this, components);
	}

	public Container asContainer()
	{
		return this;
	}

	public TextPanel getOwner()
	{
		return this.owner;
	}

	public Container getContainer()
	{
		return asContainer();
	}

	public void removeComponents(Component[] components)
	{
		// Both removeComponents and setComponents end in ComponentUtil.removeAll.
		setComponents(components);
	}
}
