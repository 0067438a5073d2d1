package unnamed;

import java.applet.Applet;

/**
 * The core of the client: the applet that Start is.
 */
public class AppController extends Applet
{
	/** Writes a line to the client's log. */
	public static void appendLog(String line)
	{
		System.out.println(line);
	}

	/** The clock of the scheduled tasks, in nanoseconds. */
	public static long currentTime()
	{
		return System.nanoTime();
	}

	/** Logs an error that ended a worker thread. */
	public static void reportError(Throwable error)
	{
		appendLog(String.valueOf(error));
	}

	/**
	 * The header of a frame with a body of that many bytes (at least one): n-1 in one byte below
	 * 128, else 0x80, the count of further bytes (1 to 3) shifted by 5 and the low 5 bits of n-1,
	 * followed by the higher bits of n-1, 8 a byte, lowest first.
	 */
	public static byte[] encodeLength(int length)
	{
		int value = length - 1;
		if (value < 128)
			return new byte[] { (byte) value };
		int count = value < 1 << 13 ? 1 : value < 1 << 21 ? 2 : 3;
		byte[] header = new byte[count + 1];
		header[0] = (byte) (0x80 | count << 5 | value & 0x1f);
		for (int i = 1; i <= count; i++)
			header[i] = (byte) (value >>> 8 * (i - 1) + 5);
		return header;
	}
}
