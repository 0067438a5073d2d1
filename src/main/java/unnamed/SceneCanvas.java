package unnamed;

import java.applet.AudioClip;
import java.awt.event.ActionListener;

/**
 * The scene of the number-card window: a SpritePanel under the member names GameFrame calls.
 */
public class SceneCanvas extends SpritePanel {

   public SceneCanvas(FrameListener host, int width, int height) {
      super(host, width, height);
   }

   public void b(Sprite sprite) {
      addSprite((BaseComponent) sprite);
   }

   public void c(Sprite sprite) {
      removeSprite((BaseComponent) sprite);
   }

   /** Adds an invisible sprite of that name, for other sprites to be placed from. */
   public void c(String name) {
      addSprite(new BlankSprite(name));
   }

   public Sprite a(String name) {
      return (Sprite) getSprite(name);
   }

   public void a(ActionListener listener) {
      setActionListener(listener);
   }

   public void a(AudioClip clip, long delay, String nameOnComplete) {
      playSound(clip, delay, nameOnComplete);
   }

   public void d() {
      release();
   }
}
