/*
 * Lets an object paint itself into a given rectangle, with an image observer.
 */
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public interface Drawable
{
    void draw(Graphics g, Rectangle r, ImageObserver io);
}
