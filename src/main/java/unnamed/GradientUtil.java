package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A button painted with a gradient and a caption (the notice button of InfoPanel); a click on
 * the enabled button tells its listeners.
 */
public class GradientUtil extends Component
{
	/** The gradient of the buttons: light, base, dark. */
	public static final Color[] DEFAULT_BAND = { new Color(0xe8, 0xf0, 0xfc), new Color(0xb8, 0xcf, 0xef), new Color(0x88, 0xa8, 0xd8) };

	private final AppController client;
	private final Vector listeners = new Vector();
	private String caption;
	private Color[] band = DEFAULT_BAND;

	public GradientUtil(AppController client, String caption)
	{
		this.client = client;
		this.caption = caption;
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (!isEnabled())
					return;
				ActionEvent event = new ActionEvent(GradientUtil.this, ActionEvent.ACTION_PERFORMED, GradientUtil.this.caption);
				for (int i = 0; i < listeners.size(); i++)
					((ActionListener) listeners.elementAt(i)).actionPerformed(event);
			}
		});
	}

	/** Gives the button the client's button style: bold text, the default gradient. */
	public static void applyStyle(GradientUtil button)
	{
		button.setFont(DocumentPanel.createFontFromFlags(1, 0, 12));
		button.band = DEFAULT_BAND;
	}

	public void addClickListener(ActionListener listener)
	{
		listeners.addElement(listener);
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
		AppController.validateComponent(this);
		client.requestRepaint(this, -1f);
	}

	public String getCaption()
	{
		return caption;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		repaint();
	}

	public Dimension getPreferredSize()
	{
		FontMetrics metrics = getFontMetrics(getFont() != null ? getFont() : DocumentPanel.createFontFromFlags(1, 0, 12));
		return new Dimension(metrics.stringWidth(caption) + 24, metrics.getHeight() + 8);
	}

	public void paint(Graphics g)
	{
		Dimension size = getSize();
		DocumentPanel.fillGradient(g, 0, 0, size.width, size.height, band);
		g.setColor(Color.gray);
		g.drawRect(0, 0, size.width - 1, size.height - 1);
		g.setFont(getFont());
		FontMetrics metrics = g.getFontMetrics();
		g.setColor(isEnabled() ? Color.black : Color.gray);
		g.drawString(caption, (size.width - metrics.stringWidth(caption)) / 2, (size.height - metrics.getHeight()) / 2 + metrics.getAscent());
	}
}
