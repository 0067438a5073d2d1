/*
 * Draws a button as a nine-slice image frame stretched around a centred label, with the haloed
 * text drawn by the drawHaloed helper that drawLabel also uses. The static resource loader must be
 * set through setResourceLoader or init before any button is built, since the constructor loads
 * nine images per base name through it. The width is fixed at construction from the label's width,
 * the corner image width and the padding, while the height is passed in. paint switches to the
 * pressed image set while hovered, and moves the top and bottom frame rows and the label down 2
 * pixels when the render context reports the button as down.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.RectangularShape;
import java.awt.image.ImageObserver;

public class TextButton extends BaseComponent {
    private int width;
    private int height;
    private int padding;
    private int fontSize;
    private String text;
    private Font font;
    private Color textColor;
    private String identifier;
    private Color outlineColor;
    private static FrameListener resourceLoader;
    /**
     * Nine parts in the order top-left, top, top-right, left, centre, right, bottom-left, bottom,
     * bottom-right, matching partSuffixes; pressedImages is null when no pressed base was given.
     */
    private ImageSource[] images;
    private ImageSource[] pressedImages;

    public static void setResourceLoader(FrameListener fl) {
        resourceLoader = fl;
    }

    public static void init(FrameListener fl) {
        setResourceLoader(fl);
    }

    /**
     * One suffix per slice; the entry at index i completes the file name for images[i].
     */
    private static final String[] partSuffixes = {
            StringTable.get(23906),
            StringTable.get(23914),
            StringTable.get(23922),
            StringTable.get(23930),
            StringTable.get(23938),
            StringTable.get(23946),
            StringTable.get(23954),
            StringTable.get(23962),
            StringTable.get(23970)
    };


    public TextButton(int i, String name, String imageBase, String imagePressedBase, int height, int padding, String text, int fontSize, Color textColor, Color outlineColor, String identifier) {
        super(i, name);
        this.outlineColor = null;
        this.text = text;
        this.identifier = identifier;
        this.fontSize = fontSize;
        this.height = height;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        this.padding = padding;
        loadImages(imageBase, imagePressedBase);
        this.font = DocumentPanel.getStyledFont(true, false, this.fontSize);
        // Width is text width plus both corner widths plus padding on each side: text 60, corner 8
        // and padding 5 give 60 + 16 + 10 = 86.
        this.width = (int) font.getStringBounds(text, new FontRenderContext(null, true, false)).getWidth() + 2 * images[0].getWidth(getImageObserver()) + (padding << 1);
    }

    private final void loadImages(String baseName, String baseNamePressed) {
        images = new ImageSource[9];
        for (int i = 0; i < 9; i++) {
            // A null resourceLoader makes this throw NullPointerException.
            images[i] = resourceLoader.loadImage(new StringBuffer(StringTable.get(23893)).append(baseName).append(partSuffixes[i]).toString());
        }

        // The pressed set is optional; without it, paint uses the normal images in every state.
        if (baseNamePressed != null) {
            pressedImages = new ImageSource[9];
            for (int i = 0; i < 9; i++) {
                pressedImages[i] = resourceLoader.loadImage(new StringBuffer(StringTable.get(23893)).append(baseNamePressed).append(partSuffixes[i]).toString());
            }
        }
    }

    protected void paint(RenderContext rc) {
        boolean hover = false;
        boolean down = false;
        Graphics2D g = rc.getGraphics();
        // hover and down stay false when the render context has no size; down needs both hover and
        // isFitToFrame.
        if (rc.hasSize()) {
            hover = contains(rc.getWidth(), rc.getHeight());
            if (hover && rc.isFitToFrame()) {
                down = true;
            } else {
                down = false;
            }
        }
        ImageSource[] frames = images;
        // The pressed images are shown on hover, not only while the button is down.
        if (hover && pressedImages != null) {
            frames = pressedImages;
        }
        // nine-slice background: corners, edges and centre
        int u = 0;
        // v is the corner width: with width 86 and corner 8, the top edge starts at x 8 and is 86
        // - 16 = 70 wide, and the right corner starts at 78.
        int v = u + frames[0].getWidth((ImageObserver) null);
        int top = 0 + (down ? 2 : 0);
        int cornerHeight = frames[0].getHeight((ImageObserver) null);
        int bottom = top + cornerHeight;
        g.drawImage(frames[0].getImage(), u, top, getImageObserver());
        g.drawImage(frames[1].getImage(), v, top, width - (v << 1), frames[1].getHeight(getImageObserver()), getImageObserver());
        g.drawImage(frames[2].getImage(), width - v, top, getImageObserver());
        // The middle row fills the height minus the two corner heights and is not shifted when
        // down.
        g.drawImage(frames[3].getImage(), u, bottom, v, height - (cornerHeight << 1), getImageObserver());
        g.drawImage(frames[4].getImage(), v, bottom, width - (v << 1), height - (cornerHeight << 1), getImageObserver());
        g.drawImage(frames[5].getImage(), width - v, bottom, v, height - (cornerHeight << 1), getImageObserver());
        g.drawImage(frames[6].getImage(), u, height - cornerHeight + (down ? 2 : 0), getImageObserver());
        g.drawImage(frames[7].getImage(), v, height - cornerHeight + (down ? 2 : 0), width - (v << 1), frames[7].getHeight(getImageObserver()), getImageObserver());
        g.drawImage(frames[8].getImage(), width - v, height - cornerHeight + (down ? 2 : 0), getImageObserver());

        g.setFont(font);
        RectangularShape textBounds = g.getFontMetrics().getStringBounds(text, g);
        double textHeight = textBounds.getHeight();
        // Centres the text horizontally; width / 2 is integer division, done before the
        // subtraction.
        int x = (int) (width / 2 - textBounds.getWidth() / 2.0);

        // Baseline: height 30 and text height 14 give (int)(7 + 13.5) - 1 = 19, or 21 when down.
        int y = (down ? 2 : 0) + (int) (textHeight / 2.0 + height * 0.45) - 1;
        drawHaloed(rc, text, x, y, textColor, outlineColor);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Object getAction() {
        return identifier;
    }

    /**
     * Draws a text with the halo of the button labels: x is its left end, centre or right end (align 0, 1, 2), y its
     * baseline.
     */
    public static void drawLabel(RenderContext rc, String text, int x, int y, int align, int size, boolean bold, boolean italic, Color textColor, Color outlineColor) {
        Graphics2D g = rc.getGraphics();
        g.setFont(DocumentPanel.getStyledFont(bold, italic, size));
        // align * width / 2 is computed left to right in ints, so a text 40 wide shifts x left by
        // 0, 20 or 40 for align 0, 1 or 2.
        drawHaloed(rc, text, x - align * g.getFontMetrics().stringWidth(text) / 2, y, textColor, outlineColor);
    }

    /** Draws the text in the current font at x, y, with a halo in the outline colour if there is one. */
    private static void drawHaloed(RenderContext rc, String text, int x, int y, Color textColor, Color outlineColor) {
        Graphics2D g = rc.getGraphics();
        if (outlineColor != null) {
            float alpha = rc.getAlpha();
            g.setColor(outlineColor);

            // halo around the text, fading with distance
            for (int i = -2; i <= 2; i++) {
                for (int j = -2; j <= 2; j++) {
                    // Skips only the centre offset, so 24 copies form the halo.
                    if ((i | j) != 0) {
                        // Alpha is the caller's alpha cubed over 1.5 plus |i|·|j|: at alpha 1, any
                        // offset on an axis gets 0.67, (1,1) gets 0.4, (2,1) gets 0.29 and (2,2)
                        // gets 0.18.
                        rc.setAlpha(alpha * alpha * alpha / (1.5f + Math.abs(i) * Math.abs(j)));
                        g.drawString(text, x + i, y + j);
                    }
                }
            }
            // Restores the caller's alpha before the main text is drawn on top of the halo.
            rc.setAlpha(alpha);
        }

        g.setColor(textColor);

        g.drawString(text, x, y);
    }

}
