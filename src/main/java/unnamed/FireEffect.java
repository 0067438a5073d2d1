/*
 * Renders a fire band from a heat map, plus a separate effect of sparks that move down the screen.
 * One constructor sets up only the particles used by drawSparks; the other allocates the heat map,
 * a smaller pixel buffer and an animated memory image for the fire. advance runs a bounded number
 * of ticks by elapsed time. Each tick ignites the bottom row, drops random hot blocks near it,
 * then averages heat upward with cooling. drawHeat samples every detail-th cell through a palette
 * into the pixels, and draw tiles the image across the given width.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

/**
 * Fire simulation renderer.
 */
public class FireEffect
{
  /**
   * Heat thresholds for shade levels 1 to 4, used when shading cold cells.
   */
  private static final int[] next = { 4, 12, 20, 30 };

  /**
   * Indexed by heat. Entry 1224, the spark heat, is the last one, and everything from 256 up is
   * opaque white.
   */
  private static final int[] palette = new int[1225];
  private static final int[] palette2 = new int[5];
  static {
    /* Use opaque shades when colors with alpha are not supported */
    boolean flag = true;
    try {
      // If building a colour with alpha throws an Error, the cold-cell shades become opaque.
      new Color(0, 0, 0, 12);
    } catch (Error e)
      {
        flag = false;
      }
    fillGradient(palette2, 0, 5, 0, 0, 0, flag ? 0 : 255, 0, 0, 0,
        flag ? 212 : 255);
    fillGradient(palette, 0, 32, 0, 0, 0, 255, 0, 0, 255, 255);
    fillGradient(palette, 32, 96, 0, 0, 255, 255, 255, 0, 0, 255);
    fillGradient(palette, 96, 160, 255, 0, 0, 255, 255, 255, 0, 255);
    fillGradient(palette, 160, 256, 255, 255, 0, 255, 255, 255, 255, 255);
    fillGradient(palette, 256, palette.length, 255, 255, 255, 255, 255, 255,
        255, 255);
  }

  /**
   * Fills arr from start up to, but not including, end with a linear blend that approaches the end
   * colour without reaching it; e.g. 5 entries from alpha 0 to 212 give 0, 42, 84, 127 and 169.
   */
  public static void fillGradient(int[] arr, int start, int end, int r1,
      int g1, int b1, int a1, int r2, int g2, int b2, int a2)
  {
    int cnt = end - start;
    for (int i = 0; i < cnt; ++i) {
      arr[start + i] = argb((r1 * (cnt - i) + r2 * i) / cnt,
          (g1 * (cnt - i) + g2 * i) / cnt,
          (b1 * (cnt - i) + b2 * i) / cnt,
          (a1 * (cnt - i) + a2 * i) / cnt);
    }
  }

  /**
   * r, g and b are clamped to 0..255, but alpha is not, so callers must pass it in that range.
   */
  public static int argb(int r, int g, int b, int a)
  {
    return (a << 24)
        | ((r < 0 ? 0 : (r > 255 ? 255 : r)) << 16)
        | ((g < 0 ? 0 : (g > 255 ? 255 : g)) << 8)
        | (b < 0 ? 0 : (b > 255 ? 255 : b));
  }

  private int[] particles;
  private long lastUpdate = System.currentTimeMillis();
  private long lastAdvance = 0;
  private int particleMode;
  private int heatMapHeight = -1;
  private int heatMapWidth = -1;
  private int width = -1;
  private int height = -1;
  private int smooth = -1;
  private int[] heatMap;
  private Image image;
  private int[] pixels;
  private MemoryImageSource source;
  private int emitAmount = 0;

  public FireEffect(int particleCount, boolean doubleScale)
  {
    particles = new int[particleCount];
    particleMode = doubleScale ? 2 : 1;
  }

  public FireEffect(int lengthX, int lengthY, int emitLengthPercent,
      int detail)
  {
    heatMapWidth = lengthX;
    heatMapHeight = lengthY;
    // Rounds up, e.g. 100 cells with detail 3 give 34 columns. Height keeps only emitLengthPercent
    // percent of the sampled rows, e.g. 60 rows, detail 3 and 50 percent give 62*50/3/100 = 10.
    width = (heatMapWidth + detail - 1) / detail;
    height = (heatMapHeight + detail - 1) * emitLengthPercent / detail
        / 100;
    smooth = detail;
    heatMap = new int[heatMapHeight * heatMapWidth];
    pixels = new int[height * width];
    source = new MemoryImageSource(width, height, pixels, 0, width);
    source.setAnimated(true);
    image = Toolkit.getDefaultToolkit().createImage(source);
  }

  /**
   * Runs only after more than 14 ms. A clock that went backward just resets the reference time.
   */
  public void advance(int tps)
  {
    long now = System.currentTimeMillis();
    if (now < lastAdvance)
      lastAdvance = now;
    else if (now - lastAdvance > 14) {
      // Counts the 1/tps-second boundaries crossed, e.g. tps 60, from 1000 ms to 1050 ms gives 63
      // - 60 = 3 ticks. The first call starts from 0, so it hits the cap of 20.
      int count = (int) (now * tps / 1000 - lastAdvance * tps / 1000);
      lastAdvance = now;
      if (count > 20)
        count = 20;
      while (count > 0) {
        tick();
        count--;
      }
    }
  }

  public void tick()
  {
    ignite();
    hotspots();
    averageHeat();
  }

  /** Burn at the lowest level */
  private final void ignite()
  {
    // The bottom row is held at 280, which the palette shows as white.
    fillRange(heatMap, (heatMapHeight - 1) * heatMapWidth, heatMap.length,
        280);
  }

