/*
 * Receives the game events that a GameWindow passes on once play has started. attachWindow hands
 * over the window, and the other methods take unit, order, tile, action and command updates.
 */
package unnamed;

import java.util.List;
import java.util.Set;

/**
 * Receives the game events that a GameWindow passes on.
 *
 */
public interface GameHandler {
	public void attachWindow(GameWindow window);

	public void setUnits(List units);

	public void setOrders(List orders);

	public void selectAction(byte action);
	
	public void cancelAction(byte action);

	public void sendCommandText(byte key, String value);

	public void selectTiles(Set set);

	public void addTiles(Set set);

	public void removeTiles(Set set);

	public void addUnits(List units);

	/**
	 * Gets each event byte except -2, which the window handles itself.
	 */
	public void handleEvent(byte what, long data, boolean keyFlag);

	public void moveUnits(List unitInfos);

	public void attackUnits(List unitInfos);
}
