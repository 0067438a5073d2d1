/*
 * Draws one image in a grid of columns by rows, with each cell offset by the image size plus a gap
 * per step; the reported size is the image size times the count.
 */
package unnamed;

/**
 * Repeats a single image horizontally and vertically.
 */
public class TiledImage extends BaseComponent {

	private ImageSource source;
	private int columns, rows, gapX, gapY;

	public TiledImage(int layer, String resourcePath, ImageSource imageSource, int columns, int rows, int gapX,
			int gapY) {
		super(layer, resourcePath);
		this.source = imageSource;
		this.columns = columns;
		this.rows = rows;
		this.gapX = gapX;
		this.gapY = gapY;
	}

	protected void paint(RenderContext context) {
		// Cells are drawn from the last row and column back to the first, so where cells overlap,
		// the lower-indexed cell ends up on top.
		for (int row = rows - 1; row >= 0; row--) {
			for (int column = columns - 1; column >= 0; column--) {
				final int imageX = column * source.getWidth(getObserver());
				final int imageY = row * source.getHeight(getObserver());

				context.getGraphics().drawImage(source.getImage(), imageX + (gapX * column), imageY + (gapY * row),
						getObserver());
			}
		}
	}

	public int getWidth() {
		// Gaps are left out here; 3 columns of width 10 with gapX 2 draw out to 34, not 30.
		return source.getWidth(getObserver()) * columns;
	}

	public int getHeight() {
		return source.getHeight(getObserver()) * rows;
	}

}
