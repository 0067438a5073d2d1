package unnamed;

/**
 * This class provides a simplistic scrambling technique for byte
 * chains.
 */
public class ByteCodec
{
	/**
	 * All possible characters as a string.
	 */
	public static final String ALL_CHARS;
	
	/*
	 * Initialize ALL_CHARS.
	 */
	static {
		StringBuilder sb = new StringBuilder(256);
		for(int a = 1; a < 256; a++) {
			sb.append((char)a);
		}
		ALL_CHARS = sb.toString();
	}

	/**
	 * Decode a string as a byte array. 
	 * @param v The string to convert.
	 * @return The corresponding byte array.
	 */
	public static byte[] decodeBytes(String v)
	{
		byte[] bt = new byte[v.length()];
		int i1 = 0;
		for(int a = 0; a < v.length(); a++) {
			char c = v.charAt(a);
			if(c == '=') {
				bt[i1] = (byte)((v.charAt(a + 1) - '>') % 255);
				a++;
			} else {
				bt[i1] = (byte)((c - '!') % 255);
			}
			i1++;
		}
		if(i1 < v.length()) {
			byte[] buf = new byte[i1];
			System.arraycopy(bt, 0, buf, 0, i1);
			bt = buf;
		}
		return bt;
	}
}
