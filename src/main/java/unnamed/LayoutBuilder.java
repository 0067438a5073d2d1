/*
 * Turns incoming command requests into windows, sprites, text, controls and sounds on game frames
 * for one numbered session slot. handleCommand reads a command, finds the target frame by the
 * request's title in the session stored on the owner, and routes to window creation, message
 * display, layout building, control trees or sub-item handling. Layout building first collects
 * item groups into a map from group id to member ids, then passes each block or panel the group
 * that lists its id. Frames and factories are looked up through the session on every call, so
 * nothing is cached here except the owner, the slot and two flag arrays.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class LayoutBuilder {

    /**
     * Cast from the GameContext passed to the constructor, so that object must be an AppController
     * or construction throws ClassCastException; it supplies the session lookup, the window
     * title's name part and the dialog owner.
     */
    protected final AppController owner;
    protected final int slot;
    /**
     * One-element arrays handed by reference to every view this builder creates, so any change a
     * view makes to element 0 is seen by all of them and by this builder.
     */
    protected final boolean[] showFlags = {true};
    protected final boolean[] enableFlags = {true};

    public LayoutBuilder(GameContext gameContext, int slot) {
        owner = (AppController) gameContext;
        this.slot = slot;
    }

    /**
     * Both overloads accept every frame and factory unconditionally.
     */
    public boolean canHandle(BaseGameFrame frame) {
        return true;
    }

    public boolean canHandle(AbstractConnector factory) {
        return true;
    }

    /**
     * Runs handleCommand and discards its boolean result.
     */
    public void dispatch(Request request) {
        handleCommand(request);
    }

    /**
     * Resolves the frame before branching, so every later branch receives the same lookup result,
     * which is null when the request has no title or the slot has no session.
     */
    public boolean handleCommand(Request request) {
        String command = request.getCommand();
        BaseGameFrame frame = findPanel(getTitle(request));
        // Window creation and message display are tested before the null-frame check, so they
        // still run when no frame is registered; showMessage then falls back to a standalone
        // dialog.
        if (command.equals(StringTable.get(26730))) {
            createWindow(request);
            return true;
        }
        if (command.equals(StringTable.get(26740))) {
            showMessage(request, frame);
            return true;
        }
        // Every remaining branch works on an existing frame, so an unknown title ends handling
        // here with false.
        if (frame == null) { return false; }
        if (command.equals(StringTable.get(26762))) {
            buildLayout(request, frame);
        } else if (command.equals(StringTable.get(26627))) {
            processSubItems(request, frame);
            return true;
        } else if (request.hasChild(StringTable.get(26775))) {
            frame.showNotice(request.getString(StringTable.get(178)));
            return true;
        } else if (command.equals(StringTable.get(26104))) {
            closeWindow(request, frame);
        } else if (request.hasChild(StringTable.get(26791))) {
            processTree(request, frame);
        }
        return false;
    }

    /**
     * Each lookup goes through getSession, so a frame registered before the session was replaced
     * is no longer found.
     */
    protected BaseGameFrame findPanel(String title) {
        if (title == null) { return null; }
        ServerLink s = getSession();
        if (s == null) { return null; }
        return s.getPanel(title);
    }

    protected ServerLink getSession() {
        // The owner key is a fixed prefix followed by the slot number in decimal; for slot 3 the
        // prefix gets "3" appended, so each slot has its own session entry.
        String id = new StringBuffer(StringTable.get(26709)).append(slot).toString();
        Object value = owner.get(id);
        if (value == null) { return null; }
        return (ServerLink) value;
    }

    public AbstractConnector findFactory(String title) {
        if (title == null) { return null; }
        ServerLink s = getSession();
        if (s == null) { return null; }
        return s.getFactory(title);
    }

    /**
     * Without a session the registration is silently skipped, and a later findPanel for the same
     * title still returns null.
     */
    public void registerPanel(String title, BaseGameFrame frame) {
        ServerLink s = getSession();
        if (s == null) {
            return;
        }
        s.registerPanel(title, frame);
    }

    /**
     * Item groups are built first because processBlocks and processPanels need the group map to
     * give each node its group; blocks here use mode 0, while createWindow uses mode 1 and
     * processTree mode 2.
     */
    private final void buildLayout(Request request, BaseGameFrame frame) {
        HashMap slots = buildItemMap(request, frame);
        processBlocks(request, frame, slots, 0);
        processTexts(request, frame);
        processPanels(request, frame, slots);
        Iterator i1 = request.getChildren(StringTable.get(26312)).iterator();
        while (i1.hasNext()) {
            processSet((Request) i1.next(), frame);
        }
        Iterator i2 = request.getChildren(StringTable.get(25884)).iterator();
        while (i2.hasNext()) {
            processLine((Request) i2.next(), frame);
        }
        Iterator i3 = request.getChildren(StringTable.get(15855)).iterator();
        while (i3.hasNext()) {
            Request sound = (Request) i3.next();
            // Each sound child is checked again for the same key before its fields are read; the
            // loop count stays 0 when the loop node is absent.
            if (sound.hasChild(StringTable.get(15855))) {
                short id = sound.getShort(StringTable.get(25838));
                String name = sound.getString(StringTable.get(25851));
                Request loopNode = sound.getChild(StringTable.get(25860));
                int loops = 0;
                if (loopNode != null) {
                    loops = loopNode.getInt(StringTable.get(25872));
                }
                if (frame != null) {
                    frame.playLoop(id, name, loops);
                }
            }
        }
        Iterator i4 = request.getChildren(StringTable.get(26647)).iterator();
        while (i4.hasNext()) {
            Request arcGroup = (Request) i4.next();
            short id = arcGroup.getShort(StringTable.get(25838));
            Iterator arcs = arcGroup.getChildren(StringTable.get(26658)).iterator();
            while (arcs.hasNext()) {
                Request arc = (Request) arcs.next();
                // Each arc takes two float values read under the same key from two different child
                // nodes, plus an int; the last argument falls back to 80.0f when the arc has no
                // such key.
                frame.setArcProgress(id, arc.getChild(StringTable.get(26674)).getFloat(StringTable.get(26686)),
                        arc.getChild(StringTable.get(26692)).getFloat(StringTable.get(26686)), arc.getInt(StringTable.get(25872)),
                        arc.hasKey(StringTable.get(26702)) ? arc.getFloat(StringTable.get(26702)) : 80.0f);
            }
        }
    }

    /**
     * Every matching child of the container is passed to resetNode; a request without the
     * container child makes getChild return null and the next call throws.
     */
    protected void processSubItems(Request request, BaseGameFrame frame) {
        Request container = request.getChild(StringTable.get(26627));
        Vector items = container.getChildren(StringTable.get(26585));
        Iterator it = items.iterator();
        while (it.hasNext()) {
            resetNode((Request) it.next(), frame);
        }
    }

    protected void resetNode(Request node, BaseGameFrame frame) {
        if (node == null || !node.hasChild(StringTable.get(26585))) {
            return;
        }
        node.getString(StringTable.get(178));
        node.getChild(StringTable.get(26223)).getString(StringTable.get(26213));
        node.getChild(StringTable.get(26234)).getString(StringTable.get(26213));
        node.readByte(StringTable.get(26601));
        node.readByte(StringTable.get(26614));
    }

    /**
     * With no frame, a new 347 by 196 dialog owned by the controller is made visible; with a
     * frame, the frame shows the message itself.
     */
    public void showMessage(Request request, BaseGameFrame frame) {
        String message = request.getString(StringTable.get(178));
        if (frame == null) {
            MessageDialog dialog = new MessageDialog(owner, 347, 196);
            dialog.showMessage(null, message);
            ((Window) dialog).setVisible(true);
        } else {
            frame.showDialog(null, message);
        }
    }

    /**
     * Needs a factory registered under the request's title; without one it logs and returns before
     * any frame is created or changed.
     */
    protected void createWindow(Request request) {
        logError(StringTable.get(26493));
        String title = request.getString(StringTable.get(25716));
        String caption = request.getString(StringTable.get(1344));
        BaseGameFrame frame = findPanel(title);
        Dimension size = getSize(request.getChild(StringTable.get(26502)));
        AbstractConnector factory = findFactory(title);
        if (factory == null) {
            logError(new StringBuffer(StringTable.get(26523)).append(title).append(StringTable.get(26549)).toString());
            return;
        }
        GameSession info = factory.getParentWindow();
        GameContext context = factory.getContext();
        // findFactory has just returned non-null, which it only does when getSession was non-null,
        // so these two session calls find a session as long as the owner's entry has not changed
        // in between.
        SocketClient connection = getSession().getConnection();
        Request sessionRequest = getSession().getRequest();
        // A new view is registered under the title and the session is added as its window
        // listener; an existing frame is reused as is, and both paths then go through the same
        // setUp and layout steps.
        if (frame == null) {
            frame = factory.createView(connection, this.showFlags, this.enableFlags);
            // The action holder is set only when the factory's parent window is an ActionHolder;
            // otherwise null is passed.
            frame.setActionHolder((info instanceof ActionHolder) ? (ActionHolder) info : null);
            registerPanel(title, frame);
            ((Window) frame).addWindowListener(getSession());
        } else {
            logError(StringTable.get(26558));
        }
        // setUp runs before the title and layout steps, so sprites are added to a frame that
        // already has its size, context and connection.
        frame.setUp(size, context, info, title, sessionRequest, connection);
        applyTitle(frame, title, caption);
        HashMap slots = buildItemMap(request, frame);
        processBlocks(request, frame, slots, 1);
        processTexts(request, frame);
        processPanels(request, frame, slots);
        processTexts(request, frame);
        ((Window) frame).setVisible(true);
    }

    /**
     * Builds the window title from a fixed prefix, the caption, a separator and the owner's name;
     * the title argument does not appear in the result.
     */
    protected void applyTitle(BaseGameFrame frame, String title, String caption) {
        ((Frame) frame).setTitle(new StringBuffer(StringTable.get(5954)).append(caption).append(StringTable.get(6720)).append(owner.getName()).toString());
    }

    protected boolean addItem(Request node, int spriteId, BaseGameFrame frame) {
        return addItemWithIndex(node, spriteId, 0, frame);
    }

    /**
     * Takes position, alpha, scale and rotation from the node's sprite child and applies them to
     * the given sprite id at the given index; returns false and changes nothing when that child is
     * missing.
     */
    protected boolean addItemWithIndex(Request node, int spriteId, int index, BaseGameFrame frame) {
        Request spriteNode = node.getChild(StringTable.get(26426));
        if (spriteNode == null) {
            logError(new StringBuffer(StringTable.get(26435)).append(node.getCommand()).toString());
            return false;
        }
        short x = spriteNode.getShort(StringTable.get(26468));
        short y = spriteNode.getShort(StringTable.get(26474));
        // Masking turns the signed byte into 0 to 255, so a stored byte of -1 becomes alpha 255
        // instead of -1.
        int alpha = spriteNode.getByte(StringTable.get(26096)) & 255;
        float scale = spriteNode.getFloat(StringTable.get(26480));
        float rotation = spriteNode.getFloat(StringTable.get(26486));
        frame.updateSprite(spriteId, index, x, y, alpha, scale, rotation, false);
        return true;
    }

    /**
     * Adds an image sprite with three image names and a text read from separate child nodes, then
     * places it using the header's sprite data; false means the node lacked the marker child and
     * nothing was added.
     */
    protected boolean addSubItem(Request node, BaseGameFrame frame, int group) {
        if (node == null || !node.hasChild(StringTable.get(26305))) {
            return false;
        }
        Request header = node.getChild(StringTable.get(26198));
        short id = header.getShort(StringTable.get(25838));
        short type = header.getShort(StringTable.get(25188));
        String image = node.getString(StringTable.get(1763));
        String secondImage = node.getChild(StringTable.get(26382)).getString(StringTable.get(1763));
        String thirdImage = node.getChild(StringTable.get(26394)).getString(StringTable.get(1763));
        String text = node.getChild(StringTable.get(26406)).getString(StringTable.get(26213));
        frame.addImageSprite(id, type, image, secondImage, thirdImage, text, group);
        addItem(header, id, frame);
        return true;
    }

    /**
     * Reads the id from the header child when present, otherwise from the node itself, so both
     * wrapped and flat nodes yield an id.
     */
    public int getNodeId(Request node) {
        Request header = node.getChild(StringTable.get(26198));
        if (header == null) {
            header = node;
        }
        return header.getShort(StringTable.get(25838));
    }

    // Returns the group whose member list contains the id, or -32769 if none does.
    protected int findKeyByValue(HashMap groups, int id) {
        // Keys are visited in HashMap order, so if one id appears in two groups either group may
        // be returned.
        Iterator it = groups.keySet().iterator();
        while (it.hasNext()) {
            Integer key = (Integer) it.next();
            Vector members = (Vector) groups.get(key);
            if (members == null) { continue; }
            Iterator memberIt = members.iterator();
            while (memberIt.hasNext()) {
                Short member = (Short) memberIt.next();
                if (member.intValue() == id) {
                    return key.intValue();
                }
            }
        }
        // -32769 is one below the smallest short, so it can never equal a real id read with
        // getShort and safely means no group.
        return -32769;
    }

    /**
     * Applies every item's index and sprite data to the primary id and to each extra id.
     */
    protected void processSet(Request node, BaseGameFrame frame) {
        if (node == null || !node.hasChild(StringTable.get(26312))) {
            return;
        }
        short id = node.getChild(StringTable.get(26330)).getShort(StringTable.get(25838));
        // The set removes duplicates: primary 5 with extras 5 and 7 gives {5, 7}, so each item
        // updates sprite 5 and sprite 7 once each, in no fixed order.
        HashSet ids = new HashSet();
        ids.add(new Integer(id));
        Request extra = node.getChild(StringTable.get(26345));
        if (extra != null) {
            Iterator it = extra.getChildren(StringTable.get(25838)).iterator();
            while (it.hasNext()) {
                short extraId = ((Short) it.next()).shortValue();
                ids.add(new Integer(extraId));
            }
        }
        Iterator items = node.getChildren(StringTable.get(26367)).iterator();
        while (items.hasNext()) {
            Request item = (Request) items.next();
            int index = item.getInt(StringTable.get(25872));
            Iterator idIt = ids.iterator();
            while (idIt.hasNext()) {
                Integer spriteId = (Integer) idIt.next();
                addItemWithIndex(item, spriteId.intValue(), index, frame);
            }
        }
    }

    /**
     * Each panel node gets the group whose member list holds its id, or -32769 when no group lists
     * it.
     */
    protected void processPanels(Request request, BaseGameFrame frame, HashMap slots) {
        Iterator i = request.getChildren(StringTable.get(26305)).iterator();
        while (i.hasNext()) {
            Request node = (Request) i.next();
            addSubItem(node, frame, findKeyByValue(slots, getNodeId(node)));
        }
    }

    protected Color parseColor(Request node) {
        return ColorParser.parse(node);
    }

    protected void processTexts(Request request, BaseGameFrame frame) {
        Iterator i = request.getChildren(StringTable.get(25776)).iterator();
        while (i.hasNext()) {
            processText((Request) i.next(), frame);
        }
    }

    /**
     * The mode is passed through unchanged to addBlock and on to addBadgeSprite for each block
     * node.
     */
    protected void processBlocks(Request request, BaseGameFrame frame, HashMap slots, int mode) {
        Iterator i = request.getChildren(StringTable.get(25765)).iterator();
        while (i.hasNext()) {
            Request node = (Request) i.next();
            addBlock(node, frame, findKeyByValue(slots, getNodeId(node)), mode);
        }
    }

    /**
     * Sets the sprite text for the node's own id; false means the node lacked the marker child and
     * nothing changed.
     */
    protected boolean processText(Request node, BaseGameFrame frame) {
        if (node == null || !node.hasChild(StringTable.get(25776))) {
            return false;
        }
        frame.setSpriteText(node.getShort(StringTable.get(25838)), node.getString(StringTable.get(178)));
        return true;
    }

    /**
     * Adds a colored badge sprite sized from the node's size child, then positions it with the
     * header's sprite data; alpha is masked to 0 to 255 as in addItemWithIndex.
     */
    protected boolean addBlock(Request node, BaseGameFrame frame, int group, int mode) {
        if (node == null || !node.hasChild(StringTable.get(25765))) {
            return false;
        }
        Request header = node.getChild(StringTable.get(26198));
        short id = header.getShort(StringTable.get(25838));
        short type = header.getShort(StringTable.get(25188));
        Request style = node.getChild(StringTable.get(26051));
        int alpha = style.getByte(StringTable.get(26096)) & 255;
        Color color = parseColor(style);
        Dimension size = getSize(node.getChild(StringTable.get(26290)));
        frame.addBadgeSprite(id, type, color, alpha, size.width, size.height, group, mode, false);
        addItem(header, id, frame);
        return true;
    }

    /**
     * Returns a map from group id (Integer) to a Vector of member ids (Short); nodes that
     * addItemGroup rejects are left out, so the map is empty when the frame is null.
     */
    protected HashMap buildItemMap(Request request, BaseGameFrame frame) {
        HashMap groups = new HashMap();
        Iterator i = request.getChildren(StringTable.get(26270)).iterator();
        while (i.hasNext()) {
            Vector members = new Vector();
            int id = addItemGroup((Request) i.next(), frame, members);
            if (id != -32769) {
                groups.put(Integer.valueOf(id), members);
            }
        }
        return groups;
    }

    /**
     * Fills the caller's Vector with the member ids and returns the group's own id, or -32769 when
     * the node lacks the marker child or the frame is null.
     */
    protected int addItemGroup(Request node, BaseGameFrame frame, Vector members) {
        if (node == null || !node.hasChild(StringTable.get(26270)) || frame == null) {
            return -32769;
        }
        Request header = node.getChild(StringTable.get(26198));
        short id = header.getShort(StringTable.get(25838));
        header.getShort(StringTable.get(25188));
        frame.ensureSprite(id);
        // The group sprite is first reset to the origin at alpha 255, scale 1.0 and rotation 0,
        // and addItem then overwrites these values with the header's sprite data when it has any.
        frame.updateSprite(id, 0, 0, 0, 255, 1.0f, 0.0f, false);
        addItem(header, id, frame);
        Request memberNode = node.getChild(StringTable.get(26276));
        if (memberNode == null || frame == null) {
            return id;
        }
        Iterator i = memberNode.getChildren(StringTable.get(25838)).iterator();
        while (i.hasNext()) {
            members.add((Short) i.next());
        }
        return id;
    }

    /**
     * Adds a toggle button at 0,0 with colors, size and label from the body child, plus on and off
     * texts from two other children.
     */
    protected boolean addButton(Request node, BaseGameFrame frame, int group) {
        if (node == null || !node.hasChild(StringTable.get(25807))) {
            return false;
        }
        Request body = node.getChild(StringTable.get(26177));
        String onText = node.getChild(StringTable.get(26223)).getString(StringTable.get(26213));
        String offText = node.getChild(StringTable.get(26234)).getString(StringTable.get(26213));
        // The selected state is true when readByte and getNumber, both reading the same key, give
        // the same byte.
        boolean selected = node.readByte(StringTable.get(26246)) == node.getNumber(StringTable.get(26246), StringTable.get(26262)).byteValue();
        Request header = body.getChild(StringTable.get(26198));
        short id = header.getShort(StringTable.get(25838));
        short type = header.getShort(StringTable.get(25188));
        String label = body.getString(StringTable.get(178));
        Color[] colors = ButtonModel.getColors(body);
        Dimension size = getSize(body);
        frame.addToggleButton(id, type, colors, 0, 0, size.width, size.height, selected, label, onText, offText, group);
        addItem(header, id, frame);
        return false;
    }

    /**
     * Adds a plain button at 0,0 whose label, colors and size come from the body child and whose
     * extra value string comes from the node itself.
     */
    protected boolean addCheckBox(Request node, BaseGameFrame frame, int group) {
        if (node == null || !node.hasChild(StringTable.get(25792))) {
            return false;
        }
        Request body = node.getChild(StringTable.get(26177));
        Request header = body.getChild(StringTable.get(26198));
        short id = header.getShort(StringTable.get(25838));
        short type = header.getShort(StringTable.get(25188));
        String label = body.getString(StringTable.get(178));
        Color[] colors = ButtonModel.getColors(body);
        String value = node.getString(StringTable.get(26213));
        Dimension size = getSize(body);
        frame.addButton(id, type, colors, 0, 0, size.width, size.height, label, value, group);
        addItem(header, id, frame);
        return true;
    }

    /**
     * Reads width and height from the size child; when it is missing it logs and returns a default
     * 400 by 500, so callers always get a non-null Dimension.
     */
    protected Dimension getSize(Request node) {
        Request sizeNode = node.getChild(StringTable.get(26120));
        if (sizeNode == null) {
            logError(new StringBuffer(StringTable.get(26131)).append(node.getCommand()).toString());
            return new Dimension(400, 500);
        }
        short width = sizeNode.getShort(StringTable.get(26006));
        short height = sizeNode.getShort(StringTable.get(26170));
        return new Dimension(width, height);
    }

    private final boolean closeWindow(Request request, BaseGameFrame frame) {
        if (!request.hasChild(StringTable.get(26104))) {
            Request child = request.getChild(StringTable.get(26104));
            if (child == null || !child.hasChild(StringTable.get(26104))) {
                return false;
            }
        }
        frame.hideAll();
        frame.addDefaultButtons();
        return true;
    }

    protected void processMargins(Request request, BaseGameFrame frame) {
        Request margins = request.getChild(StringTable.get(25963));
        if (margins == null) {
            logError(new StringBuffer(StringTable.get(25976)).append(request.getCommand()).toString());
            return;
        }
        margins.getShort(StringTable.get(26006));
        parseColor(margins.getChild(StringTable.get(26012)));
        Request first = margins.getChild(StringTable.get(26024)).getChild(StringTable.get(26051));
        Request second = margins.getChild(StringTable.get(26069)).getChild(StringTable.get(26051));
        first.getByte(StringTable.get(26096));
        parseColor(first);
        second.getByte(StringTable.get(26096));
        parseColor(second);
    }

    /**
     * Accepts either a node that carries the line key itself or its parent, and passes the node's
     * id, an int and a double to the frame.
     */
    protected void processLine(Request request, BaseGameFrame frame) {
        Request line = request.hasChild(StringTable.get(25884)) ? request : request.getChild(StringTable.get(25884));
        if (line == null) {
            logError(new StringBuffer(StringTable.get(25909)).append(request.getCommand()).toString());
            return;
        }
        frame.setDelay(getNodeId(line), line.getInt(StringTable.get(25872)), line.getDouble(StringTable.get(25940)));
    }

    /**
     * Reads the sound child the same way buildLayout does but calls playSound instead of playLoop;
     * it returns early only when neither the request nor its child carries the header key.
     */
    protected void processHeader(BaseGameFrame frame, Request request) {
        Request header = request.hasChild(StringTable.get(25824)) ? request : request.getChild(StringTable.get(25824));
        if (header == null) { return; }
        Request sound = header.getChild(StringTable.get(15855));
        if (sound.hasChild(StringTable.get(15855))) {
            short id = sound.getShort(StringTable.get(25838));
            String name = sound.getString(StringTable.get(25851));
            Request loopNode = sound.getChild(StringTable.get(25860));
            int loops = 0;
            if (loopNode != null) {
                loops = loopNode.getInt(StringTable.get(25872));
            }
            if (frame != null) {
                frame.playSound(id, name, loops);
            }
        }
    }

    /**
     * Returns null for a null request, which findPanel and findFactory in turn treat as not found.
     */
    public String getTitle(Request request) {
        if (request == null) {
            return null;
        }
        return request.getString(StringTable.get(25716));
    }

    /**
     * Clears the frame's selection before adding anything, then adds blocks, texts, checkboxes and
     * buttons in that order, and finally calls resetPanel.
     */
    private final void processTree(Request request, BaseGameFrame frame) {
        frame.clearSelection();
        Iterator i1 = request.getChildren(StringTable.get(25765)).iterator();
        while (i1.hasNext()) {
            // Tree blocks and controls all use the fixed group 32775, and blocks use mode 2,
            // instead of looking up a group map.
            addBlock((Request) i1.next(), frame, 32775, 2);
        }
        Iterator i2 = request.getChildren(StringTable.get(25776)).iterator();
        while (i2.hasNext()) {
            processText((Request) i2.next(), frame);
        }
        Iterator i3 = request.getChildren(StringTable.get(25792)).iterator();
        while (i3.hasNext()) {
            addCheckBox((Request) i3.next(), frame, 32775);
        }
        Iterator i4 = request.getChildren(StringTable.get(25807)).iterator();
        while (i4.hasNext()) {
            addButton((Request) i4.next(), frame, 32775);
        }
        frame.resetPanel();
    }

    /**
     * The body is empty, so every message passed here is dropped unless a subclass overrides this
     * protected method.
     */
    protected void logError(String s) {
    }

    // The names the card handler (007) uses.

    protected boolean reject(Request request) {
        // Passes the request straight to handleCommand and returns its result.
        return handleCommand(request);
    }

    /**
     * Delegates to addSubItem with the same node, frame and group.
     */
    protected boolean placeCard(Request node, BaseGameFrame frame, int group) {
        return addSubItem(node, frame, group);
    }
}
