package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;

/**
 * Keep canvas aspect ratio after resize.
 */
final class AspectRatioResizer implements ComponentListener{
	 /*
     Last inner size of the frame.
     */
    private Dimension last = new Dimension(1, 1);


    private final JFrame frame;


    private final SpritePanel canvas;

    AspectRatioResizer(JFrame frame, SpritePanel canvas) {
    	this.frame = frame;
    	this.canvas = canvas;
    }

    // Tell if the size of the frame exceeds the size of the screen
    protected boolean exceedsScreen(Dimension d) {
        final Dimension screen = Toolkit.getDefaultToolkit().
                getScreenSize();
        if (d.width > screen.width ||
            d.height > screen.height) {
            return true;
        }
        return false;
    }

    // Tell if the canvas is bigger than its max size
    protected boolean exceedsCanvas(Dimension d) {
        if (d.width > canvas.getVirtualWidth() ||
            d.height > canvas.getVirtualHeight()) {
            return true;
        }
        return false;
    }

    private final Dimension scaleToFit(
    		Dimension resolution,
    		double widthFactor,
    		double heightFactor,
    		boolean shrink) {
        // Find shrink or grow factor
        double smaller = 0;
        if (shrink) {
            smaller = widthFactor <
                    heightFactor ? widthFactor : heightFactor;
        } else {
            smaller = widthFactor >
                    heightFactor ? widthFactor : heightFactor;
        }

        // Save shrunk or grown size
        Dimension d = new Dimension();
        d.width = (int)Math.round(smaller * resolution.width);
        d.height = (int)Math.round(smaller * resolution.height);
        return d;
    }

    public void componentResized(ComponentEvent e) {
    	Dimension d = frame.getSize();
        
        // remove insets from shown frame size
        Insets insets = frame.getInsets();
        d.height -= insets.top;
        d.height -= insets.bottom;
        d.width -= insets.left;
        d.width -= insets.right;

        Dimension lastSize = last;
        last = new Dimension(d);
        if (d.height <= 0 || d.width <= 0) {
            return;
        }
        // widthFactor & heightFactor are how much
        //               we should shrink the sizes
        double widthFactor = (double)d.width /
                (double)canvas.getVirtualWidth();
        double heightFactor = (double)d.height /
                (double)canvas.getVirtualHeight();

        int widthVariation = d.width - lastSize.width;
        int heightVariation = d.height -
                lastSize.height;

        /*
                we only grow when exactly one side got bigger
                while the other one stayed the same; otherwise
                we shrink to fit
         */
        boolean shrink = !((widthVariation == 0 &&
                        heightVariation > 0) ||
                (widthVariation > 0 && heightVariation == 0));

        // Size of the final canvas(after shrinking/growing)
        Dimension size = scaleToFit(
        		canvas.getVirtualSize(),
                widthFactor,
                heightFactor,
                shrink);

        /*
           If we are zooming in and we end up outscaling
           the size of the screen, shrink back the size
         */
        if (!shrink && exceedsScreen(size)) {
            size = scaleToFit(
            		canvas.getVirtualSize(),
                    widthFactor,
                    heightFactor,
                    true);
        }
        /*
            Make sure that we do not end up larger than
            the maximum size of the canvas
         */
        if (exceedsCanvas(size)) {
            size = (Dimension)canvas.getVirtualSize()
                    .clone();
        }


        // Difference between the frame new size and
        // the size of the canvas
        int widthDiff = d.width - size.width;
        int heightDiff = d.height - size.height;
        /*
                We want to refresh the size of the frame only if
                there is considerable difference between the
                canvas and the frame size. Small deviations
                come from rounding. Hence the -1, +1 tolerance.
         */
        if (widthDiff > 1 ||
                heightDiff > 1 ||
                widthDiff < -1 ||
                heightDiff < -1) {
            Dimension d2 = frame.getSize();
            d2.width -= widthDiff;
            d2.height -= heightDiff;
            ((Component)canvas).setSize(
                    size);
            frame.setSize(d2);
        }
    }

    //    Stub methods of the componentListener interface
    public void componentMoved(ComponentEvent e) {}

    public void componentShown(ComponentEvent e) {}

    public void componentHidden(ComponentEvent e) {}
}
