package unnamed;

import java.awt.Color;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * A class which watches a text area and updates a text label as the user approaches
 * a maximum number of characters.
 */
public class CharLimitWatcher implements KeyListener
{

	/**
	 * The total number of characters for this page.
	 */
	private final int limit;
	
	/**
	 * The key of the control name.
	 */
	private final String labelKey;

	/**
	 * The page with which we are associated.
	 */
	private final PageContext p;
	
	/**
	 * The textarea which we are watching.
	 */
	private final TextArea ta;

	/** 
	 * The length above which the label is displayed in red.
	 */
	private final int errorAt;
	
	/** 
	 * The length above which the label is shown.
	 */
	private final int warnAt;
	
	/**
	 * The client.
	 */
	private final AppController c;

	/**
	 * The last length. We only update the component if the length has changed.
	 */
	private int lastCount = 0;
	
	/**
	 * Create a new watcher which notes when a maximum number of characters is set.
	 * @param c The client.
	 * @param ta The textarea which we are listening to.
	 * @param p The page holding the label.
	 * @param labelKey The key of the label.
	 * @param limit The total number of characters for this textarea.
	 */
	public CharLimitWatcher(AppController c, TextArea ta, PageContext p, String labelKey, int limit)
	{
		this.c = c;
		this.ta = ta;
		this.p = p;
		this.labelKey = labelKey;
		this.limit = limit;
		warnAt = limit - Math.max(10, Math.min(200, limit/10));
		errorAt = limit - Math.max(10, Math.min(50, limit/20));
		// reflect the initial text.
		updateLabel();
	}
	
	/**
	 * Update the component associated with this object.
	 */
	private final void updateLabel()
	{
		if(lastCount != getLength()) {
			lastCount = getLength();
			TextLabel tl = findLabel();
			if(tl != null) {
				tl.setVisible(isWarning());
				if(isWarning()) {
					tl.setForeground(isError() ? Color.RED : Color.BLACK);
					tl.setText(buildMessage());
				}
			}
		}
	}

	/**
	 * Build the message to display.
	 * @return The remaining length as a message.
	 */
	private final String buildMessage()
	{
		int r = limit - getLength();
		if(r >= 0) {
			return c.getString(123)	
				.replace(StringDecoder.decode(15209), String.valueOf(r));
		} else {
			return c.getString(124)
				.replace(StringDecoder.decode(15209), String.valueOf(-r));
		}
	}

	/**
	 * Find the label associated with this page.
	 * @return The label to update.
	 */
	private final TextLabel findLabel()
	{
		return (TextLabel)p.get(labelKey);
	}

	/**
	 * Determine if this text area is deemed to be at a warning level.
	 * @return True if the length of this textarea is greater than the warning level.
	 */
	private final boolean isWarning()
	{
		return (getLength() <= warnAt) ? false : true;
	}

	/**
	 * Determine if this text area is deemed to be at a error level.
	 * @return True if the length of this textarea is greater than the error level.
	 */
	private final boolean isError()
	{
		return (getLength() <= errorAt) ? false : true;
	}
	
	public void keyPressed(KeyEvent ke)
	{
		updateLabel();
	}

	public void keyReleased(KeyEvent ke)
	{
		updateLabel();
	}

	public void keyTyped(KeyEvent ke)
	{
		updateLabel();
	}

	/**
	 * Get the length of the text with certain characters removed.
	 * @return The length of the text.
	 */
	public int getLength()
	{
		return ta.getText().replace(StringDecoder.decode(8477), "").replace(StringDecoder.decode(14863), "").length();
	}
}
