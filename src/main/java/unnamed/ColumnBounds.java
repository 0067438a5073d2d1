package unnamed;

import java.awt.Rectangle;

public class ColumnBounds extends Rectangle
{
	private final boolean fixed;
	private String label;
	private int minSize=-1;
	private int preferredSize=-1;
	private int cursorType=-1;

	public ColumnBounds(int x,int y,int width,int height,boolean fixed)
	{
		super(x,y,width,height);
		this.fixed=fixed;
	}

	public String getLabel()
	{
		return this.label;
	}

	public void setLabel(String label)
	{
		this.label=label;
	}

	public boolean isFixed()
	{
		return this.fixed;
	}

	public boolean isResizable()
	{
		return !this.fixed;
	}

	public void setPreferredSize(int size)
	{
		this.preferredSize=size;
	}

	public int getPreferredSize()
	{
		return this.preferredSize;
	}

	public int getMinSize()
	{
		return this.minSize;
	}

	public void setMinSize(int minSize)
	{
		this.minSize=minSize;
	}

	/** The cursor over the area, or -1 for the hand of a link. */
	public int getCursorType()
	{
		return this.cursorType;
	}

	public void setCursorType(int cursorType)
	{
		this.cursorType=cursorType;
	}

	/** A link area (fixed) shows the text of its link as a tool tip. */
	public boolean hasTooltip()
	{
		return this.fixed&&this.label!=null;
	}

	/** A link area follows its link when clicked. */
	public boolean isActive()
	{
		return this.fixed;
	}

	/** The link spec of a link area (its label). */
	public String getSpec()
	{
		return this.label;
	}

	public String getTarget()
	{
		return this.label;
	}

	/** The table row the area stands in (kept as its preferred size). */
	public int getTableRow()
	{
		return this.preferredSize;
	}
}
