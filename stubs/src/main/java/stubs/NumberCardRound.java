package stubs;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppController;
import unnamed.ConfigNode;
import unnamed.NumberCardHandler;
import unnamed.TileSet;

/**
 * The number-card game of a room, as the community server stand-in runs it (a plain stand-in: the
 * real game is not to be had). The users' "/bingo" lines of the room come here:
 * <ul>
 * <li>"/bingo start [level]" deals each user of the room a card of that level (5 to 10; none or no number: 5):
 * level x level numbers out of 1 to 3 x level x level, and draws one of them on each tick of the
 * timer;</li>
 * <li>"/bingo mark game cell" (a click on a cell) marks the cell when its number was drawn, else
 * refuses it; after each mark the patterns are checked, and the first pattern a card completes ends
 * the round: its user wins, the others lose. When all numbers are drawn, nobody wins;</li>
 * <li>"/bingo claim game" (the call button) and "/bingo pattern" (a stamp) answer what the card holds;
 * "/bingo help" explains the game.</li>
 * </ul>
 * A while after the end of a round its windows are told to close. The messages are those the
 * client's NumberCardHandler reads; their names stand there, their definitions in CommunityServer's tree.
 */
public class NumberCardRound
{
	private static final String[] PATTERNS = { "Vier Ecken", "Diagonale", "Rahmen" };

	private static final TileSet CODES = new TileSet();

	private static long games;

	/** A user's card: where its messages go, its numbers, its marks and the patterns it completed. */
	private static final class Card
	{
		final MessageServer.Client client;
		final int[] numbers;
		final boolean[] marked;
		final Set<Integer> completed = new HashSet<>();

		Card(MessageServer.Client client, int[] numbers)
		{
			this.client = client;
			this.numbers = numbers;
			marked = new boolean[numbers.length];
		}
	}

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
	private final Map<String, Card> cards = new LinkedHashMap<>();
	private TimerTask drawing;

	public NumberCardRound(MessageServer server, String channel, Random random, int drawMillis, int closeMillis)
	{
		this.server = server;
		this.channel = channel;
		this.random = random;
		this.drawMillis = drawMillis;
		this.closeMillis = closeMillis;
	}

	/** Takes a "/bingo" line a user typed in the room; users are the room's clients by nick. */
	public synchronized void command(String nick, String line, Map<String, MessageServer.Client> users)
	{
		String[] words = line.trim().split(" +");
		String action = words.length > 1 ? words[1] : "";
		if (action.equals("start"))
		{
			start(users, words.length > 2 && words[2].matches("-?\\d{1,9}") ? Math.max(5, Math.min(10, Integer.parseInt(words[2]))) : 5);
			return;
		}
		Card card = cards.get(nick);
		if (card == null || (action.equals("mark") || action.equals("claim"))
				&& (words.length < 3 || !words[2].equals(String.valueOf(gameId))))
			return;
		if (action.equals("mark") && words.length > 3)
			mark(nick, card, Integer.parseInt(words[3]));
		else if (action.equals("claim"))
			log(card, over ? "Die Runde ist vorbei." : "Noch ist kein Muster deiner Karte voll.");
		else if (action.equals("pattern"))
		{
			for (int p = 0; p < PATTERNS.length; p++)
				log(card, PATTERNS[p] + (card.completed.contains(p) ? ": voll" : ": noch nicht voll"));
		}
		else if (action.equals("help"))
		{
			log(card, "Klick auf eine gezogene Zahl deiner Karte, um sie zu markieren.");
			log(card, "Wer zuerst ein Muster voll hat, gewinnt.");
		}
		else
			log(card, "Unbekannter Befehl: " + line);
	}

