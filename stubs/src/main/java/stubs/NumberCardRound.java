package stubs;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ConfigNode;
import unnamed.TileSet;

/**
 * The number-card game of a room, as the community server stand-in runs it (a plain stand-in: the
 * real game is not to be had). The users' "/bingo" lines of the room come here:
 * <ul>
 * <li>"/bingo start [level]" deals each user of the room a card of that level (5 to 10, default 5):
 * level x level numbers out of 1 to 3 x level x level, and starts drawing them, one on each tick of
 * the timer;</li>
 * <li>"/bingo mark game cell" (a click on a cell) marks the cell when its number was drawn, else
 * refuses it; after each mark the patterns are checked, and the first pattern a card completes ends
 * the round: its user wins, the others lose. When all numbers are drawn, nobody wins;</li>
 * <li>"/bingo claim game" (the call button) and "/bingo pattern" (a stamp) answer what the card holds;
 * "/bingo help" explains the game.</li>
 * </ul>
 * A while after the end of the round its windows are told to close. The messages are those of the
 * client's NumberCardHandler; NAMES and definitions give them to the stand-in's protocol tree.
 */
public class NumberCardRound
{

	/** The names of the game's elements, for the names list of a protocol tree. */
	public static final String NAMES = "BINGO_OPEN;BINGO_CELL;BINGO_DRAW;BINGO_PATTERNS;BINGO_LOG;BINGO_RESULT;"
		+ "BINGO_DIALOG;BINGO_CLOSE;GAME_ID;CHANNEL;GAME_NAME;LEVEL;NUMBER;STATE;PATTERN;WIDTH;TILE;DONE;DRAWN;"
		+ "COUNT;CELL;LINE;RESULT;TEXT;LABEL;COMMAND";

	/** The definition of each name, by names ("[NAME]" a list of it) or a value type. */
	private static final String[] DEFINITIONS = { "GAME_ID CHANNEL GAME_NAME LEVEL [NUMBER] [STATE] [PATTERN] [DRAWN]",
		"GAME_ID CELL NUMBER STATE", "GAME_ID DRAWN COUNT", "GAME_ID [PATTERN]", "GAME_ID [LINE]",
		"GAME_ID RESULT TEXT LABEL COMMAND", "GAME_ID TEXT LABEL COMMAND", "GAME_ID", "5", "9", "9", "2", "4", "2",
		"WIDTH [TILE] DONE", "2", "2", "1", "9", "4", "4", "9", "2", "9", "9", "9" };

	private static final String[] PATTERNS = { "Vier Ecken", "Diagonale", "Rahmen" };

	private static final TileSet CODES = new TileSet();

	private static long games;

	private final MessageServer server;
	private final String channel;
	private final Random random;
	private final int drawMillis;
	private final int closeMillis;
	private final Timer timer = new Timer(true);

	private long gameId;
	private int level;
	private int[] pool;
	private int drawn;
	private boolean over = true;
	/** The cards of the round by nick: the users' clients, numbers, marks and completed patterns. */
	private final Hashtable clients = new Hashtable();
	private final Hashtable cards = new Hashtable();
	private final Hashtable marks = new Hashtable();
	private final Hashtable done = new Hashtable();
	private TimerTask drawing;

	public NumberCardRound(MessageServer server, String channel, Random random, int drawMillis, int closeMillis)
	{
		this.server = server;
		this.channel = channel;
		this.random = random;
		this.drawMillis = drawMillis;
		this.closeMillis = closeMillis;
	}

	/**
	 * The definitions of the names, for a protocol tree in which the names start at that id: each
	 * ended by an empty item, as ConfigNode reads them.
	 */
	public static String definitions(int firstId)
	{
		String[] names = NAMES.split(";");
		StringBuffer tree = new StringBuffer();
		for (int i = 0; i < DEFINITIONS.length; i++)
		{
			String[] items = DEFINITIONS[i].split(" ");
			for (int j = 0; j < items.length; j++)
			{
				String item = items[j];
				boolean list = item.startsWith("[");
				if (list)
				{
					item = item.substring(1, item.length() - 1);
					tree.append("11;");
				}
				int index = Arrays.asList(names).indexOf(item);
				tree.append(index < 0 ? item : String.valueOf(firstId + index)).append(list ? ";12;" : ";");
			}
			tree.append(';');
		}
		return tree.toString();
	}

