/*
 * Builds and animates a fixed-size game window out of sprites on one SceneCanvas. The constructor
 * places the fixed sprites, builds the tile stacks, and places one card per board slot. Only then
 * does it start a 500 ms timer. Most visual changes go through moveTo, which queues a Tween on a
 * sprite; placeScaled, placeAt, placeAtPoint and placeIfPresent are thin wrappers around it. Board
 * cards live in slotSprites, keyed by slot index. The five-position history strip is kept in
 * labels, cardSprites and frameSprites and redrawn by updateStack. buildStacks swaps the stack
 * fields together under the frame's monitor. actionPerformed turns clicks on the navigation and
 * arrow sprites into select and setArrows calls and forwards other sprite actions to the
 * CommandSink.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

import unnamed.BlankSprite;
import unnamed.CommandSink;
import unnamed.AppController;
import unnamed.ImageSource;
import unnamed.ImageSprite;
import java.awt.Component;
import unnamed.ConstraintLayout;
import unnamed.SceneCanvas;
import unnamed.Tween;
import unnamed.Sprite;
import unnamed.StringTable;
import unnamed.TextBox;
import unnamed.TextSprite;
import unnamed.TileSet;

/**
* JFrame which displays the game board and relays the user's actions
* to the controller.
*/
public final class GameFrame extends JFrame implements ActionListener {
   private static final long serialVersionUID = 1L;

   /**
    * Every sprite of the frame is handed to this canvas, and it is the component placed in
    * contentPanel.
    */
   private final SceneCanvas scene;

   private final AppController host;

   /**
    * Board card groups keyed by Integer slot index; placeCard replaces an entry and fades out the
    * group it displaces.
    */
   private final Map slotSprites;
   /**
    * History label sprites keyed by Integer position 1 to 5; updateStack puts a new sprite at each
    * position and fades out the one it replaces.
    */
   private final Map cardSprites;
   /**
    * History frame sprites keyed like cardSprites; a non-forced updateStack takes the frame from
    * the position below, so frames travel along the strip with their text.
    */
   private final Map frameSprites;

   /**
    * History text by position 1 to 5; updateStack reads position i - 1 to shift entries one step,
    * and since key 0 is never stored, position 1 then falls back to the new message.
    */
   private final Map labels;

   private final Sprite footerSprite;
   private final transient Sprite countLabel;
   private final transient Sprite bottomBar;
   private final transient Sprite titleLabel;
   private final transient Sprite prevButton;
   private final transient Sprite nextButton;
   private final transient Sprite cardBack;
   private final transient Sprite boardSprite;
   private final transient Sprite undoButton;
   private final transient TextBox messageBox;
   private final transient Sprite leftArrow;
   private final transient Sprite rightArrow;
   private final transient TextSprite depthLabel;
   private final transient ImageSprite exitButton;


   /**
    * Appears in the window title and in the action strings of tiles and the bottom bar.
    */
   private final long gameId;

   /**
    * Counter behind nextId, which increments it under the frame's monitor; sprite names append it
    * to keep them distinct.
    */
   int id = 0;

   /**
    * Tile sprites of each stack in row-major order; the index matches groups, stackDepths and
    * extras, and buildStacks replaces all four together.
    */
   private List[] stacks;
   /**
    * Row width of each stack after buildStacks widened width-1 stacks to 3 and width-2 stacks to
    * 4.
    */
   private int[] stackDepths;

   /**
    * One anchor BlankSprite per stack; each tile of that stack receives the anchor's name through
    * b.
    */
   private List groups;

   final transient TileSet tileSet;

   /**
    * Optional marker sprite per stack, null where the caller's extras flag was false; layoutStack
    * moves it along with its stack.
    */
   private Sprite[] extras;

   /**
    * One caption TextSprite per stack; select fades in only the caption of the chosen stack.
    */
   private List groupFrames;

   /**
    * This is the caller's slots array itself, so numbers that placeCard stores here are also
    * visible to the caller.
    */
   private final int[] values;

   /**
    * Index of the selected stack, or -1 before the first selection; select places stacks with
    * speed 0 while it is -1.
    */
   private int selected;

   /**
    * Arrow state last applied by setArrows; refreshArrows compares it with flags[0] to notice
    * changes made through the shared array.
    */
   private boolean flipped;

   private final JPanel contentPanel;
   private final String name;

   private transient Sprite banner;

   private Component overlay;

   /**
    * Keys of revealed cards plus history texts that were absent from the board at start; text
    * labels found here are drawn at alpha 125.
    */
   private final Set seenKeys;

   /**
    * Centre of the selected stack, at (576, 122).
    */
   private final int baseX;
   private final int baseY;

   /**
    * createLabelFor draws labels that match as text and loads any other label as an image name;
    * showRecentMessages counts the entries that do not match.
    */
   private static final Pattern pattern = Pattern.compile(StringTable.a(29964));

   private transient Sprite popupSprite;

   /**
    * 704 by 514; sizes the scene, fixes the content panel, and bounds the off-screen start points
    * in placeCard.
    */
   private final Dimension canvasSize;

   /**
    * Frame scale for each history slot; slot 1 is drawn at 1.1 and the others at 1.0.
    */
   private final float[] scales;
   /**
    * History slot coordinates: slots 0 and 1 share (172, 26), and slots 2 to 6 step 25 pixels
    * right at y 27.
    */
   private final int[] slotX;
   private final int[] slotY;
   /**
    * Appended to text labels by position when createLabelFor is asked to emphasise; num runs from
    * 1 to 5 here.
    */
   private final String[] suffixes;
   /**
    * Text colour for each history position; positions 0 and 1 are red and the later ones turn to
    * lighter greys.
    */
   private final Color[] colors;
   private final CommandSink controller;
   /**
    * Shared with the caller; refreshArrows reads flags[0] as the arrow side and setArrows writes
    * it.
    */
   private final boolean[] flags;

   /**
    * Nine columns of four sprites each. It starts with the background sprite in every cell;
    * showOutcome rebuilds it with fresh BlankSprites, which updateSlots then animates.
    */
   private Vector columns;

   /**
    * Font size of slot numbers: 15, or 14 once any slot number reaches 100.
    */
   private final int fontSize;

   /**
    * Repeats every 500 ms with this frame as its listener, so actionPerformed also runs on every
    * tick.
    */
   private final Timer timer;

   /**
    * Shared flag polled by actionPerformed; while closeOnExit[0] is false, an event whose source
    * is not an ImageSprite, such as a timer tick, disposes the frame.
    */
   private final boolean[] closeOnExit;

   /**
    * Formatted numbers of the slots given at construction; a text history label missing from this
    * set is added to seenKeys and dimmed.
    */
   private final Set usedKeys;

   /**
    * Static factory that forwards every argument to the private constructor.
    */
   public static GameFrame create(AppController host, TileSet tileSet, long gameId,
      int levels, String name, CommandSink sink, int[] slots, byte[] values,
      int[] depths, byte[][] numbers, boolean[] extras,
      String[] recentMoves, boolean[] flags, boolean[] closeOnExit) {
      return new GameFrame(host, tileSet, gameId, levels, name, sink, slots,
         values, depths, numbers, extras, recentMoves, flags, closeOnExit);
   }

