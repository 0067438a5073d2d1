import java.awt.event.ActionListener;

/**
 * A handler to manage a particular popup.
 */
public interface PopupHandler extends ActionListener
{
	/**
	 * Handle the specified item.
	 * @param item The item to handle.
	 * @return True if it has been handled.
	 */
	boolean handleItem(DataNode item);

	/**
	 * Show this object.
	 */
	void show();

	/**
	 * This method is called before the handler is used by the window.
	 * @param x The resource loader.
	 * @param dn The object describing this object.
	 */
	void init(ResourceLoader x, DataNode dn);
}
