/*
 * Tracks one application window: a hidden DocumentPanel, border components laid around it, a
 * deadline and priority, and first-call timestamps for opening and loading. The constructor builds
 * the frame, grows its bounds by the configured border width and creates the border parts for that
 * rectangle. It then calls applyBounds, which from then on moves the parts and updates
 * currentBounds; resize goes through it too. The nested ColoredWindow attaches the window to a
 * named module window when one exists.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

public class ManagedWindow {
   final String name;
   final String title;
   DocumentPanel frame;
   Component[] components;
   private final byte layer;
   /**
    * Kept apart from currentBounds; setBounds and getBounds2 only write and read this field and
    * never move the frame or its parts.
    */
   private Rectangle bounds;
   /**
    * Epoch milliseconds; scheduleAfter sets it relative to now, setDeadline sets it directly.
    */
   long deadline;
   byte priority;
   LayoutHost handle;
   Decoration mode;
   Object state;
   long openStart;
   long openEnd;
   long loadStart;
   long loadEnd;
   Rectangle currentBounds;
   private final boolean persistent;
   public final String label;

   public ManagedWindow(String name, String title, AppController app, LayoutHost handle, byte layer, Rectangle bounds, boolean persistent, Decoration mode, String label) {
      this.state = Decoration.DEFAULT;
      this.name = name;
      this.title = title;
      this.layer = layer;
      this.bounds = bounds;
      this.persistent = persistent;
      this.setMode(mode);
      this.setHandle(handle);
      this.frame = new DocumentPanel(app, 1500, 10000, true, true, false, title);
      this.frame.setTabHost(handle);
      // Only a window with a layout host is parented to that host's window id.
      if (handle != null) {
         this.frame.setParent((Frame)null, handle.getWindowId());
      }

      Dimension dimension = app.config.frame.defaultSize;
      this.frame.setBounds(100, 100, dimension.width, dimension.height);
      this.currentBounds = this.frame.getBounds();
      this.frame.setVisible(false);
      this.label = label;
      int edge = app.config.frame.borderWidth;
      // Example: a 400 by 300 frame at (100,100) with border 5 gives (95,95,410,310), so the parts
      // are created around the frame's outer edge.
      this.currentBounds.grow(edge, edge);
      this.components = ComponentLayout.createParts(StringTable.lookup(1235), this.frame, this.currentBounds, edge);
      // The parts are then moved to the frame's own size at the origin; with the numbers above
      // that is an offset of -95 and a size change of -10 each way.
      this.applyBounds(new Rectangle(dimension));
      this.frame.view.addPropertyChangeListener(app.propertyListener);
   }

   public void setBounds(Rectangle bounds) {
      this.bounds = bounds;
   }

   public boolean isPersistent() {
      return this.persistent;
   }

   public String getTitle() {
      return this.title;
   }

   public Component[] getComponents() {
      return this.components;
   }

   public DocumentPanel getFrame() {
      return this.frame;
   }

   public long getRemainingTime() {
      // Never below 1 ms, even once the deadline has passed or when it was never set.
      return Math.max(this.deadline - System.currentTimeMillis(), 1L);
   }

   public LayoutHost getHandle() {
      return this.handle;
   }

   public void scheduleAfter(long millis) {
      this.deadline = System.currentTimeMillis() + millis;
   }

   public void setDeadline(long millis) {
      this.deadline = millis;
   }

   public void setPriority(byte priority) {
      this.priority = priority;
   }

   public void setHandle(LayoutHost handle) {
      this.handle = handle;
   }

   public Rectangle getBounds2() {
      return this.bounds;
   }

   public void setMode(Decoration mode) {
      this.mode = mode;
   }

   public Decoration getMode() {
      return this.mode;
   }

   public Object getState() {
      return this.state;
   }

   public Dimension getCurrentSize() {
      return this.currentBounds.getSize();
   }

   // Moves and stretches the border parts; thin parts below the frame's middle follow the bottom edge.
   public void applyBounds(Rectangle newBounds) {
      // Locks on the title string, so calls sharing that title object cannot interleave their
      // reads and writes of currentBounds.
      synchronized(this.title) {
         Rectangle frameBounds = this.getFrame().getBounds();
         // The y coordinate of the frame's vertical middle, used to tell top strips from bottom
         // strips.
         int halfFrameHeight = frameBounds.y + frameBounds.height / 2;
         int offsetX = newBounds.x - this.currentBounds.x;
         int offsetY = newBounds.y - this.currentBounds.y;
         int sizeDiffX = newBounds.width - this.currentBounds.width;
         int sizeDiffY = newBounds.height - this.currentBounds.height;

         for(int i = 0; i < this.components.length; ++i) {
            Rectangle compBounds = this.components[i].getBounds();
            // Parts taller than 10 px also stretch in height. Example: with no move and 20 px more
            // height, a 5 px strip at y 400, below a middle of 250, moves down 20, while one at y
            // 95 stays put.
            if (compBounds.height > 10) {
               this.shiftComponent(offsetX, offsetY, sizeDiffX, sizeDiffY, this.components[i]);
            } else if (compBounds.y > halfFrameHeight) {
               this.shiftComponent(offsetX, offsetY + sizeDiffY, sizeDiffX, 0, this.components[i]);
            } else {
               this.shiftComponent(offsetX, offsetY, sizeDiffX, 0, this.components[i]);
            }
         }

         this.currentBounds = newBounds;
      }

   }

   private final void shiftComponent(int dx, int dy, int dWidth, int dHeight, Component component) {
      Rectangle bounds = component.getBounds();
      bounds.x += dx;
      bounds.y += dy;
      bounds.width += dWidth;
      bounds.height += dHeight;
      component.setBounds(bounds);
   }

   public void resize(int width, int height) {
      // Copies currentBounds so the change is measured against the old rectangle; the position
      // stays and only the size changes.
      Rectangle tempBounds = new Rectangle(this.currentBounds);
      tempBounds.width = width;
      tempBounds.height = height;
      this.applyBounds(tempBounds);
   }

   public Rectangle getCurrentBounds() {
      return this.currentBounds;
   }

   public void setFrame(DocumentPanel frame) {
      this.frame = frame;
   }

   public void setComponents(Component[] components) {
      this.components = components;
   }

   public void markOpenStart() {
      // Zero means not yet recorded, so only the first call of each mark method sets its time.
      if (this.openStart == 0L) {
         this.openStart = System.currentTimeMillis();
      }

   }

   public void markOpenEnd() {
      if (this.openEnd == 0L) {
         this.openEnd = System.currentTimeMillis();
      }

   }

   public void markLoadStart() {
      if (this.loadStart == 0L) {
         this.loadStart = System.currentTimeMillis();
      }

   }

   public void markLoadEnd() {
      if (this.loadEnd == 0L) {
         this.loadEnd = System.currentTimeMillis();
      }

   }

   public long getOpenDuration() {
      // -1 when opening never started; while the end is still unset, the negative difference is
      // clamped to 0.
      return this.openStart == 0L ? -1L : Math.max(this.openEnd - this.openStart, 0L);
   }

   public long getLoadDuration() {
      // No -1 marker here: with neither stamp set, or only the start, the result is 0.
      return Math.max(this.loadEnd - this.loadStart, 0L);
   }

   public static class ColoredWindow extends ManagedWindow {
      private Color color;

      public ColoredWindow(String name, AppController app, String moduleName) {
         // The title joins two table strings with the window and module names; the handle passed
         // up is the module window, possibly null.
         super(name, (new StringBuffer(StringTable.lookup(1226))).append(name).append(StringTable.lookup(296)).append(moduleName).toString(), app, app.findModuleWindow(moduleName), (byte)0, new Rectangle(), false, (Decoration)null, StringTable.lookup(1230));
         super.state = Decoration.ATTACHED;
         ModuleWindow moduleWindow = app.findModuleWindow(moduleName);
         // When the module window exists, the frame is owned by it and takes its style's
         // decoration, replacing the null passed to the superclass.
         if (moduleWindow != null) {
            super.frame.setOwnerFrame((Frame)moduleWindow);
            super.mode = moduleWindow.getStyle().decoration;
            super.handle = moduleWindow;
         }

      }

      public void setColor(Color color) {
         this.color = color;
      }

      public Color getColor() {
         return this.color;
      }
   }
}
