package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppController;
import unnamed.ConfigNode;
import unnamed.StringDecoder;
import unnamed.StringTable;

/**
 * Stand-in for the community server that the client (Start, AppController) talks to; the real
 * one is not to be had. It listens on 127.0.0.1 through MessageServer, sends its tree with
 * CHANGE_PROTOCOL and answers each message by the handler of its name, from what the clients sent:
 *
 * | the client sends | the server answers |
 * |---|---|
 * | LOGIN{NICK,PASSWORD} | LOGIN_OK{NICK}, TEXTS, CHANNEL_LIST; or LOGIN_FAILED{REASON}: an empty nick, another password than the nick's first login set, a nick already online |
 * | GET_SETTINGS | SETTINGS{INT_SETTINGS[type,value], STRING_SETTINGS[type,value]} (PRIMARY_ID: the user's number) |
 * | STRING_REQUEST{TEXT_ID list} | STRING_REPLY{STRING[TEXT_ID,TEXT] list} |
 * | JOIN{CHANNEL_NAME} (empty or unknown: the first channel) | JOINED{CHANNEL_NAME,NICK,MEMBER list} to everyone in the channel, CHANNEL_LIST to all |
 * | LEAVE{CHANNEL_NAME}, or the connection ends | LEFT{CHANNEL_NAME,NICK} to the channel and the leaver, CHANNEL_LIST to all |
 * | SAY{CHANNEL_NAME,TEXT} | LINE{CHANNEL_NAME,NICK,TEXT,PRIVATE} to the channel; "/p a,b:text" only to a, b and the sender |
 * | GET_PAGE{NAME,IS_TAB,SELECTED_TAB,VERSIONS{KNOWN,LIST_VER,TOP_VER,LEFT_VER,TAB_VER,RIGHT_VER},WINDOW_ID,WINDOW_MODE,CURRENT_PAGE} | PAGE{NAME,OPEN_NEW_WINDOW,WINDOW_ID,PAGE_DATA{SELECTED_TAB{TAB_NAME}},PAGE_HEADER{NAME,the versions},PAGE_BODY{ENTRIES,HEADER_PANEL,CONTENT_PANEL,LEFT_PANEL,RIGHT_PANEL}} with the parts whose version changed; nothing for a nick without a page |
 * | SAY{CHANNEL_NAME,"/w nick"} (the nick list) | PAGE of nick, all its parts, for a new page window |
 * | PAGE_EXIT{PAGE_NAME} | nothing: the page is no longer open for the user (openPages) |
 * | SAY "/quit", "/go channel" | the leave (and the join of the other channel) |
 * | SAY "/w nick" (a click on a nick), "/serverpp nick" | DETAIL{CHANNEL_NAME,HEADING,BODY_TEXT,ITEM{TEXT,ITEM_COUNT}} and DETAIL_LEVEL_CHANGE{CHANNEL_NAME,LEVEL}, the info card of the nick; a LINE about the nick |
 * | SAY "/admincall help", "/admincall -", "/m", "/m a" (the window's buttons) | a LINE from "***" to the sender |
 * | SAY "/lock text", "/unlock" | LOCK{CHANNEL_NAME,TEXT} (the session-end lock), UNLOCK{CHANNEL_NAME} to the sender |
 * | SAY "/overlay add key text", "/overlay remove key", "/overlay clear" | OVERLAY_ADD/_REMOVE/_CLEAR{TARGET,TARGETS{TARGET list},NAME,TEXT} to the channel, TARGET the channel |
 * | JOIN (see above) | also BUTTON_BAR{CHANNEL_NAME,BUTTON[TEXT,LABEL,COMMAND,ALIGNMENT] list,BUTTON_ROW[BUTTON,PROGRESS_VALUE,PROGRESS_DURATION,PROGRESS_TOTAL] list} to the joiner |
 * | SAY "/spiele" | EXTRA_LIST{CHANNEL_NAME,MEMBER list,COMMAND list} to the sender: the games; a click ("m") on one sends "/spiel name" (answered by a LINE), the extra button ("x") "/spiele" again |
 * | SAY "/spiel name" (a game of "/spiele" whose server's port the server was given) | OPEN_GAME{CHANNEL_NAME,GAME_CLASS,GAME_ID,GAME_PORT} to everyone in the channel: the client opens the game's module for the room |
 * | WINDOW_STATE{CHANNEL_NAME,ROWS,WIDTH,HEIGHT,POS_X,POS_Y} (a channel window closed) | nothing; the server keeps and prints it |
 *
 * The names stand in table D (AppController holds them); the tree below defines their fields.
 * To add a message: add its names to table D, its definition to ELEMENTS, and its handler with on().
 */
public class CommunityServer implements MessageServer.Handler
{
	/** What the server does with the messages of one name from a user. */
	public interface Request
	{
		void handle(User user, ConfigNode message) throws IOException;
	}

	/** One connection, and the nick once it has logged in. */
	public static final class User
	{
		public final MessageServer.Client client;
		public String nick;

		User(MessageServer.Client client)
		{
			this.client = client;
		}
	}

