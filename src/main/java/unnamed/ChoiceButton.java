package unnamed;

/** A pre-select row of the poker window: a checkbox around a button face. */
public class ChoiceButton extends CheckBox
{
	public ChoiceButton(ButtonModel face, String checkedImage, String uncheckedImage, String checkedMessage, String uncheckedMessage, boolean selected)
	{
		super(face, checkedImage, uncheckedImage, checkedMessage, uncheckedMessage, selected);
	}
}
