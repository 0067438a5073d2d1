package unnamed;

import java.awt.Shape;

/**
 * A keyframe of a sprite, as TelvoTia's screens name it: a Tween.
 */
public class Placement extends Tween {

	public Placement(int x, int y) {
		super(x, y);
	}

	public Placement(int duration, int x, int y) {
		super(duration, x, y);
	}

	public Placement(int duration, int x, int y, float scale, float rotation, byte alpha, boolean persistent) {
		super(duration, x, y, scale, rotation, alpha, persistent);
	}

	public Placement(int duration, int x, int y, float scale, float rotation, byte alpha, boolean persistent,
			Shape shape) {
		super(duration, x, y, scale, rotation, alpha, persistent, shape);
	}
}
