package unnamed;

/**
 * An invisible sprite that only has a name and a state: the parent other sprites are placed from.
 */
public class LabelSprite extends BaseComponent {

	public LabelSprite(String name) {
		super(0, name);
	}

	protected void paint(RenderContext context) {
	}

	public int getWidth() {
		return 0;
	}

	public int getHeight() {
		return 0;
	}

}
