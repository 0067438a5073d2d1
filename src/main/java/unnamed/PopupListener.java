/*
 * Action listener that also picks which config items it handles and acts on a selected one.
 */
package unnamed;

import java.awt.event.ActionListener;

public interface PopupListener extends ActionListener {

	boolean canHandle(ConfigNode item);

	void show();

	void handleSelection(AppController context, ConfigNode item);
}
