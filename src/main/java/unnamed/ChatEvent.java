package unnamed;

/** An event of a chat channel that the client hands its chat windows (onUpdate); the search window takes none. */
public class ChatEvent
{
}
