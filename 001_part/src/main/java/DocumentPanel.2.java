import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class DocumentPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, SetHandler, PropertyChangeListener {

    private static final Object lock = StringTable.get(25585);
    public TextPanel scrollModel = null;
    public DynamicCanvas canvas = null;
    private ImageWrapper selection = null;
    private Blinker model;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private int zoomLevel = 0;
    private ImageWrapper focusNode = null;
    private String label = null;
    private String subLabel = null;
    private boolean dirty = false;
    private Rectangle dirtyBounds = null;
    private Rectangle lastBounds = null;
    private boolean painted = false;
    private boolean highlighted = false;
    private short activeAreaId = -1;
    public Color highlightColor = null;
    public int highlightMode = 0;
    private String styleName;
    private Color baseColor;
    private int baseSize;
    public Color selectionColor = null;
    private Color gridColor = new Color(210, 210, 210);
    private int selectedIndex = -1;
    private static Toolkit toolkit = Toolkit.getDefaultToolkit();
    private static final String signature = buildSignature();
    private ClientApplet controller2 = null;
    private Frame ownerFrame = null;
    private FocusTarget focusTarget;
    public boolean clickable = false;
    private boolean manualScroll = false;
    private boolean autoScroll = true;
    public volatile boolean needsRepaint = true;
    private int firstLine = 0;
    private int lineStep = 1;
    private int displayMode = 0;
    public String marker = null;
    private Hashtable areaTable;
    private Vector areaRects;
    private int[] areaIds;
    private String caption;
    private AppFrame ownerWindow;
    private String selectionText = null;
    int cursorType = 0;
    int mouseX = 0;
    int mouseY = 0;
    int lastMouseX = 0;
    int lastMouseY = 0;
    boolean mouseDown = false;
    private volatile boolean dragging2 = false;
    private volatile boolean dragStarted = false;
    private volatile boolean pendingFlag = false;
    private boolean clickUnhandled = false;
    private boolean leftButton = true;
    private String tooltipKey;
    private boolean visibleFlag = true;
    public static final Font defaultFont = new Font(StringDecoder.decode(12537), Font.PLAIN, 1);
    private static Hashtable globalCache = new Hashtable<>();
    static CachedFont fontFactory = ClientApplet.getCachedFont(StringDecoder.decode(149));
    private String prefix;
    private String suffix;
    private KeyNormalizer eventSink = null;

    public String getText() {
        return ((this.selectionText == null) ? StringDecoder.decode(936) : this.selectionText);
    }

    public void setColors(Color selectionColor, Color background) {
        this.selectionColor = selectionColor;
        this.setBaseBackground(background);

        this.displayMode = 9;
    }

    public Color setSelection(String text, ImageWrapper image, int mode) {
        if (mode < 0) {
            mode = this.displayMode;
        }
        Color color = null;
        this.selection = image;
        this.selectionText = text;
        this.displayMode = mode;
        this.firstLine = 0;
        this.lineStep = 1;
        // modes 9 and 10 take their color from the last six characters of the name
        if (((mode & 0xf) == 9 || (mode & 0xf) == 10) && text != null) {
            String name = text.toLowerCase();
            if (name.endsWith(StringDecoder.decode(936))) {
                name = name.substring(0, name.length() - 1);
            }
            if (name.endsWith(StringDecoder.decode(13393))
                    || (name.endsWith(StringDecoder.decode(13398)) || (name.endsWith(StringDecoder.decode(12639)) || name.endsWith(StringDecoder.decode(24537))))) {
                name = name.substring(0, name.length() - 4);
            }
            if (name.length() >= 6) {
                this.selectionColor = ClientApplet.parseHexColor(name.substring(name.length() - 6));
                if (this.selectionColor != null) {
                    color = this.selectionColor;
                }
            }
        }
        this.needsRepaint = true;
        this.canvas.repaint();
        return color;
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
        ClientApplet.RepaintBatcher.FAST.enqueue(this.canvas);
    }

    public void mouseExited(MouseEvent e) {
        setHovered(false);

        clearSelection();
        if (caption != null) {
            controller2.dialogHandler.hideTooltip(caption);
        }
        changeCursorForAnchor();
    }

    public void setBounds(Rectangle rectangle) {
        Rectangle bounds = getBounds();
        super.setBounds(rectangle);
        this.canvas.setBounds(new Rectangle(rectangle.getSize()));
        this.changeSupport.firePropertyChange(StringDecoder.decode(661), bounds, rectangle);
    }

    public void mouseClicked(MouseEvent e) {
        if (this.clickable) {
            if (this.marker != null && this.controller2 != null)
                this.controller2.showPage(this.marker, StringDecoder.decode(25547));
        }
    }

    public void mousePressed(MouseEvent e) {
        mouseDown = true;
        this.lastMouseX = e.getX();
        this.lastMouseY = e.getY();
        this.clickUnhandled = false;
        final int modifiers = e.getModifiers();
        final boolean shiftDown = (modifiers & 1) != 0;
        final boolean altDown = (modifiers & 8) != 0;
        final boolean ctrlDown = (modifiers & 2) != 0;
        final boolean button1Down = (modifiers & 0x10) != 0;

        // alt- or shift-click with the first button runs a command instead of a normal click
        if (!altDown && !shiftDown || !button1Down) {
            final int x = e.getX();
            final int y = e.getY() + this.canvas.getPageIndex();

            this.leftButton = button1Down;
            this.canvas.repaint();

            this.clickUnhandled = !this.canvas.loadPages(x, y, button1Down, shiftDown, ctrlDown, altDown);
        } else if (this.controller2 != null) {
            String method = StringDecoder.decode(20003);
            if (altDown) {
                method = StringDecoder.decode(20244);
            } else if (e.getClickCount() >= 2) {
                method = StringDecoder.decode(20301);
            }
            ClientApplet.dispatchCommand(this.controller2, null, null, this, method, false, altDown, shiftDown, ctrlDown);
        }
    }

    public void mouseReleased(MouseEvent e) {
        mouseDown = false;
        this.dragStarted = false;
        this.dragging2 = false;
        this.canvas.repaint();

        if (this.clickUnhandled) {
            if (this.leftButton) {
                this.canvas.requestFocus();
            } else {
                if (this.focusTarget != null) {
                    this.focusTarget.refresh();
                } else if ((this.ownerFrame != null) && (this.controller2 != null)) {
                    this.controller2.setFocusTarget((Component) this.ownerFrame);
                }
            }
            this.clickUnhandled = false;
        }
    }

    public void mouseDragged(MouseEvent e) {
        this.clickUnhandled = false;

        if (this.dragging2) {
            scrollBy(this.lastMouseY - e.getY());
        }
        this.lastMouseX = e.getX();
        this.lastMouseY = e.getY();

        updateMouse(e);
    }

    private final void updateMouse(MouseEvent e) {
        this.mouseX = e.getX();
        this.mouseY = e.getY();
        changeCursorForAnchor();
    }

    private final void changeCursorForAnchor() {
        Set hovered = new HashSet<>();
        int areaId = 0;
        int cursor = 0;
        Rectangle area = null;
        try {
            for (int index = 0; index < areaRects.size(); index++) {
                Rectangle bounds = (Rectangle) areaRects.elementAt(index);
                if (bounds.inside(mouseX, mouseY)) {
                    int id = areaIds[index];
                    hovered.add(new Integer(id));
                    int anchorCursor = -1;
                    if (bounds instanceof AnchorBounds) {
                        anchorCursor = ((AnchorBounds) bounds).getCursorType();
                    }
                    if (anchorCursor != -1) {
                        cursor = anchorCursor;
                    } else {
                        // Cursor.HAND_CURSOR
                        cursor = 12;
                    }
                    area = bounds;
                    areaId = id;
                }
            }
        } catch (Exception ex) {
        }
        boolean changed = canvas != null && !sameSet(DynamicCanvas.getHoverAreas(canvas), hovered);
        if (changed || hovered.isEmpty() && tooltipKey != null) {
            if (tooltipKey != null) {
                controller2.dialogHandler.hideTooltip(tooltipKey);
                tooltipKey = null;
            }
            if (!hovered.isEmpty() && area instanceof AnchorBounds) {
                AnchorBounds anchor = (AnchorBounds) area;
                if (anchor.hasTooltip()) {
                    String text = linkTextOf(anchor.getSpec());
                    if (text != null) {
                        tooltipKey = String.valueOf(text) + '|' + hashCode() + '|' + areaId;
                        Rectangle tooltipBounds = mergeAreaBounds(area, areaId);
                        AppFrame window = ownerWindow != null ? ownerWindow : ownerFrame instanceof AppFrame ? (AppFrame) ownerFrame : null;
                        if (window != null) {
                            int row = anchor.getTableRow();
                            if (row >= 0) {
                                DynamicCanvas.CellTable.scrollToRow(DynamicCanvas.getFocusedTable(canvas), row, 2);
                            }
                            controller2.dialogHandler.showTooltip(text, tooltipKey, this, window, tooltipBounds, getTooltipStyle());
                        }
                    }
                }
            }
        }
        if (changed) {
            try {
                DynamicCanvas.getCursorComponent(canvas).setCursor(Cursor.getPredefinedCursor(cursor));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isHoverArea(activeAreaId) || areaId == activeAreaId) {
                needsRepaint = true;
            }
            DynamicCanvas.setHoverAreas(canvas, hovered);
            canvas.repaint();
        }
    }

    private final boolean isHoverArea(int areaId) {
        return DynamicCanvas.getHoverAreas(canvas).contains(areaId);
    }

    private final boolean sameSet(Set first, Set second) {
        if (first.size() == second.size() && first.containsAll(second)) {
            return true;
        }
        return false;
    }

    // joins all rectangles of one area that share its line, in parent coordinates
    private final Rectangle mergeAreaBounds(Rectangle area, int areaId) {
        Rectangle merged = new Rectangle(area);
        try {
            for (int index = areaRects.size() - 1; index >= 0; index--) {
                Rectangle bounds = (Rectangle) areaRects.elementAt(index);
                if (areaIds[index] == areaId && overlapsVertically(merged, bounds)) {
                    merged.add(bounds);
                }
            }
        } catch (Exception ex) {
        }
        return toParentCoordinates(merged);
    }

    private final boolean overlapsVertically(Rectangle first, Rectangle second) {
        if (first.y == second.y && first.height == second.height || (first.y < second.y
                && first.y + first.height > second.y + second.height
                || first.y > second.y && first.y + first.height < second.y + second.height)) {
            return true;
        }
        return false;
    }

    private final String linkTextOf(String spec) {
        String text = null;
        if (spec != null) {
            String[] parts = splitSpec(spec, true);
            if (parts != null && parts.length >= 2) {
                text = linkTextFromTarget(parts[1]);
                if (text == null && parts.length >= 3) {
                    text = linkTextFromTarget(parts[2]);
                }
            }
        }
        return text;
    }

    private final String linkTextFromTarget(String target) {
        if (target != null && target.startsWith(StringDecoder.decode(4770))) {
            return decodeText(target.substring(3));
        }
        if (target != null && target.startsWith(StringDecoder.decode(25535))) {
            return decodeText(target.substring(4));
        }
        if (target != null && target.startsWith(StringDecoder.decode(25540))) {
            return decodeText(target.substring(6));
        }
        return null;
    }

    private final Rectangle toParentCoordinates(Rectangle rectangle) {
        Rectangle bounds = getBounds();
        Rectangle result = new Rectangle();
        result.x = rectangle.x + bounds.x;
        result.y = rectangle.y + bounds.y;
        result.width = rectangle.width;
        result.height = rectangle.height;
        return result;
    }

    public void mouseMoved(MouseEvent e) {
        updateMouse(e);
        if (caption != null) {
            controller2.dialogHandler.showTooltip(null, caption, this, null, null, null);
        }
    }

    public void keyTyped(KeyEvent e) {
        dispatchKey(e);
    }

    public void keyReleased(KeyEvent e) {
        dispatchKey(e);

        DynamicCanvas.getFocusedTable(this.canvas).scrollToSelection();
    }

    public void keyPressed(KeyEvent e) {
        if (!dispatchKey(e)) {
            int newY = this.canvas.getPageIndex();
            final int linesPerPage = this.scrollModel.getVisibleAmount();
            final int yContentLines = this.scrollModel.getMaximum();
            final int verticalUnitIncrement = 18;

            switch (e.getKeyCode()) {
                case KeyEvent.VK_PAGE_UP:
                    newY -= linesPerPage;
                    this.manualScroll = false;
                    break;
                case KeyEvent.VK_PAGE_DOWN:
                    newY += linesPerPage;
                    this.manualScroll = false;
                    break;
                case KeyEvent.VK_UP:
                    newY -= verticalUnitIncrement;
                    this.manualScroll = false;
                    break;
                case KeyEvent.VK_DOWN:
                    newY += verticalUnitIncrement;
                    this.manualScroll = false;
                    break;
                default:
                    break;
            }

            if (newY < 0) {
                newY = 0;
            }
            if (newY > yContentLines - linesPerPage) {
                newY = yContentLines - linesPerPage;
            }

            this.scrollModel.setValue(newY);

            this.canvas.setPageIndex(newY);

            if (newY == yContentLines - linesPerPage) {
                this.setAutoScroll(true);
            } else {
                this.setAutoScroll(false);
            }

            this.canvas.repaint();
        }
    }

    private final boolean dispatchKey(final KeyEvent e) {
        handleTab(e);

        if (this.selectedIndex >= 0) {
            final TextBox box = DynamicCanvas.getButtonOf(this.canvas, this.selectedIndex);

            if (box != null) {
                switch (e.getID()) {
                    case KeyEvent.KEY_TYPED:
                        box.keyTyped(e);
                        break;
                    case KeyEvent.KEY_PRESSED:
                        box.keyPressed(e);
                        break;
                    case KeyEvent.KEY_RELEASED:
                        box.keyReleased(e);
                        break;
                    default:
                        return false;
                }

                return true;
            }
        }

        return false;
    }

    private final void handleTab(final KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB && (!e.isAltDown() && !e.isControlDown())) {
            this.canvas.moveFocus(e.isShiftDown());
        }
    }

    public void componentResized(ComponentEvent e) {
        updateScrollbar2();

        this.canvas.repaint();
    }

    public void updateScrollbar2() {
        int totalHeight = this.scrollModel.getMaximum();
        int visibleY2 = this.scrollModel.getVisibleAmount();
        int pageIndex2 = this.scrollModel.getValue();
        int contentHeight = this.canvas.getHeight2();
        int panelHeight = this.getSize().height;

        int newY = 0;

        if (totalHeight != visibleY2) {
            newY = (pageIndex2 * (contentHeight - panelHeight) / (totalHeight - visibleY2));
        }

        if (autoScroll) {
            newY = contentHeight - panelHeight;
            if (newY < 0) {
                newY = 0;
            }
        }

        this.canvas.setPageIndex(newY);

        this.scrollModel.setValues(newY, panelHeight, 0, contentHeight);

        this.scrollModel.setBlockIncrement(this.scrollModel.getVisibleAmount());

        if (newY != contentHeight - panelHeight && panelHeight <= contentHeight) {
            setAutoScroll(false);
        } else {
            setAutoScroll(true);
        }
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        visibleFlag = true;
        scrollTo(this.scrollModel.getValue());
    }

    public void scrollBy(int amount) {
        if (amount != 0) {
            scrollTo(this.canvas.getPageIndex() + amount);
        }
    }

    public void resetItems() {
        Enumeration elements = DynamicCanvas.getControlsOf(this.canvas).elements();

        while (elements.hasMoreElements()) {
            final DynamicCanvas.CellTable table = (DynamicCanvas.CellTable) elements.nextElement();

            table.setTopLine(1000000000);
            DynamicCanvas.CellTable.applyScroll(table, table.totalHeight());
        }

        this.canvas.repaint();
    }

    public void scrollTo(int offset) {
        this.manualScroll = false;

        this.canvas.setPageIndex(offset);

        if (offset >= this.scrollModel.getMaximum() - this.scrollModel.getVisibleAmount()) {
            this.setAutoScroll(true);
        } else {
            this.setAutoScroll(false);
        }

        this.canvas.repaint();
    }

    public void requestScroll() {
        pendingFlag = true;
    }

    // cached per font: metrics, height and descent
    public static Object[] getFontInfo(Font font) {
        Object[] info = (Object[]) globalCache.get(font);

        if (info == null) {
            toolkit.getFontMetrics(defaultFont);

            FontMetrics fm = toolkit.getFontMetrics(font);
            int height = fm.getHeight();
            int descent = fm.getDescent();

            info = new Object[3];
            info[0] = fm;
            info[1] = new Integer(height);
            info[2] = new Integer(descent);

            globalCache.put(font, info);
        }

        return info;
    }

    public static FontMetrics getMetrics(Font font) {
        return (FontMetrics) getFontInfo(font)[0];
    }

    public static String truncateText(String text, int width, Font font, String truncateString) {
        FontMetrics fm = (FontMetrics) getFontInfo(font)[0];
        String result;

        if (fm.stringWidth(text) > width) {
            int w = fm.stringWidth(truncateString);
            int i;

            for (i = 0; w < width && i < text.length();) {
                w += fm.charWidth(text.charAt(i++));
            }

            result = (text.substring(0, i) + truncateString);
        } else {
            result = text;
        }
        return result;
    }

    public static String[] limitLines(String text, int width, Font font, FontMetrics fontMetrics, int maxLines, String truncateString) {
        String[] result = wrapText(text, width, fontMetrics);

        if (result.length > maxLines) {
            String[] s = new String[maxLines];

            for (int i = 0; i < maxLines; i++) {
                s[i] = result[i];

                if (i == maxLines - 1) {
                    int lineWidth = width - 5;
                    s[i] = truncateText(s[i], lineWidth, font, truncateString);
                }
            }
            return s;
        } else {
            return result;
        }
    }

    public static String[] wrapText(String s, int maxWidth, FontMetrics fm) {
        if (s == null) {
            return new String[0];
        }

        Vector result = new Vector<>();

        StringBuffer line = new StringBuffer();
        char c = ' ';

        String[] words = ClientApplet.split(s, c);
        int spaceWidth = fm.stringWidth(String.valueOf(c));
        int lineStart = 0;
        int lineWidth = 0;
        int w = 0;
        int gap = spaceWidth;

        for (int i = 0; i < words.length; i++) {
            // the last word has no trailing space unless the text ends with one
            if (i == words.length - 1 && !s.endsWith(String.valueOf(c))) {
                gap = 0;
            }

            w = (fm.stringWidth(words[i]) + gap);

            // split a word that is wider than the line
            if (w > maxWidth) {
                int breakpoint = words[i].length() - 1;
                int w0 = Integer.MAX_VALUE;

                while (breakpoint >= 0 && w0 > maxWidth) {
                    w0 = fm.stringWidth(words[i].substring(0, breakpoint));
                    breakpoint = breakpoint - 1;
                }

                if (breakpoint > 0) {
                    String[] newWords = new String[words.length + 1];

                    for (int j = 0; j < i; j++) {
                        newWords[j] = words[j];
                    }
                    newWords[i] = words[i].substring(0, breakpoint);
                    newWords[i + 1] = words[i].substring(breakpoint);

                    if (i + 1 < words.length) {
                        for (int j = i + 1; j < words.length; j++) {
                            newWords[j + 1] = words[j];
                        }
                    }
                    i--;
                    words = newWords;
                    continue;
                }
            }

            lineWidth = lineWidth + w;

            if (lineWidth > maxWidth) {
                // the line is full: flush the words before this one
                for (int j = lineStart; j < i; j++) {
                    line.append(words[j]).append(c);
                    lineStart++;
                }
                result.add(line.toString());
                lineWidth = w;
                line.delete(0, line.length());
            }
        }

        for (int j = lineStart; j < words.length; j++) {
            line.append(words[j]).append(c);
            lineStart++;
        }

        result.add(line.toString());

        String[] resultArray = new String[result.size()];

        for (int j = 0; j < result.size(); j++) {
            resultArray[j] = result.elementAt(j).toString();
        }
        return resultArray;
    }

    public static Font getStyledFont(boolean bold, boolean italic, int size) {
        return fontFactory.a(bold, italic, size);
    }

    public static Font getStyledFontByFlags(int bold, int italic, int size) {
        return getStyledFont(bold != 0, italic != 0, size);
    }

    public static Color parseColorNode(ConfigNode node) {
        node = node.getChild((Object) StringDecoder.decode(25514));
        int red = node.getInt(StringDecoder.decode(25520)) & 0xff;
        int green = node.getInt(StringDecoder.decode(25524)) & 0xff;
        int blue = node.getInt(StringDecoder.decode(25530)) & 0xff;
        return parseColor(red + StringDecoder.decode(2254) + green + StringDecoder.decode(2254) + blue);
    }

    public static Color colorFromName(String name) {
        char c = name.charAt(0);

        switch (c) {
            case 'N':
                return parseColor(StringDecoder.decode(25497));
            case 'E':
                return parseColor(StringDecoder.decode(25506));
            case '[':
                // bracketed form: [r,g,b]
                if (name.length() < 3)
                    return null;
                return parseColor(name.substring(1, name.length() - 1));
            case 'M':
                return Color.magenta;
            case 'C':
                return Color.cyan;
            case 'Y':
                return Color.yellow;
            case 'R':
                return Color.red;
            case 'G':
                return Color.green;
            case 'B':
                return Color.blue;
            case 'O':
                return Color.orange;
            case 'P':
                return Color.pink;
            case 'W':
                return Color.white;
            case 'L':
                return Color.lightGray;
            case 'D':
                return Color.darkGray;
            case 'A':
                return Color.gray;
            case 'K':
                return Color.black;
            default:
                break;
        }
        return null;
    }

    public static Color parseColor(String text) {
        // try the cache first
        Color color = (Color) globalCache.get(StringDecoder.decode(14020) + text);

        if (color == null) {
            // three-character form: each character is one component value
            String originalColor = null;

            if (text.length() == 3) {
                StringBuffer color1 = new StringBuffer(12);

                for (int i = 0; i < 3; i++) {
                    char c = text.charAt(i);
                    // \u0001 stands for a zero component
                    if (c == 1) {
                        c = 0;
                    }
                    color1.append((int) c);
                    if (i != 2) {
                        color1.append(StringDecoder.decode(2254));
                    }
                }

                originalColor = text;
                text = color1.toString();

                // try the cache again with this new color string
                color = (Color) globalCache.get(StringDecoder.decode(14020) + text);
            }

            // cache failure, so need to parse that string
            if (color == null) {
                try {
                    StringTokenizer st = new StringTokenizer(text, StringDecoder.decode(2254));

                    int red = Integer.parseInt(st.nextToken());
                    int green = Integer.parseInt(st.nextToken());
                    int blue = Integer.parseInt(st.nextToken());
                    int alpha = 255;

                    if (!ClientApplet.alphaDisabled && st.hasMoreTokens()) {
                        alpha = Integer.parseInt(st.nextToken());
                    }

                    // values out of range
                    if (red < 0 || green < 0 || blue < 0 || alpha < 0 || red > 255 || green > 255 || blue > 255 || alpha > 255) {
                        return null;
                    }

                    // values that don't conform to the standard form
                    if (!text.equals(red + "," + green + "," + blue)
                            && !text.equals(red + "," + green + "," + blue + "," + alpha)) {
                        return null;
                    }

                    if (alpha < 255) {
                        color = new Color(red, green, blue, alpha);
                    } else {
                        color = new Color(red, green, blue);
                    }
                } catch (Exception ex) {
                    return null;
                }

                globalCache.put(StringDecoder.decode(14020) + text, color);
            }
            if (originalColor != null) {
                globalCache.put(StringDecoder.decode(14020) + originalColor, color);
            }
        }

        return color;
    }

    public void setAffixes(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public void setEventSink(KeyNormalizer hook) {
        this.eventSink = hook;
    }

    public void appendText(String str) {
        if (this.prefix != null) {
            this.addText(this.prefix + str + this.suffix, true, false);
        } else {
            this.showText(str);
        }
    }

    public void showText(String text) {
        this.addText(text, true, true);
    }
}