   /**
    * Order matters here. boardOrigin and the fixed sprites must exist before createTitleBar
    * positions them, and buildStacks needs scene, baseX and baseY. fontSize must be set before
    * placeCard builds number labels, and the timer starts only after the content pane is set.
    */
   private GameFrame(AppController host, TileSet tileSet, long gameId, int levels,
      String name, CommandSink sink, int[] slots, byte[] values, int[] depths,
      byte[][] numbers, boolean[] extras, String[] recentMoves,
      boolean[] flags, boolean[] closeOnExit) {
      // The window title joins table strings with the game name, the host's nick and the game id.
      super(new StringBuffer(StringTable.a(5954)).append(name).append(StringTable.a(29784))
         .append(host.nick).append(StringTable.a(29793)).append(gameId).toString());
      this.host = host;
      this.tileSet = tileSet;
      this.gameId = gameId;
      this.level = levels;
      this.name = name;
      controller = sink;
      // Stores the int slots array here; the byte array parameter named values only reaches
      // placeCard as the token of each slot.
      this.values = slots;
      groupFrames = new ArrayList();
      selected = -1;
      seenKeys = Collections.synchronizedSet(new HashSet());
      popupSprite = null;
      usedKeys = new HashSet();
      this.flags = flags;
      this.closeOnExit = closeOnExit;
      // Created with no listener; the listener, the 500 ms delay and repeating are attached at the
      // end of construction.
      timer = new Timer(0, null);

      setFocusTraversalKeysEnabled(false);
      scales = new float[] {
         0.0f, 1.1f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f
      };
      suffixes = new String[] {
         "", "", StringTable.a(1694), StringTable.a(1694), StringTable.a(1694), StringTable.a(2800)
      };
      colors = new Color[] {
         new Color(0xef, 0, 0),
         new Color(0xef, 0, 0),
         new Color(0x3c, 0x3e, 0x37),
         new Color(0x63, 0x68, 0x61),
         new Color(0x75, 0x7d, 0x7a),
         new Color(0x90, 0x9b, 0x9a),
         new Color(0x90, 0x9b, 0x9a),
      };
      slotX = new int[7];
      slotY = new int[7];
      slotX[0] = 152 + 20;
      slotY[0] = 26;
      slotX[1] = slotX[0];
      slotY[1] = slotY[0];
      // Example: slot 2 gets x = 152 + 50 = 202, slot 4 gets 252, and slot 6 gets 152 + 150 + 3 =
      // 305.
      for (int i = 2; i < 7; i++) {
         slotX[i] = 152 + 25 * i + (i >= 5 ? 3 : 0);
         slotY[i] = 27;
      }

      // The image that cardBack shows.
      ImageSource slotRef = loadImage(StringTable.a(29808));

      canvasSize = new Dimension(704, 514);
      scene = new SceneCanvas(host, canvasSize.width, canvasSize.height);

      // One background sprite fills all 36 cells of the initial 9 by 4 grid, so placeCard pairs
      // its extra sprites with this same sprite in every cell.
      final Sprite bkgd = new BlankSprite(StringTable.a(29823));
      columns = new Vector();
      for (int x = 0; x < 9; x++) {
         final Vector v = new Vector();
         columns.add(v);
         for (int y = 0; y < 4; y++) {
            v.add(bkgd);
         }
      }
      scene.b(bkgd);

      baseX = 72 * 8;
      baseY = 61 * 2;
      // levelSprite and levelOrigin both read level, which is assigned above.
      boardSprite = levelSprite();
      scene.b(boardSprite);
      boardOrigin = levelOrigin();
      bottomBar = createBottomBar();
      scene.b(bottomBar);
      titleLabel = new TextSprite(50, StringTable.a(29832), 18, 1,
         Color.white, Color.black);
      scene.b(titleLabel);
      prevButton = createMenuButtons();
      scene.b(prevButton);
      nextButton = createNavButtons();
      scene.b(nextButton);
      slotSprites = new HashMap();
      cardSprites = new HashMap();
      frameSprites = new HashMap();
      labels = new HashMap();

      // hintSprite is declared near actionPerformed but must be created here, before
      // createTitleBar places it.
      hintSprite = createHint();
      scene.b(hintSprite);
      countLabel = new TextSprite(10, StringTable.a(29839), 18, 1);
      scene.b(countLabel);
      cardBack = new ImageSprite(0, slotRef, null, null, null);
      scene.b(cardBack);
      scene.c(StringTable.a(29137));
      undoButton = new ImageSprite(40,
         loadImage(StringTable.a(29849)), null, null, null);
      // undoButton and messageBox receive through b the same table string that scene.c gets above
      // and that createTitleBar later passes to scene.a.
      undoButton.b(StringTable.a(29137));
      scene.b(undoButton);
      // addMessages feeds this box one string at a time.
      messageBox = new TextBox(41, host, scene, StringTable.a(29861),
         234, 249);
      messageBox.a(20);
      messageBox.a(true);
      ((Sprite) messageBox).b(StringTable.a(29137));
      scene.b(messageBox);
      leftArrow = new ImageSprite(40, loadImage(StringTable.a(29870)),
         null, null, StringTable.a(29888));
      rightArrow = new ImageSprite(40, loadImage(StringTable.a(29897)),
         null, null, StringTable.a(29916));
      scene.b(leftArrow);
      scene.b(rightArrow);
      // Shows the current move number; updateStack rewrites it on each call.
      depthLabel = new TextSprite(11, "", 16, 1);
      scene.b(depthLabel);
      exitButton = new ImageSprite(10, loadImage(StringTable.a(29924)),
         null, null, null);
      scene.b(exitButton);
      footerSprite = new ImageSprite(40,
         loadImage(StringTable.a(29937)),
         null, null, StringTable.a(29952));
      scene.b(footerSprite);
      createTitleBar();

      // Builds every stack and selects stack 0 before any board card exists.
      buildStacks(depths, numbers, extras, tileSet);
      // maxDepth ends as the largest slot number, which picks the font size of the number labels.
      int maxDepth = 0;
      for (int i = 0; i < slots.length; i++) {
         maxDepth = Math.max(slots[i], maxDepth);
      }

      fontSize = maxDepth < 100 ? 15 : 14;

      // Slot i gets number slots[i] and token values[i]. start = true makes each card fly in from
      // off screen, and each formatted number goes into usedKeys so history labels naming a board
      // card keep full alpha.
      for (int i = 0; i < slots.length; i++) {
         placeCard(i, slots[i], values[i], false, true);
         usedKeys.add(formatId(slots[i]));
      }

      // Replays up to five of the most recent moves into the history strip.
      showRecentMessages(recentMoves);
      scene.a(this);

      ConstraintLayout rl = new ConstraintLayout(18, -126, -13);
      contentPanel = new JPanel(rl);
      contentPanel.add(scene);
      // Size, preferred, minimum and maximum size are all the canvas size; with
      // setResizable(false), the content stays 704 by 514.
      contentPanel.setSize(canvasSize);
      contentPanel.setPreferredSize(canvasSize);
      contentPanel.setMinimumSize(canvasSize);
      contentPanel.setMaximumSize(canvasSize);

      setContentPane(contentPanel);
      setResizable(false);
      pack();
      // Closing the window runs the overridden dispose, which also stops the timer.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      // From here on, each tick reaches the final branch of actionPerformed.
      timer.addActionListener(this);
      timer.setDelay(500);
      timer.setRepeats(true);
      timer.start();
   }

   /**
    * Top-left of the board image for the current level; slotPosition offsets every slot from it.
    */
   private final Point boardOrigin;

   /**
    * Slots per board row; levelOrigin and levelSprite have layouts for 5 to 10 and use the 10
    * layout for any other value.
    */
   private final int level;
   /**
    * Last move number passed to updateStack; the history position equal to it gets no suffix, and
    * placeCard reuses it for forced refreshes.
    */
   private int depth;

   /**
    * Each smaller level moves the origin by about 18 pixels on both axes, half the 36-pixel slot
    * pitch of slotPosition; e.g. 10 gives (24, 44) and 9 gives (42, 63). default falls through to
    * case 10.
    */
   private final Point levelOrigin() {
      switch (level) {
         default:
         case 10:
            return new Point(24, 44);
         case 9:
            return new Point(42, 63);
         case 8:
            return new Point(60, 81);
         case 7:
            return new Point(78, 99);
         case 6:
            return new Point(96, 118);
         case 5:
            return new Point(113, 135);
      }
   }

