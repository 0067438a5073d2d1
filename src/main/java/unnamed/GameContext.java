package unnamed;

import java.applet.AudioClip;

/**
 * What the game modules and their windows need of the client (AppController): its images and
 * sounds, and a registry of the objects the modules share, such as the game-server session of a
 * port.
 */
public interface GameContext extends FrameListener
{
	ImageWrapper fetchImage(String name);

	AudioClip fetchSound(String name);

	/** Keeps a module class known to the client. */
	void register(Class module);

	/** Registers an object under a key; false when another one holds the key already. */
	boolean register(String key, Object value);

	/** The object registered under the key, or null. */
	Object find(String key);

	/** The game-server session registered under the key, or null. */
	Object lookupSession(String key);

	/** The key of the client's login, which a game-server session is opened with. */
	String getKey();

	/** The host of the game servers. */
	String getToken();
}
