package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The frame header of jChat at the edges of its sizes. */
class TokenTest
{
	/** Hands out one byte per read, as a slow connection may. */
	private static InputStream trickle(byte[] data)
	{
		return new FilterInputStream(new ByteArrayInputStream(data))
		{
			@Override
			public int read(byte[] b, int off, int len) throws IOException
			{
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	private static void roundTrip(int size, int... header) throws IOException
	{
		byte[] payload = new byte[size];
		Arrays.fill(payload, (byte) 'x');
		byte[] frame = Token.prefixLength(payload);
		byte[] expected = new byte[header.length];
		for (int i = 0; i < header.length; i++)
			expected[i] = (byte) header[i];
		assertArrayEquals(expected, Arrays.copyOf(frame, header.length), "header of " + size);
		assertArrayEquals(payload, Token.readBytes(trickle(frame)), "payload of " + size);
	}

	@Test
	void headersAtTheEdges() throws IOException
	{
		roundTrip(1, 0x00);
		roundTrip(128, 0x7f);
		roundTrip(129, 0xa0, 0x04);
		roundTrip(8192, 0xbf, 0xff);
		roundTrip(8193, 0xc0, 0x00, 0x01);
	}

	@Test
	void headerByteFfIsALengthNotTheEnd() throws IOException
	{
		roundTrip((1 << 21) + 32, 0xff, 0x00, 0x00, 0x01);
	}

	@Test
	void endOfStreamAndTruncatedFramesThrow()
	{
		assertThrows(IOException.class, () -> Token.readBytes(new ByteArrayInputStream(new byte[0])));
		assertThrows(IOException.class, () -> Token.readBytes(new ByteArrayInputStream(new byte[] { 3, 'a' })));
	}
}
