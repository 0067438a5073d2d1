/*
 * Draws a small overview of the board: a black area four pixels per board cell, a 4x4 square for
 * each unit colored by its kind, one for each active slot with a size in its player's color, and
 * last an optional white highlight outline. Grid positions pass through gridToScreen, and odd rows
 * shift right by two pixels.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Map;

/**
 * A small overview of the board, drawing each unit and tile as a 4x4 square.
 * 
 *
 */
public class BoardView extends BaseComponent {
	private final Map units, tiles;

	private final GameSettings settings;
	private Rectangle highlight;
	/**
	 * Indexed by a unit's kind, so kinds must lie in 0 to 7.
	 */
	private Color[] unitColors={Color.BLACK,Color.ORANGE,Color.GRAY,Color.GREEN, Color.PINK,Color.RED,Color.BLUE,Color.WHITE};
	
	public BoardView(int id, GameSettings settings, Map units, Map tiles) {
		super(id);
		this.settings=settings;
		this.units = units;
		this.tiles = tiles;
	}

	/** @see unnamed.Component#render(unnamed.Canvas) */
	protected void paint(RenderContext canvas) {
		Graphics2D g = canvas.getGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, settings.width<<2, settings.height<<2);
		
		for (Iterator iterator=units.values().iterator(); iterator.hasNext();) {
			HexTile tile = (HexTile) iterator.next();
			Point point=toScreen(tile.position);
			g.setColor(unitColors[tile.kind]);
			// Centres the square on four times the point; a screen point of (4, 2) fills from (14,
			// 6).
			g.fillRect((point.x<<2)-2+(point.y%2==0?0:2), (point.y<<2)-2, 4, 4);
		}
		for (Iterator iterator=tiles.values().iterator(); iterator.hasNext();) {
			Slot slot = (Slot) iterator.next();
			if (slot.isActive() && slot.hasSize()) {
				g.setColor(GameListener.playerColors[slot.getIndex()]);
				Point point=toScreen(slot.getPosition());
				g.fillRect((point.x<<2)-2+(point.y % 2==0 ? 0 : 2),
						(point.y<<2)-2, 4, 4);
			}
		}

		if (highlight != null) {
			g.setColor(Color.WHITE);
			g.draw(highlight);
		}
	}

	@Override
	public int getWidth() {
		return settings.width<<2;
	}

	@Override
	public int getHeight() {
		return settings.height<<2;
	}

	private final Point toScreen(Point point) {
		return gridToScreen(point.x, point.y);
	}

	public void setHighlight(Rectangle highlight) {
		this.highlight = highlight;
	}

	public Point screenToGrid(int x, int y) {
		Point2D pixel=toLocal(x, y);
		Point point=new Point();
		point.y=(int)(pixel.getY()/4.0);
		
		// Undoes the two-pixel shift of odd rows: pixel (10, 6) gives row 1, then column (10 - 2)
		// / 4 = 2.
		point.x=(int)((pixel.getX()-(point.y%2==0?0:2))/4.0);
		return point;
	}
	
	private final Point gridToScreen(int x, int y) {
		// The sum is halved and truncated, so grid (2, 5) gives (3, 3).
		return new Point((int)(Math.floor(x+y)/2.0), y-x);
	}

	public Point toCell(int x, int y) {
		return screenToGrid(x, y);
	}
}