   /**
    * Board image for each level; like levelOrigin, any unlisted level gets the level 10 image.
    */
   private final ImageSprite levelSprite() {
      switch (level) {
         default:
         case 10:
            return new ImageSprite(10,
               loadImage(StringTable.a(29768)), null, null, null);
         case 9:
            return new ImageSprite(10,
               loadImage(StringTable.a(29754)), null, null, null);
         case 8:
            return new ImageSprite(10,
               loadImage(StringTable.a(29740)), null, null, null);
         case 7:
            return new ImageSprite(10,
               loadImage(StringTable.a(29726)), null, null, null);
         case 6:
            return new ImageSprite(10,
               loadImage(StringTable.a(29712)), null, null, null);
         case 5:
            return new ImageSprite(10,
               loadImage(StringTable.a(29698)), null, null, null);
      }
   }

   /**
    * Queues a move at scale 1 with no rotation and the given alpha; speedLevel goes to Tween
    * unchanged.
    */
   public void placeScaled(int speedLevel, int x, int y,
      Sprite spriteRef, int opacity) {
      moveTo(speedLevel, x, y, spriteRef, 1.0f, 0.0f, opacity);
   }

   /**
    * placeScaled with speed 0 and full alpha.
    */
   public void placeAt(int x, int y,
      Sprite spriteRef) {
      moveTo(0, x, y, spriteRef, 1.0f, 0.0f, 0xff);
   }

   /**
    * alpha is narrowed to a byte, so 0xff becomes -1 as a signed byte; the returned Point is just
    * the target.
    */
   public Point moveTo(int speedLevel, int x, int y, Sprite spriteRef,
      float scale, float rot, int alpha) {
      spriteRef.a(new Tween(speedLevel, x, y, scale, rot,
         (byte) alpha, false));
      return new Point(x, y);
   }

   /**
    * Queues a Tween whose last argument is true, while every Tween built by moveTo passes false
    * there.
    */
   public void finishAnimation(Sprite spriteRef) {
      spriteRef.a(new Tween(0, 0, 0, 1.0f,
         0.0f, (byte) 0, true));
   }

   public void placeAtPoint(int speedLevel, Point point,
      Sprite spriteRef, int opacity) {
      placeScaled(speedLevel, point.x, point.y, spriteRef, opacity);
   }

   /**
    * Non-forced history update: shifts entries up one position and lets msg into position 1.
    */
   public void setStatus(String msg, int number, boolean isMove) {
      updateStack(msg, number, isMove, false);
   }

   /**
    * Walks positions 5 down to 1, so each position reads the entry below it before that entry is
    * overwritten. With force false, position i takes the text from i - 1 and position 1 takes msg,
    * so the entry at 5 drops off. With force true, each position redraws its own text. Moves
    * animate at 350 only when isMove is set and force is not.
    */
   public void updateStack(String msg, int number, boolean isMove,
      boolean force) {
      depth = number;
      final int speedLevel = isMove && !force ? 350 : 0;

      depthLabel.a(String.valueOf(number));

      for (int i = 5; i > 0; i--) {

         final Integer key = new Integer(i);
         final Integer label = force ? key : new Integer(i - 1);
         // For i in 1 to 5 the clamp leaves num equal to i, keeping it inside the 7-entry slot
         // arrays.
         final int num = Math.min(Math.max(i, 0), 5);

         String lbl = (String) labels.get(label);

         // When there is no text, positions above 1 stay as they are, and position 1 falls back to
         // the trimmed msg, which is skipped when blank.
         if (lbl == null) {
            if (i > 1) {
               continue;
            } else {
               lbl = msg.trim();
               if (lbl.length() == 0) {
                  continue;
               }
            }
         }

         // Reuses the frame of the source position so it slides over. A new BlankSprite starts at
         // slot num - 1, clamped to 0 to 4, at that slot's scale, and is named from nextId and the
         // clock.
         Sprite frame = (Sprite) frameSprites.get(label);
         if (frame == null) {
            frame = new BlankSprite(new StringBuffer(StringTable.a(29692))
               .append(nextId()).append(System.currentTimeMillis()).toString());

            int slot = Math.min(Math.max(num - 1, 0), 4);

            moveTo(0, slotX[slot], slotY[slot], frame,
               scales[slot], 0.0f, 0xff);
            scene.b(frame);
         }

         // Every position other than depth carries its position's suffix.
         final Sprite labelRef = createLabelFor(lbl, i, num, i != depth);

         // put returns the label it displaces, which is faded out further down.
         final Sprite lastSpriteRef = (Sprite) cardSprites.put(key, labelRef);
         labelRef.b(frame.k());

         final Sprite lastFrameRef = (Sprite) frameSprites.put(key, frame);

         labels.put(key, lbl);

         // The new label starts fully transparent at offset (0, 0).
         moveTo(0, 0, 0, labelRef, 1.0f, 0.0f, 0x00);

         placeIfPresent(lastSpriteRef, speedLevel, 0, 0, 0x00);
         scene.b(labelRef);
         // Only position 5 can push a frame out of the strip: its previous frame moves on to slot
         // 6 and fades.
         if (i == 5 && lastFrameRef != null && lastFrameRef != frame) {
            placeIfPresent(lastFrameRef, speedLevel,
               slotX[num + 1], slotY[num + 1], 0x00);

         }

         // For image labels, the frame takes the position's scale (1.0 and 1 pixel right at
         // position 1), and the replaced label goes to scene.c. Alpha drops with position as 0xff
         // / i, e.g. 127 at 2 and 51 at 5.
         if (labelRef instanceof ImageSprite) {
            moveTo(speedLevel,
               slotX[num] + (i == 1 ? 1 : 0), slotY[num], frame,
               i == 1 ? 1.0f : scales[num], 0.0f, 0xff);
            if (lastSpriteRef != null) {
               scene.c(lastSpriteRef);
            }
            moveTo(0, -1, -1, labelRef, 1.0f, 0.0f, 0xff / i);

            // Image labels at positions 2 to 5 also get a text sprite built from a table string,
            // which then receives through a the suffix string of position 5 or of positions 2 to
            // 4.
            if (i != 1) {
               final Sprite labelRef2 = createLabelFor(StringTable.a(2921), i, num, false);
               if (labelRef2 instanceof TextSprite) {
                  if (i == 5) {
                     ((TextSprite) labelRef2).a(StringTable.a(2800));
                  } else {
                     ((TextSprite) labelRef2).a(StringTable.a(1694));
                  }
                  labelRef2.b(labelRef.k());
                  labelRef2.a(new Tween(11, 1));

                  scene.b(labelRef2);
               }
            }
         } else {
            // For text labels, the frame moves to its slot. Alpha is 125 for text already in
            // seenKeys; text not in usedKeys is added to seenKeys and also drawn at 125; anything
            // else gets 255.
            moveTo(speedLevel, slotX[num], slotY[num], frame,
               scales[num], 0.0f, 0xff);
            int val = 0xff;
            if (seenKeys.contains(lbl)) {
               val = 125;
            } else {
               if (!usedKeys.contains(lbl)) {
                  seenKeys.add(lbl);
                  val = 125;
               }
            }
            moveTo(speedLevel, 0, 0, labelRef, 1.0f, 0.0f, val);
         }
      }
   }

   /**
    * A label that fails pattern is taken as an image name: the image is loaded and an ImageSprite
    * is returned, named from nextId and the clock. Otherwise the result is a TextSprite in
    * colors[num], with font 14 for texts over two characters and 16 otherwise.
    */
   private final Sprite createLabelFor(String label, int i, int num, boolean emph) {
      ImageSource img = null;
      if (!pattern.matcher(label).matches()) {
         img = loadImage(label);
         label = StringTable.a(29666);
      }
      final Sprite labelRef = img == null ?
         (Sprite) new TextSprite(11 + i,
            new StringBuffer().append(label).append(emph ? suffixes[num] : "").toString(),
            label.length() > 2 ? 14 : 16,
            1,
            colors[num]) :
         new ImageSprite(11 + i, new StringBuffer(StringTable.a(29669))
            .append(nextId()).append(System.currentTimeMillis()).toString(),
            img, null, null, StringTable.a(29675));
      return labelRef;
   }

