package unnamed;

import java.awt.Component;

/**
 * A task which indicates that a component should be repainted.
 */
public class RepaintTask extends ScheduledTask
{

	/**
	 * The component to repaint.
	 */
	private final Component target;

	/**
	 * Create a new repaint task to repaint the specified component.
	 * @param t The time at which to repaint.
	 * @param target The component to repaint.
	 */
	public RepaintTask(long t, Component target)
	{
		super(t, StringDecoder.decode(26998));
		this.target = target;
	}

	/**
	 * Execute this task, i.e. repaint the component.
	 */
	public void run()
	{
		target.repaint();
	}
}
