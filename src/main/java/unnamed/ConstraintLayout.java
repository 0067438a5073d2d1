package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * A layout manager that stretches the last child over the whole
 * container (minus insets) and places every other child at its
 * preferred size, aligned and offset as set on construction.  Custom
 * bounds can be set by passing a constraints string to
 * ConstraintLayout.addLayoutComponent or
 * Container.add(Component,Object).
 */
public class ConstraintLayout implements LayoutManager {

    /**
     * For one axis:  align child in the container to the left (or top) edge.
     * Other aligment flags are ignored if this is set, but this is *not*
     * considered an error.
     */
    public static final int ALIGN_LEFT = 0x1;

    /**
     * For one axis:  align child in the center of the container.
     * Ignored if ALIGN_LEFT is set for the same axis.
     */
    public static final int ALIGN_CENTER = 0x2;

    /**
     * When set, only the last child is laid out; the other children
     * keep their bounds.
     */
    public static final int PREFERRED_ALL = 0x40;

    private final int alignFlags;
    private final int   xOffset;
    private final int   yOffset;


    /**
     * Default constructor creates a ConstraintLayout that aligns children
     * to the container's right edge with an X offset of -25 and to its
     * top edge with a Y offset of 7.
     */
    public ConstraintLayout() {
        this(12, -25,7 );
    }

    /**
     * The low bits of alignFlags select the alignment on the X axis, the
     * same bits shifted left by three select the alignment on the Y axis.
     * With neither ALIGN_LEFT nor ALIGN_CENTER set for an axis, the child
     * is aligned to the right (or bottom) edge.  The offset is added to
     * the aligned position on its axis.
     *
     * @param    alignFlags a bitwise-OR set of the alignment flags 
     *           for this class
     * @param    xOffset the horizontal offset as described above
     * @param    yOffset the vertical offset as described above
     */
    public ConstraintLayout( int alignFlags, int xOffset, int yOffset ) {
        this.alignFlags = alignFlags;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * Sets the bounds of a component from a constraints string.
     *
     * @param    constraints a comma-delimited String of one or more
     *           bounds entries, optionally in square brackets
     *
     * @param    component the component to add
     */
    public void addLayoutComponent(String constraints, Component component) {

        if (constraints == null || constraints.length() == 0) {
            // Ignore this request
        
        } else {
            
            if (constraints.startsWith(StringDecoder.decode(2278))) {
                // Strip the optional prefix
                constraints = constraints.substring(StringDecoder.decode(2278).length());
            }
            
            final String actual = constraints.replace('[', ' ')
                .replace(']', ' ').trim();
                
            final Rectangle bounds = component.getBounds();
            
            int keyValuePosition = 0;
            int commaPosition = actual.indexOf(',');
            
            while (commaPosition != 0 || keyValuePosition > 0) {
                
                final String keyValue = (commaPosition < 0) ?
                    actual.substring(keyValuePosition) : actual.substring(keyValuePosition, commaPosition);
                
                if (keyValue.startsWith(StringDecoder.decode(2297))) {
                    bounds.x = Integer.parseInt(keyValue.substring(2).trim());
                
                } else if (keyValue.startsWith(StringDecoder.decode(2300))) {
                    bounds.y = Integer.parseInt(keyValue.substring(2).trim());
                
                } else if (keyValue.startsWith(StringDecoder.decode(2303))) {
                    bounds.width = Integer.parseInt(keyValue.substring(6).trim());
                
                } else if (keyValue.startsWith(StringDecoder.decode(2310))) {
                    bounds.height = Integer.parseInt(keyValue.substring(7).trim());                  
                }                   
                
                keyValuePosition = commaPosition+1;
                commaPosition = (commaPosition > 0) ? 
                    actual.indexOf(',', keyValuePosition+1) : 0;
            }
            
            component.setBounds(bounds);
        }
    }


    /**
     * Removes the specified component from the managed container.
     *
     * @param    component the component to remove
     */
    public void removeLayoutComponent(Component component) { }


    /**
     * Lays out this instance inside the given parent.
     *
     * @param    parent the Container (JFrame, etc.) to use for layout
     */
    public void layoutContainer(Container parent) {

        // Determine how / where to place the component based on the 
        // preferred size and the alignment flags.

        synchronized(parent.getTreeLock()) {
            final Insets insets = parent.getInsets();
            final int componentCount = parent.getComponentCount();
            if (componentCount == 0) {
                // Nothing to do
                return;
            }

            // Take the parent's size minus the insets.
            final Dimension parentSize = parent.getSize();
            int width = parentSize.width - (insets.left + insets.right);
            int height = parentSize.height - (insets.top + insets.bottom);

            // The last component gets the full available size; the others
            // are placed at their preferred size unless PREFERRED_ALL is set.
            for (int i=0; i<componentCount; ++i) {
                final Component component = parent.getComponent(i);
                if (i == componentCount-1) {
                    component.setBounds(insets.left, insets.top, width, height);
                
                } else if ((alignFlags & PREFERRED_ALL) == 0) {
                    // Align it!                
                    final Dimension preferredSize = component.preferredSize();
        
                    int column = alignAxis(width, preferredSize.width, xOffset, alignFlags);
        
                    int row = alignAxis(height, preferredSize.height, yOffset, alignFlags >> 3);
        
                    component.setBounds(insets.left + column, insets.top + row, preferredSize.width, preferredSize.height);
                }
            }
        }
    }

    /**
     * 1-dimensional placer:  Apply the flags for left, center or right align
     * to compute the child's position on just one axis.
     *
     * @param    containerSize is the dimension on the appropriate axis for
     *           the container (width or height)
     * @param    preferredSize is the dimension of the child on the
     *           appropriate axis (width or height)
     * @param    offset is the offset on the appropriate axis
     * @param    alignment the alignment flags for the axis
     * @return   int on the appropriate axis
     */
    private final int alignAxis(int containerSize, int preferredSize, int offset, int alignment) {
        if ((alignment & ALIGN_LEFT) != 0) {
            // Start from the left
            return offset;
        
        } else if ((alignment & ALIGN_CENTER) != 0) {
            // Center the child
            return ((containerSize - preferredSize) / 2) + offset;
        
        } else {
            // Start from the right            
            return (containerSize - preferredSize) + offset;
        }
    }

    /**
     * Computes the minimum size dimensions for the specified container
     *
     * @param    parent the component to be laid out
     * @return   the minimum dimension of the parent
     */
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    /**
     * Computes the preferred size dimensions for the specified container
     *
     * @param    parent the component to be laid out
     * @return   the preferred dimension of the parent
     */
    public Dimension preferredLayoutSize(Container parent) {

        synchronized(parent.getTreeLock()) {

            final Insets insets = parent.getInsets();

            final int componentCount = parent.getComponentCount();
            int width = 0;
            int height = 0;
            if (componentCount > 0) {
                final Component child = parent.getComponent(componentCount-1);
                final Dimension preferred = child.getPreferredSize();
                width = preferred.width;
                height = preferred.height;
            }

            return new Dimension(insets.left + insets.right + width, insets.top + insets.bottom + height);
        }
    }
}
