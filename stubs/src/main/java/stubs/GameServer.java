package stubs;

import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import unnamed.AbstractConnector;
import unnamed.ConfigNode;

/**
 * Stand-in for the flexframe game server that RalleDor plays on (the real one is not to be had). It
 * speaks the games' protocol (AbstractConnector.PROTOCOL, hash 1281045530) on 127.0.0.1 through
 * MessageServer, for one table, the game id it is started with:
 * <ul>
 * <li>LOGIN (a name, the client's key as password): LOGGIN_PROCESSED, NOT_LOGGED for an empty name or a
 * name logged in on another connection with another password; else LOGGED_IN, then the table window
 * (ROOM_INIT: a status text in a group, the table), eight cards of a 32-card deck shuffled by the name
 * (ADD_HAND_CARDS: a face and a suit mark each, layered by value, the card's value as sort index and click command) and
 * the playable ones (SET_ACTIVE_CARDS).</li>
 * <li>A played card (VOID_CONTROLLER, the card's value as controller id) that is in the hand and
 * playable becomes the table card: TURN_CHANGES shows it, SET_ACTIVE_CARDS the cards of its suit or
 * rank (all, when there are none). The last card ends the round: REMOVE_ALL_HAND_CARDS, the score
 * (OUT_OF_GAME_FLEXFRAME, the ranks of the played cards added up) and REMOVE_CONTROLS.</li>
 * </ul>
 * Started for the table "Poker", it plays the betting of heads-up hold'em hands against the house
 * (POKER below): the poker window and its buttons (POKER_INIT), the bet controls when it is the
 * player's turn (DIRECT_CONTROLS), hidden while the house thinks (OUT_OF_TURN_CONTROLS), the pre-select rows then
 * (SIT_OUT_CONTROLS), the player's action (LONG_CONTROLLER: -1 folds, the call amount checks or calls, more bets or
 * raises within min and max) and the pre-selected one (VOID_CONTROLLER 900-902). The house checks or calls;
 * the showdown compares the two hole cards added up.
 */
public class GameServer implements MessageServer.Handler
{
	private static final String[] SUITS = { "Kreuz", "Pik", "Herz", "Karo" };
	private static final String[] RANKS = { "7", "8", "9", "10", "Bube", "Dame", "K\u00f6nig", "Ass" };

	private final String game;
	private final MessageServer server;
	private final Hashtable passwords = new Hashtable();
	private final Hashtable players = new Hashtable();

	/** The poker table's name, blinds, starting stack, the house's thinking time and its money type. */
	public static final String POKER = "Poker";
	private static final int SMALL = 5, BIG = 10, STACK = 1000;
	public static int houseMillis = 2000;
	public String moneyType = "CHIPS";
	private final java.util.Timer timer = new java.util.Timer(true);

	/** What the server knows of a logged-in client. */
	private static final class Player
	{
		String name;
		final Vector hand = new Vector();
		int tableCard = -1, score;
		int stack = STACK, house = STACK, pot, in, houseIn, street, hands, preselect;
		long controller;
		final Vector deck = new Vector();
	}

	public GameServer(int port, String game) throws IOException
	{
		this.game = game;
		server = new MessageServer(port, AbstractConnector.PROTOCOL, this);
	}

	public int getPort()
	{
		return server.getPort();
	}

	public void start()
	{
		Thread thread = new Thread(server, "GameServer");
		thread.setDaemon(true);
		thread.start();
	}

	public void close() throws IOException
	{
		server.close();
	}