   /**
    * Numbers below 10, negatives included, get a fixed table string in front, while 42 stays "42";
    * usedKeys, seenKeys and card labels all use this form.
    */
   private final String formatId(int id) {
      String strId = "" + id;
      if (id < 10) {
         strId = new StringBuffer(StringTable.a(2921)).append(strId).toString();
      }
      return strId;
   }

   /**
   * Increments {@link #id id} and returns the new value, used as a suffix
   * for the names of new sprites.
   * @return		A unique identifying number.
   */
   public int nextId() {
      // Returns the value after incrementing, so the first call gives 1.
      synchronized (this) {
         return ++id;
      }
   }

   /**
   * Builds the stack sprites from the given widths and tile values,
   * selects the first stack and fades out the sprites of the previous stacks.
   */
   public void buildStacks(int[] depths, byte[][] numbers,
      boolean[] extras, TileSet tileSet) {
      // F keeps the anchor names of this build apart from earlier builds.
      final int F = nextId();
      final ArrayList labels = new ArrayList();
      final List[] stacks = new List[depths.length];
      final ArrayList spriteRefs = new ArrayList();
      final int[] itemDepth = new int[depths.length];
      final Sprite[] extraRefs = new Sprite[depths.length];

      // Works on a copy of depths, but numbers is changed in place, so the caller's inner arrays
      // are replaced by the padded ones.
      for (int g = 0; g < depths.length; g++) {
         itemDepth[g] = depths[g];
      }
      for (int g = 0; g < itemDepth.length; g++) {
         switch (itemDepth[g]) {
            // Width 1: each tile becomes a row of three with tileSet.a on both sides, so [x, y]
            // becomes [a, x, a, a, y, a] and the width becomes 3.
            case 1: {
               final byte[] newStack = new byte[numbers[g].length * 3];
               final byte B = tileSet.a;
               for (int i = 0; i < newStack.length; i += 3) {
                  newStack[i] = B;
                  newStack[i + 1] = numbers[g][i / 3];
                  newStack[i + 2] = B;
               }
               numbers[g] = newStack;
               itemDepth[g] = 3;
               break;
            }
            // Width 2: each pair is wrapped in tileSet.a, so [p, q, r, s] becomes [a, p, q, a, a,
            // r, s, a] at width 4; the input length must be even.
            case 2: {
               final byte[] newStack = new byte[numbers[g].length << 1];
               final byte B = tileSet.a;
               int j = 0;
               for (int i = 0; i < numbers[g].length; i += 2) {
                  newStack[j++] = B;
                  newStack[j++] = numbers[g][i];
                  newStack[j++] = numbers[g][i + 1];
                  newStack[j++] = B;
               }
               numbers[g] = newStack;
               itemDepth[g] = 4;
               break;
            }
         }
         // Stacks of at most two rows get a full row of tileSet.a above and below, e.g. width 3
         // with 6 bytes grows to 12 bytes in four rows.
         if (numbers[g].length / itemDepth[g] <= 2) {
            byte[] newStack = new byte[numbers[g].length + 2 * itemDepth[g]];
            int i = 0;
            for (i = 0; i < itemDepth[g]; i++) {
               newStack[i] = tileSet.a;
            }
            for (; i < numbers[g].length + itemDepth[g]; i++) {
               newStack[i] = numbers[g][i - itemDepth[g]];
            }
            for (; i < newStack.length; i++) {
               newStack[i] = tileSet.a;
            }
            numbers[g] = newStack;

         }
         // The anchor name joins a table string, F, a separator and g; each tile of the stack
         // passes this name to b.
         final String spriteName = new StringBuffer(StringTable.a(29595)).append(F).append(StringTable.a(404)).append(g).toString();
         final BlankSprite refPoint = new BlankSprite(spriteName);
         scene.b(refPoint);

         spriteRefs.add(refPoint);
         stacks[g] = new ArrayList();

         // CX is the width and CS the tile count. D, C and U are the top-right, bottom-right and
         // bottom-left indexes that pickImage tests, and OX and OY centre the 16-pixel grid on the
         // anchor. Example: width 3 with 12 tiles gives OX -24, OY -32, D 2, C 11 and U 9.
         final int CX = itemDepth[g];
         final int CS = numbers[g].length;
         final int OX = -((16 * CX) / 2);
         final int OY = -((16 * CS / CX) / 2);
         final int D = CX - 1;
         final int C = CS - 1;
         final int U = CS - CX;

         // The anchor sits at the centre position with alpha 0.
         moveTo(0, baseX, baseY, refPoint, 1.0f, 0.0f, 0);

         // Tile i goes to column i % CX, row i / CX; its image set depends on whether its byte
         // equals tileSet.a.
         for (int i = 0; i < CS; i++) {
            final ImageSource imgRef = pickImage(CX, D, C, U, i,
               tileSet.a.byteValue() == numbers[g][i]);
            final Sprite cardSprite = new ImageSprite(30, imgRef,
               null, null, null);
            cardSprite.b(spriteName);
            placeAt(OX + 16 * (i % CX), OY + 16 * (i / CX), cardSprite);
            scene.b(cardSprite);
            stacks[g].add(cardSprite);
         }

         // The marker goes to OX + 16 * (CS / CX) - 8 across and OY + 16 * (CS % CX) - 8 down; for
         // width 3 and 12 tiles that is (32, -40) from the anchor.
         if (extras[g]) {
            ImageSource imgRef = loadImage(StringTable.a(29609));
            Sprite cardSprite = new ImageSprite(31, imgRef,
               null, null, StringTable.a(29624));
            cardSprite.b(spriteName);
            placeAt(OX + 16 * (CS / CX) - 8,
               OY + 16 * (CS % CX) - 8, cardSprite);
            scene.b(cardSprite);
            extraRefs[g] = cardSprite;
         }

         // With several stacks, the caption is built from g + 1 and the stack count between table
         // strings; a single stack gets a fixed caption.
         final String label = stacks.length > 1 ? new StringBuffer(StringTable.a(29646)).append(g + 1).append(StringTable.a(411)).append(stacks.length).append(StringTable.a(29655)).toString() : StringTable.a(29658);
         final TextSprite txtRef = new TextSprite(30, label, 18, 1);
         scene.b(txtRef);
         // Each caption starts invisible at (570, 31); select fades in only the chosen one.
         moveTo(0, baseX - 6, 16 * 2 - 1, txtRef, 1.0f, 0.0f, 0);
         labels.add(txtRef);
      }

      final List oldStacks;
      final List oldLabels;
      Sprite[] oldExtras;

      // The five fields are swapped under the same monitor that select holds, so select reads
      // stacks and widths from one build. Both stack buttons show only when there is more than one
      // stack.
      synchronized (this) {
         oldStacks = groups;
         oldLabels = groupFrames;
         oldExtras = this.extras;

         groups = spriteRefs;
         groupFrames = labels;
         stackDepths = itemDepth;
         this.stacks = stacks;
         this.extras = extraRefs;

         if (stacks.length > 1) {
            setTopAlpha(0xff);
            setBottomAlpha(0xff);
         } else {
            setTopAlpha(0x00);
            setBottomAlpha(0x00);
         }
      }

      // Resetting to -1 gets past select's same-index check and makes the new placement use speed
      // 0.
      selected  = -1;
      select(0);

      // Pass 0 moves the old captions at speed 0 and pass 1 moves the old anchors at 800. Both go
      // to the centre at alpha 1 and are closed with finishAnimation.
      for (int j = 0; j < 2; j++) {
         final Iterator I;
         final int at;
         switch (j) {
            case 1:
               I = oldStacks == null ? Collections.EMPTY_LIST.iterator() : oldStacks.iterator();
               at = 400 + 400;
               break;
            case 2:
               I = oldExtras == null ? Collections.EMPTY_LIST.iterator() : Arrays.asList(oldExtras).iterator();
               at = 400 + 400;
               break;
            default:
               I = oldLabels == null ? Collections.EMPTY_LIST.iterator() : oldLabels.iterator();
               at = 0;
               break;
         }
         while (I.hasNext()) {
            placeIfPresent((Sprite) I.next(),
               at, baseX, baseY, 1);
         }
      }
   }

