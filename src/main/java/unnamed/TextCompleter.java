package unnamed;

/** Completes the last word of a text to a name of a list (the nick completion of an input field). */
public class TextCompleter
{
	/**
	 * The text with its last word completed: to the name it is the start of, followed by a space,
	 * or, where it starts several, to their longest common start.
	 */
	public static String complete(String[] names, String text)
	{
		int start = text.lastIndexOf(' ') + 1;
		String word = text.substring(start).toLowerCase();
		if (word.length() == 0)
			return text;
		String found = null;
		for (int i = 0; i < names.length; i++)
			if (names[i].toLowerCase().startsWith(word))
			{
				if (found == null)
					found = names[i] + ' ';
				else
				{
					int length = 0;
					while (length < found.length() && length < names[i].length()
						&& Character.toLowerCase(found.charAt(length)) == Character.toLowerCase(names[i].charAt(length)))
						length++;
					found = found.substring(0, length);
				}
			}
		return found == null ? text : text.substring(0, start) + found;
	}
}
