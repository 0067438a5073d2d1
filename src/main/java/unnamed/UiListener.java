package unnamed;

/** The listener a game window is given from outside and hands back (BaseGameFrame.setUiListener). */
public interface UiListener
{
}
