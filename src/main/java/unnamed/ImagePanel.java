package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

class ImagePanel extends Container {
	
	private ImageWrapper imageSource = null;
	
	private Color[] gradientColors;
	
	private boolean backgroundEnabled;

	private int height = -1;
	
	private int width = -1;
	
	private Image buffer = null;
	
	private Graphics gfx = null;
	
	/**
	 * Set to true once the enclosing frame was packed to the image.
	 */
	private boolean sizeWasSet;
	
	private int prefWidth;
	
	private int prefHeight;
	
	// ========================================================================

	public ImagePanel() {
		// empty
	}

	public ImagePanel(LayoutManager layout) {
		this(layout, null);
	}

	public ImagePanel(LayoutManager layout, ImageWrapper imageSource) {
		setLayout(layout);
		this.imageSource = imageSource;
	}

	// ========================================================================

	public ImagePanel setBackgroundEnabled(boolean enabled) {
		backgroundEnabled = enabled;
		return this;
	}
	
	public Image getImage() {
		return imageSource == null ? null : imageSource.getImage();
	}
	
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
		if ((infoflags & ALLBITS) != 0) {
			if ((getComponentCount() == 0) && ((prefWidth | prefHeight) == 0) && !sizeWasSet) {
				sizeWasSet = true;
				((Frame) AppController.findRootContainer(this)).pack();
			}
			repaint();
			return false;
		}else
		  return true;
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void setGradientColors(Color[] colors) {
		gradientColors = colors;
	}

	public void setShades(Color[] colors) { setGradientColors(colors); }
	
	public void paint(Graphics g) {
		final Rectangle bounds = getBounds();
		Image image = getImage();
		
		Container parent = this;
		
		// Without an own image, use the one of the nearest image panel above
		while (parent != null && !(parent instanceof Window) && image == null) {
			parent = parent.getParent();
			if (parent != null && parent instanceof ImagePanel) {
				final ImagePanel p = (ImagePanel) parent;
				image = p.getImage();
			}
		}
		
		// Nothing to paint behind the children: paint them directly
		if (bounds.width <= 0 || bounds.height <= 0 || (image == null && gradientColors == null && !backgroundEnabled)) {
			super.paint(g);
			return;
		}
		
		// Init buffer
		if (!(buffer != null && bounds.width == width && bounds.height == height)) {
			buffer = null;
			gfx = null;
			buffer = createImage(bounds.width, bounds.height);
			gfx = buffer.getGraphics();
			width = bounds.width;
			height = bounds.height;
		}
		
		if (gradientColors != null) {
			DocumentPanel.fillGradient(gfx, 0, 0, bounds.width, bounds.height, gradientColors);
		}else if (image != null) {
			final Dimension size = getSize();
			// Paint a background for panels that have a 
			// non opaque background color.
			gfx.setColor(getBackground());
			gfx.fillRect(0, 0, size.width, size.height);

			//--- Draw the image relative to the panel that owns it ---
		
			try {
	        	final Point containerLocation = 
	        		parent.getLocationOnScreen();
	        	final Point myLocation = getLocationOnScreen();
	        	final Dimension containerSize = parent.getSize();
	        	gfx.drawImage(image, 
	        	containerLocation.x - myLocation.x, 
	        	containerLocation.y - myLocation.y, 
	        	containerSize.width, 
	        	containerSize.height, this);
			}catch (Exception e) {
				// fallback method for components with no physical peer
				gfx.drawImage(image, 0, 0, bounds.width, bounds.height, this);				
			}
		}
		
		super.paint(gfx);
		
		// Blit background to ui
		g.drawImage(buffer, 0, 0, bounds.width, bounds.height, null);
	}
	
	public Dimension preferredSize() {
		final Dimension d = super.preferredSize();
		// determine preferred size, dynamically so that
		// partially loaded images can factor in.
		if ((imageSource != null) && ((prefWidth | prefHeight) != 0)) {
			return new Dimension(
				(prefWidth > 0) ? prefWidth : ((imageSource.getWidth(this) > 0)
					? imageSource.getWidth(null) : d.width),
				(prefHeight > 0) ? prefHeight : ((imageSource.getHeight(this) > 0)
					? imageSource.getHeight(null) : d.height));
		}
		return d;
	}
	
	public void setPreferredDimensions(int width, int height) {
		prefWidth = width;
		prefHeight = height;
	}
}
