package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** The library pieces of 001, 005 and 009: their rules. */
class ClientPiecesTest
{
	@Test
	void stringBufferDataOutputWritesOneCharPerByte() throws Exception
	{
		StringBuffer buffer = new StringBuffer();
		StringBufferDataOutput out = new StringBufferDataOutput(buffer);
		out.write(new byte[] {'A', (byte) 0xE4});
		out.writeBoolean(true);
		out.writeShort(0x4142);
		out.writeUTF("\u00e4");
		assertEquals("A\u00e4\u0001AB\u0000\u0002\u00c3\u00a4", buffer.toString());
	}

	@Test
	void constraintLayoutReadsBoundsFromARectangleString()
	{
		java.awt.Panel panel = new java.awt.Panel(new ConstraintLayout(64, 0, 0));
		java.awt.Label one = new java.awt.Label(), all = new java.awt.Label(), odd = new java.awt.Label();
		panel.add(one, "x=7");
		panel.add(all, new java.awt.Rectangle(1, 2, 30, 40).toString());
		odd.setBounds(5, 6, 7, 8);
		panel.add(odd, "depth=3,x=9");    // an unknown key is passed over
		assertEquals(new java.awt.Rectangle(7, 0, 0, 0), one.getBounds());
		assertEquals(new java.awt.Rectangle(1, 2, 30, 40), all.getBounds());
		assertEquals(new java.awt.Rectangle(9, 6, 7, 8), odd.getBounds());
	}

	@Test
	void stringPackerGivesCanonicalCodesAndRefusesADuplicateWord() throws Exception
	{
		// an entry's char holds (word length - 1) * 21 + code length
		StringPacker packer = new StringPacker("\u0001a\u0002b\u002dEOF\u0003c");
		Field tree = StringPacker.class.getDeclaredField("codeTree");
		tree.setAccessible(true);
		Hashtable table = (Hashtable) tree.get(packer);
		assertEquals((1 << 24) + 0, table.get('a'));    // 0
		assertEquals((2 << 24) + 1, table.get('b'));    // 10, written low bit first
		assertEquals((3 << 24) + 7, table.get('c'));    // 111, after the end word's 110
		assertFalse(table.containsKey((short) 'E'), "the end word is no entry");
		RuntimeException e = assertThrows(RuntimeException.class, () -> new StringPacker("\u0001a\u0001a"));
		assertEquals("Duplicate word in code table: a", e.getMessage());
	}

	@Test
	void theListenerRegistryDispatchesByKeyAndForgetsCollectedListeners() throws Exception
	{
		List<Object> seen = new CopyOnWriteArrayList<>();
		ListenerRegistry registry = new ListenerRegistry();
		Condition first = message -> { seen.add("first " + message.getValue()); return false; };
		Condition second = message -> { seen.add("second " + message.getValue()); return true; };
		registry.register(new Object[] {"join"}, first);
		registry.register(new Object[] {"join", "leave"}, second);
		assertTrue(registry.dispatch(() -> "join"));
		assertEquals(List.of("first join", "second join"), seen);
		assertFalse(registry.test(() -> "quit"), "no listener for the key");

		registry.unregister(new Object[] {"join"}, second);
		seen.clear();
		assertFalse(registry.dispatch(() -> "join"));
		assertEquals(List.of("first join"), seen);

		// the registry holds its listeners weakly: one nothing else holds is dropped once collected
		registry.register(new Object[] {"leave"}, message -> { seen.add("gone"); return true; });
		first = null;
		second = null;
		for (int i = 0; i < 20; i++)
			System.gc();
		seen.clear();
		assertFalse(registry.dispatch(() -> "join"));
		assertFalse(registry.dispatch(() -> "leave"));
		assertEquals(List.of(), seen);
	}
}
