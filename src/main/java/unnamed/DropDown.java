/*
 * Draws a combo-box-like field and opens an AWT List as its popup. create fills the items from a
 * ';'-separated property and measures the text. paint draws the closed box and, on its first call,
 * fixes the font and row height that showList relies on. showList adds the list to the host
 * container, placing it below the field or above it when there is more room there. A
 * ComponentWatcher tracks the open popup. A mouse release stores the chosen index and closes it,
 * and actionPerformed clears the watcher and repaints the owner.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Vector;

public class DropDown implements ItemListener, MouseMotionListener, MouseListener, ActionListener {
   private int width = 0;
   private int itemHeight = 0;
   private int textWidth = 0;
   private Font font;
   /**
    * Stays -1 until the first paint, so showList must not run before the box has been painted
    * once, or the list height comes out negative.
    */
   private int rowHeight = -1;
   private Color textColor;
   private Color borderColor;
   private Color backColor;
   private int iconMode;
   private Color[] gradientColors;
   private Color arrowColor;
   Vector items = new Vector();
   /**
    * -1 means no selection; paint then shows an empty string.
    */
   int selectedIndex = -1;
   private ImageObserver imageObserver;
   private final DocumentPanel owner;
   private ComponentWatcher popupHandler;
   /**
    * Set by paint and reused by showList to line the popup up with the box that was drawn.
    */
   private int textYOffset;

   public DropDown(DocumentPanel owner) {
      this.owner = owner;
      this.iconMode = 1;
      this.textColor = Color.black;
      this.borderColor = new Color(112, 112, 112);
      this.arrowColor = Color.black;
      this.backColor = Color.white;
      this.gradientColors = new Color[] { new Color(242, 242, 242), new Color(235, 235, 235), new Color(219, 219, 219), new Color(207, 207, 207) };
   }

   public int getItemHeight() {
      return this.itemHeight;
   }

   public int getWidth2() {
      return this.width;
   }

   public void showList(int originX, int originY, int x, int y, boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag, DocumentPanel panel) {
      // A second call while the popup is open closes it, so the method toggles the popup.
      if (this.popupHandler != null) {
         this.popupHandler.detach();
      } else {
         LayoutHost host = panel.getHostCallbacks();
         if (host == null) {
            return;
         }

         List list = new List();

         for(int index = 0; index < this.items.size(); ++index) {
            list.add(this.items.elementAt(index).toString());
         }

         if (this.selectedIndex > -1 && this.selectedIndex < this.items.size()) {
            list.select(this.selectedIndex);
         }

         list.setFont(this.font);
         list.addMouseMotionListener(this);
         list.addMouseListener(this);
         list.addItemListener(this);
         int hostHeight = host.getPreferredSize().height;
         int listHeight = this.rowHeight * this.items.size() + 4;
         Point panelLocation = panel.getLocationOnScreen();
         Point hostLocation = host.getContainer().getLocationOnScreen();
         int offsetX = panelLocation.x - hostLocation.x;
         int offsetY = panelLocation.y - hostLocation.y;
         int listWidth = Math.max(this.textWidth, this.getWidth2());
         int height = listHeight;
         int spaceAbove = y + offsetY + this.textYOffset - this.itemHeight;
         int spaceBelow = hostHeight - (y + offsetY + this.textYOffset);
         // open upwards when there is less room below than the list needs and than above
         if (spaceBelow < listHeight && spaceBelow < spaceAbove) {
            // Example with rowHeight 16 and a computed top of -20: -20 % 16 is -4, so firstRow is
            // 12. The height shrinks by 32 (two rows), and the list starts at 12. The list is also
            // widened by at least 20 pixels.
            int top = y - listHeight + offsetY + this.textYOffset - this.itemHeight + 1;
            if (top < 0) {
               int firstRow = this.rowHeight + top % this.rowHeight;
               height += top - firstRow;
               top = firstRow;
               listWidth = Math.max(this.textWidth + Math.max(this.itemHeight, 20), this.getWidth2());
            }

            list.setLocation(x + offsetX, top);
            list.setSize(listWidth, height);
         } else {
            int top = y + offsetY + this.textYOffset - 1;
            list.setLocation(x + offsetX, top);
            if (top + height > hostHeight) {
               // The height is cut to the room left, rounded to whole rows plus a 4-pixel border.
               // For example, with rowHeight 16 and available 105: 105 % 16 = 9, so the height is
               // 105 - 5 = 100.
               int available = hostHeight - top;
               height = available - (available % this.rowHeight - 4);
               listWidth = Math.max(this.textWidth + Math.max(this.itemHeight, 20), this.getWidth2());
            }

            list.setSize(listWidth, height);
         }

         Component[] components = new Component[]{list};
         host.addComponents(components);
         // The watcher reports back through actionPerformed; that is where popupHandler is cleared
         // so the next showList opens a new list.
         this.popupHandler = new ComponentWatcher(components, host, panel, null);
         this.popupHandler.setActionListener(this);
         host.getContainer().addMouseListener(this.popupHandler);
      }
   }

   private final void measureItems() {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      FontMetrics metrics = toolkit.getFontMetrics(this.font);
      int maxWidth = 0;

      for(int index = 0; index < this.items.size(); ++index) {
         String item = this.items.elementAt(index).toString();
         int itemWidth = metrics.stringWidth(item);
         maxWidth = Math.max(maxWidth, itemWidth);
      }

      // Sizes that create set explicitly are kept; only zero or negative ones are filled in.
      // Example: widest item 60, font height 14 gives textWidth 68, itemHeight 14 and width 82,
      // leaving room for the square arrow button.
      this.textWidth = maxWidth + 8;
      if (this.itemHeight <= 0) {
         this.itemHeight = Math.max(metrics.getHeight(), 10);
      }

      if (this.width <= 0) {
         this.width = this.textWidth + this.itemHeight;
      }

   }

   public void paint(Graphics graphics, int x, int y, int textHeight, Font font) {
      int boxWidth = this.getWidth2();
      int boxHeight = this.getItemHeight();
      String text = "";
      if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
         // The cast assumes the items are Strings, which holds for items added by create.
         text = (String)this.items.elementAt(this.selectedIndex);
      }

      if (this.rowHeight < 0) {
         this.font = font;
         this.rowHeight = graphics.getFontMetrics(font).getHeight();
      }

      // Example: box height 20 and text height 12 give an offset of 3. The translate puts the box
      // top at y - 20 + 3, and the call at the end undoes exactly that shift.
      this.textYOffset = (boxHeight - textHeight) / 2 - 1;
      graphics.translate(x, y - boxHeight + this.textYOffset);
      graphics.setColor(Color.white);
      graphics.fillRect(0, 1, boxWidth - 1, boxHeight - 2);
      graphics.setColor(Color.gray);
      graphics.drawRect(0, 1, boxWidth - 1, boxHeight - 2);
      drawItem(graphics, boxWidth, boxHeight, null, this.imageObserver, this.textColor, font, this.rowHeight, text, this.borderColor, this.backColor, this.iconMode, this.gradientColors, this.arrowColor);
      graphics.translate(-x, -y + boxHeight - this.textYOffset);
   }

   public static DropDown create(int selected, Hashtable properties, DocumentPanel owner, Font font) {
      DropDown dropDown = new DropDown(owner);
      dropDown.font = font;
      if (properties.containsKey(StringDecoder.decode(22481)) == true) {
         Object value = properties.get(StringDecoder.decode(22481));
         if (value != null) {
            String[] values = AppController.split((String)value, ';');

            for(int index = 0; index < values.length; ++index) {
               dropDown.items.add(values[index]);
            }
         }

         // The given index is stored only when the items property is present; otherwise it stays
         // -1.
         dropDown.selectedIndex = selected;
      }

      if (properties.containsKey(StringDecoder.decode(22068)) == true) {
         // Integer.parseInt throws NumberFormatException for a value that is not a plain integer.
         // measureItems runs after these lines so the explicit sizes win.
         dropDown.itemHeight = Integer.parseInt(properties.get(StringDecoder.decode(22068)).toString());
      }

      if (properties.containsKey(StringDecoder.decode(549)) == true) {
         dropDown.width = Integer.parseInt(properties.get(StringDecoder.decode(549)).toString());
      }

      dropDown.measureItems();
      return dropDown;
   }

   public static void drawItem(Graphics graphics, int width, int height, ImageWrapper image, ImageObserver observer, Color textColor, Font font, int lineHeight, String text, Color outerColor, Color innerColor, int iconOffset, Color[] colors, Color arrowColor) {
      int textX = 4;
      if (image != ImageWrapper.EMPTY && image != null) {
         graphics.drawImage(image.getImage(), textX, height / 2 - image.getHeight((ImageObserver)null) / 2 + iconOffset, observer);
         textX += image.getImage().getWidth((ImageObserver)null) + 2;
      }

      graphics.setColor(textColor);
      if (font != null) {
         graphics.setFont(font);
      }

      Shape clip = graphics.getClip();
      if (clip != null) {
         // Clipping to the inner rectangle keeps long text off the border; the previous clip is
         // restored right after drawing.
         graphics.setClip(clip.getBounds().intersection(new Rectangle(1, 1, width - 2, height - 2)));
      } else {
         graphics.setClip(1, 1, width - 2, height - 2);
      }

      graphics.drawString(text, textX, height - (height - graphics.getFontMetrics().getAscent()) / 2 - 2);
      graphics.setClip(clip);
      // The arrow button is a square of side height - 2 at the right edge, with a second square
      // two pixels smaller inside it.
      int boxSize = height - 2;
      graphics.setColor(outerColor);
      graphics.drawRect(width - boxSize - 1, 1, boxSize, boxSize);
      graphics.setColor(innerColor);
      boxSize -= 2;
      graphics.drawRect(width - boxSize - 2, 2, boxSize, boxSize);
      int x1 = width - boxSize - 1;
      int x2 = x1;
      int x3 = width - 2;
      int x4 = x3;
      int top = 3;
      DocumentPanel.paintGradient(graphics, top, top + (boxSize - 1), x1, x2, x3, x4, colors[0], colors[3]);
      int centerX = width - height / 2 + 1;
      // Example with height 20: boxSize becomes 16, halfWidth is 16 / 3.5 = 4 after truncation,
      // and halfHeight is 2.
      int halfWidth = (int)((double)boxSize / 3.5D);
      int centerY = height / 2 + 1;
      int halfHeight = boxSize / 6;
      graphics.setColor(arrowColor);
      // downward arrow of the button
      graphics.fillPolygon(new Polygon(new int[]{centerX - halfWidth, centerX, centerX + halfWidth}, new int[]{centerY - halfHeight, centerY + halfHeight, centerY - halfHeight}, 3));
   }

   public void itemStateChanged(ItemEvent event) {
   }

   public void mouseClicked(MouseEvent event) {
   }

   public void mouseEntered(MouseEvent event) {
   }

   public void mouseExited(MouseEvent event) {
   }

   public void mousePressed(MouseEvent event) {
   }

   public void mouseReleased(MouseEvent event) {
      List source = (List)event.getSource();
      this.selectedIndex = source.getSelectedIndex();
      if (this.popupHandler != null) {
         this.popupHandler.detach();
      }

   }

   public void mouseDragged(MouseEvent event) {
   }

   public void mouseMoved(MouseEvent event) {
      List source = (List)event.getSource();
      // The row under the pointer is selected only when the list is taller than all its rows, that
      // is when it does not scroll. Example: rowHeight 16 and y 35 select row 2.
      if (source.getHeight() > this.items.size() * this.rowHeight) {
         source.select(event.getY() / this.rowHeight);
      }

   }

   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      ComponentWatcher watcher = (ComponentWatcher)source;
      // The watcher is removed from the container it was added to in showList, so the next popup
      // does not also answer to the old one.
      watcher.getGroup().getContainer().removeMouseListener(watcher);
      if (this.popupHandler == source) {
         this.popupHandler = null;
      }

      if (this.owner != null) {
         this.owner.repaint();
      }

   }
}
