package unnamed;

/**
 * An object which sets up a page from a specification string.
 */
public interface PageFactory
{
	/**
	 * Set up a given panel.
	 * @param pc The page context to work relative to.
	 * @param spec The component specification string.
	 */
	void setup(PageContext pc, String spec);

	/**
	 * A container class for the classes which can be constructed in this page.
	 */
	class PageRegistry
	{
		/**
		 * Create a new page object given a component key.
		 * @param key The component key.
		 * @return The corresponding object, or null.
		 */
		public static PageFactory create(String key)
		{
			return (PageFactory)ClassRegistry.createInstance(key);
		}

		/*
		 * Register the page factories in the ComponentRegistry.
		 */
		public static void registerAll()
		{
			ClassRegistry.register(StringDecoder.decode(15262), new ListPage());
			ClassRegistry.register(StringDecoder.decode(15272), new FormPage());
			ClassRegistry.register(StringDecoder.decode(15280), new PageController());
		}
	}
}
