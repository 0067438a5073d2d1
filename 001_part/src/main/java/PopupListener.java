import java.awt.event.ActionListener;

public interface PopupListener extends ActionListener {

	boolean canHandle(ConfigNode item);

	void show();

	void handleSelection(AppContext context, ConfigNode item);
}
