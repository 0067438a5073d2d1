/*
 * Paints labels whose leading part pulses and bobs. The leading part is as long as secureText: it
 * is drawn as white text over a pulsing yellow one-pixel outline, and the rest of the label
 * follows unmoved in the caller's colour. paintLabelWithGap instead draws a bar behind the label,
 * made of a start image, repeated middle pieces and an end image, sized to the text width.
 * Rotation, shadow and centred painting are reported as unsupported.
 */
package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class AnimatedTextPainter implements LabelPainter {

	// ========================================================================

	final AppController host;

	public AnimatedTextPainter(AppController host) {
		this.host = host;
	}

	// ========================================================================

	public boolean supportsRotation() {
		return false;
	}

	public boolean supportsShadow() {
		return false;
	}

	// ========================================================================

	public boolean paintLabel(
		Graphics g,
		String labelText,
		String secureText,
		int x,
		int y,
		Rectangle bounds
	) {
		final Color color = g.getColor();
		final long now = System.currentTimeMillis();
		// Both waves use the wall clock divided by 350, so one cycle lasts about 2π·350 ≈ 2200 ms.
		final double cos = Math.cos(now / 350.0);
		final double sin = Math.sin((now / 350.0) + 180);
		// Truncation toward zero keeps the vertical offset between -2 and 2, and it is mostly -1,
		// 0 or 1.
		final int oy = (int) (2 * cos);
		// secureText must be no longer than labelText, or substring throws
		// StringIndexOutOfBoundsException.
		final String l_fore = labelText.substring(0, secureText.length());
		final String l_back = labelText.substring(secureText.length());
		// The sine is in [-1, 1], so the yellow brightness swings between 150 and 210.
		final int b = (int) (180 + 30 * sin);
		g.setColor(new Color(b, b, 0));
		g.drawString(l_fore, x, y + oy);
		// Draws the leading text at each of the eight neighbouring offsets, skipping (0,0), which
		// makes a one-pixel outline around it.
		for (int i = 0; i < OFFSETS.length; i++) {
			for (int j = 0; j < OFFSETS.length; j++) {
				if ((OFFSETS[i] == 0) && (OFFSETS[j] == 0))
					continue;
				g.drawString(l_fore, x + OFFSETS[i], y + oy + OFFSETS[j]);
			}
		}
		g.setColor(Color.white);
		g.drawString(l_fore, x, y + oy);
		g.setColor(color);
		// The trailing text keeps the unshifted y and starts where the leading text's measured
		// width ends.
		g.drawString(l_back, x
			+ ((FontMetrics) DocumentPanel.getFontInfo(g.getFont())[0])
				.stringWidth(l_fore), y);

		return true;
	}

	public boolean paintLabelCentered(
		Graphics g,
		String labelText,
		String secureText,
		int x,
		int y,
		Rectangle bounds
	) {
		return false;
	}

	public boolean paintLabelWithGap(
		Graphics g,
		String labelText,
		String secureText,
		int x,
		int y,
		int gap,
		Rectangle bounds
	) {
		final int width = ((FontMetrics) DocumentPanel
			.getFontInfo(g.getFont())[0])
			.stringWidth(labelText);
		final ImageWrapper imgStart = host
			.getImageResource(StringDecoder.decode(26025));
		final ImageWrapper imgCenter = host
			.getImageResource(StringDecoder.decode(26066));
		final ImageWrapper imgLarge = host
			.getImageResource(StringDecoder.decode(26109));
		final ImageWrapper imgSmall = host
			.getImageResource(StringDecoder.decode(26152));
		final ImageWrapper imgEnd = host
			.getImageResource(StringDecoder.decode(26195));
		// Centres the images vertically: y minus half the start image's height plus half the
		// bounds' height.
		int imgY = (int) (y
			- imgStart.getImage().getHeight(null)
			/ 2 + bounds.getHeight() / 2);
		int pos = x - 12;
		g.drawImage(imgStart.getImage(), pos, imgY, null);
		pos += imgStart.getWidth(null);
		// The bar ends 40 pixels past the text width, measured from x, with room left for the end
		// image.
		final int posEnd = width + 40 - imgEnd.getImage().getWidth(null)
			- imgStart.getWidth(null) + x;
		while (pos < posEnd) {
			ImageWrapper img = imgCenter;
			// Picks the largest piece that still fits the remaining gap, falling back to the
			// middle image; this assumes the large piece is wider than the small one.
			if (posEnd - pos > imgSmall.getWidth(null))
				img = imgSmall;
			if (posEnd - pos > imgLarge.getWidth(null))
				img = imgLarge;
			g.drawImage(img.getImage(), pos, imgY, null);
			// Advancing by at least 1 ends the loop even if an image reports width 0 or -1 before
			// it is loaded.
			pos += Math.max(img.getWidth(null), 1);
		}
		g.drawImage(imgEnd.getImage(), pos, imgY, null);

		return true;
	}

	// ========================================================================

	final static int[] OFFSETS = new int[] { -1, 0, 1 };
}
