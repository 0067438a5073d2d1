package unnamed;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A button face that toggles: a click checks or unchecks it, shows the checked or unchecked
 * image, tells the item listeners and sends the message of the new state as a command.
 */
public class CheckBox extends MouseAdapter implements ItemSelectable
{
	private final ButtonModel face;
	private final String checkedImage, uncheckedImage, checkedMessage, uncheckedMessage;
	private boolean selected;
	private ItemListener itemListener;
	private ActionListener listener;

	public CheckBox(ButtonModel face, String checkedImage, String uncheckedImage, String checkedMessage, String uncheckedMessage, boolean selected)
	{
		this.face = face;
		this.checkedImage = checkedImage;
		this.uncheckedImage = uncheckedImage;
		this.checkedMessage = checkedMessage;
		this.uncheckedMessage = uncheckedMessage;
		this.selected = selected;
		face.addMouseListener(this);
		face.setIcon(selected ? checkedImage : uncheckedImage);
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void mouseReleased(MouseEvent e)
	{
		if (!face.contains(e.getPoint()))
			return;
		selected = !selected;
		face.setIcon(selected ? checkedImage : uncheckedImage);
		if (itemListener != null)
			itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, face, selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		if (listener != null)
			listener.actionPerformed(new ActionEvent(face, ActionEvent.ACTION_PERFORMED, selected ? checkedMessage : uncheckedMessage));
	}

	public void setListener(ActionListener listener)
	{
		this.listener = listener;
	}

	public Object[] getSelectedObjects()
	{
		return selected ? new Object[] { face } : null;
	}

	public void addItemListener(ItemListener l)
	{
		itemListener = l;
	}

	public void removeItemListener(ItemListener l)
	{
		if (itemListener == l)
			itemListener = null;
	}
}
