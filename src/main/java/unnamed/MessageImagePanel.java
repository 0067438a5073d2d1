package unnamed;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Klasse für den Hintergrund des Nachrichtenfensters.
 */
final class MessageImagePanel extends JPanel
{
	/** Das Nachrichtenfenster. */
	private MessageFrame owner;

	/**
	 * Initialisiert das Panel.
	 * 
	 * @param owner
	 *          Das Nachrichtenfenster, dessen Bild angezeigt wird.
	 * @param image
	 *          Wird nicht verwendet.
	 */
	MessageImagePanel(MessageFrame owner, Image image)
	{
		super();
		this.owner = owner;
	}

	@Override
	protected final void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (owner.image != null)
		{
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(owner.image, 0, 0, getWidth(), getHeight(), this);
		}
	}
}
