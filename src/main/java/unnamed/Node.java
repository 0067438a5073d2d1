package unnamed;

import java.util.Hashtable;

/**
 * A game module as the client loads it by class name: created with no arguments, then started
 * with the client, the name it registers its window factory under, the room it plays in, the
 * client's protocol and the game server's parameters.
 */
public interface Node
{
	boolean init(String name, GameContext context, GameSession room, ConfigNode protocol, Hashtable params);
}
