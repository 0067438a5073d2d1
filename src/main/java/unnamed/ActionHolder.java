package unnamed;

/** A room that takes the actions of the game windows it holds (LayoutBuilder.createWindow). */
public interface ActionHolder
{
}