  private final void fillRange(int[] arr, int i, int end, int val)
  {
    while (i < end)
      arr[i++] = val;
  }

  private final void hotspots()
  {
    /* Accumulate per frame potentially adding another hotspot: */
    emitAmount += heatMapWidth;
    /*
     * For every 160 units accumulated add another hotspot meteor:
     */
    while (emitAmount > 160) {
      emitAmount -= 160;
      /*
       * Roll the dice for some X and Y coords around the base row and
       * add a meteor:
       */
      int x = (int) (Math.random() * heatMapWidth);
      int y = (int) (Math.random() * 24);
      // The block spans columns x-7 to x-1 and four rows whose top lies 4 to 27 rows above the
      // bottom row.
      placeSpark(x - 7, heatMapHeight - 4 - y);
    }
  }

  private final void placeSpark(int x0, int y0)
  {
    for (int x = 0; x < 7; x++)
      for (int y = 0; y < 4; y++)
        heatMap[(y + y0) * heatMapWidth + x + x0] = 1224;
  }

  /**
   * Each cell becomes the rounded average of itself and the three cells below it, minus 3, floored
   * at 0; e.g. four cells of 280 give 280 - 3 = 277. Going top to bottom means the row below still
   * holds its old values when read.
   */
  private final void averageHeat()
  {
    int i = 0;
    // Stops one row short of the end, so index i + width + 1 stays in range.
    int len = heatMap.length - heatMapWidth - 1;
    while (i < len) {
      int value = (heatMap[i] + heatMap[i + heatMapWidth]
          + heatMap[i + heatMapWidth - 1]
          + heatMap[i + heatMapWidth + 1] + 2) >> 2;
      value -= 3;
      heatMap[i++] = value < 0 ? 0 : value;
    }
  }

  public void draw(Graphics canvas, int cx, int y, int width)
  {
    drawHeat();
    // Steps by the image width, so the last copy may reach past width.
    for (int x = 0; x < width; x += this.width)
      canvas.drawImage(image, cx + x, y, null);
  }

  public int getHeight()
  {
    return height;
  }

  public void drawHeat()
  {
    int remain = 0;
    int rowOff = 0;
    // Pixel (x, y) reads cell (x*smooth, y*smooth).
    for (int y = 0; y < height; y++, rowOff += heatMapWidth * smooth) {
      int index = rowOff;
      for (int x = 0; x < width; x++, index += smooth) {
        int c;
        int heat = heatMap[index];
        if (heat <= 0) {
          /* Shade cold cells by the heat of the cells below them */
          int ht = 0;
          for (int i = 1; i <= 5; i++) {
            int offset = index + heatMapWidth * smooth * i;
            if (offset < heatMap.length) {
              int h = heatMap[offset];
              int level = 0;
              // Takes the highest threshold reached, e.g. heat 25 gives level 3, and each cell
              // further down lowers the level by one.
              for (int j = next.length - 1; j >= 0; j--)
                if (h >= next[j]) {
                  level = j + 1;
                  break;
                }
              level += 1 - i;
              if (level > ht)
                ht = level;
            }
          }
          // Blends with the previous pixel's level; remain is not reset per row. Levels top out at
          // 4, so shade is at most (4+4+1)>>2 = 2.
          int shade = remain + ht + 1 >> 2;
          remain = ht;
          if (shade == 0)
            c = 0;
          else
            c = palette2[shade];
        } else
          c = palette[heat];
        pixels[x + y * this.width] = c;
      }
    }
    // Tells the animated source that the whole buffer changed.
    source.newPixels(0, 0, width, height);
  }

  public void drawSparks(Graphics canvas, int width, int y)
  {
    canvas.setColor(Color.white);
    long now = System.currentTimeMillis();
    // 20 steps per elapsed second, capped at 20. lastUpdate moves only when a step runs, so short
    // gaps add up.
    int count = (int) (now - lastUpdate) * 20 / 1000;
    if (count > 20)
      count = 20;
    while (count > 0) {
      for (int i = 0; i < particles.length; ++i) {
        if (particles[i] == 0) {
          // An idle slot starts at y 1 with chance 1/length per step. A moving slot gets an extra
          // pixel with chance 1 - i/length, so slot 0 always moves 2 and later slots mostly move
          // 1.
          if (Math.random() < 1f / particles.length)
            particles[i] = 1;
        } else {
          particles[i] += 1
              + (Math.random() > (float) i / particles.length
                  ? 1
                  : 0);
          if (particles[i] > y) {
            particles[i] = 1;
          }
        }
      }
      lastUpdate = now;
      count--;
    }
    Color col = new Color(158, 157, 211);
    for (int i = 0; i < particles.length; ++i) {
      int yy = particles[i];
      if (yy > 0) {
        // x spreads the slots by index, sways sinusoidally and wraps into width+37. Bits of i xor
        // yy make each dot 1 or 2 pixels wide and high before scaling.
        int xx = i * 3571
            + (int) (Math.sin(now / 700.0 + i * 49) * (i % 3 + 1)
                * 3);
        xx %= width + 37;
        int w = 1 + ((i ^ yy) >> 1 & 1), h = 1 + ((i ^ yy) & 1);
        canvas.setColor(Color.white);
        // In double mode the rectangle is centred on the unscaled position.
        if (particleMode > 1) {
          xx -= w;
          yy -= h;
        }
        canvas.fillRect(xx, yy, w * particleMode, h * particleMode);
      }
    }
  }
}
