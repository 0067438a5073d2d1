/*
 * Builds and runs a board screen on the window's shared SpritePanel. bind stores the window, makes
 * one empty column list per color index and calls buildPanel, which empties the panel, registers
 * this object as its action, key, mouse and motion listener, and adds the chat bar, frame images,
 * a horizontally scrolling strip of unit icons, a list panel and the entries already known.
 * updateList merges incoming entries into the window's player list and rebuilds each entry's row
 * of tag icons. Presses and drags scroll the strip or its thumb through the shared scrollOffset,
 * and hovering fills a tooltip through findItem and describeItem. Button and icon actions become
 * packets sent through the window's session.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class BoardPanel implements MenuState, ActionListener, KeyListener, MouseMotionListener, MouseListener {

    private GameWindow game;

    private SpritePanel panel;
    private TextHandle chatInput;
    /**
     * Holds one list per color index, created in bind. layoutItems reads each list as entry names,
     * one column per list.
     */
    private ArrayList columns;
    private ImageWidget overlay;

    private DocumentPanel tooltip;

    /**
     * Holds the label made by the most recent setTurnId call.
     */
    private CountingLabel timerLabel;

    /**
     * Counts the units with non-negative ids shown in the strip. It sets the scale between strip
     * and thumb movement.
     */
    private int playerCount;

    /**
     * Last pointer position recorded by mouseMoved. Drag distances are measured from it.
     */
    private int mouseX;
    private int mouseY;

    /**
     * Set while the strip itself is being dragged, and set briefly by the arrow buttons.
     */
    private boolean dragging;

    /**
     * Horizontal shift of the unit strip in pixels. The clamp in mouseDragged keeps it at or below
     * zero.
     */
    private int scrollOffset;

    /**
     * Strip pixels per thumb pixel, set at the end of buildItemList.
     */
    private float scale;

    /**
     * Set by any drag step and cleared on release, so a press that scrolled the strip does not
     * also select a unit.
     */
    private boolean scrolled = false;

    private boolean scrollbarDrag = false;

    @Override
	public void bind(GameWindow game) {
        this.game = game;

        columns = new ArrayList();

        // If getColorIndex() returns zero or less, the list stays empty and layoutItems places
        // nothing.
        for (int i = 0; i < this.game.getColorIndex(); i++) columns.add(new ArrayList());

        buildPanel();
    }

    /**
     * Order matters here: the slider must exist before the player loop, because placePlayer
     * returns early when it finds no slider. The tooltip must also exist before any mouse event
     * reaches mouseMoved. Calling this again after stop is safe, because stop removes these
     * listener registrations first.
     */
    private final void buildPanel() {
        panel = game.getBoard();
        panel.removeAll();
        panel.setActionListener(this);
        panel.addKeyListener(this);
        panel.addMouseMotionListener(this);
        panel.addMouseListener(this);
        // Every later component is grouped under this root layer.
        panel.addLayer(StringTable.get(23319));
        panel.getComponent(StringTable.get(23319)).setPlacement(new Placement(0, 0));
        panel.addGroup(StringTable.get(23064), StringTable.get(23319));
        // buildItemList later replaces this placement with one that clips the strip to a 428 by
        // 100 window.
        panel.getComponent(StringTable.get(23064)).setPlacement(new Placement(0, 0, 0, 1.0f, 0, (byte) 0, false));
        buildInputBar();
        buildOverlay();
        buildFooter();
        buildBottomBar();
        buildTopBar();
        buildItemList();
        buildSlider();
        for (Entry entry : (List<Entry>) game.getPlayers()) placePlayer(entry);
    }

    private final void buildSlider() {
        // The entry width is spacingX divided by the color index, which is zero only if bind made
        // no columns.
        ListPanel slider = new ListPanel(30000, StringTable.get(23093), game.getSettings().spacingX / game.getColorIndex(), false, true, panel.getWidth() - 70);
        slider.setGroup(StringTable.get(23319));
        // The coordinates add half the component's size to a fixed corner offset, here (35, 234).
        // The same pattern recurs throughout.
        slider.setPlacement(new Placement(34 + 1 + slider.getWidth() / 2, 233 + 1 + slider.getHeight() / 2));
        panel.addComponent(slider);
    }

    private final void buildItemList() {
        tooltip = new DocumentPanel((AppController) game.getHost(), 10, 20, true, true, true);
        BannerWidget itemList = new BannerWidget(30001, game.getHost(), panel, StringTable.get(24280), 504, 192, tooltip);
        itemList.setGroup(StringTable.get(23319));
        itemList.setPlacement(new Placement(504, 541));
        panel.addComponent(itemList);
        int count = 0;
        List layerNames = new ArrayList();
        // Each unit with a non-negative id gets one sprite in the strip group and a blue 75 by 65
        // frame grouped under that sprite. The sprite's text is what findItem parses later.
        for (Object value : game.getPlayersById().values()) {
            UnitInfo unit = (UnitInfo) value;
            if (unit.getId() < 0) continue;
            ImageSprite graphic = new ImageSprite(30001, StringTable.get(24303) + unit.getId(), game.getUnitImage(unit), null, null, StringTable.get(24303) + unit.getId());
            graphic.setGroup(StringTable.get(23064));
            layerNames.add(graphic);
            panel.addComponent(graphic);
            ShapeWidget layer = new ShapeWidget(30002, StringTable.get(24318) + unit.getId(), Color.BLUE.brighter(), new Rectangle(75, 65), true, StringTable.get(24303) + unit.getId());
            layer.setGroup(StringTable.get(24303) + unit.getId());
            layer.setPlacement(new Placement(0, 0));
            panel.addComponent(layer);
            count++;
        }
        playerCount = count;
        // The sprites are laid out as a grid with a 75-pixel step, matching the 75-pixel steps
        // used by scrolling and the arrow buttons.
        panel.addGrid(layerNames, 75 / 2, 32, 0, 75, 0, true);
        // The 22 by 22 shapes carry the action names that actionPerformed treats as the left and
        // right scroll arrows.
        ShapeWidget left = new ShapeWidget(30001, null, Color.BLACK, new Rectangle(22, 22), false, StringTable.get(23365));
        left.setGroup(StringTable.get(23319));
        left.setPlacement(new Placement(288 + 1 + 2 + left.getWidth() / 2, 166 + 1 + 1 + left.getHeight() / 2));
        panel.addComponent(left);
        ShapeWidget right = new ShapeWidget(30001, null, Color.BLACK, new Rectangle(22, 22), false, StringTable.get(23376));
        right.setGroup(StringTable.get(23319));
        right.setPlacement(new Placement(691 + 1 + 2 + right.getWidth() / 2, 166 + 1 + 1 + right.getHeight() / 2));
        panel.addComponent(right);
        // Scroll thumb. mousePressed recognizes it by its text and starts a thumb drag.
        ShapeWidget slider = new ShapeWidget(30001, StringTable.get(23049), Color.BLACK, new Rectangle(22, 22), false, StringTable.get(23049));
        slider.setGroup(StringTable.get(23319));
        slider.setPlacement(new Placement(315 + 4 + slider.getWidth() / 2, 166 + 1 + 1 + slider.getHeight() / 2));
        panel.addComponent(slider);
        panel.getComponent(StringTable.get(23064)).setPlacement(new Placement(0, 287 + 2, 67 + 1 + 1, 1.0f, 0, (byte) -1, false, new Rectangle(428, 100)));
        // The integer product comes first, then the float division. For 10 units: 750 / 382 ≈
        // 1.963 strip pixels per thumb pixel.
        scale = playerCount * 75 / 382f;
    }

    private final void buildTopBar() {
        BaseComponent bezel = new ImageWidget(30000, StringTable.get(24126), game.loadImage(StringTable.get(23576)), 4, 1, 0, 0);
        bezel.setGroup(StringTable.get(23319));
        // The clip rectangle limits the bezel to its top 202 pixels.
        bezel.setPlacement(new Placement(0, bezel.getWidth() / 2, bezel.getHeight() / 2, 1.0f, 0, (byte) -1, false, new Rectangle(-bezel.getWidth() / 2, -bezel.getHeight() / 2, bezel.getWidth(), 200 + 2)));
        panel.addComponent(bezel);
        Bitmap image = game.loadImage(StringTable.get(24135));
        addImage(30000, image, null, StringTable.get(23319), image.getWidth(null) / 2, (200 + 2) + image.getHeight((ImageObserver) null) / 2, null);
        image = game.loadImage(StringTable.get(24176));
        addImage(30000, image, null, StringTable.get(23319), panel.getWidth() - image.getWidth(null) / 2, (200 + 2) + image.getHeight((ImageObserver) null) / 2, null);
        Bitmap[] images = { game.loadImage(StringTable.get(24218)), game.loadImage(StringTable.get(24218)), game.loadImage(StringTable.get(24218)) };
        // The width uses the right cap image still held in image: panel width minus two cap
        // widths, plus 24.
        BaseComponent line = new MultiImageWidget(30001, null, images, panel.getWidth() - (image.getWidth(null) * 2) + 14 + 10, 12);
        line.setGroup(StringTable.get(23319));
        line.setPlacement(new Placement(-14 + line.getWidth() / 2 + image.getWidth(null), 200 + 2 + line.getHeight() / 2));
        panel.addComponent(line);
        image = game.loadImage(StringTable.get(23729));
        // The same corner image goes at eight points: the two outer edges, and two columns at 214
        // and about 229 pixels from the right edge, each near the top and at y 185.
        addImage(30001, image, null, StringTable.get(23319), -4 + image.getWidth(null) / 2, -2 + image.getHeight((ImageObserver) null) / 2, null);
        addImage(30001, image, null, StringTable.get(23319), -4 + image.getWidth(null) / 2, (200 + 2) - 17 + image.getHeight((ImageObserver) null) / 2, null);
        addImage(30001, image, null, StringTable.get(23319), panel.getWidth() + 4 - image.getWidth(null) / 2, -2 + image.getHeight((ImageObserver) null) / 2, null);
        addImage(30001, image, null, StringTable.get(23319), panel.getWidth() + 4 - image.getWidth(null) / 2, (200 + 2) - 17 + image.getHeight((ImageObserver) null) / 2, null);
        addImage(30001, image, null, StringTable.get(23319), (panel.getWidth() - 214) - 1 - image.getWidth(null) / 2, (200 + 2) - 17 + image.getHeight((ImageObserver) null) / 2, null);
        addImage(30001, image, null, StringTable.get(23319), (panel.getWidth() - 214) - 1 - image.getWidth(null) / 2, -2 + image.getHeight((ImageObserver) null) / 2, null);
        addImage(30001, image, null, StringTable.get(23319), ((panel.getWidth() - 214) - 15) - image.getWidth(null) / 2, (200 + 2) - 17 + image.getHeight((ImageObserver) null) / 2, null);
        addImage(30001, image, null, StringTable.get(23319), ((panel.getWidth() - 214) - 15) - image.getWidth(null) / 2, -2 + image.getHeight((ImageObserver) null) / 2, null);
        BaseComponent bar = new ImageWidget(30000, null, game.loadImage(StringTable.get(24251)), 1, 2, 0, 0);
        bar.setGroup(StringTable.get(23319));
        bar.setPlacement(new Placement(panel.getWidth() - 214 - 15, 74 + 1));
        panel.addComponent(bar);
    }

    private final void buildBottomBar() {
        Bitmap[] images = { game.loadImage(StringTable.get(23978)), game.loadImage(StringTable.get(24015)), game.loadImage(StringTable.get(24052)) };
        // The first strip's height is taken from the first image's width, and the second strip's
        // height from its height.
        BaseComponent bezel = new MultiImageWidget(30010, null, images, panel.getWidth(), images[0].getWidth(panel));
        bezel.setGroup(StringTable.get(23319));
        bezel.setPlacement(new Placement(bezel.getWidth() / 2, panel.getHeight() - (bezel.getHeight() / 2) - 1));
        panel.addComponent(bezel);
        bezel = new MultiImageWidget(30010, null, images, panel.getWidth(), images[0].getHeight(panel));
        bezel.setGroup(StringTable.get(23319));
        bezel.setPlacement(new Placement(0, bezel.getWidth() / 2, (bezel.getHeight() / 2) + 1, 1.0f, 0.5f, (byte) -1, false));
        panel.addComponent(bezel);
        // the same array is refilled, so the widgets above share it
        images[0] = game.loadImage(StringTable.get(24089));
        images[1] = game.loadImage(StringTable.get(24089));
        images[2] = game.loadImage(StringTable.get(24089));
        bezel = new MultiImageWidget(30010, null, images, images[0].getWidth(panel), panel.getHeight() - 20, true);
        bezel.setGroup(StringTable.get(23319));
        bezel.setPlacement(new Placement(0, bezel.getWidth() / 2, (bezel.getHeight() / 2) + 10, 1.0f, 0, (byte) -1, false));
        panel.addComponent(bezel);
        bezel = new MultiImageWidget(30010, null, images, images[0].getWidth(panel), panel.getHeight() - 20, true);
        bezel.setGroup(StringTable.get(23319));
        bezel.setPlacement(new Placement(0, panel.getWidth() - (bezel.getWidth() / 2), (bezel.getHeight() / 2) + 10, 1.0f, 0.5f, (byte) -1, false));
        panel.addComponent(bezel);
    }

    /**
     * Builds the lower frame, its end caps and line, four corner images grouped under the frame,
     * the pass button and two images at the lower right. The second of these has an alternate
     * image and a key.
     */
    private final void buildFooter() {
        BaseComponent bezel = new ImageWidget(30000, StringTable.get(23564), game.loadImage(StringTable.get(23576)), 4, 1, 0, 0);
        bezel.setGroup(StringTable.get(23319));
        // The clip rectangle keeps only the frame's last 76 pixels visible. The end caps and line
        // below sit 76 pixels above the panel bottom.
        bezel.setPlacement(new Placement(0, bezel.getWidth() / 2, (bezel.getHeight() / 2) - 47, 1.0f, 0, (byte) -1, false, new Rectangle(-bezel.getWidth() / 2, (bezel.getHeight() / 2) - 76, bezel.getWidth(), 76)));
        panel.addComponent(bezel);
        Bitmap image = game.loadImage(StringTable.get(23610));
        addImage(30001, image, null, StringTable.get(23319), image.getWidth(null) / 2, panel.getHeight() - 76 - image.getHeight((ImageObserver) null) / 2, null);
        image = game.loadImage(StringTable.get(23655));
        addImage(30001, image, null, StringTable.get(23319), panel.getWidth() - image.getWidth(null) / 2, panel.getHeight() - 76 - image.getHeight((ImageObserver) null) / 2, null);
        Bitmap[] images = { game.loadImage(StringTable.get(23699)), game.loadImage(StringTable.get(23699)), game.loadImage(StringTable.get(23699)) };
        BaseComponent line = new MultiImageWidget(30001, null, images, bezel.getWidth() - (image.getWidth(null) * 2) + 10 - 8, 12);
        line.setGroup(StringTable.get(23319));
        line.setPlacement(new Placement(line.getWidth() / 2 + image.getWidth(null) - 14 + 5, panel.getHeight() - 76 - line.getHeight() / 2));
        panel.addComponent(line);
        image = game.loadImage(StringTable.get(23729));
        addImage(30001, image, null, StringTable.get(23564), -bezel.getWidth() / 2 + image.getWidth(null) / 2 - 2, (bezel.getHeight() / 2) - image.getHeight((ImageObserver) null) / 2 - 1, null);
        addImage(30001, image, null, StringTable.get(23564), -bezel.getWidth() / 2 + image.getWidth(null) / 2 - 2, (bezel.getHeight() / 2) - image.getHeight((ImageObserver) null) / 2 - 57, null);
        addImage(30001, image, null, StringTable.get(23564), bezel.getWidth() / 2 - image.getWidth(null) / 2 - 14, (bezel.getHeight() / 2) - image.getHeight((ImageObserver) null) / 2 - 1, null);
        addImage(30001, image, null, StringTable.get(23564), bezel.getWidth() / 2 - image.getWidth(null) / 2 - 14, (bezel.getHeight() / 2) - image.getHeight((ImageObserver) null) / 2 - 57, null);
        // TextButton.init runs before the first TextButton is constructed here.
        TextButton.init(game.getHost());
        // This button's action name is the one actionPerformed routes to sendPass.
        TextButton vote = new TextButton(30000, StringTable.get(23345), StringTable.get(23760), StringTable.get(23770), 47, 45, StringTable.get(23786), 16, Color.WHITE, Color.BLACK, StringTable.get(23345));
        vote.setGroup(StringTable.get(23319));
        vote.setPlacement(new Placement(430 + 6 + vote.getWidth() / 2, 685 + 6 - (56 + 5 - vote.getHeight() / 2)));
        panel.addComponent(vote);
        image = game.loadImage(StringTable.get(23793));
        addImage(30000, image, null, StringTable.get(23319), panel.getWidth() - 59 - image.getWidth(null) / 2, panel.getHeight() - (50 - image.getHeight((ImageObserver) null) / 2), null);
        image = game.loadImage(StringTable.get(23827));
        addImage(30000, image, game.loadImage(StringTable.get(23857)), StringTable.get(23319), panel.getWidth() - 9 - image.getWidth(null) / 2, panel.getHeight() - (50 - image.getHeight((ImageObserver) null) / 2), StringTable.get(7820));
    }

    /**
     * Wraps an image, with an optional alternate image and key, in an ImageSprite. The sprite is
     * attached to the given group at (x, y).
     */
    private final void addImage(int id, Bitmap image, Bitmap alt, String group, int x, int y, String key) {
        BaseComponent widget = new ImageSprite(id, image, alt, null, key);
        widget.setGroup(group);
        widget.setPlacement(new Placement(x, y));
        panel.addComponent(widget);
    }

    private final void buildOverlay() {
        // The overlay's id of -2 differs from every other id used on this panel.
        overlay = new ImageWidget(-2, StringTable.get(23522), game.loadImage(StringTable.get(23533)), 20, 20, -32, -12);
        overlay.setGroup(StringTable.get(23319));
        overlay.setPlacement(new Placement(panel.getWidth() / 2, panel.getHeight() / 2));
        // Four more placements, each starting with 20000, follow the centered one, one at each
        // panel corner.
        overlay.setPlacement(new Placement(20000, 0, 0, 1.0f, 0, (byte) -1, false));
        overlay.setPlacement(new Placement(20000, panel.getWidth(), 0, 1.0f, 0, (byte) -1, false));
        overlay.setPlacement(new Placement(20000, 0, panel.getHeight(), 1.0f, 0, (byte) -1, false));
        overlay.setPlacement(new Placement(20000, panel.getWidth(), panel.getHeight(), 1.0f, 0, (byte) -1, false));
        ((AppController) game.getHost()).timers.add(new CornerFlasher(AppController.currentTime() + (long) 79000000 * 1000l, StringTable.get(21898), overlay, (AppController) game.getHost()));
        panel.addComponent(overlay);
    }

    private final void buildInputBar() {
        // The banner shows the hub's chat log.
        BannerWidget input = new BannerWidget(1, game.getHost(), panel, StringTable.get(22133), 800, 86, game.getHub().getChatLog());
        input.setScrollOffset(0);
        input.setBackground(Color.WHITE);
        input.setPlacement(new Placement(input.getWidth() / 2 + 1 + 7, panel.getHeight() - 200 + 1 + (input.getHeight() / 2) - 1));
        panel.addComponent(input);
        // The text field is registered with the hub and kept in chatInput.
        chatInput = panel.addTextInput(2, StringTable.get(22324), "", 15, 800, 24, new Placement(20 + (input.getWidth() / 2), panel.getHeight() - 100), false);
        game.getHub().addInput(chatInput);
        BaseComponent bezel = new ImageWidget(0, StringTable.get(23388), game.loadImage(StringTable.get(23127)), 2, 1, 0, 0);
        bezel.setGroup(StringTable.get(22133));
        bezel.setPlacement(new Placement((input.getWidth() / 2) - 305, 83));
        panel.addComponent(bezel);
        BaseComponent tab = new ImageWidget(-1, StringTable.get(23403), game.loadImage(StringTable.get(23196)), 8, 1, 0, 0);
        tab.setGroup(StringTable.get(23388));
        tab.setPlacement(new Placement(0, -bezel.getHeight() / 2 - (tab.getHeight() / 2) - 1));
        panel.addComponent(tab);
        Bitmap[] images = { game.loadImage(StringTable.get(23411)), game.loadImage(StringTable.get(23447)), game.loadImage(StringTable.get(23485)) };
        // The selector takes the same three-image array for all three image arguments.
        bezel = new SelectorWidget(1, "", "", 23, 0, false, panel.getWidth() - 25, Color.WHITE, Color.WHITE, images, images, images, null);
        bezel.setGroup(StringTable.get(22324));
        bezel.setPlacement(new Placement(7 + 80 + 2, -2));
        panel.addComponent(bezel);
    }

    /**
     * Acts only on entries whose index matches the local player's. The entry is added to the list
     * panel and gets its own layer, placed at x = half the panel width and y = 234 + row × 45 +
     * 38. For row 2 that is y = 362.
     */
    private final void placePlayer(Entry player) {
        if (player.index != game.getLocalPlayer().index) return;
        ListPanel slider = (ListPanel) panel.getComponent(StringTable.get(23093));
        if (slider == null) return;
        slider.addEntry(player);
        panel.addLayer(player.text);
        panel.getComponent(player.text).setPlacement(new Placement(panel.getWidth() / 2, 233 + 1 + (slider.indexOf(player) * 45) + 32 + 6));
    }

    /**
     * Centers column c of n columns at x = 1008 / n × index + 1008 / (2n), and row i at y = 100 +
     * (i + 1) × 50. With n = 4 and index 2: 252 × 2 + 126 = 630, and the first row is at y = 150.
     * Names that match no entry are skipped. The component named by the entry text must be a
     * ShapeWidget for the color cast to work.
     */
    private final void layoutItems() {
        for (Object element : columns) {
            List column = (ArrayList) element;
            for (int i = 0; i < column.size(); i++) {
                Entry player = findPlayer((String) column.get(i));
                if (player == null) continue;
                // The x position uses the entry's own index, not the column being iterated.
                panel.getComponent(player.text).setPlacement(new Placement(1008 / columns.size() * player.index + 1008 / (columns.size() * 2), 100 + (1 + i) * 50));
                ((ShapeWidget) panel.getComponent(player.text)).setColor(player.highlighted ? Color.GREEN : GameListener.playerColors[player.colorIndex]);
            }
        }
    }

    /**
     * Linear search by text, returning the first match or null.
     */
    private final Entry findPlayer(String name) {
        for (Entry player : (List<Entry>) game.getPlayers()) if (player.text.equals(name)) return player;
        return null;
    }

    @Override
	public void stop() {
        panel.setActionListener(null);
        panel.removeKeyListener(this);
        panel.removeMouseMotionListener(this);
        panel.removeMouseListener(this);
        panel.removeAll();
    }

    /**
     * For each incoming entry, an existing entry with the same text gets its tags, highlight,
     * color index and rank overwritten, and its icon row rebuilt. An unknown text creates a new
     * entry, added to the window's list, placed and given its row. After all entries, the columns
     * are laid out again.
     */
    @Override
	public void updateList(List items) {
        for (Object element : items) {
            Entry victim = (Entry) element;
            // The incoming entry whose text equals the map name also drives the local player's
            // tags and rank, which computeBonus reads.
            if (victim.text.equals(game.getMapName())) {
                // the shop's prices follow the units bought
                game.getLocalPlayer().tags = victim.tags;
                game.getLocalPlayer().rank = victim.rank;
            }
            boolean found = false;
            for (Entry player : (List<Entry>) game.getPlayers()) {
                if (!player.text.equals(victim.text)) continue;
                player.tags = victim.tags;
                player.highlighted = victim.highlighted;
                player.colorIndex = victim.colorIndex;
                player.rank = victim.rank;
                found = true;
                buildPlayerSlots(player);
                break;
            }
            if (found) continue;
            // The new entry copies only text, tags, highlight, color index and rank, so
            // placePlayer's index check sees whatever Entry sets by default.
            Entry player = new Entry(victim.text);
            player.tags = victim.tags;
            player.highlighted = victim.highlighted;
            player.colorIndex = victim.colorIndex;
            player.rank = victim.rank;
            game.getPlayers().add(player);
            placePlayer(player);
            buildPlayerSlots(player);
        }
        layoutItems();
    }

    @Override
	public void keyTyped(KeyEvent event) {
    }

    @Override
	public void keyPressed(KeyEvent event) {
    }

    @Override
	public void keyReleased(KeyEvent event) {
        // a key the chat field takes does not act on the panel
        if (panel.getContent() != null) {
            return;
        }
        // Key code 32 is KeyEvent.VK_SPACE. Space tears the screen down and rebuilds it from the
        // current player list.
        if (event.getKeyCode() == 32) {
            stop();
            buildPanel();
        }
    }

    @Override
	public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals(StringTable.get(23345))) {
            sendPass();
        } else if (event.getActionCommand().startsWith(StringTable.get(23351))) {
            // The select branch is suppressed when a drag has scrolled the strip since the last
            // press.
            UnitInfo unit = findItem((BaseComponent) event.getSource());
            if (unit != null && !scrolled) sendSelection(unit.getId(), true);
        } else if (event.getActionCommand().startsWith(StringTable.get(23087) + game.getMapName())) {
            UnitInfo unit = findItem((BaseComponent) event.getSource());
            if (unit != null) sendSelection(unit.getId(), false);
        } else if (event.getActionCommand().equals(StringTable.get(23365))) {
            // The arrow buttons fake a 75-pixel drag. Left adds 75 to scrollOffset, moving toward
            // zero, and right subtracts 75. dragging is cleared again right after the call.
            dragging = true;
            // mouseDragged also passes this event to mouseMoved, so mouseX becomes the shifted
            // position.
            mouseDragged(new MouseEvent(panel, 0, 0l, 0, mouseX + 75, 0, 0, 0, 0, false, 0));
            dragging = false;
        } else if (event.getActionCommand().equals(StringTable.get(23376))) {
            dragging = true;
            mouseDragged(new MouseEvent(panel, 0, 0l, 0, mouseX - 75, 0, 0, 0, 0, false, 0));
            dragging = false;
        }
    }

    /**
     * Builds the same packet shape as sendSelection, with type byte -3 and both action bytes zero.
     */
    private final void sendPass() {
        ConfigNode packet = game.getController().child(StringTable.get(22150));
        packet.putByte(StringTable.get(21178), (byte) -3);
        ConfigNode action = packet.child(StringTable.get(21110));
        action.putByte(StringTable.get(21123), (byte) 0);
        action.putByte(StringTable.get(21134), (byte) 0);
        packet.putChild(StringTable.get(21110), action);
        game.getSession().send(packet);
    }

    /**
     * The id is narrowed to a byte. The second action byte is 1 for select and 0 for deselect.
     */
    private final void sendSelection(int id, boolean select) {
        ConfigNode packet = game.getController().child(StringTable.get(22150));
        packet.putByte(StringTable.get(21178), (byte) -2);
        ConfigNode action = packet.child(StringTable.get(21110));
        action.putByte(StringTable.get(21123), (byte) id);
        action.putByte(StringTable.get(21134), (byte) (select ? 1 : 0));
        packet.putChild(StringTable.get(21110), action);
        game.getSession().send(packet);
    }

    /**
     * Recovers a unit from a component's text: a text containing the strip marker yields field 1
     * after splitting, and a text starting with the map-name icon prefix yields field 2. Either
     * way the field is parsed as a byte id and looked up. Byte.parseByte throws
     * NumberFormatException if that field is not a number in the byte range. Texts matching
     * neither pattern return null.
     */
    private final UnitInfo findItem(BaseComponent victim) {
        if (victim.getText() != null && victim.getText().contains(StringTable.get(23335))) return (UnitInfo) game.getPlayersById().get(Byte.parseByte(victim.getText().split(StringTable.get(1174))[1]));
        if (victim.getText() != null && victim.getText().startsWith(StringTable.get(23087) + game.getMapName())) return (UnitInfo) game.getPlayersById().get(Byte.parseByte(victim.getText().split(StringTable.get(1174))[2]));
        return null;
    }

    @Override
	public void handleText(String text) {
    }

    @Override
	public void setTurnId(long id) {
        // The long id is narrowed to int for the label.
        timerLabel = new CountingLabel(30001, (int) id, 0, 18, 1, Color.WHITE);
        timerLabel.setGroup(StringTable.get(23319));
        timerLabel.setPlacement(new Placement(504, 65));
        panel.addComponent(timerLabel);
    }

    /**
     * Drops and recreates the entry's icon group, then adds one StackedIcon per distinct tag, 75
     * pixels apart starting at x = 37, each with a yellow frame grouped under it. Repeated tags
     * only increment the existing icon. The entry layer is then re-centered by half the row width.
     * With 3 distinct tags the shift is 75 × 3 / 2 = 112 in integer math. This requires the list
     * panel to exist, since its indexOf sets the row.
     */
    private final void buildPlayerSlots(Entry player) {
        panel.removeLayer(player.text + StringTable.get(23081));
        panel.addGroup(player.text + StringTable.get(23081), player.text);
        panel.getComponent(player.text + StringTable.get(23081)).setPlacement(new Placement(0, 0));
        int count = 0;
        Set added = new HashSet();
        // added holds ids as Integer, so both the contains check and the add box the byte to int
        // the same way.
        for (byte id : (List<Byte>) player.tags) {
            if (added.contains((int) id)) {
                // repeated tag: bump the count on the existing icon
                ((StackedIcon) panel.getComponent(StringTable.get(23087) + player.text + StringTable.get(1174) + id)).increment();
                continue;
            }
            // The tag's unit comes from the map keyed by byte.
            Bitmap image = game.getUnitImage((UnitInfo) game.getPlayersById().get((byte) id));
            StackedIcon counter = new StackedIcon(30000, StringTable.get(23087) + player.text + StringTable.get(1174) + id, image, StringTable.get(23087) + player.text + StringTable.get(1174) + id);
            counter.setGroup(player.text + StringTable.get(23081));
            counter.setPlacement(new Placement(37 + count++ * 75, -3));
            panel.addComponent(counter);
            ShapeWidget layer = new ShapeWidget(29999, null, Color.YELLOW, new Rectangle(75, 65), false, StringTable.get(23087) + player.text + StringTable.get(1174) + id);
            layer.setGroup(StringTable.get(23087) + player.text + StringTable.get(1174) + id);
            panel.addComponent(layer);
            added.add((int) id);
        }
        ListPanel slider = (ListPanel) panel.getComponent(StringTable.get(23093));
        panel.getComponent(player.text).setPlacement(new Placement(panel.getWidth() / 2 - (75 * count / 2), 233 + 1 + (slider.indexOf(player) * 45) + 32 + 6));
    }

    @Override
	public void mouseDragged(MouseEvent event) {
        // Distance is relative to the last recorded x. The mouseMoved call at the end moves that
        // reference forward, so each event adds only its own step.
        int distance = event.getX() - mouseX;
        if (dragging) {
            scrollOffset += distance;
            // clamp so that at least three entries stay in view
            if (scrollOffset > 0) scrollOffset = 0; else if (game.getPlayersById().size() - Math.abs(scrollOffset / 75) <= 3) scrollOffset = -((game.getPlayersById().size() - 3) * 75);
            panel.getComponent(StringTable.get(23064)).setPlacement(new Placement(0, 287 + 2 + scrollOffset, 67 + 1 + 1, 1.0f, 0, (byte) -1, false, new Rectangle(-scrollOffset, 0, 428, 100)));
            // The thumb moves opposite to the strip. With offset -525 and scale 1.963: 319 + 267.4
            // = 586.4, truncated to 586, plus 11 gives x = 597.
            panel.getComponent(StringTable.get(23049)).setPlacement(new Placement((int) (315 + 4 - scrollOffset / scale) + 11, 166 + 1 + 12));
            scrolled = true;
        } else if (scrollbarDrag) {
            // Thumb drags scale the distance up and subtract it, so moving the thumb right shifts
            // the strip left. With scale 1.963, a 10-pixel move shifts the strip by (int) 19.63 =
            // 19 pixels.
            int scrolledPixles = (int) (distance * scale);
            scrollOffset -= scrolledPixles;
            if (scrollOffset > 0) scrollOffset = 0; else if (game.getPlayersById().size() - Math.abs(scrollOffset / 75) <= 3) scrollOffset = -((game.getPlayersById().size() - 3) * 75);
            panel.getComponent(StringTable.get(23064)).setPlacement(new Placement(0, 287 + 2 + scrollOffset, 67 + 1 + 1, 1.0f, 0, (byte) -1, false, new Rectangle(-scrollOffset, 0, 428, 100)));
            panel.getComponent(StringTable.get(23049)).setPlacement(new Placement((int) (315 + 4 - scrollOffset / scale) + 11, 166 + 1 + 12));
            scrolled = true;
        }
        mouseMoved(event);
    }

    @Override
	public void mousePressed(MouseEvent event) {
        // Only the first picked component counts. A unit icon starts a strip drag, and the thumb
        // text starts a thumb drag.
        Vector results = panel.pick(event.getX(), event.getY());
        if (results.size() > 0) {
            BaseComponent widget = (BaseComponent) results.get(0);
            if (findItem(widget) != null) dragging = true; else if (widget.getText() != null && widget.getText().equals(StringTable.get(23049))) scrollbarDrag = true;
        }
    }

    @Override
	public void mouseReleased(MouseEvent event) {
        // Release ends both drag modes and clears scrolled, so the next click can select again.
        dragging = false;
        scrollbarDrag = false;
        scrolled = false;
    }

    @Override
	public void mouseClicked(MouseEvent event) {}

    @Override
	public void mouseEntered(MouseEvent event) {}

    @Override
	public void mouseExited(MouseEvent event) {}

    @Override
	public void mouseMoved(MouseEvent event) {
        // A real event records the pointer and looks up the component under it. A null event
        // repeats the lookup at the stored position using pickLast. In both cases the tooltip is
        // cleared first, so it shows only while a unit is under the pointer.
        if (event != null) {
            mouseX = event.getX();
            mouseY = event.getY();
            tooltip.clear();
            Vector results = panel.pick(event.getX(), event.getY());
            if (results.size() > 0) {
                UnitInfo unit = findItem((BaseComponent) results.get(0));
                if (unit != null) tooltip.show(describeItem(unit));
            }
        } else {
            tooltip.clear();
            Vector results = panel.pickLast(mouseX, mouseY);
            if (results.size() > 0) {
                UnitInfo unit = findItem((BaseComponent) results.get(0));
                if (unit != null) tooltip.show(describeItem(unit));
            }
        }
    }

    /**
     * Assembles the tooltip text from the unit's stats. The shown cost is the base cost plus
     * computeBonus. The specials section is added only when the unit has at least one special,
     * each followed by a separator.
     */
    private final String describeItem(UnitInfo unit) {
        StringBuffer result = new StringBuffer();
        result.append(StringTable.get(23033));
        result.append(StringTable.get(22391) + unit.getName() + StringTable.get(11810) + (unit.getCost() + computeBonus(unit)) + StringTable.get(23037));
        result.append(StringTable.get(22414) + unit.getHitPoints() + StringTable.get(22423) + unit.getMapSize()[0] + StringTable.get(402) + unit.getMapSize()[1] + StringTable.get(22039));
        result.append(StringTable.get(22437) + unit.getRegeneration() + StringTable.get(22447) + unit.getDamage() + StringTable.get(22039));
        result.append(StringTable.get(22461) + unit.getSight() + StringTable.get(22466) + unit.getMovementCount() + StringTable.get(22039));
        result.append(StringTable.get(22481) + unit.getRange() + StringTable.get(22493) + unit.getAttackBonus() + StringTable.get(22039));
        result.append(StringTable.get(22511) + unit.getArmorBonus() + StringTable.get(22524) + (unit.isHitAndRun() ? StringTable.get(22531) : "") + StringTable.get(22039));
        result.append(StringTable.get(22543) + unit.getAttackCount() + StringTable.get(2360));
        if (unit.getSpecials().length > 0) {
            result.append(StringTable.get(22557));
            for (String special : unit.getSpecials()) result.append(special + StringTable.get(261));
            result.append(StringTable.get(22039));
        }
        return result.toString();
    }

    /**
     * count starts at 1 and rises by one for each matching tag of the local player. A bonus
     * applies only once count exceeds 2, that is with two or more matches. For cost 100 with two
     * matches, count is 3, giving floor(100 × 0.15) = 15 and a shown cost of 115. With one match,
     * count is 2 and the bonus is 0.
     */
    private final int computeBonus(UnitInfo unit) {
        if (game.getLocalPlayer() == null) return 0;
        int count = 1;
        for (Byte tag : (List<Byte>) game.getLocalPlayer().tags) if (tag.byteValue() == unit.getId()) count++;
        return (int) Math.floor((count > 2) ? (unit.getCost() * (0.05 * count)) : 0);
    }

    @Override
	public void start() {
        stop();
    }
}
