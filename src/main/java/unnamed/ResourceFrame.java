package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Hashtable;

import javax.swing.JFrame;

/**
 * A frame which displays a GameView.
 */
public class ResourceFrame
{

	/**
	 * The resource loader to load images from.
	 */
	private final ResourceLoader loader;
	
	/**
	 * The object to display.
	 */
	private SpritePanel view;
	
	/**
	 * Create a new ResourceFrame.
	 * @param x The resource loader to generate images from.
	 * @param tbl The name/value table to place the new frame into.
	 */
	public ResourceFrame(ResourceLoader x, Hashtable tbl)
	{
		loader = x;
		JFrame jf = new JFrame(StringDecoder.decode(18650));
		tbl.put(StringDecoder.decode(18662), jf);
		tbl.put(StringDecoder.decode(18674), AppController.currentTime());
		view = new SpritePanel(x, 1008, 691, 50);
		view.setViewSize(1008, 691);
		view.setBackground(Color.black);
		addButtons(view);
		ResourceFrame.setupFrame(
			jf, view, 1008, 691, true);
	}

	/**
	 * Size the view to the given width/height, add it to the frame and
	 * size the frame so that it fits on the screen.
	 */
	public static void setupFrame(
		javax.swing.JFrame jf, SpritePanel o,
		int w, int h, boolean enableResize)
	{
		((Component)o).setSize(new Dimension(w, h));
		((javax.swing.JComponent)o).setPreferredSize(new Dimension(w, h));
		((javax.swing.JComponent)o).setMinimumSize(new Dimension(w, h));
		((javax.swing.JComponent)o).setMaximumSize(new Dimension(w, h));
		Container cp = jf.getContentPane();
		cp.setBackground(Color.BLACK);
		cp.add(o);
		Dimension screenDimensions =
			Toolkit.getDefaultToolkit().getScreenSize();
		boolean isResize =
			screenDimensions.width < w || screenDimensions.height < h;
		jf.setResizable(isResize);
		o.setResizeMode(isResize);
		o.setScaled(isResize);
		if(enableResize) {
			jf.pack();
		}
		jf.setVisible(true);

		if(screenDimensions.width < w) {
			h = h*screenDimensions.width/w;
			w = screenDimensions.width;
		}
		if(screenDimensions.height < h) {
			w = w*screenDimensions.height/h;
			h = screenDimensions.height;
		}

		Insets ins = jf.getInsets();
		Dimension dm = new Dimension(w + ins.left + ins.right, h + ins.top + ins.bottom);
		jf.setSize(dm);
		jf.setMaximumSize(dm);
		if(isResize && enableResize) {
			jf.addComponentListener(new AspectRatioResizer(jf, o));
		}
	}

	/**
	 * Add the game controls to a game being displayed.
	 */
	private final void addButtons(SpritePanel o)
	{
		addImageButton(0, 504, 345, StringDecoder.decode(18548));
		addImageButton(1, 504, 285, StringDecoder.decode(18567));
		addImageButton(2, 504, 360, StringDecoder.decode(18588));
		addImageButton(3, 504, 435, StringDecoder.decode(18614));
		addTextButton(4, 504, 400, StringDecoder.decode(18634));
	}
	
	/**
	 * Add a new textual button to this object.
	 * @param mode The mode of the new button.
	 * @param centreX The x centre of the new button.
	 * @param centreY The y centre of the new button.
	 * @param text The text of the button.
	 * @see UiElement
	 */
	private final void addTextButton(int mode, int centreX, int centreY, String text)
	{
		BaseComponent b = new TextLine(
			mode, text, 12, 1, Color.white, Color.black, -1);
		b.setPosition(new Tween(centreX, centreY));
		view.addElement(b);
	}

	/**
	 * Add a new image based button.
	 * @param mode The mode of the new button.
	 * @param centreX The x centre of the new button.
	 * @param centreY The y centre of the new button.
	 * @param loc The name of the button image.
	 * @see UiElement
	 */
	private final void addImageButton(int mode, int centreX, int centreY, String loc)
	{
		BaseComponent b = new ImageSprite(
			mode, loadImage(loc), null, null, null);
		b.setPosition(new Tween(centreX, centreY));
		view.addElement(b);
	}
	
	/**
	 * Load a game image.
	 * @param name The name of the image to load.
	 * @return The loaded image.
	 */
	private final Image loadImage(String name)
	{
		return loader.load(
			new StringBuffer(StringDecoder.decode(18531)).append(name)
								.toString()).getImage();
	}

	/**
	 * Advance to a new game iteration.
	 * @param tm The time value passed on to the view.
	 */
	public void advance(long tm)
	{
		view.advance(tm);
	}
}
