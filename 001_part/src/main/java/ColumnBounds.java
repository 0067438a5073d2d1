import java.awt.Rectangle;

public class ColumnBounds extends Rectangle
{
	private final boolean fixed;
	private String label;
	private int minSize=-1;
	private int preferredSize=-1;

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
}
