/*
 * A Swing button that paints itself: a rounded black border, gradient fills chosen from the hover
 * and press state, and white text centred by hand. The text constructor registers the button as
 * its own mouse listener. Its enter, exit, press and release callbacks set the hovered and pressed
 * flags that paintComponent reads on the next repaint. That constructor also turns off focus,
 * content-fill and border painting, so only the custom drawing shows.
 */
package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

public final class StyledButton extends JButton implements MouseListener
{
	private boolean hovered;
	private boolean pressed;
	/**
	 * Holds the Graphics passed to paintComponent; it is overwritten on every paint.
	 */
	private Graphics2D graphics = null;

	/**
	 * Konstruktor für einen neuen Knuddels Button
	 */
	public StyledButton()
	{
	}

	public StyledButton(String text)
	{
		setText(text);
		setFocusPainted(false);
		// With content fill off, the look-and-feel draws no button background, so the gradients
		// are the only fill.
		setContentAreaFilled(false);
		setBorderPainted(false);
		this.addMouseListener(this);
	}

	@Override
	public final void paintBorder(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;

		// Zeichne die Umrandung des Buttons
		g2d.setColor(Color.BLACK);
		// Width and height minus one keep the outline inside the component bounds; 6 is the arc
		// width and height of the corners.
		g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
	}

	@Override
	protected final void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		Color standardColor1 = new Color(2504633);
		Color standardColor2 = new Color(10463734);
		Color pressedColor1 = new Color(11647474);
		Color pressedColor2 = new Color(4214722);

		GradientPaint standardGradient = new GradientPaint(0,
				getHeight(), standardColor1, 0,
				getHeight() / 3, standardColor2, true);
		GradientPaint pressedGradient = new GradientPaint(0,
				getHeight(), pressedColor1, 0,
				getHeight() / 3, pressedColor2, true);

		// Colour stops at 0, 0.3, 0.6 and 0.9 of the height run from the first colour at the top
		// to the fourth near the bottom. Past 0.9 the last colour is held.
		LinearGradientPaint standardGradient2 = new LinearGradientPaint(0, 0, 0,
				getHeight(), new float[]
					{ 0.0f, .3f, .6f, .9f }, new Color[]
					{ new Color(10463734), new Color(9279982), new Color(5991125),
							new Color(2504633) });
		LinearGradientPaint pressedGradient2 = new LinearGradientPaint(0, 0, 0,
				getHeight(), new float[]
					{ 0.0f, .3f, .6f, .9f }, new Color[]
					{ new Color(11647474), new Color(10726645), new Color(6253778),
							new Color(4214722) });
		LinearGradientPaint overGradient = new LinearGradientPaint(0, 0, 0,
				getHeight(), new float[]
					{ 0.0f, .3f, .6f, .9f }, new Color[]
					{ new Color(64, 79, 194), new Color(95, 108, 210),
							new Color(159, 168, 244), new Color(175, 183, 248) });

		graphics = (Graphics2D) g;

		graphics.setPaint(standardGradient2); //Hintergrundfarberänderunge für normale Farbe
		// The whole face is filled with the standard gradient first. The later fills repaint only
		// the top half, from y 0 to getHeight()/2, which is 0 to 12 on a 25-pixel button.
		graphics.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);

		// The top half ends up with overGradient while pressed. Otherwise it uses pressedGradient2
		// when hovered and standardGradient2 when not.
		if (hovered)
		{
			graphics.setPaint(pressedGradient2);
		}
		else
			graphics.setPaint(standardGradient2);

		if (!pressed)
		{
			graphics.fillRoundRect(0, 0, getWidth(), getHeight() / 2, 6, 6);
		}
		else
		{
			graphics.setPaint(overGradient);
		}

		graphics.fillRoundRect(0, 0, getWidth(), getHeight() / 2, 6, 6);

		FontMetrics fm = getFontMetrics(getFont());
		int strLen = fm.stringWidth(getText());
		int windowHeight = getFont().getSize();

		// Zeichne den Text des Buttons
		graphics.setColor(Color.WHITE);
		// x is half the width minus half the text width: (100/2)-(40/2) = 30. y is the baseline,
		// half the height plus half the font size: 25/2+12/2 = 12+6 = 18.
		graphics.drawString(getText(), (getWidth() / 2) - (strLen / 2),
				(getHeight() / 2) + (windowHeight / 2));
		graphics.setColor(Color.WHITE);
	}

	@Override
	public final void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public final void mouseEntered(MouseEvent e)
	{
		// hovered and pressed are read only in paintComponent, so a change shows on the next
		// repaint.
		hovered = true;
	}

	@Override
	public final void mouseExited(MouseEvent e)
	{
		hovered = false;
	}

	@Override
	public final void mousePressed(MouseEvent e)
	{
		pressed = true;
	}

	@Override
	public final void mouseReleased(MouseEvent e)
	{
		pressed = false;
	}
}
