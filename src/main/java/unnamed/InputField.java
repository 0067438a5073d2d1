package unnamed;

import java.awt.Color;
import java.awt.Component;

/**
 * The input line of a channel window (CommandField); the window reads its keys through the
 * events it posts.
 */
public interface InputField {

	public String getText();

	public void setText(String text);

	public boolean isEditable();

	public void setEditable(boolean editable);

	public void setBackground(Color color);

	public void setForeground(Color color);

	public void requestFocus();

	public int getCaretPosition();

	public void setCaretPosition(int position);

	public void selectAll();

	/** Joins the field to its window. */
	public void attach(ConsoleWindow window);

	/** The field as the component the window lays out. */
	public Component asComponent();
}
