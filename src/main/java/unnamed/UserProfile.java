package unnamed;

import java.util.ArrayList;

/**
 * Klasse, die das Profil des Benutzers speichert.
 */
public final class UserProfile
{
	/** Der Name des Benutzers. */
	private String name;
	private int count;
	private boolean enabled;
	private boolean visible;
	/** Das Trennzeichen. */
	private char separator;

	private ArrayList items;

	/**
	 * Gibt den Namen des aktuellen Benutzers zurück.
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Gibt zurück, ob das Profil aktiviert ist.
	 */
	public final boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Erzeugt ein leeres Profil.
	 */
	public UserProfile()
	{
	}

	/**
	 * Erzeugt ein Profil mit den übergebenen Daten.
	 * 
	 * @param name
	 *          Der Name des Users.
	 */
	public UserProfile(String name, int fontSize, boolean acceptNetworkMessages,
			boolean debugEnabled, char tabSeparator, ArrayList defTextSize)
	{
		this.name = name;
		count = fontSize;
		enabled = acceptNetworkMessages;
		visible = debugEnabled;
		separator = tabSeparator;
		items = defTextSize;
	}

	@Override
	public final Object clone()
	{
		UserProfile profile = this;
		UserProfile result = new UserProfile();
		result.name = profile.name;
		result.count = profile.count;
		result.enabled = profile.enabled;
		result.visible = profile.visible;
		result.separator = profile.separator;
		result.items = profile.items;
		return result;
	}
}
