import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;

/**
 * Builds a masked string table from its text source, for StringDecoder and StringTable.
 * Source: one entry a line, "offset TAB text"; '#' starts a comment line; the text knows the
 * escapes \\ \t \n \r and \\uXXXX, and only characters up to U+00FF.
 * Table: an entry's offset is the index of its first byte, the byte before it holds its length.
 * Output: 3 bytes of the length N, then the N bytes of the table, each XOR-ed with (byte) N.
 * An entry longer than the room before the next entry of the table fails the build.
 */
public final class StringTableBuilder
{
	public static void main(String[] args) throws IOException
	{
		TreeMap<Integer, String> entries = new TreeMap<>();
		int lineNumber = 0;
		for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8))
		{
			lineNumber++;
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			int tab = line.indexOf('\t');
			if (tab < 0)
				fail(args[0] + ":" + lineNumber + ": no TAB after the offset");
			int offset = Integer.parseInt(line.substring(0, tab));
			if (offset < 1 || entries.put(offset, unescape(line.substring(tab + 1), args[0] + ":" + lineNumber)) != null)
				fail(args[0] + ":" + lineNumber + ": offset " + offset + " is out of range or given twice");
		}

		int size = 0;
		for (Integer offset : entries.keySet())
		{
			String text = entries.get(offset);
			Integer next = entries.higherKey(offset);
			int room = Math.min(255, next == null ? 255 : next - offset - 1);
			if (text.length() > room)
				fail("entry " + offset + " \"" + text + "\" is " + text.length() + " long, its room is " + room);
			size = Math.max(size, offset + text.length());
		}

		byte[] table = new byte[size];
		for (Integer offset : entries.keySet())
		{
			byte[] text = entries.get(offset).getBytes(StandardCharsets.ISO_8859_1);
			table[offset - 1] = (byte) text.length;
			System.arraycopy(text, 0, table, offset, text.length);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(size >>> 16);
		out.write(size >>> 8);
		out.write(size);
		for (byte b : table)
			out.write(b ^ (byte) size);
		File file = new File(args[1]);
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file))
		{
			out.writeTo(stream);
		}
		System.out.println(args[1] + ": " + entries.size() + " strings, " + size + " bytes");
	}

	private static String unescape(String text, String where)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length())
			{
				char kind = text.charAt(++i);
				if (kind == 'u')
				{
					c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
					i += 4;
				}
				else
					c = kind == 't' ? '\t' : kind == 'n' ? '\n' : kind == 'r' ? '\r' : kind;
			}
			if (c == 0 || c > 0xff)
				fail(where + ": character U+" + Integer.toHexString(c) + " is not in the table's range");
			out.append(c);
		}
		return out.toString();
	}

	private static void fail(String message)
	{
		System.err.println("StringTableBuilder: " + message);
		System.exit(1);
	}
}
