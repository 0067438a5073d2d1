package unnamed;

import java.awt.EventQueue;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The client's side of the number-card game: opens the card window of a room when the community
 * server starts a round (BINGO_OPEN), hands each later message of the round to the window, and sends
 * the window's commands back as chat commands of the room. The messages, all with the GAME_ID of
 * the round:
 * <ul>
 * <li>BINGO_OPEN: CHANNEL_NAME, GAME_NAME, LEVEL, the card's cells as lists NUMBER and STATE, the
 * patterns (list PATTERN: WIDTH, list TILE, DONE), the numbers drawn so far (list DRAWN);</li>
 * <li>BINGO_CELL: CELL, NUMBER, STATE - a cell of the card changed;</li>
 * <li>BINGO_DRAW: DRAWN, COUNT - a number was drawn;</li>
 * <li>BINGO_PATTERNS: list PATTERN - the patterns and their stamps;</li>
 * <li>BINGO_LOG: list TEXT - lines for the message log;</li>
 * <li>BINGO_RESULT: RESULT, TEXT, LABEL, COMMAND - the end of the round, its dialog;</li>
 * <li>BINGO_DIALOG: TEXT, LABEL, COMMAND - a dialog;</li>
 * <li>BINGO_CLOSE - the round is over: its window closes.</li>
 * </ul>
 * The codes of the cells, tiles and results are TileSet's.
 */
public class NumberCardHandler {

   /** The names of the game's messages and fields (table D); CHANNEL_NAME, LEVEL, WIDTH, TEXT, LABEL, COMMAND are the core's. */
   public static final String BINGO_OPEN = StringDecoder.decode(32700), BINGO_CELL = StringDecoder.decode(32712),
      BINGO_DRAW = StringDecoder.decode(32724), BINGO_PATTERNS = StringDecoder.decode(32736),
      BINGO_LOG = StringDecoder.decode(32752), BINGO_RESULT = StringDecoder.decode(32763),
      BINGO_DIALOG = StringDecoder.decode(32777), BINGO_CLOSE = StringDecoder.decode(32791),
      GAME_ID = StringDecoder.decode(32804), GAME_NAME = StringDecoder.decode(32813), NUMBER = StringDecoder.decode(32824),
      STATE = StringDecoder.decode(32832), PATTERN = StringDecoder.decode(32839), TILE = StringDecoder.decode(32848),
      DONE = StringDecoder.decode(32854), DRAWN = StringDecoder.decode(32860), COUNT = StringDecoder.decode(32867),
      CELL = StringDecoder.decode(32874), RESULT = StringDecoder.decode(32880);

   public static final String[] MESSAGES = { BINGO_OPEN, BINGO_CELL, BINGO_DRAW, BINGO_PATTERNS, BINGO_LOG,
      BINGO_RESULT, BINGO_DIALOG, BINGO_CLOSE };

   private final AppController app;

   private final TileSet tileSet = new TileSet();

   /** The state of the window's toggle, shared by the windows of all rounds. */
   private final boolean[] toggle = new boolean[] { true };

   /** The windows of the rounds by game id, with the flags that keep them open. */
   private final Hashtable frames = new Hashtable();
   private final Hashtable openFlags = new Hashtable();

   public NumberCardHandler(AppController app) {
      this.app = app;
   }

   /**
    * Hands a message of the community server to the window of its round, on the event thread;
    * false if it is not one of the game's. The room is the command path of the round's channel,
    * or null to send the commands with the core's sendRequest for the channel.
    */
   public boolean handle(final ConfigNode message, final CommandSink room) {
      for (int i = 0; i < MESSAGES.length; i++) {
         if (message.hasFlag(MESSAGES[i])) {
            EventQueue.invokeLater(new Runnable() {
               public void run() {
                  dispatch(message, room);
               }
            });
            return true;
         }
      }
      return false;
   }

   /** The open window of a round, or null. */
   public GameFrame getFrame(long gameId) {
      return (GameFrame) frames.get(Long.valueOf(gameId));
   }

