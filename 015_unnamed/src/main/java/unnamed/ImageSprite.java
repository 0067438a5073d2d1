package unnamed;

import java.awt.Image;
import java.awt.event.MouseEvent;

/**
 * An image sprite of the number-card window, a button when it has a command: it shows its hover
 * image under the mouse and its pressed image while pressed, and a click on it sends its command to
 * the panel's listener. A checkable one keeps its pressed image once clicked.
 */
public class ImageSprite extends BaseComponent implements Sprite {

   private ImageSource image;
   private final ImageSource hoverImage;
   private final ImageSource pressedImage;
   private final String command;
   private boolean checkable;
   private boolean checked;

   public ImageSprite(int layer, ImageSource image, ImageSource hoverImage, ImageSource pressedImage,
      String command) {
      this(layer, null, image, hoverImage, pressedImage, command);
   }

   public ImageSprite(int layer, Image image, ImageSource hoverImage, ImageSource pressedImage,
      String command) {
      this(layer, new ImageWrapper(image), hoverImage, pressedImage, command);
   }

   public ImageSprite(int layer, String name, ImageSource image, ImageSource hoverImage,
      ImageSource pressedImage, String command) {
      super(layer, name);
      this.image = image;
      this.hoverImage = hoverImage;
      this.pressedImage = pressedImage;
      this.command = command;
   }

   /** Whether a click leaves the sprite pressed. */
   public void a(boolean checkable) {
      this.checkable = checkable;
   }

   /** Shows another image. */
   public void a(ImageSource image) {
      this.image = image;
   }

   /** The image shown pressed: the pressed image, else the image. */
   public ImageSource e() {
      return pressedImage != null ? pressedImage : image;
   }

   /** The name of the sprite it is placed from. */
   public String n() {
      return getParentName();
   }

   public Object getAction() {
      return command;
   }

   public void handleMouseEvent(MouseEvent e) {
      if (checkable && e.getID() == MouseEvent.MOUSE_RELEASED && isPressed()) {
         checked = true;
      }
      super.handleMouseEvent(e);
   }

   protected void paint(RenderContext context) {
      ImageSource shown = image;
      if ((checked || isPressed() && isHovered(context)) && pressedImage != null) {
         shown = pressedImage;
      } else if (isHovered(context) && hoverImage != null) {
         shown = hoverImage;
      }
      context.getGraphics().drawImage(shown.getImage(), 0, 0, getObserver());
   }

   public int getWidth() {
      return Math.max(0, image.getWidth(getObserver()));
   }

   public int getHeight() {
      return Math.max(0, image.getHeight(getObserver()));
   }
}
