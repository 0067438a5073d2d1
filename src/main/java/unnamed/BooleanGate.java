package unnamed;

/** Lets a timed sound play while a flag, shared with the window's sound toggle, is set. */
public class BooleanGate implements Interactive
{
	private final boolean[] flag;

	public BooleanGate(boolean[] flag)
	{
		this.flag = flag;
	}

	public boolean isOpen()
	{
		return flag[0];
	}

	public boolean isReady()
	{
		return isOpen();
	}
}