   /**
    * Picks one of nine frame pieces for a tile from its place in the grid, with one image set for
    * tileSet.a tiles and another for the rest. Tests run in order: corners 0, D, C and U, then top
    * row, bottom row, left column, right column, and the interior last. For width 4 and 12 tiles,
    * 4 is a left edge, 7 a right edge and 5 interior.
    */
   private final ImageSource pickImage(int CX, int D, int C, int U, int i,
      boolean onBottom) {
      if (onBottom) {
         return i == 0 ? loadImage(StringTable.a(29299)) :
            i == D ? loadImage(StringTable.a(29316)) :
               i == C ? loadImage(StringTable.a(29333)) :
                  i == U ? loadImage(StringTable.a(29350)) :
                     i < CX ? loadImage(StringTable.a(29367)) :
                        i > U ? loadImage(StringTable.a(29383)) :
                           i % CX == 0 ? loadImage(StringTable.a(29399)) :
                              i % CX == D ? loadImage(StringTable.a(29415)) :
                                 loadImage(StringTable.a(29431));
      } else {
         return i == 0 ? loadImage(StringTable.a(29447)) :
            i == D ? loadImage(StringTable.a(29464)) :
               i == C ? loadImage(StringTable.a(29481)) :
                  i == U ? loadImage(StringTable.a(29498)) :
                     i < CX ? loadImage(StringTable.a(29515)) :
                        i > U ? loadImage(StringTable.a(29531)) :
                           i % CX == 0 ? loadImage(StringTable.a(29547)) :
                              i % CX == D ? loadImage(StringTable.a(29563)) :
                                 loadImage(StringTable.a(29579));
      }
   }

   /**
   * Selects the stack with the given index, wrapping indices that are out
   * of range, moves it to the centre and shrinks the other stacks to their
   * side positions. Does nothing while the previous move is still animating.
   * @param index	The index of the stack to select.
   */
   public void select(int index) {

      // Checked before locking, so picking the current stack again does nothing.
      if (selected == index) {
         return;
      }

      synchronized (this) {
         // Once a stack is selected, the call is dropped whenever d() of the first anchor is true.
         if (selected > -1 && ((Sprite) groups.get(0)).d()) {
            return;
         }
         // Out-of-range indexes wrap: the stack count becomes 0 and -1 becomes the last stack,
         // which lets the two buttons cycle.
         if (index >= stacks.length) {
            index = 0;
         } else if (index < 0) {
            index = stacks.length - 1;
         }
         // Moves animate at 600 once a stack is selected; the first placement uses 0.
         final int speedLevel = selected > -1 ? 600 : 0;

         final int L = groups.size();

         for (int g = 0; g < L; g++) {
            if (g < groupFrames.size() && g != index) {
               Sprite labelRef = (Sprite) groupFrames.get(g);
               if (labelRef != null) {
                  moveTo(speedLevel, baseX - 6,
                     16 * 2 - 1, labelRef, 1.0f, 0.0f, 0);
               }
            }
         }
         final Sprite labelRef = groupFrames.size() <= index ? null : (Sprite) groupFrames.get(index);
         if (labelRef != null) {
            moveTo(speedLevel, baseX - 6,
               16 * 2 - 1,
               labelRef, 1.0f, 0.0f, 0xff);
         }

         for (int g = 0; g < L; g++) {

            final Sprite spriteRef = (Sprite) groups.get(g);
            float scale = 1.0f;

            // Stacks wider or taller than 7 tiles shrink so the larger side fits 7; width 10 gives
            // 0.7, and 24 tiles at width 3 (8 rows) give 0.875.
            if (stackDepths[g] > 7) {
               scale = Math.min(scale, 7.0f / stackDepths[g]);
            }
            if (stacks[g].size() / stackDepths[g] > 7) {
               scale = Math.min(scale, 7.0f / (stacks[g].size() / stackDepths[g]));
            }

            int x;
            int y;
            // Other stacks shrink to 26 percent and go to a side position chosen by their distance
            // o from the selected one. o = index - g + L, reduced while above L, always ends in 1
            // to L. With L = 4 and index 1, stack 2 gets o = 3 and stack 0 gets 5 - 4 = 1.
            if (g != index) {
               scale *= 0.26f;
               int o = index - g + L;
               while (o > L) {
                  o -= L;
               }
               final Point point = deckPosition(o, stacks.length);
               x = point.x;
               y = point.y;
            } else {
               x = baseX;
               y = baseY;
            }
            // The anchor itself goes back to (0, 0) at full alpha, while layoutStack gives the
            // tiles absolute positions.
            moveTo(speedLevel, 0, 0, spriteRef, 1.0f, 0.0f, 0xff);
            layoutStack(g, x, y, scale, speedLevel);
         }
         selected = index;
      }
   }

   /**
    * Lays the tiles of stack i on a grid of (int) (16 * scale) pixels centred on (x, y); scale
    * 0.26 gives 4-pixel cells. The marker follows the buildStacks formula and is shown only at a
    * scale of exactly 1.0.
    */
   private final void layoutStack(int i, int x, int y, float scale, int speedLevel) {
      final int L = stacks[i].size();
      final int CX = stackDepths[i];
      int W = (int) (16 * scale);
      int OX = -(W * CX / 2);
      int OY = -(W * L / CX / 2);
      for (int n = 0; n < L; n++) {
         moveTo(speedLevel, OX + W * (n % CX) + x,
            OY + W * (n / CX) + y,
            (ImageSprite) stacks[i].get(n), scale, 0.0f, 0xff);
      }
      if (extras[i] != null) {
         final int mX = OX + W * (L / CX) - W / 2 + x;
         final int mO = OY + W * (L % CX)
            - W / 2 + y;
         if (scale == 1.0f) {
            moveTo(speedLevel, mX, mO,
               extras[i], scale, 0.0f, 0xff);
         } else {
            moveTo(speedLevel, mX, mO,
               extras[i], scale, 0.0f, 0x00);
         }
      }
   }

   /**
    * Maps a distance n from the selected stack to a side position: n below 5 on the row at y 75,
    * the rest at 162. The x comes from the switch, and the farthest distance for 2, 4, 6 or 8
    * stacks is moved to 663 or 476. For example, (3, 4) gives (476, 75) and (1, 3) gives (678,
    * 75).
    */
   public Point deckPosition(int n, int max) {
      int x = 0;
      switch (n) {
         case 3:
         case 6:
            x = 495;
            break;
         case 4:
         case 5:
            x = 455;
            break;
         case 2:
         case 7:
            x = 645;
            break;
         default:
         case 1:
            x = 678;
      }
      if ((max == 2 && n == 1) || (max == 8 && n == 7)) {
         x = 663;
      } else if ((max == 4 && n == 3) || (max == 6 && n == 5)) {
         x = 476;
      }

      return new Point(x, n < 5 ? 75 : 162);
   }

