package unnamed;

/**
 * An invisible named sprite of the number-card window, the parent other sprites are placed from.
 */
public class BlankSprite extends LabelSprite implements Sprite {

   public BlankSprite(String name) {
      super(name);
   }
}
