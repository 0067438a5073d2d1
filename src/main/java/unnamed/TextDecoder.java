package unnamed;

/**
 * Unmasks the string literals that the obfuscated build left in the code: each character is
 * XOR-ed with the key character at its position, counted from a start the caller may give.
 * It names the resource of StringTable's table.
 */
public class TextDecoder
{
	private static final String KEY = "\u0054\u0015\u004c\u0003\u0005\u0000\u0058\u0001"
			+ "\u0054\u0015\u004c\u0003\u0005\u0000\u0058\u0001\u0054\u0015\u004c\u0003\u0005\u0000\u0058\u0001"
			+ "\u0054\u0015\u004c\u0003\u0005\u0000\u0058\u0001\u0054\u0015\u004c\u0003\u0005\u0000\u0058\u0001"
			+ "\u0062\u0030\u005a\u0050\u0052\u0036\u005d\u0040\"\u004f\u0058\u004f\u002b\u005a\u0050\u001f"
			+ "\u0031\u0059\u0002\u0067\u005d\u005d\u0031\u000f\u0028\u0016\u006b\u000c\u001f\u005a\u0069\u0051"
			+ "\u0016\u001b\u2082\u000c\u005d";

	public static String decode(String text)
	{
		return decode(text, 0);
	}

	public static String decode(String text, int start)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= KEY.charAt((start + i) % KEY.length());
		return new String(chars);
	}
}
