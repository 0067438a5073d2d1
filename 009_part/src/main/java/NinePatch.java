/*
 * Builds and paints stretchable images assembled from nine separately loaded pieces: four corners,
 * four edges and a center. A cached instance is obtained by file name through getInstance or
 * getOrCreate. Its constructor reads optional properties, derives each piece's resource path from
 * one bitmask bit (1 top-left through 256 bottom-right) and preloads the pieces through the shared
 * static loader. paint then offsets and resizes the target box from the properties, draws the
 * edges and center stretched or tiled, and draws the corners last at their natural size.
 * setImageLoader must be called before any instance is created, because the constructor already
 * loads pieces through the loader.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Image that can be stretched by splitting it in nine parts.
 */
public class NinePatch implements MarkupListener {
	private static ResourceLoader loader;
	/**
	 * Shared by all instances and keyed by the full name passed to getOrCreate, so a later request
	 * for the same name with another mask or variant gets the first instance unchanged.
	 */
	private static Hashtable cache=new Hashtable();

	private final String prefix;
	private final String fileName;
	/**
	 * The default of 12 is kept unless the properties supply a value.
	 */
	private int size=12;
	private boolean enabled=true;
	private final int enabledMask;
	private final String offSuffix;
	private final String onSuffix;

	private Hashtable properties;
	private final int overlayMask;

	private String bottomRightName;
	private String bottomLeftName;
	private String bottomCenterName;
	private String middleLeftName;
	private String middleRightName;
	private String centerName;
	private String topRightName;
	private String topCenterName;

	private String baseName;
	private String topLeftName;

	private final String variantName;

	/**
	 * parseName must run first because every later getInt and getString reads the properties it
	 * loads, and prefix, overlayMask and both suffixes must be set before buildPath uses them.
	 */
	private NinePatch(String variant, String file, int mask) {
		variantName=variant;
		fileName=file;
		parseName(file);

		// The variant argument is only the fallback when the properties give no value for this
		// key; the prefix starts every piece path.
		prefix=new StringBuffer(StringTable.get(370)).append(getString(StringTable.get(1026),variant)).append(StringTable.get(533)).toString();

		// A mask of -1 reads the mask from the properties, where the default 511 sets all nine
		// bits, so every piece takes the on suffix.
		overlayMask=mask==-1 ? getInt(StringTable.get(1031), 511) : mask ;
	
		offSuffix=new StringBuffer(StringTable.get(1038)).append(getString(StringTable.get(1040),StringTable.get(1052))).toString();
		onSuffix=new StringBuffer(StringTable.get(1038)).append(getString(StringTable.get(1056),StringTable.get(1068))).toString();

		size=getInt(StringTable.get(1072),size);
		enabled=getInt(StringTable.get(1079),1)==1;
		// Pieces whose bit is cleared here get a fixed name from buildPath instead of a built
		// path.
		enabledMask=getInt(StringTable.get(1089), 511);

		topLeftName=buildPath(1);
		topCenterName=buildPath(2);
		topRightName=buildPath(4);
		middleLeftName=buildPath(8);
		centerName=buildPath(16);
		middleRightName=buildPath(32);
		bottomLeftName=buildPath(64);
		bottomCenterName=buildPath(128);
		bottomRightName=buildPath(256);
		// Loads all nine pieces once at construction through the loader; the set only gathers
		// them.
		collectParts(new HashSet());
	}

	/**
	 * Text before the first dot becomes the base name, and properties are loaded only when a dot
	 * is present, so a plain name like "button" leaves properties null and every getInt and
	 * getString returns its default.
	 */
	private final void parseName(String file) {
		int i=file.indexOf('.');
		if (i<0) {
			baseName=file;
		} else {
			baseName=file.substring(0,i);
			properties=AppController.getProperties(new StringBuffer(file).append('.').toString());
		}
	}

	/**
	 * Stored values must be Integer instances; any other type makes the cast throw
	 * ClassCastException.
	 */
	public int getInt(String key, int nill) {
		if (properties!=null && properties.containsKey(key)) 
			return ((Integer) properties.get(key)).intValue();
		else
			return nill;
	}

