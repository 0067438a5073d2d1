package unnamed;

/**
 * The text input that SpritePanel.addTextField puts on the canvas (a FocusTarget).
 */
public interface TextHandle {

	public String getText();

	public void setText(String text);

	public void requestFocus();
}
