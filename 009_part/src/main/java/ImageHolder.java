/*
 * Wraps an AWT image with a string-keyed property table that supplies layout values, an optional
 * caption and an optional cell-grid overlay. The typed getters read the table and write converted
 * values back into it, so later reads skip parsing. Drawing paints the overlay rectangles first,
 * then the image, then a centred caption when that property is present. The layout getters chain
 * property lookups, and each falls back to a value computed from the image's own width or height.
 * A private observer starts loading on construction and records a flag property when animation
 * frames arrive.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class ImageHolder
{
  /**
   * Shared holder with no image; getImage on it returns the controller's placeholder image.
   */
  public static final ImageHolder EMPTY = new ImageHolder(null);

  private Image image;
  private Hashtable properties = new Hashtable();
  private Color overlayColor;
  private ImageRenderer overlay;

  public ImageHolder(Image image)
  {
    // Asking for the width with an observer starts asynchronous loading, so the observer can note
    // frame updates.
    if ((this.image = image) != null) {
      image.getWidth(new ImageLoadObserver());
    }
  }

  public Image getImage()
  {
    if (image == null)
      return AppController.placeholder.image;
    return image;
  }

  /**
   * A width or height of 1 or less counts as not loaded, which covers the -1 AWT reports while a
   * size is still unknown.
   */
  public boolean isLoaded()
  {
    if (image == null || image.getWidth(null) <= 1
        || image.getHeight(null) <= 1)
      return false;
    return true;
  }

  /**
   * Unlike wrap, which always builds a holder, this returns null for a null image.
   */
  public static ImageHolder of(Image image)
  {
    if (image == null)
      return null;
    return new ImageHolder(image);
  }

  public static ImageHolder wrap(Image image)
  {
    return new ImageHolder(image);
  }

  public static ImageHolder copyOf(ImageHolder image)
  {
    return new ImageHolder(image.getImage());
  }

  /**
   * The copy gets a fresh image from the same producer and a shallow copy of the properties, minus
   * the entry the load observer sets, so the copy's own observer can set it anew.
   */
  public ImageHolder copy()
  {
    ImageHolder copy = new ImageHolder(
        Toolkit.getDefaultToolkit().createImage(image.getSource()));
    copy.properties.putAll(properties);
    copy.properties.remove(StringDecoder.get(567));
    return copy;
  }

  /**
   * Replaces the table by reference, so conversions the getters cache are written into the given
   * table.
   */
  public void setProperties(Hashtable p)
  {
    properties = p;
  }

  public String getProperty(String name)
  {
    return getProperty(name, null);
  }

  public String getProperty(String name, String def)
  {
    Object value = properties.get(name);
    if (value != null) {
      String text = value.toString();
      // A non-string value is replaced by its text, so a later getIntProperty on the same key must
      // parse it again.
      properties.put(name, text);
      value = text;
      return (String) value;
    }
    return def;
  }

  public int getIntProperty(String name)
  {
    return getIntProperty(name, 0);
  }

  public int getIntProperty(String name, int def)
  {
    Object value = properties.get(name);
    if (value != null) {
      try {
        // A non-numeric value is parsed once and stored back as an Integer, e.g. "12" becomes 12;
        // if parsing fails the entry stays unchanged and def is returned on each call.
        if (!(value instanceof Number))
          properties.put(name, value = new Integer(value.toString()));
        return ((Number) value).intValue();
      } catch (NumberFormatException e) {
      }
    }
    return def;
  }

  public boolean getBooleanProperty(String name)
  {
    return getBooleanProperty(name, false);
  }

  public boolean getBooleanProperty(String name, boolean def)
  {
    Object value = properties.get(name);
    if (value != null) {
      if (value instanceof Boolean)
        return ((Boolean) value).booleanValue();
      else if (value instanceof Number) {
        // Numbers are true only when positive, so 0 and -1 both give false.
        return ((Number) value).intValue() > 0;
      } else if (value instanceof String) {
        // A string is true only when it matches one fixed word, ignoring case; any other text
        // gives false, not def.
        return StringDecoder.get(562).equalsIgnoreCase((String) value);
      } else {
        // Other types are parsed as an int from their text, and MIN_VALUE serves as the marker for
        // failure, so def is returned then.
        int n = getIntProperty(name, Integer.MIN_VALUE);
        if (n != Integer.MIN_VALUE)
          return n > 0;
      }
    }
    return def;
  }

  public int getWidth(ImageObserver observer)
  {
    if (image == null)
      return 0;
    return image.getWidth(observer);
  }

  public int getHeight(ImageObserver observer)
  {
    if (image == null)
      return 0;
    return image.getHeight(observer);
  }

  /**
   * Compares references after unwrapping holders, so a holder and its bare image match, and an
   * empty holder matches the placeholder image.
   */
  public static boolean sameImage(Object first, Object second)
  {
    if (first == second)
      return true;
    if (first == null || second == null)
      return false;
    if (first instanceof ImageHolder)
      first = ((ImageHolder) first).getImage();
    if (second instanceof ImageHolder)
      second = ((ImageHolder) second).getImage();
    if (first == second)
      return true;
    return false;
  }

  public void setIntProperty(String key, int val)
  {
    properties.put(key, new Integer(val));
  }

  public void loadOverlay()
  {
    String rect = getProperty(StringDecoder.get(549), null);
    if (rect != null) {
      overlayColor = AppController.parseColor(rect);
      // Drawing skips the overlay unless both the colour and the renderer are set.
      overlay = HitTestCache.getRenderer(this);
    }
  }

  public void draw(Graphics canvas, int x, int y, ImageObserver observer)
  {
    drawScaled(canvas, x, y, getWidth(observer), getHeight(observer),
        observer);
  }

  public void drawScaled(Graphics canvas, int x, int y, int w, int h,
      ImageObserver observer)
  {
    // Zero width or height draws nothing; draw passes 0 for a holder with no image.
    if (w == 0 || h == 0)
      return;
    if (overlayColor != null && overlay != null) {
      canvas.setColor(overlayColor);
      drawOverlay(canvas, x, y, w, h);
    }
    canvas.drawImage(image, x, y, w, h, observer);
    String lbl = getProperty(StringDecoder.get(494));
    if (lbl != null) {
      canvas.setFont(
          DocumentPanel.createFont(true, false, 11));
      // Centres the label by rounding half the size up, e.g. w=21 gives x+11, and shifts it 4
      // pixels down.
      TextButton.drawLabel(
          new TextContext((Graphics2D) canvas, null, 0, 0, false, 0, null, false),
          lbl, x + (w + 1) / 2, y + (h + 1) / 2 + 4, 1,
          11, false, false, Color.WHITE, Color.BLACK);
    }
  }

  /**
   * Scans the overlay grid row by row and merges each run of set cells into one rectangle scaled
   * to w by h. The translation makes cell positions relative to x, y, and finally undoes it even
   * if the cast or a fill throws.
   */
  private final void drawOverlay(Graphics canvas, int x, int y, int w, int h)
  {
    canvas.translate(x, y);
    try {
      CellGrid olay = (CellGrid) overlay;
      int ox = 0, oy = 0;
      int flagW = olay.columns();
      int lastStart = -1;
      int cnt = olay.cellCount();
      for (int i = 0; i < cnt; i++) {
        if (olay.isSet(i)) {
          // lastStart is the column where the current run of set cells began, or -1 when no run is
          // open.
          if (lastStart < 0)
            lastStart = ox;
        } else
          lastStart = fillCell(canvas, ox, oy, lastStart, w, h);
        // At the end of a row the open run is flushed at column flagW, so a run never wraps onto
        // the next row.
        if (++ox >= flagW) {
          lastStart = fillCell(canvas, ox, oy, lastStart, w, h);
          oy++;
          ox = 0;
        }
      }
    } finally {
      canvas.translate(-x, -y);
    }
  }

  /**
   * Fills from column lastStart up to, but not including, ox in row oy, scaled by integer
   * division; e.g. with 4 columns and w=100, a run from 1 to 3 covers x 25 to 75. Returns -1, so
   * the caller's run is always closed.
   */
  private final int fillCell(Graphics canvas, int ox, int oy, int lastStart,
      int w, int h)
  {
    if (lastStart >= 0) {
      int y1 = oy * h / ((CellGrid) overlay).rows();
      int y2 = (oy + 1) * h / ((CellGrid) overlay).rows();
      int x1 = lastStart * w / ((CellGrid) overlay).columns(),
          x2 = ox * w / ((CellGrid) overlay).columns();
      canvas.fillRect(x1, y1, x2 - x1, y2 - y1);
      lastStart = -1;
    }
    return lastStart;
  }

  public int getOverlayShift(int def)
  {
    return getIntProperty(StringDecoder.get(486), def);
  }

  /**
   * A value ending in the suffix has its last character dropped and the rest taken as a percent of
   * outer, e.g. 25 with outer 200 gives 50. Any other value is an int, where a negative value
   * counts back from outer, e.g. -30 with outer 200 gives 170, and the result is clamped at 0.
   */
  public int getOverlayOffset(int def, int outer)
  {
    String value = getProperty(StringDecoder.get(489), null);
    if (value == null)
      return def;
    else if (value.endsWith(StringDecoder.get(492))) {
      try {
        return outer * Integer
            .parseInt(value.substring(0, value.length() - 1)) / 100;
      } catch (NumberFormatException exc) {
        return def;
      }
    } else {
      // An unparseable value yields def here, and def is still adjusted if it is negative.
      int r = getIntProperty(StringDecoder.get(489), def);
      if (r < 0)
        r += outer;
      if (r < 0)
        return 0;
      return r;
    }
  }

  public int getWidthOr(ImageObserver observer, int height)
  {
    return getOverlayOffset(getWidth(observer), height);
  }

  public int getCellWidth(ImageObserver observer)
  {
    return getOverlayShift(getHeight(observer));
  }

  /**
   * The first key wins, then the second, then the width-based offset.
   */
  public int getHeightOr(ImageObserver observer, int def)
  {
    return getIntProperty(
        StringDecoder.get(484),
        getIntProperty(StringDecoder.get(476), getWidthOr(observer, def)));
  }

  public int getCellHeight(ImageObserver observer)
  {
    return getIntProperty(
        StringDecoder.get(474),
        getIntProperty(StringDecoder.get(476), getCellWidth(observer)));
  }

  public int getCellWidthOr(ImageObserver observer, int def)
  {
    return getIntProperty(
        StringDecoder.get(467),
        getOverlayOffset(getHeightOr(observer, def), def));
  }

  public int getCellsPerRow(ImageObserver observer)
  {
    return getIntProperty(StringDecoder.get(460),
        getOverlayShift(getCellHeight(observer)));
  }

  private final class ImageLoadObserver implements ImageObserver
  {
    public boolean imageUpdate(Image img, int flags, int x, int y, int w,
        int h)
    {
      if ((flags & ImageObserver.FRAMEBITS) > 0)
        properties.put(StringDecoder.get(567), Boolean.TRUE);
      // Returning false stops further updates once a frame, the full image, an error or an abort
      // is reported.
      if ((flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS
          | ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
        return false;
      return true;
    }
  }
}
