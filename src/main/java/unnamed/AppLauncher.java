/*
 * Builds a window around a ChatApplet, using the system look and feel. Because no applet container
 * is involved, the applet's init and start are called by hand before it is added to the frame. Any
 * exception during setup is printed and no window is shown.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.UIManager;

final class AppLauncher implements Runnable {
    public final void run() {
		try {

			//Change UI to the system default one
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			JFrame window = new JFrame("jChat - Java ChatApplet");

			ChatApplet applet = new ChatApplet();
			applet.init();
			applet.start();

			window.setResizable(false);
			window.getContentPane().add("Center", applet);
			// Equal minimum, maximum and current sizes, together with setResizable(false), pin the
			// frame at 600 by 350.
			window.setMaximumSize(new Dimension(600, 350));
            window.setMinimumSize(new Dimension(600, 350));
            window.setSize(600, 350);

            window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

			window.setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
