package unnamed;

/**
 * What a {@link PollingWorker} polls: each round it is handed its target and the wait before the next round
 * (300 ms unless the poll sets timeout[0]; 4 ms at least).
 */
public interface PollTarget
{
	void poll(Object target, long[] timeout);
}
