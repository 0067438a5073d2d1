package unnamed;

/**
 * Unmasks the string literals that the obfuscated build left in the code: each character is
 * XOR-ed with the key character at its position. It names the resource of StringDecoder's table.
 */
public class ResultPanelManager
{
	private static final String KEY = "\u0001\u0015\u004c\u0003\u0005\u0000\u0058\u0011";

	public static String transformText(String text)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= KEY.charAt(i % KEY.length());
		return new String(chars);
	}
}
