/*
 * Paints a border from up to nine images: four corners, four edges and a center. Edges and center
 * are stretched to fill the box, and corners are drawn at natural size on top. Instances are
 * cached per name in a static table. The constructor loads its images through the static
 * ImageFactory, so setImageFactory must run before the first instance is requested. A name with a
 * dot pulls a property table from App.propertiesFor that supplies flags, offsets and options. Each
 * image's resource name combines the style key, the base name, a position suffix and one of two
 * endings picked by that slot's bit in flags.
 */
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class NineSliceBorder
{
	private static ImageFactory imageFactory;
	/**
	 * Keyed by the full name passed in, so the state of the first request for a name fixes its
	 * flags, and later calls with that name reuse the instance.
	 */
	private static Hashtable cache = new Hashtable();

	public static void setImageFactory(ImageFactory factory)
	{
		imageFactory = factory;
	}
	
	public static NineSliceBorder getDefault()
	{
		// Passes 453 as the flags directly, so the flags property is never consulted for this
		// instance.
		return getCached(StringTable.lookup(813), 453);
	}
	
	public static NineSliceBorder getNamed(String name)
	{
		return getCached(name, -1);
	}
	
	public static NineSliceBorder getCached(String name, int state)
	{
		NineSliceBorder instance = (NineSliceBorder)cache.get(name);
		if (instance == null)
		{
			instance = new NineSliceBorder(StringTable.lookup(800), name, state);
			cache.put(name, instance);
		}
		return instance;
	}
	
	private final String styleKey;
	private String name;
	private final int flags;
	
	private NineSliceBorder(String styleKey, String name, int state)
	{
		// Must come before the flags are computed, because getIntProperty reads the properties
		// table that parseName fills.
		parseName(name);
		this.styleKey = styleKey;
		// A state of -1 means the flags come from the properties. The default 511 is 1+2+…+256,
		// which sets all nine slot bits.
		this.flags = state == -1 ? getIntProperty(StringTable.lookup(793), 511) : state;
		
		// The bits follow setImages' parameter order, row by row: top-left, top, top-right, left,
		// center, right, bottom-left, bottom, bottom-right.
		setImages(	buildResourceName(1),
					buildResourceName(2),
					buildResourceName(4),
					buildResourceName(8),
					buildResourceName(16),
					buildResourceName(32),
					buildResourceName(64),
					buildResourceName(128),
					buildResourceName(256) );
	}		
	
	private final void parseName(String key)
	{
		// For "a.b" the name becomes "a" and the properties are fetched for "a.b." with a trailing
		// dot. Without a dot, properties stay null and every getter returns its default.
		int position = key.indexOf('.');
		if (position < 0)
		{
			this.name = key;
		}
		else
		{
			this.name = key.substring(0, position);
			this.properties = App.propertiesFor(new StringBuffer(String.valueOf(key)).append('.').toString());
		}
	}
	
	/**
	 * Stored values must be Integer; any other type throws ClassCastException on the cast.
	 */
	private final int getIntProperty(String id, int defaultValue)
	{
		return 	this.properties != null && this.properties.containsKey(id) ?
				((Integer)this.properties.get(id)).intValue() :
				defaultValue;
	}
	
	private final String getStringProperty(String id, String defaultValue)
	{
		return 	this.properties != null && this.properties.containsKey(id) ?
				(String)this.properties.get(id) :
				defaultValue;
	}
	
	/**
	 * Trace: flags 453 is 256+128+64+4+1, so the top-left, top-right and bottom-row slots get the
	 * first ending, and top, left, center and right get the second.
	 */
	private final String buildResourceName(int state)
	{
		return new StringBuffer(String.valueOf(styleKey)).
			append(this.name).
			append(StringTable.lookup(781)).
			append(getStateSuffix(state)).
			append((this.flags & state) != 0 ? StringTable.lookup(783) : StringTable.lookup(788)).toString();
	}

	private final String getStateSuffix(int state)
	{
		// A positive value changes only the suffixes of the three bottom-row slots (64, 128, 256);
		// the property is re-read on each call.
		boolean wideCorners = getIntProperty(StringTable.lookup(728), 0) > 0;
		switch (state)
		{
		case 1:
			return StringTable.lookup(739);
		case 2:
			return StringTable.lookup(742);
		case 4:
			return StringTable.lookup(745);
		case 8:
			return StringTable.lookup(748);
		case 16:
			return StringTable.lookup(751);
		case 32:
			return StringTable.lookup(754);
		case 64:
			return wideCorners ? StringTable.lookup(757) : StringTable.lookup(762);
		case 128:
			return wideCorners ? StringTable.lookup(765) : StringTable.lookup(770);
		case 256:
			return wideCorners ? StringTable.lookup(773) : StringTable.lookup(778);
		default:
			// The constructor passes only powers of two from 1 to 256, so this branch is not
			// reached from it.
			return null;
		}		
	}		
	
	private ImageHandle topLeft;
	private ImageHandle top;
	private ImageHandle topRight;
	private ImageHandle right;
	private ImageHandle bottomRight;
	private ImageHandle bottom;
	private ImageHandle bottomLeft;
	private ImageHandle left;
	private ImageHandle center;
	private Hashtable properties;

	public void setImages(	String topLeftName, 
							String topName, 
							String topRightName,
							String leftName, 
							String centerName, 
							String rightName, 
							String bottomLeftName, 
							String bottomName, 
							String bottomRightName)
	{
		this.topLeft = imageFactory.load(topLeftName);
		this.top = imageFactory.load(topName);
		this.topRight = imageFactory.load(topRightName);
		this.right = imageFactory.load(rightName);
		this.bottomRight = imageFactory.load(bottomRightName);
		this.bottom = imageFactory.load(bottomName);
		this.bottomLeft = imageFactory.load(bottomLeftName);
		this.left = imageFactory.load(leftName);
		this.center = imageFactory.load(centerName);

	}
	
	public void paint(Graphics gfx, int x, int y, int width, int height)
	{
		paint(gfx, x, y, width, height, null);
	}
	
	public void paint(Graphics gfx, int x, int y, int width, int height, ImageObserver observer)
	{
		// These four properties shift the origin and grow the box before any layout; negative
		// values shrink it.
		x = x + getIntProperty(StringTable.lookup(716), 0);
		y = y + getIntProperty(StringTable.lookup(719), 0);
		width = width + getIntProperty(StringTable.lookup(722), 0);
		height = height + getIntProperty(StringTable.lookup(725), 0);
		
		int topLeftWidth = widthOf(this.topLeft);
		int topLeftHeight = heightOf(this.topLeft);
		int topHeight = heightOf(this.top);
		int topRightWidth = widthOf(this.topRight);
		int topRightHeight = heightOf(this.topRight);
		int rightWidth = widthOf(this.right);
		int bottomRightWidth = widthOf(this.bottomRight);
		int bottomRightHeight = heightOf(this.bottomRight);
		int bottomHeight = heightOf(this.bottom);
		int bottomLeftWidth = widthOf(this.bottomLeft);
		int bottomLeftHeight = heightOf(this.bottomLeft);
		int leftWidth = widthOf(this.left);

		// The center is inset by the top-left and bottom-right corner sizes. Example: a 100×60 box
		// with 8×8 corners puts the center at (x+8, y+8) with size 84×44.
		drawImageScaled(gfx, observer, this.center, x + topLeftWidth, y + topLeftHeight, width - topLeftWidth - bottomRightWidth, height -  topLeftHeight - bottomRightHeight);
		drawImageScaled(gfx, observer, this.top, x + topLeftWidth, y, width - topLeftWidth - topRightWidth, topHeight );
		drawImageScaled(gfx, observer, this.right, x + width - rightWidth, y + topRightHeight, rightWidth, height - topRightHeight - bottomRightHeight);
		drawImageScaled(gfx, observer, this.bottom, x + bottomLeftWidth, y + height - bottomHeight, width - bottomLeftWidth - bottomRightWidth, bottomHeight);
		drawImageScaled(gfx, observer, this.left, x, y + topLeftHeight, leftWidth, height - topLeftHeight - bottomLeftHeight );
		
		// Corners are drawn last, over the stretched parts; the right and bottom ones are anchored
		// to the far edges of the box.
		drawImage(gfx, observer, this.topLeft, x, y);
		drawImage(gfx, observer, this.topRight, x + width - topRightWidth , y);
		drawImage(gfx, observer, this.bottomLeft, x, y + height - bottomLeftHeight );
		drawImage(gfx, observer, this.bottomRight, x + width - bottomRightWidth, y + height - bottomRightHeight);
	}
	
	private final int heightOf(ImageHandle instance)
	{
		// A missing image counts as 0, so neighbouring pieces extend into its space.
		return (instance == null ? 0 : instance.getHeight(null));
	}
	
	private final int widthOf(ImageHandle instance)
	{
		return (instance == null ? 0 : instance.getWidth(null));
	}
	
	private final void drawImage(Graphics gfx, ImageObserver observer, ImageHandle instance, int x, int y)
	{
		if (instance != null)
		{
			gfx.drawImage(instance.getImage(), x, y, observer);
		}
	}

	private final void drawImageScaled(Graphics gfx, ImageObserver observer, ImageHandle instance, int x, int y, int width, int height)
	{
		// A zero or negative size, as happens when the box is smaller than its corners, skips the
		// draw.
		if (instance != null && width > 0 && height > 0)
		{
			gfx.drawImage(instance.getImage(), x, y, width, height, observer);
		}
	}
	
	public boolean isEnabled()
	{
		// True only when the property is exactly 1; without properties the default 0 gives false.
		return getIntProperty(StringTable.lookup(710), 0) == 1 ? true : false;
	}

	public String getStyleName()
	{
		return getStringProperty(StringTable.lookup(704), null);
	}
}