   /**
    * Draws or updates the card at slot index. A token equal to tileSet.d fades the current group
    * out, and a token equal to tileSet.c, b or e builds a new group of tile and number label and
    * fades the old group out. A number below 0 keeps the stored value, and immediate sets speed
    * 500 for the replaced group instead of 0.
    */
   public void placeCard(int index, int number, byte tokenRef,
      boolean immediate, boolean start) {
      final int speedLevel = immediate ? 500 : 0;
      if (number >= 0) {
         values[index] = number;
      }

      final boolean isHidden = tokenRef == tileSet.e.byteValue();
      final boolean isRevealed = tokenRef == tileSet.c.byteValue();
      final boolean isEmpty = tokenRef == tileSet.b.byteValue();
      final boolean isGone = tokenRef == tileSet.d.byteValue();

      if (isGone) {
         final Point point = slotPosition(index);
         placeIfPresent(lookup(slotSprites, index), speedLevel, point.x, point.y, 0x00);
      } else if (isRevealed || isEmpty || isHidden) {
         // Each card is a BlankSprite group; the tile and the number label both receive group.k()
         // through b.
         final Sprite group = new BlankSprite(new StringBuffer(StringTable.a(29263))
            .append(nextId()).toString());

         // The tile image depends on whether the token is tileSet.c or tileSet.e; its name joins a
         // table string and the number.
         final ImageSprite card = createTile(isRevealed || isHidden,
            index, new StringBuffer(StringTable.a(29276)).append(number).toString());

         final Sprite label = createCardSprite(values[index],
            isRevealed || isHidden, isGone, index);

         label.b(group.k());
         ((Sprite) card).b(group.k());

         placeScaled(0, 0, 0, group, 0);
         placeScaled(0, 0, 0, card, 0xff);
         moveTo(0, 1, -2, label, 1.0f, 0.0f, 255);

         scene.b(group);
         scene.b(card);
         scene.b(label);

         if (number > 0) {
            card.a(card.e());
         }

         final Point point = slotPosition(index);

         // The start point is redrawn until it lies off the canvas on each axis, drawn from
         // -width/2 to 3*width/2 - 1 and likewise for height. The group is then queued there at
         // alpha 0, then 400 at alpha 1, then 800 to the slot.
         if (start) {
            int startX = 1;
            int startY = 1;
            while (startX >= 0 && startX < canvasSize.width) {
               startX = new Random().nextInt(canvasSize.width << 1) - canvasSize.width / 2;
            }
            while (startY >= 0 && startY < canvasSize.height) {
               startY = new Random().nextInt(canvasSize.height << 1) - canvasSize.height / 2;
            }
            placeScaled(0, startX, startY, group, 0);
            placeScaled(400, startX, startY, group, 1);
            placeScaled(800, point.x, point.y, group, 0xff);
         }

         // Placed at the slot again whatever start is, so a card without the fly-in still ends up
         // there.
         placeScaled(0, point.x, point.y, group, 0xff);
         final Sprite old = (Sprite) slotSprites.put(new Integer(index), group);
         placeIfPresent(old, speedLevel, point.x, point.y, 0x00);

         // A revealed number goes into seenKeys, and the history is redrawn in place with force,
         // which dims any label naming it.
         if (isRevealed) {
            final String cardKey = formatId(number);
            seenKeys.add(cardKey);
            updateStack("", depth, true, true);
         }
      }

      // For the tileSet.e token, one extra sprite per grid cell (36 with the initial grid) is
      // placed at this slot and paired with that cell's sprite.
      if (isHidden) {
         final Vector left = columns;
         for (int l = 0; l < left.size(); l++) {
            final Vector v = (Vector) left.get(l);
            for (int y = 0; y < 4 && y < v.size(); y++) {
               final Sprite bkgd = (Sprite) v.get(y);
               final Sprite spriteRef = new ImageSprite(21, loadImage(StringTable.a(29283)),
                  null, null, null);
               spriteRef.b(bkgd.k());
               final Point point = slotPosition(index);

               placeScaled(0, point.x, point.y, spriteRef, 0xff);
               scene.b(spriteRef);
            }
         }
      }
   }

   /**
    * Null-tolerant move followed by finishAnimation; used to retire sprites that were replaced.
    */
   private final void placeIfPresent(Sprite spriteRef, int speedLevel, int x, int y, int alpha) {
      if (spriteRef != null) {
         moveTo(speedLevel, x, y, spriteRef, 1.0f, 0.0f, alpha);
         finishAnimation(spriteRef);
      }
   }

   /**
    * Returns null for a null table, a negative id or a missing entry.
    */
   public Sprite lookup(Map table, int id) {
      if (table != null && id >= 0) {
         Object tmp = table.get(new Integer(id));
         if (tmp != null) {
            return (Sprite) tmp;
         }
      }
      return null;
   }

   private final ImageSprite createHint() {
      final ImageSource imgRef = loadImage(StringTable.a(29248));
      return new ImageSprite(10, imgRef, null, null, null);
   }

   /**
    * The move number is the count of entries that match pattern, and every replayed entry gets
    * that same number. Only the last five are replayed, oldest first, so the newest ends at
    * position 1. For example, 8 entries with 2 image names replay entries 3 to 7 with number 6.
    */
   private final void showRecentMessages(String[] recentMoves) {
      int nonIndex = 0;
      for (int i = 0; i < recentMoves.length; i++) {
         if (!pattern.matcher(recentMoves[i]).matches()) {
            nonIndex++;
         }
      }
      for (int i = Math.max(0, recentMoves.length - 5); i < recentMoves.length; i++) {
         final String msg = recentMoves[i];
         setStatus(msg, recentMoves.length - nonIndex, false);
      }
   }

   /**
    * Three-image button; setBottomAlpha places it at (476, 117).
    */
   private final Sprite createNavButtons() {
      final ImageSource enRef = loadImage(StringTable.a(29195));
      final ImageSource prRef = loadImage(StringTable.a(29207));
      final ImageSource asRef = loadImage(StringTable.a(29225));
      return new ImageSprite(40, enRef, prRef, asRef, StringTable.a(29243));
   }

   /**
    * Three-image button; setTopAlpha places it at (663, 117).
    */
   private final Sprite createMenuButtons() {
      final ImageSource enRef = loadImage(StringTable.a(29142));
      final ImageSource prRef = loadImage(StringTable.a(29154));
      final ImageSource asRef = loadImage(StringTable.a(29172));
      return new ImageSprite(40, enRef, prRef, asRef, StringTable.a(29190));
   }

   /**
   * Returns the centre of the board slot with the given index; slots are
   * counted row by row, {@link #level level} slots to a row.
   * @param	n		The slot index.
   * @return	The slot's centre on the canvas.
   */
   private final Point slotPosition(int n) {

      // Example: level 10 and n = 23 give column 3, row 2, so the centre is (24 + 40 + 108, 44 +
      // 41 + 72) = (172, 157).
      final int col = n % level;
      final int row = n / level;

      return new Point(boardOrigin.x + 22 + 18 + 36 * col,
         boardOrigin.y + 23 + 18 + 36 * row);
   }

   /**
    * Moves the fixed sprites to their screen positions; the hex literals are plain pixels, e.g.
    * (0xe2, 0xf6) is (226, 246). Setting flipped opposite to flags[0] makes refreshArrows apply
    * the arrow state once.
    */
   private final void createTitleBar() {

      placeAt(0xe2, 0xf6, boardSprite);

      for (int n = 0; n < slotSprites.size(); n++) {
         final Point point = slotPosition(n);
         final Sprite spriteRef = (Sprite) slotSprites.get(new Integer(n));
         placeAt(point.x, point.y, spriteRef);
      }

      // Info bar and title at full alpha and both stack buttons shown; buildStacks, which runs
      // afterwards, hides the buttons when there is only one stack.
      placeInfo(0xff);
      setBottomAlpha(0xff);
      setTopAlpha(0xff);

      placeAt(0x72, slotY[0 + 2], countLabel);

      placeAt(0xe2, 0x19, hintSprite);
      placeAt(352, 0x101, cardBack);
      placeAt(336, slotY[0 + 2] - 1, depthLabel);
      placeAt(336, 0x18, exitButton);

      placeAt(567, 0x13c, scene.a(StringTable.a(29137)));
      placeAt(0, 0, undoButton);
      placeAt(-3, 0, messageBox);

      flipped = !flags[0];
      refreshArrows();
      placeAt(662, 0x1f2, footerSprite);
   }

