package unnamed;

/**
 * The entry point controller of the client.
 */
public class Start extends AppController
{
	/**
	 * Create a new Start controller.
	 * @see AppController
	 */
	public Start()
	{
		super(null, 0);
	}

	/**
	 * Return whether there are active groups.
	 * @return True if there are active groups.
	 */
	public boolean hasActiveGroups()
	{
		return super.checkActiveGroups();
	}

	/**
	 * Indicate that a resource has been loaded.
	 * @param rn The resource name which has been loaded.
	 * @param jmm Data loaded for the resource.
	 */
	public void resourceLoaded(String rn, Object jmm)
	{
		super.resourceLoaded(rn, jmm);
	}

	public void tryAutoLogin(String login, String password)
	{
		try {
			super.autoLogin(login, password);
		} catch(Throwable x) {
			logError(StringDecoder.decode(-14122), x, null);
		}
	}

	public void tryAutoLoginWithoutJoin(String login, String password)
	{
		try {
			super.autoLoginWithoutJoin(login, password);
		} catch(Throwable x) {
			logError(StringDecoder.decode(-14143), x, null);
		}
	}
	public void init()
	{
		try {
			initialize();
		} catch(Throwable x) {
			logError(StringDecoder.decode(-26789), x, null);
		}
	}

	public void start()
	{
		try {
			begin();
		} catch(Throwable x) {
			logError(StringDecoder.decode(-26667), x, null);
		}
	}

	public void stop()
	{
		try {
			pause();
		} catch(Throwable x) {
			logError(StringDecoder.decode(-14148), x, null);
		}
	}

	public void destroy()
	{
		try {
			shutdown();
			release();
		} catch(Throwable x) {
			logError(StringDecoder.decode(-14156), x, null);
		}
	}

	public void receiveAdvertAsync(String name, String url)
	{
		advertise(name, url);
	}

	public boolean setSuggestedChannel(String gi)
	{
		return chooseChannel(gi);
	}
}
