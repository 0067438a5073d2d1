/*
 * Feeds mouse wheel turns to a KeyListener as synthetic key presses, so a component that only
 * handles keys also scrolls with the wheel. install and attach both register a new adapter on the
 * component.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class WheelKeyAdapter implements MouseWheelListener {
   private KeyListener keyListener;

   public WheelKeyAdapter(KeyListener keyListener) {
      this.keyListener = keyListener;
   }

   // turns wheel movement into arrow key or page key presses
   public void mouseWheelMoved(MouseWheelEvent event) {
      int rotation = event.getWheelRotation();
      int keyCode;
      int repeats;
      // Type 0 is unit scrolling: up or down arrow (38 or 40), pressed once per unit scrolled.
      // Block scrolling sends one page-up or page-down (33 or 34). Only keyPressed is called,
      // never keyReleased.
      if (event.getScrollType() == 0) {
         keyCode = rotation < 0 ? 38 : 40;
         repeats = event.getUnitsToScroll();
         if (repeats < 0) {
            repeats = -repeats;
         }
      } else {
         keyCode = rotation < 0 ? 33 : 34;
         repeats = 1;
      }

      for(int index = 0; index < repeats; ++index) {
         this.keyListener.keyPressed(new KeyEvent((Component)event.getSource(), 838383, event.getWhen(), event.getModifiers(), keyCode));
      }

      event.consume();
   }

   public static void install(Component component, KeyListener listener) {
      component.addMouseWheelListener(new WheelKeyAdapter(listener));
   }

   public static void attach(Component component, KeyListener listener) {
      install(component, listener);
   }

   public KeyListener getKeyListener() {
      return this.keyListener;
   }
}
