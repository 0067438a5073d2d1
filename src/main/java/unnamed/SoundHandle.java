package unnamed;

/** The gate of a looping game sound: it plays while its flag is set, until it is stopped. */
public class SoundHandle extends BooleanGate
{
	private boolean stopped;

	public SoundHandle(boolean[] flag)
	{
		super(flag);
	}

	public void setStopped(boolean stopped)
	{
		this.stopped = stopped;
	}

	public boolean isOpen()
	{
		return !stopped && super.isOpen();
	}
}
