package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Abstracts the details of painting labels.
 */
public interface LabelPainter {

    /**
     * Paint a label.
     *
     * @param    graphics object to use for painting
     * @param    labelKey style configuration key
     * @param    labelText text to display
     * @param    x origin X for painting in Java graphics coordinate space
     * @param    y origin Y for painting in Java graphics coordinate space
     * @param    bounds bounds of the label
     * @return   true if the label was drawn, or false if it wasn't
     */
    public boolean paintLabel(Graphics graphics, String labelKey, String labelText, int x, int y, Rectangle bounds);


    /**
     * Paint a label centered on the X/Y point.
     *
     * @param    graphics object to use for painting
     * @param    labelKey style configuration key
     * @param    labelText text to display
     * @param    x origin X for painting in Java graphics coordinate space
     * @param    y origin Y for painting in Java graphics coordinate space
     * @param    bounds bounds of the label
     * @return   true if the label was drawn, or false if it wasn't
     */
    public boolean paintLabelCentered(Graphics graphics, String labelKey, String labelText, int x, int y, Rectangle bounds);

    /**
     * @return   true if rotation is supported, false if not
     */
    public boolean supportsRotation();

    /**
     * @return   true if shadows are supported, false if not
     */
    public boolean supportsShadow();
    
    /**
     * Paint a label with a custom gap.
     *
     * @param    graphics object to use for painting
     * @param    labelKey style configuration key
     * @param    labelText text to display
     * @param    x origin X for painting in Java graphics coordinate space
     * @param    y origin Y for painting in Java graphics coordinate space
     * @param    customGap custom gap to use
     * @param    out_bounds bounds of the label
     * @return   true if the label was drawn, or false if it wasn't
     */
    public boolean paintLabelWithGap(Graphics graphics, String labelKey, String labelText, int x, int y, int customGap, Rectangle out_bounds);
}
