package unnamed;

/**
 * What 009's splash frame (ResourceFrame) needs of the client besides what its SpritePanel needs: the images of
 * the code base by name. AppController implements it.
 */
public interface ResourceLoader extends FrameListener
{
	/** The image of that name, loaded once. */
	ImageWrapper load(String name);
}
