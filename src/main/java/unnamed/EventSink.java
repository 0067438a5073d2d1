package unnamed;

import java.awt.event.ActionEvent;

/** Takes the actions of the sprites a game window embeds. */
public interface EventSink
{
	boolean handleAction(ActionEvent event);

	boolean handleCommand(ActionEvent event);
}