   /**
    * Acts only when flags[0] differs from flipped, that is, after the shared array was changed
    * outside setArrows.
    */
   public void refreshArrows() {
      if (flipped == flags[0]) {
         return;
      }
      setArrows(flags[0]);
   }

   /**
    * The visible arrow goes to x 686 at full alpha and the other to -686, transparent; true shows
    * leftArrow and false shows rightArrow. flags[0] is written as well, so the caller's array
    * follows the choice.
    */
   private final void setArrows(boolean flag) {
      final int l = flag ? 686 : -686;
      final int r = flag ? -686 : 686;

      flags[0] = flag;
      flipped = flag;
      placeScaled(0, l, 0x1f2, leftArrow, flag ? 0xff : 0x00);
      placeScaled(0, r, 0x1f2, rightArrow, flag ? 0x00 : 0xff);
   }

   /**
    * Rechecks the shared arrow flag on every paint before painting the children.
    */
   public void paintComponents(Graphics graphics) {
      refreshArrows();
      super.paintComponents(graphics);

   }

   /**
    * Returns (228, 424) below level 8 and (228, 480) otherwise; an alpha outside 0 to 255, such as
    * the -1 from showPopup, only returns the point.
    */
   private final Point placeInfo(int alpha) {
      final Point point = level < 8 ? new Point(228, 424) :
         new Point(228, 480);

      if (alpha >= 0 && alpha <= 0xff) {
         placeAtPoint(0, point, bottomBar, alpha);
         placeAtPoint(0, point, titleLabel, alpha);
      }

      return point;
   }

   /**
    * prevButton sits at (663, 117) and nextButton at (476, 117), the same x values deckPosition
    * uses for the farthest side stack.
    */
   private final void setTopAlpha(int alpha) {
      placeScaled(0, 663, 0x75, prevButton, alpha);
   }

   private final void setBottomAlpha(int alpha) {
      placeScaled(0, 476, 0x75, nextButton, alpha);
   }

   /**
    * Revealed tiles get a single image; others also get two more images in the following
    * arguments. The action string joins a table string, the game id, a separator and the slot
    * index.
    */
   public ImageSprite createTile(boolean revealed, int index, String msg) {
      final ImageSource imgRef = revealed ? loadImage(StringTable.a(29062)) :
         loadImage(StringTable.a(29081));
      final ImageSource pRef = revealed ? null : loadImage(StringTable.a(29091));
      final ImageSource rRef = revealed ? null : loadImage(StringTable.a(29106));
      final String advice = new StringBuffer(StringTable.a(29124)).append(String.valueOf(getGameId())).append(StringTable.a(261)).append(String.valueOf(index)).toString();
      final ImageSprite cardSprite = new ImageSprite(20, msg, imgRef,
         pRef, rRef, advice);
      cardSprite.a(true);
      return cardSprite;
   }

   /**
    * Black TextSprite showing formatId(number) at fontSize.
    */
   public Sprite createCardSprite(int number, boolean revealed, boolean marked,
      int index) {
      final String id = formatId(number);
      return new TextSprite(30, id, fontSize, 1, Color.black);
   }

   /**
    * Uses the same three images as the popup's action button, with an action string made of a
    * table string plus the game id.
    */
   public Sprite createBottomBar() {
      final ImageSource enRef = loadImage(StringTable.a(28776));
      final ImageSource prRef = loadImage(StringTable.a(28792));
      final ImageSource asRef = loadImage(StringTable.a(28814));
      final String advice = new StringBuffer(StringTable.a(29048)).append(String.valueOf(getGameId())).toString();
      return new ImageSprite(40, enRef, prRef, asRef, advice);
   }

   /**
    * Every image name gets a fixed table string in front before the host loads it.
    */
   private final ImageSource loadImage(String imageName) {
      return host.loadImage(new StringBuffer(StringTable.a(29036)).append(imageName).toString());
   }

   /**
    * Created in the constructor and placed at (226, 25) by createTitleBar.
    */
   private final transient Sprite hintSprite;

   /**
    * The first four branches compare identity with the stack buttons and arrows. Any other
    * ImageSprite source forwards its action command and disposes the frame when its n() starts
    * with a fixed table string. Other sources, including this frame's timer, dispose the frame
    * while closeOnExit[0] is false.
    */
   public void actionPerformed(ActionEvent event) {
      final Object source = event.getSource();

      if (source == nextButton) {
         select(selected + 1);
      } else if (source == prevButton) {
         select(selected - 1);
      } else if (source == leftArrow) {
         setArrows(false);
      } else if (source == rightArrow) {
         setArrows(true);
      } else if (source instanceof ImageSprite) {
         controller.processCommand(event.getActionCommand(), false, true);
         final String tooltip = ((ImageSprite) source).n();
         if (tooltip != null && tooltip.startsWith(StringTable.a(28744))) {
            dispose();
         }
      } else if (!closeOnExit[0]) {
         dispose();
      }
   }

   public long getGameId() {
      return gameId;
   }

   /**
    * Passes each element in order to messageBox.a; elements must be Strings.
    */
   public void addMessages(List messages) {
      for (int i = 0; i < messages.size(); i++) {
         String msg = (String) messages.get(i);
         messageBox.a(msg);
      }
   }

   /**
    * Keeps at most one overlay in front of the scene. With more than one child, the previous
    * overlay at index 0 is removed; a new one is inserted at index 0, which Swing paints on top.
    * Passing null only removes.
    */
   public void setOverlay(Component overlay) {
      synchronized (contentPanel) {
         if (contentPanel.getComponentCount() > 1) {
            contentPanel.remove(0);
            this.overlay = null;
         }
         this.overlay = overlay;
         if (this.overlay != null) {
            contentPanel.add(this.overlay, 0);
            AppController.validateComponent(contentPanel);
            contentPanel.repaint();
         }
      }
   }

   public void clearOverlay() {
      setOverlay((Component) null);
   }

   public Component getOverlay() {
      return overlay;
   }

   /**
    * Compares the outcome byte with tileSet fields: f sets won, g or k sets lost, h or j sets draw
    * (j also sets dead), and i sets gave. Every outcome retires the banner and rebuilds the grid.
    * draw runs the band animation and the sliding image with the popup, won only shows the info
    * bar, and lost or gave add a banner, hide the info bar and show the popup.
    */
   public void showOutcome(byte outcome, String id, String name, String positive) {

      final boolean won = outcome == tileSet.f.byteValue();
      final boolean lost = outcome == tileSet.g.byteValue() ||
         outcome == tileSet.k.byteValue();
      final boolean dead = outcome == tileSet.j.byteValue();
      final boolean draw = outcome == tileSet.h.byteValue() || dead;
      final boolean gave = outcome == tileSet.i.byteValue();

      placeIfPresent(banner, 0, 0, 0, 0);

      // Each cell gets a fresh BlankSprite with Tween(-1, 0), and the old cell sprite goes to
      // scene.c; the grid keeps its column count.
      final Vector oldColumns = columns;
      columns = new Vector();

      for (int c = 0; c < oldColumns.size(); c++) {
         final Vector oldColumn = (Vector) oldColumns.get(c);
         final Vector newColumn = new Vector();
         columns.add(newColumn);
         for (int y = 0; y < 4; y++) {
            final Sprite spriteRef = new BlankSprite(new StringBuffer(StringTable.a(28836)).append(nextId()).toString());
            spriteRef.a(new Tween(-1, 0));
            scene.b(spriteRef);
            newColumn.add(spriteRef);
            scene.c((Sprite) oldColumn.get(y));
         }
      }

      if (won || draw) {

         if (draw) {
            updateSlots(columns.size());
            final Sprite spriteRef = new BlankSprite(new StringBuffer(StringTable.a(28845)).append(nextId()).toString());
            placeScaled(0, 0, 0, spriteRef, 0x00);

            // dead picks a different image for the draw animation.
            ImageSource refImg = dead ?	loadImage(StringTable.a(28857)) :
               loadImage(StringTable.a(28875));
            final Sprite imageSprite = new ImageSprite(5000, refImg, null, null, null);
            imageSprite.b(spriteRef.k());
            placeScaled(300, 226, 246, imageSprite, 0xff);
            scene.b(spriteRef);

            showPopup(id, name, positive, spriteRef);

            scene.b(imageSprite);
            // The group slides in from x -200 over 1500 and steps through 7, -3 and 2 to 0. It
            // then switches three times between alpha 1 and 255 and finally slides right by
            // getWidth() - 226 while fading out.
            placeScaled(0, 0 - 200, 0, spriteRef, 0x00);
            placeScaled(1500, 7, 0, spriteRef, 0xff);
            placeScaled(100 + 50, -3, 0, spriteRef, 0xff);
            placeScaled(100, 2, 0, spriteRef, 0xff);
            placeScaled(100, 0, 0, spriteRef, 0xff);
            placeScaled(300, 0, 0, spriteRef, 0xff);

            for (int q = 0; q < 3; q++) {
               placeScaled(0, 0, 0, spriteRef, 0x00);
               placeScaled(100 + 100 + 100, 0, 0, spriteRef, 0x01);
               placeScaled(0, 0, 0, spriteRef, 0xff);
               placeScaled(100 + 100 + 100, 0, 0, spriteRef, 0xff);
            }
            placeScaled(100 * 6, 0, 0, spriteRef, 0xff);
            placeScaled(1500, getWidth() - 226, 0, spriteRef, 0x00);
            finishAnimation(spriteRef);
         }

         placeInfo(0xff);
      } else {

         if (lost || gave) {
            banner = createBanner();
            placeInfo(0x00);
            showPopup(id, name, positive, null);
         }

      }
   }

