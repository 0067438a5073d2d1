/*
 * A pre-game screen that a GameWindow drives: it is bound to the window first, then fed lists,
 * turn ids and text.
 */
package unnamed;

import java.util.List;

public interface MenuState {
	public abstract void bind(GameWindow window);

	public abstract void start();

	public abstract void updateList(List list);

	public abstract void setTurnId(long id);

	public abstract void handleText(String text);

	public abstract void stop();
}
