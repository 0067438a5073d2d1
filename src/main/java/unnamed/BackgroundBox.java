/*
 * A fixed-size sprite that fills its whole area with the painter given to the public constructor
 * when that is non-null, and otherwise with a gradient from topColor to bottomColor through
 * DocumentPanel.fillGradientRect.
 */
package unnamed;

import java.awt.Color;

public class BackgroundBox extends BaseComponent {
    private int width;
    private Color topColor;
    private Color bottomColor;
    private Painter painter;
    private int height;

    public BackgroundBox(int i, String name, int w, int h, Painter painter) {
        this(i, name, w, h);
        this.painter = painter;
    }

    /**
     * Stores only the id, name and size; the public constructor delegates here and then sets the
     * painter.
     */
    private BackgroundBox(int i, String name, int w, int h) {
        super(i, name);
        this.width = w;
        this.height = h;
    }

    protected void paint(RenderContext rc) {
        if (painter != null) {
            painter.paint(rc.getGraphics(), 0, 0, getWidth(), getHeight());
        } else {
            DocumentPanel.fillGradientRect(rc.getGraphics(), 0, 0, getWidth(), getHeight(), topColor, bottomColor);
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
