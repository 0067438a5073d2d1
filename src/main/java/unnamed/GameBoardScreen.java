/*
 * Runs a hex-tile game board on a sprite stage. It builds tile sprites, black hex covers, edge
 * overlays and the panel widgets, then places pieces from the lists the game calls it with. Mouse
 * and keyboard input select pieces, show the reachable area and the path to the hovered cell, pan
 * and zoom the board, and send move and end-turn messages through the session. State is shared
 * through pieceStates (id to Slot) and cellMap (Point to HexTile), with selection and mode changed
 * under lock. attachWindow must run first and setUnits before setOrders, and input is handled only
 * after sendCommandText action 0 calls initGameBoard.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as mouse, motion, key and action listener on the stage, and only from
 * initGameBoard. The chat banner's change listener is added earlier, in setupScene.
 */
public class GameBoardScreen implements GameHandler, MouseListener, MouseMotionListener,
    KeyListener, ActionListener, ChangeListener {

  /**
   * One entry per tile kind, indexed by kind minus one, so kinds run 1 to 7. loadTileImages puts
   * each entry into the file paths for that kind's frames and edges, so kinds that share an entry
   * load the same images.
   */
  private static final String[] labelKeys = new String[] {
      StringTable.get(22788), StringTable.get(22794),
      StringTable.get(22788), StringTable.get(22794),
      StringTable.get(22788),
      StringTable.get(22794), StringTable.get(22794)};
  /**
   * First constructor argument of each tile's ImageSprite, indexed by kind minus one. Kinds that
   * use the first label key get 3 and the others get 1.
   */
  private static final int[] pieceImageIds = new int[] {3, 1, 3, 1, 3, 1,
      1};
  /**
   * Six rows of three frame numbers between 1 and 9. edgeDirection picks the row from the second
   * axial coordinate mod 6 and the column from the first mod 3. The result becomes a tile's
   * facing, which selects frameImages[kind - 1][facing - 1], so every value must stay within the
   * nine frames loaded.
   */
  private static final byte[][] directionTable = new byte[][] {
      {8, 1, 7},
      {2, 3, 9},
      {4, 5, 6},
      {7, 8, 1},
      {3, 9, 2},
      {6, 4, 5}};
  /**
   * One file-name suffix per direction 0 to 5, the values HexTile.directionTo returns.
   * loadTileImages uses them to load edgeImages for each kind.
   */
  private static final String[] edgeSuffixes = new String[] {
      StringTable.get(360), StringTable.get(366),
      StringTable.get(6440),
      StringTable.get(399), StringTable.get(383), StringTable.get(13789)};
  // Pixel offsets of the edge overlay sprites, indexed by direction
  private static final int[] offsetX = new int[] {-18, 18, 36, 18, -18,
      -36};
  /**
   * Only directions 0 and 1 (-19) and 3 and 4 (18) are assigned. Directions 2 and 5 keep Java's
   * default 0, so side overlays sit level with the tile centre: direction 2 starts at (36, 0)
   * before adjustment.
   */
  private static final int[] offsetY;
  /**
   * Per-kind corrections added to offsetX and offsetY. Kinds 1, 3 and 5 share one row and kinds 2,
   * 4, 6 and 7 share another. For example, kind 1 in direction 2 gives tx = 36 + 1 = 37 and ty = 0
   * + 0 = 0.
   */
  private static final int[][] adjustX;
  private static final int[][] adjustY;
  /**
   * Per kind and direction, the first ImageSprite argument of the edge overlay sprites created in
   * connectRegions.
   */
  private static final int[][] overlayIds = new int[7][];
  static {
    offsetY = new int[6];
    offsetY[0] = offsetY[1] = -19;
    offsetY[3] = offsetY[4] = 18;
    adjustX = new int[7][];
    // Several kinds point at the same array object here, so changing an element through one kind's
    // row changes it for every kind that shares that row.
    adjustX[0] = adjustX[2] = adjustX[4] = new int[] {-2, 1, 1, 2,
        -2, -1};
    adjustX[1] = adjustX[3] = adjustX[5] = adjustX[6] = new int[] {0, -1, -3, 0,
        0, 2};
    adjustY = new int[7][];
    adjustY[0] = adjustY[2] = adjustY[4] = new int[] {-2, -2, 0, 7,
        7, 0};
    adjustY[1] = adjustY[3] = adjustY[5] = adjustY[6] = new int[] {16, 16, 10, 0,
        0, 10};
    overlayIds[0] = overlayIds[2] = overlayIds[4] = new int[] {4,
        4, 7, 5, 5, 7};
    overlayIds[1] = overlayIds[3] = overlayIds[5] = overlayIds[6] = new int[] {6,
        6, 2, 0, 0, 2};
  }
  private GameWindow context;
  private SpritePanel stage;
  /**
   * Maps each piece id from setOrders to its Slot. Every later callback (selectTiles, addTiles,
   * addUnits, moveUnits, attackUnits) looks pieces up here.
   */
  private Map pieceStates;
  /**
   * Point in offset coordinates to HexTile, built by setUnits from the unit list. The ring of
   * border sprites is never added, so lookups on border cells return null.
   */
  private HashMap cellMap;
  /**
   * A black filled hexagon of 2 * cellWidth by 2 * cellHeight pixels (72 by 50). The same bitmap
   * backs every cover sprite.
   */
  private Bitmap hexImage;
  private int cellWidth;
  private int cellHeight;
  /**
   * frameImages[kind - 1][facing - 1], nine frames per kind. edgeImages is [kind - 1][direction],
   * six per kind; an entry may be null and is then skipped.
   */
  private Bitmap[][] frameImages;
  private Bitmap[][] edgeImages;
  /**
   * A fixed pool of 20 path markers that are moved rather than recreated. A path longer than 20
   * steps shows only its first 20 cells.
   */
  private BaseComponent[] pathMarkers;
  /**
   * Holds the border lines computed by highlightMoves and is coloured with the local player's
   * colour.
   */
  private LineOverlay turnIndicator;
  private BaseComponent targetMarker;
  /**
   * localId comes from selectAction and is compared with Slot.getIndex() to find the local
   * player's pieces. otherId comes from cancelAction, is compared with team ids in setOrders, and
   * picks the showPulse colour.
   */
  private byte localId;
  private byte otherId;
  private BoardView minimap;
  /**
   * Set only at the end of initGameBoard. It gates clampPanAndZoom, hover previews, clicks,
   * releases and the visual part of attackUnits.
   */
  private boolean ready;
  private boolean minimapVisible;
  /**
   * Pixel offset of the board layer. It is changed by dragging, panTo and the zoom keys, and
   * bounded by clampPanAndZoom.
   */
  private int panX;
  private int panY;
  /**
   * Halved and doubled by the zoom keys. Pan limits and the minimap rectangle scale with it.
   */
  private float zoom = 1;
  private BaseComponent boardLayer;
  private BaseComponent rollLabel;
  private Point rollLabelPos = new Point(950, 25);
  private TextBubble statusText;
  private ShapeWidget endTurnButton;
  private DocumentPanel handPanel;
  private Point handPos = new Point(908, 345);
  private DocumentPanel opponentPanel;
  private Point opponentPos = new Point(908, 525);
  private TextBubble messageText;
  private boolean showRollLabel;
  /**
   * When false, handleEvent, clicks, releases and drag panning do nothing. setInteractive switches
   * it.
   */
  private boolean interactive;
  /**
   * Monitor for selection, mode and path changes shared by the input handlers and the game
   * callbacks. highlightMoves, collectChain and removeTiles synchronize on this object instead.
   */
  private Object lock = new Object();
  private Slot selectedPiece;
  /**
   * Modes 0 and 1 have their own selection and order behaviour. showDelta also treats mode 2
   * specially.
   */
  private byte mode;
  private boolean showHints;
  /**
   * The end-turn button's action is sent only while this is true. setTurnHighlight switches it.
   */
  private boolean autoEndEnabled;
  /**
   * Set by a left press on an occupied tile or by any right press. While set, mouse drags do not
   * pan. A left press clears it once the pointer moves more than 20 pixels from pressPoint, and a
   * release clears it too.
   */
  private boolean dragging;
  private int lastMouseX;
  private int lastMouseY;
  private Point2D pressPoint;
  private boolean rightDragging;
  /**
   * The step chain drawn last time. Markers whose step is the same object as before are left
   * alone, so their animation does not restart.
   */
  private List pathCells;
  /**
   * Set after the end-turn message is sent and cleared by handleEvent. While set, mouseReleased
   * ignores everything.
   */
  private boolean moveLocked;
  /**
   * Tile under the last left press on a piece, or under the last right press. A release must land
   * on the same tile to select or to send an order.
   */
  private HexTile pressedTile;
  /**
   * Pieces still to be cycled through by the space key. It is refilled when empty and cleared on
   * every mode change.
   */
  private Queue movablePieces;
  /**
   * True until the first selectTiles batch ends. Pieces are locked only by later batches.
   */
  private boolean firstSync = true;
  private TextHandle chatField;
  /**
   * Toggled by Enter. While open, board keys are ignored and the chat banner stays shown.
   */
  private boolean chatOpen = false;
  private int chatX;
  private int chatY;
  private int chatFieldX;
  private int chatFieldY;
  private BannerWidget chatSlider;

  /**
   * Does nothing; all setup waits for attachWindow, which has the window the scene needs.
   */
  public GameBoardScreen() {}

  /**
   * Must be the first call: it creates pieceStates, the queue and the path list that the other
   * callbacks assume exist, then builds the scene. Hints, the roll label, auto end and interaction
   * all start enabled.
   */
  @Override
  public void attachWindow(GameWindow context) {
    this.context = context;
    pieceStates = new HashMap();
    movablePieces = new LinkedBlockingQueue();
    pathCells = new ArrayList();
    showRollLabel = true;
    showHints = true;
    autoEndEnabled = true;
    interactive = true;
    ready = false;
    setupScene();
  }

  /**
   * Empties the stage, sets the cell size, builds the board widgets, then adds the chat banner and
   * chat input. Each of the two chat widgets gets a backdrop attached to it by name.
   */
  private final void setupScene() {
    stage = context.getBoard();
    stage.setAnimating(true);
    stage.removeAll();
    // Half the hex image size and the unit of all pixel maths. toPixelCoords, the pan limits and
    // the highlight edges all scale from these two numbers.
    cellWidth = 36;
    cellHeight = 25;
    buildBoard();
    BaseComponent bg;

    chatSlider = new BannerWidget(30000, context.getHost(),
        stage, StringTable.get(22133),
        740, 215, context.getHub().getChatPanel());
    chatSlider.setScrollPosition(0);
    chatSlider.addChangeListener(this);
    chatSlider.setInputEnabled(false);
    // Centres the chat banner 20 pixels in from the left edge. For a 740-pixel-wide banner, chatX
    // = 20 + 370 = 390.
    chatX = 20 + chatSlider.getWidth() / 2;
    chatY = 510 + chatSlider.getHeight() / 2;
    chatSlider.animate(new Placement(0, chatX, chatY, 1, 0, (byte) 1, false));
    stage.addComponent(chatSlider);
    chatFieldX = 20 + chatSlider.getWidth() / 2;
    // The chat input sits at a fixed y of 750, below the banner. keyReleased moves both back to
    // these coordinates when chat closes.
    chatFieldY = 750;
    chatField = stage.createTextInput(30000, StringTable.get(22324),
        "", 15,
        740,
        24, new Placement(0, chatFieldX, chatFieldY, 1, 0, (byte) 0, false),
        false);
    // Gives the hub this field as its chat input, and focus goes to it at once.
    context.getHub().setChatInput(chatField);
    chatField.requestFocus();
    // Grey backdrop the size of the banner, attached to the banner's name so it follows the
    // banner's placements.
    bg = new ShapeWidget(29999, "", Color.GRAY, new Rectangle(740,
        215));
    bg.setParent(StringTable.get(22133));
    bg.animate(new Placement(0, 0));
    stage.addComponent(bg);
    // Yellow backdrop for the one-line chat input, attached the same way.
    bg = new ShapeWidget(29999, "", Color.YELLOW, new Rectangle(740,
        24));
    bg.setParent(StringTable.get(22324));
    bg.animate(new Placement(0, 0));
    stage.addComponent(bg);
  }

  private final void buildBoard() {
    // An empty pool keeps clearPathMarkers harmless until setUnits allocates the 20 real markers.
    pathMarkers = new BaseComponent[0];
    // Layer 21955 holds the board and is what boardLayer pans. Layer 22334 holds the panels,
    // labels and minimap.
    stage.createLayer(StringTable.get(21955));
    boardLayer = stage.findComponent(StringTable.get(21955));
    stage.createLayer(StringTable.get(22334));
    // Two bubbles start at the screen centre and are reused. handleEvent flashes one or the other
    // on a mode change, and showCenterMessage writes into the second.
    TextBubble bubble = new TextBubble(StringTable.get(22191),
        30000,
        StringTable.get(22713), 24, 1,
        Color.BLACK, Color.WHITE, 0);
    bubble.animate(new Placement(0, context.getWidth() / 2,
        context.getHeight() / 2, 0, 0, (byte) 0, false));
    stage.addComponent(bubble);
    TextBubble bubble1 = new TextBubble(StringTable.get(22203),
        30000,
        StringTable.get(22729), 24, 1,
        Color.BLACK, Color.WHITE, 0);
    bubble1.animate(new Placement(0, context.getWidth() / 2,
        context.getHeight() / 2, 0, 0, (byte) 0, false));
    stage.addComponent(bubble1);
    // Countdown bar. Its clip rectangle starts 100 wide, and handleEvent shrinks that width to 0
    // over each turn's duration.
    rollLabel = new ShapeWidget(29999,
        StringTable.get(22743),
        Color.PINK, new Rectangle(100, 20));
    rollLabel.setParent(StringTable.get(22334));
    rollLabel.animate(new Placement(0, rollLabelPos.x, rollLabelPos.y, 1, 0,
        (byte) -1, false, new Rectangle(-50, -10, 100, 20)));
    rollLabel.setParent(StringTable.get(22334));
    stage.addComponent(rollLabel);
    statusText = new TextBubble(30000,
        StringTable.get(22213), 16, 1,
        Color.BLACK);
    statusText.setParent(StringTable.get(22743));
    statusText.animate(new Placement(0, 0));
    stage.addComponent(statusText);
    // The last string is the action command that actionPerformed checks before ending the turn.
    endTurnButton = new ShapeWidget(30000,
        StringTable.get(22760),
        Color.GRAY, new Rectangle(0, 0, 100, 25), false, StringTable.get(22138));
    endTurnButton.setParent(StringTable.get(22334));
    TextBubble endTurnLabel = new TextBubble(30001,
        StringTable.get(22767), 16, 1,
        Color.WHITE, Color.BLACK);
    endTurnLabel.animate(new Placement(0, 0));
    endTurnLabel.setParent(StringTable.get(22760));
    endTurnButton.animate(new Placement(950, 700));
    stage.addComponent(endTurnButton);
    stage.addComponent(endTurnLabel);
    stage.setBackground(Color.MAGENTA);
    // The hand panel shows describePiece text for the selected piece. The opponent panel below
    // does the same for the piece under the pointer (updateRollPreview).
    handPanel = new DocumentPanel((AppController) context.getHost(), 10, 10, true,
        true, true);
    BaseComponent com = new BannerWidget(30001, context.getHost(),
        stage, StringTable.get(22573),
        200, 192, handPanel);
    com.setParent(StringTable.get(22334));
    ShapeWidget shape = new ShapeWidget(30000, null, Color.WHITE,
        new RoundRectangle2D.Double(0, 0, 200, 192, 35, 35));
    // Rounded white backdrop behind the panel, attached by the panel's name.
    shape.animate(new Placement(0, 0, 0, 1, 0, (byte) 125, false));
    shape.setParent(StringTable.get(22573));
    com.animate(new Placement(500, handPos.x, handPos.y, 1, 0, (byte) 0,
        false));
    stage.addComponent(com);
    stage.addComponent(shape);
    opponentPanel = new DocumentPanel((AppController) context.getHost(), 10, 10, true,
        true, true);
    BaseComponent com1 = new BannerWidget(30001, context.getHost(),
        stage, StringTable.get(22306),
        200, 192, opponentPanel);
    com1.setParent(StringTable.get(22334));
    ShapeWidget shape1 = new ShapeWidget(30000, null, Color.WHITE,
        new RoundRectangle2D.Double(0, 0, 200, 192, 35, 35));
    shape1.animate(new Placement(0, 0, 0, 1, 0, (byte) 125, false));
    shape1.setParent(StringTable.get(22306));
    com1.animate(new Placement(500, opponentPos.x, opponentPos.y, 1, 0, (byte) 0,
        false));
    stage.addComponent(com1);
    stage.addComponent(shape1);
    // Message strip half the stage wide, centred at x 504. updateMessage sets its text and timing.
    messageText = new TextBubble(StringTable.get(22776),
        30000,
        "", 14, 1, Color.WHITE,
        Color.BLACK, stage.getWidth() / 2);
    messageText.setParent(StringTable.get(22334));
    messageText.animate(new Placement(0, 504, 15, 1, 0, (byte) 0, false));
    stage.addComponent(messageText);
    // Black bar behind the message, 4 pixels taller than the text bubble.
    ShapeWidget box = new ShapeWidget(29999, null, Color.BLACK,
        new Rectangle(stage.getWidth() / 2, messageText.getHeight() + 4));
    box.setParent(StringTable.get(22776));
    box.animate(new Placement(0, 0, 0, 1, 0, (byte) -128, false));
    stage.addComponent(box);
  }

  /**
   * Builds the board from the tile list while showing a loading bar, and clears the previous board
   * layer first. The order matters: tile sprites are queued and flushed, markers are created,
   * neighbours are linked, and only then does connectRegions colour regions and draw edges. A tile
   * at (0, 0) must exist, because the markers are created from it.
   */
  @Override
  public void setUnits(List units) {
    TextBubble bubble = new TextBubble(30000, StringTable.get(
        22671), 36,
        1, Color.WHITE);
    bubble.animate(new Placement(504, 345));

    stage.addComponent(bubble);

    BaseComponent m = new ShapeWidget(30001, null, Color.WHITE,
        new Rectangle(252, 50), true);
    m.animate(new Placement(504, 345 + bubble.getHeight() + m.getHeight()));
    stage.addComponent(m);

    BaseComponent com = new ShapeWidget(30000, null, Color.BLUE,
        new Rectangle(252, 50));
    com.animate(new Placement(0, 504, 345 + bubble.getHeight() + com.getHeight(), 1, 0,
        (byte) -1, false,
        new Rectangle(-126, -25, 252, 50)));
    stage.addComponent(com);
    // Pixels removed from the 252-wide bar per sprite. With 100 units, p = 252 / 105 = 2.4, and
    // after all 100 tiles the width is 252 - 240 = 12.
    double p = 252.0 / (units.size() * 1.05);

    cellMap = new HashMap();
    // Three sublayers are created: 22682, 22239 for the hex cover sprites, and 22174 for the link
    // labels that showTradeLinks clears and refills.
    stage.clearLayer(StringTable.get(21955));
    stage.createSubLayer(StringTable.get(22682), StringTable.get(21955));
    stage.createSubLayer(StringTable.get(22239), StringTable.get(21955));
    stage.findComponent(StringTable.get(22239)).animate(
        new Placement(0, 0));
    stage.createSubLayer(StringTable.get(22174), StringTable.get(21955));
    stage.findComponent(StringTable.get(22174)).animate(
        new Placement(0, 0));
    stage.findComponent(StringTable.get(21955)).animate(
        new Placement(0, 0, 0, 1, 0, (byte) 0, false));
    // A transparent 72 by 50 ARGB image that drawHexOutline fills with the black hexagon.
    hexImage = Bitmap.fromImage(new BufferedImage(cellWidth << 1, cellHeight << 1,
        BufferedImage.TYPE_INT_ARGB));
    hexImage = drawHexOutline(hexImage);
    loadTileImages();
    // Counts every sprite pair queued, border pairs included. The bar is redrawn only when the
    // count is a multiple of 100, so it does not animate on every tile.
    long dots = 0;
    for (Iterator iterator = units.iterator(); iterator.hasNext();) {
      // Each entry gives an offset-coordinate position and a kind (index). HexTile keeps both.
      TilePlacement tileinfo = (TilePlacement) iterator.next();
      HexTile tile = new HexTile(tileinfo.position.x, tileinfo.position.y,
          tileinfo.index);
      cellMap.put(tile.position, tile);
      // Queues the tile sprite and its black cover. Nothing is on the stage until flushQueue runs
      // below.
      addPieceSprites(tileinfo, frameImages);
      // The loading bar shrinks every hundred tiles
      if (dots % 100 == 0) {
        com.animate(new Placement(0, 504, 345 + bubble.getHeight() +
            com.getHeight(), 1, 0,
            (byte) -1, false, new Rectangle(-126,
            -25, (int) (252.0 - dots * p),
            50)));
      }
      dots++;
    }
    // Border tiles around the map
    for (int r = -1; r <= context.getSettings().columns; r++) {
      // The loop ranges one step beyond both edges and keeps only the ring. With 3 columns and 2
      // rows that is 5 x 4 = 20 pairs minus the 6 inner ones, so 14 border pairs of kind 5.
      for (int q = -1; q <= context.getSettings().rows; q++) {
        if (r == -1 || q == -1 || r == context.getSettings().columns ||
            q == context.getSettings().rows) {
          // The loop's r is passed as axialToOffset's q. For r = q = -1: -1 - floor(-0.5) = 0 and
          // -1 + ceil(-0.5) = -1, giving (0, -1).
          Point offset = axialToOffset(r, q);
          addPieceSprites(new TilePlacement(offset, (byte) 5), frameImages);
          if (dots % 100 == 0) {
            com.animate(new Placement(0, 504, 345 + bubble.getHeight() +
                com.getHeight(), 1, 0,
                (byte) -1, false, new Rectangle(-126,
                -25, (int) (252.0 - dots * p),
                50)));
          }
          dots++;
        }
      }
    }

    // Adds every queued tile and cover sprite in one step.
    stage.flushQueue();
    // All 20 markers are created from the (0, 0) tile. updateSidePath and addTiles later move them
    // onto path cells.
    pathMarkers = new BaseComponent[20];
    for (int i = 0; i < pathMarkers.length; i++) {
      pathMarkers[i] = createTile((HexTile) cellMap.get(new Point(0, 0)),
          Color.BLUE, (byte) 0);
    }
    turnIndicator = new LineOverlay(10003, GameListener.playerColors[this.context
        .getLocalPlayer().colorIndex]);
    turnIndicator.animate(new Placement(0, 0));
    turnIndicator.setParent(StringTable.get(21955));
    stage.addComponent(turnIndicator);
    HexTile tile;
    // linkNeighbors sits in the loop's update clause, so it runs after each next() on the tile
    // just read. Every tile in cellMap is linked once, before connectRegions walks the links.
    for (Iterator iterator1 = cellMap.values().iterator(); iterator1
        .hasNext(); linkNeighbors(tile)) {
      tile = (HexTile) iterator1.next();
    }
    connectRegions();
    // Removes the loading bar, its frame and the loading text now that the board is built.
    stage.removeComponent(com);
    stage.removeComponent(m);
    stage.removeComponent(bubble);
    // Shifts the board layer by one half-cell, (36, 25), and shows sublayer 22682 at its origin.
    stage.findComponent(StringTable.get(21955)).animate(
        new Placement(cellWidth, cellHeight));
    stage.findComponent(StringTable.get(22682)).animate(
        new Placement(0, 0));
    // A single labelled marker that follows the selected piece. It is placed and hidden by the
    // selection code.
    targetMarker = createLabelTile((HexTile) cellMap.get(new Point(0, 0)),
        Color.RED,
        (byte) 0, StringTable.get(22697));
  }

  /**
   * For each of the seven kinds, loads nine frames (file numbers 1 to 9) and six edge images.
   * Paths are built from string-table parts, the kind's label key and the frame number or
   * direction suffix.
   */
  private final void loadTileImages() {
    frameImages = new Bitmap[labelKeys.length][];
    edgeImages = new Bitmap[labelKeys.length][];
    for (int group = 0; group < frameImages.length; group++) {
      frameImages[group] = new Bitmap[9];
      for (int index = 0; index < 9; index++) {
        frameImages[group][index] = context.loadImage(
            (StringTable.get(22602)) + labelKeys[group] +
                (StringTable.get(404)) + (index + 1) +
                (StringTable.get(11898)));
      }
      edgeImages[group] = new Bitmap[6];
      for (int dir = 0; dir < 6; dir++) {
        edgeImages[group][dir] = context.loadImage(
            (StringTable.get(22636)) +
                labelKeys[group] +
                (StringTable.get(404)) +
                edgeSuffixes[dir] +
                (StringTable.get(11898)));
      }
    }
  }

  /**
   * Groups connected tiles of the same kind into regions by flood fill. The first tile of a region
   * gets a random facing and the rest get facings from edgeDirection. A second pass adds an edge
   * overlay on each tile side that faces a tile of another kind.
   */
  private final void connectRegions() {
    List claimedCells = new ArrayList();
    List regions = new ArrayList();
    for (Iterator iterator = cellMap.values().iterator(); iterator
        .hasNext();) {
      HexTile current = (HexTile) iterator.next();
      // claimedCells holds every tile already placed in a region, so each tile starts at most one
      // region.
      if (!claimedCells.contains(current)) {
        List currentRegion = new ArrayList();
        // nextInt(8) yields 0 to 7, so a region's first tile gets facing 1 to 8. Frame 9 can only
        // come from directionTable.
        current.facing = (byte) (1 + new Random().nextInt(8));
        refreshTileOwner(current);
        claimedCells.add(current);
        currentRegion.add(current);
        // Recursive depth-first fill. It adds same-kind neighbours to currentRegion and
        // claimedCells as it goes.
        colorNeighbors(current, currentRegion, claimedCells);
        regions.add(currentRegion);
      }
    }

    // Edge overlays where neighbouring tiles are of different kinds
    for (Iterator regionIt = regions.iterator(); regionIt.hasNext();) {
      List currentRegion = (List) regionIt.next();
      for (Iterator tileIt = currentRegion.iterator(); tileIt.hasNext();) {
        HexTile current = (HexTile) tileIt.next();
        for (Iterator tileIt2 = current.attributes.values().iterator(); tileIt2
            .hasNext();) {
          HexTile neighbor = (HexTile) tileIt2.next();
          // Tile sprites are named "x" + separator + "y" in addPieceSprites. If no sprite has this
          // name, the tile gets no overlay.
          BaseComponent c1 = stage.findComponent(new StringBuilder().append(current.position.x).
              append(StringTable.get(1174)).
              append(current.position.y).toString());
          if (c1 == null) {
            continue;
          } else if (neighbor.kind != current.kind) {
            // The direction 0 to 5 indexes edgeImages, overlayIds, offsetX, offsetY, adjustX and
            // adjustY together.
            int dir = HexTile.directionTo(current, neighbor);
            if (edgeImages[current.kind - 1][dir] == null) {
              continue;
            }
            ImageSprite label = new ImageSprite(overlayIds[current.kind - 1][dir],
                edgeImages[current.kind - 1][dir],
                null, null,
                null);
            // Attached to the tile sprite, so the offset below is relative to the tile.
            label.setParent(c1.getName());
            // For kind 2 in direction 0: tx = -18 + 0 = -18 and ty = -19 + 16 = -3.
            int tx = offsetX[dir] + adjustX[current.kind - 1][dir];
            int ty = offsetY[dir] + adjustY[current.kind - 1][dir];
            label.animate(new Placement(tx, ty));
            stage.addComponent(label);
          }
        }

      }
    }

  }

  /**
   * Swaps a tile sprite's image for the frame given by its kind and facing. facing must be between
   * 1 and 9. A tile whose sprite is not found is left unchanged.
   */
  private final void refreshTileOwner(HexTile tile) {
    ImageSprite c = (ImageSprite) stage.findComponent(tile.position.x +
        StringTable.get(
            1174) +
        tile.position.y);
    if (c != null) {
      c.setImage(frameImages[tile.kind - 1][tile.facing - 1]);
    }
  }

  /**
   * Recursive fill step. Any neighbour of the same kind that is in neither list gets a facing, a
   * refreshed image and a place in both lists, then is expanded in turn. richCells holds the
   * region being built.
   */
  private final void colorNeighbors(HexTile current, List richCells,
                                    List claimedCells) {
    for (Iterator iterator = current.attributes.values().iterator(); iterator
        .hasNext();) {
      HexTile other = (HexTile) iterator.next();
      if (other.kind == current.kind && !richCells.contains(other) &&
          !claimedCells.contains(other)) {
        // The facing depends only on the neighbour's own position, through edgeDirection.
        other.facing = edgeDirection(current, other);
        refreshTileOwner(other);
        richCells.add(other);
        claimedCells.add(other);
        colorNeighbors(other, richCells, claimedCells);
      }
    }

  }

  /**
   * Maps a tile position to a frame number through directionTable. For position (3, 5),
   * offsetToAxial gives (4, 2); column (4 + 300) % 3 = 1 and row (2 + 600) % 6 = 2 select 5.
   */
  private final byte edgeDirection(HexTile current, HexTile using) {
    Point off1 = offsetToAxial(using.position.x, using.position.y);
    int y = off1.x;
    int x = off1.y;
    // Java's % keeps the sign of the dividend. The added 300 and 600 keep both indices
    // non-negative for coordinates down to -300 and -600.
    int xpos = (y + 300) % 3;
    int ypos = (x + 600) % 6;
    return directionTable[ypos][xpos];
  }

  /**
   * Fills source.attributes with each existing neighbour, keyed by the direction byte from
   * HexTile.directionTo. Cells outside cellMap are skipped, so edge tiles have fewer than six
   * entries.
   */
  private final void linkNeighbors(HexTile source) {
    int x = source.position.x;
    int y = source.position.y;
    for (int xoff = -1; xoff <= 1; xoff++) {

      for (int yoff = -1; yoff <= 1; yoff++) {
        // Of the nine offsets in the 3 x 3 window, this drops the centre and the (-1, +1) and (+1,
        // -1) corners. The six that remain are this grid's hex neighbours.
        if ((xoff == -1 && yoff == 1) || (xoff == 0 && yoff == 0) ||
            (xoff == 1 && yoff == -1)) {
          continue;
        }
        HexTile actual = (HexTile) cellMap.get(new Point(x + xoff, y +
            yoff));
        if (actual != null) {
          source.attributes.put(
              (byte) HexTile.directionTo(source, actual), actual);
        }
      }
    }

  }

  /**
   * Adds a HexMarker named by label to the board layer. Its position comes only from later animate
   * calls.
   */
  private final BaseComponent createLabelTile(HexTile tile, Color rgb,
                                          byte d, String label) {
    BaseComponent text = new HexMarker(10002, label, rgb);
    text.setParent(StringTable.get(21955));
    stage.addComponent(text);
    return text;
  }

  /**
   * Adds a HexMarker to the board layer, named from the tile position plus suffix 22600.
   */
  private final BaseComponent createTile(HexTile tile, Color rgb, byte d) {
    BaseComponent com = new HexMarker(10001, tile.position.x +
        StringTable.get(1174) +
        tile.position.y +
        StringTable.get(
            22600), rgb);
    com.setParent(StringTable.get(21955));
    stage.addComponent(com);
    return com;
  }

  /**
   * Fills a black hexagon on the given bitmap and returns the same bitmap. Vertex offsets of ±37
   * by -26 to 25 are centred on (cellWidth, cellHeight). The top vertex lands at (36, -1), so the
   * shape is clipped by a pixel at the image edges.
   */
  private final Bitmap drawHexOutline(Bitmap blankImage) {
    int xpoints[] = {0, 37, 37, 0, -37, -37};
    int ypoints[] = {-26, -13, 12, 25, 12, -13};
    for (int i = 0; i < xpoints.length; i++) {
      xpoints[i] += cellWidth;
      ypoints[i] += cellHeight;
    }
    Polygon shape = new Polygon(xpoints, ypoints, 6);
    Graphics graphics = blankImage.getImage().getGraphics();
    graphics.setColor(Color.BLACK);
    graphics.fillPolygon(shape);
    return blankImage;
  }

  /**
   * Queues two sprites for one cell at toPixel's position. The tile sprite goes on the board
   * layer, carrying the tag tileAt searches for. The black cover goes on sublayer 22239, named
   * with suffix 22237 so removeTiles can find it.
   */
  private final void addPieceSprites(TilePlacement tileinfo,
                                     Bitmap[][] mapTiles) {
    Point2D.Double pixels = toPixel(tileinfo.position);
    // Starts with the kind's first frame. connectRegions later swaps in the frame for the tile's
    // facing. tileinfo.index must be between 1 and 7.
    ImageSprite sprite = new ImageSprite(pieceImageIds[tileinfo.index - 1],
        tileinfo.position.x +
        StringTable.get(1174) +
        tileinfo.position.y,
        mapTiles[tileinfo.index -
        1][0], null, null, StringTable.get(22300));
    sprite.animate(new Placement((int) pixels.x, (int) pixels.y));
    sprite.setParent(StringTable.get(21955));
    stage.queueComponent(sprite);
    sprite = new ImageSprite(10000,
        tileinfo.position.x +
        StringTable.get(1174) +
        tileinfo.position.y +
        StringTable.get(
            22237), hexImage, null,
        null, null);
    sprite.animate(new Placement(0, (int) pixels.x, (int) pixels.y, 1, 0,
        (byte) 125, false));
    sprite.setParent(StringTable.get(22239));
    stage.queueComponent(sprite);

  }

  private final Point axialToOffset(int q, int r) {
    // Example: (2, 3) gives 2 - floor(1.5) = 1 and 2 + ceil(1.5) = 4, so (1, 4).
    return new Point((int) (q - Math.floor(r / 2.0)), (int) (q + Math.ceil(r /
        2.0)));
  }

  private final Point offsetToAxial(int q, int r) {
    // The sum is divided by 2.0 and truncated, and the difference r - q is the second part. For
    // (3, 4): (int)(7 / 2.0) = 3 and 4 - 3 = 1, so (3, 1).
    return new Point((int) (Math.floor(q + r) / 2.0), r - q);
  }

  private final Point2D.Double toPixel(Point offset) {
    return toPixelCoords(offset.x, offset.y);
  }

  /**
   * x = 36 * (q + r) and y = 38 * (r - q), since ceil(25 * 1.5) = 38. For example, (2, 3) gives
   * (180, 38) and (1, 0) gives (36, -38).
   */
  private final Point2D.Double toPixelCoords(int q, int r) {
    Point offset = new Point(q, r);
    Point2D.Double pixelCoords = new Point2D.Double();
    pixelCoords.x = cellWidth * offset.y + cellWidth * offset.x;
    pixelCoords.y = offset.y * Math.ceil(cellHeight * 1.5) -
        offset.x * Math.ceil(cellHeight * 1.5);
    return pixelCoords;
  }

  /**
   * For each order entry, queues a piece sprite named by the piece id and stores a new Slot in
   * pieceStates. It attaches a flag sprite and a HealthBar to the piece sprite, then flushes once.
   * Positions are not set here; selectTiles places the pieces later.
   */
  @Override
  public void setOrders(List orderInfo) {
    for (Iterator iterator = orderInfo.iterator(); iterator.hasNext();) {
      TurnInfo info = (TurnInfo) iterator.next();
      GameWindow context = this.context;
      // The image and the Slot's unit data are both looked up by the entry's unitType in
      // getPlayersById.
      Bitmap pieceImg = context.getUnitImage((UnitInfo) context.
          getPlayersById().get(Byte.valueOf(info.unitType)));
      ImageSprite icon = new ImageSprite(20001,
          new StringBuilder().append(
          info.id).toString(),
          pieceImg, null,
          null, null);
      icon.setParent(StringTable.get(21955));
      pieceStates.put(info.id, new Slot(
          (UnitInfo) this.context.getPlayersById().get(info.unitType),
          info.playerId, info.teamId, info.id));
      stage.queueComponent(icon);
      Bitmap teamImg = this.context.getImage(StringTable.get(
          22588) +
          info.flagIndex +
          (StringTable.get(11903)),
          true);
      ImageSprite flag = new ImageSprite(19999,
          teamImg, null,
          null, null);
      // The two booleans are computed now from localId and otherId. selectAction and cancelAction
      // must therefore run before this call for the bars to be built with the right flags.
      HealthBar healthBar = new HealthBar(20002,
          (Slot) pieceStates.
          get(info.id),
          info.playerId == localId,
          info.teamId == otherId);
      healthBar.setParent(new StringBuilder().append(
          info.id).toString());
      flag.setParent(new StringBuilder().append(
          info.id).toString());
      healthBar.animate(new Placement(0, 15));
      flag.animate(new Placement(0, 0));
      stage.queueComponent(flag);
      stage.queueComponent(healthBar);
    }

    // Adds all queued sprites at once.
    stage.flushQueue();
  }

  /**
   * Only records the local player id. setOrders, selection and the space-key cycle compare pieces
   * against it.
   */
  @Override
  public void selectAction(byte target) {
    localId = target;
  }

  /**
   * Only records otherId, which setOrders compares with team ids and showPulse uses as a colour
   * index.
   */
  @Override
  public void cancelAction(byte target) {
    otherId = target;
  }

  /**
   * Dispatches numbered text commands from the game. 0 starts play, 1 changes mode, 2 and 3 show
   * messages, 4 sets a piece badge, 5 to 9 switch features, and 10 disposes the window. Any other
   * code is ignored.
   */
  @Override
  public void sendCommandText(byte action, String value) {
    switch (action) {
      case 0:
        initGameBoard();
        break;
      case 1:
        updateScore(value);
        break;
      case 2:
        showCenterMessage(value);
        break;
      case 3:
        updateMessage(value);
        break;
      case 4:
        setTargetOrders(value);
        break;
      case 5:
        setInteractive(value);
        break;
      case 6:
        focusCell(value);
        break;
      case 7:
        setRollEnabled(value);
        break;
      case 8:
        setActiveFlag(value);
        break;
      case 9:
        setTurnHighlight(value);
        break;
      case 10:
        context.dispose();
        break;
      default:
        break;
    }
  }

  /**
   * Each toggle accepts only the two tokens StringTable 3472 and 3477. Any other value leaves the
   * state as it was.
   */
  private final void setTurnHighlight(String show) {
    if (show.equals(StringTable.get(3472))) {
      autoEndEnabled = true;
      endTurnButton.animate(new Placement(950, 700));
    } else if (show.equals(StringTable.get(3477))) {
      autoEndEnabled = false;
      endTurnButton.animate(new Placement(0, 950, 700, 1, 0, (byte) 0,
          false));
    }
  }

  private final void setActiveFlag(String show) {
    if (show.equals(StringTable.get(3472))) {
      showHints = true;
    } else if (show.equals(StringTable.get(3477))) {
      showHints = false;
    }
  }

  /**
   * The value is "x" + separator + "y" in cell coordinates. A value that does not have two integer
   * parts throws from split or parseInt. "4" + separator + "7" maps to pixel (396, 114), and panTo
   * sets the pan to (108, 231) before clamping.
   */
  private final void focusCell(String value) {
    focusPixel(Integer.parseInt(value.split(StringTable.get(2360))
                                [0]), Integer.parseInt(value.split(StringTable.get(2360))[
        1]));
  }

  /**
   * Switching off disables every piece, clears the selection and hides the turn lines. Switching
   * on only restores input. Pieces are enabled again by the next handleEvent.
   */
  private final void setInteractive(String show) {
    if (show.equals(StringTable.get(3472))) {
      interactive = true;
    } else if (show.equals(StringTable.get(3477))) {
      interactive = false;
      setAllPieceFlags(false, (byte) 0);
      selectPiece(null);
      if (turnIndicator != null) {
        turnIndicator.animate(new Placement(0, 0, 0, 1, 0, (byte) 0,
            false));
      }
    }
  }

  /**
   * Sets or clears the selection under lock. With a piece and hints on, the hand panel shows
   * describePiece. Otherwise the panel is hidden, mode 0 also clears the path markers, and the
   * target marker is hidden. In mode 1 the link labels are redrawn for the new piece, or cleared
   * for null.
   */
  private final void selectPiece(Slot piece) {
    synchronized (lock) {
      selectedPiece = piece;
      if (mode == 1) {
        showTradeLinks(piece);
      }
      handPanel.clear();
      if (piece != null && showHints) {
        BaseComponent panel = stage.findComponent(StringTable.get(22573));
        panel.animate(new Placement(500, handPos.x, handPos.y, 1, 0,
            (byte) -1, false));
        String dinger = describePiece(piece);
        handPanel.setText(dinger);
      } else {
        BaseComponent panel = stage.findComponent(StringTable.get(22573));
        panel.animate(new Placement(500, handPos.x, handPos.y, 1, 0,
            (byte) 0,
            false));
        if (mode == 0) {
          clearPathMarkers();
        }
        if (targetMarker != null) {
          targetMarker.animate(new Placement(0, 0, 0, 1, 0, (byte) 0,
              false));
        }
      }
    }
  }

  /**
   * Animates every pool marker with byte argument 0, the form the deselect paths use. Before
   * setUnits the pool is empty.
   */
  private final void clearPathMarkers() {
    for (BaseComponent c : pathMarkers) {
      c.animate(new Placement(0, 0, 0, 1, 0, (byte) 0,
          false));
    }
  }

  /**
   * Builds the panel text from the owner's stats using string-table fragments. It starts with
   * playerColorName for the piece's player index. The specials section is added only when the
   * owner has specials, each followed by separator 261.
   */
  private final String describePiece(Slot piece) {
    StringBuffer dinger = new StringBuffer();
    dinger.append(playerColorName(piece.getIndex()));
    dinger.
        append((StringTable.get(22391))
               + piece.getOwner().getName() +
               (StringTable.get(22403)));
    dinger.
        append((StringTable.get(22414))
               + piece.getOwner().getHitPoints() +
               (StringTable.get(22423))
               + piece.getOwner().getMapSize()[0] +
               (StringTable.get(402)) +
               piece.getOwner().getMapSize()[1] +
               (StringTable.get(22039)));
    dinger.
        append((StringTable.get(22437))
               + piece.getOwner().getRegeneration() +
               (StringTable.get(22447))
               + piece.getOwner().getDamage() +
               (StringTable.get(22039)));
    dinger.
        append((StringTable.get(22461))
               + piece.getOwner().getSight() +
               (StringTable.get(22466))
               + piece.getOwner().getMovementCount() +
               (StringTable.get(22039)));
    dinger.
        append((StringTable.get(22481))
               + piece.getOwner().getRange() +
               (StringTable.get(22493))
               + piece.getOwner().getAttackBonus() +
               (StringTable.get(22039)));
    dinger.
        append((StringTable.get(22511))
               + piece.getOwner().getArmorBonus() +
               (StringTable.get(22524))
               + (piece.getOwner().isHitAndRun() ? (StringTable.get(
        22531)) : "") +
               (StringTable.get(22039)));
    dinger.
        append((StringTable.get(22543))
               + piece.getOwner().getAttackCount() +
               (StringTable.get(2360)));
    if (piece.getOwner().getSpecials().length > 0) {
      dinger.append((StringTable.get(
          22557)));
      String[] specials = piece.getOwner().getSpecials();
      for (String str : specials) {
        dinger.append(str +
                      (StringTable.get(261)));
      }

      dinger.append((StringTable.get(
          22039)));
    }
    return dinger.toString();
  }

  /**
   * Finds the player entry whose state equals the given index and wraps that player's colour as
   * red, green and blue numbers between fixed fragments. Red (255, 0, 0) gives prefix + "255" +
   * sep + "0" + sep + "0" + suffix. With no match, a fixed fallback string is returned.
   */
  private final String playerColorName(int state) {
    for (Iterator iterator = context.getPlayers().iterator();
        iterator.hasNext(); ) {
      Entry entry = (Entry) iterator.next();
      if (entry.state == state) {
        return (StringTable.get(22369))
            + GameListener.playerColors[entry.colorIndex].getRed() +
            (StringTable.get(1694))
            + GameListener.playerColors[entry.colorIndex].getGreen() +
            (StringTable.get(1694))
            + GameListener.playerColors[entry.colorIndex].getBlue() +
            (StringTable.get(22372));
      }

    }

    return (StringTable.get(22375));
  }

  /**
   * Clears the link layer and, for a non-null piece, adds a yellow label on each child's cell. The
   * label is named by the child's type plus suffix 22157, which announceRemoval removes by name.
   * Children without a position are skipped.
   */
  private final void showTradeLinks(Slot piece) {
    stage.clearLayer(StringTable.get(22174));
    if (piece != null) {
      for (Iterator iterator = piece.getChildren().iterator(); iterator
          .hasNext();) {
        Slot ref = (Slot) iterator.next();
        if (ref.getPosition() != null) {
          // The child's position must be a key in cellMap, because its tile is read here.
          BaseComponent label = createLinkLabel((HexTile) cellMap.get(ref.getPosition()),
              Color.YELLOW,
              (byte) -56, ref.getType() + (StringTable.get(22157)));
          label.setParent(StringTable.get(22174));
          stage.addComponent(label);
        }
      }

    }
    stage.repaint();
  }

  /**
   * Places a HexMarker text on the cell's pixel centre with the given byte argument and adds it to
   * link layer 22174.
   */
  private final BaseComponent createLinkLabel(HexTile cell, Color rgb, byte d,
                                          String hp) {
    Point2D.Double pixels = toPixel(cell.position);
    BaseComponent text = new HexMarker(20000, hp, rgb);
    text.animate(new Placement(0, (int) pixels.x, (int) pixels.y, 1, 0, d,
        false));
    text.setParent(StringTable.get(22174));
    stage.addComponent(text);
    return text;
  }

  /**
   * Sets the enabled flag of every Slot in pieceStates to the first argument.
   */
  private final void setAllPieceFlags(boolean enabled, byte on) {
    for (Iterator iterator = pieceStates.values().iterator();
        iterator.hasNext(); ) {
      Slot piece = (Slot) iterator.next();
      piece.setEnabled(enabled);
    }
  }

  /**
   * The value is "text" + sep + "badgeId", optionally + sep + "delay". Fewer than two parts does
   * nothing. An empty text removes the badge; any other text replaces it with a bubble 25 pixels
   * above the piece sprite named badgeId, plus a white rounded backdrop. split drops only trailing
   * empties, so sep + "5" gives ["", "5"] and the removal branch runs.
   */
  private final void setTargetOrders(String value) {
    if (value.split(StringTable.get(2360)).length > 1) {
      byte badgeId = Byte.parseByte(value.split(StringTable.get(2360))[1]);
      if (value.split(StringTable.get(2360))[0].equals("")) {
        stage.removeByName(badgeId + (StringTable.get(22362)));
      } else {
        stage.removeByName(badgeId + (StringTable.get(22362)));
        int width = 216;
        BaseComponent text = new TextBubble(badgeId +
                                        (StringTable.get(22362)),
                                        30000,
                                        value.split(StringTable.get(2360))[
            0], 14, 1, Color.BLACK,
                                        Color.WHITE, width);
        text.setParent(String.valueOf(badgeId));
        text.animate(new Placement(0, -25));
        stage.addComponent(text);
        BaseComponent bg = new ShapeWidget(29999, null, Color.WHITE,
            new RoundRectangle2D.Double(0, 0, text.getWidth(), text.getHeight(), 4,
            4));
        bg.setParent(badgeId + (StringTable.get(22362)));
        bg.animate(new Placement(0, 0));
        stage.addComponent(bg);
        // With a third part, the bubble first holds for that many milliseconds, then takes a 500
        // ms step whose boolean argument is true.
        if (value.split(StringTable.get(2360)).length > 2) {
          int x = Integer.parseInt(value.split(StringTable.get(2360))[2]);
          text.animate(new Placement(x, 0, -25, 1, 0,
              (byte) -1, false));
          text.animate(new Placement(500, 0, -25, 1, 0,
              (byte) 0, true));
        }
      }
    }
  }

  /**
   * Previous timed steps are cleared first, so an older message cannot run on after a newer one.
   * "text" + sep + "ms" shows the text, keeps it for ms, then takes a 50 ms step with byte
   * argument 0. Plain text is simply shown. An empty value hides the strip.
   */
  private final void updateMessage(String value) {
    messageText.clearAnimations();
    if (!value.equals("")) {
      if (value.split(StringTable.get(2360)).length > 1) {
        messageText.setText(value.split(StringTable.get(2360))[
                             0]);
        messageText.animate(new Placement(504, 15));
        messageText.animate(new Placement(Integer.parseInt(value.split(StringTable.get(
            2360))[1]), 504, 15, 1, 0, (byte) -1, false));
        messageText.animate(new Placement(50, 504, 15, 1, 0,
            (byte) 0, false));
      } else {
        messageText.setText(value);
        messageText.animate(new Placement(504, 15));
      }
    } else {
      messageText.animate(new Placement(0, 504, 15, 1, 0, (byte) 0,
          false));
    }
  }

  /**
   * Animates layer 22334 with zero values, then puts the text into the second centre bubble and
   * runs it through a 500 ms step and a 5000 ms step, the last with its boolean argument true.
   */
  private final void showCenterMessage(String value) {
    stage.findComponent(StringTable.get(22334)).animate(
        new Placement(0, 0, 0, 0, 0, (byte) 0, false));
    TextBubble label = (TextBubble) stage.findComponent(StringTable.get(22203));
    label.setText(value);
    label.animate(new Placement(500, context.getWidth() / 2,
        context.getHeight() / 2,
        2, 0, (byte) -1, false));
    label.animate(new Placement(5000, context.getWidth() / 2,
        context.getHeight() / 2, 2, 0,
        (byte) 0, true));
  }

  /**
   * Uses separator 11198, not the one the other commands use. "1" + sep + "3000" becomes
   * setMode(1, 3000, false). A third part equal to entry 21907 forces the mode change even when
   * the mode is unchanged.
   */
  private final void updateScore(String value) {
    byte newMode = Byte.parseByte(value.split(StringTable.get(11198))[0]);
    long duration = Long.parseLong(value.split(StringTable.get(11198))[1]);
    if (value.split(StringTable.get(11198)).length > 2) {
      setMode(newMode, duration, value.split(StringTable.get(11198))[2].equals(StringTable.get(21907)));
    } else {
      setMode(newMode, duration, false);
    }
  }

  private final void setRollEnabled(String show) {
    if (show.equals(StringTable.get(3472))) {
      showRollLabel = true;
      rollLabel.animate(new Placement(rollLabelPos.x, rollLabelPos.y));
    } else if (show.equals(StringTable.get(3477))) {
      showRollLabel = false;
      rollLabel.animate(new Placement(0, rollLabelPos.x, rollLabelPos.y,
          1, 0, (byte) 0, false));
    }
  }

  /**
   * Creates the minimap, registers the input listeners, shows layer 22334, plays a sound and sets
   * ready. It then centres on the first local piece in pieceStates iteration order. Input events
   * reach this object only from this point on.
   */
  private final void initGameBoard() {
    minimap = new BoardView(30000, context.getSettings(),
        cellMap, pieceStates);
    minimap.setParent(StringTable.get(22334));
    // Float scale 32 / columns, so a 64-column map gives 128 / 64 / 4 = 0.5.
    float s = (128f / context.getSettings().columns) / 4;
    minimap.animate(new Placement(0, 944, 130, s, 0, (byte) -56,
        false));
    // The minimap is only shown when the map is larger than the view
    if (context.getSettings().columns * cellWidth > 2016 ||
        context.getSettings().rows * cellHeight >
        1382) {
      // With 36-pixel cells, the first test holds from 57 columns up. With 25-pixel cells, the
      // second holds from 56 rows up.
      stage.addComponent(minimap);
      minimapVisible = true;
    } else {
      minimapVisible = false;
    }
    stage.addMouseListener(this);
    stage.addMouseMotionListener(this);
    stage.addKeyListener(this);
    stage.addActionListener(this);
    // minimap was just assigned, so this always runs, but ready is still false, so clampPanAndZoom
    // returns at once. The first real clamp comes from focusPiece below.
    if (minimap != null) {
      refreshView();
    }
    stage.findComponent(StringTable.get(22334)).animate(
        new Placement(0, 0));
    AppController.playBundledSound(StringTable.get(22347));
    ready = true;
    for (Iterator iterator = pieceStates.values().iterator();
        iterator.hasNext(); ) {
      Slot piece = (Slot) iterator.next();
      // Only pieces of the local player are considered. focusPiece ignores one that has no
      // position yet.
      if (piece.getIndex() == localId) {
        focusPiece(piece);
        break;
      }
    }

  }

  /**
   * Re-clamps and applies the pan with no animation delay.
   */
  private final void refreshView() {
    clampPanAndZoom(0);
  }

  /**
   * Bounds the pan, moves the board layer with the given delay, and updates the minimap's view
   * rectangle. It does nothing until ready. At zoom 1 the pan is capped at (36, 25).
   */
  private final void clampPanAndZoom(int delay) {
    if (!ready) {
      return;
    }
    if (panX > cellWidth * zoom) {
      panX = (int) (cellWidth * zoom);
    }
    if (panY > cellHeight * zoom) {
      panY = (int) (cellHeight * zoom);
    }
    // A map narrower than the window is pinned at the left margin. Otherwise panX may not pass
    // width - columns * 72. For a 1008-pixel width and 40 columns, the lower limit is -(2880 -
    // 1008) = -1872.
    if (context.getSettings().columns < context.getWidth() / ((cellWidth << 1) * zoom)) {
      panX = (int) (cellWidth * zoom);
    } else if (panX - context.getWidth() < -(context.getSettings().columns * ((cellWidth <<
        1) * zoom))) {
      panX = -(context.getSettings().columns * (int) ((cellWidth << 1) * zoom) -
          context.getWidth());
    }
    // Vertically the row step is (int)(37.5) = 37 plus a 75-pixel margin. For height 691 and 30
    // rows, panY may not go below 691 - 1110 - 75 = -494. A map shorter than the window is pinned
    // at 25.
    if (context.getSettings().rows < context.getHeight() / (cellHeight * 1.75 * zoom)) {
      panY = (int) (cellHeight * zoom);
    } else if (panY - context.getHeight() < -(context.getSettings().rows * (int) (cellHeight *
        1.5f * zoom)) -
               cellHeight * 3 * zoom) {
      panY = -(context.getSettings().rows * (int) (cellHeight * 1.5f * zoom) -
          context.getHeight()) - (int) (cellHeight * 3 * zoom);
    }
    // The clamped values are applied here and stored in the fields, so later drags continue from
    // the bounded position.
    boardLayer.animate(new Placement(delay, panX, panY, zoom, 0, (byte) -1,
        false));
    // Visible area in minimap cells
    Rectangle r = new Rectangle(-(int) (panX / (cellWidth / 2 * zoom)),
        -(int) (panY / (cellHeight / 2.5 * Math.max(zoom, 1.0F))),
        1008 / (int) (cellWidth / 2 * zoom) + 2,
        (int) ((691 / (int) (cellHeight / 2.75) + 4) / zoom));

    // At zoom 1 the rectangle is (-panX / 18, -panY / 10, 58, 80); a pan of (-360, -200) gives
    // (20, 20, 58, 80). A map smaller than the window gets 4 minimap units per column or row
    // instead.
    if (context.getSettings().columns < context.getWidth() / ((cellWidth << 1) * zoom)) {
      r.width = context.getSettings().columns * (int) (4 * zoom);
    }
    if (context.getSettings().rows < context.getHeight() / (cellHeight * 1.75 * zoom)) {
      r.height = context.getSettings().rows * (int) (4 * zoom);
    }
    if (minimap != null) {
      minimap.setHighlight(r);
    }
  }

  /**
   * Pieces that have no position yet (never placed, or taken off by selectTiles) are ignored.
   */
  public void focusPiece(Slot piece) {
    if (piece.getPosition() != null) {
      focusPixel(piece.getPosition().x, piece.getPosition().y);
    }

  }

  /**
   * Takes cell coordinates, converts them with toPixelCoords and centres on the result.
   */
  public void focusPixel(int x, int y) {
    Point2D.Double point = toPixelCoords(x, y);
    panTo((int) point.x, (int) point.y);
  }

  /**
   * Puts pixel (px, py) at view point (504, 345), then clamps with a 500 ms animation. For
   * example, px = 600 gives panX = -96.
   */
  public void panTo(int px, int py) {
    panX = -(px - 504);
    panY = -(py - 345);
    clampPanAndZoom(500);
  }

  /**
   * Pans by the movement since the last event unless a press on a piece is still being tracked.
   * mouseMoved runs afterwards, so lastMouseX and lastMouseY are updated only after the difference
   * is taken.
   */
  @Override
  public void mouseDragged(MouseEvent ev) {
    if (!dragging && interactive) {
      int x = ev.getX() - lastMouseX;
      int y = ev.getY() - lastMouseY;
      panX += x;
      panY += y;
      refreshView();
    }
    mouseMoved(ev);
  }

  /**
   * A left-press drag ends once the pointer is more than 20 pixels from where it was pressed, so
   * further drags pan the board. A right-press drag ends only on release. The hover panel needs
   * ready and hints. The path preview always runs.
   */
  @Override
  public void mouseMoved(MouseEvent ev) {
    if (dragging && !rightDragging &&
        ev.getPoint().distance(pressPoint) > 20.0) {
      dragging = false;
    }
    lastMouseX = ev.getX();
    lastMouseY = ev.getY();
    HexTile current = tileAt(ev.getPoint());
    if (ready && showHints) {
      updateRollPreview(current);
    }
    updateSidePath(current);
  }

  /**
   * A click inside a visible minimap pans there; * binds tighter than <<, so cell (10, 4) pans to
   * (720, 200). A left click on an empty board tile clears the selection, the turn lines, the
   * target marker and the path, and in mode 1 the link labels.
   */
  @Override
  public void mouseClicked(MouseEvent ev) {
    if (!ready || !interactive) {
      return;
    }
    if (minimap.containsPoint(ev.getX(), ev.getY()) && minimapVisible) {
      Point offset = minimap.toCell(ev.getX(), ev.getY());
      panTo(offset.x * cellWidth << 1, offset.y * cellHeight << 1);
    }
    if (ev.getButton() == 1) {
      HexTile current = tileAt(ev.getPoint());
      if (current != null && current.getOccupant() == null) {
        synchronized (lock) {
          selectPiece(null);
          turnIndicator.animate(new Placement(500, 0, 0, 1, 0,
              (byte) 0, false));
          targetMarker.animate(new Placement(0, -cellWidth, -cellHeight, 1, 0,
              (byte) 0,
              false));
          clearPathMarkers();
          if (mode == 1) {
            showTradeLinks(null);
          }
        }
      }
    }
  }

  @Override
  public void mouseEntered(MouseEvent ev) {
  }

  @Override
  public void mouseExited(MouseEvent ev) {
  }

  /**
   * A left press counts only on an occupied tile. A right press always starts a drag but updates
   * pressedTile only over a board tile, so pressing off the map keeps the previous tile.
   */
  @Override
  public void mousePressed(MouseEvent ev) {
    if (ev.getButton() == 1) {
      HexTile current = tileAt(ev.getPoint());
      if (current != null && current.getOccupant() != null) {
        pressedTile = current;
        dragging = true;
        pressPoint = ev.getPoint();
      }
    } else if (ev.getButton() == 3) {
      HexTile current = tileAt(ev.getPoint());
      if (current != null) {
        pressedTile = current;
      }
      dragging = true;
      rightDragging = true;
    }
  }

  /**
   * A left release on the pressed tile selects through handleTileSelect. A right release sends an
   * order for the tile under the pointer, and commitMove checks it against pressedTile. Nothing
   * happens before ready, while not interactive, or after the turn was ended.
   */
  @Override
  public void mouseReleased(MouseEvent ev) {
    if (!ready || !interactive || moveLocked) {
      return;
    }
    HexTile current = tileAt(ev.getPoint());
    if (ev.getButton() == 1 && current != null && current.equals(
        pressedTile)) {
      handleTileSelect(current);
    } else if (ev.getButton() == 3) {
      commitMove(current);
      rightDragging = false;
    }
    dragging = false;
  }

  @Override
  public void keyPressed(KeyEvent ev) {
  }

  /**
   * Enter (KeyEvent.VK_ENTER) toggles chat. Opening brings the banner and input in over 500 ms and
   * focuses the input. Closing returns the banner to its byte-1 state over 5000 ms and the input
   * to byte 0 over 500 ms. While chat is open, no other key reaches the board.
   */
  @Override
  public void keyReleased(KeyEvent ev) {
    if (ev.getKeyCode() == 10) {
      if (chatOpen) {
        stage.findComponent(StringTable.get(22133)).clearAnimations();
        stage.findComponent(StringTable.get(22324)).clearAnimations();
        stage.findComponent(StringTable.get(22133)).animate(new Placement(
            5000, chatX, chatY, 1, 0,
            (byte) 1, false));
        stage.findComponent(StringTable.get(22324)).animate(
            new Placement(500, chatFieldX, chatFieldY, 1, 0, (byte) 0,
            false));
        chatOpen = false;
        chatSlider.setInputEnabled(false);
      } else {
        stage.findComponent(StringTable.get(22133)).clearAnimations();
        stage.findComponent(StringTable.get(22324)).clearAnimations();
        stage.findComponent(StringTable.get(22133)).animate(new Placement(
            500, chatX, chatY, 1, 0,
            (byte) -1, false));
        stage.findComponent(StringTable.get(22324)).animate(new Placement(500, chatFieldX,
            chatFieldY, 1, 0,
            (byte) -1, false));
        chatOpen = true;
        chatField.requestFocus();
        chatSlider.setInputEnabled(true);
      }
    }
    if (chatOpen) {
      return;
    }
    // The keys for the board go to the closed chat's field too: they make no line
    chatField.setText("");
    // F2 (VK_F2) sends the same message shape as commitMove, with the type byte set to -2 and a
    // target of (0, 0).
    if (ev.getKeyCode() == 113) {
      ConfigNode user = context.getController().createMessage(StringTable.get(
          22150));
      user.putByte(StringTable.get(21178), (byte) -2);
      ConfigNode target = user.createChild(StringTable.get(21110));
      target.putByte(StringTable.get(21123), (byte) 0);
      target.putByte(StringTable.get(21134), (byte) 0);
      user.putChild(StringTable.get(21110),
          target);
      context.getSession().send(user);
    }
    if (ev.getKeyCode() == 45) {
      // Minus (VK_MINUS) halves zoom and the pan together, so -400 at zoom 1 becomes -200 at zoom
      // 0.5. Plus (VK_PLUS) doubles both. Neither is clamped until the next pan or drag.
      zoom /= 2;
      stage.findComponent(StringTable.get(21955)).animate(new Placement(500, panX / 2,
          panY / 2, zoom, 0,
          (byte) -1, false));
      panX /= 2;
      panY /= 2;
    }

    if (ev.getKeyCode() == 521) {
      zoom *= 2;
      stage.findComponent(StringTable.get(21955)).animate(new Placement(500, panX << 1,
          panY << 1, zoom, 0,
          (byte) -1, false));
      panX <<= 1;
      panY <<= 1;
    }
    // Space (VK_SPACE) selects the next movable local piece.
    if (ev.getKeyCode() == 32) {
      advanceMove();
    }
  }

  @Override
  public void keyTyped(KeyEvent ev) {
  }

  /**
   * Cycles through the local player's usable pieces, refilling the queue when it runs empty.
   * Polling skips pieces that have lost size or been disabled since they were queued. The final
   * check drops a piece that is disabled or not on the board. The chosen piece is centred and
   * selected, and its reach or links are shown by mode.
   */
  private final void advanceMove() {
    if (movablePieces.isEmpty()) {
      collectMovablePieces();
    }
    Slot piece = (Slot) movablePieces.poll();
    while (piece != null && (!piece.hasSize() || !piece.isEnabled())) {
      if (movablePieces.isEmpty()) {
        break;
      }
      piece = (Slot) movablePieces.poll();
    }
    if (piece == null || !piece.isEnabled() || piece.getPosition() == null) {
      return;
    }
    focusPiece(piece);
    Point2D.Double pos = toPixel(piece.getPosition());
    selectPiece(piece);
    if (mode == 0) {
      highlightMoves(selectedPiece);
      targetMarker.animate(new Placement(0, (int) pos.x, (int) pos.y, 1, 0,
          (byte) -76,
          false));
      turnIndicator.animate(new Placement(500, 0, 0, 1, 0, (byte) -1,
          false));
    } else if (mode == 1) {
      targetMarker.animate(new Placement(0, (int) pos.x, (int) pos.y, 1, 0,
          (byte) -76,
          false));
      showTradeLinks(selectedPiece);
    }

  }

  /**
   * Queues, in pieceStates iteration order, each local piece that is enabled and has size.
   */
  private final void collectMovablePieces() {
    for (Iterator iterator = pieceStates.values().iterator();
        iterator.hasNext(); ) {
      Slot piece = (Slot) iterator.next();
      if (piece.getIndex() == localId && piece.isEnabled() &&
          piece.hasSize()) {
        movablePieces.offer(piece);
      }
    }

  }

  /**
   * Mode 0 sends a move only when the released tile is the pressed tile and is a key in the
   * selected piece's step map. Mode 1 sends only when that tile holds one of the selected piece's
   * children. Coordinates are cast to byte, which keeps the low eight bits, so 200 is sent as -56.
   */
  private final void commitMove(HexTile tile) {
    synchronized (lock) {
      if (mode == 0 && tile != null && pressedTile != null &&
          tile.equals(pressedTile) && selectedPiece != null &&
          selectedPiece.getAttributes().containsKey(tile.position)) {
        ConfigNode user = context.getController().createMessage(StringTable.get(
            22150));
        user.putByte(StringTable.get(21178), selectedPiece.getType());
        ConfigNode target = user.createChild(StringTable.get(21110));
        target.putByte(StringTable.get(21123), (byte) tile.position.x);
        target.putByte(StringTable.get(21134), (byte) tile.position.y);
        user.putChild(StringTable.get(21110),
               target);
        context.getSession().send(user);
        showPulse(tile.position);
      } else if (mode == 1 && tile != null && pressedTile != null &&
                 tile.equals(pressedTile) && selectedPiece != null &&
                 findPieceAt(selectedPiece.getChildren(), tile.position) != null) {
        ConfigNode user = context.getController().createMessage(StringTable.
            get(22150));
        user.putByte(StringTable.get(21178), selectedPiece.
               getType());
        ConfigNode target = user.createChild(StringTable.get(
            21110));
        target.putByte(StringTable.get(21123), (byte) tile.position.x);
        target.putByte(StringTable.get(21134), (byte) tile.position.y);
        user.putChild(StringTable.get(21110),
               target);
        context.getSession().send(user);
        showPulse(tile.position);
      }
    }

  }

  /**
   * Returns the first piece whose position equals the given point. Pieces without a position never
   * match, and no match returns null.
   */
  private final Slot findPieceAt(List pieces, Point position) {
    for (Iterator iterator = pieces.iterator(); iterator.hasNext();) {
      Slot piece = (Slot) iterator.next();
      if (position.equals(piece.getPosition())) {
        return piece;
      }

    }

    return null;
  }

  /**
   * Draws an ellipse 50 pixels across (cellHeight << 1) in the otherId colour on the ordered cell,
   * then gives it a 500 ms step with its boolean argument true. otherId must be a valid
   * playerColors index.
   */
  private final void showPulse(Point position) {
    BaseComponent sprite = new ShapeWidget(30000, null,
        GameListener.playerColors[otherId],
        new Ellipse2D.Double(0, 0, cellHeight << 1, cellHeight << 1),
                                       true);
    sprite.setParent(StringTable.get(21955));
    Point2D.Double pixels = toPixel(position);
    sprite.animate(new Placement((int) pixels.x, (int) pixels.y));
    sprite.animate(new Placement(500, (int) pixels.x, (int) pixels.y, 0,
        0, (byte) -1,
        true));
    stage.addComponent(sprite);
  }

  /**
   * Selects only a local piece that has size and whose recorded position is this tile. Any other
   * tile clears the selection the same way an empty-tile click does. Mode 0 then outlines the
   * reach; mode 1 shows the links.
   */
  private final void handleTileSelect(HexTile current) {
    synchronized (lock) {
      Slot piece = current.getOccupant();
      if (piece != null && piece.hasSize() && piece.getPosition()
          .equals(current.position) &&
          piece.getIndex() == localId) {
        Point2D.Double pos = toPixel(piece.getPosition());
        selectPiece(piece);
        if (mode == 0) {
          highlightMoves(selectedPiece);
          targetMarker.animate(new Placement(0, (int) pos.x, (int) pos.y, 1,
              0, (byte) -76,
              false));
          turnIndicator.animate(new Placement(500, 0, 0, 1, 0,
              (byte) -1, false));
        } else if (mode == 1) {
          targetMarker.animate(new Placement(0, (int) pos.x, (int) pos.y, 1,
              0, (byte) -76,
              false));
          showTradeLinks(selectedPiece);
        }
      } else {
        selectPiece(null);
        turnIndicator.animate(new Placement(500, 0, 0, 1, 0,
            (byte) 0, false));
        targetMarker.animate(new Placement(0, -cellWidth, -cellHeight, 1, 0,
            (byte) 0,
            false));
        clearPathMarkers();
        if (mode == 1) {
          showTradeLinks(null);
        }
      }
    }
  }

  // Outlines the border of the area the piece can reach
  private final synchronized void highlightMoves(Slot piece) {
    // Collects one border segment for each side of a reachable cell that faces a cell the piece
    // cannot enter. A cell holding another piece contributes no sides. A neighbour is a border
    // when it is not a reachable step or holds an active piece other than the selection.
    Set lines = new HashSet();

    for (Iterator cellIterator = piece.getAttributes().values().iterator();
        cellIterator.hasNext(); ) {
      PathStep in = (PathStep) cellIterator.next();
      if (((HexTile) cellMap.get(in.position)).getOccupant() != null &&
          ((HexTile) cellMap.get(in.position)).getOccupant() != selectedPiece) {
        continue;
      }
      for (Iterator nitr = ((HexTile) cellMap.get(in.position)).attributes.
           values().iterator(); nitr.hasNext(); ) {
        HexTile neighbor = (HexTile) nitr.next();
        // Neighbours outside cellMap never appear in attributes, so the map's outer edge draws no
        // segment.
        if (piece.getAttributes().get(neighbor.position) != null &&
            (neighbor.getOccupant() == null ||
             neighbor.getOccupant() == selectedPiece ||
             !neighbor.getOccupant().isActive())) {
          continue;
        }
        Line2D.Double line = new Line2D.Double();
        Point2D.Double o = toPixel(in.position);
        // Each direction maps to one side of the hex at o. Direction 2 is the right side, x = o.x
        // + 36 from y - 12 to y + 12 (25 / 2 is 12 in integer maths). The others go round from
        // top-left (0) to left (5).
        switch (HexTile.directionTo((HexTile) cellMap.get(in.position),
                                    neighbor)) {
          case 0:
            line.setLine(o.x - cellWidth, o.y - cellHeight / 2, o.x,
                         o.y - cellHeight);
            break;
          case 1:
            line.setLine(o.x, o.y - cellHeight, o.x + cellWidth,
                         o.y - cellHeight / 2);
            break;
          case 2:
            line.setLine(o.x + cellWidth, o.y - cellHeight / 2, o.x +
                         cellWidth, o.y + cellHeight / 2);
            break;
          case 3:
            line.setLine(o.x + cellWidth, o.y + cellHeight / 2, o.x,
                         o.y + cellHeight);
            break;
          case 4:
            line.setLine(o.x, o.y + cellHeight, o.x - cellWidth,
                         o.y + cellHeight / 2);
            break;
          case 5:
            line.setLine(o.x - cellWidth, o.y + cellHeight / 2, o.x -
                         cellWidth, o.y - cellHeight / 2);
            break;
          default:
            continue;
        }
        lines.add(line);
      }
    }
    turnIndicator.setLines(lines);
  }

  /**
   * In mode 0, over an empty tile, moves the pool markers onto the chain from that cell back
   * towards the selected piece and hides the unused ones. In mode 1, over an occupied tile, hides
   * all markers. Any other case leaves the markers as they are. An unreachable empty cell yields
   * an empty chain, which hides every marker.
   */
  private final void updateSidePath(HexTile current) {
    if (selectedPiece != null && current != null &&
        current.getOccupant() == null && mode == 0) {
      List cells = collectChain(selectedPiece.getAttributes(),
                                current.position.x,
                                current.position.y);
      for (int i = 0; i < pathMarkers.length; i++) {
        if (i >= cells.size()) {
          pathMarkers[i].animate(new Placement(0, 0, 0, 1, 0,
              (byte) 0, false));
        } else if (!(pathCells.size() > i && cells.get(i) == pathCells.get(i))) {
          // Only markers whose step changed are moved, so markers already in place keep their
          // state.
          Point2D.Double o = toPixel(((PathStep) cells.get(i)).position);
          pathMarkers[i].animate(new Placement((int) o.x, (int) o.y));
        }
      }
      pathCells = cells;
    } else if (selectedPiece != null && current != null &&
               (current.getOccupant() != null) && mode == 1) {
      for (int i = 0; i < pathMarkers.length; i++) {
        pathMarkers[i].animate(new Placement(0, 0, 0, 1, 0,
            (byte) 0, false));
      }
      pathCells.clear();

    }
  }

  // Follows the parent links from the given cell back towards the piece
  private final synchronized List collectChain(Map cellMap, int px, int py) {
    // The cellMap parameter hides the field: callers pass the piece's step map. The method finds
    // the step at (px, py) and follows parent keys, adding each step that has a parent. The start
    // step, whose parent is null, is not added, and a parent key missing from the map ends the
    // walk.
    List cells = new ArrayList();
    for (Iterator iterator = cellMap.values().iterator(); iterator.hasNext();) {
      PathStep c = (PathStep) iterator.next();
      if (c.position.x == px && c.position.y == py) {
        PathStep parent = c;
        for (; parent != null && parent.parent != null;
             parent = (PathStep) cellMap.get(parent.parent)) {
          cells.add(parent);
        }

        break;
      }
    }

    return cells;
  }

  /**
   * Shows the hovered piece's description in the opponent panel quickly (50 ms) and hides it more
   * slowly (500 ms). Earlier steps are cleared first so rapid moves do not pile up.
   */
  private final void updateRollPreview(HexTile current) {
    opponentPanel.clear();
    if (current != null && (current.getOccupant() != null)) {
      opponentPanel.setText(describePiece(current.getOccupant()));
      stage.findComponent(StringTable.get(22306)).clearAnimations();
      stage.findComponent(StringTable.get(22306)).animate(new Placement(50, opponentPos.x,
          opponentPos.y,
          1, 0, (byte) -1, false));
    } else {
      stage.findComponent(StringTable.get(22306)).clearAnimations();
      stage.findComponent(StringTable.get(22306)).animate(new Placement(500, opponentPos.x,
          opponentPos.y,
          1, 0, (byte) 0, false));
    }
  }

  /**
   * Takes the first component tagged as a tile under the point and parses its "x" + sep + "y" name
   * into a position. Returns the cellMap tile or null. Border sprites carry the same tag but are
   * not in cellMap, so they also give null.
   */
  private final HexTile tileAt(Point point) {
    Vector matches = stage.componentsAt(point.x, point.y,
                             StringTable.get(22300));
    if (matches.size() > 0) {
      BaseComponent current = (BaseComponent) matches.get(0);
      Point position = null;
      if (current != null) {
        String coords[] = current.getName().split(StringTable.get(
            1174));
        int px = Integer.parseInt(coords[0]);
        int py = Integer.parseInt(coords[1]);
        position = new Point(px, py);
      }
      return (HexTile) cellMap.get(position);
    }
    return null;
  }

  /**
   * Applies placement updates under lock. Pieces in the first batch are not locked; later batches
   * lock every listed piece before its sprite is looked up. Placed pieces move onto their cell and
   * become its occupant. Removed pieces are hidden, lose their position and drop the selection if
   * selected. The reach outline is then redrawn.
   */
  @Override
  public void selectTiles(Set placements) {
    synchronized (lock) {
      for (Iterator iterator = placements.iterator(); iterator.hasNext();) {
        UnitVisibility update = (UnitVisibility) iterator.next();
        BaseComponent piece = stage.findComponent(
            new StringBuilder().append(update.id).toString());
        if (!firstSync && pieceStates.get(update.id) != null) {
          ((Slot) pieceStates.get(update.id)).setLocked(true);
        }
        if (piece == null) {
          continue;
        }
        Point2D.Double pixels = toPixelCoords(update.x, update.y);
        if (update.placed) {
          piece.clearAnimations();
          // A piece that was inactive is first set on its new cell with no delay. The 550 ms step
          // then runs in place instead of travelling from where the piece was hidden.
          if (!((Slot) pieceStates.get(update.id)).isActive()) {
            piece.animate(new Placement(0, (int) pixels.x, (int) pixels.y, 1,
                0, (byte) 0, false));
          }
          piece.animate(new Placement(550, (int) pixels.x, (int) pixels.y, 1,
              0, (byte) -1,
              false));
          Slot sprite = (Slot) pieceStates.get(update.id);
          // The old cell is cleared only if its occupant has this piece's type. A piece that
          // already moved into that cell keeps it.
          if (sprite.getPosition() != null &&
              ((HexTile) cellMap.get(sprite.getPosition())).getOccupant() != null &&
              ((HexTile) cellMap.get(sprite.getPosition())).getOccupant().getType() ==
              sprite.getType()) {
            ((HexTile) cellMap.get(sprite.getPosition())).setOccupant(null);
          }

          sprite.setPosition(new Point(update.x, update.y));
          sprite.setActive(true);
          ((HexTile) cellMap.get(sprite.getPosition())).setOccupant(sprite);
          if (selectedPiece != null && (selectedPiece.getType() == sprite.getType())) {
            targetMarker.animate(new Placement(0, (int) pixels.x, (int) pixels.y,
                1, 0, (byte) -76, false));
          }
        } else {
          piece.animate(new Placement(500, (int) pixels.x, (int) pixels.y, 1,
              0, (byte) 0,
              false));
          Slot sprite = (Slot) pieceStates.get(update.id);
          sprite.setActive(false);
          ((HexTile) cellMap.get(sprite.getPosition())).setOccupant(null);
          sprite.setPosition(null);
          if (selectedPiece != null &&
              selectedPiece.getType() ==
              sprite.getType()) {
            selectPiece(null);
            turnIndicator.animate(new Placement(0, 0, 0, 1,
                0, (byte) 0, false));
          }
        }
      }

      if (firstSync) {
        firstSync = false;
      }

      if (selectedPiece != null) {
        highlightMoves(selectedPiece);
      }
    }

    stage.repaint();
  }

  /**
   * Updates pieces' step maps. Each entry names a piece, a cell and the direction of that cell's
   * parent; a negative direction removes the step. An existing step is replaced by a new PathStep,
   * so updateSidePath sees a different object and moves that marker again. The outline and the
   * path for the last pointer position are then redrawn.
   */
  @Override
  public void addTiles(Set points) {
    synchronized (this) {
    for (Iterator iterator = points.iterator(); iterator.hasNext();) {
      ObjectState position = (ObjectState) iterator.next();
      Slot positions = (Slot) pieceStates.get(position.typeId);
      if (position.state < 0) {
        positions.getAttributes().remove(position.position);
        continue;
      }
      PathStep obj = (PathStep) positions.getAttributes().get(position.
          position);
      if (obj != null) {
        // The parent is the position of the cell's neighbour in that direction, so the neighbour
        // must be linked in attributes.
        obj.parent = ((HexTile) ((HexTile) cellMap.get(position.position)).
                      attributes.
                      get(position.state)).position;
        positions.getAttributes().remove(position.position);
        positions.getAttributes().put(position.position,
                                      new PathStep(position.position,
            ((HexTile) ((HexTile) cellMap.get(position.position)).
             attributes.get(position.state)).position));
        continue;
      }
      PathStep step = new PathStep(position.position,
                         ((HexTile) ((HexTile) cellMap.get(position.position)).attributes
                          .get(position.state)).position);
      positions.getAttributes().put(position.position, step);
    }
    }

    // The map update above runs under this object's monitor, like highlightMoves and collectChain.
    // The redraw runs under lock, like the input handlers.
    synchronized (lock) {
      if (selectedPiece == null) {
        return;
      }
      highlightMoves(selectedPiece);
      // Uses the pointer position saved by mouseMoved, since no mouse event comes with this call.
      HexTile current = tileAt(new Point(lastMouseX, lastMouseY));
      if (current != null && current.getOccupant() == null && mode == 0) {
        List cells = collectChain(selectedPiece.getAttributes(),
                                  current.position.x,
                                  current.position.y);
        for (int i = 0; i < pathMarkers.length; i++) {
          if (i >= cells.size()) {
            pathMarkers[i].animate(new Placement(0, 0, 0, 1, 0,
                (byte) 0, false));
          } else if (!(pathCells.size() > i &&
                       cells.get(i) == pathCells.get(i))) {
            Point2D.Double pixel = toPixel(((PathStep) cells.get(i)).position);
            pathMarkers[i].animate(new Placement((int) pixel.x, (int) pixel.y));
          }
        }
        pathCells = cells;
      } else if (current != null && (current.getOccupant() != null) &&
                 mode == 0) {
        for (int i = 0; i < pathMarkers.length; i++) {
          pathMarkers[i].animate(new Placement(0, 0, 0, 1, 0,
              (byte) 0, false));
        }
        pathCells.clear();

      }
    }
    stage.repaint();
  }

  /**
   * A visible cell loses its black cover. A hidden cell without one gets a new cover queued with
   * byte argument 125, the same as the covers setUnits creates. Queued covers are added by the
   * flush below, and each cell must be in cellMap.
   */
  @Override
  public synchronized void removeTiles(Set points) {
    for (Iterator iterator = points.iterator(); iterator.hasNext();) {
      PointFlag position = (PointFlag) iterator.next();
      if (position.visible) {
        stage.removeByName(position.column +
                StringTable.get(1174) +
                position.row +
                StringTable.get(22237));
      } else if (stage.findComponent(position.column +
                         StringTable.get(1174) +
                         position.row +
                         StringTable.get(22237)) == null) {
        createTargetMarker((HexTile) cellMap.get(new Point(position.column,
            position.row)),
                           Color.BLACK, (byte) 125);
      }
    }
    stage.flushQueue();
    stage.repaint();
  }

  /**
   * Queues a cover sprite for the tile with the caller's byte argument. It uses the same name,
   * image and sublayer as the covers from addPieceSprites, so removeTiles can find it again.
   */
  private final BaseComponent createTargetMarker(HexTile tile, Color p1, byte d) {
    Point2D.Double pixels = toPixel(tile.position);
    ImageSprite sprite = new ImageSprite(10000,
                                         tile.position.x +
                                         StringTable.get(
        1174) +
                                         tile.position.y +
                                         (StringTable.get(22237)),
                                         hexImage,
                                         null, null,
                                         null);
    sprite.animate(new Placement(0, (int) pixels.x, (int) pixels.y, 1, 0,
                           d,
                           false));
    sprite.setParent(StringTable.get(22239));
    stage.queueComponent(sprite);
    return sprite;
  }

  /**
   * Sets each listed piece's enabled flag. If the selected piece's type matches a disabled entry,
   * the selection is cleared.
   */
  @Override
  public void addUnits(List updates) {
    for (Iterator iterator = updates.iterator(); iterator.hasNext();) {
      ButtonState update = (ButtonState) iterator.next();
      ((Slot) pieceStates.get(update.code)).setEnabled(update.enabled);
      if (selectedPiece != null && (selectedPiece.getType() == update.code &&
          !update.enabled)) {
        selectPiece(null);
      }
    }
  }

  private final void setMode(byte newMode, long duration, boolean force) {
    handleEvent(newMode, duration, force);
  }

  /**
   * Does nothing while not interactive. Repeating the current mode without force only restarts the
   * countdown bar. A real change refills the bar and shrinks it over duration, resets the
   * space-key queue and updates the banners and status text. Mode becomes newMode, every piece is
   * enabled and moves unlock.
   */
  @Override
  public void handleEvent(byte newMode, long duration, boolean force) {
    if (!interactive) {
      return;
    }
    // Same mode again: the roll label only restarts its countdown bar
    if (mode == newMode && !force) {
      // Keeps the bar's current placement and shrinks its clip width to 0 over duration, so the
      // countdown restarts from where it is.
      Tween current = rollLabel.getCurrentPlacement();
      rollLabel.clearAnimations();
      rollLabel.animate(current.withClip((int) duration, new Rectangle(-50, -10, 0, 20)));
      return;
    }
    synchronized (lock) {
      if (showRollLabel) {
        rollLabel.clearAnimations();
        rollLabel.animate(new Placement(0, rollLabelPos.x, rollLabelPos.y, 1, 0,
            (byte) -1, false, new Rectangle(-50, -10, 100, 20)));
        rollLabel.animate(new Placement((int) duration, rollLabelPos.x, rollLabelPos.y, 1, 0,
            (byte) -1, false, new Rectangle(-50, -10, 0, 20)));
      }
      // Each mode starts the space-key cycle afresh.
      movablePieces.clear();
      if (newMode == 0) {
        selectPiece(null);
        showTradeLinks(null);
        if (showRollLabel) {
          BaseComponent label = stage.findComponent(StringTable.get(22191));
          label.clearAnimations();
          label.animate(new Placement(0, context.getWidth() / 2,
              context.getHeight() / 2, 0, 0, (byte) 0, false));
          // The banner flashes only on a real change: six 500 ms steps alternating the value 2 and
          // 0.5, then a final step with 0, about 3 seconds in all.
          if (mode != newMode) {
            BaseComponent banner = stage.findComponent(StringTable.get(22203));
            banner.clearAnimations();
            banner.animate(new Placement(500, context.getWidth() / 2,
                context.getHeight() / 2, 2, 0, (byte) -1, false));
            banner.animate(new Placement(500, context.getWidth() / 2,
                context.getHeight() / 2, 0.5F, 0, (byte) -1, false));
            banner.animate(new Placement(500, context.getWidth() / 2,
                context.getHeight() / 2, 2, 0, (byte) -1, false));
            banner.animate(new Placement(500, context.getWidth() / 2,
                context.getHeight() / 2, 0.5F, 0, (byte) -1, false));
            banner.animate(new Placement(500, context.getWidth() / 2,
                context.getHeight() / 2, 2, 0, (byte) -1, false));
            banner.animate(new Placement(500, context.getWidth() / 2,
                context.getHeight() / 2, 0, 0, (byte) 0, false));
          }
          statusText.setText(StringTable.get(22213));
        }
      } else if (newMode == 1) {
        selectPiece(null);
        clearPathMarkers();
        targetMarker.animate(new Placement(0, 0, 0, 1, 0, (byte) 0, false));
        turnIndicator.animate(new Placement(0, 0, 0, 1, 0, (byte) 0, false));
        if (showRollLabel) {
          BaseComponent label = stage.findComponent(StringTable.get(22203));
          label.clearAnimations();
          label.animate(new Placement(0, context.getWidth() / 2,
              context.getHeight() / 2, 0, 0, (byte) 0, false));
          if (mode != newMode) {
            BaseComponent banner = stage.findComponent(StringTable.get(22191));
            banner.clearAnimations();
            banner.animate(new Placement(500, context.getWidth() / 2,
                context.getHeight() / 2, 2, 0, (byte) -1, false));
            banner.animate(new Placement(500, context.getWidth() / 2,
                context.getHeight() / 2, 0.5F, 0, (byte) -1, false));
            banner.animate(new Placement(500, context.getWidth() / 2,
                context.getHeight() / 2, 2, 0, (byte) -1, false));
            banner.animate(new Placement(500, context.getWidth() / 2,
                context.getHeight() / 2, 0.5F, 0, (byte) -1, false));
            banner.animate(new Placement(500, context.getWidth() / 2,
                context.getHeight() / 2, 2, 0, (byte) -1, false));
            banner.animate(new Placement(500, context.getWidth() / 2,
                context.getHeight() / 2, 0, 0, (byte) 0, false));
          }
          statusText.setText(StringTable.get(22224));
        }
      }
      // mode is written only after the banner code, because the checks above compare against the
      // old value.
      mode = newMode;
      setAllPieceFlags(true, newMode);
      moveLocked = false;
    }
  }

  /**
   * Rebuilds every piece's children list from scratch, so the list received is the full set of
   * links, not a change list. A non-negative column adds that piece as a child of the row's piece.
   * A negative column only clears the link labels when the row matches the selected piece.
   */
  @Override
  public void moveUnits(List links) {
    synchronized (lock) {
      for (Iterator iterator = pieceStates.values().iterator();
          iterator.hasNext(); ) {
        Slot piece = (Slot) iterator.next();
        piece.getChildren().clear();
      }

      for (Iterator iterator1 = links.iterator(); iterator1.hasNext();) {
        TileCoord coords = (TileCoord) iterator1.next();
        // Children are added under Byte.valueOf(column), the boxed key used for this lookup.
        if (coords.column >= 0) {
          ((Slot) pieceStates.get(coords.row)).getChildren().add(
              (Slot) pieceStates.get(Byte.valueOf(coords.column)));
          continue;
        }
        if (selectedPiece != null &&
            selectedPiece.getType() ==
            coords.row) {
          stage.clearLayer(StringTable.get(22174));
        }
      }

    }
    stage.repaint();
  }

  /**
   * Applies size changes under lock. Level -1 resets size to sight minus value; any other level
   * subtracts value. Sizes change even before ready, but the effects run only once ready. A piece
   * left with no size is announced. Inactive pieces show nothing, and a transfer animation plays
   * only for non-negative levels.
   */
  @Override
  public void attackUnits(List xactions) {
    synchronized (lock) {
      for (Iterator iterator = xactions.iterator(); iterator.hasNext();) {
        Triple xaction = (Triple) iterator.next();
        Slot attacker = (Slot) pieceStates.get(xaction.kind);
        if (xaction.level == -1) {
          attacker.setSize(attacker.getOwner().getSight() -
                           xaction.value);
        } else {
          attacker.setSize(attacker.getSize() - xaction.value);
        }
        // Only owners with range above 1 get their icon frame recomputed from size.
        if (attacker.getOwner().getRange() > 1) {
          updateCapacityBar(attacker);
        }
        if (!ready) {
          continue;
        }
        if (!attacker.hasSize()) {
          announceRemoval(attacker);
        }
        if (!attacker.isActive()) {
          continue;
        }
        Point2D.Double pixels = toPixel(attacker.getPosition());
        showDelta(attacker, xaction, pixels);
        if (xaction.level < 0) {
          continue;
        }
        animateTransfer(attacker, xaction, pixels);
      }

    }
    stage.repaint();
  }

  /**
   * Chooses the effect by the defender's armor type: 0 makes the defender lunge, 1 sends a
   * projectile only if the attacker is active, 2 always sends one. Other types, an unknown
   * defender, or a defender off the board show nothing.
   */
  private final void animateTransfer(Slot attacker, Triple xaction,
                                     Point2D.Double p1) {
    Slot defender = (Slot) pieceStates.get(xaction.level);
    if (defender == null ||
        defender.getPosition() == null) {
      return;
    }
    switch (defender.getOwner().getArmorType()) {
      case 0:
        drawShotLine(attacker, defender, p1);
        break;
      case 1:
        drawArrowIfMoving(attacker, defender, p1);
        break;
      case 2:
        drawArrowFromTo(attacker, defender, p1);
        break;
      default:
        break;
    }
  }

  /**
   * Flies a projectile (the defender's portrait, or a small black circle) from the defender's cell
   * to the attacker's in 500 ms, then shakes the attacker. Each projectile gets a unique name from
   * nanoTime.
   */
  private final void drawArrowFromTo(Slot attacker, Slot defender,
                                     Point2D.Double p1) {
    Point2D.Double p0 = toPixel(defender.getPosition());
    double sx = p1.x - p0.x;
    double sy = p1.y - p0.y;
    double s = Math.sqrt(Math.pow(sx, 2) + Math.pow(sy, 2));
    double rv = Math.acos(sx / s);
    // rot is max(acos, asin) with the sign of sy. Straight down (sx = 0, sy = 38) gives π/2,
    // passed as 90 / 360 = 0.25. Straight left gives signum 0, so the check below sets π, passed
    // as 0.5.
    double rot = Math.max(rv, Math.asin(sy / s)) * Math.signum(sy);
    if (sy == 0 && rv == Math.PI) {
      rot = rv;
    }
    Bitmap portraitImg = context.getPortraitImage(defender.getOwner());
    BaseComponent thrust;
    if (portraitImg == null) {
      thrust = new ShapeWidget(20003,
                               StringTable.get(22167) + System.nanoTime(),
                               Color.BLACK,
                               new Ellipse2D.Double(-5, -5, 10, 10));
    } else {
      thrust = new ImageSprite(20003,
                               StringTable.get(22167) + System.nanoTime(),
                               portraitImg, null, null, null);
    }
    thrust.setParent(StringTable.get(21955));
    stage.addComponent(thrust);
    thrust.animate(new Placement(0, (int) p0.x, (int) p0.y, 1,
                           (float) Math.toDegrees(rot) / 360, (byte) -1,
                           false));
    thrust.animate(new Placement(500, (int) p1.x, (int) p1.y, 1,
                           (float) Math.toDegrees(rot) / 360, (byte) -1,
                           true));
    pulseAt(stage.findComponent(attacker.getType() +
                    ""), attacker
            .getPosition(), 500);
  }

  private final void drawArrowIfMoving(Slot attacker, Slot defender,
                                       Point2D.Double p1) {
    Point2D.Double p0 = toPixel(defender.getPosition());
    double sx = p1.x - p0.x;
    double sy = p1.y - p0.y;
    double s = Math.sqrt(Math.pow(sx, 2) + Math.pow(sy, 2));
    double rv = Math.acos(sx / s);
    double rot = Math.max(rv, Math.asin(sy / s)) * Math.signum(sy);
    if (sy == 0 && rv == Math.PI) {
      rot = rv;
    }
    // The same projectile as drawArrowFromTo but a 10 by 4 bar. It is drawn only when the attacker
    // is on the board.
    if (attacker.isActive()) {
      Bitmap portraitImg = context.getPortraitImage(defender.getOwner());
      BaseComponent thrust;
      if (portraitImg == null) {
        thrust = new ShapeWidget(20003,
                                 StringTable.get(22167) + System.nanoTime(),
                                 Color.BLACK,
                                 new Rectangle(-5, -2, 10, 4));
      } else {
        thrust = new ImageSprite(20003,
                                 StringTable.get(22167) + System.nanoTime(),
                                 portraitImg, null, null, null);
      }
      thrust.setParent(StringTable.get(21955));
      stage.addComponent(thrust);
      thrust.animate(new Placement(0, (int) p0.x, (int) p0.y, 1,
                             (float) Math.toDegrees(rot) / 360, (byte) -1,
                             false));
      thrust.animate(new Placement(500, (int) p1.x, (int) p1.y, 1,
                             (float) Math.toDegrees(rot) / 360, (byte) -1,
                             true));
      pulseAt(stage.findComponent(attacker.getType() +
                      ""), attacker
              .getPosition(), 500);
    }
  }

  private final void drawShotLine(Slot attacker, Slot defender,
                                  Point2D.Double pixels) {
    BaseComponent laser = stage.findComponent(defender.getType() + "");
    Point2D.Double arrow = toPixel(defender.getPosition());
    // cos(acos(xx / r)) and sin(asin(yy / r)) equal xx / r and yy / r, so the defender moves 10
    // pixels towards the attacker. With xx = 72 and yy = 0 that is (+10, 0).
    double xx = pixels.x - arrow.x;
    double yy = pixels.y - arrow.y;
    double r = Math.sqrt((Math.pow(xx, 2) + Math.pow(yy, 2)));
    double rotx = Math.acos(xx / r);
    double roty = Math.asin(yy / r);
    double px = arrow.x + Math.cos(rotx) * 10;
    double py = arrow.y + Math.sin(roty) * 10;
    // The defender lunges towards the attacker and back
    if (defender.isActive()) {
      // Out in 50 ms and back to its cell in 500 ms. An active attacker is then shaken with a 50
      // ms start.
      laser.animate(new Placement(50, (int) px, (int) py, 1, 0,
                            (byte) -1,
                            false));
      laser.animate(new Placement(500, (int) arrow.x, (int) arrow.y, 1,
                            0, (byte) -1,
                            false));
    }
    if (attacker.isActive()) {
      pulseAt(stage.findComponent(attacker.getType() +
                      ""), attacker
              .getPosition(), 50);
    }

  }

  // Shakes the sprite around its cell
  private final void pulseAt(BaseComponent sprite, Point position, int delay) {
    // After the delay the sprite returns to its cell, then steps through the 3 x 3 grid of
    // ±5-pixel offsets column by column, (-5, -5) first and (5, 5) last. It ends on the centre:
    // ten 50 ms steps, 500 ms in all.
    Point2D.Double pixels = toPixel(position);
    sprite.animate(new Placement(delay, (int) pixels.x, (int) pixels.y, 1,
                           0, (byte) -1,
                           false));
    for (int x = -1; x < 2; x++) {
      for (int y = -1; y < 2; y++) {
        int offx = x;
        int offy = y;
        sprite.animate(new Placement(50, (int) pixels.x + 5 * offx,
                               (int) pixels.y + 5 * offy, 1, 0,
                               (byte) -1, false));
      }
    }

    sprite.animate(new Placement(50, (int) pixels.x, (int) pixels.y, 1,
                           0, (byte) -1,
                           false));
  }

  private final void showDelta(Slot sprite, Triple xaction,
                               Point2D.Double pixels) {
    int factor = 1;
    Color color = Color.RED;
    // Damage shows red as given. In mode 2, or for a negative value, it shows green with the sign
    // flipped, so -7 shows as 7 and, in mode 2, 7 shows as -7.
    if (mode == 2 || xaction.value < 0) {
      color = Color.GREEN;
      factor = -1;
    }
    BaseComponent text = new TextBubble(20004,
                                    (factor * xaction.value) +
                                    "", 12, 1,
                                    color, Color.WHITE);
    text.setParent(StringTable.get(21955));
    stage.addComponent(text);
    text.animate(new Placement((int) pixels.x, (int) pixels.y));
    // The number rises 50 pixels over 2500 ms, and its boolean argument is true.
    text.animate(new Placement(2500, (int) pixels.x, (int) pixels.y -
                         50,
                         1, 0, (byte) -101, true));
  }

  /**
   * Removes the piece's link label, named type plus suffix 22157 as in showTradeLinks. If the
   * piece is a child of the selection, it is dropped from the children and the links are redrawn.
   */
  private final void announceRemoval(Slot sprite) {
    stage.removeByName(sprite.getType() +
            (StringTable.get(22157)));
    if (selectedPiece != null &&
        selectedPiece.getChildren().
        contains(pieceStates.get(sprite.getType()))) {
      selectedPiece.getChildren().remove(pieceStates.get(
          Byte.valueOf(sprite.getType())));
      showTradeLinks(selectedPiece);
    }

  }

  private final void updateCapacityBar(Slot sprite) {
    byte charges = sprite.getOwner().getRange();
    // Splits sight into range equal parts and picks the icon frame by how many parts the size
    // fills. Sight 100 with range 4 gives 25 per part, and size 60 gives ceil(2.4) = 3. Size 0
    // still gets frame 1 because of Math.max.
    double chunk = sprite.getOwner().getSight() / charges;
    int step = (int) Math.ceil(sprite.getSize() / chunk);
    ImageSprite icon = (ImageSprite) stage.
        findComponent(sprite.getType() + "");
    icon.setFrameImage(context.getUnitFrame(sprite.getOwner(), Math.max(1, step)));
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    // Only the end-turn button's command counts, and only while auto end is enabled. It sends type
    // byte -4 with target (0, 0), disables every piece, locks releases until the next handleEvent
    // and clears the selection, path and turn lines.
    if (ev.getActionCommand().equals(StringTable.get(22138)) &&
        autoEndEnabled) {
      ConfigNode user = context.getController().createMessage(StringTable.get(
          22150));
      user.putByte(StringTable.get(21178), (byte) -4);
      ConfigNode target = user.createChild(StringTable.get(21110));
      target.putByte(StringTable.get(21123), (byte) 0);
      target.putByte(StringTable.get(21134), (byte) 0);
      user.putChild(StringTable.get(21110),
          target);
      context.getSession().send(user);
      setAllPieceFlags(false, (byte) -1);
      moveLocked = true;
      selectPiece(null);
      clearPathMarkers();
      turnIndicator.animate(new Placement(0, 0, 0, 1, 0, (byte) 0,
          false));
    }
  }

  @Override
  public void stateChanged(ChangeEvent event) {
    // When the chat banner reports a change, it is shown at once and held for 2000 ms. If chat is
    // closed, it then returns to its byte-1 state over 5000 ms, the same as when keyReleased
    // closes chat.
    if (event.getSource() instanceof BannerWidget) {
      stage.findComponent(StringTable.get(22133)).clearAnimations();
      stage.findComponent(StringTable.get(22133)).animate(new Placement(0, chatX, chatY,
          1, 0,
          (byte) -1,
          false));
      stage.findComponent(StringTable.get(22133)).animate(new Placement(2000, chatX, chatY,
          1, 0,
          (byte) -1,
          false));
      if (!chatOpen) {
        stage.findComponent(StringTable.get(22133)).animate(new Placement(
            5000, chatX, chatY, 1, 0,
            (byte) 1, false));
      }
    }
  }

}