	/** Takes a "/bingo" line a user typed in the room; users are the room's clients by nick. */
	public synchronized void command(String nick, String line, Map users)
	{
		String[] words = line.trim().split(" +");
		String action = words.length > 1 ? words[1] : "";
		if (action.equals("start"))
		{
			start(users, words.length > 2 ? Math.max(5, Math.min(10, Integer.parseInt(words[2]))) : 5);
			return;
		}
		if (!cards.containsKey(nick))
		{
			return;
		}
		if ((action.equals("mark") || action.equals("claim"))
				&& (words.length < 3 || !words[2].equals(String.valueOf(gameId))))
		{
			return;
		}
		if (action.equals("mark") && words.length > 3)
		{
			mark(nick, Integer.parseInt(words[3]));
		}
		else if (action.equals("claim"))
		{
			log(nick, over ? "Die Runde ist vorbei." : "Noch ist kein Muster deiner Karte voll.");
		}
		else if (action.equals("pattern"))
		{
			Set completed = (Set) done.get(nick);
			for (int p = 0; p < PATTERNS.length; p++)
			{
				log(nick, PATTERNS[p] + (completed.contains(Integer.valueOf(p)) ? ": voll" : ": noch nicht voll"));
			}
		}
		else if (action.equals("help"))
		{
			log(nick, "Klick auf eine gezogene Zahl deiner Karte, um sie zu markieren.");
			log(nick, "Wer zuerst ein Muster voll hat, gewinnt.");
		}
		else
		{
			log(nick, "Unbekannter Befehl: " + line);
		}
	}

	/** Ends the round without a winner if one runs, and deals new cards to the users. */
	private void start(Map users, int level)
	{
		if (!over)
		{
			end(null, CODES.i.byteValue(), "Die Runde wurde abgebrochen.");
		}
		synchronized (NumberCardRound.class)
		{
			gameId = ++games;
		}
		this.level = level;
		pool = new int[3 * level * level];
		for (int i = 0; i < pool.length; i++)
		{
			pool[i] = i + 1;
		}
		shuffle(pool);
		drawn = 0;
		over = false;
		clients.clear();
		cards.clear();
		marks.clear();
		done.clear();
		for (Object entry : users.entrySet())
		{
			String nick = (String) ((Map.Entry) entry).getKey();
			int[] card = (int[]) pool.clone();
			shuffle(card);
			int[] numbers = new int[level * level];
			System.arraycopy(card, 0, numbers, 0, numbers.length);
			clients.put(nick, ((Map.Entry) entry).getValue());
			cards.put(nick, numbers);
			marks.put(nick, new boolean[numbers.length]);
			done.put(nick, new HashSet());
			ConfigNode open = server.createNode("BINGO_OPEN");
			open.setLong("GAME_ID", gameId);
			open.putString("CHANNEL", channel);
			open.putString("GAME_NAME", "Bingo");
			open.put("LEVEL", Byte.valueOf((byte) level));
			for (int i = 0; i < numbers.length; i++)
			{
				open.getList("NUMBER").addElement(Integer.valueOf(numbers[i]));
				open.getList("STATE").addElement(CODES.b);
			}
			addPatterns(open, nick);
			send(nick, open);
			log(nick, "Neue Runde, Karte " + level + " x " + level + ". Wer zuerst ein Muster voll hat, gewinnt.");
		}
		final long game = gameId;
		drawing = new TimerTask()
		{
			public void run()
			{
				draw(game);
			}
		};
		timer.schedule(drawing, drawMillis, drawMillis);
	}

	private void shuffle(int[] numbers)
	{
		for (int i = numbers.length - 1; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			int swap = numbers[i];
			numbers[i] = numbers[j];
			numbers[j] = swap;
		}
	}

	/** Draws the next number of that game, if it still runs; when none is left, nobody wins. */
	public synchronized void draw(long game)
	{
		if (over || game != gameId)
		{
			return;
		}
		if (drawn == pool.length)
		{
			end(null, CODES.k.byteValue(), "Alle Zahlen sind gezogen, niemand hat gewonnen.");
			return;
		}
		int number = pool[drawn++];
		for (Enumeration e = cards.keys(); e.hasMoreElements();)
		{
			ConfigNode draw = server.createNode("BINGO_DRAW");
			draw.setLong("GAME_ID", gameId);
			draw.putString("DRAWN", number < 10 ? "0" + number : String.valueOf(number));
			draw.putInt("COUNT", drawn);
			send((String) e.nextElement(), draw);
		}
	}