	/** Ends the round without a winner if one runs, and deals new cards to the users. */
	private void start(Map<String, MessageServer.Client> users, int level)
	{
		if (!over)
			end(null, CODES.i, "Die Runde wurde abgebrochen.");
		synchronized (NumberCardRound.class)
		{
			gameId = ++games;
		}
		this.level = level;
		pool = shuffled(3 * level * level);
		drawn = 0;
		over = false;
		cards.clear();
		for (Map.Entry<String, MessageServer.Client> user : users.entrySet())
		{
			Card card = new Card(user.getValue(), Arrays.copyOf(shuffled(pool.length), level * level));
			cards.put(user.getKey(), card);
			ConfigNode open = message(NumberCardHandler.BINGO_OPEN);
			open.putString(AppController.CHANNEL_NAME, channel);
			open.putString(NumberCardHandler.GAME_NAME, "Bingo");
			open.putInt(AppController.LEVEL, level);
			for (int number : card.numbers)
			{
				open.getList(NumberCardHandler.NUMBER).addElement(number);
				open.getList(NumberCardHandler.STATE).addElement(CODES.b);
			}
			addPatterns(open, card);
			send(card.client, open);
			log(card, "Neue Runde, Karte " + level + " x " + level + ". Wer zuerst ein Muster voll hat, gewinnt.");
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

	/** The numbers 1 to count in a random order. */
	private int[] shuffled(int count)
	{
		int[] numbers = new int[count];
		for (int i = 0; i < count; i++)
			numbers[i] = i + 1;
		for (int i = count - 1; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			int swap = numbers[i];
			numbers[i] = numbers[j];
			numbers[j] = swap;
		}
		return numbers;
	}

	/** Draws the next number of that game, if it still runs; when none is left, nobody wins. */
	public synchronized void draw(long game)
	{
		if (over || game != gameId)
			return;
		if (drawn == pool.length)
		{
			end(null, CODES.k, "Alle Zahlen sind gezogen, niemand hat gewonnen.");
			return;
		}
		int number = pool[drawn++];
		for (Card card : cards.values())
		{
			ConfigNode draw = message(NumberCardHandler.BINGO_DRAW);
			draw.putString(NumberCardHandler.DRAWN, number < 10 ? "0" + number : String.valueOf(number));
			draw.putInt(NumberCardHandler.COUNT, drawn);
			send(card.client, draw);
		}
	}

	private boolean isDrawn(int number)
	{
		for (int i = 0; i < drawn; i++)
			if (pool[i] == number)
				return true;
		return false;
	}

	/** Marks the cell if its number was drawn, else refuses it; a completed pattern wins the round. */
	private void mark(String nick, Card card, int cell)
	{
		if (over || cell < 0 || cell >= card.numbers.length || card.marked[cell])
			return;
		ConfigNode answer = message(NumberCardHandler.BINGO_CELL);
		answer.putInt(NumberCardHandler.CELL, cell);
		answer.putInt(NumberCardHandler.NUMBER, card.numbers[cell]);
		if (!isDrawn(card.numbers[cell]))
		{
			answer.put(NumberCardHandler.STATE, CODES.b);
			send(card.client, answer);
			log(card, "Die " + card.numbers[cell] + " wurde noch nicht gezogen.");
			return;
		}
		card.marked[cell] = true;
		answer.put(NumberCardHandler.STATE, CODES.c);
		send(card.client, answer);
		for (int p = 0; p < PATTERNS.length; p++)
		{
			boolean full = true;
			for (int i = 0; i < card.marked.length; i++)
				full &= card.marked[i] || !isInPattern(p, i);
			if (full && card.completed.add(p))
			{
				ConfigNode patterns = message(NumberCardHandler.BINGO_PATTERNS);
				addPatterns(patterns, card);
				send(card.client, patterns);
				end(nick, CODES.g, nick + " hat BINGO mit dem Muster " + PATTERNS[p] + ".");
				return;
			}
		}
	}

	/** Whether the pattern needs the cell. */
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

	private void addPatterns(ConfigNode message, Card card)
	{
		for (int p = 0; p < PATTERNS.length; p++)
		{
			ConfigNode pattern = message.createNode(NumberCardHandler.PATTERN);
			pattern.putInt(AppController.WIDTH, level);
			for (int i = 0; i < level * level; i++)
				pattern.getList(NumberCardHandler.TILE).addElement(isInPattern(p, i) ? CODES.b : CODES.a);
			pattern.put(NumberCardHandler.DONE, card.completed.contains(p));
		}
	}

	/**
	 * Ends the round: the winner (if any) gets the winning result, every other user the given one;
	 * all get the text in the log and a dialog that starts the next round. The windows close a while
	 * later.
	 */
	private void end(String winner, Byte result, String text)
	{
		over = true;
		drawing.cancel();
		final Map<String, Card> players = new LinkedHashMap<>(cards);
		final ConfigNode close = message(NumberCardHandler.BINGO_CLOSE);
		for (Map.Entry<String, Card> player : players.entrySet())
		{
			boolean won = player.getKey().equals(winner);
			log(player.getValue(), text);
			ConfigNode end = message(NumberCardHandler.BINGO_RESULT);
			end.put(NumberCardHandler.RESULT, won ? CODES.h : result);
			end.putString(AppController.TEXT, won ? "BINGO! Du hast gewonnen." : text);
			end.putString(AppController.LABEL, "Neue Runde");
			end.putString(AppController.COMMAND, "/bingo start " + level);
			send(player.getValue().client, end);
		}
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				for (Card card : players.values())
					send(card.client, close);
			}
		}, closeMillis);
	}

	/** A message of the current game. */
	private ConfigNode message(String type)
	{
		ConfigNode message = server.createNode(type);
		message.setLong(NumberCardHandler.GAME_ID, gameId);
		return message;
	}

	private void log(Card card, String line)
	{
		ConfigNode log = message(NumberCardHandler.BINGO_LOG);
		log.getList(AppController.TEXT).addElement(line);
		send(card.client, log);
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
