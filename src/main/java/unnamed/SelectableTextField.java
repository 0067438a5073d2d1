/*
 * Implements a single-line text field that a host component paints and feeds with key events. The
 * text lives in three segments, plus a flag marking which end of the selection holds the cursor.
 * Arrow, Home, End and Ctrl-A keys only move characters between segments, typing and deletion edit
 * them, and setCursorPosition and setText use the same segment moves. paint measures the segments,
 * scrolls so the cursor stays in view, then draws background, border, text, the blue selection and
 * the blinking cursor line.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Hashtable;

public class SelectableTextField implements KeyListener {
   // The text is held in three parts: before the selection, the selection itself and after it.
   public TextSegment leftText;
   public TextSegment selection;
   public TextSegment rightText;
   // True when the cursor sits at the start of the selection, false when at its end.
   private boolean anchorLeft;
   private Color backgroundColor;
   private Color borderColor;
   private String defaultValue;
   private boolean enabled;
   private Component component;
   /**
    * Width comes from the config with 75 as fallback; height is the given height plus 4 px.
    */
   private final Dimension size;
   private ActionListener actionListener;
   private final int columns;
   /**
    * Pixels of text scrolled out on the left; paint recomputes it through clampScroll each time.
    */
   private float scrollOffset;

   public SelectableTextField(int columns, String text, int height, Component component, Hashtable config) {
      this.leftText = new TextSegment();
      this.selection = new TextSegment();
      this.rightText = new TextSegment();
      this.anchorLeft = true;
      this.backgroundColor = Color.white;
      this.borderColor = Color.black;
      this.enabled = true;
      this.scrollOffset = 0.0F;
      this.columns = columns;
      int width = this.getIntOption(config, StringTable.lookup(17167), 75);
      this.size = new Dimension(width, height + 4);
      // Set before setText, because moving the cursor repaints through the component.
      this.setComponent(component);
      // Starting from cursor 0, the whole text moves into rightText, so the cursor begins at the
      // start.
      this.setText(text);
      this.loadConfig(config);
   }

   private final void loadConfig(Hashtable hashtable) {
      this.backgroundColor = this.getColorOption(hashtable, StringTable.lookup(17131), Color.white);
      this.borderColor = this.getColorOption(hashtable, StringTable.lookup(17147), Color.black);
      // Read without a fallback, so the config table itself must not be null even though the
      // option helpers would tolerate that.
      this.defaultValue = (String)hashtable.get(StringTable.lookup(17159));
   }

   private final int getIntOption(Hashtable hashtable, String key, int fallback) {
      try {
         // A missing key fails on toString and a bad number fails in parseInt; both give the
         // fallback.
         return Integer.parseInt(hashtable.get(key).toString());
      } catch (Exception e) {
         return fallback;
      }
   }

   private final Color getColorOption(Hashtable hashtable, String key, Color fallback) {
      try {
         return DocumentPanel.parseColor(hashtable.get(key).toString());
      } catch (Exception e) {
         return fallback;
      }
   }

   /** Whether the caret is in its visible blink phase. */
   public static boolean isEnabled() {
      return System.currentTimeMillis() / 500L % 2L == 0L;
   }

   /** Keeps Tab and Shift-Tab in the view that shows the field, so that they reach the field. */
   public void disableFocusable(Component view) {
      view.setFocusTraversalKeysEnabled(false);
   }

   public void setActionListener(ActionListener actionListener) {
      this.actionListener = actionListener;
   }

   public void keyPressed(KeyEvent event) {
      if (this.enabled) {
         boolean shift = event.isShiftDown();
         // The defaults serve the plain arrows: Left moves the last character of leftText to the
         // front of rightText, and Right moves the first character of rightText onto leftText.
         TextSegment fromSegment = this.leftText;
         TextSegment toSegment = this.rightText;
         char keyChar = event.getKeyChar();
         int keyCode = event.getKeyCode();
         boolean selectionChanged = true;
         if (keyCode == KeyEvent.VK_LEFT) {
            if (shift) {
               // Shift-Left with the cursor at the end of a selection shrinks it from the right;
               // otherwise it grows the selection leftward and the cursor becomes its start.
               // Example: left ab, selection cd, right e, cursor at the end gives selection c and
               // right de.
               if (!this.anchorLeft && this.selection.text.length() != 0) {
                  fromSegment = this.selection;
                  toSegment = this.rightText;
               } else {
                  this.anchorLeft = true;
                  fromSegment = this.leftText;
                  toSegment = this.selection;
               }
            } else {
               // A plain arrow first collapses any selection without moving the cursor index, then
               // moves one more character.
               this.commitSelection(event);
            }

            this.transferBackward(fromSegment, toSegment, 1);
         } else if (keyCode == KeyEvent.VK_RIGHT) {
            if (shift) {
               // Mirrors Shift-Left: with the cursor at the start of a selection it shrinks from
               // the left, else it grows rightward and the cursor moves to its end.
               if (this.anchorLeft && this.selection.text.length() != 0) {
                  fromSegment = this.leftText;
                  toSegment = this.selection;
               } else {
                  this.anchorLeft = false;
                  fromSegment = this.selection;
                  toSegment = this.rightText;
               }
            } else {
               this.commitSelection(event);
            }

            this.transferForward(fromSegment, toSegment, 1);
         } else if (keyChar == '\b') {
            // An existing selection is deleted instead of a character; at the text start,
            // takeFromEnd returns nothing and changes nothing.
            if (this.selection.text.length() > 0) {
               this.clearSelection();
            } else {
               this.leftText.takeFromEnd(1);
            }
         } else if (keyChar == '\u007f') {
            if (this.selection.text.length() > 0) {
               this.clearSelection();
            } else {
               this.rightText.takeFromStart(1);
            }
         } else if (keyChar == '\n') {
            if (this.actionListener != null) {
               this.actionListener.actionPerformed(new ActionEvent(this, 0, this.getText(), event.getWhen(), event.getModifiers()));
            }
         } else if (keyCode == KeyEvent.VK_HOME) {
            if (shift) {
               if (this.anchorLeft) {
                  // From the selection's start, Shift-Home extends it to the text start. From its
                  // end, the old selection returns to rightText and everything before it becomes
                  // the selection, so the old start stays the anchor: left ab, selection cd, right
                  // e gives selection ab and right cde.
                  this.selection.text = this.leftText.text + this.selection.text;
               } else {
                  this.rightText.text = this.selection.text + this.rightText.text;
                  this.selection.text = this.leftText.text;
               }

               this.anchorLeft = true;
            } else {
               // Plain Home moves all text to rightText, leaving the cursor at 0.
               this.rightText.text = this.leftText.text + this.selection.text + this.rightText.text;
               this.selection.text = "";
            }

            this.leftText.text = "";
         } else if (keyCode == KeyEvent.VK_END) {
            if (shift) {
               // Shift-End mirrors Shift-Home: from the selection's start, the old selection joins
               // leftText and all text after it becomes selected.
               if (this.anchorLeft) {
                  this.leftText.text += this.selection.text;
                  this.selection.text = this.rightText.text;
               } else {
                  this.selection.text += this.rightText.text;
               }

               this.anchorLeft = false;
            } else {
               this.leftText.text = this.leftText.text + this.selection.text + this.rightText.text;
               this.selection.text = "";
            }

            this.rightText.text = "";
         } else if (keyCode == KeyEvent.VK_A && event.isControlDown()) {
            // Ctrl-A selects everything with the cursor at the end. selectionChanged is cleared
            // because the final commit would otherwise collapse the selection, since Ctrl is not
            // Shift.
            this.selection.text = this.leftText.text + this.selection.text + this.rightText.text;
            this.leftText.text = "";
            this.rightText.text = "";
            this.anchorLeft = false;
            selectionChanged = false;
         } else {
            // Any other key changes nothing here; printable characters arrive through keyTyped.
            selectionChanged = false;
         }

         if (selectionChanged) {
            // Collapses the selection after edits and moves unless Shift is held, so Shift-moves
            // keep it.
            this.commitSelection(event);
         }

         this.refresh();
      }
   }

   private final void insertChar(char c) {
      // Typing replaces the selection: once it is dropped, the cursor is the end of leftText
      // whichever end it was on.
      this.clearSelection();
      this.leftText.text = this.leftText.text + String.valueOf(c);
   }

   private final void refresh() {
      this.component.repaint();
   }

   private final boolean isPrintable(char c) {
      switch(c) {
      case '\u007f':
         return false;
      default:
         // Control characters below space and DEL are rejected; every other char, non-ASCII
         // included, is inserted.
         return c < ' ' ? false : true;
      }
   }

   private final void transferForward(TextSegment target, TextSegment source, int count) {
      // Moves up to count characters from the start of the second segment onto the end of the
      // first.
      target.text += source.takeFromStart(count);
   }

   private final void transferBackward(TextSegment source, TextSegment target, int count) {
      // Moves up to count characters from the end of source onto the front of target.
      target.text = source.takeFromEnd(count) + target.text;
   }

   public void keyReleased(KeyEvent event) {
   }

   public void keyTyped(KeyEvent event) {
      char keyChar = event.getKeyChar();
      if (this.isPrintable(keyChar)) {
         this.insertChar(keyChar);
      }

   }

   private final void clearSelection() {
      this.selection.text = "";
   }

   private final void commitSelection(KeyEvent event) {
      // A null event counts as unshifted, so setCursorPosition always collapses. The selection
      // joins the side away from the cursor, which keeps the cursor's character index unchanged.
      if (this.selection.text.length() > 0 && (event == null || !event.isShiftDown())) {
         if (this.anchorLeft) {
            this.rightText.text = this.selection.text + this.rightText.text;
         } else {
            this.leftText.text = this.leftText.text + this.selection.text;
         }

         this.selection.text = "";
      }

   }

   public void paint(Graphics graphics, boolean showCursor) {
      Color originalColor = graphics.getColor();
      FontMetrics metrics = graphics.getFontMetrics();
      RectangularShape leftBounds = metrics.getStringBounds(this.leftText.text, graphics);
      RectangularShape selectionBounds = metrics.getStringBounds(this.selection.text, graphics);
      RectangularShape rightBounds = metrics.getStringBounds(this.rightText.text, graphics);
      // Cursor x in text pixels: the width of leftText, plus the selection's width when the cursor
      // sits at its end.
      float cursorOffset = (float)(leftBounds.getWidth() + (this.anchorLeft ? 0.0D : selectionBounds.getWidth()));
      Dimension dimension = this.getSize();
      if (this.backgroundColor != null) {
         graphics.setColor(this.backgroundColor);
         graphics.fillRect(0, 0, dimension.width, dimension.height);
      }

      if (this.borderColor != null) {
         graphics.setColor(this.borderColor);
         graphics.drawRect(0, 0, dimension.width - 1, dimension.height - 1);
      }

      this.scrollOffset = this.clampScroll(this.scrollOffset, cursorOffset, (float)(leftBounds.getWidth() + selectionBounds.getWidth() + rightBounds.getWidth()), dimension.width);
      int baseline = metrics.getMaxAscent() + 1;
      float leftX = -this.scrollOffset + 2.0F;
      graphics.setColor(originalColor);
      graphics.drawString(this.leftText.text, (int)leftX, baseline);
      float selectionX = (float)((double)leftX + leftBounds.getWidth());
      graphics.setColor(Color.blue);
      // The string bounds' y is relative to the baseline, so adding it to the baseline places the
      // highlight behind the selected glyphs.
      Rectangle2D.Double selectionRect = new Rectangle2D.Double((double)selectionX + selectionBounds.getX(), (double)baseline + selectionBounds.getY(), selectionBounds.getWidth(), selectionBounds.getHeight());
      graphics.fillRect((int)selectionRect.x, (int)selectionRect.y, (int)selectionRect.width, (int)selectionRect.height);
      graphics.setColor(Color.white);
      graphics.drawString(this.selection.text, (int)selectionX, baseline);
      float rightX = (float)((double)selectionX + selectionBounds.getWidth());
      graphics.setColor(originalColor);
      graphics.drawString(this.rightText.text, (int)rightX, baseline);
      if (showCursor && this.isBlinkOn()) {
         graphics.setColor(originalColor);
         int cursorTop = baseline + 1;
         // The cursor line runs from y 3 down to just below the baseline, but never lower than 3
         // px above the bottom edge.
         if (cursorTop >= dimension.height - 3) {
            cursorTop = dimension.height - 3;
         }

         graphics.drawLine((int)(cursorOffset - this.scrollOffset + 2.0F), 3, (int)(cursorOffset - this.scrollOffset + 2.0F), cursorTop);
      }

   }

   private final boolean isBlinkOn() {
      return (System.currentTimeMillis() / 500L & 1L) == 0L;
   }

   public Dimension getSize() {
      return this.size;
   }

   private final float clampScroll(float scroll, float cursorX, float textWidth, int viewWidth) {
      float clampedScroll;
      // Keeps 10 px between the cursor and either edge. Example: scroll 0, cursor 120, view 75,
      // text 200: the cursor is past 65, so scroll becomes 55 and the cursor draws at x 67.
      if (scroll > cursorX - 10.0F) {
         clampedScroll = cursorX - 10.0F;
      } else if (cursorX > scroll + (float)viewWidth - 10.0F) {
         clampedScroll = cursorX + 10.0F - (float)viewWidth;
      } else {
         clampedScroll = scroll;
      }

      // Never scrolls more than 10 px past the text's end; short texts end up at 0.
      if (clampedScroll + (float)viewWidth > textWidth + 10.0F) {
         clampedScroll = textWidth + 10.0F - (float)viewWidth;
      }

      return clampedScroll < 0.0F ? 0.0F : clampedScroll;
   }

   public int getCursorPosition() {
      return this.leftText.text.length() + (this.anchorLeft ? 0 : this.selection.text.length());
   }

   public String getText() {
      return this.leftText.text + this.selection.text + this.rightText.text;
   }

   public int getTextLength() {
      return this.leftText.text.length() + this.selection.text.length() + this.rightText.text.length();
   }

   public void setCursorPosition(int position) {
      // The position is clamped into 0..length. Moving first collapses the selection, which keeps
      // the current index valid, then shifts the difference between leftText and rightText.
      // Example: text hello at index 5 and setCursorPosition(2) moves llo into rightText.
      if (position < 0) {
         position = 0;
      }

      if (position > this.getTextLength()) {
         position = this.getTextLength();
      }

      int currentCursor = this.getCursorPosition();
      if (position != currentCursor) {
         this.commitSelection((KeyEvent)null);
         if (position < currentCursor) {
            this.transferBackward(this.leftText, this.rightText, currentCursor - position);
         } else {
            this.transferForward(this.leftText, this.rightText, position - currentCursor);
         }

         this.refresh();
      }

   }

   public void setText(String text) {
      // Keeps the old index, clamped to the new length; the selection is discarded.
      int origCursorPosition = this.getCursorPosition();
      this.leftText.text = text;
      this.selection.text = "";
      this.rightText.text = "";
      this.setCursorPosition(origCursorPosition);
   }

   public void setComponent(Component component) {
      this.component = component;
   }

   public String getDefaultValue() {
      return this.defaultValue;
   }

   private static final class TextSegment {
      public String text = "";

      public String takeFromStart(int count) {
         String originalText = this.text;
         int length = this.text.length();
         // Counts beyond the length are clamped, and counts of zero or less return an empty string
         // with the text untouched.
         if (count > length) {
            count = length;
         }

         if (count > 0) {
            this.text = this.text.substring(count);
            return originalText.substring(0, count);
         } else {
            return "";
         }
      }

      public String takeFromEnd(int count) {
         String originalText = this.text;
         int length = this.text.length();
         // Same clamping as takeFromStart; the returned tail keeps its order.
         if (count > length) {
            count = length;
         }

         if (count > 0) {
            this.text = this.text.substring(0, length - count);
            return originalText.substring(length - count, length);
         } else {
            return "";
         }
      }
   }
}