	public String getString(String key, String whatever) {
		if (properties!=null && properties.containsKey(key)) 
			return (String ) properties.get(key);
		else
			return whatever;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Missing pieces come back from loadPart as null, so the set holds at most one null however
	 * many pieces are missing.
	 */
	public void collectParts(Set restingPlace) { 
		restingPlace.add(loadPart(topLeftName, null,null));
		restingPlace.add(loadPart(topCenterName, null,null));
		restingPlace.add(loadPart(topRightName, null,null));
		restingPlace.add(loadPart(middleRightName, null,null));
		restingPlace.add(loadPart(bottomRightName, null,null));
		restingPlace.add(loadPart(bottomCenterName, null,null));
		restingPlace.add(loadPart(bottomLeftName, null,null));
		restingPlace.add(loadPart(middleLeftName, null,null));
		restingPlace.add(loadPart(centerName, null,null));	
	}

	public boolean hasVariant() {
		if (getInt(StringTable.get(454),0)==1)
			return true;
		else
			return false;
	}
	public String getSourceName() {
		return getString(StringTable.get(448),null);
	}

	/**
	 * When the variant flag is 1, returns the cached instance whose name carries the variant
	 * prefix; the prefix check keeps an already prefixed instance from being prefixed again.
	 */
	public NinePatch resolveVariant() {
		if (hasVariant() && !!!fileName.startsWith(StringTable.get(454))) {
			return getOrCreate(new StringBuffer(StringTable.get(454)).append(fileName).toString(),overlayMask,variantName);
		}
		return this;
	}

	/**
	 * The path is prefix, base name, separator, piece suffix, optional overlay, then the on or off
	 * suffix chosen by this piece's bit in overlayMask; for example, chunk 16 with overlayMask 511
	 * ends in the on suffix.
	 */
	private final String buildPath(int chunk) {
		if ((enabledMask&chunk)==0)
			return StringTable.get(993);

		// The overlay is inserted only for pieces whose bit is set in this property mask; when it
		// starts with the marker, its first character is dropped.
		boolean checkFlag=(getInt(StringTable.get(549),0)&chunk)!=0;
		String overlay=null;
		if (checkFlag) {
			overlay=getString(StringTable.get(995),null);
			if (overlay!=null && overlay.startsWith(StringTable.get(500))) overlay=overlay.substring(1);
		}

		return new StringBuffer(prefix)
			.append(baseName)
			.append(StringTable.get(665))
			.append(partSuffix(chunk))
			.append((checkFlag && overlay!=null) ? new StringBuffer(StringTable.get(1013)).append(overlay).toString() : "")
			.append((overlayMask&chunk)!=0 ? onSuffix : offSuffix)
			.toString();
	}


	/**
	 * Maps each single-bit chunk to its piece suffix, and the bottom row has two suffix sets
	 * chosen by whether the property is positive; any other value, such as a combined mask of 3,
	 * returns null.
	 */
	private final String partSuffix(int chunk) {
		boolean which=getInt(StringTable.get(940), 0)>0;
  		switch (chunk) {
		case 1: return StringTable.get(951);
		case 2: return StringTable.get(954);
		case 4: return StringTable.get(957);
		case 8: return StringTable.get(960);
		case 16: return StringTable.get(963);
		case 32: return StringTable.get(966);
		case 64: return which ? StringTable.get(969) : StringTable.get(974);
		case 128: return which ? StringTable.get(977) : StringTable.get(982);
		case 256: return which ? StringTable.get(985) : StringTable.get(990);
		}
		return null;
	}

	/**
	 * The loader's EMPTY marker becomes null, so callers treat a missing piece as zero-sized and
	 * skip drawing it.
	 */
	private final ImageHolder loadPart(String name, ImageObserver observer, Component component) {
		ImageHolder img=loader.loadImage(name, component);
		if (img==ImageHolder.EMPTY)
			return null;
		else
			return img;
	}

	public void paint(Graphics g, int x, int y, int w, int h, ImageObserver observer, Component render) {

		// Offsets are added first, and the later width and height keys then replace the adjusted
		// sizes outright when present; for example, w=100 with a +4 offset becomes 104 unless an
		// absolute width is set.
		x+=getInt(StringTable.get(927),0);
		y+=getInt(StringTable.get(930),0);
		w+=getInt(StringTable.get(489),0);
		h+=getInt(StringTable.get(486),0);
		w=getInt(StringTable.get(484),w);
		h=getInt(StringTable.get(474),h);

		ImageHolder topLeft=loadPart(topLeftName, observer,render);
		ImageHolder topCenter=loadPart(topCenterName, observer,render);
		ImageHolder topRight=loadPart(topRightName, observer,render);
		ImageHolder middleRight=loadPart(middleRightName, observer,render);
		ImageHolder bottomRight=loadPart(bottomRightName, observer,render);
		ImageHolder bottomCenter=loadPart(bottomCenterName, observer,render);
		ImageHolder bottomLeft=loadPart(bottomLeftName, observer,render);
		ImageHolder middleLeft=loadPart(middleLeftName, observer,render);
		ImageHolder center=loadPart(centerName, observer,render);

		// A null piece measures 0, so its neighbours take over the space it would have used.
		int topLeftW=widthOf(topLeft, observer);
		int topLeftH=heightOf(topLeft, observer);

		int topCenterH=heightOf(topCenter, observer);
		int topRightW=widthOf(topRight, observer);
		int topRightH=heightOf(topRight, observer);

		int middleRightW=widthOf(middleRight, observer);

		int bottomRightW=widthOf(bottomRight, observer);
		int bottomRightH=heightOf(bottomRight, observer);
	
		int bottomCenterH=heightOf(bottomCenter, observer);
		int bottomLeftW=widthOf(bottomLeft, observer);
		int bottomLeftH=heightOf(bottomLeft, observer);

		int middleLeftW=widthOf(middleLeft, observer);

		boolean tile=getInt(StringTable.get(933), 0)!=0;

		// The center spans between the top-left and bottom-right corners; for example, w=100 with
		// both corners 8 wide gives a center 84 wide starting at x+8.
		tilePart(g, observer, center,x+topLeftW,y+topLeftH,w-topLeftW-bottomRightW,h-topLeftH-bottomRightH,tile);
		tilePart(g, observer, topCenter,x+topLeftW,y,w-topLeftW-topRightW,topCenterH,tile);
		tilePart(g, observer, middleRight,x+w-middleRightW,y+topRightH,middleRightW,h-topRightH-bottomRightH,tile);
		tilePart(g, observer, bottomCenter,x+bottomLeftW,y+h-bottomCenterH,w-bottomLeftW-bottomRightW,bottomCenterH,tile);
		tilePart(g, observer, middleLeft,x,y+topLeftH,middleLeftW,h-topLeftH-bottomLeftH,tile);

		// Corners are drawn after the edges and center, so they end up on top wherever they
		// overlap.
		drawPart(g, observer, topLeft,x,y);
		drawPart(g, observer, topRight,x+w-topRightW,y);
		drawPart(g, observer, bottomLeft,x,y+h-bottomLeftH);
		drawPart(g, observer, bottomRight,x+w-bottomRightW,y+h-bottomRightH);
	}

	
	private final int heightOf(ImageHolder img, ImageObserver observer) {
		return img==null ? 0: img.getHeight(observer);
	}

	private final int widthOf(ImageHolder img, ImageObserver observer) {
		return img==null ? 0: img.getWidth(observer);
	}

	private final void drawPart(Graphics g, ImageObserver obs, ImageHolder img, int x, int y) {
		if (img!=null) {
			img.draw(g,x,y,obs);
		}
	}

	private final void tilePart(Graphics g, ImageObserver obs, ImageHolder img, int x, int y, int ww, int wh, boolean tile) {
		// An empty or negative area, which arises when the corners are larger than the box, draws
		// nothing.
		if (img==null || ww<=0 || wh<=0)
			return;
		int wid=img.getWidth(obs);
		int hig=img.getHeight(obs);
		// A zero tile size would keep the tiling loops from advancing.
		if (wid<=0 || hig<=0) return;

		if (tile) {
			int i,j,st=0;
			for (j=y;j<y+wh;j+=hig) {
				for (i=x;i<x+ww;i+=wid) {
					// The last tile in each row and column is clipped to the area; for example, a
					// 50-wide area with 16-wide tiles draws at offsets 0, 16, 32 and 48, the last
					// one only 2 wide.
					int wei=Math.min(wid,x+ww-i);
					int hei=Math.min(hig, y+wh-j);
					// Only the first tile registers the observer for image updates, and every
					// later tile passes null.
					g.drawImage(img.getImage(),i,j,i+wei,j+hei,0,0,wei,hei,st==0 ? obs : null);
					st=1;
				}
			}
		} else {
			img.drawScaled(g,x,y,ww,wh,obs);
		}
	}

	public static void setImageLoader(ResourceLoader loader) {
		NinePatch.loader=loader;
	}

	/**
	* Convenience method. Same as getInstance(name,-1).
	*/
	public static NinePatch getInstance(String name) {
		return getInstance(name,-1);
	}

	
	/**
	 * Arguments reach the constructor in a different order: parm becomes the variant, name the
	 * file and mask the overlay mask.
	 */
	public static NinePatch getOrCreate(String name,int mask, String parm) {
		NinePatch instance=(NinePatch) cache.get(name);
		if (instance==null) {
		    instance = new NinePatch(parm,name,mask);
			cache.put(name,instance);
			instance.resolveVariant();
		}
		return instance;
	}

	/** 
	* Load parts of the image.
	* @param name name of the image, optionally followed by a dot and the properties key.
	* @param mask the mask of parts that use the "on" suffix, or -1 to read it from the properties.
	*/
	public static NinePatch getInstance(String name,int mask) {
	    return getOrCreate(name,mask,StringTable.get(1100));
	}

	/**
	 * Later requests then build fresh instances, which load their pieces again.
	 */
	public static void clearCache() {
		cache.clear();
	}

}