   private void dispatch(ConfigNode message, CommandSink room) {
      final Long gameId = Long.valueOf(message.getLong(GAME_ID));
      if (message.hasFlag(BINGO_OPEN)) {
         open(gameId.longValue(), message, room);
         return;
      }
      GameFrame frame = (GameFrame) frames.get(gameId);
      if (frame == null) {
         return;
      }
      if (message.hasFlag(BINGO_CELL)) {
         frame.placeCard(message.getInt(CELL), message.getInt(NUMBER), message.getByteValue(STATE), true,
            false);
      } else if (message.hasFlag(BINGO_DRAW)) {
         frame.setStatus(message.getString(DRAWN), message.getInt(COUNT), true);
      } else if (message.hasFlag(BINGO_PATTERNS)) {
         Vector patterns = message.getList(PATTERN);
         frame.buildStacks(widths(patterns), tiles(patterns), stamps(patterns), tileSet);
      } else if (message.hasFlag(BINGO_LOG)) {
         frame.addMessages(message.getList(AppController.TEXT));
      } else if (message.hasFlag(BINGO_RESULT)) {
         frame.showOutcome(message.getByteValue(RESULT), text(message, AppController.TEXT), text(message, AppController.LABEL),
            text(message, AppController.COMMAND));
      } else if (message.hasFlag(BINGO_DIALOG)) {
         frame.showPopup(text(message, AppController.TEXT), text(message, AppController.LABEL), text(message, AppController.COMMAND), null);
      } else {
         ((boolean[]) openFlags.remove(gameId))[0] = false;
         frames.remove(gameId);
      }
   }

   private void open(long gameId, ConfigNode message, CommandSink room) {
      final String channel = message.getString(AppController.CHANNEL_NAME);
      final CommandSink commands = room != null ? room : new CommandSink() {
         public boolean processCommand(String command, boolean trusted, boolean silent) {
            app.sendRequest(channel, command);
            return true;
         }
      };
      Vector numbers = message.getList(NUMBER);
      Vector states = message.getList(STATE);
      int[] cells = new int[numbers.size()];
      byte[] cellStates = new byte[cells.length];
      for (int i = 0; i < cells.length; i++) {
         cells[i] = ((Number) numbers.elementAt(i)).intValue();
         cellStates[i] = ((Number) states.elementAt(i)).byteValue();
      }
      Vector patterns = message.getList(PATTERN);
      Vector drawn = message.getList(DRAWN);
      String[] recent = new String[drawn.size()];
      drawn.copyInto(recent);
      boolean[] open = new boolean[] { true };
      GameFrame frame = GameFrame.create(app, tileSet, gameId, message.getInt(AppController.LEVEL),
         message.getString(GAME_NAME), commands, cells, cellStates, widths(patterns), tiles(patterns),
         stamps(patterns), recent, toggle, open);
      frames.put(Long.valueOf(gameId), frame);
      openFlags.put(Long.valueOf(gameId), open);
      frame.setVisible(true);
   }

   private static int[] widths(Vector patterns) {
      int[] widths = new int[patterns.size()];
      for (int i = 0; i < widths.length; i++) {
         widths[i] = ((ConfigNode) patterns.elementAt(i)).getInt(AppController.WIDTH);
      }
      return widths;
   }

   private static byte[][] tiles(Vector patterns) {
      byte[][] tiles = new byte[patterns.size()][];
      for (int i = 0; i < tiles.length; i++) {
         Vector list = ((ConfigNode) patterns.elementAt(i)).getList(TILE);
         tiles[i] = new byte[list.size()];
         for (int j = 0; j < tiles[i].length; j++) {
            tiles[i][j] = ((Number) list.elementAt(j)).byteValue();
         }
      }
      return tiles;
   }

   private static boolean[] stamps(Vector patterns) {
      boolean[] stamps = new boolean[patterns.size()];
      for (int i = 0; i < stamps.length; i++) {
         stamps[i] = ((ConfigNode) patterns.elementAt(i)).getBoolean(DONE);
      }
      return stamps;
   }

   /** A text field of the message, null where it is empty (no dialog button, no text). */
   private static String text(ConfigNode message, String name) {
      String text = message.getString(name);
      return text.length() == 0 ? null : text;
   }
}
