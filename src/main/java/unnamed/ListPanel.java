/*
 * Draws a fixed-size list panel. The constructors compute the size, load shared static images and
 * compose one background with faded left and right edges. paint copies that background, then draws
 * each entry's text on its row with a soft halo and marks highlighted entries with a selection
 * image. setResources must be called before any panel is built.
 */
package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This represents a list of entries to display. Highlighted entries are drawn with a selection image.
 */
public class ListPanel extends BaseComponent {

	private static AppController resources;
	private static Bitmap tileImage = null;
	private static Bitmap borderImage = null;
	private static Bitmap headerImage = null;
	private static Bitmap footerImage = null;
	private static Bitmap rowImage = null;
	private static Bitmap selectedImage = null;
	/**
	 * Composed per panel in buildBackground; it is height + 22 pixels tall, with an 11-pixel strip
	 * above and below the rows.
	 */
	private Bitmap background = null;

	private List entries;

	private int rowCount;
	private int width;
	private int height;
	private boolean hasHeader;
	private boolean largeRows;

	public static void setResources(AppController resources) {
		ListPanel.resources = resources;
	}

	/**
	 * Each row is 45 pixels high when large rows are used, else 30. A header adds 43 pixels.
	 */
	public ListPanel(int id, String text, int rowCount, boolean hasHeader, boolean largeRows, int width) {
		super(id, text);
		this.rowCount = rowCount;
		this.entries = new ArrayList();
		this.width = width;
		// For example, 5 small rows with a header give 5 * 30 + 43 = 193.
		this.height = rowCount
				* (largeRows ? 45 : 30)
				+ (hasHeader ? 43 : 0);
		this.hasHeader = hasHeader;
		this.largeRows = largeRows;
		loadImages();
		buildBackground();
	}

	public ListPanel(int id, String text, int rowCount, boolean hasHeader) {
		super(id, text);
		this.rowCount = rowCount;
		this.entries = new ArrayList();
		this.width = 477;
		this.height = rowCount * 30 + (hasHeader ? 43 : 0);
		this.hasHeader = hasHeader;
		this.largeRows = false;
		loadImages();
		buildBackground();
	}

	private final void buildBackground() {
		if (background == null) {
			Image bg = new BufferedImage(width, height + 22, BufferedImage.TYPE_INT_ARGB);
			Graphics g = bg.getGraphics();
			g.drawImage(headerImage.getImage(), 0, hasHeader ? 0 : 2, width, 11, getImageObserver());

			// Fills y 11 to height + 11 with columns one tile wide; the last column may pass width
			// and is clipped.
			for (int i = 0; i < width; i += tileImage.getWidth(getImageObserver())) {
				g.drawImage(tileImage.getImage(), i, 11,
						i + tileImage.getWidth(null), height + 11, 0, 0, tileImage.getWidth(null), height
								+ 11, getImageObserver());
			}

			if (hasHeader)
				g.drawImage(borderImage.getImage(), 0, 11, width, 43, getImageObserver());

			// Each row gets a 2-pixel separator at its top, below the 11-pixel strip and any
			// header, e.g. 11 + 43 + 30 = 84 for row 1.
			for (int i = 0; i < rowCount; i++)
				g.drawImage(rowImage.getImage(), 0, 11 + (hasHeader ? 43 : 0) + (largeRows ? 45 : 30) * i, width,
						2, getImageObserver());

			g.drawImage(footerImage.getImage(),
					0,
					height + 11,
					width, 11, getImageObserver());

			background = fadeImage(Bitmap.fromImage(bg));
		}
	}

	/** Fades the alpha out over the 55 leftmost and 55 rightmost pixels. */
	private final Bitmap fadeImage(final Bitmap image) {
		RGBImageFilter filter = new RGBImageFilter() {
			@Override
			public final int filterRGB(int x, int y, int rgb) {
				// color should be in ARGB format.
				int b = rgb & 0xff;
				int g = (rgb >> 8) & 0xff;
				int r = (rgb >> 16) & 0xff;
				int alpha = (rgb >> 24) & 0xff;
				// mod is 100 / 55, so x * mod / 100 equals x / 55 and alpha ramps linearly across
				// each 55-pixel edge.
				float mod = 100F / 55F;
				// Right edge: alpha keeps (width - x) / 55, so at width 477, x = 476 keeps about 2
				// percent.
				if(x >= image.getWidth(null) - 55) {
					alpha = (int) ((float)alpha / 100F * ((55 - ((x - (image.getWidth(null) - 55))) * mod)));
				}
				// Left edge: x = 0 gives alpha 0 and x = 55 keeps it whole; the color channels
				// pass through unchanged.
				if(x <= 55) {
					alpha = (int) ((float)alpha / 100F * (x * mod));
				}
				
				return (alpha << 24) | (r << 16) | (g << 8) | b;
			}
		};
		FilteredImageSource filteredSrc = new FilteredImageSource(image.getImage().getSource(), filter);
		return Bitmap.fromImage(Toolkit.getDefaultToolkit().createImage(filteredSrc));
	}