	private static String name(int offset)
	{
		return StringDecoder.decode(offset);
	}

	private static String t(int offset)
	{
		return StringTable.get(offset);
	}

	/** The setting types the server sends: int settings, then string settings. */
	private static final String[] INT_TYPES = { name(1072), name(1100), name(1136), name(1161), name(1186), name(1211),
		name(31164), name(31178), name(31193), name(31212), name(31237), name(31258), name(31277) };
	private static final String[] STRING_TYPES = { name(31299), name(31318), name(31333), name(31348), name(31362) };

	/**
	 * The elements after the handshake's: the name, then a value type (1 boolean, 3 short, 4 int,
	 * 9 string; 0 an enum with its values after it), or the names of its fields, "*" before a list.
	 */
	private static final String[][] ELEMENTS = {
		{ AppController.LOGIN, AppController.NICK, AppController.PASSWORD },
		{ AppController.NICK, "9" },
		{ AppController.PASSWORD, "9" },
		{ AppController.LOGIN_OK, AppController.NICK },
		{ AppController.LOGIN_FAILED, AppController.REASON },
		{ AppController.REASON, "9" },
		{ AppController.CHANNEL_LIST, "*" + AppController.CHANNEL },
		{ AppController.CHANNEL, AppController.CHANNEL_NAME, AppController.USERS },
		{ AppController.CHANNEL_NAME, "9" },
		{ AppController.USERS, "4" },
		{ AppController.JOIN, AppController.CHANNEL_NAME },
		{ AppController.JOINED, AppController.CHANNEL_NAME, AppController.NICK, "*" + AppController.MEMBER },
		{ AppController.MEMBER, "9" },
		{ AppController.LEAVE, AppController.CHANNEL_NAME },
		{ AppController.LEFT, AppController.CHANNEL_NAME, AppController.NICK },
		{ AppController.SAY, AppController.CHANNEL_NAME, AppController.TEXT },
		{ AppController.LINE, AppController.CHANNEL_NAME, AppController.NICK, AppController.TEXT, AppController.PRIVATE },
		{ AppController.PRIVATE, "1" },
		{ AppController.TEXT, "9" },
		{ AppController.GET_SETTINGS },
		{ AppController.SETTINGS, "*" + name(1609), "*" + name(1633) },
		{ name(1609), name(1050), name(1252) },
		join(new String[] { name(1050), "0" }, INT_TYPES),
		{ name(1252), "4" },
		{ name(1633), name(1571), name(1596) },
		join(new String[] { name(1571), "0" }, STRING_TYPES),
		{ name(1596), "9" },
		{ AppController.TEXTS, "*" + AppController.STRING },
		{ AppController.STRING, AppController.TEXT_ID, AppController.TEXT },
		{ AppController.TEXT_ID, "3" },
		{ AppController.STRING_REQUEST, "*" + AppController.TEXT_ID },
		{ AppController.STRING_REPLY, "*" + AppController.STRING },
		// the pages (table D names at the offsets of WindowRegistry, MapProfileStore and NavigationFrame, table T
		// names at those of SkinDescriptor)
		{ name(17187), name(1917), name(17198), AppController.SELECTED_TAB, name(16380), name(17167), name(17217), name(17285) },
		{ name(1917), "9" },
		{ name(17198), "1" },
		{ AppController.SELECTED_TAB, AppController.TAB_NAME },
		{ AppController.TAB_NAME, "9" },
		{ name(16380), name(16393), name(16410), name(16423), name(16438), name(16457), name(16478) },
		{ name(16393), "1" },
		{ name(16410), "4" },
		{ name(16423), "4" },
		{ name(16438), "4" },
		{ name(16457), "4" },
		{ name(16478), "4" },
		{ name(17167), "4" },
		{ name(17217), "0", name(17243), name(17262), name(17271) },
		{ name(17285), "9" },
		{ AppController.PAGE, name(1917), name(15920), name(17167), AppController.PAGE_DATA, t(8289), t(8109) },
		{ name(15920), "1" },
		{ AppController.PAGE_DATA, AppController.SELECTED_TAB },
		{ t(8289), name(1917), t(8308), t(8321), t(8336), t(8355), t(8376) },
		{ t(8308), "4" },
		{ t(8321), "4" },
		{ t(8336), "4" },
		{ t(8355), "4" },
		{ t(8376), "4" },
		{ t(8109), t(8120), t(8141), t(8179), t(8199), t(8267) },
		{ t(8120), "*" + t(8128) },
		{ t(8128), "9" },
		{ t(8141), "*" + t(645) },
		{ t(8179), "*" + t(645) },
		{ t(8199), "*" + t(645) },
		{ t(8267), "*" + t(645) },
		{ t(645), AppController.TEXT, AppController.TEXT_SIZE, AppController.CAPTION },
		{ AppController.TEXT_SIZE, "4" },
		{ AppController.CAPTION, "9" },
		{ name(3769), t(2382) },
		{ t(2382), "9" },
		// the channel window's messages
		{ AppController.WINDOW_STATE, AppController.CHANNEL_NAME, AppController.ROWS, AppController.WIDTH,
			AppController.HEIGHT, AppController.POS_X, AppController.POS_Y },
		{ AppController.ROWS, "4" },
		{ AppController.WIDTH, "4" },
		{ AppController.HEIGHT, "4" },
		{ AppController.POS_X, "4" },
		{ AppController.POS_Y, "4" },
		{ AppController.DETAIL, AppController.CHANNEL_NAME, AppController.HEADING, AppController.BODY_TEXT, AppController.ITEM },
		{ AppController.DETAIL_LEVEL_CHANGE, AppController.CHANNEL_NAME, AppController.LEVEL },
		{ AppController.DETAIL_UPDATE, AppController.CHANNEL_NAME, AppController.HEADING, AppController.BODY_TEXT },
		{ AppController.HEADING, "9" },
		{ AppController.BODY_TEXT, "9" },
		{ AppController.LEVEL, "4" },
		{ AppController.ITEM, AppController.TEXT, AppController.ITEM_COUNT },
		{ AppController.ITEM_COUNT, "4" },
		{ AppController.BUTTON_BAR, AppController.CHANNEL_NAME, "*" + AppController.BUTTON, "*" + AppController.BUTTON_ROW },
		{ AppController.BUTTON, AppController.TEXT, AppController.LABEL, AppController.COMMAND, AppController.ALIGNMENT },
		{ AppController.LABEL, "9" },
		{ AppController.COMMAND, "9" },
		{ AppController.ALIGNMENT, "0", name(32355), AppController.RIGHT },
		{ AppController.BUTTON_ROW, AppController.BUTTON, AppController.PROGRESS_VALUE, AppController.PROGRESS_DURATION,
			AppController.PROGRESS_TOTAL },
		{ AppController.PROGRESS_VALUE, "4" },
		{ AppController.PROGRESS_DURATION, "4" },
		{ AppController.PROGRESS_TOTAL, "4" },
		{ AppController.LOCK, AppController.CHANNEL_NAME, AppController.TEXT },
		{ AppController.UNLOCK, AppController.CHANNEL_NAME },
		{ AppController.OVERLAY_ADD, AppController.TARGET, AppController.TARGETS, AppController.KEY, AppController.TEXT },
		{ AppController.OVERLAY_REMOVE, AppController.TARGET, AppController.TARGETS, AppController.KEY },
		{ AppController.OVERLAY_CLEAR, AppController.TARGET, AppController.TARGETS },
		{ AppController.TARGET, "9" },
		{ AppController.TARGETS, "*" + AppController.TARGET },
		{ AppController.KEY, "9" },
		{ AppController.EXTRA_LIST, AppController.CHANNEL_NAME, "*" + AppController.MEMBER, "*" + AppController.COMMAND },
		// the games a room opens
		{ AppController.OPEN_GAME, AppController.CHANNEL_NAME, AppController.GAME_CLASS, AppController.GAME_ID, AppController.GAME_PORT },
		{ AppController.GAME_CLASS, "9" },
		{ AppController.GAME_ID, "9" },
		{ AppController.GAME_PORT, "4" },
	};

