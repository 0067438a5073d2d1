/*
 * A Rectangle that carries a mutable label and index, plus a fixed flag set once at construction;
 * isMovable is simply the negation of isFixed.
 */
import java.awt.Rectangle;

public class LabeledRectangle extends Rectangle
{
	private String label;
	private final boolean fixed;
	private int index;
	
	public LabeledRectangle(int x, int y, int w, int h, boolean fixed)
	{
		super(x, y, w, h);
		// The index stays -1 until setIndex is called.
		this.index = -1;
		this.fixed = fixed;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	public void setLabel(String value)
	{
		this.label = value;
	}
	
	public boolean isFixed()
	{
		return this.fixed;
	}
	
	public boolean isMovable()
	{
		return !fixed;
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public int getIndex()
	{
		return this.index;
	}
}
