/*
 * Shows one game session in a fixed-size Swing window: every widget is a View in a Scene, and it
 * is moved, scaled and faded by adding Effect objects to it rather than by setting coordinates.
 * The constructor builds the fixed widgets, then the tile pages (buildPages), then one cell per
 * entry of cellCounts (setCell), then the last history entries (showHistory), and finally starts a
 * repeating timer. The Integer-keyed maps, the page arrays and the five-slot strip are shared
 * state that setCell, updateSlots, setPage and layoutPage all read and rewrite. Button presses
 * come back through actionPerformed, which either pages, toggles the side panel, or forwards the
 * command to the Controller.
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
import javax.swing.WindowConstants;

/**
 * Registered both with the scene and with animationTimer, so actionPerformed receives events from
 * both.
 */
public final class GameFrame extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1l;

	private final Scene scene;

	private final long sessionId;

	private final int level;

	private final String title;

	/**
	 * cellViews maps a board index to the Layer that groups that cell's button and count label.
	 * The other three maps are keyed by strip slot 1 to 5 and hold, in order, the slot's label
	 * view, the layer it sits in, and its text.
	 */
	private final Map cellViews, cellBackgrounds, cellOverlays, cellLabels;
	private final transient View titleLabel, footerLabel, summaryCard, topLabel, prevButton, nextButton;
	private final transient View badge, levelLabel, topButton;
	private final transient ScrollBox messageBox;

	/**
	 * updateSlots draws a label found here at alpha 125. It adds any label that is not in
	 * knownNames here on first sight, and setCell adds a formatted amount when a cell becomes
	 * "none".
	 */
	private final Set selectedNames;

	private final Point anchor;

	/**
	 * These three are indexed by page and replaced together in buildPages: the tile Buttons of
	 * each page, each page's width in tiles (1 and 2 are widened to 3 and 4), and one Layer per
	 * page.
	 */
	private List[] pageCells;
	private int[] pageSizes;
	private List pageViews;

	/**
	 * Holds -1 until the first setPage. buildPages resets it to -1 so the next setPage always lays
	 * out, with zero duration.
	 */
	private int page;
	private List pageLabels;

	/**
	 * In createCellView and showHistory, text that matches is drawn as a Label. Text that does not
	 * match is treated as an image name.
	 */
	private static final Pattern matchPattern = Pattern.compile(StringTable.a(-20265));
	private transient View popup;
	final transient Palette theme;
	private final Controller controller;
	/**
	 * This is the array passed to create. setCell writes new amounts into it.
	 */
	private final int[] cellCounts;
	/**
	 * Filled by the constructor with the formatted initial count of each cell. In updateSlots, a
	 * label found here is drawn fully opaque.
	 */
	private final Set knownNames;

	/**
	 * Centre of the current page's tile grid. Page-number labels sit at pileX - 6.
	 */
	private final int pileY;
	private final int pileX;
	private final Assets assets;

	private final JPanel contentPanel;

	private Overlay overlay;
	private transient View pendingScreen;

	private final transient View leftArrow, rightArrow;
	private final transient Label counterLabel;
	private final transient Button hintButton;
	/**
	 * scales, suffixes, colors and the two offset arrays are indexed by a slot's colour index.
	 * suffixes has only six entries, so createCellView never uses an index above 5 with it.
	 */
	private final float[] scales;
	private final String[] suffixes;
	private final Color[] colors;
	private final int[] xOffsets, yOffsets;
	/**
	 * rows of layers
	 */
	private Vector rows;
	/**
	 * Incremented only through nextId, so the first id is 1.
	 */
	int idCounter = 0;
	private final int fontSize;
	private final Dimension boardSize;
	/**
	 * One solved marker per page, or null when that page is not marked solved.
	 */
	private View[] cellMarkers;
	/**
	 * The count last given to updateSlots. setCell reuses it when it redraws the strip.
	 */
	private int selectedIndex;
	/**
	 * Element 0 is the wanted panel state, shared through the array passed to create. panelOpen
	 * records the state last drawn, and syncPanel compares the two.
	 */
	private final boolean[] panelStates;
	private boolean panelOpen;
	private final View actionButton;
	/**
	 * Each tick reaches actionPerformed with the Timer as source. It is not a Button, so it takes
	 * the final branch there.
	 */
	private final Timer animationTimer;
	/**
	 * Element 0 is checked in actionPerformed before disposing on an event whose source is not a
	 * Button.
	 */
	private final boolean[] dismissable;

	/**
	 * Only way to build a frame from outside; it passes every argument straight to the private
	 * constructor.
	 */
	public static GameFrame create(Assets assets, Palette theme, long sessionId, int level, String title, Controller controller, int[] cellCounts, byte[] cellValues, int[] pageSizes, byte[][] tileValues, boolean[] solvedMarks, String[] knownNames, boolean[] panelState, boolean[] dismissable)
	{
		return new GameFrame(assets, theme, sessionId, level, title, controller, cellCounts, cellValues, pageSizes, tileValues, solvedMarks, knownNames, panelState, dismissable);
	}

	private GameFrame(Assets assets, Palette theme, long sessionId, int level, String title, Controller controller, int[] cellCounts, byte[] cellValues, int[] pageSizes, byte[][] tileValues, boolean[] solvedMarks, String[] knownNames, boolean[] panelState, boolean[] dismissable)
	{
		// Builds the window title from the title, the assets' display name and the session id,
		// joined by fixed strings.
		super(StringTable.a(11354) + title + StringTable.a(66223) + assets.getDisplayName() + StringTable.a(66232) + sessionId);
		this.assets = assets;
		this.theme = theme;
		this.sessionId = sessionId;
		this.level = level;
		this.title = title;
		this.controller = controller;
		this.cellCounts = cellCounts;
		this.pageLabels = new ArrayList();
		// Set to -1 so the first setPage call inside buildPages lays everything out immediately.
		this.page = -1;
		//use a synchronized set
		this.selectedNames = Collections.synchronizedSet(new HashSet());
		// The popup fields start empty; showDialog fills popup and runTransition fills
		// pendingScreen.
		this.popup = null;
		this.knownNames = new HashSet();
		this.panelStates = panelState;
		this.dismissable = dismissable;
		// Delay and listener are set at the end of the constructor. The timer starts only after
		// every view exists.
		this.animationTimer = new Timer(0, null);
		setFocusTraversalKeysEnabled(false);
		// Index 0 scales to nothing and index 1, the newest slot, is enlarged by 10 percent.
		final float[] scales = {0f, 1.1f, 1f, 1f, 1f, 1f, 1f, 1f};
		this.scales = scales;
		this.suffixes = new String[]{"", "", StringTable.a(17866), StringTable.a(17866), StringTable.a(17866), StringTable.a(8218)};
		this.colors = new Color[]{new Color(0xef, 0x0, 0x0), new Color(0xef, 0x0, 0x0), new Color(0x3c, 0x3e, 0x37), new Color(0x63, 0x68, 0x61), new Color(0x75, 0x7d, 0x7a), new Color(0x90, 0x9b, 0x9a), new Color(0x90, 0x9b, 0x9a)};

		// Slots 0 and 1 share (172, 26). From index 2 on, x = 152 + 25*i, plus 3 from index 5,
		// giving 202, 227, 252, 280 and 305, all at y 27.
		final int[] xOffsets = new int[7];
		final int[] yOffsets = new int[xOffsets.length];
		xOffsets[0] = 172;
		yOffsets[0] = 26;
		xOffsets[1] = xOffsets[0];
		yOffsets[1] = yOffsets[0];

		for (int i = 2; i < xOffsets.length; i++) {
			xOffsets[i] = 152 + 25 * i + (i >= 5 ? 3 : 0);
			yOffsets[i] = 27;
		}

		this.xOffsets = xOffsets;
		this.yOffsets = yOffsets;
		// Used only as the image of the badge button.
		final Image image = loadImage(StringTable.a(66247));
		final Image totalPiles = image;
		// The scene, the content panel's fixed size and the random off-board start points in
		// setCell all use this 704 by 514 size.
		boardSize = new Dimension(704, 514);
		scene = new Scene(assets, boardSize.width, boardSize.height);
		Layer sysBlocks = new Layer(StringTable.a(66262));
		rows = new Vector();
		// Builds 9 rows of 4 entries that all point to the single sysBlocks layer. setCell hangs
		// block marks on these entries and runTransition replaces them with fresh layers.
		for (int y = 0; y < 9; y++) {
			Vector row = new Vector();
			rows.add(row);
			for (int x = 0; x < 4; x++)
				row.add(sysBlocks);
		}

		scene.addView(sysBlocks);

		// Fixed pile centre. buildPages places new page layers here and setPage returns the
		// current page here.
		this.pileX = 576;
		this.pileY = 122;

		levelLabel = createLevelLabel();
		scene.addView(levelLabel);

		// Must run after level is set and before setCell, because slotPoint offsets every cell
		// from this anchor.
		this.anchor = levelAnchor();

		summaryCard = createSummary();
		scene.addView(summaryCard);

		topLabel = new Label(50, StringTable.a(66271), 18, 1, Color.white, Color.black);
		scene.addView(topLabel);

		this.prevButton = createPrevButton();
		scene.addView(prevButton);

		this.nextButton = createNextButton();
		scene.addView(nextButton);

		cellViews = new HashMap();
		cellBackgrounds = new HashMap();
		cellOverlays = new HashMap();
		cellLabels = new HashMap();

		this.titleLabel = createHeader();
		scene.addView(this.titleLabel);

		this.footerLabel = new Label(10, StringTable.a(66278), 18, 1);
		scene.addView(this.footerLabel);

		this.badge = new Button(0, totalPiles, null, null, null);
		scene.addView(this.badge);
		// topButton and messageBox join this named group. arrangeViews moves the whole group to
		// (567, 316) in one placement.
		scene.createGroup(StringTable.a(65591));

		this.topButton = new Button(40, loadImage(StringTable.a(66288)), null, null, null);
		this.topButton.setGroup(StringTable.a(65591));
		this.scene.addView(topButton);

		this.messageBox = new ScrollBox(41, assets, this.scene, StringTable.a(66300), 234, 249);
		messageBox.setMaxLines(20);
		messageBox.setAutoScroll(true);
		messageBox.setGroup(StringTable.a(65591));
		scene.addView(this.messageBox);

		this.leftArrow = new Button(40, loadImage(StringTable.a(66309)), null, null, StringTable.a(66327));
		this.rightArrow = new Button(40, loadImage(StringTable.a(66336)), null, null, StringTable.a(66355));
		scene.addView(leftArrow);
		scene.addView(rightArrow);

		this.counterLabel = new Label(11, "", 16, 1);
		scene.addView(this.counterLabel);

		this.hintButton = new Button(10, loadImage(StringTable.a(66363)), null, null, null);
		scene.addView(hintButton);

		actionButton = new Button(40, loadImage(StringTable.a(66376)), null, null, StringTable.a(66391));
		scene.addView(actionButton);
		// Runs before buildPages and setCell, so its cell loop finds cellViews empty. It still
		// sets the panel state from panelStates.
		arrangeViews();
		buildPages(pageSizes, tileValues, solvedMarks, theme);
		// Drops the count font from 15 to 14 when any count has three or more digits, for example
		// 120. The value must be set before setCell, because createLabel reads it.
		int maxCount = 0;
		for (int i = 0; i < cellCounts.length; i++)
			maxCount = Math.max(cellCounts[i], maxCount);

		if (maxCount >= 100)
			fontSize = 14;
		else
			fontSize = 15;

		// Each cell is created without a replace fade but with move=true, so it flies in from a
		// random point off the board. Its formatted count is then recorded as known.
		for (int i = 0; i < cellCounts.length; i++) {
			setCell(i, cellCounts[i], cellValues[i], false, true);
			this.knownNames.add(formatIndex(cellCounts[i]));
		}

		// Receives the knownNames parameter array, not the field of the same name.
		showHistory(knownNames);
		scene.addActionListener(this);
		Layout layout = new Layout(18, -126, -13);
		this.contentPanel = new JPanel(layout);
		contentPanel.add(scene);
		// Fixes the panel to the board size, so together with setResizable(false) the window
		// cannot change size.
		contentPanel.setSize(boardSize);
		contentPanel.setPreferredSize(boardSize);
		contentPanel.setMinimumSize(boardSize);
		contentPanel.setMaximumSize(boardSize);
		setContentPane(contentPanel);
		setResizable(false);
		pack();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The listener and delay are set only now, so no tick can arrive during construction.
		this.animationTimer.addActionListener(this);
		this.animationTimer.setDelay(500);
		this.animationTimer.setRepeats(true);
		this.animationTimer.start();
	}

	/**
	 * Larger boards start further up and to the left, so the grid stays centred near x 226. For
	 * level 5, columns 0 to 4 span x 153 to 297, and for level 10, columns 0 to 9 span x 64 to
	 * 388. Any other level uses the level-10 anchor.
	 */
	private final Point levelAnchor()
	{
		switch (this.level) {
			case 5 :
				return new Point(113, 135);
			case 6 :
				return new Point(96, 118);
			case 7 :
				return new Point(78, 99);
			case 8 :
				return new Point(60, 81);
			case 9 :
				return new Point(42, 63);
			case 10 :
				return new Point(24, 44);
			default :
				return new Point(24, 44);
		}
	}

	/**
	 * Chooses the board frame image by level. Like levelAnchor, it falls back to the level-10
	 * image.
	 */
	private final Button createLevelLabel()
	{
		switch (level) {
			case 5 :
				return new Button(10, loadImage(StringTable.a(66137)), null, null, null);
			case 6 :
				return new Button(10, loadImage(StringTable.a(66151)), null, null, null);
			case 7 :
				return new Button(10, loadImage(StringTable.a(66165)), null, null, null);
			case 8 :
				return new Button(10, loadImage(StringTable.a(66179)), null, null, null);
			case 9 :
				return new Button(10, loadImage(StringTable.a(66193)), null, null, null);
			case 10 :
				return new Button(10, loadImage(StringTable.a(66207)), null, null, null);
			default :
				return new Button(10, loadImage(StringTable.a(66207)), null, null, null);
		}
	}

	/**
	 * Places the view with no delay, scale 1 and full alpha.
	 */
	public void placeView(int x, int y, View view)
	{
		placeAndGetPoint(0, x, y, view, 1, 0, 255);
	}

	public void placePoint(int delay, Point point, View view, int alpha)
	{
		placeAt(delay, point.x, point.y, view, alpha);
	}

	public void placeAt(int delay, int x, int y, View view, int alpha)
	{
		placeAndGetPoint(delay, x, y, view, 1, 0, alpha);
	}

	/**
	 * Every placement helper ends here. It appends one Effect to the view and returns the
	 * requested coordinates. Alpha is narrowed to a byte, so 255 is stored as the bit pattern of
	 * -1.
	 */
	public Point placeAndGetPoint(int delay, int x, int y, View view, float scale, float rot, int alpha)
	{
		view.addEffect(new Effect(delay, x, y, scale, rot, (byte) alpha, false));
		return new Point(x, y);
	}

	/**
	 * Adds an Effect whose final flag is true. placeIfPresent sends every outgoing view here after
	 * its last move.
	 */
	public void resetView(View view)
	{
		view.addEffect(new Effect(0, 0, 0, 1, 0, 0, true));
	}

	public void showNote(String text, int count, boolean fade)
	{
		updateSlots(text, count, fade, false);
	}

	/**
	 * Maintains a strip of up to five text or image labels in slots 1 to 5. With first false, the
	 * strip shifts by one and text enters slot 1. With first true, each slot is redrawn in place,
	 * for example after selectedNames changes.
	 */
	public void updateSlots(String text, int count, boolean fade, boolean first)
	{
		this.selectedIndex = count;
		// Slides take 350 only for a real shift with fading asked for. A redraw is always instant.
		int duration = fade && !first ? 350 : 0;
		this.counterLabel.setText(String.valueOf(count));

		// Slots are walked from 5 down so that slot s reads the old contents of slot s-1 before
		// slot s-1 is overwritten.
		for (int slot = 5; slot > 0; slot--) {
			Integer slotKey = new Integer(slot);
			// On a shift, slot 1 looks up key 0, which is never stored, so it falls through to the
			// new text.
			Integer labelKey = first ? slotKey : new Integer(slot - 1);
			int colorIndex = Math.min(Math.max(slot, 0), 5);
			String currentLabel = (String) cellLabels.get(labelKey);
			// An empty slot above 1 stays empty. Slot 1 is skipped when the trimmed text is empty,
			// which is always the case on the redraw that setCell asks for.
			if (currentLabel == null) {
				if (slot > 1)
					continue;

				currentLabel = text.trim();
				if (currentLabel.length() == 0)
					continue;
			}

			// The overlay travels with its label, so a label moving from slot 2 to slot 3 keeps
			// the same layer. A new layer starts at the previous slot's position, so it appears to
			// slide in.
			View overlay = (View) cellOverlays.get(labelKey);
			if (overlay == null) {
				overlay = new Layer(StringTable.a(-23396) + nextId() + System.currentTimeMillis());
				int prevIndex = Math.min(Math.max(colorIndex - 1, 0), 4);
				placeAndGetPoint(0, xOffsets[prevIndex], yOffsets[prevIndex], overlay, scales[prevIndex], 0, 255);
				scene.addView(overlay);
			}

			// Colour suffixes are added to every slot except the one whose number equals count.
			View labelView = createCellView(currentLabel, slot, colorIndex, slot != count);
			View oldView = (View) cellBackgrounds.put(slotKey, labelView);
			labelView.setGroup(overlay.getKey());
			View oldOverlay = (View) cellOverlays.put(slotKey, overlay);
			cellLabels.put(slotKey, currentLabel);
			placeAndGetPoint(0, 0, 0, labelView, 1, 0, 0);
			placeIfPresent(oldView, duration, 0, 0, 0);
			scene.addView(labelView);
			// Only on a shift does slot 5's old layer differ from the layer coming in. That old
			// layer moves on to offset index 6 (x 305) and fades out.
			if (slot == 5 && (oldOverlay != null) && (oldOverlay != overlay))
				placeIfPresent(oldOverlay, duration, xOffsets[colorIndex + 1], yOffsets[colorIndex + 1], 0);

			// A Button here means the text named an image, as decided in createCellView.
			if (labelView instanceof Button) {
				placeAndGetPoint(duration, xOffsets[colorIndex] + (slot == 1 ? 1 : 0), yOffsets[colorIndex], overlay, slot == 1 ? 1.0f : scales[colorIndex], 0, 255);
				if (oldView != null)
					scene.removeView(oldView);

				// Older image slots are drawn fainter: alpha 255/slot gives 255, 127, 85, 63 and
				// 51 for slots 1 to 5.
				placeAndGetPoint(0, -1, -1, labelView, 1, 0, 255 / slot);
				// Slots 2 to 5 get an extra label grouped to the image. Slot 5 uses a different
				// fixed text from slots 2 to 4.
				if (slot != 1) {
					View bullet = createCellView(StringTable.a(8339), slot, colorIndex, false);
					if (bullet instanceof Label) {
						if (slot == 5)
							((Label) bullet).setText(StringTable.a(8218));
						else
							((Label) bullet).setText(StringTable.a(17866));
						bullet.setGroup(labelView.getKey());
						bullet.addEffect(new Effect(11, 1));
						scene.addView(bullet);
					}
				}
			} else {
				// Text labels are dimmed to 125 once their text is in selectedNames, and an
				// unknown text is added there the first time it is seen. Only text in knownNames
				// but not in selectedNames stays at 255.
				placeAndGetPoint(duration, xOffsets[colorIndex], yOffsets[colorIndex], overlay, scales[colorIndex], 0, 255);
				int alpha;
				if (selectedNames.contains(currentLabel))
					alpha = 125;
				else if (knownNames.contains(currentLabel)) {
					alpha = 255;
				} else {
					selectedNames.add(currentLabel);
					alpha = 125;
				}

				placeAndGetPoint(duration, 0, 0, labelView, 1, 0, alpha);
			}
		}

	}

	/**
	 * Text that fails matchPattern is loaded as an image and then replaced by a fixed string. The
	 * result is then a Button with a unique key (prefix, id, time) instead of a Label.
	 */
	private final View createCellView(String text, int slot, int colorIndex, boolean colored)
	{
		View view = null;
		Image graphic = null;
		if (!matchPattern.matcher(text).matches()) {
			graphic = loadImage(text);
			text = StringTable.a(66117);
		}

		// Slots draw on layers 12 to 16, so older slots stack above newer ones.
		int layer = 11 + slot;

		// Text longer than two characters uses size 14 instead of 16. For example, "12" is drawn
		// at 16 and "120" at 14.
		if (graphic == null) {
			int fontSize = text.length() > 2 ? 14 : 16;
			Color color = this.colors[colorIndex];
			String label = text + (colored ? this.suffixes[colorIndex] : "");

			view = new Label(layer, label, fontSize, 1, color);
		} else
			view = new Button(layer, StringTable.a(30476) + nextId() + "" + System.currentTimeMillis(), graphic, null, null, StringTable.a(66120));

		return view;
	}

	/**
	 * Numbers below 10, negatives included, get a fixed prefix; for example 12 stays "12". This is
	 * the form stored in knownNames and selectedNames.
	 */
	private final String formatIndex(int i)
	{
		String text = "" + i;
		if (i < 10)
			text = StringTable.a(8339) + text;

		return text;
	}

	/**
	 * Locks on the frame itself, the same monitor buildPages and setPage use. Callers combine the
	 * id with the current time to build unique view keys.
	 */
	public int nextId()
	{
		synchronized (this) {
			return ++this.idCounter;
		}
	}

	/**
	 * Rebuilds every tile page from scratch. It widens narrow pages, pads short ones, lays each
	 * page out as a grid of 16-pixel tiles around the pile centre, and then swaps the new page
	 * state in. The entries of tileValues are replaced in the caller's array, while pageSizes is
	 * copied.
	 */
	public void buildPages(int[] pageSizes, byte[][] tileValues, boolean[] solvedPages, Palette theme)
	{
		// Makes the group names of this build distinct from those of any earlier build.
		int sessionId = nextId();

		List localPageLabels = new ArrayList();
		List[] newPageCells = new List[pageSizes.length];
		List newPageViews = new ArrayList();
		int[] newPageSizes = new int[pageSizes.length];
		View[] cellMarkers = new View[pageSizes.length];

		// Works on a copy, so the caller's widths are not changed by the widening below.
		for (int i = 0; i < pageSizes.length; i++)
			newPageSizes[i] = pageSizes[i];

		for (int page = 0; page < newPageSizes.length; page++) {

			// Width 1 becomes width 3 with a filler on both sides of each value, so [a, b] becomes
			// [f,a,f, f,b,f]. Width 2 becomes width 4, so [a,b,c,d] becomes [f,a,b,f, f,c,d,f].
			// The width-2 case reads values in pairs and so needs an even length.
			switch (newPageSizes[page]) {
				case 1 : {
					byte[] spreaded = new byte[tileValues[page].length * 3];

					for (int i = 0; i < spreaded.length; i += 3) {
						spreaded[i] = theme.filler;
						spreaded[i + 1] = tileValues[page][i / 3];
						spreaded[i + 2] = theme.filler;
					}

					tileValues[page] = spreaded;
					newPageSizes[page] = 3;
					break;
				}
				case 2 : {
					byte[] spreaded = new byte[tileValues[page].length << 1];
					int index = 0;

					for (int i = 0; i < tileValues[page].length; i += 2) {
						spreaded[index++] = theme.filler;
						spreaded[index++] = tileValues[page][i];
						spreaded[index++] = tileValues[page][i + 1];
						spreaded[index++] = theme.filler;
					}

					tileValues[page] = spreaded;
					newPageSizes[page] = 4;
					break;
				}
			}

			// Pages of two rows or fewer get one filler row above and below. For example, 6 values
			// at width 3 become 12 values in 4 rows.
			if (tileValues[page].length / newPageSizes[page] <= 2) {
				byte[] newTileValues = new byte[tileValues[page].length + 2 * newPageSizes[page]];

				int i;
				for (i = 0; i < newPageSizes[page]; i++)
					newTileValues[i] = theme.filler;

				for (; i < tileValues[page].length + newPageSizes[page]; i++)
					newTileValues[i] = tileValues[page][i - newPageSizes[page]];

				for (; i < newTileValues.length; i++)
					newTileValues[i] = theme.filler;

				tileValues[page] = newTileValues;
			}

			// Each page's layer is keyed by this name, and every tile and marker of the page is
			// grouped under it.
			String groupName = StringTable.a(66049) + sessionId + StringTable.a(-6858) + page;
			Layer tile = new Layer(groupName);
			scene.addView(tile);
			newPageViews.add(tile);

			newPageCells[page] = new ArrayList();
			int width = newPageSizes[page];
			int size = tileValues[page].length;

			// Offsets centre the grid on the layer. At width 3 with 12 tiles (4 rows), fixX is -24
			// and fixY is -32.
			int fixX = -((16 * width) / 2);
			int fixY = -((16 * size / width) / 2);
			// lastX is the top-right index, lastPos the bottom-right, and rightEdge the first
			// index of the last row. chooseTileImage uses them to pick corner and edge images.
			int lastX = width - 1;
			int lastPos = size - 1;
			int rightEdge = size - width;
			placeAndGetPoint(0, pileX, pileY, tile, 1, 0, 0);
			for (int i = 0; i < size; i++) {
				int px = i / width;
				int py = i % width;
				// A tile counts as blocked when its byte equals the theme's filler. Tile i sits at
				// row i/width and column i%width.
				Image clipart = chooseTileImage(width, lastX, lastPos, rightEdge, i, theme.filler.byteValue() == tileValues[page][i]);

				Button pileSign = new Button(30, clipart, null, null, null);
				pileSign.setGroup(groupName);
				placeView(fixX + (16 * py), fixY + (16 * px), pileSign);
				scene.addView(pileSign);
				newPageCells[page].add(pileSign);
			}

			// The marker is stored per page so that layoutPage can move and show or hide it with
			// its page.
			if (solvedPages[page]) {
				Button tallyMark = new Button(31, loadImage(StringTable.a(66063)), null, null, StringTable.a(66078));
				tallyMark.setGroup(groupName);
				placeView(fixX + (16 * (size / width)) - 8, fixY + (16 * (size % width)) - 8, tallyMark);
				this.scene.addView(tallyMark);
				cellMarkers[page] = tallyMark;
			}

			String labelText;
			// With several pages the label combines page+1 with the page count; a single page gets
			// a fixed text.
			if (newPageCells.length > 1)
				labelText = StringTable.a(66100) + (page + 1) + StringTable.a(2416) + newPageCells.length + StringTable.a(-14957);
			else
				labelText = StringTable.a(66109);

			Label pageNumber = new Label(30, labelText, 18, 1);

			this.scene.addView(pageNumber);
			placeAndGetPoint(0, pileX - 6, 31, pageNumber, 1, 0, 0);
			localPageLabels.add(pageNumber);
		}

		List oldPileCells;
		List oldPageLabels;
		View[] oldCellMarkers;
		// setPage reads these fields under the same monitor, so it sees either the whole old set
		// or the whole new set.
		synchronized (this) {

			oldPileCells = this.pageViews;
			oldPageLabels = this.pageLabels;
			oldCellMarkers = this.cellMarkers;
			this.pageViews = newPageViews;
			this.pageLabels = localPageLabels;
			this.pageSizes = newPageSizes;
			this.pageCells = newPageCells;
			this.cellMarkers = cellMarkers;

			// Previous and next buttons are visible only when there is more than one page.
			if (this.pageCells.length > 1) {
				setPrevAlpha(255);
				setNextAlpha(255);
			} else {
				setPrevAlpha(0);
				setNextAlpha(0);
			}
		}

		// Forces setPage(0) to lay out, and to do so instantly, even when page 0 was already
		// showing.
		this.page = -1;
		setPage(0);

		// The old page labels are pulled to the pile at once (pass 0), and the old page layers
		// slide there over 800 (pass 1). Both end at alpha 1 and go through resetView.
		for (int i = 0; i < 2; i++) {
			Iterator iterator;
			int duration;
			switch (i) {
				case 1 : {
					iterator = oldPileCells == null ? Collections.EMPTY_LIST.iterator() : oldPileCells.iterator();
					duration = 800;
					break;
				}
				case 2 : {
					iterator = oldCellMarkers == null ? Collections.EMPTY_LIST.iterator() : Arrays.asList(oldCellMarkers).iterator();
					duration = 800;
					break;
				}
				default : {
					iterator = oldPageLabels == null ? Collections.EMPTY_LIST.iterator() : oldPageLabels.iterator();
					duration = 0;
					break;
				}
			}

			while (iterator.hasNext()) {
				placeIfPresent((View) iterator.next(), duration, pileX, pileY, 1);
			}
		}
	}

	/**
	 * Picks one of nine images for a tile, from separate sets for blocked and open tiles, by its
	 * position in the grid. Corners are tested before edges because a corner index also passes the
	 * edge tests. At width 3 with 12 tiles, 0, 2, 11 and 9 are corners; 1 and 10 are top and
	 * bottom edges; 3 and 6 left; 5 and 8 right; 4 and 7 interior.
	 */
	private final Image chooseTileImage(int width, int lastX, int lastPos, int rightEdge, int position, boolean blocked)
	{
		if (blocked) {
			if (position == 0) {
				return loadImage(StringTable.a(65753));
			}
			if (position == lastX) {
				return loadImage(StringTable.a(65770));
			}
			if (position == lastPos) {
				return loadImage(StringTable.a(65787));
			}
			if (position == rightEdge) {
				return loadImage(StringTable.a(65804));
			}
			if (position < width) {
				return loadImage(StringTable.a(65821));
			}
			if (position > rightEdge) {
				return loadImage(StringTable.a(65837));
			}
			if (position % width == 0) {
				return loadImage(StringTable.a(65853));
			}
			if (position % width == lastX) {
				return loadImage(StringTable.a(65869));
			}
			return loadImage(StringTable.a(65885));
		} else {
			if (position == 0) {
				return loadImage(StringTable.a(65901));
			}
			if (position == lastX) {
				return loadImage(StringTable.a(65918));
			}
			if (position == lastPos) {
				return loadImage(StringTable.a(65935));
			}
			if (position == rightEdge) {
				return loadImage(StringTable.a(65952));
			}
			if (position < width) {
				return loadImage(StringTable.a(65969));
			}
			if (position > rightEdge) {
				return loadImage(StringTable.a(65985));
			}
			if (position % width == 0) {
				return loadImage(StringTable.a(66001));
			}
			if (position % width == lastX) {
				return loadImage(StringTable.a(66017));
			}
			return loadImage(StringTable.a(66033));
		}
	}

	/**
	 * Brings page nextPage to the pile at full size and sets the other pages around it as small
	 * previews, animated over 600.
	 */
	public void setPage(int nextPage)
	{
		// This check runs outside the lock. The lock then protects the page arrays while they are
		// read.
		if (page == nextPage)
			return;

		synchronized (this) {
			// A request is ignored while the first page layer is still moving, so clicks during a
			// slide are dropped.
			if ((page > -1) && ((View) pageViews.get(0)).isAnimating())
				return;

			// Paging wraps around. With 3 pages, next from page 2 goes to 0 and previous from page
			// 0 goes to 2.
			if (nextPage >= pageCells.length) {
				nextPage = 0;
			} else if (nextPage < 0) {
				nextPage = pageCells.length - 1;
			}

			// The first layout after buildPages is instant; later page changes slide.
			final int duration = this.page > -1 ? 600 : 0;
			int size = this.pageViews.size();
			for (int i = 0; i < size; i++) {
				// Every label except the target is faded out at the label spot. The target label
				// is then faded in there.
				if ((i >= pageLabels.size()) || (i == nextPage)) {
					continue;
				}
				View pageLabel = (View) pageLabels.get(i);
				if (pageLabel != null)
					placeAndGetPoint(duration, pileX - 6, 31, pageLabel, 1, 0, 0);
			}

			View activeLabel = (View) (pageLabels.size() <= nextPage ? null : pageLabels.get(nextPage));
			if (activeLabel != null)
				placeAndGetPoint(duration, pileX - 6, 31, activeLabel, 1, 0, 255);

			// A page is shrunk so that at most 7 tiles show in each direction. For example, a
			// width of 10 gives scale 0.7 and 14 rows give scale 0.5.
			for (int i = 0; i < size; i++) {
				View pileLayer = (View) this.pageViews.get(i);
				float scale = 1.0f;
				if (pageSizes[i] > 7)
					scale = Math.min(scale, 7.0f / pageSizes[i]);

				if (pageCells[i].size() / pageSizes[i] > 7)
					scale = Math.min(scale, 7.0f / (pageCells[i].size() / pageSizes[i]));

				int x;
				int y;
				if (i == nextPage) {
					x = pileX;
					y = pileY;
				} else {
					// Previews get a further 0.26 scale. Their offset from the current page,
					// counted downward and wrapped into 1..size, selects the spot. With 4 pages
					// and page 1 current, pages 0, 2 and 3 get offsets 1, 3 and 2.
					scale *= 0.26f;
					int offset = nextPage - i + size;
					while (offset > size)
						offset -= size;

					Point point = pointFor(offset, pageCells.length);
					x = point.x;
					y = point.y;
				}

				placeAndGetPoint(duration, 0, 0, pileLayer, 1, 0, 255);
				layoutPage(i, x, y, scale, duration);
			}

			this.page = nextPage;
		}
	}

	/**
	 * Sets each tile of one page on a grid of (int)(16*scale) pixels centred on (x, y). For
	 * example, scale 0.26 gives 4-pixel steps. The solved marker is moved with its page.
	 */
	private final void layoutPage(int pageNumber, int x, int y, float scale, int duration)
	{
		int size = pageCells[pageNumber].size();
		int width = this.pageSizes[pageNumber];
		int spread = (int) (16 * scale);
		int fixX = -((spread * width) / 2);
		int fixY = -((spread * size / width) / 2);
		for (int i = 0; i < size; i++) {
			int px = i / width;
			placeAndGetPoint(duration, fixX + (spread * (i % width)) + x, fixY + (spread * px) + y, (Button) pageCells[pageNumber].get(i), scale, 0, 255);
		}

		// The marker is made visible only when the page is drawn at exactly scale 1; at any other
		// scale it moves with the page at alpha 0.
		if (cellMarkers[pageNumber] != null) {
			int stampX = fixX + (spread * (size / width)) - (spread / 2) + x;
			int stampY = fixY + (spread * (size % width)) - (spread / 2) + y;
			if (scale == 1)
				placeAndGetPoint(duration, stampX, stampY, cellMarkers[pageNumber], scale, 0, 255);
			else
				placeAndGetPoint(duration, stampX, stampY, cellMarkers[pageNumber], scale, 0, 0);
		}
	}

	/**
	 * Maps a preview offset to a fixed screen spot. Offsets 1 to 4 go on the upper line (y 75) and
	 * higher offsets on the lower line (y 162). For 4 pages, offsets 1, 2 and 3 give x 678, 645
	 * and 476, the last after the page-count adjustment.
	 */
	public Point pointFor(int offset, int pageCount)
	{
		int x;
		switch (offset) {
			case 2 :
			case 7 :
				x = 645;
				break;
			case 3 :
			case 6 :
				x = 495;
				break;
			case 4 :
			case 5 :
				x = 455;
				break;
			default :
				x = 678;
				break;
		}

		// For some page counts the last preview is moved next to the previous or next button.
		if (((pageCount == 2) && (offset == 1)) || ((pageCount == 8) && (offset == 7)))
			x = 663;
		else if (((pageCount == 4) && (offset == 3)) || ((pageCount == 6) && (offset == 5)))
			x = 476;

		int y;
		if (offset < 5)
			y = 75;
		else
			y = 162;

		Point point = new Point(x, y);
		return point;
	}

	/**
	 * Redraws board cell index from the theme byte value. "tile" fades the cell's current group
	 * out. "none", "back" and "blank" build a new group holding a choice button and a count label.
	 * A negative amount keeps the stored count.
	 */
	public void setCell(int index, int amount, byte value, boolean animate, boolean move)
	{
		int duration = animate ? 500 : 0;
		if (amount >= 0) {
			this.cellCounts[index] = amount;
		}

		// Compares the byte with each theme constant. A value that matches none of them only
		// updates the count.
		boolean blank = value == this.theme.blank.byteValue();
		boolean none = value == this.theme.none.byteValue();
		boolean back = value == this.theme.back.byteValue();
		boolean tile = value == this.theme.tile.byteValue();

		if (tile) {
			Point point = slotPoint(index);
			View oldTile = lookup(cellViews, index);
			placeIfPresent(oldTile, duration, point.x, point.y, 0);
		} else if (none || back || blank) {
			Layer group = new Layer(StringTable.a(65717) + nextId());
			// "none" and "blank" cells get the executable button, which has no rollover or pressed
			// image.
			Button clipart = createChoiceButton((none || blank), index, StringTable.a(65730) + amount);
			View label = createLabel(this.cellCounts[index], (none || blank), tile, index);
			label.setGroup(group.getKey());
			clipart.setGroup(group.getKey());
			placeAt(0, 0, 0, group, 0);
			placeAt(0, 0, 0, clipart, 255);
			placeAndGetPoint(0, 1, -2, label, 1, 0, 255);
			this.scene.addView(group);
			this.scene.addView(clipart);
			this.scene.addView(label);
			// A positive amount makes the button show its pressed image.
			if (amount > 0)
				clipart.setImage(clipart.getPressedImage());
			Point point = slotPoint(index);

			// Draws until x falls outside [0, width). nextInt(2*704) - 352 ranges from -352 to
			// 1055, so the group starts off the board horizontally and vertically. It then stays
			// hidden for 400 and flies to its slot by 800. Starting x and y at 1 forces at least
			// one draw.
			if (move) {
				int x = 1;
				int y = 1;
				while ((x >= 0) && (x < boardSize.width))
					x = new Random().nextInt(boardSize.width << 1) - (this.boardSize.width / 2);

				while ((y >= 0) && (y < boardSize.height))
					y = new Random().nextInt(boardSize.height << 1) - (this.boardSize.height / 2);

				placeAt(0, x, y, group, 0);
				placeAt(400, x, y, group, 1);
				placeAt(800, point.x, point.y, group, 255);
			}

			placeAt(0, point.x, point.y, group, 255);
			// The group this replaces is faded out at the same spot over duration, which is 500
			// when animated.
			placeIfPresent((View) this.cellViews.put(new Integer(index), group), duration, point.x, point.y, 0);
			// Marking the amount as selected and redrawing the strip dims any slot label equal to
			// this number.
			if (none) {
				String indexText = formatIndex(amount);
				this.selectedNames.add(indexText);
				updateSlots("", this.selectedIndex, true, true);
			}

		}

		// Adds one block mark at this cell's slot point to every entry of rows, whose entries are
		// all one shared layer right after construction.
		if (blank) {
			Vector rowList = this.rows;
			for (int y = 0; y < rowList.size(); y++) {
				Vector row = (Vector) rowList.get(y);
				for (int x = 0; x < 4 && x < row.size(); x++) {
					View backdrop = (View) row.get(x);
					Button blockMark = new Button(21, loadImage(StringTable.a(65737)), null, null, null);
					blockMark.setGroup(backdrop.getKey());
					Point point = slotPoint(index);
					placeAt(0, point.x, point.y, blockMark, 255);
					this.scene.addView(blockMark);
				}
			}
		}

	}

	/**
	 * Moves an outgoing view to (x, y) with the given alpha and delay, then adds the reset effect.
	 * A null view does nothing.
	 */
	private final void placeIfPresent(View button, int delay, int x, int y, int alpha)
	{
		if (button != null) {
			placeAndGetPoint(delay, x, y, button, 1, 0, alpha);
			resetView(button);
		}
	}

	/**
	 * Returns null for a null map, a negative index or a missing key. Keys must be Integer, as
	 * every map in this class uses.
	 */
	public View lookup(Map map, int index)
	{
		if ((map == null) || (index < 0))
			return null;

		Object obj = map.get(new Integer(index));
		View view = null;
		if (obj != null)
			view = (View) obj;

		return view;
	}

	private final Button createHeader()
	{
		Image headerImage = loadImage(StringTable.a(65702));
		Button button = new Button(10, headerImage, null, null, null);
		return button;
	}

	/**
	 * Counts entries that are not matching text (image names) as points. The strip counter shows
	 * the number of matching entries. For example, 7 entries with 2 image names show the last 5,
	 * each with count 5.
	 */
	private final void showHistory(String[] history)
	{
		int points = 0;
		for (int i = 0; i < history.length; i++) {
			if (!matchPattern.matcher(history[i]).matches()) {
				points++;
			}
		}

		// Each showNote shifts the strip, so the oldest of the last five ends in slot 5 and the
		// newest in slot 1.
		for (int i = Math.max(0, history.length - 5); i < history.length; i++)
			showNote(history[i], history.length - points, false);
	}

	private final View createNextButton()
	{
		Image nextImage = loadImage(StringTable.a(65649));
		Image nextDownImage = loadImage(StringTable.a(65661));
		Image nextRollImage = loadImage(StringTable.a(65679));
		String actionCommand = StringTable.a(65697);
		return new Button(40, nextImage, nextDownImage, nextRollImage, actionCommand);
	}

	private final View createPrevButton()
	{
		Image nextImage = loadImage(StringTable.a(65596));
		Image nextDownImage = loadImage(StringTable.a(65608));
		Image nextRollImage = loadImage(StringTable.a(65626));
		String actionCommand = StringTable.a(65644);
		Button result = new Button(40, nextImage, nextDownImage, nextRollImage, actionCommand);
		return result;
	}

	/**
	 * Cells run row-major, level per row, 36 pixels apart. At level 6, index 8 is column 2, row 1,
	 * at (96+40+72, 118+41+36) = (208, 195).
	 */
	private final Point slotPoint(int index)
	{
		int x = index % level;
		int y = index / level;
		Point point = new Point(anchor.x + 22 + 18 + (36 * x), anchor.y + 23 + 18 + (36 * y));
		return point;
	}

	/**
	 * Sets the starting positions of the fixed widgets. It is called once from the constructor.
	 */
	private final void arrangeViews()
	{
		placeView(226, 246, levelLabel);

		for (int index = 0; index < cellViews.size(); index++) {
			Point point = slotPoint(index);
			View button = (View) cellViews.get(new Integer(index));
			placeView(point.x, point.y, button);
		}

		fadeFooter(255);
		setNextAlpha(255);
		setPrevAlpha(255);
		placeView(114, yOffsets[2], footerLabel);
		placeView(226, 25, this.titleLabel);
		placeView(352, 257, this.badge);
		placeView(336, yOffsets[2] - 1, this.counterLabel);
		placeView(336, 24, hintButton);
		placeView(567, 316, scene.getGroup(StringTable.a(65591)));
		placeView(0, 0, this.topButton);
		placeView(-3, 0, messageBox);
		// Stores the opposite of the wanted state so that syncPanel sees a mismatch and draws the
		// wanted state once.
		panelOpen = !panelStates[0];
		syncPanel();
		placeView(662, 498, actionButton);
	}

	/**
	 * Runs on every paintComponents, so a change made through the shared panelStates array is
	 * drawn on the next paint.
	 */
	public void syncPanel()
	{
		if (panelOpen != panelStates[0])
			setPanelOpen(panelStates[0]);
	}

	/**
	 * Shows exactly one arrow. When open, leftArrow sits at x 686 fully visible and rightArrow
	 * sits at -686 hidden; closing swaps them. actionPerformed maps leftArrow to close and
	 * rightArrow to open.
	 */
	private final void setPanelOpen(boolean visible)
	{
		int arrowX = visible ? 686 : -686;
		int panelX = visible ? -686 : 686;
		panelStates[0] = visible;
		panelOpen = visible;
		placeAt(0, arrowX, 498, leftArrow, visible ? 255 : 0);
		placeAt(0, panelX, 498, rightArrow, visible ? 0 : 255);
	}

	/**
	 * Checks the panel state before each paint of the children.
	 */
	@Override
	public void paintComponents(Graphics g)
	{
		syncPanel();
		super.paintComponents(g);
	}

	/**
	 * Returns the footer spot, which sits lower for level 8 and above. An alpha outside 0 to 255
	 * only computes the spot; showDialog passes -1 for that.
	 */
	private final Point fadeFooter(int alpha)
	{
		Point point;
		if (level < 8) {
			point = new Point(228, 424);
		} else
			point = new Point(228, 480);
		// Moves the summary card and its label together so they stay aligned.
		if (alpha >= 0 && alpha <= 255) {
			placePoint(0, point, this.summaryCard, alpha);
			placePoint(0, point, this.topLabel, alpha);
		}
		return point;
	}

	private final void setPrevAlpha(int alpha)
	{
		placeAt(0, 663, 117, this.prevButton, alpha);
	}

	private final void setNextAlpha(int alpha)
	{
		placeAt(0, 476, 117, nextButton, alpha);
	}

	/**
	 * The action command carries the session id and the cell index, so the Controller can tell
	 * which cell was pressed. The button is checkable.
	 */
	public Button createChoiceButton(boolean isExecutable, int index, String name)
	{
		// Executable cells use one image; other cells also get rollover and pressed images.
		Image sample = isExecutable ? loadImage(StringTable.a(-20)) : loadImage(StringTable.a(-1));
		Image roll = isExecutable ? null : loadImage(StringTable.a(65545));
		Image down = isExecutable ? null : loadImage(StringTable.a(65560));
		String actionCommand = StringTable.a(65578) + getSessionId() + StringTable.a(-20240) + index;
		Button choiceButton = new Button(20, name, sample, roll, down, actionCommand);
		choiceButton.setCheckable(true);
		return choiceButton;
	}

	/**
	 * Draws the count, formatted by formatIndex, in black at the frame's font size chosen in the
	 * constructor.
	 */
	public View createLabel(int index, boolean executableLink, boolean piled, int layer)
	{
		return new Label(30, formatIndex(index), this.fontSize, 1, Color.black);
	}

	/**
	 * Uses the same three images as the dialog button in showDialog. Its command carries the
	 * session id.
	 */
	public View createSummary()
	{
		Image summaryImage = loadImage(StringTable.a(-299));
		Image summaryDownImage = loadImage(StringTable.a(-283));
		Image summaryRollImage = loadImage(StringTable.a(-261));
		String actionCommand = StringTable.a(-34) + getSessionId();
		Button result = new Button(40, summaryImage, summaryDownImage, summaryRollImage, actionCommand);
		return result;
	}

	/**
	 * Every image name is given a fixed prefix before the assets load it.
	 */
	private final Image loadImage(String imageName)
	{
		return this.assets.loadImage(StringTable.a(-46) + imageName);
	}

	/**
	 * Next and previous buttons page with wrap-around, and the arrows toggle the panel. Any other
	 * Button forwards its command to the Controller. Any other source, timer ticks included,
	 * disposes the frame unless dismissable[0] is true.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == nextButton) {
			setPage(page + 1);
		} else if (source == prevButton)
			setPage(page - 1);
		else if (source == leftArrow)
			setPanelOpen(false);
		else if (source == rightArrow)
			setPanelOpen(true);
		else if (source instanceof Button) {
			// The dialog layers built in showDialog use this same key prefix. Pressing a dialog
			// button therefore forwards its command first and then closes the window.
			this.controller.handleCommand(e.getActionCommand(), false, true);
			String name = ((Button) source).getGroup();
			if ((name != null) && name.startsWith(StringTable.a(-331)))
				dispose();
		} else if (!this.dismissable[0])
			dispose();
	}

	public long getSessionId()
	{
		return this.sessionId;
	}

	/**
	 * Each list element must be a Selection, or the cast fails. Its text is appended to the
	 * panel's auto-scrolling message box.
	 */
	public void showMessages(List messages)
	{
		for (int i = 0; i < messages.size(); i++) {
			Selection selection = (Selection) messages.get(i);
			this.messageBox.append(selection.getText());
		}
	}

	/**
	 * The panel holds the scene plus at most one overlay, kept at index 0. Swing paints the
	 * component at index 0 on top. Locking on the panel keeps removal and insertion together.
	 */
	public void setOverlay(Overlay overlay)
	{
		synchronized (contentPanel) {
			// More than one child means an old overlay sits at index 0; it is removed before the
			// new one is added.
			if (contentPanel.getComponentCount() > 1) {
				contentPanel.remove(0);
				this.overlay = null;
			}

			this.overlay = overlay;
			if (this.overlay != null) {
				contentPanel.add(this.overlay, 0);
				ComponentUtil.relayout(contentPanel);
				contentPanel.repaint();
			}
		}
	}

	public void clearOverlay()
	{
		setOverlay((Overlay) null);
	}

	public Overlay getOverlay()
	{
		return overlay;
	}

	/**
	 * Ends a round. Every rows layer is replaced, and the screen then depends on the kind of
	 * transition: a win only shows the footer, a reset or undo adds an animated icon and a dialog,
	 * and a loss, forfeit or abandon greys the board and shows a dialog.
	 */
	public void runTransition(byte transitionType, String message, String btnTxt, String command)
	{
		// Undo counts as a reset but picks its own icon; forfeit counts as a loss.
		boolean win = transitionType == theme.win.byteValue();
		boolean lose = (transitionType == theme.lose.byteValue()) || (transitionType == theme.forfeit.byteValue());
		boolean undo = transitionType == theme.undo.byteValue();
		boolean reset = (transitionType == theme.reset.byteValue()) || undo;
		boolean abandon = transitionType == theme.abandon.byteValue();
		// Fades out the grey placeholder left by an earlier loss, if any.
		placeIfPresent(pendingScreen, 0, 0, 0, 0);
		Vector oldRows = rows;
		rows = new Vector();

		// Each row gets four fresh layers with a starting effect, and the old entries are removed
		// from the scene.
		for (int j = 0; j < oldRows.size(); j++) {
			Vector oldRow = (Vector) oldRows.get(j);
			Vector newRow = new Vector();
			rows.add(newRow);
			for (int i = 0; i < 4; i++) {
				View img = new Layer(StringTable.a(-239) + nextId());
				img.addEffect(new Effect(-1, 0));
				scene.addView(img);
				newRow.add(img);
				scene.removeView((View) oldRow.get(i));
			}
		}

		if (win || reset) {
			if (reset) {
				// Starts the moving strips on the new layers before the icon sequence.
				buildRowAnimations(rows.size());
				View img = new Layer(StringTable.a(-230) + nextId());
				placeAt(0, 0, 0, img, 0);
				Image icon = undo ? loadImage(StringTable.a(-218)) : loadImage(StringTable.a(-200));
				View star = new Button(5000, icon, null, null, null);
				star.setGroup(img.getKey());
				placeAt(300, 226, 246, star, 255);
				scene.addView(img);
				showDialog(message, btnTxt, command, img);
				scene.addView(star);
				// The icon layer starts off to the left, slides in after 1500, and shakes to x -3,
				// 2 and 0. The dialog is grouped to this layer, so it moves with it.
				placeAt(0, -200, 0, img, 0);
				placeAt(1500, 7, 0, img, 255);
				placeAt(150, -3, 0, img, 255);
				placeAt(100, 2, 0, img, 255);
				placeAt(100, 0, 0, img, 255);
				placeAt(300, 0, 0, img, 255);
				// Blinks three times: hidden, alpha 1 for 300, then fully shown for 300.
				for (int i = 0; i < 3; i++) {
					placeAt(0, 0, 0, img, 0);
					placeAt(300, 0, 0, img, 1);
					placeAt(0, 0, 0, img, 255);
					placeAt(300, 0, 0, img, 255);
				}

				placeAt(600, 0, 0, img, 255);
				// After holding, the layer slides right by the frame width minus 226 and fades
				// out.
				placeAt(1500, getWidth() - 226, 0, img, 0);
				resetView(img);
			}

			fadeFooter(255);

		} else if (lose || abandon) {
			// A grey cover dims the board and the footer is hidden, then the dialog is shown
			// without a backdrop.
			pendingScreen = createPlaceholder();
			fadeFooter(0);
			showDialog(message, btnTxt, command, null);
		}
	}

	/**
	 * Gives each of the four layers of every row a strip 30, 24, 18 or 12 pixels high at alpha 76,
	 * 127, 191 or 255. Each strip starts at its row's share of the board height and then
	 * repeatedly sweeps from the top to below the board.
	 */
	private final void buildRowAnimations(int rows)
	{
		Dimension[] sizes = new Dimension[4];
		sizes[0] = new Dimension(boardSize.width, 30);
		sizes[1] = new Dimension(boardSize.width, 24);
		sizes[2] = new Dimension(boardSize.width, 18);
		sizes[3] = new Dimension(boardSize.width, 12);
		Rectangle[] destRect = new Rectangle[4];
		Rectangle[] destRect2 = new Rectangle[4];

		for (int i = 0; i < 4; i++) {
			destRect[i] = new Rectangle(0, (i * 3), sizes[i].width, sizes[i].height);
			destRect2[i] = new Rectangle(0, boardSize.height + (i * 3), sizes[i].width, sizes[i].height);
		}

		// 191 and 255 do not fit in a signed byte, so they are stored as negative values with the
		// same bits.
		byte[] alphas = new byte[4];
		alphas[0] = 76;
		alphas[1] = 127;
		alphas[2] = (byte) 191;
		alphas[3] = (byte) 255;
		for (int row = 0; row < rows; row++) {
			Vector modules = (Vector) this.rows.get(row);
			for (int col = 0; col < 4; col++) {
				View mod = (View) modules.get(col);
				// Start y is the row's share of the height plus 3 per column. With 9 rows, row 1
				// starts at 514*1/9 = 57.
				int start = (boardSize.height * row) / rows;
				Rectangle srcRect = new Rectangle(0, start + (col * 3), sizes[col].width, sizes[col].height);
				byte alpha = alphas[col];
				Effect eff1 = new Effect(0, 0, 0, 1, 0, alpha, false, srcRect);
				mod.addEffect(eff1);
				// The first move to below the board takes 20000*(rows-row)/rows: 20000 for row 0
				// and about 2222 for row 8 of 9.
				eff1 = new Effect((20000 * (rows - row)) / rows, 0, 0, 1, 0, alpha, false, destRect2[col]);
				mod.addEffect(eff1);

				// Twenty more cycles jump to the top and sweep down again over 20000.
				for (int i = 0; i < 20; i++) {
					eff1 = new Effect(0, 0, 0, 1, 0, alpha, false, destRect[col]);
					mod.addEffect(eff1);
					eff1 = new Effect(20000, 0, 0, 1, 0, alpha, false, destRect2[col]);
					mod.addEffect(eff1);
				}
			}
		}
	}

	/**
	 * Scales a 1-by-1 grey image by 704 to cover the board. It fades from 0 to alpha 170 after 250
	 * and is returned so runTransition can fade it later.
	 */
	private final View createPlaceholder()
	{
		BufferedImage bufImg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics g = bufImg.getGraphics();
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, 1, 1);
		Button img = new Button(5000, bufImg, null, null, null);
		// Scale 704 matches boardSize.width.
		placeAndGetPoint(0, 0, 0, img, 704, 0, 0);
		placeAndGetPoint(250, 0, 0, img, 704, 0, 170);
		scene.addView(img);
		return img;
	}

	/**
	 * Shows a dialog layer with an optional scrolling message and an optional command button. Any
	 * earlier dialog is faded out first. A non-null backdrop makes the dialog a member of that
	 * view's group.
	 */
	public void showDialog(String message, String btnTxt, String command, View backdrop)
	{
		int halfHeight = getHeight() / 2;
		int halfWidth = getWidth() / 2;
		// Only one dialog is kept; the old one is faded at the frame centre and forgotten.
		if (popup != null) {
			placeIfPresent(popup, 0, halfWidth, halfHeight, 0);
			popup = null;
		}

		// No dialog is built without a message, unless both button text and command are given.
		if ((message == null) && ((btnTxt == null) || (command == null)))
			return;

		// This key prefix is what actionPerformed checks to close the window after a dialog
		// button.
		Layer val = new Layer(StringTable.a(-331) + System.currentTimeMillis());
		if (backdrop != null)
			val.setGroup(backdrop.getKey());

		placeAt(0, halfWidth, halfHeight, val, 0);
		scene.addView(val);
		if (message != null) {
			ScrollBox scroll = new ScrollBox(5010, this.assets, scene, StringTable.a(-311), halfWidth + 40, halfHeight + 40);
			scroll.setGroup(val.getKey());
			placeAt(0, 0, 0, scroll, 255);
			scene.addView(scroll);
			scroll.append(message);
		}

		if (btnTxt != null) {
			// The button's y follows the footer's level-dependent spot. At level 8 and above the
			// footer y is 480, so bty = halfHeight/2 + 77; below level 8 it is 56 less.
			Point footerLabelPosition = fadeFooter(-1);
			int bty = (halfHeight / 2) + 77 + footerLabelPosition.y - 480;
			Image btnImg = loadImage(StringTable.a(-299));
			Image btnImg2 = loadImage(StringTable.a(-283));
			Image btnOverImg = loadImage(StringTable.a(-261));
			Button unlockButton = new Button(5020, btnImg, btnImg2, btnOverImg, command);
			unlockButton.setGroup(val.getKey());
			placeAt(0, 0, bty, unlockButton, 255);
			scene.addView(unlockButton);

			Label btncontrol = new Label(5021, btnTxt, 18, 1, Color.white, Color.black);
			placeAt(0, 0, bty, btncontrol, 255);
			scene.addView(btncontrol);
			btncontrol.setGroup(val.getKey());
		}

		// The layer starts hidden at x 0 and then moves to x 226 at full alpha.
		placeAt(0, 0, halfHeight, val, 0);
		placeAt(0, 226, halfHeight, val, 255);

		popup = val;
	}

	/**
	 * Hides the window and removes its content. It then stops and detaches the timer so no tick
	 * reaches actionPerformed again, and shuts the scene down before the standard dispose.
	 */
	@Override
	public void dispose()
	{
		setVisible(false);

		this.getContentPane().removeAll();
		this.removeAll();
		animationTimer.stop();
		animationTimer.removeActionListener(this);
		this.scene.shutdown();

		super.dispose();
	}

	/**
	 * The clip's toString value is passed to the scene together with the clip and 0.
	 */
	public void playSound(AudioClip sound)
	{
		this.scene.playClip(sound, 0, sound.toString());
	}
}
