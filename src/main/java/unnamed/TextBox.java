package unnamed;

/**
 * The message log of the number-card window: a ScrollPane of chat text under the member names
 * GameFrame calls.
 */
public class TextBox extends ScrollPane implements Sprite {

   public TextBox(int layer, FrameListener host, SpritePanel scene, String name, int width, int height) {
      super(layer, host, scene, name, width, height);
   }

   /** The rows one turn of the mouse wheel scrolls. */
   public void a(int rows) {
      setWheelStep(rows);
   }

   public void a(boolean scrollEnabled) {
      setScrollEnabled(scrollEnabled);
   }

   /** Adds a line to the log. */
   public void a(String line) {
      setText(line);
   }
}
