package unnamed;

/**
 * What a SpritePanel and its sprites need of the client that shows them.
 */
public interface FrameListener {

	/** The image of the given resource name. */
	public ImageSource loadImage(String name);

	/** A frame was drawn in the given time and another one is wanted, e.g. for an animation. */
	public void frameRendered(SpritePanel panel, float millis);

	public void reportError(String message, Throwable error, Object context);
}
