package unnamed;

/**
 * 
 * Stores info about single shortkey's mapping, e.g., the name of the shortkey
 * and it's currently bound key codes.
 * 
 * @i18n This class does not have any user visible strings
 */
public class KeyMapping implements ValueProvider {

	public final KeyMapOwner owner;

	public Short firstCode = null;
	public Short secondCode = null;
	public String label;

	public Object getValue() {
		return ConstantValue.PRIMARY;
	}

	public KeyMapping(KeyMapOwner owner, String title, String codes) {
		this.owner = owner;
		this.label = title;
		if (codes == null || codes.length() <= 0) {
			secondCode = firstCode = null;
		} else {
			short tmp[] = parseCodes(codes);
			firstCode = tmp[0];
			secondCode = tmp[1];
		}
	}

	/*
	 * Parse keycode array from incoming string.
	 */
	private static short[] parseCodes(String codes) {
		short[] cc = new short[2];
		if (codes == null || codes.length() == 0) {
			return cc;
		}
		int c1 = keyCodeTable[codes.charAt(0) - '0'];
		int c2 = keyCodeTable[codes.charAt(1) - '0'];
		int ccode = c1 + (c2 << 6);
		cc[0] = (short) ((ccode >> 3) % 128);
		cc[1] = (short) ((ccode >> 1) % 4);

		return cc;
	}

	private static int keyCodeTable[] = { 11, 12, 13, 14, 59, 60, 38, 39, 40,
			41, 0, 0, 0, 0, 0, 0, 0, 32, 33, 25, 26, 27, 28, 50, 51, 52, 53,
			54, 55, 56, 20, 21, 22, 23, 24, 57, 58, 30, 62, 63, 8, 9, 10, 0, 0,
			0, 0, 43, 0, 34, 35, 61, 29, 15, 16, 17, 18, 19, 4, 5, 6, 7, 36,
			37, 44, 45, 46, 47, 48, 49, 3, 0, 1, 2, 31, 0, 42 };
}
