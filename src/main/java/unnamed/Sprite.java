package unnamed;

/**
 * A sprite of the number-card window as GameFrame handles it: a sprite of the toolkit (BaseComponent)
 * under the member names the window calls.
 */
public interface Sprite {

   /** Adds a keyframe after the ones not reached yet (BaseComponent.animate). */
   default void a(Tween keyframe) {
      ((BaseComponent) this).animate(keyframe);
   }

   /** Places the sprite from the centre of the sprite of that name. */
   default void b(String parentName) {
      ((BaseComponent) this).setParentName(parentName);
   }

   default String k() {
      return ((BaseComponent) this).getName();
   }

   /** Whether the sprite is still moving (or about to be removed). */
   default boolean d() {
      return ((BaseComponent) this).needsRepaint();
   }
}
