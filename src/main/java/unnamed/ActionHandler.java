package unnamed;

/**
 * A page kind of the 001 build (PageFactory in 009): it sets up the parts of the page the server
 * sent from the page's data.
 */
public interface ActionHandler
{
	void handle(ComponentHost container, String data);
}
