/*
 * Paints a nine-slice border either into a fixed clip rectangle that follows its owner component,
 * or into the owner's or the caller's bounds. The owner's bounds are captured once at
 * construction. Every draw compares them with the owner's current bounds to shift and resize the
 * clip, and reloadImage can swap the border between draws.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public class AdjustedImageDrawable implements Drawable {
   private NineSliceBorder image;
   private final Rectangle clipBounds;
   private final Component owner;
   private final Rectangle ownerBounds;

   public AdjustedImageDrawable(NineSliceBorder border, Rectangle bounds, Component owner) {
      this.image = border;
      this.clipBounds = bounds;
      this.owner = owner;
      this.ownerBounds = owner == null ? null : owner.getBounds();
   }

   // Shifts and stretches the stored bounds by how far the owner has moved or grown since construction.
   public void draw(Graphics graphics, Rectangle bounds, ImageObserver observer) {
      int x;
      int y;
      int width;
      int height;
      if (this.clipBounds != null && this.owner != null) {
         Rectangle ownerBounds = this.owner.getBounds();
         // Example: clip (10,10,50,50), draw bounds x 0, and an owner captured at x 100 width 200
         // that is now at x 120 width 240 gives x 30 and width 90.
         x = this.clipBounds.x - bounds.x - this.ownerBounds.x + ownerBounds.x;
         y = this.clipBounds.y - bounds.y - this.ownerBounds.y + ownerBounds.y;
         width = this.clipBounds.width - this.ownerBounds.width + ownerBounds.width;
         height = this.clipBounds.height - this.ownerBounds.height + ownerBounds.height;
      } else {
         if (this.owner != null) {
            bounds = this.owner.getBounds();
         }

         x = bounds.x;
         y = bounds.y;
         width = bounds.width;
         height = bounds.height;
      }

      this.image.paintWithObserver(graphics, x, y, width, height, observer);
   }

   public void reloadImage(String name, int type) {
      NineSliceBorder border = NineSliceBorder.getCached(name, type);
      if (border != null) {
         this.image = border;
      }

   }
}
