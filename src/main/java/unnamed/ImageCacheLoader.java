/*
 * Sets the system look and feel, then stores a new ImageCache built from 100 and an archive name
 * in the static ChatApplet.imageCache. Any exception is printed.
 */
package unnamed;

import javax.swing.UIManager;

import tools.ImageCache;

final class ImageCacheLoader implements Runnable {
    ImageCacheLoader(ChatApplet chatApplet) {
    }

    public final void run() {
        try {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );

            ChatApplet.imageCache = new ImageCache(100, "imgsj10a.zip");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
