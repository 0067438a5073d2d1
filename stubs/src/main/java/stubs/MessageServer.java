package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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
						handshake(message.getLong(StringDecoder.decode(19846)));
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
