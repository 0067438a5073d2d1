package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import unnamed.AppController;
import unnamed.ConfigNode;
import unnamed.StringDecoder;
import unnamed.Token;

/**
 * The server side of the client's message framework, which the stand-ins for the community and
 * game servers build on: listens on 127.0.0.1, reads and writes the frames that SocketClient
 * does, answers the handshake (PROTOCOL_CONFIRMED when the client's protocol hash is its own,
 * else CHANGE_PROTOCOL with its own tree) and hands every other message to its handler.
 */
public class MessageServer implements Runnable
{
	/** What a stand-in does with its clients. */
	public interface Handler
	{
		void received(Client client, ConfigNode message);

		void left(Client client);

		/** The client's handshake is answered: it reads the server's messages from now on. */
		default void connected(Client client)
		{
		}
	}

	private final ServerSocket server;
	private final ConfigNode codec;
	private final Handler handler;

	public MessageServer(int port, String tree, Handler handler) throws IOException
	{
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		codec = ConfigNode.parse(tree);
		this.handler = handler;
	}

	/**
	 * The tree string of a protocol (see ConfigNode) with the handshake's elements and the elements
	 * of the specs "NAME:definition": a value type (bool, byte, short, int, long, float, string),
	 * "enum" and the enum's values, or the names of the fields, "[NAME]" for a list of them (none:
	 * a message without fields). A name given twice keeps its first definition, so that stand-ins
	 * can join the elements of their parts.
	 */
	public static String tree(String hash, String[] specs)
	{
		String hashName = StringDecoder.decode(19846), data = StringDecoder.decode(17532);
		String[] handshake = { hashName + ":long", StringDecoder.decode(19824) + ":" + hashName,
			StringDecoder.decode(17487) + ":", data + ":string", StringDecoder.decode(17516) + ":" + data };
		Vector names = new Vector(), definitions = new Vector();
		for (int i = 0; i < handshake.length + specs.length; i++)
		{
			String spec = i < handshake.length ? handshake[i] : specs[i - handshake.length];
			String name = spec.substring(0, spec.indexOf(':'));
			if (!names.contains(name))
			{
				names.addElement(name);
				definitions.addElement(spec.substring(name.length() + 1).trim());
			}
		}
		Vector types = new Vector(java.util.Arrays.asList("enum", "bool", "byte", "short", "int", "long", "float", "", "", "string"));
		StringBuffer tree = new StringBuffer(hash).append(";20;");
		for (int i = 0; i < names.size(); i++)
			tree.append(names.elementAt(i)).append(';');
		tree.append(';');
		StringBuffer enums = new StringBuffer(":");
		for (int i = 0; i < definitions.size(); i++)
		{
			String definition = (String) definitions.elementAt(i);
			String[] words = definition.length() == 0 ? new String[0] : definition.split(" +");
			int type = words.length == 0 ? -1 : types.indexOf(words[0]);
			if (type >= 0)
				tree.append(type).append(';');
			if (type == 0)
			{
				for (int j = 1; j < words.length; j++)
					enums.append(words[j]).append(';');
				enums.append(';');
			}
			else if (type < 0)
				for (int j = 0; j < words.length; j++)
					if (words[j].startsWith("["))
						tree.append("11;").append(20 + names.indexOf(words[j].substring(1, words[j].length() - 1))).append(";12;");
					else
						tree.append(20 + names.indexOf(words[j])).append(';');
			tree.append(';');
		}
		return tree.append(enums).toString();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	/** A new message of the server's protocol. */
	public ConfigNode createNode(String type)
	{
		return codec.createNode(type);
	}

	public void run()
	{
		try
		{
			while (true)
				new Thread(new Client(server.accept())).start();
		}
		catch (IOException e)
		{
			// closed
		}
	}

	public void close() throws IOException
	{
		server.close();
	}

	/** One connected client. */
	public final class Client implements Runnable
	{
		private final Socket socket;

		Client(Socket socket)
		{
			this.socket = socket;
		}

		public synchronized void send(ConfigNode message) throws IOException
		{
			byte[] body = codec.encode(message);
			OutputStream out = socket.getOutputStream();
			out.write(AppController.encodeLength(body.length));
			out.write(body);
			out.flush();
		}

		public void close() throws IOException
		{
			socket.close();
		}

		public void run()
		{
			try
			{
				InputStream in = socket.getInputStream();
				while (true)
				{
					ConfigNode message = codec.decode(Token.readBytes(in));
					if (message.hasFlag(StringDecoder.decode(19824)))
					{
						handshake(message.getLong(StringDecoder.decode(19846)));
						handler.connected(this);
					}
					else
						handler.received(this, message);
				}
			}
			catch (IOException e)
			{
				// the client left
			}
			handler.left(this);
		}

		private void handshake(long hash) throws IOException
		{
			if (Long.toString(hash).equals(codec.getClientId()))
				send(codec.createNode(StringDecoder.decode(17487)));
			else
			{
				ConfigNode change = codec.createNode(StringDecoder.decode(17516));
				change.putString(StringDecoder.decode(17532), codec.getTree());
				send(change);
			}
		}
	}
}
