package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws a health bar for a slot, with an optional status dot.
 * 
 *
 */
public class HealthBar extends BaseComponent {
	private Slot unit;
	private boolean selected, targeted;

	/**
	 * Create a bar for the slot specified.
	 * @param id
	 * @param unit
	 * @param selected
	 * @param targeted
	 */
	public HealthBar(int id, Slot unit, boolean selected, boolean targeted) {
		super(id);
		this.unit = unit;
		this.selected = selected;
		this.targeted = targeted;

	}

	/** Draws the bar, its segments and, if selected or targeted, the status dot. */
	protected void paint(RenderContext canvas) {
		Graphics2D g = canvas.getGraphics();
		if (unit.getSize() > 0) {
			double width = Math.ceil(unit.getSize()
					/ (unit.getOwner().getSight() / 100.0f));
			g.setColor(Color.BLACK);
			g.fillRect(-25, -5, 50, 10);
			g.setColor(Color.RED);
			g.fillRect(-25, -5, (int) ((width) / 2), 10);
			g.setColor(Color.WHITE);
			g.drawRect(-25, -5, 50, 10);
			if (unit.getOwner().getRange() > 1) {
				int chunkSize = (int) Math
						.ceil(50 / unit.getOwner().getRange());
				for (int i = 0; i < unit.getOwner().getRange(); i++) {
					g.drawLine(-25 + (chunkSize * i), -5, -25
							+ (chunkSize * i), 5);
				}
			}
			if (selected || targeted) {
				if (targeted && !selected) {
					g.setColor(Color.WHITE);
				} else if (unit.isEnabled()) {
					g.setColor(Color.GREEN);
				} else {
					g.setColor(Color.RED);
				}
				g.fillOval(-25, -16, 10, 10);
				g.setColor(Color.WHITE);
				g.drawOval(-25, -16, 10, 10);
			}
		}

	}

	/** A nominal width of 1. */
	@Override
	public int getWidth() {
		return 1;
	}

	/** A nominal height of 1. */
	@Override
	public int getHeight() {
		return 1;
	}

}