	/** The server's tree string: the handshake (ids 20 to 24), then ELEMENTS; its hash is that of the rest. */
	public static final String TREE = tree();

	/** The texts of the client's getMessage and of the string references, by id. */
	private static final Map<Integer, String> TEXTS = new LinkedHashMap<>();
	static
	{
		TEXTS.put(69, "Die Verbindung ist beendet.");
		TEXTS.put(71, " - Plauderwelt - ");
		TEXTS.put(72, "Kanal ");
		TEXTS.put(73, "Ausblenden");
		TEXTS.put(74, "Übernehmen");
		TEXTS.put(111, "Schließen");
		TEXTS.put(118, "Schließen");
		TEXTS.put(300, "Willkommen in der Plauderwelt");
		// the channel window's texts: its alerts, the away and busy modes, a line too long, the card's level
		TEXTS.put(17, "NAME hat dich erwähnt");
		TEXTS.put(20, "Private Nachricht von NAME");
		TEXTS.put(50, "Du bist jetzt abwesend.");
		TEXTS.put(51, "Du bist wieder da.");
		TEXTS.put(52, "Du bist jetzt beschäftigt.");
		TEXTS.put(80, "Stufe ");
		// the game windows' texts: leaving, the game server's dialogs
		TEXTS.put(119, "Spiel verlassen");
		TEXTS.put(120, "Spielserver");
		TEXTS.put(121, "Verbinde...");
		TEXTS.put(122, "Anmeldung fehlgeschlagen");
	}

	private final MessageServer server;
	private final Map<String, Request> handlers = new HashMap<>();
	private final Map<MessageServer.Client, User> users = new HashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final List<String> registered = new ArrayList<>();
	private final Map<String, List<User>> channels = new LinkedHashMap<>();

