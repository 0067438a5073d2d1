package codec;

import java.nio.charset.StandardCharsets;

/**
 * Turns a protocol string into the payload of a frame and back, as UTF-8.
 */
public final class Utf8Encoder
{
	public static byte[] encode(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public static String decode(byte[] payload)
	{
		return new String(payload, StandardCharsets.UTF_8);
	}
}
