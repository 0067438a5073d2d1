package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The two string tables: built from their text sources and read by StringDecoder (D) and StringTable (T). */
class StringTablesTest
{
	private static final Pattern CALL = Pattern.compile("(?<![\\w.])(StringDecoder|StringTable)\\s*\\.\\s*(decode|get|lookup|a)\\s*\\(\\s*(-?\\d+)\\s*\\)");

	/** The offsets of a text source, as its lines give them. */
	private static TreeMap<Integer, String> source(String file) throws IOException
	{
		TreeMap<Integer, String> entries = new TreeMap<>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8))
			if (!line.isEmpty() && !line.startsWith("#"))
				entries.put(Integer.parseInt(line.substring(0, line.indexOf('\t'))), line.substring(line.indexOf('\t') + 1));
		return entries;
	}

	@Test
	void tableDHoldsTheNamesTheCodeFixes()
	{
		assertEquals("CHANGE_PROTOCOL", StringDecoder.decode(17516));
		assertEquals("PROTOCOL_DATA", StringDecoder.decode(17516 + "CHANGE_PROTOCOL".length() + 1));
		assertEquals("java.awt.Component", StringDecoder.decode(6728));
		assertEquals(" ", StringDecoder.decode(362));
	}

	@Test
	void tableTHoldsTheNamesTheCodeFixes()
	{
		assertEquals("UNIT_INFO", StringTable.get(20618));
		assertEquals("UNIT_TYPE_ID", StringTable.get(20618 + "UNIT_INFO".length() + 1));
		assertEquals("UNIT_NAME", StringTable.lookup(20641));
		assertEquals("TEXT", StringTable.get(178));
	}

	@Test
	void theLiteralDecodersNameTheTablesAndTheLinkMarker()
	{
		assertNotEquals(ResultPanelManager.transformText("{a-aievu"), TextDecoder.decode("{a-aievu"));
		String marker = ResultPanelManager.transformText("\u657b");
		assertEquals(1, marker.length());
		// the marker is the separator U+657A that DocumentPanel's layout and clicks test link cells for
		assertEquals("\u657a", marker);
		assertEquals("Betrag eingeben und mit Enter setzen.", StringTable.startsWith(" U.\"3Q}%K!?*I?>?D7fG04E/mx\u001fimz\u001a4ba\u20e7bs", 40));
	}

	@Test
	void theReadersReturnTheEntriesOfTheirSources() throws IOException
	{
		for (var entry : source("src/main/strings/table-d.txt").entrySet())
			if (!entry.getValue().contains("\\"))
				assertEquals(entry.getValue(), StringDecoder.decode(entry.getKey()), "D " + entry.getKey());
		for (var entry : source("src/main/strings/table-t.txt").entrySet())
			if (!entry.getValue().contains("\\"))
				assertEquals(entry.getValue(), StringTable.get(entry.getKey()), "T " + entry.getKey());
	}

	@Test
	void theBuilderRefusesAnEntryLongerThanItsRoom() throws Exception
	{
		Path source = Files.createTempFile("table", ".txt");
		Path table = Files.createTempFile("table", ".bin");
		Files.writeString(source, "10\tabc\n12\tx\n");
		Process builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"build/StringTableBuilder.java", source.toString(), table.toString()).redirectErrorStream(true).start();
		String output = new String(builder.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(1, builder.waitFor(), output);
		assertTrue(output.contains("entry 10 \"abc\" is 3 long, its room is 1"), output);
		Files.writeString(source, "10\ta\n12\tx\n");
		assertEquals(0, new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"build/StringTableBuilder.java", source.toString(), table.toString()).start().waitFor());
	}

	@Test
	void everyOffsetThePartsUseHasItsEntry() throws IOException
	{
		TreeMap<Integer, String> d = source("src/main/strings/table-d.txt");
		TreeMap<Integer, String> t = source("src/main/strings/table-t.txt");
		List<String> missing = new ArrayList<>();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(Paths.get("src/main/java")))
		{
			files = walk.filter(p -> p.toString().endsWith(".java")).toList();
		}
		for (Path file : files)
		{
			String name = file.toString();
			Matcher call = CALL.matcher(Files.readString(file));
			while (call.find())
			{
				int offset = Integer.parseInt(call.group(3)) & 0xffff;
				boolean tableD = call.group(1).equals("StringDecoder");
				if (!(tableD ? d : t).containsKey(offset))
					missing.add(name + ": " + call.group());
			}
		}
		assertTrue(missing.isEmpty(), missing.size() + " uses without an entry, first: " + missing.subList(0, Math.min(20, missing.size())));
	}
}