	private final void loadImages() {
		if (ListPanel.resources == null)
			throw new RuntimeException(StringTable.get(23098));
		// Each image loads once and stays shared by all later panels.
		if (ListPanel.tileImage == null)
			ListPanel.tileImage = resources.loadBitmap(StringTable.get(23127));
		if (ListPanel.borderImage == null)
			ListPanel.borderImage = resources.loadBitmap(StringTable.get(23161));
		if (ListPanel.headerImage == null)
			ListPanel.headerImage = resources.loadBitmap(StringTable.get(23196));
		if (ListPanel.rowImage == null)
			ListPanel.rowImage = resources.loadBitmap(StringTable.get(23226));
		if (ListPanel.selectedImage == null)
			ListPanel.selectedImage = resources.loadBitmap(StringTable.get(23255));
		if (ListPanel.footerImage == null)
			ListPanel.footerImage = resources.loadBitmap(StringTable.get(23286));
	}

	protected void paint(RenderContext canvas) {
		canvas.getGraphics().drawImage(background.getImage(), 0, 0, getImageObserver());
		int index = 0;
		Iterator itr = entries.iterator();
		while (itr.hasNext())
			drawEntry((Entry) itr.next(), canvas, index++);
	}

	private final void drawEntry(Entry entry, RenderContext canvas, int row) {
		Color color = GameListener.playerColors[entry.colorIndex];
		Color fontColor = DocumentPanel.isDark(color) ? Color.WHITE : Color.BLACK;
		fontColor = Color.BLACK;

		/** Draws the text. */
		Graphics2D g = canvas.getGraphics();
		g.setFont(DocumentPanel.getStyledFont(true, false, 12));
		float alpha = canvas.getAlpha();
		FontMetrics fontMetrics = g.getFontMetrics();
		Rectangle2D rect = fontMetrics.getStringBounds(entry.text, g);
		g.setColor(fontColor);
		// Text baseline: the bottom of the row, raised 5 for large rows or lowered 3 for small;
		// row 0, small, with header gives 43 + 30 + 3 = 76.
		int y = (hasHeader ? 43 : 0)
				+ (largeRows ? 45 : 30) * row
				+ (largeRows ? 45 : 30)
				+ (largeRows ? -5 : 3);
		// Large rows start at the left edge; small rows center, e.g. width 477 and text 100 wide
		// give 238 - 50 = 188.
		int x = (int) (largeRows ? 0 : (width / 2) - rect.getWidth() / 2.0);

		/** This creates a border around the text. */
		for (int borderX = -2; borderX <= 2; borderX++) {
			for (int borderY = -2; borderY <= 2; borderY++) {
				if (borderX == 0 && borderY == 0)
					continue;
				// The halo is drawn at the 24 offsets around the text, with alpha cubed and
				// divided more on diagonals: at full alpha, (2, 0) gets 1 / 1.5 and (2, 2) gets 1
				// / 5.5.
				canvas.setAlpha(alpha * alpha * alpha / (1.5F + Math.abs(borderX) * Math.abs(borderY)));
				g.drawString(entry.text, x + borderX, y + borderY);
			}
		}
		canvas.setAlpha(alpha);
		g.setColor(color);
		// The main text uses the entry's color; highlighted entries then get the selection image
		// over their row, 11 pixels lower to match the top strip, e.g. from 76 - 30 + 11 = 57.
		g.drawString(entry.text, x, y);

		/** Draw selection. */
		if (entry.highlighted)
			g.drawImage(selectedImage.getImage(), 0, y
					- (largeRows ? 45 : 30)
					+ 11, width, (largeRows ? 45
					: 30), getImageObserver());
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	/**
	 * Since equality uses only text, an entry whose text is already listed is ignored, even if its
	 * other fields differ.
	 */
	public void addEntry(Entry entry) {
		if (!entries.contains(entry))
			entries.add(entry);
	}

	public void removeEntry(Entry entry) {
		entries.remove(entry);
	}

	public int indexOf(Entry entry) {
		return entries.indexOf(entry);
	}

}