	public CommunityServer(int port, String... channelNames) throws IOException
	{
		server = new MessageServer(port, TREE, this);
		for (String channel : channelNames)
			channels.put(channel, new ArrayList<>());
		on(AppController.LOGIN, this::login);
		on(AppController.GET_SETTINGS, this::settings);
		on(AppController.STRING_REQUEST, this::strings);
		on(AppController.JOIN, this::join);
		on(AppController.LEAVE, (user, message) -> leave(user, message.getString(AppController.CHANNEL_NAME)));
		on(AppController.SAY, this::say);
		on(AppController.WINDOW_STATE, this::windowState);
		on(name(17187), this::page);
		on(name(3769), (user, message) -> closePage(user, message.getString(t(2382))));
		// "/w nick" (the channel window's nick list) also sends nick's page, which opens a page window
		Request say = handlers.get(AppController.SAY);
		on(AppController.SAY, (user, message) -> {
			String text = message.getString(AppController.TEXT);
			if (text.startsWith(name(4770)))
				sendPage(user, text.substring(name(4770).length()).trim(), TABS[0], -1, null);
			say.handle(user, message);
		});
	}

	/**
	 * Usage: CommunityServer [port [channels...] [game=port...]] (defaults: 4711, Lobby, Flirt, Plauderecke), e.g.
	 * "4711 Lobby RalleDor=2711 TelvoTia=2712": the games' servers listen on those ports.
	 */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4711;
		List<String> names = new ArrayList<>();
		Map<String, Integer> games = new HashMap<>();
		for (int i = 1; i < args.length; i++)
			if (args[i].indexOf('=') > 0)
				games.put(args[i].substring(0, args[i].indexOf('=')), Integer.valueOf(args[i].substring(args[i].indexOf('=') + 1)));
			else
				names.add(args[i]);
		String[] channels = !names.isEmpty() ? names.toArray(new String[0]) : new String[] { "Lobby", "Flirt", "Plauderecke" };
		CommunityServer server = new CommunityServer(port, channels);
		games.forEach(server::setGamePort);
		System.out.println("community server on 127.0.0.1:" + server.getPort());
		server.run();
	}

	private static String[] join(String[] head, String[] tail)
	{
		String[] all = java.util.Arrays.copyOf(head, head.length + tail.length);
		System.arraycopy(tail, 0, all, head.length, tail.length);
		return all;
	}

	private static String tree()
	{
		List<String> names = new ArrayList<>(List.of(AppController.HANDSHAKE.split(";")));
		for (String[] element : ELEMENTS)
			names.add(element[0]);
		StringBuilder body = new StringBuilder(String.join(";", names)).append(";;").append(AppController.HANDSHAKE_DEFINITIONS);
		StringBuilder enums = new StringBuilder(":");
		for (String[] element : ELEMENTS)
		{
			if (element.length > 1 && element[1].equals("0"))
			{
				body.append("0;");
				for (int i = 2; i < element.length; i++)
					enums.append(element[i]).append(';');
				enums.append(';');
			}
			else
				for (int i = 1; i < element.length; i++)
				{
					String field = element[i];
					if (Character.isDigit(field.charAt(0)))
						body.append(field).append(';');
					else if (field.startsWith("*"))
						body.append("11;").append(20 + names.indexOf(field.substring(1))).append(";12;");
					else
						body.append(20 + names.indexOf(field)).append(';');
				}
			body.append(';');
		}
		String rest = "20;" + body + enums;
		return Math.abs((long) rest.hashCode()) + ";" + rest;
	}

	public int getPort()
	{
		return server.getPort();
	}

	public void run()
	{
		server.run();
	}

	public void close() throws IOException
	{
		server.close();
	}

	/** Sets the handler of the messages of that name. */
	public void on(String name, Request request)
	{
		handlers.put(name, request);
	}

	public void received(MessageServer.Client client, ConfigNode message)
	{
		User user;
		synchronized (this)
		{
			user = users.computeIfAbsent(client, User::new);
		}
		Request request = handlers.get(message.getName());
		if (request == null || user.nick == null && !message.hasFlag(AppController.LOGIN))
			return;
		try
		{
			synchronized (this)
			{
				request.handle(user, message);
			}
		}
		catch (IOException e)
		{
			System.out.println(user.nick + ": " + e);
		}
	}

	public synchronized void left(MessageServer.Client client)
	{
		User user = users.remove(client);
		if (user == null || user.nick == null)
			return;
		for (String channel : new ArrayList<>(channels.keySet()))
			if (channels.get(channel).contains(user))
				leave(user, channel);
		System.out.println(user.nick + " left");
	}

	private ConfigNode create(String name)
	{
		return server.createNode(name);
	}

	/** Sends a message, leaving out a user whose connection broke (its reader sees it leave). */
	private static void send(User user, ConfigNode message)
	{
		try
		{
			user.client.send(message);
		}
		catch (IOException e)
		{
			// the connection's reader ends it
		}
	}

	private void login(User user, ConfigNode message) throws IOException
	{
		String nick = message.getString(AppController.NICK).trim();
		String password = message.getString(AppController.PASSWORD);
		String refusal = null;
		if (nick.isEmpty())
			refusal = "Kein Nickname angegeben";
		else if (passwords.containsKey(nick) && !passwords.get(nick).equals(password))
			refusal = "Falsches Passwort";
		else if (users.values().stream().anyMatch(other -> nick.equals(other.nick)))
			refusal = nick + " ist schon angemeldet";
		if (refusal != null)
		{
			ConfigNode failed = create(AppController.LOGIN_FAILED);
			failed.putString(AppController.REASON, refusal);
			user.client.send(failed);
			System.out.println(nick + " refused: " + refusal);
			return;
		}
		if (passwords.putIfAbsent(nick, password) == null)
			registered.add(nick);
		user.nick = nick;
		ConfigNode ok = create(AppController.LOGIN_OK);
		ok.putString(AppController.NICK, nick);
		user.client.send(ok);
		ConfigNode texts = create(AppController.TEXTS);
		for (Map.Entry<Integer, String> text : TEXTS.entrySet())
			string(texts, text.getKey(), text.getValue());
		user.client.send(texts);
		user.client.send(channelList());
		System.out.println(nick + " logged in");
	}

	private static void string(ConfigNode message, int id, String text)
	{
		ConfigNode string = message.createNode(AppController.STRING);
		string.put(AppController.TEXT_ID, Short.valueOf((short) id));
		string.putString(AppController.TEXT, text);
	}

	private ConfigNode channelList()
	{
		ConfigNode list = create(AppController.CHANNEL_LIST);
		for (Map.Entry<String, List<User>> channel : channels.entrySet())
		{
			ConfigNode item = list.createNode(AppController.CHANNEL);
			item.putString(AppController.CHANNEL_NAME, channel.getKey());
			item.putInt(AppController.USERS, channel.getValue().size());
		}
		return list;
	}

	private void sendChannelList()
	{
		ConfigNode list = channelList();
		for (User user : users.values())
			if (user.nick != null)
				send(user, list);
	}

	/** The user's settings: the user's number, and the overlay style of the channels. */
	private void settings(User user, ConfigNode message) throws IOException
	{
		ConfigNode settings = create(AppController.SETTINGS);
		int[] ints = { registered.indexOf(user.nick) + 1, 15000, registered.size(), 0, 1, 30000, 220, 24, 16, 4, 8, 8, 8 };
		for (int i = 0; i < ints.length; i++)
		{
			ConfigNode setting = settings.createNode(name(1609));
			setting.put(name(1050), INT_TYPES[i]);
			setting.putInt(name(1252), ints[i]);
		}
		String[] strings = { "255,255,0", "overlay", "", "", "" };
		for (int i = 0; i < strings.length; i++)
		{
			ConfigNode setting = settings.createNode(name(1633));
			setting.put(name(1571), STRING_TYPES[i]);
			setting.putString(name(1596), strings[i]);
		}
		user.client.send(settings);
	}

	/** The texts of the ids asked for; an id the server has no text for gets its number. */
	private void strings(User user, ConfigNode message) throws IOException
	{
		ConfigNode reply = create(AppController.STRING_REPLY);
		for (Object id : message.getList(AppController.TEXT_ID))
		{
			int number = ((Number) id).intValue();
			string(reply, number, TEXTS.getOrDefault(number, "#" + number));
		}
		user.client.send(reply);
	}

	private void join(User user, ConfigNode message)
	{
		String channel = message.getString(AppController.CHANNEL_NAME);
		if (!channels.containsKey(channel))
			channel = channels.keySet().iterator().next();
		List<User> members = channels.get(channel);
		if (members.contains(user))
			return;
		members.add(user);
		ConfigNode joined = create(AppController.JOINED);
		joined.putString(AppController.CHANNEL_NAME, channel);
		joined.putString(AppController.NICK, user.nick);
		for (User member : members)
			joined.add(AppController.MEMBER, member.nick);
		for (User member : members)
			send(member, joined);
		sendChannelList();
		send(user, buttonBar(channel));
		System.out.println(user.nick + " joined " + channel);
	}

	private void leave(User user, String channel)
	{
		List<User> members = channels.get(channel);
		if (members == null || !members.remove(user))
			return;
		ConfigNode left = create(AppController.LEFT);
		left.putString(AppController.CHANNEL_NAME, channel);
		left.putString(AppController.NICK, user.nick);
		send(user, left);
		for (User member : members)
			send(member, left);
		sendChannelList();
		System.out.println(user.nick + " left " + channel);
	}

	/** A line to the channel, or with "/p a,b:" to the named nicks and the sender only. */
	private void say(User user, ConfigNode message)
	{
		String channel = message.getString(AppController.CHANNEL_NAME);
		String text = message.getString(AppController.TEXT);
		List<User> members = channels.get(channel);
		if (members == null || !members.contains(user))
			return;
		if (text.startsWith("/") && command(user, channel, text))
			return;
		List<User> to = members;
		boolean personal = text.startsWith(name(2239)) && text.indexOf(':') > 0;
		if (personal)
		{
			List<String> nicks = List.of(text.substring(name(2239).length(), text.indexOf(':')).split(","));
			text = text.substring(text.indexOf(':') + 1);
			to = new ArrayList<>();
			for (User other : users.values())
				if (other == user || nicks.contains(other.nick))
					to.add(other);
		}
		ConfigNode line = create(AppController.LINE);
		line.putString(AppController.CHANNEL_NAME, channel);
		line.putString(AppController.NICK, user.nick);
		line.putString(AppController.TEXT, text);
		line.put(AppController.PRIVATE, Boolean.valueOf(personal));
		for (User member : to)
			send(member, line);
	}

	// ---- the users' pages: the page window asks for a page with the versions of the parts it has, and the server
	// answers with those whose version changed ----

	/** The tabs of every page ("parent/sub" is a sub-item of parent). */
	private static final String[] TABS = { "Profil", "Freunde", "Fotos", "Fotos/Urlaub" };

	/** A user's page: the text of each part (the tab list, header, left, right, and each tab's content) and its version. */
	private static final class Page
	{
		final Map<String, String> texts = new HashMap<>();
		final Map<String, Integer> versions = new HashMap<>();
		final Map<String, String> captions = new HashMap<>();
		static int lastVersion;

		/**
		 * Sets the text of a part; it gets a new version when the text changed. The versions count across all pages,
		 * since the page window tells what it shows from the versions alone.
		 */
		void set(String part, String text)
		{
			if (!text.equals(texts.put(part, text)))
				versions.put(part, ++lastVersion);
		}

		int version(String part)
		{
			return versions.getOrDefault(part, 0);
		}
	}

	/** The pages by nick; each registered nick has one. */
	private final Map<String, Page> pages = new HashMap<>();
	/** The pages each user has open in a page window. */
	private final Map<User, List<String>> viewing = new HashMap<>();

	/** The pages a user has open (the ones asked for and not closed). */
	public synchronized List<String> openPages(String nick)
	{
		for (Map.Entry<User, List<String>> entry : viewing.entrySet())
			if (nick.equals(entry.getKey().nick) && users.containsValue(entry.getKey()))
				return new ArrayList<>(entry.getValue());
		return new ArrayList<>();
	}

	/** The page of a registered nick, its parts as the members and their channels are now; null for another name. */
	private Page page(String nick)
	{
		if (!registered.contains(nick))
			return null;
		Page page = pages.computeIfAbsent(nick, n -> new Page());
		page.set("list", String.join(";", TABS));
		page.set("header", "Die Seite von " + nick);
		StringBuilder members = new StringBuilder("Mitglieder:");
		for (String member : registered)
			if (!member.equals(nick))
				members.append("#\u00b0>").append(member).append('|').append(name(25535)).append(member).append("<\u00b0");
		page.set("left", members.toString());
		StringBuilder where = new StringBuilder();
		for (Map.Entry<String, List<User>> channel : channels.entrySet())
			for (User member : channel.getValue())
				if (nick.equals(member.nick))
					where.append(where.length() == 0 ? "" : ", ").append(channel.getKey());
		boolean online = users.values().stream().anyMatch(user -> nick.equals(user.nick));
		page.set("right", nick + (online ? " ist online" + (where.length() > 0 ? "#in " + where : "") : " ist offline"));
		page.set("Profil", "Hallo, ich bin " + nick + ".#Mitglied Nummer " + (registered.indexOf(nick) + 1));
		page.set("Freunde", members.toString().replace("Mitglieder:", "Freunde:"));
		page.captions.put("Freunde", registered.get(registered.size() - 1));
		page.set("Fotos", "Noch keine Fotos.");
		page.set("Fotos/Urlaub", "Urlaubsfotos von " + nick);
		return page;
	}

	/**
	 * GET_PAGE{NAME,IS_TAB,SELECTED_TAB{TAB_NAME},VERSIONS{KNOWN,LIST_VER,...},WINDOW_ID,WINDOW_MODE,CURRENT_PAGE}:
	 * PAGE{NAME,OPEN_NEW_WINDOW,WINDOW_ID,PAGE_DATA{SELECTED_TAB},PAGE_HEADER{NAME and the versions},PAGE_BODY} with
	 * the parts whose version differs from the one asked with (all when KNOWN is not set) and the tab asked for, or the
	 * first; nothing for a name that has no page.
	 */
	private void page(User user, ConfigNode request) throws IOException
	{
		ConfigNode versions = request.getNode(name(16380));
		sendPage(user, request.getString(name(1917)), request.getNode(AppController.SELECTED_TAB).getString(AppController.TAB_NAME),
			request.getInt(name(17167)), versions.getFlag(name(16393)) ? versions : null);
	}

	/** Sends the page of nick for that window (-1: a new one) with the parts whose version differs from the known ones (all without). */
	private void sendPage(User user, String nick, String tab, int window, ConfigNode versions) throws IOException
	{
		Page page = page(nick);
		if (page == null)
		{
			System.out.println(user.nick + " asked for the page of " + nick + ", which does not exist");
			return;
		}
		viewing.computeIfAbsent(user, u -> new ArrayList<>()).remove(nick);
		viewing.get(user).add(nick);
		if (!List.of(TABS).contains(tab))
			tab = TABS[0];
		ConfigNode reply = create(AppController.PAGE);
		reply.putString(name(1917), nick);
		reply.putInt(name(17167), window);
		reply.put(name(15920), Boolean.valueOf(window < 0));
		reply.createNode(AppController.PAGE_DATA).createNode(AppController.SELECTED_TAB).putString(AppController.TAB_NAME, tab);
		ConfigNode header = reply.createNode(t(8289));
		header.putString(name(1917), nick);
		ConfigNode body = reply.createNode(t(8109));
		String[][] parts = { { "list", name(16410), t(8308), t(8120) }, { "header", name(16423), t(8321), t(8141) },
			{ tab, name(16457), t(8336), t(8179) }, { "left", name(16438), t(8355), t(8199) },
			{ "right", name(16478), t(8376), t(8267) } };
		List<String> sent = new ArrayList<>();
		for (String[] part : parts)
		{
			int version = page.version(part[0]);
			header.putInt(part[2], version);
			ConfigNode node = body.createNode(part[3]);
			if (versions != null && versions.getInt(part[1]) == version)
				continue;
			sent.add(part[0]);
			if (part[0].equals("list"))
			{
				for (String key : TABS)
					node.add(t(8128), key);
				continue;
			}
			ConfigNode content = node.createNode(t(645));
			content.putString(AppController.TEXT, page.texts.get(part[0]));
			content.putInt(AppController.TEXT_SIZE, part[0].equals("header") ? 16 : 12);
			content.putString(AppController.CAPTION, page.captions.getOrDefault(part[0], ""));
		}
		user.client.send(reply);
		System.out.println(user.nick + " got the page of " + nick + " (" + tab + "): " + String.join(", ", sent));
	}

	/** PAGE_EXIT{PAGE_NAME}: the user's page window left that page. */
	private void closePage(User user, String nick)
	{
		List<String> open = viewing.get(user);
		if (open != null && open.remove(nick))
			System.out.println(user.nick + " closed the page of " + nick);
	}

	// the channel window's commands and messages

	/** The states of the closed channel windows, by nick and channel ("Anna/Lobby"): rows, width, height, x, y. */
	private final Map<String, int[]> windowStates = new HashMap<>();

	/** A command the server takes itself (true), or a line for the channel. */
	private boolean command(User user, String channel, String text)
	{
		String[] words = text.split(" ", 3);
		System.out.println(user.nick + " in " + channel + ": " + text);
		String argument = text.indexOf(' ') > 0 ? text.substring(text.indexOf(' ') + 1) : "";
		switch (words[0])
		{
			case "/quit":
				leave(user, channel);
				return true;
			case "/go":
				if (channels.containsKey(argument) && !argument.equals(channel))
				{
					leave(user, channel);
					ConfigNode join = create(AppController.JOIN);
					join.putString(AppController.CHANNEL_NAME, argument);
					join(user, join);
				}
				return true;
			case "/w":
				card(user, channel, argument);
				return true;
			case "/serverpp":
				info(user, channel, "Profil von " + argument + ": Mitglied Nr. " + (registered.indexOf(argument) + 1));
				return true;
			case "/admincall":
				info(user, channel, argument.equals("help") ? "Ein Helfer ist gerufen." : "Der Notruf ist abgesetzt.");
				return true;
			case "/m":
				info(user, channel, argument.equals("a") ? "Alle Nachrichten sind gelesen." : "Keine neuen Nachrichten.");
				return true;
			case "/lock":
				ConfigNode lock = create(AppController.LOCK);
				lock.putString(AppController.CHANNEL_NAME, channel);
				lock.putString(AppController.TEXT, argument);
				send(user, lock);
				return true;
			case "/unlock":
				ConfigNode unlock = create(AppController.UNLOCK);
				unlock.putString(AppController.CHANNEL_NAME, channel);
				send(user, unlock);
				return true;
			case "/spiele":
				ConfigNode games = create(AppController.EXTRA_LIST);
				games.putString(AppController.CHANNEL_NAME, channel);
				for (String game : GAMES.keySet())
					games.add(AppController.MEMBER, game);
				games.add(AppController.COMMAND, "m/spiel ");
				games.add(AppController.COMMAND, "x/spiele");
				send(user, games);
				return true;
			case "/spiel":
				if (gamePorts.containsKey(argument))
					openGame(channel, argument);
				else
					info(user, channel, argument + " startet gleich.");
				return true;
			case "/overlay":
				String what = words.length > 1 ? words[1] : "";
				String name = what.equals("add") ? AppController.OVERLAY_ADD : what.equals("remove") ? AppController.OVERLAY_REMOVE
					: what.equals("clear") ? AppController.OVERLAY_CLEAR : null;
				if (name == null)
					return false;
				ConfigNode overlay = create(name);
				overlay.putString(AppController.TARGET, channel);
				String rest = words.length > 2 ? words[2] : "";
				if (!what.equals("clear"))
					overlay.putString(AppController.KEY, rest.split(" ", 2)[0]);
				if (what.equals("add"))
					overlay.putString(AppController.TEXT, rest.indexOf(' ') > 0 ? rest.substring(rest.indexOf(' ') + 1) : rest);
				for (User member : channels.get(channel))
					send(member, overlay);
				return true;
			default:
				return false;
		}
	}

	/** A line from "***" to the user only. */
	private void info(User user, String channel, String text)
	{
		ConfigNode line = create(AppController.LINE);
		line.putString(AppController.CHANNEL_NAME, channel);
		line.putString(AppController.NICK, "***");
		line.putString(AppController.TEXT, text);
		send(user, line);
	}

	/** The info card of a nick: the channels it is in, its number as level. */
	private void card(User user, String channel, String nick)
	{
		List<String> in = new ArrayList<>();
		for (Map.Entry<String, List<User>> entry : channels.entrySet())
			for (User member : entry.getValue())
				if (nick.equals(member.nick))
					in.add(entry.getKey());
		ConfigNode detail = create(AppController.DETAIL);
		detail.putString(AppController.CHANNEL_NAME, channel);
		detail.putString(AppController.HEADING, nick);
		detail.putString(AppController.BODY_TEXT, in.isEmpty() ? "nicht online" : "online in " + String.join(", ", in));
		ConfigNode item = detail.createNode(AppController.ITEM);
		item.putString(AppController.TEXT, "Kanäle");
		item.putInt(AppController.ITEM_COUNT, in.size());
		send(user, detail);
		ConfigNode level = create(AppController.DETAIL_LEVEL_CHANGE);
		level.putString(AppController.CHANNEL_NAME, channel);
		level.putInt(AppController.LEVEL, registered.indexOf(nick) + 1);
		send(user, level);
	}

	/** The channel's button bar: help and mail on the left, the lobby on the right, a round with its time. */
	private ConfigNode buttonBar(String channel)
	{
		ConfigNode bar = create(AppController.BUTTON_BAR);
		bar.putString(AppController.CHANNEL_NAME, channel);
		button(bar.createNode(AppController.BUTTON), "Hilfe", "Einen Helfer rufen", "/admincall help", false);
		button(bar.createNode(AppController.BUTTON), "Post", "Nachrichten abrufen", "/m", false);
		String lobby = channels.keySet().iterator().next();
		button(bar.createNode(AppController.BUTTON), lobby, "In die " + lobby, "/go " + lobby, true);
		ConfigNode row = bar.createNode(AppController.BUTTON_ROW);
		button(row.createNode(AppController.BUTTON), "Runde", "Die laufende Runde", "/serverpp Runde", false);
		row.putInt(AppController.PROGRESS_VALUE, 1);
		row.putInt(AppController.PROGRESS_DURATION, 45000);
		row.putInt(AppController.PROGRESS_TOTAL, 60000);
		return bar;
	}

	private static void button(ConfigNode button, String text, String label, String command, boolean right)
	{
		button.putString(AppController.TEXT, text);
		button.putString(AppController.LABEL, label);
		button.putString(AppController.COMMAND, command);
		button.put(AppController.ALIGNMENT, right ? AppController.RIGHT : name(32355));
	}

	private void windowState(User user, ConfigNode message)
	{
		String channel = message.getString(AppController.CHANNEL_NAME);
		int[] state = { message.getInt(AppController.ROWS), message.getInt(AppController.WIDTH), message.getInt(AppController.HEIGHT),
			message.getInt(AppController.POS_X), message.getInt(AppController.POS_Y) };
		windowStates.put(user.nick + "/" + channel, state);
		System.out.println(user.nick + " closed " + channel + ": " + java.util.Arrays.toString(state));
	}

	// the games: "/spiel name" opens a game whose server's port the server was given in the whole channel

	/** The games of "/spiele" and the class of each one's module. */
	private static final Map<String, String> GAMES = new LinkedHashMap<>();
	static
	{
		GAMES.put("RalleDor", "ralledor.RalleDorModule");
		GAMES.put("TelvoTia", "telvotia.TelvoTiaModule");
	}

	/** The port of each game's server (on this host). */
	private final Map<String, Integer> gamePorts = new HashMap<>();

	/** The game of that name is played on the server at that port of this host. */
	public synchronized void setGamePort(String game, int port)
	{
		gamePorts.put(game, Integer.valueOf(port));
	}

	/** OPEN_GAME of the game to everyone in the channel. */
	private void openGame(String channel, String game)
	{
		ConfigNode open = create(AppController.OPEN_GAME);
		open.putString(AppController.CHANNEL_NAME, channel);
		open.putString(AppController.GAME_CLASS, GAMES.get(game));
		open.putString(AppController.GAME_ID, game);
		open.putInt(AppController.GAME_PORT, gamePorts.get(game).intValue());
		for (User member : channels.get(channel))
			send(member, open);
		System.out.println("opens " + game + " in " + channel + " on port " + gamePorts.get(game));
	}

	/** The state the window of that nick and channel reported when it closed, or null. */
	public synchronized int[] windowState(String nick, String channel)
	{
		return windowStates.get(nick + "/" + channel);
	}
}
