/*
 * Forwards every action event, whatever its source or command, to postClose on the MessageFrame
 * given at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Leitet Aktionen an das Nachrichtenfenster weiter. */
final class OwnerActionListener implements ActionListener
{
	/** Nachrichtenfenster */
	private MessageFrame owner;

	OwnerActionListener(MessageFrame owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		owner.postClose();
	}
}
