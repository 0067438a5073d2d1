/*
 * Builds and runs a fixed-size Swing window that shows one game: a square board of numbered
 * pieces, a rack that pages through piece shapes, a short list of recent labels, and result
 * dialogs, all drawn as keyframed sprites in one Scene. The constructor builds every sprite, then
 * feeds the starting pieces through updatePiece and the starting labels through showRow, so those
 * methods serve both initial layout and later updates. Positioning works by appending keyframes
 * through the place overloads; placeOptional and hide fade a sprite out and retire it. Page state
 * (items, pageMarkers, itemLists, itemCounts, itemMarkers) is swapped under the window's monitor,
 * and a repeating timer plus sprite clicks are routed through actionPerformed.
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

public final class GameWindow extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * The arrays passed in are kept, not copied: edges becomes pieceValues, and arrowsOnVisible
	 * and reportVisible are read later at index 0, so the caller can change them after creation.
	 */
	public static GameWindow create(Game game, PieceSet pieceSet, long gameId, int boardSize, String titleString, ClickHandler clickHandler, int[] edges, byte[] chessPieceTypes, int[] pieceLengths, byte[][] pieceInfo, boolean[] pieceShapeInfo, String[] moveList, boolean[] arrowsOnVisible, boolean[] reportVisible)
	{
		return new GameWindow(game, pieceSet, gameId, boardSize, titleString, clickHandler, edges, chessPieceTypes, pieceLengths, pieceInfo, pieceShapeInfo, moveList, arrowsOnVisible, reportVisible);
	}

	private GameWindow(Game game, PieceSet pieceSet, long gameId, int boardSize, String gameName, ClickHandler clickHandler, int[] edges, byte[] tileValues, int[] pieceLengths, byte[][] pieceInfo, boolean[] pieceColors, String[] orIdList, boolean[] arrowsOnVisible, boolean[] reportVisible)
	{
		super(Strings.get(10962) + gameName + Strings.get(65733) + game.getDisplayName() + Strings.get(65742) + gameId);
		this.game = game;
		this.pieceSet = pieceSet;
		this.gameId = gameId;
		this.boardSize = boardSize;
		this.name = gameName;
		this.clickHandler = clickHandler;
		this.pieceValues = edges;
		this.pageMarkers = new ArrayList();
		this.currentPage = -1;
		this.revealed = Collections.synchronizedSet(new HashSet());
		this.dialogGroup = null;
		this.knownLabels = new HashSet();
		this.arrowStates = arrowsOnVisible;
		this.canClose = reportVisible;
		this.timer = new Timer(0, null);
		setFocusTraversalKeysEnabled(false);
		// The scales, suffixes and colors arrays are indexed by visual slot in showRow and
		// createLabel, which reads slots 1 to 5.
		this.scales = new float[] { 0.0F, 1.1F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F };
		this.suffixes = new String[] { "", "", Strings.get(17526), Strings.get(17526), Strings.get(17526), Strings.get(7824) };
		this.colors = new Color[] { new Color(239, 0, 0), new Color(239, 0, 0), new Color(60, 62, 55), new Color(99, 104, 97), new Color(117, 125, 122), new Color(144, 155, 154), new Color(144, 155, 154) };
		this.slotX = new int[7];
		this.slotY = new int[7];
		// Slots 0 and 1 share one spot; slots 2 to 6 step 25 px right, with 3 px extra from slot 5
		// on, giving x = 202, 227, 252, 280, 305.
		this.slotX[0] = 172;
		this.slotY[0] = 26;
		this.slotX[1] = this.slotX[0];
		this.slotY[1] = this.slotY[0];
		for (int idx = 2; idx < 7; idx++)
		{
			this.slotX[idx] = (152 + 25 * idx + (idx >= 5 ? 3 : 0));
			this.slotY[idx] = 27;
		}
		Picture bgPic = loadPicture(Strings.get(65757));
		this.size = new Dimension(704, 514);
		this.scene = new Scene(game, this.size.width, this.size.height);
		Group animationFrames = new Group(Strings.get(65772));
		this.frames = new Vector();
		// Creates 9 rows of 4 entries, but every entry refers to the same animationFrames group
		// until showResult puts a distinct group in each position.
		for (int frameIdx = 0; frameIdx < 9; frameIdx++)
		{
			Vector rowFrames = new Vector();
			this.frames.add(rowFrames);
			for (int rowIdx = 0; rowIdx < 4; rowIdx++)
			{
				rowFrames.add(animationFrames);
			}
		}
		this.scene.addSprite(animationFrames);
		this.rackX = 576;
		this.rackY = 122;
		// The board frame and origin depend on boardSize, so boardSize must be set before these
		// calls.
		this.boardPicture = createBoardFrame();
		this.scene.addSprite(this.boardPicture);
		this.origin = boardOrigin();
		this.hintButton = createTitleBar();
		this.scene.addSprite(this.hintButton);
		this.hintText = new TextSprite(50, Strings.get(65781), 18, 1, Color.white, Color.black);
		this.scene.addSprite(this.hintText);
		this.prevIndicator = createPrevArrow();
		this.scene.addSprite(this.prevIndicator);
		this.nextIndicator = createNextArrow();
		this.scene.addSprite(this.nextIndicator);
		this.pieceGroups = new HashMap();
		this.labelSprites = new HashMap();
		this.backgroundSprites = new HashMap();
		this.labelTexts = new HashMap();
		this.counterImage = createCounter();
		this.scene.addSprite(this.counterImage);
		this.subtitle = new TextSprite(10, Strings.get(65788), 18, 1);
		this.scene.addSprite(this.subtitle);
		this.pictureFrame = new ImageSprite(0, bgPic, null, null, null);
		this.scene.addSprite(this.pictureFrame);
		this.scene.createGroup(Strings.get(-435));
		this.hintBack = new ImageSprite(40, loadPicture(Strings.get(65798)), null, null, null);
		this.hintBack.setParent(Strings.get(-435));
		this.scene.addSprite(this.hintBack);
		this.menuButton = new TextButton(41, game, this.scene, Strings.get(65810), 234, 249);
		this.menuButton.setMaxLines(20);
		this.menuButton.setAutoScroll(true);
		this.menuButton.setParent(Strings.get(-435));
		this.scene.addSprite(this.menuButton);
		this.toggleOn = new ImageSprite(40, loadPicture(Strings.get(65819)), null, null, Strings.get(65837));
		this.toggleOff = new ImageSprite(40, loadPicture(Strings.get(65846)), null, null, Strings.get(65865));
		this.scene.addSprite(this.toggleOn);
		this.scene.addSprite(this.toggleOff);
		this.counterText = new TextSprite(11, "", 16, 1);
		this.scene.addSprite(this.counterText);
		this.infoIcon = new ImageSprite(10, loadPicture(Strings.get(65873)), null, null, null);
		this.scene.addSprite(this.infoIcon);
		this.exitButton = new ImageSprite(40, loadPicture(Strings.get(65886)), null, null, Strings.get(65901));
		this.scene.addSprite(this.exitButton);
		// layoutScene runs before any piece or label exists, so it only positions the fixed
		// sprites built above.
		layoutScene();
		buildPieces(pieceLengths, pieceInfo, pieceColors, pieceSet);
		// One digit smaller font is used once any starting value reaches three digits, e.g. a
		// largest value of 120 gives 14, a largest of 99 gives 15.
		int maxVal = 0;
		for (int piece = 0; piece < edges.length; piece++)
		{
			maxVal = Math.max(edges[piece], maxVal);
		}
		if (maxVal >= 100)
		{
			this.fontSize = 14;
		}
		else
		{
			this.fontSize = 15;
		}
		// Each starting piece flies in (newPiece true) without a move delay, and its padded value
		// is recorded as a known label so showRow does not dim it.
		for (int piece = 0; piece < edges.length; piece++)
		{
			updatePiece(piece, edges[piece], tileValues[piece], false, true);
			this.knownLabels.add(pad(edges[piece]));
		}
		addMessages(orIdList);
		this.scene.setActionListener(this);
		// The scene panel is pinned to 704 x 514 and the frame is not resizable, so all pixel
		// coordinates in this class assume that size.
		OffsetLayout layout = new OffsetLayout(18, -126, -13);
		this.panel = new JPanel(layout);
		this.panel.add(this.scene);
		this.panel.setSize(this.size);
		this.panel.setPreferredSize(this.size);
		this.panel.setMinimumSize(this.size);
		this.panel.setMaximumSize(this.size);
		setContentPane(this.panel);
		setResizable(false);
		pack();
		// Constant 2 is DISPOSE_ON_CLOSE.
		setDefaultCloseOperation(2);
		// Every 500 ms the timer calls actionPerformed with the timer as source; that reaches the
		// last branch, which disposes the window whenever canClose[0] is false.
		this.timer.addActionListener(this);
		this.timer.setDelay(500);
		this.timer.setRepeats(true);
		this.timer.start();
	}

	/**
	 * Smaller boards get an origin moved about 18 px right and down per size step so the grid
	 * stays centred in the same frame; sizes outside 5 to 10 fall back to the size-10 origin.
	 */
	private final Point boardOrigin()
	{
		switch (this.boardSize)
		{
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
		return new Point(24, 44);
	}

	/**
	 * Picks the frame picture matching boardSize; unknown sizes use the size-10 picture, as
	 * boardOrigin does.
	 */
	private final ImageSprite createBoardFrame()
	{
		switch (this.boardSize)
		{
			case 10:
				return new ImageSprite(10, loadPicture(Strings.get(65717)), null, null, null);
			case 9:
				return new ImageSprite(10, loadPicture(Strings.get(65703)), null, null, null);
			case 8:
				return new ImageSprite(10, loadPicture(Strings.get(65689)), null, null, null);
			case 7:
				return new ImageSprite(10, loadPicture(Strings.get(65675)), null, null, null);
			case 6:
				return new ImageSprite(10, loadPicture(Strings.get(65661)), null, null, null);
			case 5:
				return new ImageSprite(10, loadPicture(Strings.get(65647)), null, null, null);
		}
		return new ImageSprite(10, loadPicture(Strings.get(65717)), null, null, null);
	}

	public void place(int x, int y, Sprite sprite)
	{
		place(0, x, y, sprite, 1.0F, 0.0F, 255);
	}

	public void place(int delay, Point cell, Sprite sprite, int alpha)
	{
		place(delay, cell.x, cell.y, sprite, alpha);
	}

	public void place(int delay, int cellX, int cellY, Sprite sprite, int alpha)
	{
		place(delay, cellX, cellY, sprite, 1.0F, 0.0F, alpha);
	}

	/**
	 * Every overload ends here: one keyframe per call, so repeated calls on a sprite build a timed
	 * sequence. The alpha int is cast to byte, keeping only its low 8 bits.
	 */
	public Point place(int delay, int cellX, int cellY, Sprite sprite, float scale, float angle, int alpha)
	{
		sprite.addKeyframe(new Keyframe(delay, cellX, cellY, scale, angle, (byte)alpha, false));
		return new Point(cellX, cellY);
	}

	/**
	 * Appends a zero-delay keyframe with the final flag set; placeOptional adds it after a move.
	 */
	public void hide(Sprite group)
	{
		group.addKeyframe(new Keyframe(0, 0, 0, 1.0F, 0.0F, 0, true));
	}

	public void showRow(String item, int total, boolean isBounded)
	{
		showRow(item, total, isBounded, false);
	}

	public void showRow(String item, int total, boolean isBounded, boolean isUnbounded)
	{
		this.count = total;
		int animationStart = (isBounded) && (!isUnbounded) ? 350 : 0;
		this.counterText.setText(String.valueOf(total));
		for (int toDo = 5; toDo > 0; toDo--)
		{
			Integer doKey = new Integer(toDo);
			Integer oldKey = isUnbounded ? doKey : new Integer(toDo - 1);
			int visual = Math.min(Math.max(toDo, 0), 5);
			String labelTxt = (String)this.labelTexts.get(oldKey);
			// Only slot 1 can take a fresh label; higher slots with nothing below them are
			// skipped, and a blank item leaves slot 1 untouched.
			if (labelTxt == null)
			{
				if (toDo > 1) {
					continue;
				}
				labelTxt = item.trim();
				if (labelTxt.length() == 0) {
					continue;
				}
			}
			Sprite backgroundNew = (Sprite)this.backgroundSprites.get(oldKey);
			// A slot without a background group gets one named uniquely from nextId and the clock,
			// parked at slot index visual - 1 so it can slide into place.
			if (backgroundNew == null)
			{
				backgroundNew = new Group(new StringBuilder(Strings.get(-23887)).append(nextId()).append(System.currentTimeMillis()).toString());
				int index = Math.min(Math.max(visual - 1, 0), 4);
				place(0, this.slotX[index], this.slotY[index], backgroundNew, this.scales[index], 0.0F, 255);
				this.scene.addSprite(backgroundNew);
			}
			// Labels carry a suffix unless the slot number equals total, e.g. with total 3 the
			// labels in slots 1, 2, 4 and 5 get one and slot 3 does not.
			Sprite labelNew = createLabel(labelTxt, toDo, visual, toDo != total);
			Sprite labelOld = (Sprite)this.labelSprites.put(doKey, labelNew);
			labelNew.setParent(backgroundNew.getName());
			Sprite backgroundOld = (Sprite)this.backgroundSprites.put(doKey, backgroundNew);
			this.labelTexts.put(doKey, labelTxt);
			// The new label starts invisible and the old one fades out over animationStart ms and
			// is retired.
			place(0, 0, 0, labelNew, 1.0F, 0.0F, 0);
			placeOptional(labelOld, animationStart, 0, 0, 0);
			this.scene.addSprite(labelNew);
			// The background pushed out of slot 5 slides toward slot 6 and fades, since slot 5 is
			// the last visible one.
			if ((toDo == 5) && (backgroundOld != null) && (backgroundOld != backgroundNew)) {
				placeOptional(backgroundOld, animationStart, this.slotX[(visual + 1)], this.slotY[(visual + 1)], 0);
			}
			if ((labelNew instanceof ImageSprite))
			{
				place(animationStart, this.slotX[visual] + (toDo == 1 ? 1 : 0), this.slotY[visual], backgroundNew, toDo == 1 ? 1.0F : this.scales[visual], 0.0F, 255);
				if (labelOld != null) {
					this.scene.removeSprite(labelOld);
				}
				place(0, -1, -1, labelNew, 1.0F, 0.0F, 255 / toDo);
				if (toDo != 1)
				{
					Sprite suffix = createLabel(Strings.get(7945), toDo, visual, false);
					if ((suffix instanceof TextSprite))
					{
						if (toDo == 5) {
							((TextSprite)suffix).setText(Strings.get(7824));
						} else {
							((TextSprite)suffix).setText(Strings.get(17526));
						}
						suffix.setParent(labelNew.getName());
						suffix.addKeyframe(new Keyframe(11, 1));
						this.scene.addSprite(suffix);
					}
				}
			}
			else
			{
				int alpha = 255;
				place(animationStart, this.slotX[visual], this.slotY[visual], backgroundNew, this.scales[visual], 0.0F, 255);
				// Text labels are dimmed to 125 once revealed, and any label not among the
				// starting values is marked revealed on first sight, so only known, unrevealed
				// values show at full alpha.
				if (this.revealed.contains(labelTxt)) {
					alpha = 125;
				} else if (!this.knownLabels.contains(labelTxt)) {
					this.revealed.add(labelTxt);
					alpha = 125;
				}
				place(animationStart, 0, 0, labelNew, 1.0F, 0.0F, alpha);
			}
		}
	}

	/**
	 * Text that fails pattern is treated as a picture name; if that picture loads, an ImageSprite
	 * is returned, otherwise the text path runs on the replacement string. Layer is 11 + row so
	 * higher slots draw above lower ones.
	 */
	private final Sprite createLabel(String labelTxt, int row, int slot, boolean withSuffix)
	{
		Picture labelPic = null;
		// labels that are not plain text are shown as pictures
		if (!pattern.matcher(labelTxt).matches())
		{
			labelPic = loadPicture(labelTxt);
			labelTxt = Strings.get(65627);
		}
		Sprite labelNew;
		if (labelPic == null)
		{
			// Texts longer than two characters drop from 16 to 14 pt to fit the slot.
			int labelSize = labelTxt.length() > 2 ? 14 : 16;
			Color labelColor = this.colors[slot];
			String labelDisp = new StringBuilder(String.valueOf(labelTxt)).append(withSuffix ? this.suffixes[slot] : "").toString();
			labelNew = new TextSprite(11 + row, labelDisp, labelSize, 1, labelColor);
		}
		else
		{
			labelNew = new ImageSprite(11 + row, new StringBuilder(Strings.get(25859)).append(nextId()).append(System.currentTimeMillis()).toString(), labelPic, null, null, Strings.get(65630));
		}
		return labelNew;
	}

	/**
	 * Values below 10 get a fixed prefix; the same form is used for knownLabels, revealed and
	 * piece numbers, so lookups between them match.
	 */
	private final String pad(int pieceNumber)
	{
		String numberString = new StringBuilder().append(pieceNumber).toString();
		if (pieceNumber < 10) {
			numberString = new StringBuilder(Strings.get(7945)).append(numberString).toString();
		}
		return numberString;
	}

	/**
	 * Synchronised so ids stay unique when called from the timer, event and constructor paths; ids
	 * are combined with the clock to name groups.
	 */
	public int nextId()
	{
		synchronized (this)
		{
			this.idCounter += 1;
			return this.idCounter;
		}
	}

	/**
	 * Normalises each shape, builds its tile sprites in a new group at the rack, then swaps the
	 * new page lists in under the monitor and fades out the previous ones. Entries of the caller's
	 * pieceInfo array are replaced with the padded arrays.
	 */
	public void buildPieces(int[] dimensionInfo, byte[][] pieceInfo, boolean[] pieceColors, PieceSet pieceSet)
	{
		int batchId = nextId();
		ArrayList pageIndicators = new ArrayList();
		List[] pageSprites = new List[dimensionInfo.length];
		ArrayList backgroundSprites = new ArrayList();
		int[] dimensions = new int[dimensionInfo.length];
		Sprite[] pieceMarkers = new Sprite[dimensionInfo.length];
		for (int i = 0; i < dimensionInfo.length; i++) {
			dimensions[i] = dimensionInfo[i];
		}
		for (int size = 0; size < dimensions.length; size++)
		{
			byte[] newPieceInfo;
			// widen one- and two-column pieces with blank columns
			switch (dimensions[size])
			{
				// A one-column shape becomes three columns: each cell gets a blank on both sides,
				// e.g. a 4-cell column becomes 12 bytes of width 3.
				case 1:
					newPieceInfo = new byte[pieceInfo[size].length * 3];
					for (int j = 0; j < newPieceInfo.length; j += 3)
					{
						newPieceInfo[j] = pieceSet.blank;
						newPieceInfo[(j + 1)] = pieceInfo[size][(j / 3)];
						newPieceInfo[(j + 2)] = pieceSet.blank;
					}
					pieceInfo[size] = newPieceInfo;
					dimensions[size] = 3;
					break;
				// A two-column shape becomes four columns by adding a blank at each end of every
				// row, e.g. 6 bytes of width 2 become 12 bytes of width 4.
				case 2:
					newPieceInfo = new byte[pieceInfo[size].length << 1];
					int k = 0;
					for (int j = 0; j < pieceInfo[size].length; j += 2)
					{
						newPieceInfo[(k++)] = pieceSet.blank;
						newPieceInfo[(k++)] = pieceInfo[size][j];
						newPieceInfo[(k++)] = pieceInfo[size][(j + 1)];
						newPieceInfo[(k++)] = pieceSet.blank;
					}
					pieceInfo[size] = newPieceInfo;
					dimensions[size] = 4;
			}
			// pad pieces of at most two rows with a blank row above and below
			if (pieceInfo[size].length / dimensions[size] <= 2)
			{
				newPieceInfo = new byte[pieceInfo[size].length + 2 * dimensions[size]];
				int j = 0;
				for (j = 0; j < dimensions[size]; j++) {
					newPieceInfo[j] = pieceSet.blank;
				}
				for (; j < pieceInfo[size].length + dimensions[size]; j++) {
					newPieceInfo[j] = pieceInfo[size][(j - dimensions[size])];
				}
				for (; j < newPieceInfo.length; j++) {
					newPieceInfo[j] = pieceSet.blank;
				}
				pieceInfo[size] = newPieceInfo;
			}
			String sizeString = new StringBuilder(Strings.get(65559)).append(batchId).append(Strings.get(-7385)).append(size).toString();
			Group sizeGroup = new Group(sizeString);
			this.scene.addSprite(sizeGroup);
			backgroundSprites.add(sizeGroup);
			pageSprites[size] = new ArrayList();
			// rotation is the row width; the three positions below are the top-right, bottom-right
			// and bottom-left indices that pickPieceImage uses to choose corner pictures.
			int rotation = dimensions[size];
			int length = pieceInfo[size].length;
			int borderPx = 16;
			// Offsets centre the shape on the group's origin: width 4 and 16 cells give -32, -32
			// with 16 px tiles.
			int xOffset = -(borderPx * rotation / 2);
			int yOffset = -(borderPx * length / rotation / 2);
			int sideLength = -1 + rotation;
			int lastRowPos = length - 1;
			int firstRowPos = length - rotation;
			place(0, this.rackX, this.rackY, sizeGroup, 1.0F, 0.0F, 0);
			for (int i = 0; i < length; i++)
			{
				int row = i / rotation;
				int col = i % rotation;
				Picture pieceType = pickPieceImage(rotation, sideLength, lastRowPos, firstRowPos, i, pieceSet.blank.byteValue() == pieceInfo[size][i]);
				ImageSprite tileImage = new ImageSprite(30, pieceType, null, null, null);
				tileImage.setParent(sizeString);
				place(xOffset + borderPx * col, yOffset + borderPx * row, tileImage);
				this.scene.addSprite(tileImage);
				pageSprites[size].add(tileImage);
			}
			// The marker sits relative to the shape using the row count for x and the remainder of
			// length by width for y, shifted back 8 px.
			if (pieceColors[size])
			{
				ImageSprite pieceMarker = new ImageSprite(31, loadPicture(Strings.get(65573)), null, null, Strings.get(65588));
				pieceMarker.setParent(sizeString);
				place(xOffset + borderPx * (length / rotation) - 8, yOffset + borderPx * (length % rotation) - 8, pieceMarker);
				this.scene.addSprite(pieceMarker);
				pieceMarkers[size] = pieceMarker;
			}
			String dimensionDesc;
			// With more than one shape the indicator text is built from the 1-based page number
			// and the page count; a single shape gets a fixed text.
			if (pageSprites.length > 1) {
				dimensionDesc = new StringBuilder(Strings.get(65610)).append(size + 1).append(Strings.get(1645)).append(pageSprites.length).append(Strings.get(-15281)).toString();
			} else {
				dimensionDesc = Strings.get(65619);
			}
			TextSprite pageIndicator = new TextSprite(30, dimensionDesc, 18, 1);
			this.scene.addSprite(pageIndicator);
			place(0, this.rackX - 6, 31, pageIndicator, 1.0F, 0.0F, 0);
			pageIndicators.add(pageIndicator);
		}
		List oldPages;
		List oldPageIndicators;
		Sprite[] oldPieceMarkers;
		// All page fields are replaced together under the monitor, so showPage, which also locks,
		// never sees lists from two different builds. The prev and next sprites are shown only
		// when there is more than one page.
		synchronized (this)
		{
			oldPages = this.items;
			oldPageIndicators = this.pageMarkers;
			oldPieceMarkers = this.itemMarkers;
			this.items = backgroundSprites;
			this.pageMarkers = pageIndicators;
			this.itemCounts = dimensions;
			this.itemLists = pageSprites;
			this.itemMarkers = pieceMarkers;
			if (this.itemLists.length > 1)
			{
				setMenuAlpha(255);
				setNavAlpha(255);
			}
			else
			{
				setMenuAlpha(0);
				setNavAlpha(0);
			}
		}
		// Resetting currentPage makes showPage(0) lay out the new pages at once, with no fade,
		// even if page 0 was showing before.
		this.currentPage = -1;
		showPage(0);
		// Old indicators vanish at once, while old page groups drift to the rack over 800 ms at
		// alpha 1 before being hidden.
		for (int pageID = 0; pageID < 2; pageID++)
		{
			int flyInTime;
			Iterator pageIt;
			switch (pageID)
			{
				case 0:
					pageIt = oldPageIndicators == null ? Collections.EMPTY_LIST.iterator() : oldPageIndicators.iterator();
					flyInTime = 0;
					break;
				case 1:
					pageIt = oldPages == null ? Collections.EMPTY_LIST.iterator() : oldPages.iterator();
					flyInTime = 800;
					break;
				case 2:
					pageIt = oldPieceMarkers == null ? Collections.EMPTY_LIST.iterator() : Arrays.asList(oldPieceMarkers).iterator();
					flyInTime = 800;
					break;
				default:
					continue;
			}
			while (pageIt.hasNext()) {
				placeOptional((Sprite)pageIt.next(), flyInTime, this.rackX, this.rackY, 1);
			}
		}
	}

	/**
	 * Returns a border picture by tile position: corners first, then top row, bottom row, left
	 * column, right column, else interior. Blank and filled tiles use separate picture sets, and
	 * the checks run in this order so corners win over edges.
	 */
	private final Picture pickPieceImage(int step, int topRight, int bottomRight, int bottomLeft, int index, boolean blank)
	{
		if (blank)
		{
			if (index == 0) {
				return loadPicture(Strings.get(-273));
			}
			if (index == topRight) {
				return loadPicture(Strings.get(-256));
			}
			if (index == bottomRight) {
				return loadPicture(Strings.get(-239));
			}
			if (index == bottomLeft) {
				return loadPicture(Strings.get(-222));
			}
			if (index < step) {
				return loadPicture(Strings.get(-205));
			}
			if (index > bottomLeft) {
				return loadPicture(Strings.get(-189));
			}
			if (index % step == 0) {
				return loadPicture(Strings.get(-173));
			}
			if (index % step == topRight) {
				return loadPicture(Strings.get(-157));
			}
			return loadPicture(Strings.get(-141));
		}
		if (index == 0) {
			return loadPicture(Strings.get(-125));
		}
		if (index == topRight) {
			return loadPicture(Strings.get(-108));
		}
		if (index == bottomRight) {
			return loadPicture(Strings.get(-91));
		}
		if (index == bottomLeft) {
			return loadPicture(Strings.get(-74));
		}
		if (index < step) {
			return loadPicture(Strings.get(-57));
		}
		if (index > bottomLeft) {
			return loadPicture(Strings.get(-41));
		}
		if (index % step == 0) {
			return loadPicture(Strings.get(-25));
		}
		if (index % step == topRight) {
			return loadPicture(Strings.get(-9));
		}
		return loadPicture(Strings.get(65543));
	}

	/**
	 * Shows page nr in the rack and moves every other page to a thumbnail slot. Out-of-range
	 * numbers wrap, so next from the last page gives 0 and prev from 0 gives the last.
	 */
	public void showPage(int nr)
	{
		if (this.currentPage == nr) {
			return;
		}
		synchronized (this)
		{
			// A request is ignored while the first page group is still animating, so clicks during
			// a 600 ms transition do not stack keyframes.
			if ((this.currentPage > -1) && (((Sprite)this.items.get(0)).isAnimating())) {
				return;
			}
			if (nr >= this.itemLists.length) {
				nr = 0;
			} else if (nr < 0) {
				nr = this.itemLists.length - 1;
			}
			int fadeTime = this.currentPage > -1 ? 600 : 0;
			int size = this.items.size();
			Sprite oldIndicator;
			for (int i = 0; i < size; i++) {
				if ((i < this.pageMarkers.size()) && (i != nr))
				{
					oldIndicator = (Sprite)this.pageMarkers.get(i);
					if (oldIndicator != null) {
						place(fadeTime, this.rackX - 6, 31, oldIndicator, 1.0F, 0.0F, 0);
					}
				}
			}
			Sprite newIndicator = (Sprite)(this.pageMarkers.size() <= nr ? null : this.pageMarkers.get(nr));
			if (newIndicator != null) {
				place(fadeTime, this.rackX - 6, 31, newIndicator, 1.0F, 0.0F, 255);
			}
			for (int i = 0; i < size; i++)
			{
				Sprite item = (Sprite)this.items.get(i);
				float scale = 1.0F;
				// Pieces wider or taller than 7 tiles shrink to fit 7, e.g. width 10 gives scale
				// 0.7.
				if (this.itemCounts[i] > 7) {
					scale = Math.min(scale, 7.0F / this.itemCounts[i]);
				}
				if (this.itemLists[i].size() / this.itemCounts[i] > 7) {
					scale = Math.min(scale, 7.0F / (this.itemLists[i].size() / this.itemCounts[i]));
				}
				int offsetX;
				int offsetY;
				if (i != nr)
				{
					scale *= 0.26F;
					int diff;
					// diff is nr - i + size brought into 1..size, the thumbnail slot for page i:
					// with 4 pages, nr 0 and i 1 gives 3; nr 2 and i 0 gives 2.
					for (diff = nr - i + size; diff > size; diff -= size) {}
					Point slot = slotPosition(diff, this.itemLists.length);
					offsetX = slot.x;
					offsetY = slot.y;
				}
				else
				{
					offsetX = this.rackX;
					offsetY = this.rackY;
				}
				place(fadeTime, 0, 0, item, 1.0F, 0.0F, 255);
				layoutPieces(i, offsetX, offsetY, scale, fadeTime);
			}
			this.currentPage = nr;
		}
	}

	/**
	 * Re-places each tile of a page centred on the given point at the given scale; tile spacing is
	 * 16 px times scale truncated to int, e.g. scale 0.26 gives 4 px.
	 */
	private final void layoutPieces(int pageNr, int xOffset, int yOffset, float scale, int fadeTime)
	{
		int pieces = this.itemLists[pageNr].size();
		int step = this.itemCounts[pageNr];
		int borderPx = (int)(16.0F * scale);
		int xOff = -(borderPx * step / 2);
		int yOff = -(borderPx * pieces / step / 2);
		for (int i = 0; i < pieces; i++)
		{
			int y = i / step;
			int x = i % step;
			place(fadeTime, xOff + borderPx * x + xOffset, yOff + borderPx * y + yOffset, (ImageSprite)this.itemLists[pageNr].get(i), scale, 0.0F, 255);
		}
		if (this.itemMarkers[pageNr] != null)
		{
			int xEnd = xOff + borderPx * (pieces / step) - borderPx / 2 + xOffset;
			int yEnd = yOff + borderPx * (pieces % step) - borderPx / 2 + yOffset;
			// The marker is shown only at full scale; thumbnails and shrunk pages hide it.
			if (scale == 1.0F) {
				place(fadeTime, xEnd, yEnd, this.itemMarkers[pageNr], scale, 0.0F, 255);
			} else {
				place(fadeTime, xEnd, yEnd, this.itemMarkers[pageNr], scale, 0.0F, 0);
			}
		}
	}

	/**
	 * Maps a thumbnail slot to fixed coordinates: slots 1 to 4 on the upper row (y 75), 5 and
	 * above on the lower row (y 162). Some slot counts move the last slot inward, e.g. 2 slots put
	 * slot 1 at x 663.
	 */
	public Point slotPosition(int index, int slots)
	{
		int x;
		switch (index)
		{
			case 2:
			case 7:
				x = 645;
				break;
			case 3:
			case 6:
				x = 495;
				break;
			case 4:
			case 5:
				x = 455;
				break;
			case 1:
			default:
				x = 678;
		}
		if (((slots == 2) && (index == 1)) || ((slots == 8) && (index == 7))) {
			x = 663;
		} else if (((slots == 4) && (index == 3)) || ((slots == 6) && (index == 5))) {
			x = 476;
		}
		int y;
		if (index < 5) {
			y = 75;
		} else {
			y = 162;
		}
		return new Point(x, y);
	}

	/**
	 * Applies one board change at a cell. A negative value keeps the stored value. The type byte
	 * selects release (fade the old group out), or place a new group with marker and number for
	 * own, opponent or neutral pieces; the previous group at the cell fades out over 500 ms when
	 * moved is set.
	 */
	public void updatePiece(int cell, int value, byte type, boolean moved, boolean newPiece)
	{
		int animationTime = moved ? 500 : 0;
		if (value >= 0) {
			this.pieceValues[cell] = value;
		}
		boolean isSelf = type == this.pieceSet.own.byteValue();
		boolean isOpponent = type == this.pieceSet.opponent.byteValue();
		boolean isNeutral = type == this.pieceSet.neutral.byteValue();
		boolean wasReleased = type == this.pieceSet.released.byteValue();
		if (wasReleased)
		{
			Point slotPos = cellCenter(cell);
			Sprite prevValue = lookup(this.pieceGroups, cell);
			placeOptional(prevValue, animationTime, slotPos.x, slotPos.y, 0);
		}
		else if ((isOpponent) || (isNeutral) || (isSelf))
		{
			Group group = new Group(new StringBuilder(Strings.get(-309)).append(nextId()).toString());
			// Own and opponent pieces get a marker without hover pictures, neutral ones get all
			// three pictures.
			ImageSprite marker = createMarker((isOpponent) || (isSelf), cell, new StringBuilder(Strings.get(-296)).append(value).toString());
			Sprite number = createNumber(this.pieceValues[cell], (isOpponent) || (isSelf), wasReleased, cell);
			number.setParent(group.getName());
			marker.setParent(group.getName());
			place(0, 0, 0, group, 0);
			place(0, 0, 0, marker, 255);
			place(0, 1, -2, number, 1.0F, 0.0F, 255);
			this.scene.addSprite(group);
			this.scene.addSprite(marker);
			this.scene.addSprite(number);
			// A positive value selects the marker only if it is selectable.
			if (value > 0) {
				marker.setSelected(marker.isSelectable());
			}
			Point slotPos = cellCenter(cell);
			if (newPiece)
			{
				// start from a random point outside the visible area
				int randomX = 1;
				int randomY = 1;
				// Draws until the point lies off-screen: nextInt(2w) - w/2 spans -w/2 to 1.5w,
				// e.g. -352 to 1055 for width 704, and values inside 0 to 703 are redrawn. The
				// group then fades in over 400 ms and flies to the cell over 800 ms.
				while (randomX >= 0 && randomX < this.size.width)
				{
					randomX = new Random().nextInt(this.size.width << 1) - this.size.width / 2;
				}
				while (randomY >= 0 && randomY < this.size.height)
				{
					randomY = new Random().nextInt(this.size.height << 1) - this.size.height / 2;
				}
				place(0, randomX, randomY, group, 0);
				place(400, randomX, randomY, group, 1);
				place(800, slotPos.x, slotPos.y, group, 255);
			}
			place(0, slotPos.x, slotPos.y, group, 255);
			Sprite prevValue = (Sprite)this.pieceGroups.put(new Integer(cell), group);
			placeOptional(prevValue, animationTime, slotPos.x, slotPos.y, 0);
			// An opponent's value is marked revealed and the label slots are redrawn in place with
			// the last count, so a matching label dims.
			if (isOpponent)
			{
				String edgeValString = pad(value);
				this.revealed.add(edgeValString);
				showRow("", this.count, true, true);
			}
		}
		// Adds a picture at the cell to every entry of frames; before showResult all 36 entries
		// are the same group, so that group receives 36 copies.
		if (isSelf)
		{
			Vector rows = this.frames;
			for (int i = 0; i < rows.size(); i++)
			{
				Vector frame = (Vector)rows.get(i);
				for (int j = 0; (j < 4) && (j < frame.size()); j++)
				{
					Sprite frameGroup = (Sprite)frame.get(j);
					ImageSprite image = new ImageSprite(21, loadPicture(Strings.get(-289)), null, null, null);
					image.setParent(frameGroup.getName());
					Point cellPos = cellCenter(cell);
					place(0, cellPos.x, cellPos.y, image, 255);
					this.scene.addSprite(image);
				}
			}
		}
	}

	/**
	 * Null-safe: moves the sprite over animationTime ms, then appends the hide keyframe after that
	 * move.
	 */
	private final void placeOptional(Sprite sprite, int animationTime, int x, int y, int alpha)
	{
		if (sprite != null)
		{
			place(animationTime, x, y, sprite, 1.0F, 0.0F, alpha);
			hide(sprite);
		}
	}

	/**
	 * Returns null for a null map, a negative key or a missing entry.
	 */
	public Sprite lookup(Map sprites, int value)
	{
		if ((sprites != null) && (value >= 0))
		{
			Object entry = sprites.get(new Integer(value));
			if (entry != null) {
				return (Sprite)entry;
			}
		}
		return null;
	}

	private final ImageSprite createCounter()
	{
		Picture counterPic = loadPicture(Strings.get(-324));
		return new ImageSprite(10, counterPic, null, null, null);
	}

	/**
	 * Counts messages that fail pattern and passes the rest as the total, showing only the last
	 * five, e.g. 7 messages with 1 failing starts at index 2 with total 6.
	 */
	private final void addMessages(String[] messages)
	{
		int invalid = 0;
		for (int i = 0; i < messages.length; i++)
		{
			if (!pattern.matcher(messages[i]).matches()) {
				invalid++;
			}
		}
		int bottom = Math.max(0, messages.length - 5);
		for (int i = bottom; i < messages.length; i++) {
			showRow(messages[i], messages.length - invalid, false);
		}
	}

	private final Sprite createNextArrow()
	{
		Picture nextImg = loadPicture(Strings.get(-377));
		Picture rollOver = loadPicture(Strings.get(-365));
		Picture mouseDown = loadPicture(Strings.get(-347));
		return new ImageSprite(40, nextImg, rollOver, mouseDown, Strings.get(-329));
	}

	private final Sprite createPrevArrow()
	{
		Picture prevImg = loadPicture(Strings.get(-430));
		Picture rollOver = loadPicture(Strings.get(-418));
		Picture mouseDown = loadPicture(Strings.get(-400));
		return new ImageSprite(40, prevImg, rollOver, mouseDown, Strings.get(-382));
	}

	/**
	 * Cells are numbered row by row; each is 36 px with 40 and 41 px offsets to the first centre,
	 * e.g. size 10, cell 23 gives (172, 157).
	 */
	private final Point cellCenter(int cellID)
	{
		int x = cellID % this.boardSize;
		int y = cellID / this.boardSize;
		return new Point(this.origin.x + 22 + 18 + 36 * x, this.origin.y + 23 + 18 + 36 * y);
	}

	private final void layoutScene()
	{
		place(226, 246, this.boardPicture);
		for (int i = 0; i < this.pieceGroups.size(); i++)
		{
			Point slotPos = cellCenter(i);
			Sprite slot = (Sprite)this.pieceGroups.get(new Integer(i));
			place(slotPos.x, slotPos.y, slot);
		}
		setHintAlpha(255);
		setNavAlpha(255);
		setMenuAlpha(255);
		place(114, this.slotY[2], this.subtitle);
		place(226, 25, this.counterImage);
		place(352, 257, this.pictureFrame);
		place(336, this.slotY[2] - 1, this.counterText);
		place(336, 24, this.infoIcon);
		place(567, 316, this.scene.getGroup(Strings.get(-435)));
		place(0, 0, this.hintBack);
		place(-3, 0, this.menuButton);
		// arrowsShown starts opposite to the wanted state so updateArrows always applies it once.
		this.arrowsShown = (!this.arrowStates[0]);
		updateArrows();
		place(662, 498, this.exitButton);
	}

	/**
	 * Applies arrowStates[0] only when it differs from what is shown; since the array is shared, a
	 * caller's change takes effect on the next paint.
	 */
	public void updateArrows()
	{
		if (this.arrowsShown == this.arrowStates[0]) {
			return;
		}
		setArrowsVisible(this.arrowStates[0]);
	}

	/**
	 * The visible toggle moves to x 686 at full alpha and the other to -686 at alpha 0; the chosen
	 * state is written back into the shared array.
	 */
	private final void setArrowsVisible(boolean toggle)
	{
		int onLeft = toggle ? 686 : -686;
		int offLeft = toggle ? -686 : 686;
		this.arrowStates[0] = toggle;
		this.arrowsShown = toggle;
		place(0, onLeft, 498, this.toggleOn, toggle ? 255 : 0);
		place(0, offLeft, 498, this.toggleOff, toggle ? 0 : 255);
	}

	@Override
	public void paintComponents(Graphics canvas)
	{
		updateArrows();
		super.paintComponents(canvas);
	}

	/**
	 * The hint sits higher on boards below size 8. Any alpha outside 0 to 255 only returns the
	 * position, which showDialog uses.
	 */
	private final Point setHintAlpha(int alpha)
	{
		Point p;
		if (this.boardSize < 8) {
			p = new Point(228, 424);
		} else {
			p = new Point(228, 480);
		}
		// an alpha outside 0..255 only returns the position
		if ((alpha >= 0) && (alpha <= 255))
		{
			place(0, p, this.hintButton, alpha);
			place(0, p, this.hintText, alpha);
		}
		return p;
	}

	private final void setMenuAlpha(int alpha)
	{
		place(0, 663, 117, this.prevIndicator, alpha);
	}

	private final void setNavAlpha(int alpha)
	{
		place(0, 476, 117, this.nextIndicator, alpha);
	}

	/**
	 * The sprite's name combines the game id and the cell, and it starts selected; updatePiece may
	 * set selection again.
	 */
	public ImageSprite createMarker(boolean remember, int pieceID, String info)
	{
		Picture regularPic = remember ? loadPicture(Strings.get(-510)) : loadPicture(Strings.get(-491));
		Picture rollOver = remember ? null : loadPicture(Strings.get(-481));
		Picture mouseDown = remember ? null : loadPicture(Strings.get(-466));
		String imageName = new StringBuilder(Strings.get(-448)).append(String.valueOf(getGameId())).append(Strings.get(-20743)).append(String.valueOf(pieceID)).toString();
		ImageSprite image = new ImageSprite(20, info, regularPic, rollOver, mouseDown, imageName);
		image.setSelected(true);
		return image;
	}

	public Sprite createNumber(int number, boolean overMarker, boolean released, int cellID)
	{
		TextSprite num = new TextSprite(30, pad(number),  this.fontSize, 1, Color.black);
		return num;
	}

	/**
	 * The same three pictures are reused by showDialog for its close button.
	 */
	public Sprite createTitleBar()
	{
		Picture titlePicNormal = loadPicture(Strings.get(-789));
		Picture titlePicRollOver = loadPicture(Strings.get(-773));
		Picture titlePicMouseDown = loadPicture(Strings.get(-751));
		String imageName = new StringBuilder(Strings.get(-524)).append(String.valueOf(getGameId())).toString();
		return new ImageSprite(40, titlePicNormal, titlePicRollOver, titlePicMouseDown, imageName);
	}

	/**
	 * Every picture name gets a fixed prefix before lookup in the game.
	 */
	private final Picture loadPicture(String name)
	{
		return this.game.getPicture(new StringBuilder(Strings.get(-536)).append(name).toString());
	}

	/**
	 * Page arrows step pages, toggles flip each other, other sprites forward their command to the
	 * click handler and close the window when the sprite's command starts with the dialog-group
	 * prefix. Any other source, including the timer, disposes the window while canClose[0] is
	 * false.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == this.nextIndicator) {
			showPage(this.currentPage + 1);
		} else if (src == this.prevIndicator) {
			showPage(this.currentPage - 1);
		} else if (src == this.toggleOn) {
			setArrowsVisible(false);
		} else if (src == this.toggleOff) {
			setArrowsVisible(true);
		} else if ((src instanceof ImageSprite))
		{
			this.clickHandler.handleCommand(e.getActionCommand(), false, true);
			String command = ((ImageSprite)src).getCommand();
			if ((command != null) && (command.startsWith(Strings.get(-821)))) {
				dispose();
			}
		}
		else if (!this.canClose[0])
		{
			dispose();
		}
	}

	public long getGameId()
	{
		return this.gameId;
	}

	/**
	 * Appends each item's text as a line of menuButton, which scrolls itself and keeps at most 20
	 * lines.
	 */
	public void highlightItems(List items)
	{
		for (int i = 0; i < items.size(); i++)
		{
			Item item = (Item)items.get(i);
			this.menuButton.addLine(item.getText());
		}
	}

	/**
	 * The scene is the panel's only other child, so more than one component means an overlay sits
	 * at index 0 and is removed first. Passing null just removes it.
	 */
	public void setOverlay(Overlay overlay)
	{
		synchronized (this.panel)
		{
			if (this.panel.getComponentCount() > 1)
			{
				this.panel.remove(0);
				this.overlay = null;
			}
			this.overlay = overlay;
			if (this.overlay != null)
			{
				this.panel.add(this.overlay, 0);
				Display.refresh(this.panel);
				this.panel.repaint();
			}
		}
	}

	public void clearOverlay()
	{
		setOverlay(null);
	}

	public Overlay getOverlay()
	{
		return this.overlay;
	}

	/**
	 * Classifies the result byte against pieceSet, clears any pending grey flash, replaces every
	 * frame group with a fresh one, then shows either the animated highlight with dialog (retry or
	 * bonus), just the hint (win), or a flash with dialog and hidden hint (wrong, invalid or
	 * draw).
	 */
	public void showResult(byte message, String subtitleTxt, String hint, String dialogOK)
	{
		boolean win = message == this.pieceSet.win.byteValue();
		boolean wrong = (message == this.pieceSet.wrong.byteValue()) || (message == this.pieceSet.invalid.byteValue());
		boolean getsBonus = message == this.pieceSet.bonus.byteValue();
		boolean tryAgain = (message == this.pieceSet.retry.byteValue()) || (getsBonus);
		boolean draw = message == this.pieceSet.draw.byteValue();
		placeOptional(this.pendingGroup, 0, 0, 0, 0);
		Vector rows = this.frames;
		this.frames = new Vector();
		for (int i = 0; i < rows.size(); i++)
		{
			Vector frame = (Vector)rows.get(i);
			Vector newFrame = new Vector();
			this.frames.add(newFrame);
			for (int j = 0; j < 4; j++)
			{
				Sprite newGroup = new Group(new StringBuilder(Strings.get(-729)).append(nextId()).toString());
				// Each new group gets an initial keyframe before being added to the scene.
				newGroup.addKeyframe(new Keyframe(-1, 0));
				this.scene.addSprite(newGroup);
				newFrame.add(newGroup);
				this.scene.removeSprite((Sprite)frame.get(j));
			}
		}
		if ((win) || (tryAgain))
		{
			if (tryAgain)
			{
				animateRows(this.frames.size());
				Sprite highlight = new Group(new StringBuilder(Strings.get(-720)).append(nextId()).toString());
				place(0, 0, 0, highlight, 0);
				Picture highlightPic = getsBonus ? loadPicture(Strings.get(-708)) : loadPicture(Strings.get(-690));
				ImageSprite highlightSprite = new ImageSprite(5000, highlightPic, null, null, null);
				highlightSprite.setParent(highlight.getName());
				place(300, 226, 246, highlightSprite, 255);
				this.scene.addSprite(highlight);
				// The arguments go to showDialog positionally: the first becomes the button text,
				// the second the close-button label and the third its command.
				showDialog(subtitleTxt, hint, dialogOK, highlight);
				this.scene.addSprite(highlightSprite);
				// The highlight slides in from x -200 over 1500 ms, overshoots to 7, -3 and 2,
				// settles, blinks three times at 300 ms each, holds 600 ms, then slides out and
				// fades over 1500 ms before being hidden.
				place(0, -200, 0, highlight, 0);
				place(1500, 7, 0, highlight, 255);
				place(150, -3, 0, highlight, 255);
				place(100, 2, 0, highlight, 255);
				place(100, 0, 0, highlight, 255);
				place(300, 0, 0, highlight, 255);
				for (int i = 0; i < 3; i++)
				{
					place(0, 0, 0, highlight, 0);
					place(300, 0, 0, highlight, 1);
					place(0, 0, 0, highlight, 255);
					place(300, 0, 0, highlight, 255);
				}
				place(600, 0, 0, highlight, 255);
				place(1500, getWidth() - 226, 0, highlight, 0);
				hide(highlight);
			}
			setHintAlpha(255);
		}
		else if ((wrong) || (draw))
		{
			this.pendingGroup = createFlash();
			setHintAlpha(0);
			showDialog(subtitleTxt, hint, dialogOK, null);
		}
	}

	/**
	 * Gives each of the 4 bands per frame a strip of the window: heights 30, 24, 18 and 12 px, 3
	 * px apart. Each frame starts at its share of the height and runs off the bottom, e.g. 9
	 * frames with height 514 make frame 3 start at y 171 and take 13333 ms, then loop 20 times
	 * from the top over 20000 ms each. The per-row byte goes where other keyframes take alpha.
	 */
	private final void animateRows(int frameCount)
	{
		Dimension[] heights = new Dimension[4];
		heights[0] = new Dimension(this.size.width, 30);
		heights[1] = new Dimension(this.size.width, 24);
		heights[2] = new Dimension(this.size.width, 18);
		heights[3] = new Dimension(this.size.width, 12);
		Rectangle[] targets = new Rectangle[4];
		Rectangle[] exits = new Rectangle[4];
		for (int i = 0; i < 4; i++)
		{
			targets[i] = new Rectangle(0, i * 3, heights[i].width, heights[i].height);
			exits[i] = new Rectangle(0, this.size.height + i * 3, heights[i].width, heights[i].height);
		}
		byte[] stateData = new byte[4];
		stateData[0] = 76;
		stateData[1] = Byte.MAX_VALUE;
		stateData[2] = -65;
		stateData[3] = -1;
		for (int frameID = 0; frameID < frameCount; frameID++)
		{
			Vector frame = (Vector)this.frames.get(frameID);
			for (int row = 0; row < 4; row++)
			{
				Sprite newFrame = (Sprite)frame.get(row);
				int startY = this.size.height * frameID / frameCount;
				Rectangle sourceRect = new Rectangle(0, startY + row * 3, heights[row].width, heights[row].height);
				byte state = stateData[row];
				newFrame.addKeyframe(new Keyframe(0, 0, 0, 1.0F, 0.0F, state, false, sourceRect));
				newFrame.addKeyframe(new Keyframe(20000 * (frameCount - frameID) / frameCount, 0, 0, 1.0F, 0.0F, state, false, exits[row]));
				for (int offset = 0; offset < 20; offset++)
				{
					newFrame.addKeyframe(new Keyframe(0, 0, 0, 1.0F, 0.0F, state, false, targets[row]));
					newFrame.addKeyframe(new Keyframe(20000, 0, 0, 1.0F, 0.0F, state, false, exits[row]));
				}
			}
		}
	}

	/**
	 * A 1 x 1 ARGB grey pixel scaled by 704 covers the window and fades from 0 to 170 over 250 ms;
	 * layer 5000 puts it above the board.
	 */
	private final Sprite createFlash()
	{
		BufferedImage image = new BufferedImage(1, 1, 2);
		Graphics g = image.getGraphics();
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, 1, 1);
		ImageSprite result = new ImageSprite(5000, image, null, null, null);
		place(0, 0, 0, result, 704.0F, 0.0F, 0);
		place(250, 0, 0, result, 704.0F, 0.0F, 170);
		this.scene.addSprite(result);
		return result;
	}

	/**
	 * Removes any current dialog, then returns without drawing when buttonName is null and either
	 * of the other texts is null. Otherwise builds a group at the window centre with an optional
	 * text button and an optional close button plus text, and records it in dialogGroup.
	 */
	public void showDialog(String buttonName, String subtitleTxt, String hint, Sprite baseImg)
	{
		int offsetX = getWidth() / 2;
		int offsetY = getHeight() / 2;
		if (this.dialogGroup != null)
		{
			placeOptional(this.dialogGroup, 0, offsetX, offsetY, 0);
			this.dialogGroup = null;
		}
		if ((buttonName == null) && ((subtitleTxt == null) || (hint == null))) {
			return;
		}
		Sprite dialog = new Group(new StringBuilder(Strings.get(-821)).append(System.currentTimeMillis()).toString());
		// Parenting to baseImg makes the dialog move with the highlight animation in showResult.
		if (baseImg != null) {
			dialog.setParent(baseImg.getName());
		}
		place(0, offsetX, offsetY, dialog, 0);
		this.scene.addSprite(dialog);
		if (buttonName != null)
		{
			TextButton button = new TextButton(5010, this.game, this.scene, Strings.get(-801), offsetX + 40, offsetY + 40);
			button.setParent(dialog.getName());
			place(0, 0, 0, button, 255);
			this.scene.addSprite(button);
			button.addLine(buttonName);
		}
		if (subtitleTxt != null)
		{
			Point hintPos = setHintAlpha(-1);
			// The close row sits relative to the hint spot, e.g. offsetY 257 and hint y 480 give
			// 128 + 77 + 0 = 205, or 149 when the board is below size 8.
			int hintY = offsetY / 2 + 77 + hintPos.y - 480;
			Picture exitPicNormal = loadPicture(Strings.get(-789));
			Picture exitPicRollOver = loadPicture(Strings.get(-773));
			Picture exitPicMouseDown = loadPicture(Strings.get(-751));
			ImageSprite closeButton = new ImageSprite(5020, exitPicNormal, exitPicRollOver, exitPicMouseDown, hint);
			closeButton.setParent(dialog.getName());
			place(0, 0, hintY, closeButton, 255);
			this.scene.addSprite(closeButton);
			TextSprite hintSprite = new TextSprite(5021, subtitleTxt, 18, 1, Color.white, Color.black);
			place(0, 0, hintY, hintSprite, 255);
			this.scene.addSprite(hintSprite);
			hintSprite.setParent(dialog.getName());
		}
		// The dialog starts hidden at x 0, then its second keyframe moves it to x 226 at full
		// alpha.
		place(0, 0, offsetY, dialog, 0);
		place(0, 226, offsetY, dialog, 255);
		this.dialogGroup = dialog;
	}

	/**
	 * Hides and empties the window, stops the timer so no further ticks reach actionPerformed, and
	 * shuts the scene down before the frame is released.
	 */
	@Override
	public void dispose()
	{
		setVisible(false);
		getContentPane().removeAll();
		removeAll();
		this.timer.stop();
		this.timer.removeActionListener(this);
		this.scene.shutdown();
		super.dispose();
	}

	/**
	 * The clip's toString is passed to playSound as its name.
	 */
	public void playClip(AudioClip click)
	{
		this.scene.playSound(click, 0L, click.toString());
	}

	private final Scene scene;

	private final Game game;

	private final JPanel panel;

	final transient PieceSet pieceSet;

	private final long gameId;

	private final ClickHandler clickHandler;

	private final int boardSize;

	private final String name;

	private final Dimension size;

	/**
	 * Page groups, one per shape, replaced as a whole by buildPieces.
	 */
	private List items;

	private List pageMarkers;

	/**
	 * Tile sprites per page, in row order; read with itemCounts to recover rows and columns.
	 */
	private List[] itemLists;

	/**
	 * Row widths after the widening in buildPieces, so never 1 or 2.
	 */
	private int[] itemCounts;

	/**
	 * Marker per page, or null when that shape has none.
	 */
	private Sprite[] itemMarkers;

	/**
	 * Same array as the constructor's edges, so writes in updatePiece reach the caller's array.
	 */
	private final int[] pieceValues;

	/**
	 * Group currently shown at each cell, keyed by Integer cell number.
	 */
	private final Map pieceGroups;

	/**
	 * The three slot maps share Integer keys 1 to 5, written together in showRow.
	 */
	private final Map labelTexts;

	private final Map labelSprites;

	private final Map backgroundSprites;

	private final boolean[] arrowStates;

	private final boolean[] canClose;

	/**
	 * Padded starting values; labels outside this set are dimmed on first display.
	 */
	private final Set knownLabels;

	/**
	 * Synchronised because updatePiece and showRow both add to it.
	 */
	private final Set revealed;

	private final transient Sprite hintText;

	private final transient Sprite hintButton;

	private final transient Sprite subtitle;

	private final transient Sprite boardPicture;

	private final transient Sprite pictureFrame;

	private final transient Sprite hintBack;

	private final transient Sprite counterImage;

	private final transient Sprite toggleOn;

	private final transient Sprite toggleOff;

	private final transient Sprite prevIndicator;

	private final transient Sprite nextIndicator;

	private final Sprite exitButton;

	private final transient TextButton menuButton;

	private final transient TextSprite counterText;

	private final transient ImageSprite infoIcon;

	private transient Sprite pendingGroup;

	private final Point origin;

	private final int rackX;

	private final int rackY;

	/**
	 * Last total passed to showRow, reused when an opponent move redraws labels.
	 */
	private int count;

	private final float[] scales;

	private final String[] suffixes;

	private final Color[] colors;

	private final int[] slotX;

	private final int[] slotY;

	private final int fontSize;

	private final Timer timer;

	private Overlay overlay;

	/**
	 * -1 means no page shown yet, which makes showPage skip the fade and the animation check.
	 */
	private int currentPage;

	private boolean arrowsShown;

	int idCounter = 0;

	/**
	 * Separates plain labels from picture names in createLabel and addMessages.
	 */
	private static final Pattern pattern = Pattern.compile(Strings.get(-20775));

	/**
	 * 9 rows of 4 groups that own-piece pictures attach to; replaced wholesale by showResult.
	 */
	private Vector frames;

	/**
	 * Current dialog group, or null; showDialog retires it before showing another.
	 */
	private transient Sprite dialogGroup;
}
