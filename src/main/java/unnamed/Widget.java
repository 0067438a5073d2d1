package unnamed;

/** A sprite as the poker window handles it; BaseComponent is the sprite class. */
public interface Widget
{
	String getId();

	void setOffset(Tween offset);
}