   /**
    * For each of count columns, animates four full-width bands 30, 24, 18 and 12 pixels tall, 3
    * pixels apart. Column c starts at height * c / count and first runs below the canvas over
    * 20000 * (count - c) / count, then repeats twenty top-to-bottom runs of 20000. With count 9,
    * column 0 starts at 0 with 20000 and column 8 at 456 with 2222.
    */
   private final void updateSlots(int count) {
      final Dimension[] sizes = new Dimension[4];
      sizes[0] = new Dimension(canvasSize.width, 30);
      sizes[1] = new Dimension(canvasSize.width, 24);
      sizes[2] = new Dimension(canvasSize.width, 18);
      sizes[3] = new Dimension(canvasSize.width, 12);
      final Rectangle[] rs = new Rectangle[4];
      final Rectangle[] qs = new Rectangle[4];
      for (int i = 0; i < 4; i++) {
         rs[i] = new Rectangle(0, i * 3, sizes[i].width, sizes[i].height);
         qs[i] = new Rectangle(0, canvasSize.height + i * 3,
            sizes[i].width, sizes[i].height);
      }
      // Alpha per band as signed bytes: 76, 127, -65 (191 unsigned) and -1 (255).
      final byte[] os = new byte[4];
      os[0] = 76;
      os[1] = 127;
      os[2] = -65;
      os[3] = -1;

      for (int c = 0; c < count; c++) {

         final Vector column = (Vector) columns.get(c);

         for (int y = 0; y < 4; y++) {
            Sprite s = (Sprite) column.get(y);
            final int o = canvasSize.height * c / count;

            final Rectangle r = new Rectangle(0, o + y * 3, sizes[y].width,
               sizes[y].height);

            final byte co = os[y];

            s.a(new Tween(0, 0, 0, 1.0f, 0.0f, co, false, r));
            s.a(new Tween(20000 * (count - c) / count, 0, 0, 1.0f, 0.0f, co, false, qs[y]));

            for (int qq = 0; qq < 20; qq++) {
               s.a(new Tween(0, 0, 0, 1.0f, 0.0f, co, false, rs[y]));
               s.a(new Tween(20000, 0, 0, 1.0f, 0.0f, co, false, qs[y]));
            }
         }
      }
   }

   /**
    * A 1 by 1 grey ARGB image is scaled by the canvas width as its scale factor and fades from 0
    * to 170 over 250.
    */
   private final Sprite createBanner() {
      final BufferedImage bannerImg = new BufferedImage(1, 1,
         BufferedImage.TYPE_INT_ARGB);
      final Graphics g = bannerImg.getGraphics();
      g.setColor(Color.GRAY);
      g.drawRect(0, 0, 1, 1);

      final Sprite spriteRef = new ImageSprite(5000, bannerImg,
         null, null, null);
      moveTo(0, 0, 0, spriteRef, canvasSize.width, 0.0f, 0x00);
      moveTo(100 + 100 + 50, 0, 0, spriteRef, canvasSize.width, 0f, 255 * 2 / 3);
      scene.b(spriteRef);

      return spriteRef;
   }

   /**
    * Retires the previous popup, then shows nothing when prefix is null and either prompt or value
    * is null. Otherwise a BlankSprite named from a table string and the clock groups a text box
    * for prefix and, when a prompt is given, an action button carrying value plus a caption. The
    * group is paired with ref when given and ends at (226, midY) at full alpha.
    */
   public void showPopup(String prefix, String prompt, String value, Sprite ref) {

      final int w = getWidth();
      final int h = getHeight();
      final int midX = w / 2;
      final int midY = h / 2;

      if (popupSprite != null) {
         placeIfPresent(popupSprite, 0, midX, midY, 0);
         popupSprite = null;
      }

      if (prefix == null && (prompt == null || value == null)) {
         return;
      }

      final Sprite spriteRef = new BlankSprite(new StringBuffer(StringTable.a(28744)).append(System.currentTimeMillis()).toString());

      if (ref != null) {
         spriteRef.b(ref.k());
      }

      placeScaled(0, midX, midY, spriteRef, 0x00);

      scene.b(spriteRef);

      if (prefix != null) {
         TextBox box = new TextBox(5010, host, scene, StringTable.a(28764), midX + 40, midY + 40);
         ((Sprite) box).b(spriteRef.k());
         placeScaled(0, 0, 0, box, 0xff);
         scene.b(box);
         box.a(prefix);
      }

      if (prompt != null) {
         final Point point = placeInfo(-1);
         // Offsets the button below the middle by the info point; with midY 257 this is 128 + 77 =
         // 205 at levels 8 and up, and 149 below.
         int d = (midY / 2 + 60 + 17) + (point.y - 480);
         final ImageSource enRef = loadImage(StringTable.a(28776));
         final ImageSource prRef = loadImage(StringTable.a(28792));
         final ImageSource asRef = loadImage(StringTable.a(28814));
         final Sprite actionButton = new ImageSprite(5020, enRef, prRef, asRef, value);
         actionButton.b(spriteRef.k());
         placeScaled(0, 0, d, actionButton, 0xff);
         scene.b(actionButton);

         final Sprite promptLabel = new TextSprite(5021, prompt, 18, 1, Color.white,
            Color.black);
         placeScaled(0, 0, d, promptLabel, 0xff);
         scene.b(promptLabel);
         promptLabel.b(spriteRef.k());
      }

      placeScaled(0, 0, midY, spriteRef, 0x00);
      placeScaled(0, 0x02 * 113, midY, spriteRef, 0xff);
      popupSprite = spriteRef;

   }

   /**
    * The timer is stopped and this listener removed before scene.d and the JFrame dispose run.
    */
   public void dispose() {
      setVisible(false);
      getContentPane().removeAll();
      removeAll();
      timer.stop();
      timer.removeActionListener(this);
      scene.d();
      super.dispose();
   }

   /**
    * Passes the clip to scene.a with 0L and the clip's toString as the last argument.
    */
   public void playSound(AudioClip clip) {
      scene.a(clip, 0L, clip.toString());
   }

}
