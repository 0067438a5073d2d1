/*
 * Wraps an AWT image together with a table of loosely typed properties, and draws it with an
 * optional colored underlay and a centered text label. Constructing a wrapper starts loading the
 * image and registers a LoadObserver, which writes a marker property once frame data arrives. The
 * property getters convert stored values on demand and write the converted value back into the
 * same table. loadSettings must run before drawing for the underlay to appear, because it builds
 * the color and mask that drawScaled checks.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class ImageWrapper implements ImageSource {

  public final static ImageWrapper EMPTY = new ImageWrapper(null);

  private Image image;
  private Hashtable properties = new Hashtable();

  private Color color;
  private TransparencyMask layout;

  public ImageWrapper(Image image) {
    this.image = image;
    // Asking for the width starts asynchronous loading and registers the observer, which keeps
    // receiving updates until loading settles.
    if (image != null) image.getWidth(new LoadObserver());
  }
  
  /** Returns the wrapped image, or the active scene's image when none is wrapped. */
  public Image getImage() { return image == null ? AppController.activeScene.image : image; }

  public boolean hasSize() {
    // Dimensions that are not yet known come back as -1, so the check fails until both sides are
    // larger than one pixel.
    return image != null && image.getWidth(null) > 1 && image.getHeight(null) > 1;
  }
  
  public static ImageWrapper fromImage(Image image) {
    return image == null ? null : new ImageWrapper(image);
  }

  public static ImageWrapper wrapImage(Image image) {
    return new ImageWrapper(image);
  }

  public static ImageWrapper copyOf(ImageWrapper w) {
    // Goes through getImage, so copying a wrapper with no image wraps the active scene's image
    // instead.
    return new ImageWrapper(w.getImage());
  }
  
  public ImageWrapper copy() {
    // Builds a fresh image from the same producer, so the copy has its own decode state and its
    // own LoadObserver.
    ImageWrapper copy = new ImageWrapper( image == null ? null : Toolkit.getDefaultToolkit().createImage(image.getSource()) );
    copy.properties.putAll(properties);
    // Drops the key that LoadObserver writes, so the copy carries that marker only after its own
    // observer sets it.
    copy.properties.remove(StringDecoder.decode(504));
    return copy;
  }

  public void setProperties(Hashtable ii) {
      properties = ii;
  }

  public String getProperty(String name) {
    return getProperty(name, null);
  }

  public String getProperty(String name, String defaultValue) {
    Object property = properties.get(name);
    if (property == null)
      return defaultValue;
    else {
      String def = property.toString();
      // Caches the string form, so later lookups of this name return a String rather than the
      // original object.
      properties.put(name, def);
      return def;
    }
  }

  public int getIntProperty(String name) {
    return getIntProperty(name, 0);
  }

  public int getIntProperty(String name, int defaultValue) {
    Object property = properties.get(name);
    if (property != null) {
      try {
               if (property instanceof Number) return ((Number) property).intValue();
        else { property = new Integer(property.toString()); properties.put(name, property); return ((Number) property).intValue(); }
      }
      catch (NumberFormatException nfe) { /* fall back to the default */ }
    }
    return defaultValue;
  }

  public boolean getBooleanProperty(String name) {
    return getBooleanProperty(name, false);
  }

  public boolean getBooleanProperty(String name, boolean deflt) {
    Object property = properties.get(name);
    if (property != null) {
             if (property instanceof Boolean) return ((Boolean) property).booleanValue();
        else if (property instanceof Number ) return ((Number)  property).intValue() > 0;
        else if (property instanceof String ) return StringDecoder.decode(499).equalsIgnoreCase((String) property);
        // Reached only for values that are not Boolean, Number or String; Integer.MIN_VALUE acts
        // as the "no parse" sentinel, so a stored value equal to it counts as missing.
        int in = getIntProperty(name, Integer.MIN_VALUE); if (in != Integer.MIN_VALUE) return in > 0;
    }
    return deflt;
  }

  public int getWidth(ImageObserver io)  { return image == null ? 0 : image.getWidth (io); }
  public int getHeight(ImageObserver io) { return image == null ? 0 : image.getHeight(io); }

  public int getIntPropertyOr(String name, int defaultValue) { return getIntProperty(name, defaultValue); }
  public int getInt(String name, int defaultValue) { return getIntProperty(name, defaultValue); }
  public boolean isBoolProperty(String name) { return getBooleanProperty(name); }

  /** Drops the decoded pixels; they are decoded again when next drawn. */
  public void flush() { if (image != null) image.flush(); }

  public static boolean sameImage(final Object s, final Object t) {
    Object s_ = s, t_ = t;
    // Two null arguments match here, before any unwrapping happens.
    if (s_ == t_) return true;
    if (s_ == null || t_ == null) return false;
    if (s_ instanceof ImageWrapper) s_ = ((ImageWrapper) s_).getImage();
    if (t_ instanceof ImageWrapper) t_ = ((ImageWrapper) t_).getImage();
    // Compares by identity only, so an ImageWrapper matches either another wrapper around the same
    // image or that bare Image itself.
    if (s_ == t_) return true; else return false;
  }

  public void setIntProperty(String name, int value) {
    properties.put(name, new Integer(value));
  }

  public void loadSettings() {
    String oper = getProperty(StringDecoder.decode(486), null);
    if (oper != null) {
      color = DocumentPanel.parseColor(oper);
      // The underlay needs both the parsed color and this mask; without this property, drawScaled
      // paints the image alone.
      layout = new TransparencyMask(image);
    }
  }

  public void draw(Graphics g, int x, int y, ImageObserver io) {
    drawScaled(g, x, y, getWidth(io), getHeight(io), io);
  }

  public void drawScaled(Graphics g, int x, int y, int width, int height, ImageObserver io) {
    if (width == 0 || height == 0) return;

    if (color != null && layout != null) {
      g.setColor(color);
      paintLayout(g, x, y, width, height);
    }

    g.drawImage(image, x, y, width, height, io);

    String label = getProperty(StringDecoder.decode(431));
    if (label != null) {
      g.setFont(DocumentPanel.getStyledFont(true, false, 11));
      // Adding one before halving rounds the center up; for example, a width of 9 puts the label
      // at x + 5. The extra 4 pixels moves the text down toward the vertical middle.
      TextButton.drawLabel(new RenderContext((Graphics2D)g, null, 0, 0, false, 0L, null, false), label, x + ((width +1) / 2), y + ((height +1) / 2) + 4,
                          1, 11, false, false, Color.white, Color.black);
    }
  }

  /** Fills the horizontal runs of set grid cells, scaled onto the given area. */
  private final void paintLayout(Graphics g, int x, int y, int width, int height) {
    g.translate(x, y);
    try {
      TransparencyMask gs = layout;
      // Cells are scanned in row order. j is the column, row is the row, and k is the start column
      // of the current run of transparent cells, or -1 when no run is open.
      for (int i = 0, j = 0, row = 0, z = gs.getWidth(), k = -1, pc = gs.getPixelCount(); i < pc; i++) {
        if (gs.isTransparent(i)) { if (k < 0) k = j; }
        else k = fillRun(g, j, row, k, width, height);
        // At the end of each row, any open run is closed with j equal to the mask width, so it
        // reaches the right edge.
        if (++j >= z) { k = fillRun(g, j, row, k, width, height); j = 0; row++; }
      }
    }
    finally { g.translate(-x, -y); }
  }

  private final int fillRun(Graphics g, int j, int y, int k, int width, int height) {
    if (k >= 0) {
      int y1 = y * height / layout.getHeight();
      int y2 = (y+1) * height / layout.getHeight();
      // Cell edges are scaled with integer math. For a mask 4 cells wide drawn 10 pixels wide, a
      // run from k=1 to j=3 fills x 2 to 7, which is 5 pixels wide.
      int x1 = k * width / layout.getWidth(), x2 = j * width / layout.getWidth();
      g.fillRect(x1, y1, x2 - x1, y2 - y1);
      // Returning -1 tells the caller that no run is open any longer.
      k = -1;
    }
    return k;
  }

  /** Marks the image in the properties once frames arrive; observes until loading ends. */
  private final class LoadObserver implements ImageObserver {

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
      if ((infoflags & FRAMEBITS) > 0)
        properties.put(StringDecoder.decode(504), Boolean.TRUE);
      // Returning false stops further updates once a frame, the full image, an error or an abort
      // has been reported.
      return (infoflags & (FRAMEBITS | ALLBITS | ERROR | ABORT)) == 0;
    }

  }

}