	/** Whether the number was drawn in this round. */
	private boolean isDrawn(int number)
	{
		for (int i = 0; i < drawn; i++)
		{
			if (pool[i] == number)
			{
				return true;
			}
		}
		return false;
	}

	private void mark(String nick, int cell)
	{
		int[] numbers = (int[]) cards.get(nick);
		boolean[] marked = (boolean[]) marks.get(nick);
		if (over || cell < 0 || cell >= numbers.length || marked[cell])
		{
			return;
		}
		ConfigNode answer = server.createNode("BINGO_CELL");
		answer.setLong("GAME_ID", gameId);
		answer.putInt("CELL", cell);
		answer.putInt("NUMBER", numbers[cell]);
		if (!isDrawn(numbers[cell]))
		{
			answer.put("STATE", CODES.b);
			send(nick, answer);
			log(nick, "Die " + numbers[cell] + " wurde noch nicht gezogen.");
			return;
		}
		marked[cell] = true;
		answer.put("STATE", CODES.c);
		send(nick, answer);
		Set completed = (Set) done.get(nick);
		for (int p = 0; p < PATTERNS.length; p++)
		{
			boolean full = true;
			for (int i = 0; i < marked.length; i++)
			{
				full &= marked[i] || !isInPattern(p, i);
			}
			if (full && completed.add(Integer.valueOf(p)))
			{
				ConfigNode patterns = server.createNode("BINGO_PATTERNS");
				patterns.setLong("GAME_ID", gameId);
				addPatterns(patterns, nick);
				send(nick, patterns);
				end(nick, CODES.g.byteValue(), nick + " hat BINGO mit dem Muster " + PATTERNS[p] + ".");
				return;
			}
		}
	}

	/** Whether the cell is one that the pattern needs. */
	private boolean isInPattern(int pattern, int cell)
	{
		int row = cell / level;
		int column = cell % level;
		int last = level - 1;
		switch (pattern)
		{
		case 0:
			return (row == 0 || row == last) && (column == 0 || column == last);
		case 1:
			return row == column;
		default:
			return row == 0 || row == last || column == 0 || column == last;
		}
	}

	private void addPatterns(ConfigNode message, String nick)
	{
		Set completed = (Set) done.get(nick);
		for (int p = 0; p < PATTERNS.length; p++)
		{
			ConfigNode pattern = message.createNode("PATTERN");
			pattern.put("WIDTH", Byte.valueOf((byte) level));
			for (int i = 0; i < level * level; i++)
			{
				pattern.getList("TILE").addElement(isInPattern(p, i) ? CODES.b : CODES.a);
			}
			pattern.put("DONE", Boolean.valueOf(completed.contains(Integer.valueOf(p))));
		}
	}

	/**
	 * Ends the round: the winner (if any) gets the winning result, every other user the given one,
	 * all the text in the log and the dialog; the windows close a while later.
	 */
	private void end(String winner, byte result, String text)
	{
		over = true;
		drawing.cancel();
		final long game = gameId;
		final Hashtable players = (Hashtable) clients.clone();
		for (Enumeration e = players.keys(); e.hasMoreElements();)
		{
			String nick = (String) e.nextElement();
			log(nick, text);
			ConfigNode end = server.createNode("BINGO_RESULT");
			end.setLong("GAME_ID", game);
			end.put("RESULT", Byte.valueOf(nick.equals(winner) ? CODES.h.byteValue() : result));
			end.putString("TEXT", nick.equals(winner) ? "BINGO! Du hast gewonnen." : text);
			end.putString("LABEL", "Neue Runde");
			end.putString("COMMAND", "/bingo start " + level);
			send(nick, end);
		}
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				for (Enumeration e = players.keys(); e.hasMoreElements();)
				{
					ConfigNode close = server.createNode("BINGO_CLOSE");
					close.setLong("GAME_ID", game);
					send((MessageServer.Client) players.get(e.nextElement()), close);
				}
			}
		}, closeMillis);
	}

	private void log(String nick, String line)
	{
		ConfigNode log = server.createNode("BINGO_LOG");
		log.setLong("GAME_ID", gameId);
		log.getList("LINE").addElement(line);
		send(nick, log);
	}

	private void send(String nick, ConfigNode message)
	{
		send((MessageServer.Client) clients.get(nick), message);
	}

	private static void send(MessageServer.Client client, ConfigNode message)
	{
		try
		{
			client.send(message);
		}
		catch (IOException e)
		{
			// the user left
		}
	}
}
