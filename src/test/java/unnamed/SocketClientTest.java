package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.MessageServer;

/** The message framework: ConfigNode over SocketClient, against the stand-in server base on loopback. */
class SocketClientTest
{
	private static final String HANDSHAKE = "PROTOCOL_HASH;CONFIRM_PROTOCOL_HASH;PROTOCOL_CONFIRMED;PROTOCOL_DATA;CHANGE_PROTOCOL;";
	private static final String TREE = "7001;20;" + HANDSHAKE + "FLAG;SMALL;MEDIUM;NUMBER;BIG;RATIO;NAME;MODE;POINT;X;Y;CORNER;SAMPLE;NOTE;;"
			+ "5;;20;;;9;;23;;1;;2;;3;;4;;5;;6;;9;;0;;34;35;;4;;4;;34;35;;25;26;27;28;29;30;31;32;33;11;36;12;;31;;:ON;OFF;;";
	private static final String OTHER_TREE = "7002;20;" + HANDSHAKE + "GREETING;TEXT;;5;;20;;;9;;23;;26;;9;;:;";

	/** Records what SocketClient tells its owner. */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
	private final ConnectionListener listener = new ConnectionListener()
	{
		public void onConnectFailed()
		{
			events.add("failed");
		}

		public void onDisconnected()
		{
			events.add("disconnected");
		}

		public void onControl()
		{
			events.add("control");
		}

		public void onMessage(ConfigNode message)
		{
			events.add(message);
		}
	};
	private MessageServer server;
	/** The server's end of the last connection that sent a message. */
	private volatile MessageServer.Client peer;

	@AfterEach
	void stop() throws Exception
	{
		if (server != null)
			server.close();
	}

	private Object next() throws InterruptedException
	{
		Object event = events.poll(5, TimeUnit.SECONDS);
		assertTrue(event != null, "no event");
		return event;
	}

	/** A server that sends back what it receives; the client is connected once the handshake is done. */
	private SocketClient connect(String serverTree, ConfigNode codec) throws Exception
	{
		server = new MessageServer(0, serverTree, new MessageServer.Handler()
		{
			public void received(MessageServer.Client client, ConfigNode message)
			{
				peer = client;
				try
				{
					client.send(message);
				}
				catch (java.io.IOException e)
				{
					throw new AssertionError(e);
				}
			}

			public void left(MessageServer.Client client)
			{
			}
		});
		new Thread(server).start();
		SocketClient client = new SocketClient(codec, "127.0.0.1", new int[] { server.getPort() }, listener);
		client.start();
		assertEquals("control", next());
		assertTrue(client.isConnected());
		return client;
	}

	@Test
	void confirmedProtocolCarriesEveryKindOfField() throws Exception
	{
		ConfigNode codec = ConfigNode.parse(TREE);
		SocketClient client = connect(TREE, codec);
		assertEquals("7001", codec.getClientId());

		ConfigNode sample = codec.createNode("SAMPLE");
		sample.put("FLAG", true);
		sample.put("SMALL", (byte) -7);
		sample.put("MEDIUM", (short) 1234);
		sample.putInt("NUMBER", 123456789);
		sample.setLong("BIG", 1L << 40);
		sample.put("RATIO", 2.5f);
		sample.putString("NAME", "Grüße");
		sample.put("MODE", "OFF");
		ConfigNode point = sample.createNode("POINT");
		point.putInt("X", 3);
		point.putInt("Y", -4);
		sample.createNode("CORNER").putInt("X", 10);
		sample.createNode("CORNER").putInt("Y", 20);
		assertTrue(client.send(sample));

		ConfigNode echo = (ConfigNode) next();
		assertTrue(echo.hasFlag("SAMPLE"));
		assertTrue(echo.getBoolean("FLAG"));
		assertEquals(-7, echo.getByteValue("SMALL"));
		assertEquals(1234, echo.getShort("MEDIUM"));
		assertEquals(123456789, echo.getInt("NUMBER"));
		assertEquals(1L << 40, echo.getLong("BIG"));
		assertEquals(2.5f, echo.getFloat("RATIO"));
		assertEquals("Grüße", echo.getString("NAME"));
		assertEquals("OFF", echo.getString("MODE"));
		assertEquals(-4, echo.getChild("POINT").getInt("Y"));
		Vector corners = echo.getChildren("CORNER");
		assertEquals(2, corners.size());
		assertEquals(10, ((ConfigNode) corners.elementAt(0)).getInt("X"));
		assertEquals(20, ((ConfigNode) corners.elementAt(1)).getInt("Y"));
	}

	@Test
	void unsetFieldsTravelAsTheirDefaults() throws Exception
	{
		ConfigNode codec = ConfigNode.parse(TREE);
		ConfigNode echo = codec.decode(codec.encode(codec.createNode("SAMPLE")));
		assertEquals("", echo.getString("NAME"));
		assertEquals("ON", echo.getString("MODE"));
		assertEquals(0, echo.getChild("POINT").getInt("X"));
		assertEquals(0, echo.getList("CORNER").size());
	}

	@Test
	void changedProtocolIsTakenByTheCodec() throws Exception
	{
		ConfigNode codec = ConfigNode.parse(TREE);
		SocketClient client = connect(OTHER_TREE, codec);
		assertEquals("7002", codec.getClientId());

		ConfigNode greeting = codec.createNode("GREETING");
		greeting.putString("TEXT", "Hallo");
		client.send(greeting);
		assertEquals("Hallo", ((ConfigNode) next()).getString("TEXT"));
	}

	@Test
	void frameHeadersAtTheEdges() throws Exception
	{
		assertArrayEquals(new byte[] { 0x00 }, AppController.encodeLength(1));
		assertArrayEquals(new byte[] { 0x7f }, AppController.encodeLength(128));
		assertArrayEquals(new byte[] { (byte) 0xa0, 0x04 }, AppController.encodeLength(129));
		assertArrayEquals(new byte[] { (byte) 0xbf, (byte) 0xff }, AppController.encodeLength(8192));
		assertArrayEquals(new byte[] { (byte) 0xc0, 0x00, 0x01 }, AppController.encodeLength(8193));

		ConfigNode codec = ConfigNode.parse(TREE);
		SocketClient client = connect(TREE, codec);
		for (int size : new int[] { 128, 129, 8192, 8193 })
		{
			ConfigNode note = codec.createNode("NOTE");
			note.putString("NAME", "x".repeat(size - 6));
			assertEquals(size, codec.encode(note).length);
			client.send(note);
			assertEquals(size - 6, ((ConfigNode) next()).getString("NAME").length());
		}
	}

	@Test
	void closedConnectionTellsTheListener() throws Exception
	{
		ConfigNode codec = ConfigNode.parse(TREE);
		SocketClient client = connect(TREE, codec);
		client.send(codec.createNode("NOTE"));
		next();
		peer.close();
		assertEquals("disconnected", next());
		assertTrue(!client.isConnected());
	}

	@Test
	void ownDisconnectTellsTheListenerOnce() throws Exception
	{
		SocketClient client = connect(TREE, ConfigNode.parse(TREE));
		Thread.sleep(200); // past the poll pause: the reader waits for the server
		client.disconnect();
		assertEquals("disconnected", next());
		assertEquals(null, events.poll(500, TimeUnit.MILLISECONDS), "a second notification");
	}

	@Test
	void refusedConnectionTellsTheListener() throws Exception
	{
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();
		new SocketClient(ConfigNode.parse(TREE), "127.0.0.1", new int[] { port }, listener).start();
		assertEquals("disconnected", next());
		assertEquals("failed", next());
	}
}
