package unnamed;

/** A sprite's place relative to its parent. */
public class Offset extends Tween
{
	public Offset(int x, int y)
	{
		super(x, y);
	}
}
