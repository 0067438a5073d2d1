package unnamed;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The face of a game window's button: a box shaded from top to bottom in three colours (darker
 * while pressed), with an optional icon and text. A click sends its description as the command to
 * its listener, unless a check box took it over (detach).
 */
public class ButtonModel extends JComponent
{
	private final AppController game;
	private final String text;
	private final Color foreground, border;
	private Color[] colors, pressedColors;
	private String description;
	private ActionListener listener;
	private boolean pressed;
	private Image icon;

	/** Whether the box is shaded in its three colours; else it is flat in its middle colour. */
	public boolean filled = true;

	public ButtonModel(AppController game, String text, Color foreground, Color background, Color pressedBackground, Color border)
	{
		this.game = game;
		this.text = text;
		this.foreground = foreground;
		this.border = border;
		colors = new Color[] { background, background, background };
		pressedColors = new Color[] { pressedBackground, pressedBackground, pressedBackground };
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				pressed = true;
				repaint();
			}

			public void mouseReleased(MouseEvent e)
			{
				boolean clicked = pressed && contains(e.getPoint());
				pressed = false;
				repaint();
				if (clicked && listener != null)
					listener.actionPerformed(new ActionEvent(ButtonModel.this, ActionEvent.ACTION_PERFORMED, description));
			}
		});
	}

	/** The colours, top to bottom, of the box, of the box under the mouse and of the pressed box. */
	public void setColors(Color[] normal, Color[] hover, Color[] pressed)
	{
		colors = normal;
		pressedColors = pressed;
	}

	/** The darker colours of a pressed box. */
	public static Color[] deriveColors(Color[] colors)
	{
		Color[] darker = new Color[colors.length];
		for (int i = 0; i < colors.length; i++)
			darker[i] = colors[i].darker();
		return darker;
	}

	/** The three colours of a button's SPECULAR_SHADING. */
	public static Color[] getColors(Request button)
	{
		Request shading = button.getChild("SPECULAR_SHADING");
		return new Color[] { ColorParser.parse(shading.getChild("TOP_FADE_FROM")),
			ColorParser.parse(shading.getChild("MIDDLE_FADE_TO")), ColorParser.parse(shading.getChild("BOTTOM_SOLID")) };
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	public void setListener(ActionListener listener)
	{
		this.listener = listener;
	}

	/** Stops sending clicks: a check box around the face takes them. */
	public void detach()
	{
		listener = null;
	}

	/** The image of the named resource, drawn at the left of the box. */
	public void setIcon(String name)
	{
		icon = name == null ? null : game.fetchImage(StringTable.get(240) + name).getImage();
		repaint();
	}

	public void paint(Graphics graphics)
	{
		Graphics2D g = (Graphics2D) graphics;
		int w = getWidth(), h = getHeight();
		Color[] c = pressed ? pressedColors : colors;
		if (filled)
		{
			g.setPaint(new GradientPaint(0, 0, c[0], 0, h / 2, c[1]));
			g.fillRoundRect(0, 0, w, h / 2 + 4, 8, 8);
			g.setPaint(new GradientPaint(0, h / 2, c[1], 0, h, c[2]));
			g.fillRoundRect(0, h / 2, w, h - h / 2, 8, 8);
		}
		else
		{
			g.setColor(c[1]);
			g.fillRoundRect(0, 0, w, h, 8, 8);
		}
		g.setColor(border);
		g.drawRoundRect(0, 0, w - 1, h - 1, 8, 8);
		if (icon != null)
			g.drawImage(icon, 2, (h - icon.getHeight(this)) / 2, this);
		if (text != null && text.length() > 0)
		{
			g.setColor(foreground);
			g.drawString(text, (w - g.getFontMetrics().stringWidth(text)) / 2, (h + g.getFontMetrics().getAscent()) / 2 - 2);
		}
	}
}
