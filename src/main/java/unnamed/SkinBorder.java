/*
 * Paints a nine-part image frame: four corners at natural size, plus four edges and a centre that
 * are stretched or tiled to fill the rectangle. Borders are cached by name in a static table, so
 * each name is built once until clearCache. The constructor loads all nine images, so
 * setImageLoader must be called before the first border is created. A name containing a dot uses
 * the part before the dot as its theme and reads its properties from the application's property
 * table. Those properties set the image-name prefix, suffixes, padding, opacity, which sides
 * exist, offsets and tiling. Each part is one bit from 1 to 256, in reading order from top-left to
 * bottom-right.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Set;

public class SkinBorder implements SetHandler, Painter
{
	/**
	 * Keyed by the full name; the first call for a name fixes its side flags and copy source, and
	 * later calls with other values return the cached border unchanged.
	 */
	private static Hashtable instances=new Hashtable();
	private static AppController imageLoader;
	private final String fallbackSuffix,suffix;
	private ImageWrapper topLeft,top,topRight,right,bottomRight,bottom,bottomLeft,left,center;
	private boolean opaque=true;
	private Hashtable properties;
	private String themeName;
	private int padding=12;
	/**
	 * Parts whose bit is set here use suffix in their image name and the rest use fallbackSuffix;
	 * -1 at construction means read the mask from properties, defaulting to 511, which covers all
	 * nine bits.
	 */
	private final int sideFlags;
	/**
	 * A part whose bit is clear gets a fixed name from getSideName instead of a built one.
	 */
	private final int enabledSides;
	private final String propertyPrefix;

	public static void setImageLoader(AppController loader)
	{
		SkinBorder.imageLoader=loader;
	}

	/** Forgets the borders loaded so far. */
	public static void clearCache()
	{
		instances.clear();
	}

	public static SkinBorder getBorder(String name)
	{
		// Flags of -1 make the constructor read the side mask from the border's properties.
		return SkinBorder.getBorderWithFlags(name,-1);
	}

	public static SkinBorder getOrCreate(String name,int sideFlags,String copyFrom)
	{
		SkinBorder result;

		result=(SkinBorder)SkinBorder.instances.get(name);
		if (result==null) {
			result=new SkinBorder(copyFrom,name,sideFlags);
			SkinBorder.instances.put(name,result);
		}
		return result;
	}

	public static SkinBorder getBorderWithFlags(String name,int sideFlags)
	{
		return SkinBorder.getOrCreate(name,sideFlags,StringDecoder.decode(1043));
	}

	private SkinBorder(String copyFrom,String name,int sideFlags)
	{
		super();
		this.parseThemeName(name);
		this.propertyPrefix=new StringBuffer(StringDecoder.decode(341)).append(this.getStringProperty(StringDecoder.decode(969),copyFrom)).append(StringDecoder.decode(470)).toString();
		this.sideFlags=sideFlags==-1?this.getIntProperty(StringDecoder.decode(974),511):sideFlags;
		this.fallbackSuffix=new StringBuffer(StringDecoder.decode(981)).append(this.getStringProperty(StringDecoder.decode(983),StringDecoder.decode(995))).toString();
		this.suffix=new StringBuffer(StringDecoder.decode(981)).append(this.getStringProperty(StringDecoder.decode(999),StringDecoder.decode(1011))).toString();
		this.padding=this.getIntProperty(StringDecoder.decode(1015),this.padding);
		// Opaque only when the property equals 1, and it defaults to 1.
		this.opaque=this.getIntProperty(StringDecoder.decode(1022),1)==1;
		this.enabledSides=this.getIntProperty(StringDecoder.decode(1032),511);
		this.setImages(
			this.getSideName(1),
			this.getSideName(2),
			this.getSideName(4),
			this.getSideName(8),
			this.getSideName(16),
			this.getSideName(32),
			this.getSideName(64),
			this.getSideName(128),
			this.getSideName(256));
	}

	private final void parseThemeName(String name)
	{
		// Without a dot the whole name is the theme and properties stays null, so every lookup
		// returns its default; with "blue.panel" the theme is "blue" and the table is read under
		// "blue.panel.".
		int pos=name.indexOf('.');

		if (pos<0)
			this.themeName=name;
		else {
			this.themeName=name.substring(0,pos);
			this.properties=AppController.getProperties(new StringBuffer(String.valueOf(name)).append('.').toString());
		}
	}

	private final int getIntProperty(String name,int defaultValue)
	{
		// A value present under the key must be an Integer, or the cast throws ClassCastException.
		return this.properties!=null&&this.properties.containsKey(name)?((Integer)this.properties.get(name)).intValue():defaultValue;
	}

	private final String getStringProperty(String name,String defaultValue)
	{
		return this.properties!=null&&this.properties.containsKey(name)?(String)this.properties.get(name):defaultValue;
	}

	private final String getSideName(int side)
	{
		String suffix;
		boolean fg;

		if ((this.enabledSides&side)==0)
			return StringDecoder.decode(936);
		else {
			// Parts flagged in a second bit mask get an extra name part from another property,
			// with its first character dropped when it starts with a fixed string.
			fg=(this.getIntProperty(StringDecoder.decode(486),0)&side)!=0;
			suffix=null;
			if (fg) {
				suffix=this.getStringProperty(StringDecoder.decode(938),null);
				if (suffix!=null&&suffix.startsWith(StringDecoder.decode(437)))
					suffix=suffix.substring(1);
			}
			// The name joins the prefix, the theme, a separator, the part key, the optional extra
			// part, and the suffix this part's bit in sideFlags selects.
			return new StringBuffer(String.valueOf(this.propertyPrefix)).append(this.themeName).append(StringDecoder.decode(602)).append(this.getSideKey(side)).append(fg&&suffix!=null?new StringBuffer(StringDecoder.decode(956)).append(suffix).toString():"").append((this.sideFlags&side)!=0?this.suffix:this.fallbackSuffix).toString(); 
		}
	}

	// side is a single bit flag, 1 to 256
	private final String getSideKey(int side)
	{
		// A positive property swaps the keys of the three bottom parts for an alternative set; the
		// other six keys never change.
		boolean asVista=this.getIntProperty(StringDecoder.decode(883),0)>0;

		switch (side) {
			case 1:
				return StringDecoder.decode(894);
			case 2:
				return StringDecoder.decode(897);
			case 4:
				return StringDecoder.decode(900);
			case 8:
				return StringDecoder.decode(903);
			case 16:
				return StringDecoder.decode(906);
			case 32:
				return StringDecoder.decode(909);
			case 64:
				return asVista?StringDecoder.decode(912):StringDecoder.decode(917);
			case 128:
				return asVista?StringDecoder.decode(920):StringDecoder.decode(925);
			case 256:
				return asVista?StringDecoder.decode(928):StringDecoder.decode(933);
			default:
				// Any value other than one of the nine listed bits yields null.
				return null;
		}
	}

	public void setImages(String topLeft,String top,String topRight,String left,
		String center,String right,String bottomLeft,String bottom,String bottomRight)
	{
		this.topLeft=SkinBorder.imageLoader.loadImage(topLeft);
		this.top=SkinBorder.imageLoader.loadImage(top);
		this.topRight=SkinBorder.imageLoader.loadImage(topRight);
		this.right=SkinBorder.imageLoader.loadImage(right);
		this.bottomRight=SkinBorder.imageLoader.loadImage(bottomRight);
		this.bottom=SkinBorder.imageLoader.loadImage(bottom);
		this.bottomLeft=SkinBorder.imageLoader.loadImage(bottomLeft);
		this.left=SkinBorder.imageLoader.loadImage(left);
		this.center=SkinBorder.imageLoader.loadImage(center);
	}

	public void paint(Graphics g,int x,int y,int width,int height)
	{
		this.paintBorder(g,x,y,width,height,null);
	}

	public void paintBorder(Graphics g,int x,int y,int width,int height,ImageObserver waiter)
	{
		int topLeftWidth,topLeftHeight,topHeight,topRightWidth,topRightHeight,rightWidth;
		int bottomRightWidth,bottomRightHeight,bottomHeight,bottomLeftWidth,bottomLeftHeight,leftWidth;
		boolean tiled;

		// Four integer properties, each defaulting to 0, shift and resize the rectangle before any
		// layout is computed.
		x+=this.getIntProperty(StringDecoder.decode(864),0);
		y+=this.getIntProperty(StringDecoder.decode(867),0);
		width+=this.getIntProperty(StringDecoder.decode(870),0);
		height+=this.getIntProperty(StringDecoder.decode(873),0);
		topLeftWidth=this.getWidth(this.topLeft);
		topLeftHeight=this.getHeight(this.topLeft);
		topHeight=this.getHeight(this.top);
		topRightWidth=this.getWidth(this.topRight);
		topRightHeight=this.getHeight(this.topRight);
		rightWidth=this.getWidth(this.right);
		bottomRightWidth=this.getWidth(this.bottomRight);
		bottomRightHeight=this.getHeight(this.bottomRight);
		bottomHeight=this.getHeight(this.bottom);
		bottomLeftWidth=this.getWidth(this.bottomLeft);
		bottomLeftHeight=this.getHeight(this.bottomLeft);
		leftWidth=this.getWidth(this.left);
		tiled=this.getIntProperty(StringDecoder.decode(876),0)!=0;
		// The centre spans between the top-left and bottom-right corners: a 100 by 60 box with 8
		// by 8 corners gives an 84 by 44 area starting at (x+8, y+8).
		this.drawTiled(g,waiter,this.center,x+topLeftWidth,y+topLeftHeight,width-topLeftWidth-bottomRightWidth,height-topLeftHeight-bottomRightHeight,tiled);
		// Edges are drawn after the centre and the corners last, so the corners cover any overlap
		// where the pieces meet.
		this.drawTiled(g,waiter,this.top,x+topLeftWidth,y,width-topLeftWidth-topRightWidth,topHeight,tiled);
		this.drawTiled(g,waiter,this.right,x+width-rightWidth,y+topRightHeight,rightWidth,height-topRightHeight-bottomRightHeight,tiled);
		this.drawTiled(g,waiter,this.bottom,x+bottomLeftWidth,y+height-bottomHeight,width-bottomLeftWidth-bottomRightWidth,bottomHeight,tiled);
		this.drawTiled(g,waiter,this.left,x,y+topLeftHeight,leftWidth,height-topLeftHeight-bottomLeftHeight,tiled);
		this.drawImage(g,waiter,this.topLeft,x,y);
		this.drawImage(g,waiter,this.topRight,x+width-topRightWidth,y);
		this.drawImage(g,waiter,this.bottomLeft,x,y+height-bottomLeftHeight);
		this.drawImage(g,waiter,this.bottomRight,x+width-bottomRightWidth,y+height-bottomRightHeight);
	}

	private final int getHeight(ImageWrapper source)
	{
		// A missing image counts as 0 wide and 0 high, so its neighbours extend into its space.
		return source==null?0:source.getHeight((ImageObserver)null);
	}

	private final int getWidth(ImageWrapper source)
	{
		return source==null?0:source.getWidth((ImageObserver)null);
	}

	private final void drawImage(Graphics g,ImageObserver observer,ImageWrapper image,int x,int y)
	{
		if (image!=null)
			image.draw(g,x,y,observer);
	}

	private final void drawTiled(Graphics g,ImageObserver observer,ImageWrapper image,int x,int y,int width,int height,boolean tiled)
	{
		int imageWidth,imageHeight,drawX,drawY,drawWidth,drawHeight;

		// Empty or negative areas, and images reporting a non-positive size, draw nothing.
		if (image!=null&&width>0&&height>0) {
			imageWidth=image.getWidth((ImageObserver)null);
			imageHeight=image.getHeight((ImageObserver)null);
			if (imageWidth>0&&imageHeight>0) {
				if (tiled) {
					// Tiles run from the top-left corner; the last row and column copy only the
					// part of the image that fits from its origin, so a 30-pixel-wide area with
					// 12-pixel tiles draws 12, 12 and 6 pixels.
					for (drawY=y;drawY<y+height;drawY+=imageHeight)
						for (drawX=x;drawX<x+width;drawX+=imageWidth) {
							drawWidth=Math.min(imageWidth,x+width-drawX);
							drawHeight=Math.min(imageHeight,y+height-drawY);
							g.drawImage(
								image.getImage(),
								drawX,
								drawY,
								drawX+drawWidth,
								drawY+drawHeight,
								0,
								0,
								drawWidth,
								drawHeight,
								null);
						}
				} else
					image.drawScaled(g,x,y,width,height,observer);
			}
		}
	}

	public boolean isEnabled()
	{
		// Enabled only when the property equals exactly 1.
		return this.getIntProperty(StringDecoder.decode(425),0)==1;
	}

	/** The hand over a border whose hover is enabled, else the default cursor. */
	public int getCursorType()
	{
		return this.isEnabled()?Cursor.HAND_CURSOR:Cursor.DEFAULT_CURSOR;
	}

	public String getCaption()
	{
		return this.getStringProperty(StringDecoder.decode(419),null);
	}

	public void accept(Set files)
	{
		// Adds all nine image wrappers to the set, in painting-independent order.
		files.add(this.topLeft);
		files.add(this.top);
		files.add(this.topRight);
		files.add(this.right);
		files.add(this.bottomRight);
		files.add(this.bottom);
		files.add(this.bottomLeft);
		files.add(this.left);
		files.add(this.center);
	}

	public boolean isOpaque()
	{
		return this.opaque;
	}

	public int getPadding()
	{
		return this.padding;
	}

	/** Fills a sprite's area (the page window's frames are BackgroundBoxes in a skin). */
	public void paint(Graphics2D g,int x,int y,int width,int height)
	{
		// Delegates to the Graphics form, which paints with no image observer.
		this.paint((Graphics)g,x,y,width,height);
	}
}