	/** java stubs.GameServer [port [game id]]: defaults 2711 and RalleDor. */
	public static void main(String[] args) throws IOException
	{
		GameServer stub = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 2711, args.length > 1 ? args[1] : "RalleDor");
		System.out.println("game server on 127.0.0.1:" + stub.getPort() + ", table " + stub.game);
		stub.server.run();
	}

	public void received(MessageServer.Client client, ConfigNode message)
	{
		try
		{
			if (message.hasFlag("LOGIN"))
				login(client, message.getString("USER_NAME"), message.getString("PASSWORD"));
			else if (game.equals(POKER) && players.get(client) != null)
				poker(client, (Player) players.get(client), message);
			else if (message.hasFlag("VOID_CONTROLLER") && players.get(client) != null)
				play(client, (Player) players.get(client), (int) message.getLong("CONTROLLER_ID"));
		}
		catch (IOException e)
		{
			left(client);
		}
	}

	public void left(MessageServer.Client client)
	{
		Player player = (Player) players.remove(client);
		if (player != null && !players.containsValue(player))
			passwords.remove(player.name);
	}

	private void login(MessageServer.Client client, String name, String password) throws IOException
	{
		ConfigNode answer = server.createNode("LOGGIN_PROCESSED");
		synchronized (passwords)
		{
			boolean taken = passwords.containsKey(name) && !passwords.get(name).equals(password);
			answer.putString("LOGGIN_RESULT", name.length() == 0 || taken ? "NOT_LOGGED" : "LOGGED_IN");
			if (name.length() == 0 || taken)
			{
				client.send(answer);
				return;
			}
			passwords.put(name, password);
		}
		client.send(answer);
		Player player = new Player();
		player.name = name;
		players.put(client, player);
		if (game.equals(POKER))
		{
			client.send(roomInit(POKER, "Poker: " + name + " gegen das Haus", null));
			client.send(pokerInit());
			newHand(client, player);
			return;
		}
		client.send(roomInit("RalleDor", "Deine Karten - spiel eine aus", "ralledor/table.png"));
		deal(client, player);
	}

	/** The table window: 1000x700, a status text (101) in a group (103), the table (102). */
	private ConfigNode roomInit(String channel, String status, String table)
	{
		ConfigNode init = server.createNode("ROOM_INIT");
		init.putString("GAME_ID", game);
		init.putString("CHANNEL_NAME", channel);
		ConfigNode size = init.createNode("REFERENCE_DIMENSIONS").createNode("DIMENSIONS");
		size.put("WIDTH", Short.valueOf((short) 1000));
		size.put("HEIGHT", Short.valueOf((short) 700));
		ConfigNode group = init.createNode("GROUP");
		place(group.createNode("BASE_COMPONENT"), 103, 353, 40, 0);
		group.createNode("GROUP_MEMBERS").getList("COMPONENT_ID").addElement(Short.valueOf((short) 101));
		ConfigNode label = init.createNode("TEXT_LABEL");
		place(label.createNode("BASE_COMPONENT"), 101, 0, 0, 10);
		ConfigNode color = label.createNode("TRANSPARENT_COLOR");
		rgb(color.createNode("COLOR"), 0, 64, 0);
		color.put("OPACITY", Byte.valueOf((byte) 160));
		ConfigNode max = label.createNode("MAX_DIMENSIONS").createNode("DIMENSIONS");
		max.put("WIDTH", Short.valueOf((short) 400));
		max.put("HEIGHT", Short.valueOf((short) 30));
		text(init, status);
		if (table != null)
			image(init.createNode("ZIMAGE"), 102, 353, 330, 1, table, "");
		return init;
	}

	/** Eight cards off the deck shuffled by the player's name; the next one is the table card. */
	private void deal(MessageServer.Client client, Player player) throws IOException
	{
		Vector deck = new Vector();
		for (int value = 0; value < 32; value++)
			deck.addElement(Integer.valueOf(value));
		Collections.shuffle(deck, new Random(player.name.hashCode()));
		ConfigNode cards = server.createNode("ADD_HAND_CARDS");
		cards.putString("GAME_ID", game);
		ConfigNode faces = cards.createNode("ADD_HAND_CARDS_IMGS1");
		ConfigNode marks = cards.createNode("ADD_HAND_CARDS_IMGS2");
		for (int i = 0; i < 8; i++)
		{
			int value = ((Integer) deck.elementAt(i)).intValue();
			player.hand.addElement(Integer.valueOf(value));
			image(faces.createNode("ZIMAGE"), 2000 + 2 * value, 0, 0, 200 + 2 * value, "ralledor/card.png", String.valueOf(value));
			image(marks.createNode("ZIMAGE"), 2001 + 2 * value, -28, -45, 201 + 2 * value, "ralledor/suit" + value / 8 + ".png", String.valueOf(value));
			cards.getList("SORT_INDEX").addElement(Short.valueOf((short) value));
			cards.getList("TIME_MILLIS").addElement(Integer.valueOf(300));
		}
		player.tableCard = ((Integer) deck.elementAt(8)).intValue();
		client.send(cards);
		client.send(playable(player));
	}

	/** The cards of the hand that have the table card's suit or rank; all when there are none. */
	private ConfigNode playable(Player player)
	{
		ConfigNode active = server.createNode("SET_ACTIVE_CARDS");
		active.putString("GAME_ID", game);
		Vector list = active.getList("SORT_INDEX");
		for (int i = 0; i < player.hand.size(); i++)
			if (fits(((Integer) player.hand.elementAt(i)).intValue(), player.tableCard))
				list.addElement(Short.valueOf(((Integer) player.hand.elementAt(i)).shortValue()));
		if (list.isEmpty())
			for (int i = 0; i < player.hand.size(); i++)
				list.addElement(Short.valueOf(((Integer) player.hand.elementAt(i)).shortValue()));
		return active;
	}

	private static boolean fits(int card, int tableCard)
	{
		return card / 8 == tableCard / 8 || card % 8 == tableCard % 8;
	}

	private void play(MessageServer.Client client, Player player, int card) throws IOException
	{
		if (!player.hand.contains(Integer.valueOf(card)) || !playable(player).getList("SORT_INDEX").contains(Short.valueOf((short) card)))
			return;
		player.hand.removeElement(Integer.valueOf(card));
		player.tableCard = card;
		player.score += card % 8 + 7;
		ConfigNode turn = server.createNode("TURN_CHANGES");
		turn.putString("GAME_ID", game);
		text(turn, "Gespielt: " + SUITS[card / 8] + " " + RANKS[card % 8]);
		image(turn.createNode("ZIMAGE"), 104, 353, 300, 50, "ralledor/card.png", "");
		image(turn.createNode("ZIMAGE"), 105, 325, 255, 51, "ralledor/suit" + card / 8 + ".png", "");
		client.send(turn);
		if (!player.hand.isEmpty())
		{
			client.send(playable(player));
			return;
		}
		ConfigNode clear = server.createNode("REMOVE_ALL_HAND_CARDS");
		clear.putString("GAME_ID", game);
		client.send(clear);
		ConfigNode score = server.createNode("OUT_OF_GAME_FLEXFRAME");
		score.putString("GAME_ID", game);
		score.putString("TEXT", "Runde beendet: " + player.score + " Punkte");
		client.send(score);
		ConfigNode close = server.createNode("REMOVE_CONTROLS");
		close.putString("GAME_ID", game);
		client.send(close);
	}

	// POKER: the betting of a hand

	/** The labels and commands of the bet buttons and the colours of the window's buttons and chat. */
	private ConfigNode pokerInit()
	{
		ConfigNode init = server.createNode("POKER_INIT");
		init.putString("GAME_ID", game);
		ConfigNode buttons = init.createNode("POKER_BUTTONS_INIT");
		String[][] labels = { { "FOLD_BUTTON", "Passen" }, { "CHECK_BUTTON", "Schieben" }, { "CALL_BUTTON", "Mitgehen" },
			{ "BET_BUTTON", "Setzen" }, { "RAISE_BUTTON", "Erh\u00f6hen" } };
		for (int i = 0; i < labels.length; i++)
		{
			ConfigNode button = buttons.createNode(labels[i][0]).createNode(i < 2 ? "SIMPLE_POKER_BUTTON" : "CUSTOM_BUTTON");
			button.putString("TEXT", labels[i][1]);
			if (i < 2)
				button.putString("CLICK_MSG", "");
		}
		ConfigNode presets = init.createNode("POKER_STYLE_PRESETS");
		String[] settings = { "MENU_BUTTON_SETTING", "PRE_SELECT_CONTROL_BUTTON_SETTING", "FOLD_BUTTON_SETTING", "CHECK_BUTTON_SETTING",
			"BET_BUTTON_SETTING", "BET_SLIDER_SETTING", "BET_SLIDER_ADJUST_BUTTONS_SETTING", "BET_SLIDER_INTERVAL_BUTTONS_SETTING" };
		int[][] colors = { { 90, 90, 120 }, { 90, 90, 120 }, { 160, 40, 40 }, { 40, 120, 40 }, { 40, 80, 160 }, { 80, 80, 80 },
			{ 80, 80, 80 }, { 120, 90, 40 } };
		for (int i = 0; i < settings.length; i++)
		{
			ConfigNode shading = presets.createNode(settings[i]).createNode("POKER_BUTTON_SETTING").createNode("SPECULAR_SHADING");
			rgb(shading.createNode("TOP_FADE_FROM").createNode("COLOR"), colors[i][0] + 60, colors[i][1] + 60, colors[i][2] + 60);
			rgb(shading.createNode("MIDDLE_FADE_TO").createNode("COLOR"), colors[i][0], colors[i][1], colors[i][2]);
			rgb(shading.createNode("BOTTOM_SOLID").createNode("COLOR"), colors[i][0] / 2, colors[i][1] / 2, colors[i][2] / 2);
		}
		ConfigNode chat = presets.createNode("CHAT_SETTING");
		chat.put("WIDTH", Short.valueOf((short) 284));
		rgb(chat.createNode("FRAME_COLOR").createNode("COLOR"), 40, 40, 40);
		for (String area : new String[] { "INPUT_BOX_BACKGROUND_COLOR", "CHAT_AREA_BACKGROUND_COLOR" })
		{
			ConfigNode color = chat.createNode(area).createNode("TRANSPARENT_COLOR");
			rgb(color.createNode("COLOR"), 250, 250, 250);
			color.put("OPACITY", Byte.valueOf((byte) 255));
		}
		return init;
	}

	/** Shuffles, posts the blinds (the player the small, the house the big one) and gives the player the turn. */
	private void newHand(MessageServer.Client client, Player player) throws IOException
	{
		if (player.stack < BIG || player.house < BIG)
			player.stack = player.house = STACK;
		player.hands++;
		player.deck.clear();
		for (int card = 0; card < 52; card++)
			player.deck.addElement(Integer.valueOf(card));
		Collections.shuffle(player.deck, new Random(player.name.hashCode() + player.hands));
		player.street = 0;
		player.in = SMALL;
		player.houseIn = BIG;
		player.stack -= SMALL;
		player.house -= BIG;
		player.pot = SMALL + BIG;
		turn(client, player);
	}

	/** The player's turn: the pre-selected action, else the bet controls. */
	private void turn(MessageServer.Client client, Player player) throws IOException
	{
		int toCall = Math.min(player.houseIn - player.in, player.stack);
		if (player.preselect > 0 && (toCall == 0 || player.preselect == 2))
			act(client, player, toCall);
		else if (player.preselect > 0)
			act(client, player, -1);
		else
			client.send(controls(player, toCall));
	}

	private ConfigNode controls(Player player, int toCall)
	{
		ConfigNode controls = server.createNode("DIRECT_CONTROLS");
		controls.putString("GAME_ID", game);
		amount(controls, "CALL_AMOUNT", toCall);
		amount(controls, "CALL_DISPLAY_AMOUNT", toCall);
		int min = Math.min(player.stack, toCall + BIG);
		amount(controls, "MIN_BET_AMOUNT", min);
		amount(controls, "MAX_BET_AMOUNT", player.stack);
		amount(controls, "SELECTED_BET_AMOUNT", min);
		amount(controls, "CLICK_BET_INCREMENT", BIG);
		amount(controls, "FIRST_BET_TAB_AMOUNT", player.pot + toCall);
		controls.putString("BET_TYPE", "POT_PARTS");
		controls.putString("MONEY_TYPE", moneyType);
		controls.putBoolean("MAX_IS_ALLIN", true);
		controls.setLong("CONTROLLER_ID", player.controller = 7000 + 10 * player.hands + player.street);
		return controls;
	}

	private static void amount(ConfigNode message, String name, long amount)
	{
		message.createNode(name).setLong("MONEY_AMOUNT", amount);
	}

	/** The rows the player can check while the house is to act. */
	private ConfigNode preselectRows(Player player)
	{
		ConfigNode rows = server.createNode("SIT_OUT_CONTROLS");
		rows.putString("GAME_ID", game);
		String[] labels = { "Schieben/Passen", "Alles mitgehen" };
		for (int i = 0; i < labels.length; i++)
		{
			ConfigNode row = rows.createNode("SIT_OUT_CHECK_BOX");
			row.putString("STRING", labels[i]);
			row.putString("CHECK_BOX_STATE", player.preselect == i + 1 ? "CHECKED" : "UNCHECKED");
			row.createNode("ENABLE_MSG").putString("CLICK_MSG", String.valueOf(901 + i));
			row.createNode("DISABLE_MSG").putString("CLICK_MSG", "900");
			row.putString("VISIBLE_STATE", "ALWAYS");
		}
		return rows;
	}

	private void poker(MessageServer.Client client, Player player, ConfigNode message) throws IOException
	{
		synchronized (player)
		{
			if (message.hasFlag("LONG_CONTROLLER") && message.getLong("CONTROLLER_ID") == player.controller)
				act(client, player, message.getLong("LONG"));
			else if (message.hasFlag("VOID_CONTROLLER") && message.getLong("CONTROLLER_ID") >= 900 && message.getLong("CONTROLLER_ID") <= 902)
				player.preselect = (int) message.getLong("CONTROLLER_ID") - 900;
		}
	}

	/** The player folds (-1), checks or calls (the call amount), or bets or raises within min and max. */
	private void act(MessageServer.Client client, Player player, long amount) throws IOException
	{
		int toCall = Math.min(player.houseIn - player.in, player.stack);
		player.controller = 0;
		player.preselect = 0;
		if (amount < 0)
		{
			player.house += player.pot;
			endHand(client, player, player.name + " passt, das Haus gewinnt " + player.pot);
			return;
		}
		if (amount != toCall && (amount < Math.min(player.stack, toCall + BIG) || amount > player.stack))
		{
			client.send(controls(player, toCall));
			return;
		}
		player.stack -= amount;
		player.in += amount;
		player.pot += amount;
		String said = amount == 0 ? " schiebt" : amount == toCall ? " geht mit " + amount : " setzt " + amount;
		if (player.in > player.houseIn)
		{
			int call = Math.min(player.house, player.in - player.houseIn);
			player.house -= call;
			player.pot += call;
			said += ", das Haus geht mit";
		}
		nextStreet(client, player, player.name + said);
	}

	private static final String[] STREETS = { "Flop", "Turn", "River" };

	/** The next street, the house to act first; after the river (or all in) the showdown. */
	private void nextStreet(MessageServer.Client client, Player player, String said) throws IOException
	{
		player.street++;
		player.in = player.houseIn = 0;
		if (player.street > 3 || player.stack == 0 || player.house == 0)
		{
			int mine = rank(player, 0) + rank(player, 1), house = rank(player, 2) + rank(player, 3);
			if (mine >= house)
				player.stack += mine == house ? player.pot / 2 : player.pot;
			if (mine <= house)
				player.house += mine == house ? player.pot - player.pot / 2 : player.pot;
			endHand(client, player, said + "; " + (mine > house ? player.name + " gewinnt " : mine < house ? "das Haus gewinnt " : "geteilt: ") + player.pot);
			return;
		}
		status(client, said + "; " + STREETS[player.street - 1] + ", das Haus ist dran");
		ConfigNode outOfTurn = server.createNode("OUT_OF_TURN_CONTROLS");
		outOfTurn.putString("GAME_ID", game);
		client.send(outOfTurn);
		client.send(preselectRows(player));
		int hand = player.hands, street = player.street;
		timer.schedule(new java.util.TimerTask()
		{
			public void run()
			{
				synchronized (player)
				{
					if (player.hands != hand || player.street != street || !players.containsKey(client))
						return;
					try
					{
						turn(client, player);
					}
					catch (IOException e)
					{
						left(client);
					}
				}
			}
		}, houseMillis);
	}

	private static int rank(Player player, int index)
	{
		return ((Integer) player.deck.elementAt(index)).intValue() % 13;
	}

	private void endHand(MessageServer.Client client, Player player, String result) throws IOException
	{
		status(client, result + " (Stapel " + player.stack + ")");
		newHand(client, player);
	}

	private void status(MessageServer.Client client, String text) throws IOException
	{
		ConfigNode turn = server.createNode("TURN_CHANGES");
		turn.putString("GAME_ID", game);
		text(turn, text);
		client.send(turn);
	}

	private static void place(ConfigNode base, int id, int x, int y, int layer)
	{
		base.put("COMPONENT_ID", Short.valueOf((short) id));
		base.put("Z_INDEX", Short.valueOf((short) layer));
		ConfigNode position = base.createNode("POSITION");
		position.put("POS_X", Short.valueOf((short) x));
		position.put("POS_Y", Short.valueOf((short) y));
		position.put("SCALE", Float.valueOf(1.0f));
		position.put("OPACITY", Byte.valueOf((byte) 255));
	}

	private static void rgb(ConfigNode color, int red, int green, int blue)
	{
		color.put("RED", Byte.valueOf((byte) red));
		color.put("GREEN", Byte.valueOf((byte) green));
		color.put("BLUE", Byte.valueOf((byte) blue));
	}

	private static void text(ConfigNode message, String text)
	{
		ConfigNode fill = message.createNode("FILL_TEXT_LABEL");
		fill.put("COMPONENT_ID", Short.valueOf((short) 101));
		fill.putString("TEXT", text);
	}

	private static void image(ConfigNode zimage, int id, int x, int y, int layer, String image, String click)
	{
		place(zimage.createNode("BASE_COMPONENT"), id, x, y, layer);
		zimage.putString("IMAGE", image);
		zimage.createNode("HOVER_IMAGE").putString("IMAGE", image);
		zimage.createNode("CLICK_IMAGE").putString("IMAGE", image);
		zimage.createNode("LEFT_CLICK_FUNCTION").putString("CLICK_MSG", click);
	}
}
