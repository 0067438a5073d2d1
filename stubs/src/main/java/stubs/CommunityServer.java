package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.AppController;
import unnamed.ConfigNode;
import unnamed.NumberCardHandler;
import unnamed.PageWindow;
import unnamed.StringDecoder;
import unnamed.StringTable;

/**
 * Stand-in for the community server that the client (Start, AppController) talks to; the real
 * one is not to be had. It listens on 127.0.0.1 through MessageServer, sends its tree with
 * CHANGE_PROTOCOL and answers each message by the handler of its name, from what the clients sent:
 *
 * | the client sends | the server answers |
 * |---|---|
 * | (the handshake) | CHANNEL_LIST, so that the web page's suggested channel is known before the login |
 * | LOGIN{NICK,PASSWORD} | LOGIN_OK{NICK}, TEXTS, CHANNEL_LIST; or LOGIN_FAILED{REASON}: an empty nick, another password than the nick's first login set, a nick already online on another connection |
 * | GET_SETTINGS | SETTINGS{INT_SETTINGS[type,value], STRING_SETTINGS[type,value]} (PRIMARY_ID: the user's number) |
 * | STRING_REQUEST{TEXT_ID list} | STRING_REPLY{STRING[TEXT_ID,TEXT] list} |
 * | JOIN{CHANNEL_NAME} (empty or unknown: the first channel) | JOINED{CHANNEL_NAME,NICK,MEMBER list} to everyone in the channel, CHANNEL_LIST to all |
 * | LEAVE{CHANNEL_NAME}, or the connection ends | LEFT{CHANNEL_NAME,NICK} to the channel and the leaver, CHANNEL_LIST to all |
 * | SAY{CHANNEL_NAME,TEXT} | LINE{CHANNEL_NAME,NICK,TEXT,PRIVATE,MEMBER list} to the channel; "/p a,b:text" only to a, b and the sender, MEMBER the addressees |
 * | (the console line "seite NICK KIND", or sendPage) | SERVER_PAGE{PAGE_KIND,PAGE_TITLE,PAGE_SPEC,PART[PART_NAME,PART_KIND,PART_IN,TEXT]}: KIND is liste, formular, kontrolle or statistik |
 * | (the console line "hinweis NICK TEXT", or addNotice) | NEW_NOTICES{NOTICE_COUNT}: the user's unread notices |
 * | GET_NOTICES | INFO{INFO_STATE}: 1 with unread notices, 0 with read ones, 2 without |
 * | OPEN_INFO{LABEL} | NOTICE{TEXT,NOTICE_TYPE} for each unread notice (type 1: important), which are read then |
 * | (the console line "auswahl NICK", or sendChoice) | CHOICE{CHOICE_KEY,ADD_BUDGET,REMOVE_BUDGET,ITEM_MAX,DROP_MAX,CHOICE_ITEM list}: the channels, each "|name=...|alt=... Mitglieder|" |
 * | STORE_CHOICES{CHOICE_KEY,PICK[TEXT,PICK_COUNT]} | kept (choices): each channel's votes, up for a pick, down for a drop |
 * | PAGE_ACTION{PAGE_KIND,PART_NAME,PART[PART_NAME,TEXT]} | liste, formular: kept (pageActions); kontrolle with an option ticked and "Auswahl ist gültig": PAGE_CHOICE{OPTION_GROUP,OPTION_ID,OPTION_NAME} |
 * | GET_PAGE{NAME,IS_TAB,SELECTED_TAB,VERSIONS{KNOWN,LIST_VER,TOP_VER,LEFT_VER,TAB_VER,RIGHT_VER},WINDOW_ID,WINDOW_MODE,CURRENT_PAGE} | PAGE{NAME,OPEN_NEW_WINDOW,WINDOW_ID,PAGE_DATA{SELECTED_TAB{TAB_NAME}},PAGE_HEADER{NAME,the versions},PAGE_BODY{ENTRIES,HEADER_PANEL,CONTENT_PANEL,LEFT_PANEL,RIGHT_PANEL}} with the parts whose version changed; nothing for a nick without a page |
 * | SAY{CHANNEL_NAME,"/w nick"} (the nick list) | PAGE of nick, all its parts, for a new page window |
 * | PAGE_EXIT{PAGE_NAME} | nothing: the page is no longer open for the user (openPages) |
 * | SAY "/quit", "/go channel" | the leave (and the join of the other channel) |
 * | SAY "/w nick" (a click on a nick), "/serverpp nick" | DETAIL{CHANNEL_NAME,HEADING,BODY_TEXT,ITEM{TEXT,ITEM_COUNT}} and DETAIL_LEVEL_CHANGE{CHANNEL_NAME,LEVEL}, the info card of the nick; a LINE about the nick |
 * | SAY "/admincall help", "/admincall -", "/m", "/m a" (the window's buttons), "/h game" (a game window's help) | a LINE from "***" to the sender |
 * | SAY "/abwesend", "/aw", "/beschäftigt", "/bs" (the away and busy modes) | nothing: the server takes them |
 * | SAY "/lock text", "/unlock", "/unlock nick" | LOCK{CHANNEL_NAME,TEXT} (the session-end lock) to the sender, UNLOCK{CHANNEL_NAME} and the channel's BUTTON_BAR to the sender or to nick in the channel (a locked window sends nothing) |
 * | SAY "/overlay add key text", "/overlay remove key", "/overlay clear" | OVERLAY_ADD/_REMOVE/_CLEAR{TARGET,TARGETS{TARGET list},NAME,TEXT} to the channel, TARGET the channel |
 * | JOIN (see above) | also BUTTON_BAR{CHANNEL_NAME,BUTTON[TEXT,LABEL,COMMAND,ALIGNMENT] list,BUTTON_ROW[BUTTON,PROGRESS_VALUE,PROGRESS_DURATION,PROGRESS_TOTAL] list} to the joiner |
 * | SAY "/spiele" | EXTRA_LIST{CHANNEL_NAME,MEMBER list,COMMAND list} to the sender: the games; a click ("m") on one sends "/spiel name" (answered by a LINE), the extra button ("x") "/spiele" again |
 * | SAY "/spiel name" (a game of "/spiele" whose server's port the server was given) | OPEN_GAME{CHANNEL_NAME,GAME_CLASS,GAME_ID,GAME_PORT} to everyone in the channel: the client opens the game's module for the room |
 * | WINDOW_STATE{CHANNEL_NAME,ROWS,WIDTH,HEIGHT,POS_X,POS_Y} (a channel window closed) | nothing; the server keeps and prints it |
 * | SAY "/bingo start [level]", "/bingo mark|claim|help|pattern ..." (NumberCardRound, one a channel) | BINGO_OPEN{GAME_ID,CHANNEL_NAME,GAME_NAME,LEVEL,NUMBER list,STATE list,PATTERN[WIDTH,TILE list,DONE] list,DRAWN list} to each user of the channel, then BINGO_DRAW{GAME_ID,DRAWN,COUNT} on a timer, BINGO_CELL{GAME_ID,CELL,NUMBER,STATE}, BINGO_PATTERNS, BINGO_LOG{GAME_ID,TEXT list}, BINGO_RESULT{GAME_ID,RESULT,TEXT,LABEL,COMMAND}, BINGO_CLOSE{GAME_ID} |
 * | JOIN of the search channel (AppController.SEARCH_CHANNEL, also by "/go") | also the criteria the user stored (SEARCH_CRITERIA), if any |
 * | MEMBER_SEARCH, SEARCH_RESULT_REQUEST, GET_POPULAR_TAGS, ONLINE_REQUEST, SAVE_SEARCH_CRITERIA; SAY "/w NAME" in the search channel | MemberSearch's answers: SEARCH_RESULT, ONLINE_LIST, ONLINE_LIST_UPDATE, ONLINE_STATUS, POPULAR_TAGS, MEMBER_DETAILS (MemberSearch.ELEMENTS, joined into the tree) |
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
		{ AppController.LINE, AppController.CHANNEL_NAME, AppController.NICK, AppController.TEXT, AppController.PRIVATE, "*" + AppController.MEMBER },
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
		// the pages (PageWindow)
		{ AppController.SERVER_PAGE, AppController.PAGE_KIND, AppController.PAGE_TITLE, AppController.PAGE_SPEC, "*" + AppController.PART },
		{ AppController.PAGE_KIND, "9" },
		{ AppController.PAGE_TITLE, "9" },
		{ AppController.PAGE_SPEC, "9" },
		{ AppController.PART, AppController.PART_NAME, AppController.PART_KIND, AppController.PART_IN, AppController.TEXT },
		{ AppController.PART_NAME, "9" },
		{ AppController.PART_KIND, "3" },
		{ AppController.PART_IN, "9" },
		{ AppController.PAGE_ACTION, AppController.PAGE_KIND, AppController.PART_NAME, "*" + AppController.PART },
		{ AppController.PAGE_CHOICE, AppController.OPTION_GROUP, AppController.OPTION_ID, AppController.OPTION_NAME },
		{ AppController.OPTION_GROUP, "9" },
		{ AppController.OPTION_ID, "9" },
		{ AppController.OPTION_NAME, "9" },
		// the notices (InfoPanel)
		{ AppController.NEW_NOTICES, AppController.NOTICE_COUNT },
		{ AppController.NOTICE_COUNT, "4" },
		{ AppController.GET_NOTICES },
		{ AppController.INFO, AppController.INFO_STATE },
		{ AppController.INFO_STATE, "3" },
		{ AppController.OPEN_INFO, AppController.LABEL },
		{ AppController.NOTICE, AppController.TEXT, AppController.NOTICE_TYPE },
		{ AppController.NOTICE_TYPE, "3" },
		// the choices (ChoiceDialog)
		{ AppController.CHOICE, AppController.CHOICE_KEY, AppController.ADD_BUDGET, AppController.REMOVE_BUDGET,
			AppController.ITEM_MAX, AppController.DROP_MAX, "*" + AppController.CHOICE_ITEM },
		{ AppController.CHOICE_KEY, "9" },
		{ AppController.ADD_BUDGET, "4" },
		{ AppController.REMOVE_BUDGET, "4" },
		{ AppController.ITEM_MAX, "4" },
		{ AppController.DROP_MAX, "4" },
		{ AppController.CHOICE_ITEM, "9" },
		{ AppController.STORE_CHOICES, AppController.CHOICE_KEY, "*" + AppController.PICK },
		{ AppController.PICK, AppController.TEXT, AppController.PICK_COUNT },
		{ AppController.PICK_COUNT, "4" },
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
		// the number-card game (NumberCardHandler's names)
		{ NumberCardHandler.BINGO_OPEN, NumberCardHandler.GAME_ID, AppController.CHANNEL_NAME, NumberCardHandler.GAME_NAME,
			AppController.LEVEL, "*" + NumberCardHandler.NUMBER, "*" + NumberCardHandler.STATE, "*" + NumberCardHandler.PATTERN,
			"*" + NumberCardHandler.DRAWN },
		{ NumberCardHandler.BINGO_CELL, NumberCardHandler.GAME_ID, NumberCardHandler.CELL, NumberCardHandler.NUMBER,
			NumberCardHandler.STATE },
		{ NumberCardHandler.BINGO_DRAW, NumberCardHandler.GAME_ID, NumberCardHandler.DRAWN, NumberCardHandler.COUNT },
		{ NumberCardHandler.BINGO_PATTERNS, NumberCardHandler.GAME_ID, "*" + NumberCardHandler.PATTERN },
		{ NumberCardHandler.BINGO_LOG, NumberCardHandler.GAME_ID, "*" + AppController.TEXT },
		{ NumberCardHandler.BINGO_RESULT, NumberCardHandler.GAME_ID, NumberCardHandler.RESULT, AppController.TEXT,
			AppController.LABEL, AppController.COMMAND },
		{ NumberCardHandler.BINGO_DIALOG, NumberCardHandler.GAME_ID, AppController.TEXT, AppController.LABEL, AppController.COMMAND },
		{ NumberCardHandler.BINGO_CLOSE, NumberCardHandler.GAME_ID },
		{ NumberCardHandler.GAME_ID, "5" },
		{ NumberCardHandler.GAME_NAME, "9" },
		{ NumberCardHandler.NUMBER, "4" },
		{ NumberCardHandler.STATE, "2" },
		{ NumberCardHandler.PATTERN, AppController.WIDTH, "*" + NumberCardHandler.TILE, NumberCardHandler.DONE },
		{ NumberCardHandler.TILE, "2" },
		{ NumberCardHandler.DONE, "1" },
		{ NumberCardHandler.DRAWN, "9" },
		{ NumberCardHandler.COUNT, "4" },
		{ NumberCardHandler.CELL, "4" },
		{ NumberCardHandler.RESULT, "2" },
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
		TEXTS.put(73, "Hilfe");
		TEXTS.put(74, "Notruf");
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
		// the member search's: the selected chips, and the search field while the connection is down
		TEXTS.put(113, "<html>Ausgewählt: ");
		TEXTS.put(16, "Keine Verbindung zum Server");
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
		on(AppController.PAGE_ACTION, this::pageAction);
		on(AppController.GET_NOTICES, this::infoState);
		on(AppController.OPEN_INFO, this::openInfo);
		on(AppController.STORE_CHOICES, this::storeChoices);
		on(AppController.WINDOW_STATE, this::windowState);
		on(name(17187), this::page);
		on(name(3769), (user, message) -> closePage(user, message.getString(t(2382))));
		// the member search: its messages, who is online ("/w NAME" in the search channel: see command)
		search = new MemberSearch(server);
		for (String spec : MemberSearch.ELEMENTS)
			on(spec.substring(0, spec.indexOf(':')), (user, message) -> search.received(user.client, user.nick, message));
	}

	/**
	 * Usage: CommunityServer [port [channels...] [game=port...]] (defaults: 4711, Lobby, Flirt, Plauderecke, Suche, the search
	 * channel), e.g.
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
		String[] channels = !names.isEmpty() ? names.toArray(new String[0])
			: new String[] { "Lobby", "Flirt", "Plauderecke", AppController.SEARCH_CHANNEL };
		CommunityServer server = new CommunityServer(port, channels);
		games.forEach(server::setGamePort);
		for (String member : MEMBERS)
			server.search.addMember(member);
		System.out.println("community server on 127.0.0.1:" + server.getPort());
		new Thread(server::console, "console").start();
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
		List<String[]> elements = elements();
		for (String[] element : elements)
			names.add(element[0]);
		StringBuilder body = new StringBuilder(String.join(";", names)).append(";;").append(AppController.HANDSHAKE_DEFINITIONS);
		StringBuilder enums = new StringBuilder(":");
		for (String[] element : elements)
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

	/** The channel list to a client that connected, before its login. */
	public synchronized void connected(MessageServer.Client client)
	{
		send(users.computeIfAbsent(client, User::new), channelList());
	}

	public synchronized void left(MessageServer.Client client)
	{
		User user = users.remove(client);
		search.left(client);
		if (user == null || user.nick == null)
			return;
		try
		{
			search.setOnline(user.nick, false);
		}
		catch (IOException e)
		{
			// a watcher left
		}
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
		else if (users.values().stream().anyMatch(other -> other != user && nick.equals(other.nick)))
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
		search.setOnline(nick, true);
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
		if (channel.equals(AppController.SEARCH_CHANNEL))
			openSearch(user);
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
	private void say(User user, ConfigNode message) throws IOException
	{
		String channel = message.getString(AppController.CHANNEL_NAME);
		String text = message.getString(AppController.TEXT);
		List<User> members = channels.get(channel);
		if (members == null || !members.contains(user))
			return;
		if (text.startsWith("/") && command(user, channel, text))
			return;
		linesSaid.merge(user.nick, 1, Integer::sum);
		List<User> to = members;
		boolean personal = text.startsWith(name(2239)) && text.indexOf(':') > 0;
		if (personal)
		{
			List<String> nicks = Arrays.asList(text.substring(name(2239).length(), text.indexOf(':')).trim().split("\\s*,\\s*"));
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
		if (personal)
			for (User member : to)
				if (member != user)
					line.add(AppController.MEMBER, member.nick);
		for (User member : to)
			send(member, line);
	}

	// The pages (PageWindow on the client): the server's console sends them; their actions come back.

	static
	{
		TEXTS.put(123, "Noch %n Zeichen");
		TEXTS.put(124, "%n Zeichen zu viel");
		TEXTS.put(53, "Lieblingskanäle: ");
		TEXTS.put(54, "-- Kanal wählen --");
		TEXTS.put(55, "Kanäle");
		TEXTS.put(56, "OK");
		TEXTS.put(99, "_Wähle deine Lieblingskanäle:_ Hinzufügen gibt einem Kanal eine Stimme, Entfernen nimmt ihm eine.");
		TEXTS.put(100, "-- kein Treffer --");
		TEXTS.put(101, "-- zu viele Treffer --");
		TEXTS.put(102, " Treffer");
		TEXTS.put(103, "kein Kanal gewählt");
		TEXTS.put(104, "_Deine Wahl_\n");
		TEXTS.put(105, "Hinzufügen: ");
		TEXTS.put(106, "Entfernen: ");
	}

	/** The page actions the users sent, one line each: "nick kind part name=value ...". */
	public final List<String> pageActions = new ArrayList<>();
	/** The lines each user said, which the statistics page counts. */
	private final Map<String, Integer> linesSaid = new HashMap<>();
	private static final String CONTROL_KEY = "/farbe:7";
	private static final String[] COLOURS = { "Rot", "Grün", "Blau" };

	/** Reads the operator's lines: "seite NICK KIND" sends the page KIND to NICK. */
	public void console()
	{
		java.util.Scanner lines = new java.util.Scanner(System.in);
		while (lines.hasNextLine())
		{
			String[] words = lines.nextLine().trim().split("\\s+");
			try
			{
				if (words.length == 3 && words[0].equals("seite"))
					System.out.println(sendPage(words[1], words[2]) ? "sent" : "no such user or page");
				else if (words.length == 2 && words[0].equals("auswahl"))
					System.out.println(sendChoice(words[1]) ? "sent" : "no such user");
				else if (words.length > 2 && words[0].equals("hinweis"))
					System.out.println(addNotice(words[1], String.join(" ", java.util.Arrays.asList(words).subList(2, words.length)))
						? "sent" : "no such user");
			}
			catch (IOException e)
			{
				System.out.println(e);
			}
		}
	}

	/** Sends the page of that kind to the user; false when the user is not online or the kind unknown. */
	public synchronized boolean sendPage(String nick, String kind) throws IOException
	{
		User user = users.values().stream().filter(u -> nick.equals(u.nick)).findFirst().orElse(null);
		if (user == null)
			return false;
		ConfigNode page = create(AppController.SERVER_PAGE);
		switch (kind)
		{
			case "liste":
				page.putString(AppController.PAGE_KIND, name(15262));
				page.putString(AppController.PAGE_TITLE, "Mitglieder");
				part(page, "titel", PageWindow.LABEL, "", "Die Mitglieder der Plauderwelt");
				part(page, "mitglieder", PageWindow.LIST, "", "");
				part(page, "oeffnen", PageWindow.BUTTON, "", "Profil öffnen");
				page.putString(AppController.PAGE_SPEC, "mitglieder" + name(14520) + String.join(name(4902), registered));
				break;
			case "formular":
				page.putString(AppController.PAGE_KIND, name(15272));
				page.putString(AppController.PAGE_TITLE, "Profiltext");
				part(page, "titel", PageWindow.LABEL, "", "Dein Profiltext (höchstens 200 Zeichen):");
				part(page, "text", PageWindow.AREA, "", "");
				part(page, "rest", PageWindow.LABEL, "", "");
				part(page, "senden", PageWindow.BUTTON, "", "Speichern");
				page.putString(AppController.PAGE_SPEC, "text" + name(14520) + "rest" + name(14520) + "200");
				break;
			case "kontrolle":
				page.putString(AppController.PAGE_KIND, name(15280));
				page.putString(AppController.PAGE_TITLE, "Farbwahl");
				part(page, name(15358), PageWindow.TEXT, "", "360x24 _Wähle deine Farbe_");
				part(page, name(15387), PageWindow.PANEL, "", "");
				part(page, name(15399), PageWindow.CARDS, name(15387), "");
				part(page, name(15399) + "0", PageWindow.LABEL, name(15399), "Noch nicht gültig");
				part(page, name(15399) + "1", PageWindow.LABEL, name(15399), "Auswahl ist gültig");
				for (int i = 0; i < COLOURS.length; i++)
					part(page, name(15407) + (i + 1), PageWindow.OPTION, name(15387), COLOURS[i]);
				part(page, name(15407) + "10", PageWindow.CHECK, name(15387), "Auswahl ist gültig");
				part(page, name(15306), PageWindow.TEXT, name(15387), "360x40 Noch keine Farbe gewählt.");
				part(page, name(15367), PageWindow.TEXT, name(15387), "170x24 Links");
				part(page, name(15376), PageWindow.TEXT, name(15387), "170x24 Rechts");
				part(page, name(15291), PageWindow.CARDS, "", "");
				part(page, "waehlen", PageWindow.BUTTON, name(15291), "Wählen");
				part(page, name(15298), PageWindow.LABEL, name(15291), "Gewählt.");
				page.putString(AppController.PAGE_SPEC, String.join(name(14520), CONTROL_KEY, "_Deine Wahl:_",
					"Farbe %OPTION% für %KEY%", String.join(name(4902), COLOURS)));
				break;
			case "statistik":
				page.putString(AppController.PAGE_KIND, AppController.STATISTICS);
				page.putString(AppController.PAGE_TITLE, "Statistik");
				part(page, name(13004), PageWindow.CHOICE, "", "");
				part(page, name(13013), PageWindow.CHOICE, "", "");
				part(page, name(13021), PageWindow.CHOICE, "", "");
				part(page, name(13033), PageWindow.TEXT, "", "360x60 ");
				part(page, name(13042), PageWindow.CHOICE, "", "1,5,10,50");
				part(page, name(13055), PageWindow.CHOICE, "", "1,5,10,50");
				part(page, name(13068), PageWindow.CHOICE, "", "750,1.500,7.500");
				part(page, name(13079), PageWindow.PAGES, "", "");
				part(page, name(13096), PageWindow.CHECK, "", "öffentlich");
				part(page, name(13104), PageWindow.TEXT, "", "360x24 ");
				page.putString(AppController.PAGE_SPEC, statistics(nick));
				break;
			default:
				return false;
		}
		user.client.send(page);
		return true;
	}

	private static void part(ConfigNode page, String name, int kind, String in, String text)
	{
		ConfigNode part = page.createNode(AppController.PART);
		part.putString(AppController.PART_NAME, name);
		part.put(AppController.PART_KIND, Short.valueOf((short) kind));
		part.putString(AppController.PART_IN, in);
		part.putString(AppController.TEXT, text);
	}

	/**
	 * The statistics page's data: the periods; each member with the periods it has figures for and
	 * its figures (lines said, logins as the member's number); the highest figure; the asker's
	 * period and name.
	 */
	private String statistics(String nick)
	{
		StringBuilder members = new StringBuilder();
		int highest = 1;
		for (String member : registered)
		{
			int lines = linesSaid.getOrDefault(member, 0);
			highest = Math.max(highest, lines);
			if (members.length() > 0)
				members.append(name(446));
			members.append(member).append(",0,1=").append(lines).append(',').append(registered.indexOf(member) + 1);
		}
		return name(13257) + "," + name(13268) + ";" + members + ";" + highest + ";" + name(13257) + "," + nick;
	}

	/** Keeps a page action; a choice of the control page with its option ticked as valid is answered with PAGE_CHOICE. */
	private void pageAction(User user, ConfigNode message) throws IOException
	{
		StringBuilder line = new StringBuilder(user.nick).append(' ').append(message.getString(AppController.PAGE_KIND))
			.append(' ').append(message.getString(AppController.PART_NAME));
		Map<String, String> values = new HashMap<>();
		for (Object item : message.getChildren(AppController.PART))
		{
			ConfigNode part = (ConfigNode) item;
			values.put(part.getString(AppController.PART_NAME), part.getString(AppController.TEXT));
			line.append(' ').append(part.getString(AppController.PART_NAME)).append('=').append(part.getString(AppController.TEXT));
		}
		pageActions.add(line.toString());
		System.out.println(line);
		if (!message.getString(AppController.PAGE_KIND).equals(name(15280)) || !"true".equals(values.get(name(15407) + "10")))
			return;
		for (int i = 0; i < COLOURS.length; i++)
			if ("true".equals(values.get(name(15407) + (i + 1))))
			{
				ConfigNode choice = create(AppController.PAGE_CHOICE);
				choice.putString(AppController.OPTION_GROUP, CONTROL_KEY.substring(1, CONTROL_KEY.indexOf(':')));
				choice.putString(AppController.OPTION_ID, CONTROL_KEY.substring(CONTROL_KEY.indexOf(':') + 1));
				choice.putString(AppController.OPTION_NAME, COLOURS[i]);
				user.client.send(choice);
			}
	}

	// The notices (InfoPanel): unread and read ones by nick.

	private final Map<String, List<String>> unread = new HashMap<>();
	private final Map<String, List<String>> read = new HashMap<>();

	private User online(String nick)
	{
		return users.values().stream().filter(u -> nick.equals(u.nick)).findFirst().orElse(null);
	}

	/** Adds a notice for the user and tells the user of the new count; false when the user is not online. */
	public synchronized boolean addNotice(String nick, String text) throws IOException
	{
		User user = online(nick);
		if (user == null)
			return false;
		List<String> notices = unread.computeIfAbsent(nick, n -> new ArrayList<>());
		notices.add(text);
		ConfigNode news = create(AppController.NEW_NOTICES);
		news.putInt(AppController.NOTICE_COUNT, notices.size());
		user.client.send(news);
		return true;
	}

	private void infoState(User user, ConfigNode message) throws IOException
	{
		ConfigNode info = create(AppController.INFO);
		int state = !unread.getOrDefault(user.nick, List.of()).isEmpty() ? 1 : read.containsKey(user.nick) ? 0 : 2;
		info.put(AppController.INFO_STATE, Short.valueOf((short) state));
		user.client.send(info);
	}

	private void openInfo(User user, ConfigNode message) throws IOException
	{
		List<String> notices = unread.remove(user.nick);
		if (notices == null)
			return;
		for (String text : notices)
		{
			ConfigNode notice = create(AppController.NOTICE);
			notice.putString(AppController.TEXT, text);
			notice.put(AppController.NOTICE_TYPE, Short.valueOf((short) 1));
			user.client.send(notice);
		}
		read.computeIfAbsent(user.nick, n -> new ArrayList<>()).addAll(notices);
	}

	// The choices (ChoiceDialog): votes for the channels.

	/** The votes each channel got from the users' choices. */
	public final Map<String, Integer> votes = new LinkedHashMap<>();
	private static final String VOTE_KEY = "kanaele";

	/** Offers the user the channels to vote for: three votes up, two down, at most two up and one down a channel. */
	public synchronized boolean sendChoice(String nick) throws IOException
	{
		User user = online(nick);
		if (user == null)
			return false;
		ConfigNode choice = create(AppController.CHOICE);
		choice.putString(AppController.CHOICE_KEY, VOTE_KEY);
		choice.putInt(AppController.ADD_BUDGET, 3);
		choice.putInt(AppController.REMOVE_BUDGET, 2);
		choice.putInt(AppController.ITEM_MAX, 2);
		choice.putInt(AppController.DROP_MAX, 1);
		for (Map.Entry<String, List<User>> channel : channels.entrySet())
			choice.add(AppController.CHOICE_ITEM, "|name=" + channel.getKey() + "|alt=" + channel.getValue().size() + " Mitglieder, "
				+ votes.getOrDefault(channel.getKey(), 0) + " Stimmen|");
		user.client.send(choice);
		return true;
	}

	/** Counts the picks of a channel vote: a channel the server lacks or a count out of the limits is refused. */
	private void storeChoices(User user, ConfigNode message)
	{
		if (!message.getString(AppController.CHOICE_KEY).equals(VOTE_KEY))
			return;
		int up = 0, down = 0;
		for (Object item : message.getChildren(AppController.PICK))
		{
			ConfigNode pick = (ConfigNode) item;
			int count = pick.getInt(AppController.PICK_COUNT);
			if (!channels.containsKey(pick.getString(AppController.TEXT)) || count > 2 || count < -1)
				return;
			up += Math.max(count, 0);
			down -= Math.min(count, 0);
		}
		if (up > 3 || down > 2)
			return;
		for (Object item : message.getChildren(AppController.PICK))
		{
			ConfigNode pick = (ConfigNode) item;
			votes.merge(pick.getString(AppController.TEXT), pick.getInt(AppController.PICK_COUNT), Integer::sum);
		}
		System.out.println(user.nick + " votes " + votes);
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
		int lastVersion;

		/** Sets the text of a part; it gets a new version when the text changed. */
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
	private boolean command(User user, String channel, String text) throws IOException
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
				// in the search channel a member's detail; elsewhere the nick's page (a page window) and its info card
				if (AppController.SEARCH_CHANNEL.equals(channel) && search.command(user.client, text))
					return true;
				sendPage(user, argument.trim(), TABS[0], -1, null);
				card(user, channel, argument);
				return true;
			case "/bingo":
				// the number-card round of the channel
				rounds.computeIfAbsent(channel, c -> new NumberCardRound(server, c, new Random(), drawMillis, closeMillis))
					.command(user.nick, text, usersOf(channel));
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
			case "/h":
				info(user, channel, "Hilfe zu " + argument + ": die Regeln stehen auf der Seite des Spiels.");
				return true;
			case "/abwesend":
			case "/aw":
			case "/beschäftigt":
			case "/bs":
				// the away and busy modes: the window shows them itself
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
				// "/unlock nick": the lock of that user in the channel, whose locked window sends nothing
				for (User member : channels.get(channel))
					if (argument.isEmpty() ? member == user : argument.trim().equals(member.nick))
					{
						send(member, unlock);
						// the unlocked window has emptied its button bar
						send(member, buttonBar(channel));
					}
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
		GAMES.put("Poker", "poker.PokerModule");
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

	// ---- the number-card rounds (NumberCardRound) and the member search (MemberSearch) ----

	/** The member search's answers; its members are added with addMember. */
	public MemberSearch search;
	/** How often a round draws a number, and how long after its end its windows close, in milliseconds. */
	public int drawMillis = 5000, closeMillis = 5000;
	private final Map<String, NumberCardRound> rounds = new HashMap<>();

	/** The members the search finds when the server is started by main (see MemberSearch.addMember). */
	private static final String[] MEMBERS = { "Marie|27|w|TALKING,FLIRT|kino,wandern|yes|yes|12|800|Hallo!|Ich bin Marie.",
		"Jonas|31|m|FRIENDSHIP|fussball,kino|yes|no|40|2000|Moin|Ich bin Jonas.",
		"Lena|24|w|FLIRT,MEETING|tanzen,soul|no|yes|80|300|Hi|Ich bin Lena.",
		"Paul|45|m|TALKING|schach,lesen|yes|yes|-1|9000|Servus|Ich bin Paul." };

	/** The round of a channel, or null while none was started. */
	public synchronized NumberCardRound round(String channel)
	{
		return rounds.get(channel);
	}

	/** The user entered the search channel, which opens the search: the criteria the user stored go to it. */
	private void openSearch(User user)
	{
		try
		{
			search.opened(user.client, user.nick);
		}
		catch (IOException e)
		{
			// the connection's reader ends it
		}
	}

	/** The users of a channel by nick. */
	private Map<String, MessageServer.Client> usersOf(String channel)
	{
		Map<String, MessageServer.Client> users = new LinkedHashMap<>();
		for (User member : channels.get(channel))
			users.put(member.nick, member.client);
		return users;
	}

	/** ELEMENTS, and the member search's elements (MessageServer.tree's "NAME:definition") that it lacks. */
	private static List<String[]> elements()
	{
		List<String[]> elements = new ArrayList<>(List.of(ELEMENTS));
		List<String> names = new ArrayList<>();
		for (String[] element : ELEMENTS)
			names.add(element[0]);
		List<String> types = List.of("enum", "bool", "byte", "short", "int", "long", "float", "", "", "string");
		for (String spec : MemberSearch.ELEMENTS)
		{
			List<String> element = new ArrayList<>(List.of(spec.substring(0, spec.indexOf(':'))));
			for (String word : spec.substring(spec.indexOf(':') + 1).trim().split(" +"))
				if (element.size() == 1 && types.contains(word) && word.length() > 0)
					element.add(String.valueOf(types.indexOf(word)));
				else if (word.length() > 0)
					element.add(word.startsWith("[") ? "*" + word.substring(1, word.length() - 1) : word);
			if (!names.contains(element.get(0)))
				elements.add(element.toArray(new String[0]));
		}
		return elements;
	}
}
