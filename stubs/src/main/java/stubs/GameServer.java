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
 */
public class GameServer implements MessageServer.Handler
{
	private static final String[] SUITS = { "Kreuz", "Pik", "Herz", "Karo" };
	private static final String[] RANKS = { "7", "8", "9", "10", "Bube", "Dame", "K\u00f6nig", "Ass" };

	private final String game;
	private final MessageServer server;
	private final Hashtable passwords = new Hashtable();
	private final Hashtable players = new Hashtable();

	/** What the server knows of a logged-in client. */
	private static final class Player
	{
		String name;
		final Vector hand = new Vector();
		int tableCard = -1, score;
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
		client.send(roomInit());
		deal(client, player);
	}

	/** The table window: 1000x700, a status text (101) in a group (103), the table (102). */
	private ConfigNode roomInit()
	{
		ConfigNode init = server.createNode("ROOM_INIT");
		init.putString("GAME_ID", game);
		init.putString("CHANNEL_NAME", "RalleDor");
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
		text(init, "Deine Karten - spiel eine aus");
		image(init.createNode("ZIMAGE"), 102, 353, 330, 1, "ralledor/table.png", "");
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
