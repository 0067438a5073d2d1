/*
 * A tabbed-pane look where each tab is a white-filled trapezoid whose slanted sides reach a
 * quarter of the tab height beyond its bounds. The outline is light gray on the inside and black
 * on the outside. installDefaults removes tab insets and prepares a bold font and its metrics,
 * which paintText uses for the selected tab. Tab height is rounded up to an even number, and tab
 * width grows by one font height. A line runs from the first tab across the pane, and the top
 * content border is not drawn.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class TabbedPaneGUI
  extends BasicTabbedPaneUI
{
  /**
   * Bold version of the pane font, set in installDefaults. It stays null until then, and paintText
   * reads it for the selected tab.
   */
  private Font tabFont;
  private FontMetrics tabMetrics;

  public TabbedPaneGUI()
  {
    new Rectangle(0, 0, 0, 0);
  }
  
  protected void paintTabBorder(Graphics gdraw, int tabPlacement, int tabIndex, int x,
                                int y, int w, int h, boolean isSelected)
  {
    gdraw.setColor(Color.LIGHT_GRAY);
    // With h=20 the slant spans 5 px on each side, so the left gray edge runs from (x-5, y+19) to
    // (x+4, y).
    gdraw.drawLine(x - (h/4), y + h-1, x + (h/4)-1, y);
    gdraw.drawLine(x + (h/4)-1, y-1, x + w - (h/4)-1, y-1);
    gdraw.drawLine(x + w - (h/4)-1, y, x + w + (h/4)-1, y + h);

    // The black outline repeats the same three edges one pixel further out than the gray ones.
    gdraw.setColor(Color.BLACK);
    gdraw.drawLine(x - (h/4), y + h, x + (h/4), y);
    gdraw.drawLine(x + (h/4), y, x + w - (h/4), y);
    gdraw.drawLine(x + w - (h/4), y, x + w + (h/4), y + h);

    gdraw.setColor(Color.BLACK);
  }

  protected void paintTabBackground(Graphics gbkg,int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
  {
    Polygon p = new Polygon();
    // This is the same trapezoid as the border: the bottom-left corner is at x-h/4 and the top
    // corners are inset by h/4.
    p.addPoint(x - (h/4), y + h);
    p.addPoint(x + (h/4), y);
    p.addPoint(x + w - (h/4), y);
    // The selected tab and the last tab get a full right slant. Other tabs get a notched right
    // side that runs to (x+w, y+h/2) and then back to (x+w-h/4, y+h).
    if (isSelected || ((tabIndex == rects.length - 1)))
      {
        gbkg.setColor(Color.WHITE);
        p.addPoint(x + w + (h/4), y + h);
      }
    else
      {
        gbkg.setColor(Color.WHITE);
        p.addPoint(x + w, y + h/2);
        p.addPoint(x + w - (h/4), y + h);
      }
    gbkg.fillPolygon(p);
  }
  protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected)
  { }
  protected void installDefaults()
  {
    super.installDefaults();
    // The first tab's slant reaches h/4 left of its x, which stays within these 4 px for tabs up
    // to 19 px tall.
    tabAreaInsets.left = 4;
    selectedTabPadInsets = new Insets(0, 0, 0, 0);
    // tabInsets and selectedTabPadInsets share one Insets object, so changing one changes the
    // other.
    tabInsets = selectedTabPadInsets; // Die Innenabstände
    Color c = tabPane.getBackground(); // Body HG
    Color darker = c.darker();
    tabFont = tabPane.getFont().deriveFont(Font.BOLD);
    // The metrics are computed once here, so a later font change on the pane is not picked up by
    // the selected-tab text.
    tabMetrics = tabPane.getFontMetrics(tabFont);
  }

  // Hoehe des TabButtons
  protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight)
  {
    // Odd heights are raised to the next even number: 15 becomes 16 and 14 stays 14. No padding is
    // added.
    int height = fontHeight;
    if (fontHeight % 2 > 0)
      height += 1;

    return height;
  }
  // Breite des TabButtons
  protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics)
  {
    // With a 16 px font, each tab is 16 px wider than the basic width.
    return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + metrics.getHeight();
  }
  // Position y des Buttons
  protected int getTabLabelShiftY(int tabPlacement, int tabIndex, boolean isSelected)
  {
    // Selected tabs are not raised, so every label sits at the same y.
    return 0;
  }
  
  
   
  // Text im Tab zentrieren und fett zeichnen, wenn aktiv
  protected void paintText(Graphics g, int tabPlacement,
  Font font, FontMetrics metrics, int tabIndex,
  String title, Rectangle textRect, boolean isSelected)
  {
    if (isSelected)
      {
        // dx is how much wider the bold title is than the plain-text rectangle. Moving x left by
        // dx/2 keeps it centered: for example, 60 versus 54 px moves x 3 px left.
        int dx = (int) tabMetrics.getStringBounds(title, g).getWidth() - textRect.width;
        textRect.x -= dx / 2;
        super.paintText(g, tabPlacement, tabFont, tabMetrics, tabIndex, title, textRect, isSelected);
      }
    else
      {
        super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
      }
  }
  // Linie unter dem Tab-Bereich
  protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex)
  {
    // This holds the pane's width in pixels, where both lines end.
    int tabPlaceCount = tabPane.getBounds().width; // Breite des Panes
    
    if (rects.length > 0)
      {
        g.setColor(SystemColor.BLACK);
        // The lines start 7 px past the first tab's width and sit 3 px below its height: black at
        // 3+height, with light gray one pixel above it.
        g.drawLine(rects[0].width + 7, 3+rects[0].height,tabPlaceCount, 3+rects[0].height); // Unten Strich

        g.setColor(SystemColor.LIGHT_GRAY);
        g.drawLine(rects[0].width + 7, 3+rects[0].height-1,tabPlaceCount, 3+rects[0].height-1); // Unten Strich
      }
    
    // The tabs are painted after the lines, so they draw over them.
    super.paintTabArea(g, tabPlacement, selectedIndex);
  }

   protected void paintContentBorderRightEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
  {
    super.paintContentBorderRightEdge(g, tabPlacement, selectedIndex, x, y, w, h);
  }
   
  protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
  {
    super.paintContentBorderLeftEdge(g, tabPlacement, selectedIndex, x, y, w, h);
  }
   
  protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
  {
    super.paintContentBorderBottomEdge(g, tabPlacement, selectedIndex, x, y, w, h);
  }
  
   /**
    * The top content border is left undrawn.
    */
   protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
  {
  }
   
  protected Insets getContentBorderInsets(int tabPlacement)
  {
    // 2 px on every side, including the top, even though the top border is not painted.
    return new Insets(2, 2, 2, 2);
  }

}
