package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Shows the tool tip of a view in a small window below the pointed area; one tip at a time.
 */
public class TooltipHandler
{
	private Window window;
	private String key;

	/**
	 * Shows the text (or the key, when there is no text) under the area of the view; the key
	 * names the tip for hideTooltip.
	 */
	public synchronized void showTooltip(String text, String key, Component view, AppFrame frame,
		Rectangle area, Object hint)
	{
		if (!view.isShowing())
			return;
		hide();
		Label label = new Label(text != null ? text : key);
		label.setBackground(new Color(255, 255, 225));
		window = new Window(frame);
		window.add(label);
		window.pack();
		Point at = view.getLocationOnScreen();
		if (area != null)
			at.translate(area.x, area.y + area.height);
		window.setLocation(at);
		window.setVisible(true);
		this.key = key;
	}

	public void handleEvent(String text, String key, Component view, AppFrame frame, Rectangle area,
		Object hint)
	{
		showTooltip(text, key, view, frame, area, hint);
	}

	/** Hides the tip of that key, if it is the one shown. */
	public synchronized void hideTooltip(String key)
	{
		if (key != null && key.equals(this.key))
			hide();
	}

	private void hide()
	{
		if (window != null)
			window.dispose();
		window = null;
		key = null;
	}
}
