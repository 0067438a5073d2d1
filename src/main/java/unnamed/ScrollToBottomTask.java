/*
 * Scrolls a text pane so that its bottom-right region, the size of the scroll pane, becomes
 * visible.
 */
package unnamed;

import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

final class ScrollToBottomTask implements Runnable {

    private final JTextPane tP;
    private final JScrollPane sP;

    ScrollToBottomTask(ChannelFrame thread_this, JTextPane tP, JScrollPane sP) {
        super();
        this.tP = tP;
        this.sP = sP;
    }

    public final void run() {
        // Example: a 400x1000 pane inside a 300x200 scroll pane targets x=100, y=800, width 300,
        // height 200, which is the last screenful.
        tP.scrollRectToVisible(new Rectangle(tP.getWidth() - sP.getWidth(), tP.getHeight() - sP.getHeight(), sP.getWidth(), sP.getHeight()));
    }
}
