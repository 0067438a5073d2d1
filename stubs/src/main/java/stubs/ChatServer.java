package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import codec.Utf8Encoder;
import unnamed.Token;

/**
 * Stand-in for the jChat chat server that 006's ChatApplet talks to. It listens on 127.0.0.1
 * (port 2710 unless another is given) and answers what the clients send with the messages
 * that ServerReaderThread reads, in Token's frames with Utf8Encoder's payload, fields joined
 * by NUL. Rooms are made when someone enters them; the first login of a nick sets its password.
 * Chat commands: "/p nick:text" private line, "/go room" room switch (the client's window takes
 * the new room), "/m" mail, "/admincall x", "/icon image" new list icon, "/lock text" input lock,
 * "/bg image" room background.
 */
public final class ChatServer implements Runnable
{
	private final ServerSocket server;
	private final int capacity;
	private final Map<String, Set<Session>> rooms = new LinkedHashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private int pings;

	public ChatServer(int port, int capacity, String... roomNames) throws IOException
	{
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.capacity = capacity;
		for (String name : roomNames)
			rooms.put(name, new LinkedHashSet<>());
	}

	/** Starts the server: port, room capacity, then the rooms of the channel list. */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 2710;
		int capacity = args.length > 1 ? Integer.parseInt(args[1]) : 20;
		String[] names = args.length > 2 ? java.util.Arrays.copyOfRange(args, 2, args.length) : new String[] { "Lobby", "Flirt", "Flirt 2" };
		System.out.println("chat server on 127.0.0.1:" + port);
		new Thread(new ChatServer(port, capacity, names)).start();
	}

	public final void run()
	{
		try
		{
			while (true)
				new Thread(new Session(server.accept())).start();
		}
		catch (IOException e)
		{
			// closed
		}
	}

	public final void close() throws IOException
	{
		server.close();
	}

	private synchronized String channelList()
	{
		StringBuilder list = new StringBuilder("b");
		for (Map.Entry<String, Set<Session>> room : rooms.entrySet())
		{
			int users = room.getValue().size();
			list.append('\0').append(room.getKey()).append('\n').append(users).append("\0M\0x\0")
					.append(users >= capacity ? "full" : "x").append("\0-");
		}
		return list.append('\0').toString();
	}

	private synchronized Session findUser(String nick)
	{
		for (Set<Session> members : rooms.values())
			for (Session member : members)
				if (member.nick.equals(nick))
					return member;
		return null;
	}

	private synchronized void tell(String room, Session except, String... fields)
	{
		for (Session member : rooms.get(room))
			if (member != except)
				member.send(fields);
	}

	private synchronized void enter(Session session, String room)
	{
		Set<Session> members = rooms.computeIfAbsent(room, key -> new LinkedHashSet<>());
		members.add(session);
		session.rooms.add(room);
		List<String> list = new ArrayList<>(List.of("u", room));
		for (Session member : members)
			list.addAll(member.entry());
		session.send(list.toArray(new String[0]));
		List<String> join = new ArrayList<>(List.of("l", room));
		join.addAll(session.entry());
		tell(room, session, join.toArray(new String[0]));
	}

	private synchronized void leave(Session session, String room)
	{
		if (session.rooms.remove(room) && rooms.get(room).remove(session))
			tell(room, session, "w", session.nick, room, "x", "x", "-");
	}

	/** Builds the popup that MessageFrame reads: title, frame colour, headline, text, size and colours. */
	static String popup(String title, String headline, String text)
	{
		return title + "õh\u00bd\u00bd\u00fcãCl" + headline + "õ gNCc" + text + "õs\u0001\u0090\u0000\u0096f\u0000\u0000\u0000h\u00ff\u00ff\u00ffi\u00f5";
	}

	private final class Session implements Runnable
	{
		private final Socket socket;
		private final OutputStream out;
		private final Set<String> rooms = new LinkedHashSet<>();
		private String nick = "";
		private String icon = null;

		Session(Socket socket) throws IOException
		{
			this.socket = socket;
			out = socket.getOutputStream();
		}

		private List<String> entry()
		{
			int hash = nick.hashCode();
			List<String> fields = new ArrayList<>(List.of(nick, "x", (hash & 0x7f) + "," + (hash >> 8 & 0x7f) + "," + (hash >> 16 & 0x7f)));
			if (icon != null)
				fields.add(icon);
			fields.add("-");
			return fields;
		}

		synchronized void send(String... fields)
		{
			try
			{
				out.write(Token.prefixLength(Utf8Encoder.encode(String.join("\0", fields))));
				out.flush();
			}
			catch (IOException e)
			{
				// the reader of this session ends it
			}
		}

		public final void run()
		{
			try
			{
				InputStream in = socket.getInputStream();
				while (true)
					receive(Utf8Encoder.decode(Token.readBytes(in)).split("\0", -1));
			}
			catch (IOException e)
			{
				// disconnected
			}
			for (String room : new ArrayList<>(rooms))
				leave(this, room);
			System.out.println("left: " + nick);
		}

		private void receive(String[] p)
		{
			System.out.println((nick.isEmpty() ? "?" : nick) + " << " + String.join("|", p[0].equals("n") ? new String[] { "n", p[1], p[2] } : p));
			switch (p[0])
			{
			case "t":
				send(channelList());
				send("(", "-", ChatServer.this.rooms.keySet().iterator().next());
				break;
			case "n":
				if (p[2].isEmpty())
				{
					send("k", popup("Kein Nickname", "Kein Nickname", "Bitte gib einen Nickname ein."));
					break;
				}
				String known;
				synchronized (ChatServer.this)
				{
					known = passwords.putIfAbsent(p[2], p[3]);
				}
				if (known != null && !known.equals(p[3]))
				{
					send("k", popup("Falsches Passwort", "Falsches Passwort", "Falsches Passwort f\u00fcr " + p[2] + " verwendet."));
					break;
				}
				nick = p[2];
				String room = p[1].isEmpty() ? ChatServer.this.rooms.keySet().iterator().next() : p[1];
				send("a", room, nick, "x", "0", "0", "600", "400", "pics/room.png", "x", "x", "0,0,0", "255,255,224", "R", "B",
						"0", "100", "5", "0,0,128", "T", "x", "T", "0", "F");
				enter(this, room);
				send(",", (++pings) + "|" + System.currentTimeMillis());
				break;
			case "w":
				leave(this, p[1]);
				break;
			case "e":
				if (rooms.contains(p[1]))
					chat(p[1], p[2]);
				break;
			default:
				// h: keep-alive and ping replies
			}
		}

		private void chat(String room, String text)
		{
			String command = text.startsWith("/") ? text.split(" ", 2)[0] : "";
			String argument = text.contains(" ") ? text.split(" ", 2)[1] : "";
			switch (command)
			{
			case "":
				tell(room, null, "t", nick, room, text);
				break;
			case "/p":
				Session other = findUser(argument.split(":", 2)[0]);
				String line = argument.contains(":") ? argument.split(":", 2)[1] : "";
				if (other == null)
					send("t", ">", room, argument.split(":", 2)[0] + " ist nicht online.");
				else
				{
					other.send("r", nick, other.nick, other.rooms.iterator().next(), line);
					if (other != this)
						send("r", nick, other.nick, room, line);
				}
				break;
			case "/go":
				if (!argument.equals(room))
				{
					send("1", argument, "0,0,0", "255,255,224", "R", "B", "0", "0", "0", "255,255,255");
					leave(this, room);
					enter(this, argument);
				}
				break;
			case "/m":
				send("e", "Post", room, "Keine neuen Nachrichten.");
				break;
			case "/admincall":
				send("t", ">", room, "Dein Ruf (" + argument + ") ist bei den Admins eingegangen.");
				break;
			case "/icon":
				icon = argument;
				tell(room, null, "m", room, nick, "pics/" + argument);
				break;
			case "/lock":
				send("6", room, argument);
				break;
			case "/bg":
				tell(room, null, "j", room, "pics/" + argument);
				break;
			default:
				send("t", ">", room, "Unbekannter Befehl: " + command);
			}
		}
	}
}
