package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, SetHandler, PropertyChangeListener {
    private static final Object classKey = StringTable.get(25585);
    public ContentView controller = null;
    public LayoutCanvas canvas = null;
    private ImageWrapper selection = null;
    private Blinker model;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private int mode = 0; // the current mode
    private ImageWrapper hoverNode = null;
    private ImageWrapper focusNode = null;
    private String label = null;
    private String cachedText = null;
    private boolean dirty = false;
    private Rectangle clipBounds = null;
    private Rectangle bounds = null;
    private boolean dragging3 = false;
    private boolean armed = false;
    private String pendingUrl2 = null;
    private short activeRegion = -1;
    public Color highlightColor = null;
    public int zoomLevel = 0;
    private String label2;
    private Color highlightColor2;
    private int anchorX;
    private int anchorY;
    private int lineHeight2;
    /*** COLOR DEFINITIONS ***/
    private Color defaultBackground = new Color(192, 192, 192);
    private Color background = this.defaultBackground;
    private Color background2;
    private Color altBackground;
    public Color selectionColor = null;
    public Color textColor = Color.white;
    private Color selectionColor2 = new Color(49, 106, 197);
    private Color activeColor = Color.white;
    private Color accentColor = new Color(28, 81, 128);
    private Color okColor = new Color(33, 161, 33);
    private Color gridColor = new Color(210, 210, 210);
    private Color whiteColor = new Color(255, 255, 255);
    private int selectedIndex = -1;
    public String baseHref = StringDecoder.decode(6788);
    public String fontStyleName = StringDecoder.decode(6790);
    public String hintText = StringDecoder.decode(6792);
    private int alphaPercent = 0;
    private Color alphaColor = null;
    private int hoverIndex = -1;
    private int offsetX = 0;
    private int zoom = 1;
    private static Toolkit toolkit = Toolkit.getDefaultToolkit();
    /**
     * Initial capacity of a cell table's text buffer
     */
    public int maxChars = 20000;
    // String resources
    private static final String defaultEncoding = emptyString();
    private static final String attrName = emptyString();
    private static final Color black = new Color(0, 0, 0);
    private static final String classAttr = emptyString();
    private static final String emptyFooter = emptyString();
    private static final String emptySeparator = emptyString();
    private static final String emptyTag = emptyString();
    private static final String emptyOpen = emptyString();
    private static final String closeTag = emptyString();
    private static final String emptyQuote = emptyString();
    private static final String emptyEscape = emptyString();
    public static final String emptyNewline = emptyString();
    private static final String customColorTag = emptyString();
    private static final String emptyKeyA = emptyString();
    private static final String alignAttr = emptyString();
    private static final String emptyStringBa = emptyString();
    private static final String emptyStringBb = emptyString();
    private static final String colorAttr = emptyString();
    private static final String emptyStringBd = emptyString();
    private static final String emptyStringBe = emptyString();
    private static final String emptyStringBf = emptyString();
    private static final String emptyStringBg = emptyString();
    private static final String emptyStringBh = emptyString();
    private static final String emptyStringBi = emptyString();
    private static final String emptyStringBj = emptyString();
    private static final String emptyStringBk = emptyString();
    private static final String emptyStringBl = emptyString();
    private static final String emptyStringBm = emptyString();
    private static final String emptyStringBn = emptyString();
    // Markers embedded in cell text; they are stripped and their positions remembered.
    public static final String ctrlSeqOne = new StringBuilder().append('\0').append('\ue100').toString();
    public static final String ctrlSeqTwo = new StringBuilder().append('\0').append('\ue199').toString();
    public static final String ctrlSeqThree = new StringBuilder().append('\0').append('\ue150').toString();
    public static final String breakTag = emptyString();
    private Color blueColor = Color.blue;
    private AppController controller2 = null;
    private Frame ownerFrame = null;
    private TextPanel focusTarget;
    private TextPanel controller3;
    public Component anchorComponent = null;
    private Object owner = this;
    private ActionListener actionTarget;
    /** Switches the room the view stands in between its chat and log views (a game window's label buttons). */
    public final ViewSwitch status = new ViewSwitch();
    private ActionListener actionListener;
    private ActionEvent actionEventA;
    private ActionEvent actionEventB;
    private Object monitor = new Object();
    public boolean autoScroll2 = false;
    private int fixedWidth = -1;
    private int fixedHeight = -1;
    private boolean heightLocked = false;
    private boolean panelShown = false;
    private boolean manualScroll = false;
    private long lastTime;
    private boolean autoScroll2_2 = true;
    private boolean dragging = false;
    private boolean flagCb = false;
    private int stepSize = 40;
    private boolean dirtyFlag = false;
    public volatile boolean needsRepaint = true;
    private boolean checked;
    private volatile boolean enabledFlag = true;
    private volatile UpdateThread painter;
    private int leftInset = 0;
    private int lineSpan = 1;
    private final int maxBufferSize = 65536;
    private int lineOffset = 0;
    public String cursorName = null;
    public Font font = new Font(StringDecoder.decode(12537), 0, 12); // current font
    private Hashtable dataMap = new Hashtable<>();
    private Hashtable imageCache;
    private Hashtable anchorTargets;
    private Vector listeners;
    private Vector markSegments;
    private Hashtable attributeTable;
    private int[] lineStarts;
    private int[] lineEnds;
    private boolean frozen = false;
    private boolean flagCx;
    private boolean compactMode = false;
    private boolean alternateColors;
    private String caption;
    private AppFrame ownerWindow;
    private LayoutHost hostCallbacks;
    private LayoutHost context;
    private String hint = StringDecoder.decode(25576);
    public String sessionId;
    private String lastSource;
    private Hashtable bookmarks = new Hashtable<>();
    private EventHandler2 eventHandler;
    private SkinBorder decoder;
    private boolean hidden = false;
    private int flagBits;
    private static boolean nativeHookEnabled = true;
    private boolean tiling;
    private static long lastCallTime = -1L;
    private static String lastCallKey = "";
    private static int lastCallValue = -1;
    private int frameIndex = 0;
    private int scrollIndex = 0;
    public long startTime = -1L;
    public long endTime = -1L;
    private String selectionText = null;
    int indexDk = 0;
    int scrollY = 0;
    int mouseX = 0;
    int mouseY = 0;
    int lastMouseX = 0;
    int lastMouseY = 0;
    boolean mouseDown = false;
    private boolean hovered;
    private volatile boolean dragging2 = false;
    private volatile boolean dragStarted = false;
    private volatile boolean pendingFlag = false;
    private boolean loadingFlag = false;
    private boolean ctrlDown = true;
    private String pendingUrl;
    private boolean visibleFlag = true;
    public static final Font defaultFont = new Font(StringDecoder.decode(12537), 0, 1);
    private Color baseColor = Color.black;
    private Color defaultForeground = baseColor;
    public int lineHeight = 16;
    public int cellPadding = 4;
    private static Hashtable globalCache = new Hashtable<>();
    static CachedFont fontFactory = AppController.getCachedFont(StringDecoder.decode(149));
    private short fontSizeDelta = 0;
    private short fontScale = 1;
    private String lastMessage;
    private String pendingMessage;
    private Vector itemList = new Vector<>();
    private boolean flagEb = false;
    private KeyNormalizer eventSink = null;
    private Boolean lastResult = null;
    private Cursor handCursor = new Cursor(12);
    /** Brightness lookup table for the beveled-edge rendering. */
    private static final byte[] bevelSteps = {41, 51, 61, 67, 72, 77, 82, 87};
    public static Vector openViews = new Vector<>();
    private long flashStart = -1L;
    public boolean debugEnabled = false;
    public Color cursorColor = null;
    private boolean dragSelecting = false;
    private Hashtable extras;
    private int styleMode;

    private static final String emptyString() {
        return new String("");
    }

    public DocumentPanel() {
        this(null, 150, 1500, false, false, false, true);
    }

    public DocumentPanel(AppController applet, int initialSize, int maxSize, boolean dragging, boolean flagCb, boolean lockScrollbar) { 
        this(applet, initialSize, maxSize, dragging, flagCb, lockScrollbar, true);
    }
 
    public DocumentPanel(AppController applet, int initialSize, int maxSize, boolean dragging, boolean flagCb, boolean lockScrollbar, boolean scrollbarVariant) { 
        this(applet, initialSize, maxSize, dragging, flagCb, lockScrollbar, null, scrollbarVariant);
    }
 
    public DocumentPanel(AppController applet, int initialSize, int maxSize, boolean dragging, boolean flagCb, boolean lockScrollbar, String caption) { 
        this(applet, initialSize, maxSize, dragging, flagCb, lockScrollbar, caption, null, null);
    }
 
    public DocumentPanel(AppController applet, int initialSize, int maxSize, boolean dragging, boolean flagCb, boolean lockScrollbar, String caption, boolean scrollbarVariant) { 
        this(applet, initialSize, maxSize, dragging, flagCb, lockScrollbar, caption, null, null, scrollbarVariant);
    }
 
    public DocumentPanel(AppController applet, int initialSize, int maxSize, boolean dragging, boolean flagCb, boolean lockScrollbar, String caption, LayoutHost hostCallbacks, LayoutHost context) { 
        this(applet, initialSize, maxSize, dragging, flagCb, lockScrollbar, caption, hostCallbacks, context, true);
    }
 
    public DocumentPanel(AppController applet, int initialSize, int maxSize, boolean dragging, boolean flagCb, boolean lockScrollbar, String caption, LayoutHost hostCallbacks, LayoutHost context, boolean scrollbarVariant) { 
        super(new BorderLayout());
        this.caption = caption;
        this.dragging = dragging;
        this.autoScroll2_2 = !dragging;
        this.flagCb = flagCb;
        this.controller2 = applet;
        this.hostCallbacks = hostCallbacks;
        this.context = context;
        this.canvas = new LayoutCanvas(initialSize, maxSize);
        this.pane = this.canvas;
        this.painter = new UpdateThread(this.canvas, 30L);
        this.imageCache = new Hashtable<>(20);
        this.anchorTargets = new Hashtable<>(20);
        this.listeners = new Vector<>(4, 4);
        this.markSegments = new Vector<>(4, 4);
        this.lineStarts = new int[2000];
        this.lineEnds = new int[2000];
        this.add(StringDecoder.decode(355), this.canvas);
        this.canvas.addMouseMotionListener(this);
        this.canvas.addMouseListener(this);
        this.controller = scrollbarVariant ? new ScrollBarAdapter() : new ScrollBarWrapper();
        this.controller.setUnitIncrement(15);
        this.controller.setBlockIncrement(1);
        this.controller.addListener(this);
        if (lockScrollbar) {
            this.heightLocked = true;
            this.setPanelShown(true);
        }
        this.addComponentListener(this);
        this.addKeyListener(this);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        if (DocumentPanel.nativeHookEnabled) {
            try {
                WheelKeyAdapter.install(this.canvas, this);
            }
            catch (Throwable e) {
                DocumentPanel.nativeHookEnabled = false;
            }
        }
        this.canvas.addKeyListener(this);
    }
 
    public LayoutHost getHostCallbacks() { 
        return this.hostCallbacks;
    }
 
    public void setHostCallbacks(LayoutHost hostCallbacks) { 
        this.hostCallbacks = hostCallbacks;
    }
 
    public void setCompact(boolean compactMode) { 
        this.compactMode = compactMode;
    }
 
    public void markInvalidated() { 
        this.flagCx = true;
    }
 
    public void setAlternateColors(boolean alternateColors) { 
        this.alternateColors = alternateColors;
        this.needsRepaint = true;
        this.canvas.repaint();
    }
 
    public void updateForEvent(Object event) { 
        this.setAlternateColors(event == this.actionEventA || event == this.actionEventB);
    }
 
    public void resetFlags() { 
        this.offsetX = 0;
    }
 
    public void setFlags(boolean bit0, boolean bit1, boolean bit2, boolean bit3) { 
        this.offsetX = ((bit0 ? 1 : 0) | (bit1 ? 2 : 0) | (bit2 ? 4 : 0) | (bit3 ? 8 : 0));
    }
 
    public void toggleBlinker(boolean enable, boolean startVisible) { 
        if (enable ^ this.model != null) {
            this.updateBlinker(startVisible);
        }
    }
 
    public void updateBlinker(boolean startVisible) { 
        if (this.model == null) {
            this.model = new Blinker(300, startVisible);
        }
        else {
            this.model = null;
        }
        this.canvas.repaint();
    }
 
    public void accept(Set set) { 
        if (this.selection != null && this.selection.getImage() != null) {
            set.add(this.selection.getImage());
        }
        final Enumeration imageKeys = this.imageCache.keys();
        while (imageKeys.hasMoreElements()) {
            set.add(imageKeys.nextElement());
        }
        final Enumeration anchorKeys = this.anchorTargets.keys();
        while (anchorKeys.hasMoreElements()) {
            set.add(anchorKeys.nextElement());
        }
    }
 
    public void setEventHandler(EventHandler2 eventHandler) { 
        this.eventHandler = eventHandler;
    }
 
    public void setDecorator(SkinBorder decoder) { 
        this.decoder = decoder;
    }
 
    public void freeze() { 
        this.frozen = true;
    }
 
    private final void setPanelShown(boolean shown) { 
        if (this.frozen) {
            return;
        }
        if (this.panelShown == shown || (this.heightLocked && !shown)) {
            return;
        }
        this.panelShown = shown;
        final Component scrollComponent = this.controller.getComponent();
        if (scrollComponent != null) {
            if (shown) {
                this.add(StringDecoder.decode(2862), scrollComponent);
            }
            else {
                this.remove(scrollComponent);
            }
        }
        this.controller.setVisible(shown);
        AppController.validateComponent(this);
    }
 
    public void updateScrollbar() { 
        final boolean overflow = this.getCanvasIndex() > this.getHeight();
        this.controller.setEnabled(overflow);
    }
 
    public void setActionTargets(ActionListener listener, ActionEvent eventA, ActionEvent eventB) { 
        this.actionListener = listener;
        this.actionEventA = eventA;
        this.actionEventB = eventB;
    }
 
    public void setBackgrounds(Color background2, Color altBackground) { 
        this.background2 = background2;
        this.altBackground = altBackground;
    }
 
    public void setLinkStyle(boolean checked, boolean tiling) { 
        this.checked = checked;
        this.tiling = tiling;
    }
 
    public void setBaseBackground(Color color) { 
        this.background = color;
        this.controller.setColor(color);
        this.setBackground(color);
    }
 
    public Color getBaseBackground() { 
        return this.background;
    }
 
    public Color getEffectiveBackground() { 
        Color color = null;
        if (this.hovered) {
            color = this.background2;
        }
        if (color == null && this.alternateColors) {
            color = this.altBackground;
        }
        return (color == null) ? this.background : color;
    }
 
    public void setOwnerFrame(Frame frame) { 
        this.setOwnerFrames(frame, (frame instanceof TextPanel) ? ((TextPanel)frame) : null);
    }
 
    public void setOwnerFrames(Frame frame, TextPanel textPanel) { 
        this.ownerFrame = frame;
        this.controller3 = textPanel;
        if (!this.bindListener(frame)) {
            this.bindListener(textPanel);
        }
    }
 
    private final boolean bindListener(Object candidate) { 
        if (candidate instanceof ActionListener) {
            this.actionTarget = (ActionListener)candidate;
            return true;
        }
        return false;
    }
 
    // Returns true when the same key and value were already seen within the last two seconds
    public static boolean isDuplicateCall(String key, int value) { 
        final long now = System.currentTimeMillis();
        if (key != null && (!key.equals(DocumentPanel.lastCallKey) || value != DocumentPanel.lastCallValue || DocumentPanel.lastCallTime < now - 2000L)) {
            DocumentPanel.lastCallKey = key;
            DocumentPanel.lastCallTime = now;
            DocumentPanel.lastCallValue = value;
            return false;
        }
        return true;
    }
 
    public static void resetLastCall() { 
        DocumentPanel.lastCallKey = "";
    }
 
    public static String replaceLiteral(String text, final String target, final String replacement) { 
        if (replacement.indexOf(target) != -1) {
            return text;
        }
        while (true) {
            final int index = text.indexOf(target);
            if (index == -1) {
                break;
            }
            String head = "";
            if (index != 0) {
                head = text.substring(0, index);
            }
            String tail = "";
            if (index != text.length() - 1) {
                tail = text.substring(index + target.length());
            }
            text = head + replacement + tail;
        }
        return text;
    }
 
    public static String replaceLiteralFromEnd(String text, final String target, final String replacement) { 
        if (replacement.indexOf(target) != -1) {
            return text;
        }
        final int replacementLength = replacement.length();
        int index = -replacementLength;
        while (true) {
            index = text.indexOf(target, index + replacementLength);
            if (index == -1) {
                break;
            }
            String head = "";
            if (index != 0) {
                head = text.substring(0, index);
            }
            String tail = "";
            if (index != text.length() - 1) {
                tail = text.substring(index + target.length());
            }
            text = head + replacement + tail;
        }
        return text;
    }
 
    public static String escapeSpecial(final String text) { 
        if (text.indexOf(34) < 0 && text.indexOf(60) < 0 && text.indexOf(62) < 0 && text.indexOf(92) < 0 && text.indexOf(124) < 0) {
            return text;
        }
        final int length = text.length();
        final StringBuffer buffer = new StringBuffer(length + 3);
        for (int i = 0; i < length; ++i) {
            final char ch = text.charAt(i);
            switch (ch) {
                case 34:
                case 60:
                case 62:
                case 92:
                case 124: {
                    buffer.append('\\');
                    break;
                }
            }
            buffer.append(ch);
        }
        return buffer.toString();
    }
 
    public static String unescapeSpecial(final String text) { 
        if (text.indexOf(92) < 0) {
            return text;
        }
        final int length = text.length();
        final StringBuffer buffer = new StringBuffer(length);
        for (int i = 0; i < length; ++i) {
            final char ch = text.charAt(i);
            if (ch == '\\') {
                if (++i < length) {
                    buffer.append(text.charAt(i));
                }
            }
            else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }
 
    // A character is escaped when preceded by an odd number of backslashes
    public static boolean isEscaped(final String text, final int index) { 
        if (index > 0 && index < text.length() && text.charAt(index - 1) == 92) {
            return !isEscaped(text, index - 1);
        }
        return false;
    }
 
    public static String[] splitOnChar(final String text, final char separator, final boolean skipEscaped) { 
        return splitOnCharInto(text, separator, skipEscaped, new String[2]);
    }
 
    public static String[] splitOnCharInto(final String text, final char separator, final boolean skipEscaped, final String[] parts) { 
        int index = -1;
        do {
            index = text.indexOf(separator, index + 1);
        } while (skipEscaped && isEscaped(text, index));
        if (index < 0) {
            parts[0] = text;
            parts[1] = null;
        }
        else {
            parts[0] = text.substring(0, index);
            parts[1] = text.substring(index + 1);
        }
        return parts;
    }
 
    private final char getTypeChar(final String key) { 
        if (key.length() >= 3 && key.charAt(1) == '_') {
            return key.charAt(2);
        }
        return '_';
    }
 
    public boolean isBlockType(final String key) { 
        switch (this.getTypeChar(key)) {
            case 98:
            case 99: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
 
    public boolean isPropType(final String key) { 
        switch (this.getTypeChar(key)) {
            case 112: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
 
    public boolean isRefType(final String key) { 
        switch (this.getTypeChar(key)) {
            case 114: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
 
    public boolean isOptionalType(final String key, final boolean fallback) { 
        switch (this.getTypeChar(key)) {
            case 98:
            case 104:
            case 114: {
                return fallback;
            }
            default: {
                return true;
            }
        }
    }
 
    public static String getPrefix(final String key) { 
        if (key.startsWith(StringDecoder.decode(602)) && key.length() >= 2) {
            return key.substring(0, 2);
        }
        return "";
    }
 
    public static String[] splitKey(final String key) { 
        return splitKeyParts(key, false);
    }
 
    // Strips the type prefix and splits the key; with splitValue the second part is split again on '|'
    public static String[] splitKeyParts(String key, final boolean splitValue) { 
        int start = 1;
        if (key.length() >= 3 && key.charAt(1) == '_') {
            start = 3;
        }
        String[] parts = splitOnChar(key.substring(start), '\u657a', false);
        if (parts[1] == null) {
            parts[1] = parts[0];
            parts[0] = StringDecoder.decode(25056);
        }
        else if (splitValue) {
            final String[] valueParts = splitOnChar(parts[1], '|', true);
            final String[] result = new String[3];
            result[0] = parts[0];
            if (valueParts[1] == null) {
                result[1] = parts[1];
            }
            else {
                result[1] = valueParts[0];
                result[2] = valueParts[1];
            }
            parts = result;
        }
        return parts;
    }
 
    public static String extractValue(final String text, final String delimiter) { 
        final int first = text.indexOf(delimiter);
        if (first >= 0) {
            final int start = first + delimiter.length();
            final int end = text.indexOf(delimiter, start);
            if (end > start) {
                String value = text.substring(start, end);
                if (value.startsWith(StringDecoder.decode(13370)) && value.endsWith(StringDecoder.decode(12651))) {
                    final String[] parts = splitOnChar(value, '|', true);
                    String joined;
                    if (parts[1] == null) {
                        joined = parts[0];
                    }
                    else {
                        joined = new StringBuffer(String.valueOf(parts[0])).append('\u657a').append(parts[1]).toString();
                    }
                    value = splitKey(joined.substring(1, joined.length() - 2))[0];
                }
                return unescapeSpecial(value);
            }
        }
        return null;
    }
 
    public static String insertAt(final String text, final String insertion, final int index) { 
        return new StringBuffer(String.valueOf(text.substring(0, index))).append(insertion).append(text.substring(index)).toString();
    }
 
    // Counts line breaks, also breaking after every 20 characters without one
    public static int countBreaks(final String text) { 
        int breaks = 0;
        int run = 0;
        for (int i = text.length() - 1; i >= 0; --i) {
            final char ch = text.charAt(i);
            if (ch == '#' || ch == '\n' || ++run > 20) {
                breaks++;
                run = 0;
            }
        }
        return breaks + 50;
    }
 
    public static int estimateHeight(final String text) { 
        int words = 0;
        int lines = 0;
        int wordLength = 0;
        int unusedWidth = 32;
        for (int i = text.length() - 1; i >= 0; --i) {
            final char ch = text.charAt(i);
            if (ch == '_' || ch == '\"' || ch == '\u00a7' || ch == '\u00b0' || ch == ' ' || ch == '#' || ch == '\n') {
                if (wordLength != 0 || ch == ' ') {
                    ++words;
                    wordLength = 0;
                    if (ch == '#') {
                        ++lines;
                    }
                    ++lines;
                }
            }
            else {
                ++wordLength;
            }
        }
        return (int)(lines * 1.2f) + 50 + words / 4;
    }
 
    public void setVisibleRows(final int rows) { 
        this.stepSize = rows;
    }
 
    public int getVisibleRows() { 
        return this.stepSize;
    }
 
    private final String getWindowTitle() { 
        for (Component component = this; component != null; component = component.getParent()) {
            if (component instanceof Frame) {
                return ((Frame)component).getTitle();
            }
        }
        final Frame frame = this.getFrame();
        if (frame == null) {
            return StringDecoder.decode(11948);
        }
        return frame.getTitle();
    }
 
    public synchronized String getDisplayText(final boolean withTitle) { 
        String text = this.canvas.getPageTitle();
        text = replaceLiteral(text, StringDecoder.decode(14067), StringDecoder.decode(362));
        if (withTitle) {
            return new StringBuffer(String.valueOf(this.getWindowTitle())).append(text).toString();
        }
        if (text.length() > 20000) {
            text = new StringBuffer(StringDecoder.decode(25554)).append(text.substring(text.length() - 20000)).toString();
        }
        return new StringBuffer(StringDecoder.decode(25567)).append(this.getWindowTitle()).append(StringDecoder.decode(20016)).append(text).toString();
    }
 
    public synchronized String getBufferText() { 
        final StringBuffer buffer = new StringBuffer(4000);
        for (int page = this.frameIndex; page < this.scrollIndex; ++page) {
            buffer.append(this.canvas.getPageText(page));
        }
        String text = buffer.toString();
        text = replaceLiteral(text, StringDecoder.decode(14067), StringDecoder.decode(362));
        if (text.length() > 20000) {
            text = new StringBuffer(StringDecoder.decode(25554)).append(text.substring(text.length() - 20000)).toString();
        }
        return text;
    }
 
    public synchronized String[] getTextChunks() { 
        String text = this.canvas.getPageTitle();
        text = replaceLiteral(text, StringDecoder.decode(14067), StringDecoder.decode(362));
        final String[] chunks = new String[text.length() / 20000 + 1];
        for (int i = chunks.length - 1; i >= 0; --i) {
            if (text.length() > 20000) {
                chunks[i] = new StringBuffer(StringDecoder.decode(25554)).append(text.substring(text.length() - 20000)).toString();
                text = text.substring(0, text.length() - 20000);
            }
            else {
                chunks[i] = text;
                text = "";
            }
        }
        return chunks;
    }
 
    public void clearContent() { 
        this.itemList.removeAllElements();
        this.canvas.reset();
    }

    public void requestFocus() {
        this.canvas.requestFocus();
    }
 
    public void clearSelection() { 
        if (this.canvas == null) {
            return;
        }
        this.listeners.removeAllElements();
        this.mouseX = -1;
        this.mouseY = -1;
        this.canvas.dirtyRegions.clear();
        this.canvas.hoverComponent.setCursor(Cursor.getPredefinedCursor(0));
        this.canvas.repaint();
    }

    public boolean hasStartMarker() {
        if (this.hoverNode != null) {
            return true;
        }
        return false;
    }
    
    public boolean loadMarkers() {
        if (this.label != null) {
            this.hoverNode = this.controller2.loadImage(new StringBuffer(StringDecoder.decode(341)).append(this.label).toString());
            this.focusNode = this.controller2.loadImage(new StringBuffer(StringDecoder.decode(341)).append(this.cachedText).toString());
            if (null == this.hoverNode || null == this.focusNode) {
                return false;
            }
            if (-1234 != this.hoverNode.getWidth((ImageObserver) null) + this.focusNode.getWidth((ImageObserver) null))
                return true;
        }
        return false;
    }

    public void showHighlight() {
        if (!this.dirty && this.label != null) {
            this.dirty = true;
            this.needsRepaint = true;
            this.flash(this.highlightColor, false);
            this.canvas.repaint();
        }
    }

    public void addHighlightTo(final Vector regions, final int[] regionIds) { 
        if (this.dirty && this.bounds != null) {
            regionIds[regions.size()] = (this.activeRegion & 0xFFFF);
            regions.addElement(this.bounds);
        }
    }

    public void reset() {
        this.dirty = false;
        this.label = null;
        this.cachedText = null;
        this.hoverNode = null;
        this.focusNode = null;
        this.activeRegion = -1;
        this.label2 = null;
        this.mode = 0;
        this.needsRepaint = true;
        if (this.canvas != null) {
            this.canvas.repaint();
        }
    }
    
    public void setHighlight(final String darkImage, final String darkHoverImage, final String lightImage, final String lightHoverImage, final int x, final int y, final int width, final int height, final int delaySeconds, final int durationSeconds, final String pendingUrl2, final String label2, final Color darkColor, final Color lightColor, final int anchorX, final int anchorY, final int lineHeight2) {
        if (this.label == null) {
            // Pick the variant that contrasts with the current base color
            final boolean darkBase = colorSum(this.baseColor) < 200;
            this.label = (darkBase ? darkImage : lightImage);
            this.cachedText = (darkBase ? darkHoverImage : lightHoverImage);
            this.highlightColor = (darkBase ? Color.white : Color.black);
            this.pendingUrl2 = pendingUrl2;
            this.zoomLevel = 0;
            this.dragging3 = false;
            this.armed = false;
            this.clipBounds = new Rectangle(x, y, width, height);
            this.activeRegion = this.canvas.acquire();
            this.startTime = System.currentTimeMillis() + delaySeconds * 1000;
            this.endTime = this.startTime + 750L + durationSeconds * 1000;
            this.label2 = label2;
            this.highlightColor2 = (darkBase ? darkColor : lightColor);
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.lineHeight2 = lineHeight2;
            this.mode = ((label2 == null || label2.length() == 0) ? 0 : 1);
            this.controller2.addObserver(this);
        }
    }

    public Color resolveColor(final ImageWrapper image, final int index) { 
        return this.resolveColor(null, image, index);
    }

    public String getText() {
        return ((this.selectionText == null) ? StringDecoder.decode(936) : this.selectionText);
    }

    public void setColors(Color selectionColor, Color background) {
        this.selectionColor = selectionColor;
        this.setBaseBackground(background);

        this.lineOffset = 9;
    }

    public Color resolveColor(String text, ImageWrapper image, int mode) {
        if (mode < 0) {
            mode = this.lineOffset;
        }
        Color color = null;
        this.selection = image;
        this.selectionText = text;
        this.lineOffset = mode;
        this.leftInset = 0;
        this.lineSpan = 1;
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
                this.selectionColor = AppController.parseHexColor(name.substring(name.length() - 6));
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
        AppController.RepaintBatcher.FAST.enqueue(this.canvas);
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
        if (this.autoScroll2) {
            if (this.cursorName != null && this.controller2 != null)
                this.controller2.showPage(this.cursorName, StringDecoder.decode(25547));
        }
    }

    public void mousePressed(MouseEvent e) {
        mouseDown = true;
        this.lastMouseX = e.getX();
        this.lastMouseY = e.getY();
        this.loadingFlag = false;
        final int modifiers = e.getModifiers();
        final boolean shiftDown = (modifiers & 1) != 0;
        final boolean altDown = (modifiers & 8) != 0;
        final boolean ctrlDown = (modifiers & 2) != 0;
        final boolean button1Down = (modifiers & 0x10) != 0;

        // alt- or shift-click with the first button runs a command instead of a normal click
        if (!altDown && !shiftDown || !button1Down) {
            final int x = e.getX();
            final int y = e.getY() + this.canvas.getPageIndex();

            this.ctrlDown = button1Down;
            this.canvas.repaint();

            this.loadingFlag = !this.canvas.layoutPage(x, y, button1Down, shiftDown, ctrlDown, altDown);
        } else if (this.controller2 != null) {
            String method = StringDecoder.decode(20003);
            if (altDown) {
                method = StringDecoder.decode(20244);
            } else if (e.getClickCount() >= 2) {
                method = StringDecoder.decode(20301);
            }
            AppController.dispatchCommand(this.controller2, null, null, this, method, false, altDown, shiftDown, ctrlDown);
        }
    }

    public void mouseReleased(MouseEvent e) {
        mouseDown = false;
        this.dragStarted = false;
        this.dragging2 = false;
        this.canvas.repaint();

        if (this.loadingFlag) {
            if (this.ctrlDown) {
                this.canvas.requestFocus();
            } else {
                if (this.focusTarget != null) {
                    this.focusTarget.refresh();
                } else if ((this.ownerFrame != null) && (this.controller2 != null)) {
                    this.controller2.setFocusTarget((Component) this.ownerFrame);
                }
            }
            this.loadingFlag = false;
        }
    }

    public void mouseDragged(MouseEvent e) {
        this.loadingFlag = false;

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
            for (int index = 0; index < listeners.size(); index++) {
                Rectangle bounds = (Rectangle) listeners.elementAt(index);
                if (bounds.inside(mouseX, mouseY)) {
                    int id = lineStarts[index];
                    hovered.add(new Integer(id));
                    int anchorCursor = -1;
                    if (bounds instanceof ColumnBounds) {
                        anchorCursor = ((ColumnBounds) bounds).getCursorType();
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
        boolean changed = canvas != null && !sameSet(canvas.dirtyRegions, hovered);
        if (changed || hovered.isEmpty() && pendingUrl != null) {
            if (pendingUrl != null) {
                controller2.dialogHandler.hideTooltip(pendingUrl);
                pendingUrl = null;
            }
            if (!hovered.isEmpty() && area instanceof ColumnBounds) {
                ColumnBounds anchor = (ColumnBounds) area;
                if (anchor.hasTooltip()) {
                    String text = linkTextOf(anchor.getSpec());
                    if (text != null) {
                        pendingUrl = String.valueOf(text) + '|' + hashCode() + '|' + areaId;
                        Rectangle tooltipBounds = mergeAreaBounds(area, areaId);
                        AppFrame window = ownerWindow != null ? ownerWindow : ownerFrame instanceof AppFrame ? (AppFrame) ownerFrame : null;
                        if (window != null) {
                            int row = anchor.getTableRow();
                            if (row >= 0) {
                                canvas.primary.hasAttribute(row, 2);
                            }
                            controller2.dialogHandler.showTooltip(text, pendingUrl, this, window, tooltipBounds, getHint());
                        }
                    }
                }
            }
        }
        if (changed) {
            try {
                canvas.hoverComponent.setCursor(Cursor.getPredefinedCursor(cursor));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isHoverArea(activeRegion) || areaId == activeRegion) {
                needsRepaint = true;
            }
            canvas.dirtyRegions = hovered;
            canvas.repaint();
        }
    }

    private final boolean isHoverArea(int areaId) {
        return canvas.dirtyRegions.contains(areaId);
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
            for (int index = listeners.size() - 1; index >= 0; index--) {
                Rectangle bounds = (Rectangle) listeners.elementAt(index);
                if (lineStarts[index] == areaId && overlapsVertically(merged, bounds)) {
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
            String[] parts = splitKeyParts(spec, true);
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
            return unescapeSpecial(target.substring(3));
        }
        if (target != null && target.startsWith(StringDecoder.decode(25535))) {
            return unescapeSpecial(target.substring(4));
        }
        if (target != null && target.startsWith(StringDecoder.decode(25540))) {
            return unescapeSpecial(target.substring(6));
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

        this.canvas.primary.scrollToSelection();
    }

    public void keyPressed(KeyEvent e) {
        if (!dispatchKey(e)) {
            int newY = this.canvas.getPageIndex();
            final int linesPerPage = this.controller.getVisibleAmount();
            final int yContentLines = this.controller.getMaximum();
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

            this.controller.setValue(newY);

            this.canvas.setPageIndex(newY);

            if (newY == yContentLines - linesPerPage) {
                this.setActive(true);
            } else {
                this.setActive(false);
            }

            this.canvas.repaint();
        }
    }

    private final boolean dispatchKey(final KeyEvent e) {
        handleTab(e);

        if (this.selectedIndex >= 0) {
            final SelectableTextField box = this.canvas.findTextPage(this.selectedIndex);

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
            this.canvas.setActive(e.isShiftDown());
        }
    }

    public void componentResized(ComponentEvent e) {
        updateScrollbar2();

        this.canvas.repaint();
    }

    public void updateScrollbar2() {
        int totalHeight = this.controller.getMaximum();
        int visibleY2 = this.controller.getVisibleAmount();
        int pageIndex2 = this.controller.getValue();
        int contentHeight = this.canvas.getHeight2();
        int panelHeight = this.getSize().height;

        int newY = 0;

        if (totalHeight != visibleY2) {
            newY = (pageIndex2 * (contentHeight - panelHeight) / (totalHeight - visibleY2));
        }

        if (autoScroll2_2) {
            newY = contentHeight - panelHeight;
            if (newY < 0) {
                newY = 0;
            }
        }

        this.canvas.setPageIndex(newY);

        this.controller.setValues(newY, panelHeight, 0, contentHeight);

        this.controller.setBlockIncrement(this.controller.getVisibleAmount());

        if (newY != contentHeight - panelHeight && panelHeight <= contentHeight) {
            setActive(false);
        } else {
            setActive(true);
        }
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        visibleFlag = true;
        scrollTo(this.controller.getValue());
    }

    public void scrollBy(int amount) {
        if (amount != 0) {
            scrollTo(this.canvas.getPageIndex() + amount);
        }
    }

    public void resetItems() {
        Enumeration elements = this.canvas.anchors.elements();

        while (elements.hasMoreElements()) {
            final LayoutCanvas.CellTable table = (LayoutCanvas.CellTable) elements.nextElement();

            table.setTopLine(1000000000);
            table.cursorCol = table.totalHeight();
        }

        this.canvas.repaint();
    }

    public void scrollTo(int offset) {
        this.manualScroll = false;

        this.canvas.setPageIndex(offset);

        if (offset >= this.controller.getMaximum() - this.controller.getVisibleAmount()) {
            this.setActive(true);
        } else {
            this.setActive(false);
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

        String[] words = AppController.split(s, c);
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

    // the names the other parts call these helpers by (005, 008, 009)
    public static Font createFont(boolean bold, boolean italic, int size) { return getStyledFont(bold, italic, size); }
    public static Font createFontFromFlags(int bold, int italic, int size) { return getStyledFontByFlags(bold, italic, size); }
    public static Color readColor(ConfigNode node) { return parseColorNode(node); }
    public static String truncate(String text, int width, Font font, String suffix) { return truncateText(text, width, font, suffix); }
    public static boolean fillBlended(Graphics g, int x, int y, int w, int h, Color color, float alpha) { return fadeFill(g, x, y, w, h, color, alpha); }
    public void renderMarkup(String text, boolean updateDirty, boolean reset) { showMessage(text, updateDirty, reset); }
    public void setSizeHint(int width, int height) { setFixedSize(width, height); }
    /** The button of that id in the shown text (a page's choice button), or null. */
    public ActionButton getEntry(int id) { return canvas == null ? null : canvas.findImagePage(id); }
    public static Font createStyle(boolean bold, boolean italic, int size) { return getStyledFont(bold, italic, size); }

    // the names the member search (008) calls
    public void attach(LayoutHost host) { setHostCallbacks(host); }
    public void attachPane(LayoutHost host) { setHostCallbacks(host); }
    public void setOwner(Frame frame, TextPanel panel) { setOwnerFrames(frame, panel); }
    public void attachWindow(Frame frame, TextPanel panel) { setOwnerFrames(frame, panel); }
    public void setBackgroundColor(Color color) { setBaseBackground(color); }
    public void setBackgroundImage(String name, ImageWrapper image, int mode) { resolveColor(name, image, mode); }
    public void addLabel(String name, ImageWrapper image, int mode) { resolveColor(name, image, mode); }
    public void setPicture(ImageWrapper image, int mode) { resolveColor(image, mode); }
    public void setViewSize(int width, int height) { setFixedSize(width, height); }
    public void setBoxSize(int width, int height) { setFixedSize(width, height); }
    public void setContent(String text, boolean updateDirty, boolean reset) { showMessage(text, updateDirty, reset); }
    public void setOptions(boolean left, boolean top, boolean right, boolean bottom) { setFlags(left, top, right, bottom); }
    public void setTextSize(int size) { font = getStyledFont(false, false, size); }
    public void setHoverColors(Color hover, Color selected) { setBackgrounds(hover, selected); }
    public void setActions(ActionListener listener, ActionEvent eventA, ActionEvent eventB) { setActionTargets(listener, eventA, eventB); }
    public void notifyEvent(Object event) { updateForEvent(event); }
    public void setPlain() { freeze(); }
    public void beginEntry(int key) { setMode(key); }
    public void setHighlights(Hashtable keys) { setLookup(keys); }
    public void beginUpdate() { disableRepaint(); }
    public void endUpdate() { enableRepaint(); }
    public void clearText() { clearContent(); }
    public void scrollToEnd() { resetItems(); }
    public Color getTextColor() { return getBaseColor(); }
    public static Color parseStyle(String style) { return colorFromName(style); }
    /** The colour the texts start in and return to (black where none is given). */
    public void setMarkupStyle(Color style) { setBaseColor(style != null ? style : Color.black); }

    /** The first group the pattern finds in the text (the whole match where it has none), or null. */
    public static String findMatch(String text, Pattern pattern) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(Math.min(1, matcher.groupCount())) : null;
    }

    /** A name as part of a web address: the characters beyond ASCII become %XX of their UTF-8 bytes. */
    public static String encode(String text) {
        StringBuffer buffer = new StringBuffer(text.length());
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if (b < 0x80)
                buffer.append((char) b);
            else
                buffer.append('%').append(Integer.toHexString(b).toUpperCase());
        }
        return buffer.toString();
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

                    if (!AppController.alphaDisabled && st.hasMoreTokens()) {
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
        this.lastMessage = prefix;
        this.pendingMessage = suffix;
    }

    public void setEventSink(KeyNormalizer hook) {
        this.eventSink = hook;
    }

    public void appendText(String str) {
        if (this.lastMessage != null) {
            this.showMessage(this.lastMessage + str + this.pendingMessage, true, false);
        } else {
            this.showText(str);
        }
    }

    public void showText(String text) {
        this.showMessage(text, true, true);
    }

	public void showMessage(String text, boolean updateDirty, boolean reset)
	{
	    if (canvas == null) return;
	    synchronized (monitor)
	    {
	        flagBits = 0;
	        flagEb = true;
	        canvas.resetAllPages();
	        if (!canvas.autoScroll && (((Component)canvas).getSize().width <= 10 || !itemList.isEmpty()))
	        {
	            // not laid out yet: queue the text together with its flags
	            itemList.addElement(text);
	            itemList.addElement(new Boolean(updateDirty));
	            itemList.addElement(new Boolean(reset));
	        }
	        else
	        {
	            if (eventSink != null) text = eventSink.normalizeKey(text);
	            dirtyFlag = true;
	            text = replaceLiteral(text, StringDecoder.decode(24526), StringDecoder.decode(437));
	            text = replaceLiteral(text, StringDecoder.decode(5893), StringDecoder.decode(437));
	            text = replaceLiteral(text, StringDecoder.decode(12227), StringDecoder.decode(437));
	            text = replaceLiteralFromEnd(text, ResultPanelManager.transformText("\u657b"), StringDecoder.decode(362));
	            try
	            {
	                Color color = baseColor;
	                StringBuffer wordBuffer = new StringBuffer(20);
	                int bold = 0, italic = 0;
	                int size = lineHeight;
	                int spanOpen = 0;
	                int length = text.length();
	                for (int x = 0; x < length; x++)
	                {
	                    char ch = text.charAt(x);
	                    switch (ch)
	                    {
	                        case 32:
	                            wordBuffer.append(' ');
	                            if (wordBuffer.length() > 1 && wordBuffer.charAt(wordBuffer.length() - 2) != ' ' || wordBuffer.length() > 10)
	                            {
	                                canvas.paintTextShort(stripChars(wordBuffer.toString()), getStyledFontByFlags(bold, italic, size), color, (short)0);
	                                wordBuffer = new StringBuffer(20);
	                            }
	                            break;
	                        case 95:
	                        case 34:
	                            if (x + 1 < length && ch == text.charAt(x + 1))
	                            {
	                                x++;
	                                wordBuffer.append(ch);
	                                break;
	                            }
	                            // a single mark falls through to the style handling
	                        case 167:
	                        case 176:
	                            if (wordBuffer.length() > 0)
	                            {
	                                canvas.paintTextShort(stripChars(wordBuffer.toString()), getStyledFontByFlags(bold, italic, size), color, (short)0);
	                                wordBuffer = new StringBuffer(20);
	                            }
	                            switch (ch)
	                            {
	                                case 95:
	                                    bold = 1 - bold;
	                                    break;
	                                case 34:
	                                    italic = 1 - italic;
	                                    break;
	                                case 167:
	                                    bold = 0;
	                                    italic = 0;
	                                    size = lineHeight;
	                                    color = baseColor;
	                                    flagBits = 0;
	                                    if (spanOpen != 0)
	                                    {
	                                        canvas.paintText(StringDecoder.decode(24529), null, baseColor);
	                                        spanOpen = 0;
	                                    }
	                                    break;
	                                case 176:
	                                {
	                                    // control sequence, ended by the next 176 or by 167 (which also resets the style)
	                                    if (x + 1 >= length) break;
	                                    int end = text.indexOf(176, x + 1);
	                                    int sectionEnd = text.indexOf(167, x + 1);
	                                    boolean resetAfter = false;
	                                    if (sectionEnd >= 0 && (sectionEnd < end || end < 0))
	                                    {
	                                        end = sectionEnd;
	                                        resetAfter = true;
	                                    }
	                                    if (end < 0)
	                                    {
	                                        x = length;
	                                        break;
	                                    }
	                                    int pos = x + 1;
	                                    if (text.charAt(pos) == 176)
	                                    {
	                                        color = baseColor;
	                                        x = pos;
	                                        break;
	                                    }
	                                    boolean valid = true;
	                                    for (; pos < end && valid; pos++)
	                                    {
	                                        char code = text.charAt(pos);
	                                        switch (code)
	                                        {
	                                            case 33:
	                                                canvas.paintText(StringDecoder.decode(25061), getStyledFontByFlags(0, 0, lineHeight), baseColor);
	                                                break;
	                                            case 45:
	                                                canvas.paintText(null, null, color);
	                                            case 35:
	                                                canvas.paintBlank();
	                                                break;
	                                            case 37:
	                                            case 43:
	                                                if (pos + 2 < end)
	                                                {
	                                                    try
	                                                    {
	                                                        boolean plus = code == 43;
	                                                        int value = Integer.parseInt(text.substring(pos + 1, pos + (plus ? 5 : 3)));
	                                                        String spanTag = (plus ? StringDecoder.decode(15372) : "") + value;
	                                                        pos += plus ? 4 : 2;
	                                                        if (flagCx && plus) break;
	                                                        spanOpen = value == 0 ? 0 : 1;
	                                                        canvas.paintText(spanTag, null, color);
	                                                        break;
	                                                    }
	                                                    catch (Exception ignored) {}
	                                                }
	                                                valid = false;
	                                                break;
	                                            case 48:
	                                            case 49:
	                                            case 50:
	                                            case 51:
	                                            case 52:
	                                            case 53:
	                                            case 54:
	                                            case 55:
	                                            case 56:
	                                            case 57:
	                                            {
	                                                int newSize = 0;
	                                                int digitEnd = pos;
	                                                for (char digit = text.charAt(digitEnd); digit >= '0' && digit <= '9'; digit = text.charAt(digitEnd))
	                                                {
	                                                    newSize = newSize * 10 + (digit - 48);
	                                                    digitEnd++;
	                                                }
	                                                if (newSize < 1 || newSize > (flagCx ? 30 : 300)) valid = false;
	                                                else
	                                                {
	                                                    size = newSize;
	                                                    pos = digitEnd - 1;
	                                                }
	                                                break;
	                                            }
	                                            case 62:
	                                            {
	                                                int close = pos;
	                                                do
	                                                    close = text.indexOf('<', close + 1);
	                                                while (isEscaped(text, close));

	                                                if (close < 0 || close >= end)
	                                                {
	                                                    valid = false;
	                                                    break;
	                                                }
	                                                String tag = text.substring(pos + 1, close);
	                                                if (controller2 != null)
	                                                {
	                                                    String lowerTag = tag.toLowerCase();
	                                                    if (lowerTag.equals(StringDecoder.decode(24532))) canvas.release();
	                                                    else if (!lowerTag.startsWith(StringDecoder.decode(24535)) && (lowerTag.endsWith(StringDecoder.decode(13393)) || lowerTag.endsWith(StringDecoder.decode(13398)) || lowerTag.endsWith(StringDecoder.decode(12639)) || lowerTag.endsWith(StringDecoder.decode(24537))))
	                                                    {
	                                                        String parts[] = splitOnChar(tag, '|', false);
	                                                        String prefix = StringDecoder.decode(341);
	                                                        if (parts[0].startsWith(StringDecoder.decode(12401))) prefix = "";
	                                                        String source = prefix + parts[0];
	                                                        if (parts[1] != null)
	                                                        {
	                                                            source = source + StringDecoder.decode(5836) + prefix + parts[1];
	                                                            if (parts[1].indexOf(StringDecoder.decode(24542)) >= 0) controller2.addAttribute(prefix + parts[1], canvas);
	                                                        }
	                                                        canvas.paintTextShort(source, defaultFont, null, canvas.acquire());
	                                                    }
	                                                    else if (lowerTag.endsWith(StringDecoder.decode(24553)) || lowerTag.endsWith(StringDecoder.decode(24557)))
	                                                    {
	                                                        try
	                                                        {
	                                                            if (!flagCx)
	                                                            {
	                                                                if (tag.startsWith(StringDecoder.decode(24562))) controller2.stopAllAudio();
	                                                                else controller2.loadAudioClip(tag).play();
	                                                            }
	                                                        }
	                                                        catch (Exception exception1)
	                                                        {
	                                                            AppController.appendLog(StringDecoder.decode(24565) + tag + StringDecoder.decode(15522) + exception1);
	                                                        }
	                                                    }
	                                                    else if (lowerTag.equals(StringDecoder.decode(22120))) canvas.paintText(emptyFooter, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(22128))) canvas.paintText(emptySeparator, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24519))) canvas.paintText(emptyTag, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24598))) canvas.paintText(emptyOpen, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24606)))
	                                                    {
	                                                        if (!flagCx) updateDirty = false;
	                                                    }
	                                                    else if (((lowerTag.startsWith(StringDecoder.decode(24614)) || lowerTag.startsWith(StringDecoder.decode(24629))) && !flagCx))
	                                                    {
	                                                        StringTokenizer stringtokenizer = new StringTokenizer(tag.substring(1), StringDecoder.decode(5836));
	                                                        try
	                                                        {
	                                                            stringtokenizer.nextToken();
	                                                            String name = stringtokenizer.nextToken();
	                                                            String title = stringtokenizer.nextToken();
	                                                            String style = stringtokenizer.nextToken();
	                                                            String target = stringtokenizer.nextToken();
	                                                            int x1 = Integer.parseInt(stringtokenizer.nextToken());
	                                                            int y1 = Integer.parseInt(stringtokenizer.nextToken());
	                                                            int x2 = Integer.parseInt(stringtokenizer.nextToken());
	                                                            int y2 = Integer.parseInt(stringtokenizer.nextToken());
	                                                            int minValue = Integer.parseInt(stringtokenizer.nextToken());
	                                                            int maxValue = Integer.parseInt(stringtokenizer.nextToken());
	                                                            String caption = stringtokenizer.nextToken();
	                                                            String hint = null;
	                                                            Color fromColor = null, toColor = null;
	                                                            int steps = 0, delay = 0, flags = 0;
	                                                            if (stringtokenizer.hasMoreTokens())
	                                                            {
	                                                                hint = stringtokenizer.nextToken();
	                                                                fromColor = parseColor(stringtokenizer.nextToken());
	                                                                toColor = parseColor(stringtokenizer.nextToken());
	                                                                steps = Integer.parseInt(stringtokenizer.nextToken());
	                                                                delay = Integer.parseInt(stringtokenizer.nextToken());
	                                                                flags = Integer.parseInt(stringtokenizer.nextToken());
	                                                            }
	                                                            setHighlight(name, title, style, target, x1, y1, x2, y2, minValue, maxValue, caption, hint, fromColor, toColor, steps, delay, flags);
	                                                        }
	                                                        catch (Exception exception)
	                                                        {
	                                                            exception.printStackTrace();
	                                                        }
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24643)) && !flagCx)
	                                                    {
	                                                        String idText = lowerTag.substring(9);
	                                                        boolean toggle = idText.startsWith(StringDecoder.decode(6601));
	                                                        if (toggle) idText = idText.substring(1);
	                                                        short id = nextId();
	                                                        int colorId = idText.length() > 0 ? Integer.parseInt(idText) : id;
	                                                        fontSizeDelta = id;
	                                                        canvas.paintText(closeTag, defaultFont, intToColor(colorId));
	                                                        if (toggle) canvas.toggleFlag(id);
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24653)))
	                                                    {
	                                                        String fields[] = AppController.splitOn(tag.substring(StringDecoder.decode(24653).length()), '|');
	                                                        String idText = fields[0];
	                                                        String caption = "";
	                                                        if (fields.length > 1) caption = unescapeSpecial(fields[1]);
	                                                        Hashtable attributes = new Hashtable();
	                                                        for (int f = 2; f < fields.length - 1; f += 2) attributes.put(fields[f], fields[f + 1]);

	                                                        int buttonId = idText.length() > 0 ? Integer.parseInt(idText) : nextId();
	                                                        canvas.addButton(buttonId, caption, size, attributes);
	                                                        canvas.paintText(emptyQuote, getStyledFontByFlags(bold, italic, size), intToColor(buttonId));
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24665)))
	                                                    {
	                                                        String fields[] = AppController.splitOn(tag.substring(StringDecoder.decode(24665).length(), tag.length() - 1), '|');
	                                                        int type = Integer.parseInt(unescapeSpecial(fields[0]));
	                                                        String idText = fields[1];
	                                                        Hashtable options = new Hashtable();
	                                                        for (int f = 2; f < fields.length - 1; f += 2) options.put(fields[f], unescapeSpecial(fields[f + 1]));

	                                                        DropDown choice = DropDown.create(type, options, this, getStyledFontByFlags(bold, italic, size));
	                                                        int choiceId = idText.length() > 0 ? Integer.parseInt(idText) : nextId();
	                                                        Font font = getStyledFontByFlags(bold, italic, size);
	                                                        canvas.componentCache.put(new Integer(choiceId), choice);
	                                                        canvas.paintText(emptyNewline, font, intToColor(choiceId));
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24674)))
	                                                    {
	                                                        String fields[] = AppController.splitOn(tag.substring(StringDecoder.decode(24674).length()), '|');
	                                                        String caption = unescapeSpecial(fields[0]);
	                                                        String idText = fields[1];
	                                                        Hashtable attributes = new Hashtable();
	                                                        for (int f = 2; f < fields.length - 1; f += 2) attributes.put(fields[f], unescapeSpecial(fields[f + 1]));

	                                                        int labelId = idText.length() > 0 ? Integer.parseInt(idText) : nextId();
	                                                        Font font = getStyledFontByFlags(bold, italic, size);
	                                                        canvas.addLabel(labelId, caption, font, attributes);
	                                                        canvas.paintText(emptyEscape, font, intToColor(labelId));
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24683)))
	                                                    {
	                                                        String spec = tag.substring(StringDecoder.decode(24683).length());
	                                                        Hashtable attributes = AppController.parseTable(StringDecoder.decode(981) + spec + StringDecoder.decode(981));
	                                                        Integer integer = (Integer)attributes.get(StringDecoder.decode(20638));
	                                                        int areaId = integer != null && integer.intValue() > 0 ? integer.intValue() : nextId();
	                                                        Font font = getStyledFontByFlags(bold, italic, size);
	                                                        canvas.addTextArea(areaId, font, attributes);
	                                                        canvas.paintText(customColorTag, font, intToColor(areaId));
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24692)))
	                                                    {
	                                                        int level = Integer.parseInt(lowerTag.substring(StringDecoder.decode(24692).length()));
	                                                        canvas.paintText(level <= 25 ? emptyStringBk : level <= 50 ? emptyStringBl : level <= 75 ? emptyStringBm : emptyStringBn, defaultFont, color);
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24708)))
	                                                    {
	                                                        if (lowerTag.substring(StringDecoder.decode(24708).length()).startsWith(StringDecoder.decode(14016))) canvas.paintText(emptyStringBj, defaultFont, color);
	                                                        else canvas.paintText(emptyStringBi, defaultFont, color);
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24729)))
	                                                    {
	                                                        try
	                                                        {
	                                                            SkinBorder border = SkinBorder.getBorder(tag.substring(StringDecoder.decode(24729).length()));
	                                                            setEventHandler(new RegionPainter(border, null, canvas));
	                                                            canvas.repaint();
	                                                        }
	                                                        catch (Exception exception2)
	                                                        {
	                                                            exception2.printStackTrace();
	                                                        }
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24750)))
	                                                    {
	                                                        try
	                                                        {
	                                                            setDecorator(SkinBorder.getBorder(tag.substring(StringDecoder.decode(24750).length())));
	                                                            canvas.repaint();
	                                                        }
	                                                        catch (Exception exception3)
	                                                        {
	                                                            exception3.printStackTrace();
	                                                        }
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24771)))
	                                                    {
	                                                        try
	                                                        {
	                                                            String spec = tag.substring(StringDecoder.decode(24771).length());
	                                                            if (!spec.startsWith(StringDecoder.decode(5836))) spec = StringDecoder.decode(24780) + spec;
	                                                            TextPanel console = controller3;
	                                                            ColorUtil coloredList = console == null ? null : console.getNameList();
	                                                            Hashtable pairs = AppController.splitPairs(spec + StringDecoder.decode(5836), '|', ':');
	                                                            SizedItem monsterSprite = new SizedItem(controller2, coloredList, pairs);
	                                                            dataMap.put(new Integer(monsterSprite.getId()), monsterSprite);
	                                                            canvas.paintText(emptyKeyA, defaultFont, intToColor(monsterSprite.getId()));
	                                                        }
	                                                        catch (Exception exception4)
	                                                        {
	                                                            exception4.printStackTrace();
	                                                        }
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24783))) canvas.paintText(defaultEncoding, defaultFont, color);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24799))) canvas.paintText(attrName, defaultFont, color);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24813))) canvas.paintText(tag.substring(StringDecoder.decode(24813).length()), defaultFont, black);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24829))) canvas.paintText(classAttr, defaultFont, color);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24843)) && !flagCx) canvas.selectPage(lowerTag.substring(StringDecoder.decode(24843).length()));
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24855)) && !flagCx) canvas.showPage(lowerTag.substring(StringDecoder.decode(24855).length()));
	                                                    else if (lowerTag.equals(StringDecoder.decode(24865))) canvas.paintText(emptyStringBh, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24874))) canvas.paintText(emptyStringBa, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24882))) canvas.paintText(emptyStringBb, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24891))) canvas.paintText(colorAttr, defaultFont, Color.black);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24902))) canvas.paintText(lowerTag, null, null);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24909))) canvas.paintText(alignAttr, defaultFont, Color.black);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24920))) canvas.paintText(emptyStringBg, defaultFont, Color.black);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24925))) canvas.paintText(emptyStringBf, defaultFont, Color.black);
	                                                    else if (lowerTag.equals(StringDecoder.decode(24930))) flagBits ^= 1;
	                                                    else if (lowerTag.equals(StringDecoder.decode(24943))) flagBits |= 1;
	                                                    else if (lowerTag.equals(StringDecoder.decode(24957))) clearFlagBit();
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24971)))
	                                                    {
	                                                        try
	                                                        {
	                                                            setSpacing(Integer.parseInt(lowerTag.substring(StringDecoder.decode(24971).length())));
	                                                        }
	                                                        catch (Exception ignored) {}
	                                                    }
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(24988))) controller2.openLink(tag.substring(StringDecoder.decode(24988).length()), this, "", "");
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(25002))) canvas.paintText(breakTag, null, null);
	                                                    else if (lowerTag.equals(StringDecoder.decode(25014))) canvas.paintText(emptyStringBd, null, color);
	                                                    else if (lowerTag.equals(classKey)) canvas.paintText(emptyStringBe, null, null);
	                                                    else if (lowerTag.startsWith(StringDecoder.decode(25031)))
	                                                    {
	                                                        // the body up to the matching closing tag defines a macro; scanning resumes after it
	                                                        String rest = tag.substring(StringDecoder.decode(25031).length());
	                                                        String macroName = rest.substring(0, rest.indexOf(125));
	                                                        int bodyStart = pos + tag.length() + 2;
	                                                        boolean addPrefix = !text.substring(pos + 1, bodyStart + 1).endsWith(StringDecoder.decode(2246));
	                                                        String name = macroName;
	                                                        int closeStart = text.indexOf(tag, bodyStart + 1);
	                                                        String body = text.substring(bodyStart + (addPrefix ? 0 : 1), closeStart - 1).toString();
	                                                        if (addPrefix) body = StringDecoder.decode(2246) + body;
	                                                        if (text.charAt(closeStart - 2) == '\260') body = body.substring(0, body.length() - 1);
	                                                        putProperty(name, body);
	                                                        end = closeStart + tag.length() + 1;
	                                                        valid = false;
	                                                    }
	                                                    else if (!lowerTag.startsWith(StringDecoder.decode(24535)))
	                                                    {
	                                                        if (lowerTag.equals(StringDecoder.decode(25044)) && !flagCx) fontSizeDelta = 0;
	                                                        else if (lowerTag.startsWith(StringDecoder.decode(25054)))
	                                                        {
	                                                        }
	                                                        else
	                                                        {
	                                                            String marker = "";
	                                                            if (tag.length() >= 2 && tag.charAt(0) == '_')
	                                                            {
	                                                                marker = tag.substring(0, 2);
	                                                                tag = tag.substring(2);
	                                                            }
	                                                            String linkParts[] = splitOnChar(tag, '|', true);
	                                                            if (linkParts[1] == null)
	                                                            {
	                                                                linkParts[1] = linkParts[0];
	                                                                linkParts[0] = StringDecoder.decode(25056);
	                                                            }
	                                                            String linkText = linkParts[0];
	                                                            String commands = "";
	                                                            String commandParts[] = new String[] { null, linkParts[1] };
	                                                            while (commandParts[1] != null)
	                                                            {
	                                                                if (commandParts[0] != null) commands = commands.concat(StringDecoder.decode(5836));
	                                                                commandParts = splitOnChar(commandParts[1], '|', true);
	                                                                String command = commandParts[0];
	                                                                int quote = -1;
	                                                                do
	                                                                {
	                                                                    quote = command.indexOf('"', quote + 1);
	                                                                    // an unescaped quote stands for the link text
	                                                                    if (quote >= 0 && !isEscaped(command, quote))
	                                                                    {
	                                                                        command = command.substring(0, quote) + linkText + command.substring(quote + 1);
	                                                                        quote += linkText.length() - 1;
	                                                                    }
	                                                                }
	                                                                while (quote >= 0);
	                                                                commands = commands.concat(command);
	                                                            }

	                                                            short word1 = canvas.acquire();
	                                                            String words[] = new String[] { null, linkParts[0] };
	                                                            while (words[1] != null)
	                                                            {
	                                                                words = splitOnChar(words[1], ' ', true);
	                                                                words[0] = unescapeSpecial(words[0]);
	                                                                canvas.paintTextShort(ResultPanelManager.transformText("\u657b") + marker + stripChars(words[0]) + (words[1] != null ? StringDecoder.decode(362) : "") + '\u657a' + commands, getStyledFontByFlags(bold, italic, size), color, word1);
	                                                            }
	                                                        }
	                                                    }
	                                                }
	                                                pos = close;
	                                                break;
	                                            }
	                                            case 66:
	                                            case 71:
	                                            case 82:
	                                                if (pos + 1 < end && text.charAt(pos + 1) == code)
	                                                {
	                                                    pos++;
	                                                    color = colorFromName(code == 82 ? baseHref : code == 71 ? fontStyleName : code == 66 ? hintText : "" + code);
	                                                    break;
	                                                }
	                                            case 65:
	                                            case 67:
	                                            case 68:
	                                            case 69:
	                                            case 75:
	                                            case 76:
	                                            case 77:
	                                            case 78:
	                                            case 79:
	                                            case 80:
	                                            case 87:
	                                            case 89:
	                                                color = colorFromName(code + "");
	                                                break;
	                                            case 91:
	                                            {
	                                                int bracketEnd = text.indexOf(93, pos + 1);
	                                                if (bracketEnd >= 0 && bracketEnd < end)
	                                                {
	                                                    Color parsed = parseColor(text.substring(pos + 1, bracketEnd));
	                                                    if (parsed != null)
	                                                    {
	                                                        pos = bracketEnd;
	                                                        color = parsed;
	                                                        break;
	                                                    }
	                                                }
	                                                valid = false;
	                                                break;
	                                            }
	                                            case 98:
	                                                bold = 0;
	                                                break;
	                                            case 105:
	                                                italic = 0;
	                                                break;
	                                            case 109:
	                                                break;
	                                            case 112:
	                                                bold = 0;
	                                                italic = 0;
	                                                clearFlagBit();
	                                                break;
	                                            case 114:
	                                                color = baseColor;
	                                                size = lineHeight;
	                                                break;
	                                            default:
	                                                valid = false;
	                                                break;
	                                        }
	                                    }
	                                    x = end;
	                                    if (resetAfter)
	                                    {
	                                        bold = 0;
	                                        italic = 0;
	                                        size = lineHeight;
	                                        color = baseColor;
	                                        flagBits = 0;
	                                    }
	                                    break;
	                                }
	                                default:
	                                    break;
	                            }
	                            break;
	                        case 35:
	                            if (wordBuffer.length() > 0) canvas.paintTextShort(stripChars(wordBuffer.toString()), getStyledFontByFlags(bold, italic, size), color, (short)0);
	                            wordBuffer = new StringBuffer(20);
	                            canvas.paintBlank();
	                            break;
	                        case 92:
	                            if (++x < length) wordBuffer.append(text.charAt(x));
	                            break;
	                        default:
	                            if (wordBuffer.length() == 1 && wordBuffer.charAt(0) == ' ')
	                            {
	                                canvas.paintText(StringDecoder.decode(362), getStyledFontByFlags(bold, italic, size), color);
	                                wordBuffer = new StringBuffer(20);
	                            }
	                            wordBuffer.append(ch);
	                            break;
	                    }
	                }

	                if (wordBuffer.length() > 0) canvas.paintTextShort(stripChars(wordBuffer.toString()), getStyledFontByFlags(bold, italic, size), color, (short)0);
	                if (spanOpen != 0) canvas.paintText(StringDecoder.decode(24529), null, baseColor);
	                if (reset) reset2();
	            }
	            catch (Exception exception)
	            {
	                AppController.appendLog(StringDecoder.decode(25071) + exception);
	                exception.printStackTrace();
	                if (reset) reset2();
	            }
	        }
	        canvas.setAllDrawing(updateDirty);
	        flagEb = false;
	        canvas.repaint();
	    }
	}

    private final void clearFlagBit() {
        flagBits &= ~1;
    }

    private final String stripChars(String text) {
        if (lastSource == null || lastSource.length() == 0)
            return text;
        boolean flag2 = false;
        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch2 = text.charAt(i);
            if (lastSource.indexOf(ch2) < 0)
                buffer.append(ch2);
            else
                flag2 = true;
        }
        return flag2 ? buffer.toString() : text;
    }

    private final short nextId() {
        short i;
        do {
            i = fontScale++;
        } while (canvas.hasPage(i));
        return i;
    }

    public void reset2() {
        canvas.paintText("", defaultFont, baseColor);
        canvas.paintBlank();
        setMode(-1);
        canvas.paintBlank();
    }

    // -----------------------------------------------------------------
    // Layout / scroll / repaint
    // -----------------------------------------------------------------
    public void update(Graphics graphics) {
        super.paint(graphics);
    }

    public void setFixedSize(int i, int j) {
        fixedWidth = i;
        fixedHeight = j;
    }

    public Dimension getFixedSize() {
        return new Dimension(fixedWidth, fixedHeight);
    }

    public Dimension minimumSize() {
        return preferredSize();
    }

    public Dimension preferredSize() {
        repaint();
        return fixedWidth >= 0 && fixedHeight >= 0 ? new Dimension(fixedWidth, fixedHeight) : super.preferredSize();
    }

    public void setInteractive(boolean flag2) {
        dragging = !flag2;
        refreshCursor();
    }

    private final void refreshCursor() {
        scrollTo(canvas.getPageIndex());
    }

    public void setActive(boolean flag2) {
        if (dragging)
            autoScroll2_2 = false;
        else {
            boolean flag3 = autoScroll2_2;
            autoScroll2_2 = flag2;
            if (flag2 && !flag3)
                canvas.repaint();
        }
    }

    // -----------------------------------------------------------------
    // Mouse events
    // -----------------------------------------------------------------

    public void mouseEntered(MouseEvent mouseevent) {
        if (autoScroll2 && cursorName != null)
            canvas.hoverComponent.setCursor(handCursor);
        updateMouse(mouseevent);
        setHovered(true);
        AppController.RepaintBatcher.FAST.enqueue(canvas);
        if (caption != null)
            controller2.dialogHandler.handleEvent(null, caption, this, null, null, null);
    }

    public void setHovered(boolean flag2) {
        hovered = flag2;
        if (background2 != null) {
            needsRepaint = true;
            canvas.repaint();
        }
    }

    private final boolean showMessage(String s, boolean flag2, boolean flag3, boolean flag4) {
        if (AppController.dispatchCommand(controller2, controller3, ownerFrame, this, s, false, flag2, flag3, flag4))
            return false;
        controller2.sendRequest(currentTag(), s);
        return true;
    }

    private final String currentTag() {
        return controller3 == null ? null : controller3.getName();
    }

    public static void fillGradient(Graphics graphics, int i, int j, int k, int l, Color acolor[]) {
        for (int i1 = 0; i1 < acolor.length - 1; i1++) {
            int j1 = l / (acolor.length - 1) + 1;
            int k1 = i1 * l / (acolor.length - 1);
            if (k1 + j1 > l)
                j1 = l - k1;
            fillGradientRect(graphics, i, j + k1, k, j1, acolor[i1], acolor[i1 + 1]);
        }
    }

    public static void drawBevel(DocumentPanel bevelimagepanel, Graphics graphics, int i, int j, ImageWrapper image, int k, int l, int i1, Color color, Color color1, Dimension dimension) {
        if ((l & 1) == 1)
            l--;
        int j1 = dimension.width;
        int k1 = dimension.height;
        if (j1 <= 0 || k1 <= 0)
            return;
        for (int l1 = 0; l1 < i1; l1++) {
            byte byte0 = bevelSteps[l1 * 8 / i1];
            int i2 = i - k;
            int j2 = j - k;
            int k2 = j1 + k * 2 + l;
            int l2 = k1 + k * 2;
            graphics.setColor(ColorUtil.blend(color1, Color.black, byte0, byte0));
            graphics.drawRect(i2 + i1 + i1 - l1 - 1, j2 + i1 + i1 - l1 - 1, k2 + 2 * (l1 - i1) + 1, l2 + 2 * (l1 - i1) + 1);
        }

        graphics.setColor(color);
        for (int i3 = k - 1; i3 >= 0; i3--) {
            graphics.drawRect(i - i3 - 1, j - i3 - 1, j1 + i3 + i3 + 1, k1 + i3 + i3 + 1);
            graphics.setColor(Color.white);
        }

        if (l > 0) {
            int j3 = (i + j1) - 1 + k;
            int k3 = j - k;
            int l3 = l;
            int i4 = k1 + k * 2 - 1;
            graphics.setColor(Color.white);
            graphics.fillRect(j3, k3, l3, i4);
            graphics.setColor(color);
            graphics.drawRect(j3, k3, l3, i4);
            for (int j4 = 2; j4 < l3; j4 += 2)
                graphics.drawLine(j3 + j4, k3, j3 + j4, k3 + i4);

        }
    }

    public static void fillGradientBar(Graphics g, int w, int h,
                                       Color c1, Color c2) {
        paintGradient(g, 0, h, 0, 0, w, w, c1, c2);
    }

    public static void fillGradientRect(Graphics g, int x, int y, int w, int h,
                                        Color c1, Color c2) {
        g.translate(x, y);
        try {
            fillGradientBar(g, w, h, c1, c2);
        } finally {
            g.translate(-x, -y);
        }
    }

    public static void paintGradient(Graphics graphics, int i, int j, int k, int l, int i1, int j1, Color color, Color color1) {
        try {
            if (color == null)
                color = Color.white;
            if (color1 == null)
                color1 = Color.black;
            int k1 = color.getRed();
            int l1 = color1.getRed();
            int i2 = color.getGreen();
            int j2 = color1.getGreen();
            int k2 = color.getBlue();
            int l2 = color1.getBlue();
            StringBuffer stringbuffer = new StringBuffer(12);
            int i3 = j - i;
            int j3 = i3;
            for (int k3 = 0; k3 < i3; k3++) {
                stringbuffer.append((l1 * k3 + k1 * (j3 - k3)) / j3);
                stringbuffer.append(',');
                stringbuffer.append((j2 * k3 + i2 * (j3 - k3)) / j3);
                stringbuffer.append(',');
                stringbuffer.append((l2 * k3 + k2 * (j3 - k3)) / j3);
                graphics.setColor(parseColor(stringbuffer.toString()));
                int l3 = (l * k3 + k * (i3 - k3)) / i3;
                graphics.fillRect(l3, k3 + i, (j1 * k3 + i1 * (i3 - k3)) / i3 - l3, 1);
                stringbuffer = new StringBuffer(12);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void paintRoundBox(Graphics graphics, Color color, Color color1, int i, int j, int k, int l) {
        int i1 = Math.min(Math.min((k * 3) / 5, (l * 3) / 5), 25);
        if (AppController.connected3)
            drawRoundBox(graphics, color, color1, i, j, k, l, i1);
        else
            try {
                paintRoundBoxSafe(graphics, color, color1, i, j, k, l, i1);
            } catch (Exception _ex) {
            }
    }

    private static void paintRoundBoxSafe(Graphics graphics, Color color, Color color1, int i, int j, int k, int l, int i1) {
        boolean flag = AppController.nativeHasPaint(graphics);
        if (!flag)
            AppController.nativeBeginDraw(graphics, true);
        drawRoundBox(graphics, color, color1, i, j, k, l, i1);
        AppController.nativeBeginDraw(graphics, flag);
    }

    private static void drawRoundBox(Graphics graphics, Color color, Color color1, int i, int j, int k, int l, int i1) {
        graphics.setColor(color);
        graphics.fillRoundRect(i, j, k, l, i1, i1);
        if (color != color1) {
            graphics.setColor(color1);
            graphics.drawRoundRect(i, j, k, l, i1, i1);
        }
    }

    public Dimension getSizeWithHints(ImageWrapper iwrapper, ImageObserver iobserver) {
        Dimension dimension = getScaledSize(iwrapper, iobserver);
        int i = dimension.width;
        int j = dimension.height;
        int k = iwrapper.getIntProperty(StringDecoder.decode(3356), Integer.MIN_VALUE);
        int l = iwrapper.getIntProperty(StringDecoder.decode(14145), Integer.MIN_VALUE);
        if (k != Integer.MIN_VALUE)
            i = k;
        if (l != Integer.MIN_VALUE)
            j = l;
        int i1 = iwrapper.getIntProperty(StringDecoder.decode(24519), Integer.MIN_VALUE);
        if (i1 != Integer.MIN_VALUE) {
            int j1 = i1;
            // half of the extra room around the scaled image
            int k1 = (j1 - dimension.width) / 2;
            if (iwrapper.getIntProperty(StringDecoder.decode(864)) != k1)
                iwrapper.setIntProperty(StringDecoder.decode(864), k1);
            i = k1 > 0 ? j1 : j1 + k1;
        }
        return new Dimension(i, j);
    }

    private final Dimension getScaledSize(ImageWrapper iwrapper, ImageObserver iobserver) {
        int i = iwrapper.getWidth(iobserver);
        int j = iwrapper.getHeight(iobserver);
        int k = iwrapper.getIntProperty(StringDecoder.decode(24503), -1);
        if (k >= 0) {
            i = k;
            j = k;
        }
        float f = 1.0F;
        int l = iwrapper.getIntProperty(StringDecoder.decode(24511), -1);
        if (l >= 0 && i >= 0)
            f = Math.min(f, (float) l / (float) i);
        int i1 = iwrapper.getIntProperty(StringDecoder.decode(24515), -1);
        if (i1 >= 0 && j >= 0)
            f = Math.min(f, (float) i1 / (float) j);
        return new Dimension(Math.round(f * (float) i), Math.round(f * (float) j));
    }

    public static Color intToColor(int i) {
        return new Color(i & 0xff, i >>> 8 & 0xff, i >>> 16 & 0xff);
    }

    public static int colorToInt(Color color) {
        return color.getRed() | color.getGreen() << 8 | color.getBlue() << 16;
    }

    public static int colorSum(Color color) {
        return color.getRed() + color.getGreen() + color.getBlue();
    }

    public static boolean isDark(Color color) {
        return ((colorSum(color)) / 3 > 164) ? false : true;
    }

    public void flash(Color c, boolean dragging2) {
        flashStart = System.currentTimeMillis();
        cursorColor = c;
        debugEnabled = true;
        dragSelecting = dragging2;
        needsRepaint = true;
        if (canvas != null) {
            canvas.repaint();
        }
    }

    public boolean paintFlash(Graphics g, int w, int h) {
        long elapsed = System.currentTimeMillis() - flashStart;
        boolean painted = false;
        if (elapsed <= 750L) {
            if (dragSelecting) {
                elapsed = 750L - elapsed;
            }
            painted = fadeFill(g, 0, 0, w, h, cursorColor, elapsed / 750F);
        }
        if (!painted) {
            debugEnabled = false;
        }
        return painted;
    }

    public static boolean fadeFill(Graphics graphics, int i, int j, int k, int l, Color color, float f) {
        try {
            if (f < 0.0F)
                f = 0.0F;
            else if (f > 1.0F)
                f = 1.0F;
            graphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 0xff - (int) (255F * (f * f))));
            graphics.fillRect(i, j, k, l);
            return true;
        } catch (Error _ex) {
            return false;
        }
    }

    public void setMode(int i) {
        hoverIndex = i;
    }

    public void setLookup(Hashtable hashtable) {
        extras = hashtable;
        repaint();
    }

    public void disableRepaint() {
        enabledFlag = false;
    }

    public void enableRepaint() {
        enabledFlag = true;
        repaint();
    }

    public void setShadowBase(Color color) {
        defaultForeground = color;
    }

    public void setThemes(Vector vector) {
        Hashtable hashtable = new Hashtable(vector.size());
        for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); ) {
            ConfigNode fhconfignode = (ConfigNode) enumeration.nextElement();
            Color acolor[] = ActionButton.colorsOf(fhconfignode);
            String s = fhconfignode.getString(StringDecoder.decode(3078));
            Object obj = attributeTable != null && attributeTable.get(s) != null ? ((Object[]) attributeTable.get(s))[2] : new Integer(0);
            hashtable.put(s, new Object[] { acolor, new Integer(fhconfignode.getInt(StringDecoder.decode(24486))), obj });
        }

        attributeTable = hashtable;
        repaint();
    }

    public static int stepTowards(int i, int j) {
        int k = i - j;
        int l = j + k / 10;
        return l + (l > i ? -1 : l >= i ? 0 : 1);
    }

    public void clearThemes() {
        attributeTable = null;
    }

    public void setAlpha(int i) {
        if (i != alphaPercent) {
            alphaPercent = i;
            updateAlphaColor();
            if (canvas != null)
                canvas.repaint();
        }
    }

    private final void updateAlphaColor() {
        try {
            if (alphaPercent <= 0)
                alphaColor = null;
            else {
                int i = baseColor.getRed();
                int j = baseColor.getGreen();
                int k = baseColor.getBlue();
                alphaColor = new Color(i, j, k, (alphaPercent * 255) / 100);
            }
        } catch (Throwable _ex) {
            alphaColor = null;
        }
    }

    public static String toBase36(long l) {
        return Long.toString(l, 36);
    }

    public void setBaseColor(Color color) {
        baseColor = color;
        updateAlphaColor();
    }

    public Color getBaseColor() {
        return baseColor;
    }

    public static Color invertColor(Color color) {
        return new Color(0xff - color.getRed(), 0xff - color.getGreen(), 0xff - color.getBlue());
    }

    public void showTip(String s) {
        if (controller2 == null)
            return;
        AppController actionpanel = controller2;
        String s1 = StringDecoder.decode(24404);
        String s2 = StringDecoder.decode(24418);
        Dimension dimension = getSize();
        String s3 = new StringBuffer(StringDecoder.decode(24431)).append(actionpanel.getMessage(118)).append(StringDecoder.decode(24442)).append(s).append(StringDecoder.decode(24465)).append(Math.max(150, Math.min(300, dimension.width - 40))).append(StringDecoder.decode(24473)).toString();
        showMessage((new StringBuffer(String.valueOf(s1))).append(s3).append(s2).toString(), false, false);
    }

    public void showError(String s) {
        canvas.primary.followTarget(true, -3, (new StringBuffer(ResultPanelManager.transformText("\u657b"))).append(s).toString(), false, false, false);
    }

    public static String describe(String s) {
        return LazyChoice.defaultLabel();
    }

    public boolean isDrawn() {
        return dirtyFlag;
    }

    public void setDrawn(boolean flag) {
        dirtyFlag = flag;
    }

    // the names 005's ManagedWindow calls: its host, its owner with the host's id, its property changes
    public final PropertyChangeSupport view = changeSupport;
    public void setTabHost(LayoutHost host) { setHostCallbacks(host); }
    public void setParent(Frame frame, int windowId) { setOwnerFrame(frame); setDepth(windowId); }

    // -----------------------------------------------------------------
    // Accessors and mutators
    // -----------------------------------------------------------------
    public LayoutHost getContext() {
        return context;
    }

    public void setContext(LayoutHost context2) {
        context = context2;
    }

    public String getProperty(String s) {
        return (String) bookmarks.get(s);
    }

    public void putProperty(String s, String s1) {
        bookmarks.put(s, s1);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption2) {
        caption = caption2;
    }

    // The members the channel window (ConsoleWindow) and its overlay (FloatingPanelController) call.

    /** The canvas the text is drawn on, by the channel window's name. */
    public LayoutCanvas pane;

    /** The colour codes of the window's own, other and system lines (ConsoleWindow.setPaths). */
    public String currentPath, rootPath, homePath;

    /** Appends a line of markup between the affixes where they are set, and ends it. */
    public void setCaption(String text, boolean updateDirty, boolean plain) {
        showMessage(lastMessage == null ? text : lastMessage + text + pendingMessage, true, true);
    }

    /** Appends markup to the current line (the overlay builds its text in pieces). */
    public void append(String text, boolean updateDirty, boolean reset) {
        showMessage(text, updateDirty, reset);
    }

    /** Shows the view in a window of its own with that title (its channel window was closed). */
    public void showDetached(String title) {
        final Frame frame = new Frame(title);
        Dimension size = getSize();
        if (getParent() != null) getParent().remove(this);
        frame.add(StringDecoder.decode(355), this);
        frame.setSize(Math.max(size.width, 300), Math.max(size.height, 200));
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) { frame.dispose(); }
        });
        frame.setVisible(true);
    }

    /** The window lost the focus: the mouse no longer hovers over the text. */
    public void onFocusLost() {
        hovered = false;
        needsRepaint = true;
        canvas.repaint();
    }

    /** Draws the background picture over the whole view (enabled) and lets it scroll with the text. */
    public void setBackgroundEnabled(boolean enabled, boolean scrolling) { setLinkStyle(enabled, scrolling); }

    public void resetState() { reset(); }

    public void setPainter(RegionPainter painter) { setEventHandler(painter); }

    /** The channel window the view's links and clicks go to. */
    public void setOwner(ConsoleWindow window) { setOwnerFrame(window); }

    public int findIndex(int i, int j, boolean flag) {
        return canvas.primary.charIndexAt(i, j, flag);
    }

    public EventHandler2 getPalette() {
        return eventHandler;
    }

    public void propertyChange(PropertyChangeEvent ev) {
        if (StringDecoder.decode(20693).equals(ev.getPropertyName())) {
            Enumeration enumeration = canvas.anchors.keys();
            while (enumeration.hasMoreElements()) {
                Object obj = canvas.anchors.get(enumeration.nextElement());
                if (obj != null) {
                    Object removed = ((LayoutCanvas.CellTable) obj).animationTable.remove(ev.getNewValue());
                    if (removed != null && !((LayoutCanvas.CellTable) obj).animationTable.containsValue(removed))
                        ((LayoutCanvas.CellTable) obj).keyTable.remove(removed);
                }
            }
            canvas.repaint();
        }
    }

    public void setDepth(int i) {
        styleMode = i;
    }

    public Frame getFrame() {
        return ownerFrame;
    }

    public TextPanel getEditor() {
        return controller3;
    }

    // Mirrors the image horizontally around its own centre when flip is set.
    private static boolean drawImageFlipped(Graphics graphics, Image image, int i, int j, int k, int l, boolean flip, ImageObserver iobserver) {
        if (flip && AppController.debugEnabled) {
            int i1 = i + k + i;
            graphics.translate(i1, 0);
            AppController.nativeTranslate(graphics, -1F, 1.0F);
            try {
                return graphics.drawImage(image, i, j, k, l, iobserver);
            } finally {
                AppController.nativeTranslate(graphics, -1F, 1.0F);
                graphics.translate(-i1, 0);
            }
        } else {
            return graphics.drawImage(image, i, j, k, l, iobserver);
        }
    }

    public void setLocked(boolean flag) {
        hidden = flag;
    }

    public int getCanvasIndex() {
        return canvas.getHeight2();
    }

    // -----------------------------------------------------------------
    // Miscellaneous helpers
    // -----------------------------------------------------------------
    public AppController getController() {
        return controller2;
    }

    public void setHint(String s) {
        hint = s;
    }

    public String getHint() {
        return hint;
    }

    public void setSpacing(int i) {
        zoom = i;
    }

    public Point getOrigin() {
        return canvas.primary.getStartPoint();
    }

    public Point getEndPoint() {
        return canvas.primary.getEndPoint();
    }

    public void setStatus(boolean flag) {
        lastResult = flag;
    }

    private class LinkActionListener implements ActionListener {
        final DocumentPanel panel;
        
        public void actionPerformed(ActionEvent event) {
            String text = ((SelectableTextField) event.getSource()).getText();
            if (text != null)
                panel.showError(text);
        }

        LinkActionListener(LinkActionListener ignored) {
            this();
        }
        
        private LinkActionListener() {
            panel = DocumentPanel.this;
        }
    }

    public class LayoutCanvas extends Component implements EventProcessor, Focusable {
        /** Sets the view's text size (the channel window's output takes 14). */
        public void configure(AppController app, boolean bold, boolean italic, int size) {
            lineHeight = size;
        }

        /**
         * The current cell table
         */
        private CellTable primary;
        private CellTable secondary;
        /**
         * The cell tables of this canvas
         */
        private Hashtable anchors;
        private int lineCount;
        private int lastLine;
        private int firstLine;
        private int lineSpacing;
        private int bufferWidth;
        private int cachedWidth;
        private int cachedHeight;
        private Image backBuffer;
        private Graphics backGraphics;
        /**
         * Controls created for cells, keyed by cell index
         */
        private Hashtable componentCache;
        /**
         * Bit set indexed by flag code, 64 flags per entry
         */
        private long[] timestamps;
        /**
         * Reference count of the animation
         */
        private volatile short flags;
        private volatile Set dirtyRegions;
        private boolean painting;
        private Object lockObject;
        private Component editor;
        private Component activeComponent;
        private Component hoverComponent;
        private volatile int repaintCount;
        private volatile boolean needsRepaint;
        private volatile boolean layoutValid;
        // Set once the queued entries have been handed to the panel
        public volatile boolean autoScroll;
        /**
         * Set while this canvas holds a reference on the animation
         */
        private volatile boolean animating;
        private ActionListener actionListener;
        final DocumentPanel owner;
        
        public boolean hasPage(int index) {
            Integer key = new Integer(index);
            return componentCache.containsKey(key);
        }
        
        private final DropDown findPaint(int index) {
            Object value = componentCache.get(new Integer(index));
            return (value instanceof DropDown) ? ((DropDown) value) : (DropDown) null;
        }
        
        private final SelectableTextField findTextPage(int index) {
            Object value = componentCache.get(new Integer(index));
            return (value instanceof SelectableTextField) ? ((SelectableTextField) value) : (SelectableTextField) null;
        }
        
        private final ActionButton findImagePage(int index) {
            Object value = componentCache.get(new Integer(index));
            return (value instanceof ActionButton) ? ((ActionButton) value) : (ActionButton) null;
        }
        
        private final LabelledSlider findBorderPage(int index) {
            Object value = componentCache.get(new Integer(index));
            return (value instanceof LabelledSlider) ? ((LabelledSlider) value) : (LabelledSlider) null;
        }
        
        public void clear2() {
            this.owner.controller = null;
            this.owner.canvas = null;
            this.owner.selection = null;
            this.owner.reset();
            this.owner.controller2 = null;
            this.owner.ownerFrame = null;
            this.owner.controller3 = null;
            this.owner.anchorComponent = null;
            this.owner.actionTarget = null;
            this.backBuffer = null;
            this.backGraphics = null;
            this.owner.imageCache = null;
            this.owner.anchorTargets = null;
            this.owner.listeners = null;
            this.owner.markSegments = null;
            this.owner.lineStarts = null;
            this.owner.lineEnds = null;
            this.timestamps = null;
            if (this.primary != null)
                this.primary.clearBuffers();
        
            this.primary =(CellTable) (this.secondary =(CellTable) null);
            this.anchors = null;
        }
        
        public void setActive(boolean active) {
            if (active)
                this.primary.selectPreviousLink();
            else
                this.primary.selectNextLink();
        }
        
        public void setAllActive(boolean active) {
            Enumeration pages = this.anchors.elements();
            while (pages.hasMoreElements())
                ((CellTable) pages.nextElement()).relayout(active);
        }
        
        public int getContentWidth() {
            return this.primary.maxLineWidth();
        }
        
        public int getHeight2() {
            return this.primary.totalHeight();
        }
        
        public boolean layoutPage(int x, int y, boolean shiftDown, boolean controlDown, boolean altDown, boolean metaDown) {
            return this.primary.handleClick(x, y, shiftDown, controlDown, altDown, metaDown);
        }
        
        public LayoutCanvas(int width, int height) {
            this.owner = DocumentPanel.this;
            this.lineCount = -1;
            this.lastLine = -1;
            this.firstLine = -1;
            this.lineSpacing = -1;
            this.bufferWidth = -1;
            this.cachedWidth = -1;
            this.cachedHeight = -1;
            this.backBuffer = null;
            this.backGraphics = null;
            this.componentCache = new Hashtable();
            this.timestamps = new long[1024];
            this.flags = 0;
            this.dirtyRegions = new HashSet();
            this.painting = false;
            this.lockObject = new Object();
            this.repaintCount = 0;
            this.needsRepaint = false;
            this.layoutValid = false;
            this.autoScroll = false;
            this.animating = false;
            this.actionListener = new LinkActionListener((LinkActionListener) null);
            this.editor = (this.hoverComponent =(Component) (this.activeComponent =(Component) this));
            this.cachedWidth = width;
            this.cachedHeight = height;
            this.reset();
        }
        
        public void setPageFlag(Integer page, boolean flag) {
            this.primary.markVisited(page, flag);
        }
        
        public void setFocusComponent(Component component) {
            this.editor = component;
        }
        
        public void setEventComponent(Component component) {
            this.activeComponent = component;
        }
        
        public void setParentComponent(Component component) {
            this.hoverComponent = component;
        }
        
        /** Empties the view for new text (a dialog's status and summary). */
        public void init() {
            reset();
        }

        public void reset() {
            this.anchors = new Hashtable();
            this.primary =(CellTable) this.getOrCreatePage(StringDecoder.decode(24396));
            this.secondary = this.primary;
            this.componentCache = new Hashtable();
            this.repaint();
        }
        
        public void selectPage(String name) {
            this.secondary = this.getOrCreatePage(name);
        }
        
        public void showPage(String name) {
            CellTable page =(CellTable) this.anchors.get(name);
            if (page != null) {
                this.primary = page;
                this.repaint();
            }
        }
        
        private final CellTable getOrCreatePage(String name) {
            CellTable page =(CellTable) this.anchors.get(name);
            if (page == null) {
                page = new CellTable(this.cachedWidth, this.cachedHeight);
                this.anchors.put(name, page);
            }
            return page;
        }
        
        public String getPageText(int index) {
            return this.primary.getText(index);
        }
        
        public void setPageIndex(int index) {
            this.primary.setTopLine(index);
        }
        
        public int getPageIndex() {
            return this.primary.getTopLine();
        }
        
        public void resetAllPages() {
            Enumeration pages = this.anchors.elements();
            while (pages.hasMoreElements())
                ((CellTable) pages.nextElement()).trimBuffer();
        }
        
        public void paintBlank() {
            this.paintText((String) null, this.owner.font, Color.black);
        }
        
        private final void paintText(String text, Font font, Color color) {
            this.paintTextShort(text, font, color, (short) 0);
        }
        
        private final void paintTextShort(String text, Font font, Color color, short style) {
            this.paintTextStyled(text, font, color, style, this.owner.fontSizeDelta);
        }
        
        public void paintTextStyled(String text, Font font, Color color, short style, short depth) {
            this.secondary.appendCell(text, font, color, style, depth, this.getRowIndex());
        }
        
        private final int getRowIndex() {
            return this.owner.flagBits;
        }
        
        public String getPageTitle() {
            return this.primary.getText();
        }
        
        public void setAllDrawing(boolean flushed) {
            Enumeration pages = this.anchors.elements();
            while (pages.hasMoreElements())
                ((CellTable) pages.nextElement()).setFlushed(flushed);
        }
        
        public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
            if (!this.activeComponent.isShowing())
                return false;
            if ((infoflags & 0x30) == 0) {
                if ((infoflags & 0xc0) == 0)
                    return true;
                if (ImageWrapper.sameImage(img, this.owner.selection)) {
                    if ((infoflags & 0x40) != 0)
                        this.owner.selection = null;
                    else
                        this.owner.needsRepaint = true;
                    this.repaint();
                }
                return false;
            }
            boolean result;
            if (ImageWrapper.sameImage(img, this.owner.selection) || ImageWrapper.sameImage(img, this.owner.hoverNode) || ImageWrapper.sameImage(img, this.owner.focusNode)) {
                this.owner.needsRepaint = true;
                result = true;
            } else if ((infoflags & 0x10) != 0 && this.owner.imageCache != null && this.owner.imageCache.containsKey(img)) {
                // stop watching an animated cached image after enough frames
                if (++this.repaintCount > 30)
                    this.owner.imageCache.remove(img);
                result = true;
            } else result = false;
            this.repaint();
            return result;
        }
        
        // The low nibble of the style selects the layout, the higher bits the scale factor.
        private final boolean paintImage(Graphics pane, ImageWrapper image, int style, int areaWidth, int areaHeight, Rectangle region) {
            boolean drawn = false;
            if (pane == null)
                this.owner.needsRepaint = true;
            else if (this.owner.eventHandler != null) {
                this.owner.eventHandler.paintArea(pane, this.owner.getBounds(), this.owner.canvas);
            } else {
                if (this.owner.getBaseBackground() == this.owner.defaultBackground)
                    this.owner.needsRepaint = true;
                if (this.owner.getBaseBackground() != null && ((style & 0xf) == 9 || (style & 0xf) == 10)) {
                    DocumentPanel.fillGradientBar(pane, areaWidth, areaHeight, this.owner.selectionColor, this.owner.getBaseBackground());
                    if ((style & 0xf) == 9)
                        style = 1 +(style ^ 0x9);
                    else
                        style = 6 +(style ^ 0xa);
                } else {
                    pane.setColor(this.owner.getEffectiveBackground() == null ? Color.lightGray : this.owner.getEffectiveBackground());
                    pane.fillRect(0, 0, areaWidth, areaHeight);
                }
                if (image != null && image != AppController.activeScene) {
                    int scaleBits = style >> 4;
                    int scale = (scaleBits > 0) ? scaleBits :(int) 1;
                    int imageWidth = image.getWidth(this);
                    int imageHeight = image.getHeight(this);
                    boolean staggered = false;
                    if (imageWidth > 0 && imageHeight > 0) {
                        switch (style & 0xf) {
                        case 1:
                        	for (int y = 0; y < areaHeight; y += imageHeight * scale) {
                                for (int x = 0; x < areaWidth; x += imageWidth * scale) {
                                    drawn = pane.drawImage(image.getImage(), x, y, imageWidth * scale, imageHeight * scale, this);
                                }
                            }
                            break;
                        case 2:
                        	for (int y = 0; y < areaHeight; y += imageHeight * scale) {
                                int x =(staggered ? -imageWidth * scale / 2 : 0);
                                while (x < areaWidth) {
                                    drawn = pane.drawImage(image.getImage(), x, y, imageWidth * scale, imageHeight * scale, this);
                                    x += imageWidth * scale;
                                }
                                staggered =(staggered ? false : true);
                            }
                            break;
                        case 3:
                        	for (int x = 0; x < areaWidth; x += imageWidth * scale) {
                                for (int y = (staggered ? -imageHeight * scale / 2 : 0); y < areaHeight; y += imageHeight * scale) {
                                    drawn = pane.drawImage(image.getImage(), x, y, imageWidth * scale, imageHeight * scale, this);
                                }
                                staggered =(staggered ? false : true);
                            }
                            break;
                        case 4: {
                        	int x =(areaWidth - imageWidth * scale) / 2;
                            int y =(areaHeight - imageHeight * scale) / 2;
                            drawn = pane.drawImage(image.getImage(), x, y, imageWidth * scale, imageHeight * scale, this);
                            break;
                        }
                        case 5:
                            drawn = pane.drawImage(image.getImage(), areaWidth - imageWidth * scale, 0, imageWidth * scale, imageHeight * scale, this);
                            break;
                        case 6: {
                        	int scaledHeight =(imageHeight * areaWidth +(imageWidth >> 1)) / imageWidth;
                            int scaledWidth = areaWidth;
                            if (scaledHeight < areaHeight) {
                                scaledWidth =(imageWidth * areaHeight +(imageHeight >> 1)) / imageHeight;
                                scaledHeight = areaHeight;
                            }
                            if (scale == 2) {
                                drawn = pane.drawImage(image.getImage(), areaWidth - scaledWidth, 0, scaledWidth, scaledHeight, this);
                                if (region != null) {
                                    region.x = region.x * scaledWidth / imageWidth;
                                    region.y = region.y * scaledWidth / imageWidth;
                                    region.width = region.width * scaledWidth / imageWidth;
                                    region.height = region.height * scaledWidth / imageWidth;
                                    region.x += areaWidth - scaledWidth;
                                }
                                break;
                            }
                            drawn = pane.drawImage(image.getImage(),(areaWidth - scaledWidth) / 2,(areaHeight - scaledHeight) / 2, scaledWidth, scaledHeight, this);
                            break;
                        }
                        case 7: {
                        	int scaledHeight =(imageHeight * areaWidth +(imageWidth >> 1)) / imageWidth;
                            int scaledWidth = areaWidth;
                            if (scaledHeight > areaHeight) {
                                scaledWidth =(imageWidth * areaHeight +(imageHeight >> 1)) / imageHeight;
                                scaledHeight = areaHeight;
                            }
                            drawn = pane.drawImage(image.getImage(),(areaWidth - scaledWidth) / 2,(areaHeight - scaledHeight) / 2, scaledWidth, scaledHeight, this);
                            break;
                        }
                        case 8: {
                        	int scaledHeight =(imageHeight * areaWidth +(imageWidth >> 1)) / imageWidth;
                            int top = 0;
                            if (scale != 2)
                                if (scale == 3)
                                    top = areaHeight - scaledHeight;
                                else
                                    top =(areaHeight - scaledHeight) / 2;
                            drawn = pane.drawImage(image.getImage(), 0, top, areaWidth, scaledHeight, this);
                            break;
                        }
                        case 11: {
                        	int x =(areaWidth - imageWidth * scale) / 2;
                            int y = areaHeight - imageHeight * scale;
                            drawn = pane.drawImage(image.getImage(), x, y, imageWidth * scale, imageHeight * scale, this);
                            break;
                        }
                        default:
                            drawn = pane.drawImage(image.getImage(), 0, 0, areaWidth, areaHeight, this);
                        }
                    }
                }
            }
            return drawn;
        }
        
        public void repaint() {
            if (this.owner.enabledFlag)
                if (this.needsRepaint)
                    this.layoutValid = true;
                else if (this.activeComponent == this)
                    if (this.owner.painter == null)
                        this.repaintView();
                    else
                        this.owner.painter.requestRepaint();
                else
                    this.activeComponent.repaint();
        }

    public void update(Graphics gr) {
      paint(gr);
    }

    /**
     * Paint layout (on-screen)
     */
    public void paint(Graphics gr) {
      try {
        AppController.nativeBeginDraw(gr,false);
        AppController.nativeEndDraw(gr,false);

        primary.paint2(gr);
      }
      catch(RuntimeException ex) {
        if (DocumentPanel.this.controller2!=null)
          DocumentPanel.this.controller2.reportError(StringDecoder.decode(24388),ex,null);

        throw ex;
      }
    }

    private final void drawCenteredText(Graphics graphics,float scale) {
      final Dimension n=this.getSize();
      final int x1=n.width/2 + (int)(DocumentPanel.this.anchorX*scale + .5f);
      final int y1=n.height/2 + (int)(DocumentPanel.this.anchorY*scale + .5f);
      final int size=(int)(DocumentPanel.this.lineHeight2*scale + .5f);

      String str=DocumentPanel.this.label2;
      StringTokenizer tok = new StringTokenizer(str,StringDecoder.decode(437),true);
      Vector lines=new Vector();
      for(;tok.hasMoreTokens();) {
        String s=tok.nextToken();
        if (!s.equals(StringDecoder.decode(437)))
          lines.addElement(s);
      }

      Font font=getStyledFont(true,false,size);
      Object info[]=getFontInfo(font);
      FontMetrics metrics=(FontMetrics)info[0];
      int ah=((Integer)info[1]).intValue();
      int d=((Integer)info[2]).intValue();
      int h=lines.size()*ah;
      graphics.setFont(font);

      for(int i=0;i<lines.size();i++) {
        String s=(String)lines.elementAt(i);
        int x=x1 - metrics.stringWidth(s)/2;
        int y=y1 - h/2 + i*ah + ah - d;

        // Paint a 1-pixel wide plain colour border
        graphics.setColor(Color.black);
        graphics.drawString(s,x+1,y);
        graphics.drawString(s,x-1,y);
        graphics.drawString(s,x,y+1);
        graphics.drawString(s,x,y-1);

        // Paint the text
        graphics.setColor(DocumentPanel.this.highlightColor2);
        graphics.drawString(s,x,y);
      }
    }

    /**
     * Returns the factor that fits the image into the given area,
     * or 1 when the image is much smaller than the area.
     */
    private final float computeScale(ImageWrapper img,int x,int y) {
      float scale1=(float)img.getWidth((ImageObserver)null)/x;
      float scale2=(float)img.getHeight((ImageObserver)null)/y;
      float scale=(scale1<scale2) ? scale1 : scale2;

      if (scale<0.1f) scale=1.f;
      else scale=1.0f/scale;

      return scale;
    }

    /**
     * Paints the image layer.
     */
    private final void drawImageLayer(Graphics gr,ImageWrapper image,int x,int y) {
      if (DocumentPanel.this.dirty) {
        Rectangle clip=new Rectangle(DocumentPanel.this.clipBounds);
        boolean bNext=DocumentPanel.this.isHoverArea(DocumentPanel.this.activeRegion);
        int indent=0;
        switch(DocumentPanel.this.mode) {
          case 1 : indent=6;break;
          default: indent=38;
        }

        // Paint the back image
        if (!bNext || (!DocumentPanel.this.dragging3 && DocumentPanel.this.armed)) {
          DocumentPanel.this.dragging3 = paintImage(gr,DocumentPanel.this.hoverNode,indent,x,y,clip);
          if (DocumentPanel.this.label2!=null && DocumentPanel.this.label2.length()>0) {
            float scale=computeScale(DocumentPanel.this.hoverNode,x,y);
            drawCenteredText(gr,scale);
          }
        }

        // Paint the front image
        if (bNext || (!DocumentPanel.this.armed && DocumentPanel.this.dragging3)) {
          DocumentPanel.this.armed = paintImage(gr,DocumentPanel.this.focusNode,indent,x,y,clip);
          if (DocumentPanel.this.label2!=null && DocumentPanel.this.label2.length()>0) {
            float scale=computeScale(DocumentPanel.this.focusNode,x,y);
            drawCenteredText(gr,scale);
          }
        }

        // Don't forget to update the position
        DocumentPanel.this.bounds = clip;
      }
      else {
        paintImage(gr,DocumentPanel.this.selection,DocumentPanel.this.lineOffset,x,y,null);
      }

      if (DocumentPanel.this.debugEnabled) {
        boolean bChange=DocumentPanel.this.paintFlash(gr,x,y);
        if (bChange) {
          DocumentPanel.this.needsRepaint=true;
          DocumentPanel.this.canvas.repaint(); // Force repaint of GUI
        }
      }
      if (!DocumentPanel.this.debugEnabled) {
        if (DocumentPanel.this.alphaColor != null) {
          gr.setColor(
            DocumentPanel.this.alphaColor
          );
          gr.fillRect(0,0,x,y);
        }
      }
    }


    /**
     * Applies font parameters.
     */
    public void applyStyle(AppController apl,
                boolean bold,
                boolean italic,
                int fontSize) {

      DocumentPanel.this.controller2 = apl;
      DocumentPanel.this.dragging = bold;
      DocumentPanel.this.flagCb = italic;
      DocumentPanel.this.font=getStyledFontByFlags(0,0,fontSize);
    }

    /**
     * Drops the animation reference taken by acquire().
     */
    public synchronized void release() {

      if (animating) {
        animating=false;
        flags--;
      }
    }

    /**
     * Takes a reference on the animation and returns the new count.
     */
    public synchronized short acquire() {

      flags++;
      if (flags <= 0)
        flags=1;

      animating=true;

      return flags;
    }

    /**
     * Tells if the bit of this flag code is set.
     */
    private final boolean isFlagged(short flag) {

      if (0L!=(timestamps[ (flag >>> 6) & 1023   ] & (1L << (flag & 63))))
        return true;
      else
        return false;
    }

    /**
     * Toggles the bit of this flag code and repaints.
     */
    private final void toggleFlag(short flag) {

      timestamps[ (flag >>> 6) & 1023 ] ^= (1L << (flag & 63));

      DocumentPanel.this.canvas.repaint(); // Force repaint of GUI
    }

    /**
     * Creates a text box for the given cell and caches it.
     */
    private final void addButton(int cellIndex,
                    String type,
                    int cellCode,
                    Hashtable properties) {

      SelectableTextField button = new SelectableTextField(cellIndex,
                          type,
                          cellCode,
                          this,
                          properties);

      button.setActionListener(actionListener);

      componentCache.put(new Integer(cellIndex),button);

      button.disableFocusable(this);
    }


    /**
     * Creates an action button for the given cell and caches it.
     */
    private final void addLabel(int cellIndex,
                  String href,
                  Font font,
                  Hashtable parms) {

      ActionButton button = ActionButton.create(DocumentPanel.this.controller2,href);
      button.attach(this);
      button.prepare();
      button.setFont(font);

      // See if either the width or the height has been specified
      Dimension dim=button.preferredSize();

      Object enabled=parms.get(StringDecoder.decode(24298));
      if ( StringDecoder.decode(3535).equals(enabled) )
        button.setEnabled(false);

      Object isDefault=parms.get(StringDecoder.decode(24306));
      if ( StringDecoder.decode(6055).equals(isDefault) )
        button.setDefaultButton(true);

      isDefault=parms.get(StringDecoder.decode(24306));
      if ( StringDecoder.decode(6055).equals(isDefault) )
        button.setDefaultButton(true);

      String color=(String)parms.get(StringDecoder.decode(24317));
      if (color!=null) {
        try {
          Color col=parseColor(color);
          button.setForeground(col);
        }
        catch(Exception ok) {}
      }

      // Specify new caption
      String caption=(String)parms.get(StringDecoder.decode(24327));
      if (caption!=null) {
        try {
          button.setLabelText(caption);
          button.measure();
        }
        catch(Exception ok) {}
      }

      // Border parameters, separated by '~'
      String borderValue=(String)parms.get(StringDecoder.decode(24332));
      if (borderValue!=null) {
        try {
          String borderParams[]=AppController.splitString(borderValue,'~');
          button.setBorders(  SkinBorder.getBorder(borderParams[0])
                    , SkinBorder.getBorder(borderParams[1])
                    , SkinBorder.getBorder(borderParams[2])
                  );
        }
        catch(Exception ok) {}
      }

      // Color parameters, separated by '~'
      String colorValue=(String)parms.get(StringDecoder.decode(24339));
      if (colorValue!=null) {
        try {
          String colorParams[]=AppController.splitString(colorValue,'~');
          button.setColorSet(
            ActionButton.colorSet(  parseColor(colorParams[0])
                      , parseColor(colorParams[1])
                      , parseColor(colorParams[2])
              )
          );
        }
        catch(Exception ok) {}
      }

      String minWidth=(String)parms.get(StringDecoder.decode(24345));
      if (minWidth!=null) {
        try {
          button.setMinWidth(Integer.parseInt(minWidth));
        }
        catch(Exception ok) {}
      }
      String minHeight=(String)parms.get(StringDecoder.decode(24348));
      if (minHeight!=null) {
        try {
          button.setMinHeight(Integer.parseInt(minHeight));
        }
        catch(Exception ok) {}
      }
      String width=(String)parms.get(StringDecoder.decode(549));
      if (width!=null) {
        try {
          dim.width=Integer.parseInt(width);
        }
        catch(Exception ok) {}
      }
      String height=(String)parms.get(StringDecoder.decode(22068));
      if (height==null)
        height=(String)parms.get(StringDecoder.decode(24351));
      if (height!=null) {
        try {
          dim.height=Integer.parseInt(height);
        }
        catch(Exception ok) {}
      }

      if (parms.containsKey(StringDecoder.decode(24358)))
        button.setToggle(false);

      String delay=(String)parms.get(StringDecoder.decode(24367));
      if (delay!=null && button.isEnabled()) {
        try {
          int msecs=Integer.parseInt(delay.trim());
          button.setEnabled(false);
          button.setDelay(msecs);
        }
        catch(Exception xcpt) {
          xcpt.printStackTrace();
        }
      }

      button.setSize(dim);

      String action=(String)parms.get(StringDecoder.decode(24383));
      button.setText(action,false,false);

      // Cursor type, according to java.awt.Cursor
      String cursor=(String)parms.get(StringDecoder.decode(1015));
      if (cursor!=null) {
        try {
          int cursorType=Integer.parseInt(cursor);
          button.setCursor(cursorType<0 ? null : Cursor.getPredefinedCursor(cursorType));
        }
        catch(Exception ok) {}
      }

      componentCache.put(new Integer(cellIndex),button);

      button.disableFocusable(this);
    }


    /**
     * Creates a slider control for the given cell and caches it.
     */
    private final void addTextArea(int cellIndex,
                  Font font,
                  Hashtable parms) {

      LabelledSlider area = new LabelledSlider(DocumentPanel.this.controller2,this);

      area.setFont(font);

      area.configure(parms);

      componentCache.put(new Integer(cellIndex),area);
    }

    /**
     * Collects the values of all cell tables.
     */
    public String getText() {
      StringBuffer textBuffer=new StringBuffer();

      Enumeration elements=anchors.elements();

      while (elements.hasMoreElements()) {
        CellTable cellTable=(CellTable)elements.nextElement();
        cellTable.appendNames(textBuffer);
        cellTable.appendValues(textBuffer);
        cellTable.appendLabels(textBuffer);
      }

      return textBuffer.toString();
    }

    public void processEvent(AWTEvent ev) {
      super.processEvent(ev);
    }

    /**
     * Gets the rectangle under the last mouse position, or null.
     */
    public Rectangle findRectangleAt() {
      Rectangle m,n=null;

      try {
        for (int i=DocumentPanel.this.listeners.size()-1;i>=0;i--) {
          m=(Rectangle)DocumentPanel.this.listeners.elementAt(i);
          if (m.inside(DocumentPanel.this.mouseX,DocumentPanel.this.mouseY)) {
            n=(Rectangle)m;

            Rectangle q=DocumentPanel.this.mergeAreaBounds(n, DocumentPanel.this.lineStarts[i]);
            if (null==q)
              n=null;
            else
              n=q;
            break;
          }
        }
      }
      catch(Exception ignore) {
        n=null;
      }

      return n;
    }

    public void repaintView() {
      super.repaint();
    }

    public void clearCache() {
      primary.scrollToSelection();
    }

        /**
         * Holds the text entries so they can be displayed on demand.
         */
        private class CellTable {
            /**
             * Allocated length of the glyph arrays
             */
            private int glyphCount = 3;
            /**
             * Allocated length of the cell arrays
             */
            private int colCount = 3;
            private int caretRow = 0;
            /**
             * The number of cells
             */
            private int cellCount = 0;
            private byte alignment = 0;
            private byte[] kinds;
            private int[][] cellTable;
            private int[] cellPositions;
            private int[] lineDescents;
            private short[] cellStyles;
            private short[] attrCodes;
            private String[] cellTexts;
            private byte[] cellKinds;
            private int anchorLine = -1;
            private int caretLine = -1;
            private int anchorRow = -1;
            private int focusRow = -1;
            private int breakCell = -1;
            private int breakIndex = -1;
            private Object[] cellObjects = null;
            private String header = null;
            private Font[] cellFonts;
            private Color[] cellColors;
            private Hashtable keyTable = new Hashtable();
            private Hashtable imageTable = new Hashtable();
            private Hashtable animationTable = new Hashtable();
            private Hashtable delayTable = new Hashtable();
            private ImageCache document;
            public boolean wrapped;
            private int blockStart;
            private int blockEnd;
            private int indentLevel = 0;
            private int cursorOffset = 0;
            private int lastLine = 0;
            private int indent = 0;
            private int colSpan = 0;
            private Vector entries = new Vector(10);
            private int nodeCount = 0;
            private StringBuffer buffer;
            /**
             * Number of cells already appended to the buffer
             */
            private int appendedCount = 0;
            private int cursorCol = 0;
            private double scaleFactor = 1.0;
            private int angle = 0;
            private double ratio = 0;
            private int baseline = -1;
            private short counter = -1;
            private short[] counts = new short[1000];
            private String[] ids = new String[2];
            final LayoutCanvas owner;

      /**
       * Deletes all of the buffers linked to the current cell.
       */
      public void clearBuffers() {

        this.buffer        = null;
        this.kinds          = null;
        this.cellTable      = null;
        this.cellPositions  = null;
        this.lineDescents   = null;
        this.cellStyles     = null;
        this.attrCodes      = null;
        this.cellTexts      = null;
        this.cellKinds      = null;
        this.cellFonts      = null;
        this.cellColors     = null;
      }

      /**
       * Creates a new table with the given length.
       */
      public CellTable(int initialGlyphs,int initialColumns) {
        super();

        owner=LayoutCanvas.this;

        document=new ImageCache(DocumentPanel.this.controller2);

        ensureCapacity(initialGlyphs,initialColumns);

        buffer = new StringBuffer(DocumentPanel.this.maxChars);

        // Initial place holder
        kinds [0] = 0;
        cellTable[0][0] = 2;
        cellTable[0][1] = 2;
        cellTable[0][2] = 2;
        cellTable[1][1] = -1;

        cellPositions [0] = DocumentPanel.this.cellPadding;
        cellStyles [0] = 0;
        attrCodes [0] = 0;
        lineDescents [0] = 0;
        cursorOffset = 0;
        lastLine = 0;

        initEntries();

        blockStart=-1;
      } // end CellTable()

      private final void initEntries() {

        this.entries.removeAllElements();
        this.cellObjects=null;
        this.entries.addElement(
        new Object[]{
          new Integer(0),
          new Integer(0),
          new Integer(0),
          null
        }
      );

      }

      public void appendNames(StringBuffer out) {

        for (int c=0;c<attrCodes.length;c++) {
          if (cellTexts[c]==closeTag && isFlagged(attrCodes[c])) {
            if (out.length()>0) out.append(StringDecoder.decode(2254));
            out.append(colorToInt(cellColors[c]));
          }
        }
      }

      public void appendValues(StringBuffer out) {

        for (int c=0;c<attrCodes.length;c++) {
          if (cellTexts[c]==emptyQuote) {
            if (out.length()>0) out.append(StringDecoder.decode(2254));

            Color cellColor=cellColors[c];

            SelectableTextField input=findTextPage(colorToInt(cellColor));

            out.append(colorToInt(cellColor))
               .append(':')
               .append(escapeSeparators(input.getText()));
          }
        }
      }

      public void appendLabels(StringBuffer out) {

        for (int c=0;c<attrCodes.length;c++) {
          if (cellTexts[c]==emptyNewline) {
            if (out.length()>0) out.append(StringDecoder.decode(2254));

            Color cellColor=cellColors[c];
            DropDown list=findPaint(colorToInt(cellColor));
            out.append(colorToInt(cellColor))
               .append(':').append(list.items.elementAt(list.selectedIndex));
          }
        }
      }

      private final String escapeSeparators(String str) {
        return str.replace(':','\1').replace(',','\2');
      }

      private final void ensureCapacity(int initialGlyphs,
                        int initialColumns) {

        if (initialGlyphs<glyphCount) {
          initialGlyphs=glyphCount;
        }
        if (initialColumns<colCount) {
          initialColumns=colCount;
        }

        int length=initialGlyphs;
        int cols = initialColumns;

        DocumentPanel.this.maxChars=cols*5;
        if (DocumentPanel.this.maxChars>150000) DocumentPanel.this.maxChars=150000;

        byte   auxIntByteArray[]          = new byte [length];
        int    auxIntIntArray[][]         = new int  [7][length];
        int    auxIntIntArray2[]          = new int  [length];
        int    auxIntIntArray3[]          = new int  [cols];

        short auxShortShortArray[]       = new short[cols];
        short auxShortShortArray2[]      = new short[cols];
        String auxStringStringArray[]   = new String[cols];
        byte  auxByteByteArray[]       = new byte [cols];

        Font   auxFontFontArray[]         = new Font [cols];
        Color  auxColorColorArray[]       = new Color[cols];

        if (null!=kinds) {
          System.arraycopy(kinds,0,auxIntByteArray,0,kinds.length);
          // Previous array implies 0s for subsequent items
        }

        if (null!=cellTable) {
          for (int t=0;t<cellTable.length;t++) {
            System.arraycopy(cellTable[t],0,auxIntIntArray[t],0,cellTable[t].length);
            // Previous array implies 0s for subsequent items
          }
        }

        if (null!=this.lineDescents) {
          System.arraycopy(this.lineDescents,  0,auxIntIntArray2,0,this.lineDescents.length);
        }

        if (null!=cellPositions) {
          System.arraycopy(cellPositions, 0,auxIntIntArray3,0,cellPositions.length);
        }
        if (null!=cellStyles) {
          System.arraycopy(cellStyles,   0,auxShortShortArray,0,cellStyles.length);
        }
        if (null!=attrCodes) {
          System.arraycopy(attrCodes,   0,auxShortShortArray2,0,attrCodes.length);
        }
        if (null!=cellTexts) {
          System.arraycopy(cellTexts,   0,auxStringStringArray,0,cellTexts.length);
        }
        if (null!=cellKinds) {
          System.arraycopy(cellKinds,   0,auxByteByteArray,0,cellKinds.length);
        }
        if (null!=cellFonts) {
          System.arraycopy(cellFonts,   0,auxFontFontArray,  0,cellFonts.length);
        }
        if (null!=cellColors) {
          System.arraycopy(cellColors,   0,auxColorColorArray, 0,cellColors.length);
        }

        kinds          = auxIntByteArray;
        cellTable       = auxIntIntArray;
        lineDescents    = auxIntIntArray2;
        cellPositions   = auxIntIntArray3;
        cellStyles      = auxShortShortArray;
        attrCodes       = auxShortShortArray2;
        cellTexts       = auxStringStringArray;
        cellKinds       = auxByteByteArray;
        cellFonts       = auxFontFontArray;
        cellColors      = auxColorColorArray;

        glyphCount = length;
        colCount = cols;
      }



      /**
       * Returns the text flushed into the buffer.
       */
      public String getText() {
        return buffer.toString();
      }

      /**
       * Flushes the pending cells.
       * @param bClear if <b>true</b>, appends the text of the pending cells to the buffer;
       * otherwise only marks them as flushed
       */
      public void setFlushed(boolean bClear) {
        if (bClear) {
          while (this.appendedCount<this.cellCount) {
            this.buffer.append(getText(this.appendedCount));
            this.appendedCount++;
          }
        }
        else
          this.appendedCount=this.cellCount;

      }

      /**
       * Like <b>getText(i)</b> but returns the text of the whole run of
       * adjacent cells sharing the style of the given cell.
       * @param iEntry A cell index
       * @return A string with the complete cell content delimited by the given cell index
       */
      public String getRun(int iEntry) {
        int iStart=iEntry;
        int iEnd=iEntry;

        short style=cellStyles[iEntry];

        if (style>0) {
          while (iStart>0 && cellStyles[iStart-1]==style) iStart--;

          while (iEnd<cellCount-1 && cellStyles[iEnd+1]==style) iEnd++;
        }

        String str=getText(iStart);
        for (int e=iStart+1;e<=iEnd;e++) {
          str=new StringBuffer(String.valueOf(str)).append(getText(e)).toString();
        }

        return str;
      }

            // Returns the text of a cell.
            public String getText(int cellIndex) {
                try {
                    if (cellColors[cellIndex] == null) {
                        return (isPlainText(cellIndex)) ? StringDecoder.decode(25948) : StringDecoder.decode(362);
                    }
                    if (cellFonts[cellIndex] == null) {
                        if (cellTexts[cellIndex] == null)
                            return StringDecoder.decode(25954);
                        return StringDecoder.decode(3442);
                    }
                    if (cellTexts[cellIndex] != null) {
                        if (cellTexts[cellIndex].startsWith(ResultPanelManager.transformText("\u657b"))) {
                            String[] w = DocumentPanel.splitKey(cellTexts[cellIndex]);
                            return w[0];
                        }
                        return cellTexts[cellIndex];
                    }
                } catch (Exception e) {
                    return "";
                }
                return StringDecoder.decode(5893);
            }

            private final boolean isPlainText(int idx) {
                String w = cellTexts[idx];
                if (w != null && !w.startsWith(StringDecoder.decode(24902)) &&
                    w.indexOf(StringDecoder.decode(25933)) < 0 &&
                    w.indexOf(StringDecoder.decode(25941)) < 0)
                    return true;
                return false;
            }

            // Returns the command string of the cell after cellIndex, if there is one.
            public String peekSpecial(int cellIndex) {
                cellIndex++;
                if (cellIndex < cellCount) {
                    String w = cellTexts[cellIndex];
                    return (w != null && w.length() > 0 && w.charAt(0) == 0x657a)
                        ? w : null;
                }
                return null;
            }

            private final void addCell(String nextCellText,
                                       Font nextCellFont,
                                       Color nextCellColor,
                                       short nextCellStyle) {
                appendCell(nextCellText, nextCellFont, nextCellColor, nextCellStyle,
                    LayoutCanvas.this.owner.fontSizeDelta, 0);
            }

            private final void appendCell(String nextCellText,
                                          Font nextCellFont,
                                          Color nextCellColor,
                                          short nextCellStyle,
                                          short nextCellAttrCode,
                                          int depth) {
                synchronized (LayoutCanvas.this.lockObject) {
                    LayoutCanvas.this.bufferWidth = (this.cellObjects == null) ? LayoutCanvas.this.getSize().width :
                        getEntryWidth(getTrailingValue(this.cellObjects));
                    if (LayoutCanvas.this.lastLine <= 0)
                        LayoutCanvas.this.lastLine = LayoutCanvas.this.getSize().height;
                    // Grow the tables when full, or drop the oldest lines when growing is not allowed.
                    if (caretRow >= glyphCount - 1 || this.cellCount >= colCount - 1) {
                        if (LayoutCanvas.this.owner.flagCb) {
                            int rows = glyphCount;
                            int cells = colCount;
                            int newCells;
                            if (caretRow >= glyphCount - 1) {
                                rows = (rows + 10) * 3 / 2;
                                newCells = cells + (rows - glyphCount);
                            } else {
                                newCells = (cells + 10) * 3 / 2;
                                rows += 10;
                            }
                            ensureCapacity(rows, newCells);
                        } else {
                            dropLinesBefore(caretRow / 3);
                        }
                    }
                    if (caretRow < glyphCount - 1 && this.cellCount < colCount - 1) {
                        if (nextCellText != null) {
                            if (nextCellText.contains(DocumentPanel.ctrlSeqThree)) {
                                this.anchorLine = this.cellCount;
                                this.caretLine = nextCellText.indexOf(DocumentPanel.ctrlSeqThree);
                                nextCellText = new StringBuffer(
                                    String.valueOf(nextCellText.substring(0, caretLine))
                                ).append(nextCellText.substring(caretLine + DocumentPanel.ctrlSeqThree.length())).toString();
                            }
                            if (nextCellText.contains(DocumentPanel.ctrlSeqOne)) {
                                this.anchorRow = this.cellCount;
                                focusRow = nextCellText.indexOf(DocumentPanel.ctrlSeqOne);
                                nextCellText = new StringBuffer(
                                    String.valueOf(nextCellText.substring(0, focusRow))
                                ).append(nextCellText.substring(focusRow + DocumentPanel.ctrlSeqOne.length())).toString();
                                if (this.anchorLine == this.anchorRow && focusRow <= caretLine)
                                    caretLine -= DocumentPanel.ctrlSeqOne.length();
                            }
                            if (nextCellText.contains(DocumentPanel.ctrlSeqTwo)) {
                                this.breakCell = this.cellCount;
                                breakIndex = nextCellText.indexOf(DocumentPanel.ctrlSeqTwo);
                                nextCellText = new StringBuffer(
                                    String.valueOf(nextCellText.substring(0, breakIndex))
                                ).append(nextCellText.substring(breakIndex + DocumentPanel.ctrlSeqTwo.length())).toString();
                                if (this.anchorLine == breakCell && breakIndex <= caretLine)
                                    caretLine -= DocumentPanel.ctrlSeqTwo.length();
                            }
                        }
                        this.cellTexts[this.cellCount] = nextCellText;
                        this.cellFonts[this.cellCount] = nextCellFont;
                        this.cellColors[this.cellCount] = nextCellColor;
                        this.cellStyles[this.cellCount] = nextCellStyle;
                        this.attrCodes[this.cellCount] = nextCellAttrCode;
                        this.cellKinds[this.cellCount] = (byte) depth;
                        if (nextCellFont == null)
                            nextCellFont = LayoutCanvas.this.owner.font;
                        Object[] cachedInfo = DocumentPanel.getFontInfo(nextCellFont);
                        FontMetrics fm = (FontMetrics) cachedInfo[0];
                        int lineHeight = ((Integer) cachedInfo[1]).intValue();
                        int fontDescent = ((Integer) cachedInfo[2]).intValue();
                        int cellWidth = 0;
                        Object shapeResource = null;
                        boolean isWhitespace = false;

                        if (nextCellColor == null) {
                            // A table header is laid out once the current row is finished.
                            if (nextCellText.startsWith(StringDecoder.decode(24902))) {
                                this.header = nextCellText;
                                isWhitespace = true;
                            } else {
                                ImageWrapper shape =
                                    LayoutCanvas.this.owner.controller2.findElement(DocumentPanel.splitOnChar(nextCellText, '|', false)[0], LayoutCanvas.this);
                                if (shape != null) {
                                    Dimension shapeSize = LayoutCanvas.this.owner.getSizeWithHints(shape, LayoutCanvas.this);
                                    lineHeight = shapeSize.height;
                                    cellWidth = shapeSize.width;
                                }
                                fontDescent = this.lineDescents[caretRow];
                                if (cellWidth < 0)
                                    cellWidth = 0;
                            }
                        } else if (this.cellFonts[this.cellCount] == null) {
                            // Glue: numeric codes move lines, set descents, column spans or indents.
                            if (nextCellText != null) {
                                lineHeight = 0;
                                fontDescent = 0;
                                try {
                                    if (nextCellText.startsWith(StringDecoder.decode(15372))) {
                                        int style = Integer.parseInt(nextCellText.substring(1));
                                        if (style >= 9000) {
                                            int h = style % 1000;
                                            if (h == 0) {
                                                int ix = 0;
                                                for (int x = this.caretRow; x >= 0; x--)
                                                    ix = Math.max(cellTable[0][x], ix);
                                                cellTable[0][this.caretRow] = ix;
                                            } else {
                                                if (h >= 500)
                                                    cellTable[0][this.caretRow] += h - 500;
                                                else cellTable[0][this.caretRow] -= h;
                                            }
                                        } else if (style >= 8000) {
                                            int h = style % 1000;
                                            cellTable[0][this.caretRow] = cellTable[0][this.caretRow - h];
                                        } else if (style >= 7000) {
                                            style = indent + style % 1000;
                                            if (LayoutCanvas.this.bufferWidth > 100)
                                                style %= (LayoutCanvas.this.bufferWidth - 20);
                                            else if (LayoutCanvas.this.bufferWidth > 0)
                                                style %= LayoutCanvas.this.bufferWidth;
                                            if (indent > style)
                                                isWhitespace = true;
                                            indent = style;
                                        } else if (style >= 6000)
                                            lineDescents[caretRow] += style % 1000;
                                        else if (style >= 5000)
                                            colSpan = style % 1000;
                                        else {
                                            if (LayoutCanvas.this.bufferWidth > 100)
                                                style %= (LayoutCanvas.this.bufferWidth - 20);
                                            else if (LayoutCanvas.this.bufferWidth > 0)
                                                style %= LayoutCanvas.this.bufferWidth;
                                            if (indent > style)
                                                isWhitespace = true;
                                            indent = style;
                                        }
                                    }
                                    // Indent as percent of line width.
                                    else {
                                        indent = Integer.parseInt(nextCellText) * LayoutCanvas.this.bufferWidth / 100;
                                        if (indent < 0)
                                            indent = cellPositions[cellCount] - LayoutCanvas.this.owner.cellPadding;
                                    }
                                } catch (Exception e) {}
                            } else if (cellPositions[cellCount] <= (LayoutCanvas.this.owner.cellPadding + indent)) {
                                nextCellText = "";
                            }
                        } else if (nextCellText == DocumentPanel.emptyStringBa) {
                            this.blockStart = caretRow;
                            this.blockEnd = -1;
                        } else if (nextCellText == DocumentPanel.defaultEncoding ||
                            nextCellColor == DocumentPanel.black) {
                            setAttribute(this.caretRow, 1, true);
                            indentLevel++;
                        } else if (nextCellText == DocumentPanel.attrName ||
                            nextCellText == DocumentPanel.classAttr)
                            indentLevel--;
                        else if (nextCellText == DocumentPanel.emptyStringBb)
                            this.blockEnd = caretRow;
                        // Give the block a minimum height of 15.
                        else if (nextCellText == DocumentPanel.alignAttr) {
                            if (this.blockStart >= 0 && this.blockEnd >= this.blockStart) {
                                int top = cellTable[0][this.blockStart];
                                int diff = cellTable[0][this.caretRow] - cellTable[5][this.caretRow] - top;
                                if (diff < 15) {
                                    for (int row = this.blockEnd; row <= caretRow; row++)
                                        cellTable[0][row] += 15 - diff;
                                }
                            }
                        } else if (nextCellText == DocumentPanel.emptyEscape) {
                            int id = DocumentPanel.colorToInt(nextCellColor);
                            Component c = LayoutCanvas.this.findImagePage(id);
                            if (c != null) {
                                lineHeight = c.getSize().height;
                                cellWidth = c.getSize().width;
                            }
                        } else if (nextCellText == DocumentPanel.customColorTag) {
                            int id = DocumentPanel.colorToInt(nextCellColor);
                            LabelledSlider w = LayoutCanvas.this.findBorderPage(id);
                            if (w != null) {
                                lineHeight = w.getPreferredSize().height;
                                cellWidth = w.getPreferredSize().width;
                            }
                        } else if (nextCellText == DocumentPanel.emptyKeyA) {
                            int id = DocumentPanel.colorToInt(nextCellColor);
                            SizedItem w =
                                (SizedItem) LayoutCanvas.this.owner.dataMap.get(new Integer(id));
                            if (w != null) {
                                lineHeight = w.getHeight();
                                cellWidth = w.getWidth();
                            }
                        } else if (nextCellText == DocumentPanel.emptyStringBj) {
                            setAttribute(this.caretRow, 2, true);
                            wrapped = true;
                        } else if (nextCellText == DocumentPanel.emptyStringBi) {
                            setAttribute(this.caretRow, 2, false);
                            wrapped = false;
                        } else if (nextCellText == DocumentPanel.emptyQuote) {
                            int id = DocumentPanel.colorToInt(nextCellColor);
                            SelectableTextField w = LayoutCanvas.this.findTextPage(id);
                            lineHeight = w.getSize().height;
                            cellWidth = w.getSize().width;
                            if (LayoutCanvas.this.owner.selectedIndex == -1)
                                selectLine(id);
                        } else if (nextCellText == DocumentPanel.emptyNewline) {
                            int id = DocumentPanel.colorToInt(nextCellColor);
                            DropDown w =
                                LayoutCanvas.this.findPaint(id);
                            lineHeight = w.getItemHeight();
                            cellWidth = w.getWidth2();
                        } else if (nextCellText == DocumentPanel.closeTag) {
                            lineHeight = 13;
                            cellWidth = 18;
                        } else if (nextCellText == DocumentPanel.emptyOpen ||
                            nextCellText == DocumentPanel.emptyFooter ||
                            nextCellText == DocumentPanel.emptyTag ||
                            nextCellText == DocumentPanel.emptySeparator) {
                            lineHeight = 0;
                            cellWidth = 0;
                            this.kinds[caretRow] = (byte) ((nextCellText == DocumentPanel.emptyOpen) ? 3
                                : ((nextCellText == DocumentPanel.emptyTag) ? 1
                                : ((nextCellText == DocumentPanel.emptySeparator) ? 2 : 0)));
                            this.alignment = this.kinds[caretRow];
                        } else if (nextCellText == DocumentPanel.emptyStringBg ||
                            nextCellText == DocumentPanel.emptyStringBf ||
                            nextCellText == DocumentPanel.colorAttr)
                            isWhitespace = true;
                        else if (nextCellText != null && nextCellText.length() > 0) {
                            if (nextCellText.charAt(0) == 0x657a) {
                                String[] w =
                                    DocumentPanel.splitKey(nextCellText);
                                cellWidth = fm.stringWidth(w[0]);
                            } else cellWidth = fm.stringWidth(nextCellText);
                        } else if (this.cellCount == anchorLine &&
                            nextCellText != null) {
                            cellWidth = 1;
                        }
                        // The cell stays on the current line if it fits.
                        if (nextCellText != null && !isWhitespace &&
                            (cellWidth <= 0 ||
                            cellPositions[this.cellCount] + cellWidth <= LayoutCanvas.this.bufferWidth - colSpan ||
                            cellPositions[this.cellCount] <= (LayoutCanvas.this.owner.cellPadding + indent))) {
                            if (lineHeight > cursorOffset) {
                                this.cellTable[0][caretRow] +=
                                    lineHeight -
                                    cursorOffset;
                                cellTable[5][caretRow] = lineHeight;
                                cursorOffset = lineHeight;
                                lineDescents[caretRow] =
                                    fontDescent;
                            }
                            if (cellPositions[this.cellCount] < indent) {
                                cellPositions[this.cellCount] = indent +
                                    LayoutCanvas.this.owner.cellPadding;
                            }
                            cellPositions[this.cellCount + 1] = cellPositions[this.cellCount] +
                                cellWidth;
                            this.cellTable[2][caretRow] =
                                cellPositions[this.cellCount + 1];
                            this.cellCount++;
                        }
                        // Otherwise a new line is started with this cell.
                        else {
                            cursorOffset = lineHeight;
                            lastLine = fontDescent;
                            if (nextCellText == null) {
                                if (cellCount > 0 && cellTexts[cellCount - 1] != null) {
                                    cursorOffset = 0;
                                    lastLine = 0;
                                } else {
                                    int h = cellTable[5][caretRow];
                                    if (lineHeight > h) {
                                        this.cellTable[0][caretRow] +=
                                            lineHeight - h;
                                        cellTable[5][caretRow] = lineHeight;
                                    }
                                }
                            }
                            this.lineDescents[caretRow + 1] = lastLine;
                            cellPositions[this.cellCount] = LayoutCanvas.this.owner.cellPadding + indent;
                            cellPositions[this.cellCount + 1] =
                                LayoutCanvas.this.owner.cellPadding +
                                indent + cellWidth;
                            this.cellTable[0][caretRow + 1] =
                                cellTable[0][caretRow] + cursorOffset;
                            this.cellTable[5][caretRow + 1] =
                                cursorOffset;
                            this.cellTable[1][caretRow + 1] = this.cellCount;
                            this.cellTable[6][caretRow + 1] = ((indentLevel > 0) ? 1 : 0) + ((wrapped) ? 2 : 0);
                            this.cellTable[2][caretRow + 1] =
                                cellPositions[this.cellCount + 1];
                            this.cellTable[3][caretRow] =
                                LayoutCanvas.this.owner.hoverIndex;
                            this.cellTable[3][caretRow + 1] = 0;
                            this.cellTable[4][caretRow] = getTrailingValue(this.cellObjects);
                            if (alignment == 3) {
                                this.kinds[caretRow] = (nextCellText == null) ? 0 :
                                    (byte) 3;
                                this.kinds[caretRow + 1] =
                                    0;
                            } else this.kinds[caretRow + 1] = this.alignment;
                            this.cellCount++;
                            this.caretRow++;
                        }
                        if (nextCellText == DocumentPanel.emptyStringBg)
                            endRow(this.cellObjects);
                        else if (nextCellText == DocumentPanel.emptyStringBf)
                            layoutRow(this.cellObjects);
                        else if (nextCellText == DocumentPanel.colorAttr) {
                            layoutRow(this.cellObjects);
                            this.cellObjects = null;
                        } else if (this.header != null) {
                            this.cellObjects = buildRow(this.header, caretRow);
                            layoutRow(this.cellObjects);
                            this.header = null;
                        }
                        // Text wider than the line is split and the rest is added as a new cell.
                        if (!LayoutCanvas.this.painting) {
                            String rhs = null;
                            if (cellWidth > 0 && cellPositions[this.cellCount - 1] + cellWidth > LayoutCanvas.this.bufferWidth &&
                                nextCellColor != null) {
                                int chunkSize = 1;
                                if (cellWidth <= 0)
                                    cellWidth = 1;
                                if (nextCellText.length() > 0 && nextCellText.charAt(0) == 0x657a) {
                                    String[] w = DocumentPanel.splitKey(nextCellText);
                                    chunkSize = w[0].length() * LayoutCanvas.this.bufferWidth /
                                        (cellWidth + cellPositions[this.cellCount - 1]);
                                    if (chunkSize < 4)
                                        chunkSize = w[0].length();
                                    cellTexts[this.cellCount - 1] = new StringBuffer(ResultPanelManager.transformText("\u657b"))
                                        .append(DocumentPanel.getPrefix(nextCellText.substring(1)))
                                        .append(w[0].substring(0, chunkSize))
                                        .append('\u657a').append(w[1]).toString();
                                    rhs = new StringBuffer(ResultPanelManager.transformText("\u657b"))
                                        .append(DocumentPanel.getPrefix(nextCellText.substring(1)))
                                        .append(w[0].substring(chunkSize))
                                        .append('\u657a').append(w[1]).toString();
                                } else {
                                    // Split assuming the characters spread evenly over the line width.
                                    chunkSize = nextCellText.length() * LayoutCanvas.this.bufferWidth /
                                        (cellWidth + cellPositions[cellCount - 1]);
                                    if (chunkSize < 4)
                                        chunkSize = nextCellText.length();
                                    cellTexts[this.cellCount - 1] = nextCellText.substring(0, chunkSize);
                                    rhs = nextCellText.substring(chunkSize);
                                }
                            }
                            if (rhs != null && rhs.length() > 0) {
                                addCell(rhs, nextCellFont, nextCellColor, nextCellStyle);
                            }
                        }
                    }
                }
                if (!LayoutCanvas.this.painting && !LayoutCanvas.this.owner.flagEb)
                    LayoutCanvas.this.repaint();
            }

            private final void removeCached(int cmd) {
                LayoutCanvas.this.componentCache.remove(
                    new Integer(cmd)
                );
            }

            private final int getTrailingValue(Object[] actives) {
                if (actives == null)
                    return 0;
                return ((Integer) actives[getIndex(actives)]).intValue();
            }

            private final void layoutRow(Object[] actives) {
                if (actives == null)
                    return;
                ensureWidth(actives, caretRow);
                copyEndPos(actives);
                alignRow(actives, this.caretRow);
                this.cellTable[0][caretRow] =
                    getStartPos(actives);
                cellTable[5][caretRow] = 0;
                lineDescents[caretRow] = 0;
                cursorOffset = 0;
                setEndPos(actives, getStartPos(actives));
                setIndex(actives, 0);
                setLevel(actives, caretRow - 1);
            }

            // Centers the rows of cells whose entry has flag 1.
            private final void alignRow(Object[] actives, int rowIndex) {
                int level = getLevel(actives);
                int width = getEndPos(actives);
                int start = -1;
                int pos = 0;
                for (int x = rowIndex - 1; x >= level; x--) {
                    int cardinality = cellTable[4][x];
                    if (cardinality != start) {
                        if (!hasFlag(cardinality, 1))
                            pos = 0;
                        else
                            pos = (width - cellTable[0][x]) / 2;
                        start = cardinality;
                    }
                    cellTable[0][x] += pos;
                }
            }

            private final String[] getStrings(int cmd) {
                return (String[]) getEntry(cmd)[3];
            }

            private final boolean hasFlag(int cardinality, int flag) {
                if ((((Integer) getEntry(cardinality)[2]).intValue() & flag) != 0)
                    return true;
                return false;
            }

            private final void endRow(Object[] actives) {
                if (actives == null)
                    return;
                ensureWidth(actives, this.caretRow);
                setIndex(actives, getIndex(actives) + 1);
                this.cellTable[0][caretRow] =
                    getStartPos(actives);
                this.cellTable[5][caretRow] = 0;
                lineDescents[caretRow] = 0;
                cursorOffset = 0;
            }

            // Parses a table header and distributes the available width over its columns.
            private final Object[] buildRow(String cellText, int rowIdx) {
                String[] tokens = AppController.splitOnChar(cellText, '|');
                int len = tokens.length - 1;
                if (tokens[len].endsWith(StringDecoder.decode(25054)))
                    tokens[len] = tokens[len].substring(0, tokens[len].lastIndexOf(StringDecoder.decode(25054)));
                int[] mins = new int[len];
                int[] maxes = new int[len];
                for (int i = 0; i < len; i++)
                    maxes[i] = 10000000;
                int[] styles = new int[len];
                Object[] aligns = new Object[len];
                int[] weights = new int[len];
                for (int i = 0; i < tokens.length - 1; i++) {
                    String[] options = AppController.splitOnChar(tokens[i + 1], ',');
                    for (int j = 0; j < options.length; j++) {
                        String option = options[j];
                        try {
                            if (option.equals(StringDecoder.decode(25886)))
                                styles[i] ^= 1;
                            else if (option.equals(StringDecoder.decode(25893)))
                                styles[i] ^= 2;
                            else if (option.startsWith(StringDecoder.decode(25900)))
                                mins[i] = Integer.parseInt(option.substring(3));
                            else {
                                if (option.startsWith(StringDecoder.decode(25904))) {
                                    String[] splits = AppController.splitOnChar(option.substring(StringDecoder.decode(25904).length()), ';');
                                    for (int x = 0; x < splits.length; x++)
                                        splits[x] = new StringBuffer(StringDecoder.decode(341)).append(splits[x]).toString();
                                    aligns[i] = splits;
                                    continue;
                                }
                                if (option.startsWith(StringDecoder.decode(25911)))
                                    maxes[i] = Integer.parseInt(option.substring(3));
                                else {
                                    if (option.startsWith(StringDecoder.decode(3356)))
                                        weights[i] = Integer.parseInt(option.substring(1));
                                    else {
                                        // A plain number fixes the column width.
                                        int x = Integer.parseInt(option);
                                        mins[i] = x;
                                        maxes[i] = x;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            System.err.println(new StringBuffer(StringDecoder.decode(25915)).append(option).toString());
                        }
                    }
                }
                int[] widths = new int[len];
                int spaceAvailable = LayoutCanvas.this.lineCount;
                int total = LayoutCanvas.this.lineCount + 1;
                int spaceNeeded = 1;
                while (spaceAvailable > 0 && total > spaceAvailable &&
                    spaceNeeded > 0) {
                    spaceNeeded = 0;
                    total = spaceAvailable;
                    for (int i = 0; i < len; i++) {
                        if (widths[i] < mins[i]) {
                            spaceAvailable -= mins[i] - widths[i];
                            widths[i] = mins[i];
                        }
                        if (widths[i] < maxes[i])
                            spaceNeeded += weights[i];
                    }
                    float segmentWidth = (float) spaceAvailable / spaceNeeded;
                    for (int i = 0; i < len; i++) {
                        int delta = Math.min(maxes[i] - widths[i], Math.round(segmentWidth * weights[i]));
                        if (delta > spaceAvailable)
                            delta = spaceAvailable;
                        if (delta >= 0) {
                            widths[i] += delta;
                            spaceAvailable -= delta;
                        }
                    }
                }

                // The last four slots hold start position, level, end position and current index.
                Object[] rowData = new Object[len + 4];
                int offset = 0;
                for (int i = 0; i < len; i++) {
                    rowData[i] = new Integer(addEntry(offset, widths[i], styles[i], aligns[i]));
                    offset += widths[i];
                }
                setLevel(rowData, rowIdx);
                setEndPos(rowData, 0);
                copyEndPos(rowData);
                setIndex(rowData, 0);
                this.cellTable[0][caretRow] -= cellTable[5][caretRow];
                this.cellTable[5][caretRow] = 0;
                lineDescents[caretRow] = 0;
                cursorOffset = 0;
                return rowData;
            }

            public void setEndPos(Object[] actives, int pos) {
                actives[actives.length - 2] = new Integer(pos);
            }

            public int getEndPos(Object[] actives) {
                return ((Integer) actives[actives.length - 2]).intValue();
            }

            public void copyEndPos(Object[] actives) {
                actives[actives.length - 4] = actives[actives.length - 2];
            }

            public int getStartPos(Object[] actives) {
                return ((Integer) actives[actives.length - 4]).intValue();
            }

            private final void ensureWidth(Object[] actives, int rowIndex) {
                int w = cellTable[0][caretRow] - cellTable[5][caretRow];
                if (getEndPos(actives) < w)
                    setEndPos(actives, w);
            }

            private final void setLevel(Object[] actives, int level) {
                actives[actives.length - 3] = new Integer(level);
            }

            private final int getLevel(Object[] actives) {
                return ((Integer) actives[actives.length - 3]).intValue();
            }

            private final void setIndex(Object[] actives, int index) {
                actives[actives.length - 1] = new Integer(
                    index
                );
            }

            private final int getIndex(Object[] actives) {
                return ((Integer) actives[actives.length - 1]).intValue();
            }

	    // drops every row above the given one and shifts the remaining cells and rows to the top
	    private final void dropLinesBefore(int line){
		synchronized (lockObject) {
		    AppController.appendLog(StringDecoder.decode(25847));
		    int j1=0;
		    int offsetX=cellTable[0][line];
		    int offsetY=cellTable[1][line];
		    keyTable = new Hashtable();
		    imageTable = new Hashtable();
		    delayTable = new Hashtable();
		    document = new ImageCache(DocumentPanel.this.controller2);
		    for (int i=offsetY; i<=cellCount;i++) {
			if (cellTexts[j1]==emptyQuote||cellTexts[j1]==emptyEscape) {
			    removeCached(colorToInt(cellColors[j1]));
			}
			cellTexts[j1]=cellTexts[i];
			cellFonts[j1] = cellFonts[i];
			cellColors[j1] = cellColors[i];
			cellPositions[j1] = cellPositions[i];
			cellStyles[j1] = cellStyles[i];
			attrCodes[j1]=attrCodes[i];
			j1++;
		    }
		    j1=0;
		    for (int i=line;i<=caretRow;i++){
			kinds[j1]=kinds[i];
			cellTable[0][j1]=cellTable[0][i]-offsetX;
			cellTable[1][j1]=cellTable[1][i]-offsetY;
			cellTable[2][j1]=cellTable[2][i];
			cellTable[3][j1]=cellTable[3][i];
			cellTable[4][j1]=cellTable[4][i];
			cellTable[5][j1]=cellTable[5][i];
			cellTable[6][j1]=cellTable[6][i];
			lineDescents[j1]=lineDescents[i];
			j1++;
		    }
		    cellCount -=offsetY;
		    caretRow=caretRow-line;
		    appendedCount -= offsetY;
		    if (appendedCount < 0) {
			appendedCount = 0;
		    }
		    trimBuffer();
		    setTopLine(nodeCount-offsetX);
		    cursorCol-=offsetX;
		    if (DocumentPanel.this.manualScroll) {
			ratio-=offsetX;
		    }
		    DocumentPanel.this.controller.setValues(nodeCount,LayoutCanvas.this.lastLine,0,
						  totalHeight());
		    DocumentPanel.this.controller.setValue(DocumentPanel.this.controller.getValue());
		    AppController.appendLog(StringDecoder.decode(25882));
		    if (entries.size()>caretRow) {
			relayout(true);
		    }
		}
	    }

	    public int getTopLine() {
		return nodeCount;
	    }

	    public void setTopLine(int ab) {
		if (DocumentPanel.this.hidden){
		    return;
		}
		int fk=LayoutCanvas.this.lastLine;
		if (fk < 0) {
		    fk = 0;
		}
		nodeCount=ab;
		if (nodeCount+fk>=totalHeight()) {
		    nodeCount=totalHeight()-fk;
		}
		if (nodeCount<0) {
		    nodeCount=0;
		}
	    }

	    public int maxLineWidth() {
		int maxRight = 0;
		for (int i = 0; i <= caretRow; i++) {
		    int lineWidth = cellTable[2][i];
		    if (maxRight < lineWidth) {
			maxRight = lineWidth;
		    }
		}
		return maxRight;
	    }

	    public int totalHeight(){
		return cellTable[0][caretRow]+6+(DocumentPanel.this.compactMode?10:0);
	    }

	    private final void reset(){
		initEntries();
		wrapped=false;
		kinds[0]=0;
		cellTable = new int[7][cellTable[0].length];
		cellTable[1][1] = -1;
		cellTable[0][0] = 2;
		cellPositions[0] = DocumentPanel.this.cellPadding;
		cursorOffset=0;
		lastLine=0;
		cursorCol=0;
		cellCount =0;
		caretRow=0;
		alignment=0;
		blockStart = -1;
	    }

	    public void relayout(boolean force) {
		synchronized (lockObject) {
		    DocumentPanel.this.dirtyFlag = true;
		    painting=true;
		    int iind=cellCount;
		    Dimension d = LayoutCanvas.this.getSize();
		    if (d.width != lineCount ||
			d.height != LayoutCanvas.this.lastLine
			|| force) {
			int oldpos = cursorCol;
			lineCount = LayoutCanvas.this.getBounds().width;
			LayoutCanvas.this.lastLine = LayoutCanvas.this.getBounds().height;
			int[][] oldTable = cellTable;
			int oldCount = caretRow;
			reset();
			int k = 0;
			for (int i = 0; i < iind; i++) {
			    k = findLine(oldTable,
					 oldCount, k, i);
			    appendCell(cellTexts[i],
				       cellFonts[i],
				       cellColors[i],
				       cellStyles[i], attrCodes[i],
				       cellKinds[i]);
			}
			DocumentPanel.this.hoverIndex = 0;
			int h = totalHeight();
			cursorCol = (oldpos > h ? h : oldpos);
			setTopLine(getTopLine());
		    }
		    DocumentPanel.this.changeSupport.firePropertyChange(StringDecoder.decode(656),Boolean.FALSE,Boolean.TRUE);
		    painting=false;
		}
		LayoutCanvas.this.repaint();
	    }

	    private final int findLine(int[][] t,int max,
				       int k,int y) {
		for (; k < max; k++) {
		    if ( y <= t[1][k + 1]) {
			break;
		    }
		}
		DocumentPanel.this.hoverIndex = t[3][k];
		return k;
	    }

	    // keeps the text buffer bounded by dropping its oldest third
	    private final void trimBuffer(){
		if (buffer.length()>150000) {
		    String newBuffer=buffer.toString();
		    buffer=new StringBuffer(150000);
		    buffer.append(StringDecoder.decode(25554));
		    buffer.append(newBuffer.substring(newBuffer.length()/3+1));
		}
	    }

	    public int charIndexAt(int x,int y,boolean left) {
		int k = 0;
		int j=0;
		for (j=0;j<cellTable[1].length;j++) {
		    int msg = cellTable[0][j]-nodeCount;
		    int a2=cellTable[5][j];
		    if (y<=msg && y>=msg-a2) {
			break;
		    }
		}
		if (cellTable[1].length<=j) {
		    for (int i=0;i<cellCount;i++) {
			k+=(cellTexts[i] == null ? 1 :
			    cellTexts[i].length());
		    }
		    return k;
		}

		if (left && cellPositions[cellTable[1][j]]>=x) {
		    j--;
		}

		int rowStart=cellTable[1][j];
		int i1 = ( cellTable[1].length<=j ?
			   (cellCount) :
			   cellTable[1][j+1]-1);
		if (i1<0) {
		    i1=cellCount;
		}
		int i=0;
		while (i<rowStart) {
		    k+=(cellTexts[i] == null ? 1 :
			cellTexts[i].length());
		    i++;
		}
		while (x>cellPositions[i+1] && i<i1) {
		    k+=(cellTexts[i] == null ? 1 :
			cellTexts[i].length());
		    i++;
		}
		Font curFont2=cellFonts[i];

		if (curFont2!=null) {
		    if (i > i1 ||
			cellTexts[i] == null) {
			k++;
		    } else {
			FontMetrics fm = Toolkit.
			    getDefaultToolkit().getFontMetrics(curFont2);
			int o1 = cellPositions[i];
			int j2=0;
			while (j2<cellTexts[i].length() && o1<x) {
			    o1=cellPositions[i]+fm.stringWidth(cellTexts[i].substring(0,j2+1));
			    j2++;
			    k++;
			}
			if (o1>x) {
			    k--;
			}
		    }
		}
		return k;
	    }

	    public boolean handleClick(int x, int y, boolean caret,
				       boolean select,boolean shiftKey,boolean controlKey) {
		DocumentPanel.this.selectedIndex = -1;

		if (DocumentPanel.this.flagCx) {
		    return false;
		}
		int i=caretRow;

		while (i>=0) {
		    int msg = cellTable[0][i];
		    int a2=cellTable[5][i];
		    if (y<=msg && y>msg-a2) {
			if (handleLineClick(i,x,caret,select,shiftKey,controlKey)){
			    return true;
			}
		    }
		    i--;
		}

		if (handleRectangleClick(caret,controlKey,select,shiftKey)){
		    return true;
		}

		if (DocumentPanel.this.dirty && DocumentPanel.this.bounds != null &&
		    DocumentPanel.this.bounds.contains(x,y)) {
		    DocumentPanel.this.controller2.showDocument(DocumentPanel.this.pendingUrl2, StringDecoder.decode(25547));
		    DocumentPanel.this.controller2.showStatus(new StringBuffer(StringDecoder.decode(14074)).append(AppController.delimiter).append(DocumentPanel.this.pendingUrl2).toString());
		    return true;
		} else if (DocumentPanel.this.actionListener != null) {
		    DocumentPanel.this.actionListener.actionPerformed(caret ?
			DocumentPanel.this.actionEventA : DocumentPanel.this.actionEventB);
		}
		DocumentPanel.this.dragging2 = true;

		return false;
	    }

	    private final boolean handleRectangleClick(boolean caret, boolean select, boolean shiftKey, boolean controlKey) {
		for (int j=DocumentPanel.this.listeners.size()-1;j>=0;j--){
		    Rectangle g3=(Rectangle)((DocumentPanel.this.listeners.
			elementAt(j)));
		    if (g3.inside(DocumentPanel.this.mouseX,DocumentPanel.this.mouseY)) {
			if (g3 instanceof ColumnBounds) {
			    ColumnBounds rectangle= (ColumnBounds) g3;
			    if (rectangle.isActive()) {
				String url3=rectangle.getTarget();
				if (url3!=null) {
				    followTarget(caret,url3.hashCode(),
						 new StringBuffer( String.valueOf(
						     '\u657a')).append(url3).toString() ,
						 select,shiftKey,controlKey);
				    return true;
				}
			    }
			}
		    }
		}
		return false;
	    }

	    private final boolean handleLineClick(int line, int px,
						  boolean caret,boolean select,
						  boolean shiftKey,boolean controlKey) {
		if (line<=caretRow) {
		    int i=cellTable[1][line];
		    int lastCell=cellCount;
		    if (line<caretRow) {
			lastCell=cellTable[1][line+1]-1;
		    }
		    if (px<segmentStart(line,i)) {
			i=lastCell+1;
		    }

		    while (i<lastCell && (segmentStart(line,i)
					  > px ||
					  segmentStart(line,i+1)<=px)) {
			i++;
		    }

		    if (i==lastCell && px>segmentEnd(line,lastCell)) {
			i=lastCell+1;
		    }

		    if (i<=lastCell) {
			int j0=-1;
			// a cell without a colour marks a link; the clickable text follows it
			if (cellColors[i] == null) {
			    j0 = i;
			    if (i<lastCell) {
				i++;
			    }
			}

			String border = cellTexts[i];
			if (border != null) {
			    if (border.length()==0) {
				if (border==closeTag) {
				    toggleFlag(attrCodes[i]);
				    return true;
				}
				if (border==emptyEscape) {
				    ActionButton button=findImagePage(colorToInt(cellColors[i]));
				    if (button!=null && button.isEnabled()) {
					String buttonText=button.getCaption();
					if (buttonText!=null) {
					    followTarget(caret,i,
						new StringBuffer(String.valueOf('\u657a')).append(buttonText).toString(),
						controlKey,select,shiftKey);
					}
				    }
				    return true;
				}
				if (border==emptyQuote) {
				    selectLine(colorToInt(cellColors[i]));
				    DocumentPanel.this.canvas.requestFocus();
				    return true;
				}
				if (border==emptyNewline) {
				    DropDown list=findPaint(colorToInt(cellColors[i]));
				    int y3=cellTable[0][line]-nodeCount;
				    list.showList(line,px,
					segmentStart(line,i),y3,caret,select,shiftKey,controlKey,DocumentPanel.this);
				}
			    }
			    boolean followLink=(border.length()>0 && border.charAt(0)==  '\u657a');

			    if (!caret && select) {
				if (buffer!=null && buffer.length()>0) {
				    String s1=getRun(i);
				    if (DocumentPanel.this.actionTarget!=null) {
					DocumentPanel.this.actionTarget.actionPerformed(new ActionEvent(
					    DocumentPanel.this.owner,
					    0,new StringBuffer(StringDecoder.decode(362)).append(s1).toString(),0));
				    }
				    if (!(DocumentPanel.this.actionTarget instanceof TextPanel)
					&& DocumentPanel.this.controller2!=null) {
					DocumentPanel.this.controller2.sendText(s1);
				    }
				}
				return true;
			    }

			    if (followLink && DocumentPanel.this.controller2 != null) {
				boolean vistor = false;
				boolean more = false;
				Integer a3=null;
				if (j0>=0) {
				    short attr=cellStyles[j0];
				    if (attr!=0) {
					a3=new Integer(attr);
					ImageWrapper g2=((ImageWrapper)(imageTable.get(a3)));
					if (g2!=null) {
					    boolean chase=shouldFollow(g2);
					    more = g2.getBooleanProperty(StringDecoder.decode(25820));
					    boolean visited = keyTable.containsKey(a3);
					    vistor = visited;
					    if (chase) {
						markVisited(a3,visited);
					    }
					}
				    }
				}
				DocumentPanel.this.dragStarted = true;
				if (vistor) {
				    return true;
				}
				if (more && a3!=null) {
				    border=replaceLiteral(replaceLiteral(border,
					StringDecoder.decode(25832),a3.toString()),
					StringDecoder.decode(25839),
					new StringBuffer().append(DocumentPanel.this.sessionId).toString());
				}
				followTarget(caret, i, border, controlKey, select,
					     shiftKey);
				if (a3!=null) {
				    animationTable.put(new Integer(DocumentPanel.this.styleMode),a3);
				}
				return true;
			    }
			}
		    }
		}
		return false;
	    }

	    public void markVisited(Integer condition,boolean vistor){
		if (vistor) {
		    keyTable.remove(condition);
		}
		else {
		    keyTable.put(condition, condition);
		}
	    }

	    private final boolean shouldFollow(ImageWrapper g2){
		if (g2!=null && g2.getBooleanProperty(StringDecoder.decode(25806))) {
		    return false;
		}
		return true;
	    }

	    private final boolean checkFlag(ImageWrapper g2){
		return g2.getBooleanProperty(StringDecoder.decode(25794));
	    }

	    private final void followTarget(boolean caret,
					    int i,String border,
					    boolean select, boolean shiftKey,
					    boolean controlKey) {
		String[] x2=splitKeyParts(border,true);
		String loc = unescapeSpecial(x2[x2.length < 3 || x2[2]==null||caret ?
						1:2]);

		if (!isDuplicateCall(loc,i)) {
		    if (loc.startsWith(StringDecoder.decode(470))) {
			if (!DocumentPanel.this.showMessage(loc, select, shiftKey, controlKey)) {
			    resetLastCall();
			}
		    } else if (loc.startsWith(StringDecoder.decode(25785)) && (loc.endsWith(StringDecoder.decode(6601)))) {
			String tabNameString=loc.substring(StringDecoder.decode(25785).length(),
							   loc.length()-1);
			DocumentPanel.this.controller2.selectTab(tabNameString);
		    } else if (loc.length() > 0) {
			if (!loc.startsWith(StringDecoder.decode(12401))) {
			    loc = new StringBuffer(StringDecoder.decode(12401)).append(loc).toString();
			}
			DocumentPanel.this.controller2.showDocument(
			    loc, StringDecoder.decode(25547));
			DocumentPanel.this.controller2.showStatus(new StringBuffer(StringDecoder.decode(14074)).append(AppController.delimiter).append(loc)
								      .toString());
		    }
		}
		if (DocumentPanel.this.isBlockType(border) && DocumentPanel.this.ownerFrame != null) {
		    DocumentPanel.this.ownerFrame.dispose();
		}

		if (DocumentPanel.this.isRefType(border)) {
		    DocumentPanel.this.changeSupport.firePropertyChange(StringDecoder.decode(1660),Boolean.FALSE,Boolean.TRUE);
		}

		if (DocumentPanel.this.isPropType(border) && DocumentPanel.this.ownerFrame instanceof ComponentHost) {
		    ComponentHost.unhost((ComponentHost) DocumentPanel.this.ownerFrame);
		}
	    }

	    private final void selectLine(int index) {
		DocumentPanel.this.selectedIndex = index;
	    }

	    private final void selectNextLink(){
		int lowest = -1;
		int highest = -1;
		int current = DocumentPanel.this.selectedIndex;
		Enumeration ly = componentCache.keys();
		while (ly.hasMoreElements()) {
		    int i2= ((Integer) ly.nextElement()).intValue();
		    if (i2>current) {
			highest= highest == -1 || i2<highest ? i2 : highest;
		    }
		    lowest=lowest==-1||lowest>=i2 ? i2: lowest;
		}
		selectLine(highest < 0 ? lowest : highest);
	    }

	    private final void selectPreviousLink(){
		int lowest = -1;
		int highest = -1;
		int current = DocumentPanel.this.selectedIndex;
		Enumeration ly = componentCache.keys();
		while (ly.hasMoreElements()) {
		    int i2= ((Integer) ly.nextElement()).intValue();
		    if (i2<current) {
			lowest = Math.max(lowest,i2);
		    }
		    highest=Math.max(highest,i2);
		}
		selectLine(lowest < 0 ? highest : lowest);
	    }

	    private final int segmentEnd(int line,int element) {
		int start=cellPositions[element];
		return segmentStart(line,element)+ (cellTable[2][line]-
		    start);
	    }

	    private final int segmentStart(int line,int segment) {
		return computeXOffset(segment,line)+segmentOffset(line,segment) ;
	    }

	    private final boolean isLineStart(int element,int line) {
		if (cellTable[1][line]==element) {
		    return true;
		}
		return false;
	    }

	    private final boolean isLastSegment(int element,int line) {
		if (element>=cellCount-1) {
		    return true;
		} else if (line==caretRow) {
		    return false;
		} else if (cellTable[1][line+1]<=element+1) {
		    return true;
		} else {
		    return false;
		}
	    }

	    // position of the cell among the line's word breaks, in thousandths
	    private final int segmentProgress(int line,
					      int cell) {
		int row1=cellTable[1][line];
		int rowend= cellCount;
		if (line<caretRow) {
		    rowend=cellTable[1][line+1];
		}
		if (baseline!=line) {
		    baseline=line;
		    counter=0;
		    for (int xy=row1;xy<rowend;xy++) {
			counts[xy-row1]=counter;
			if (cellTexts[xy]!=null && cellTexts[xy].endsWith(StringDecoder.decode(362)) &&
			    xy< rowend-1) {
			    counter++;
			}
		    }
		}
		if (counter>0 && cell>=row1 && cell<rowend) {
		    return (1000*(counts[cell-row1])/counter);
		} else {
		    return 0;
		}
	    }

	    private final int segmentOffset(int line,int segment) {
		int width=getEntryWidth(cellTable[4][line]);
		try {
		    switch (kinds[line]) {
		    case 0:
			return 0;
		    case 1:
			return width - cellTable[2][line]-DocumentPanel.this.cellPadding;
		    case 2:
			return (width - cellTable[2][line]+DocumentPanel.this.cellPadding)/2-DocumentPanel.this.cellPadding;
		    case 3:
			return (width - cellTable[2][line]-DocumentPanel.this.cellPadding)*segmentProgress(line, segment)/1000;
		    default :
			return 0;
		    }
		} catch (Exception e) {
		    return 0;
		}
	    }

	    private final void drawCheckbox(Graphics g,
					    int x1,int y1, boolean on) {
		fillGradientRect(g,x1,y1,13,13,
				 DocumentPanel.this.gridColor,DocumentPanel.this.whiteColor);
		g.setColor(DocumentPanel.this.accentColor);
		g.drawRect(x1,y1,12,12);

		if (on) {
		    g.setColor(DocumentPanel.this.okColor);
		    g.translate(x1,y1);
		    g.drawLine(9,3,4,8);
		    g.drawLine(9,4,5,8);
		    g.drawLine(9,5,5,9);
		    g.drawLine(3,5,6,8);
		    g.drawLine(3,6,5,8);
		    g.drawLine(3,7,5,9);
		    g.translate(-x1,-y1);
		}
	    }

	    private final int segmentSpacing(int line,
					     int cell,
					     boolean last) {
		return (isLastSegment(cell, line) && last ?
			getEntryWidth(cellTable[4][line]) :segmentEndX(line,cell))-cellPositions[cell];
	    }

	    private final int segmentEndX(int line,int element) {
		return (cellTable[1][line+1]==element+1 ? cellTable[2][line] :
			cellPositions[element+1]) ;
	    }

	    private final void fillSegment(int line,int cell,int height0) {
		int width= segmentEndX(line,cell)-computeXOffset(cell,line);
		int height=cellTable[5][line];
		backGraphics.setColor(DocumentPanel.this.selectionColor2);
		backGraphics.fillRect(computeXOffset(cell,line),cellTable[0][line]-
		    (nodeCount)-(height+1),width+1,
		    height+1 );
	    }

	    // scrolls so that the row holding the anchor cell is visible
	    public void scrollToSelection() {
		int anchor = anchorLine;
		if (anchor > -1) {
		    for (int i = 0; i < cellTable[1].length; i++) {
			int index=cellTable[1][i];
			if (index>=anchor || (index==0 && i>0)){
			    if (i==0) {
				i=1;
			    }
			    Dimension d = LayoutCanvas.this.getSize();
			    int msg = cellTable[0][i - 1] - nodeCount;

			    if (msg < cellTable[5][i - 1]) {
				DocumentPanel.this.scrollTo(cellTable[0][i - 1] -
							    (cellTable[5][i - 1]<<1) +
							    1);
				DocumentPanel.this.needsRepaint = true;
			    } else if (msg > d.height - cellTable[5][i - 1]) {
				DocumentPanel.this.scrollTo(cellTable[0][i - 1] +
							    cellTable[5][i - 1]-
							    d.height );
				DocumentPanel.this.needsRepaint = true;
			    }
			    i=Integer.MAX_VALUE-1;
			}
		    }
		}
	    }

            public void paint2(Graphics graphics) {
                if (DocumentPanel.this.selection != null) {
                    DocumentPanel.this.selection.flush();
                }
                Color runColor = DocumentPanel.this.textColor;
                Color bgOverride = null;

                if (!DocumentPanel.this.enabledFlag) {
                    if (!DocumentPanel.this.checked) {
                        // Nothing to render: show the last back buffer
                        graphics.drawImage(LayoutCanvas.this.backBuffer, 0, 0,
                                LayoutCanvas.this);
                    }
                    return;
                }

                long currentTimeMillis = System.currentTimeMillis();
                LayoutCanvas.this.painting = true;
                LayoutCanvas.this.layoutValid = false;
                int needsRedraw = 0;
                int needsLayout = 0;
                float baseAlpha = 1.0F;
                LayoutCanvas.this.repaintCount = 0;

                DocumentPanel.this.anchorTargets.clear();
                DocumentPanel.this.markSegments.removeAllElements();
                ImageWrapper[] linkImages = new ImageWrapper[2];

                if (!LayoutCanvas.this.autoScroll
                        && LayoutCanvas.this.lastLine > 0
                        && LayoutCanvas.this.lineCount > 0) {
                    AppController.appendLog(StringDecoder.decode(25626));
                    LayoutCanvas.this.autoScroll = true;
                    for (int idx = 0; idx < DocumentPanel.this.itemList
                            .size(); idx += 3) {
                        AppController.appendLog(new StringBuffer(StringDecoder.decode(25626))
                                .append(idx).toString());

                        DocumentPanel.this
                                .showMessage(
                                        (String) DocumentPanel.this.itemList
                                                .elementAt(idx),
                                        ((Boolean) DocumentPanel.this.itemList
                                                .elementAt(idx + 1))
                                                .booleanValue(),
                                        ((Boolean) DocumentPanel.this.itemList
                                                .elementAt(idx + 2))
                                                .booleanValue());

                    }
                    DocumentPanel.this.itemList.removeAllElements();
                    AppController.appendLog(StringDecoder.decode(25650));
                }

                if (!DocumentPanel.this.checked
                        || DocumentPanel.this.tiling) {
                    if (DocumentPanel.this.selectionText != null
                            && DocumentPanel.this.selection == AppController.activeScene) {
                        ImageWrapper resolved = DocumentPanel.this.controller2.resolveImage(
                                DocumentPanel.this.selectionText, LayoutCanvas.this);
                        DocumentPanel.this.selection = resolved;
                        if (resolved != AppController.activeScene) {
                            DocumentPanel.this.needsRepaint = true;
                            DocumentPanel.this.leftInset = 0;
                            DocumentPanel.this.lineSpan = 1;
                        }
                    } else if (DocumentPanel.this.leftInset < 0x10000) {
                        int frames = DocumentPanel.this.leftInset;
                        DocumentPanel.this.leftInset = frames + 1;
                        if (frames >= DocumentPanel.this.lineSpan) {
                            DocumentPanel.this.needsRepaint = true;
                            DocumentPanel.this.lineSpan = DocumentPanel.this.lineSpan << 1;
                        }
                    }
                }

                this.resetAnimations();
                Dimension size = LayoutCanvas.this.getSize();
                int totalHeight = this.totalHeight();

                if (!LayoutCanvas.this.needsRepaint) {
                    int width = size.width;
                    int height = size.height;

                    if (DocumentPanel.this.manualScroll) {
                        // Smooth scroll in progress
                        int steps = this.computeDuration(
                                currentTimeMillis - DocumentPanel.this.lastTime,
                                this.angle, DocumentPanel.this.stepSize);
                        while (DocumentPanel.this.manualScroll && steps-- > 0) {
                            if (this.angle++ < DocumentPanel.this.stepSize) {
                                this.ratio += this.scaleFactor;
                                this.setTopLine(
                                        (int) (this.ratio + 0.01f));
                            } else {
                                this.cursorCol = this.getTopLine() + LayoutCanvas.this.lastLine;
                                DocumentPanel.this.manualScroll = false;
                            }
                        }
                        LayoutCanvas.this.layoutValid = true;
                    } else if (totalHeight > this.cursorCol) {
                        // Content grown beyond scroll target - follow it to the bottom
                        if (DocumentPanel.this.autoScroll2_2
                                && totalHeight > LayoutCanvas.this.lastLine) {
                            if (DocumentPanel.this.stepSize <= 0) {
                                this.setTopLine(totalHeight - height);
                                this.cursorCol = totalHeight;
                            } else {
                                // Start smooth scroll to new bottom
                                DocumentPanel.this.manualScroll = true;
                                DocumentPanel.this.lastTime = currentTimeMillis;
                                if (this.cursorCol < LayoutCanvas.this.lastLine) {
                                    this.cursorCol = LayoutCanvas.this.lastLine;
                                }
                                this.ratio = this.cursorCol
                                        - LayoutCanvas.this.lastLine;
                                this.scaleFactor = (double) (totalHeight - this.cursorCol)
                                        / (double) DocumentPanel.this.stepSize;
                                this.angle = 0;
                                LayoutCanvas.this.layoutValid = true;
                            }
                        } else {
                            this.cursorCol = totalHeight;
                        }
                    }

                    if (DocumentPanel.this.visibleFlag) {
                        DocumentPanel.this.visibleFlag = false;
                    } else {
                        DocumentPanel.this.controller.setValues(this.nodeCount,
                                LayoutCanvas.this.lastLine, 0, totalHeight);
                        DocumentPanel.this.controller.setValue(
                                DocumentPanel.this.controller.getValue());
                    }

                    if (width <= 0 || height <= 0) {
                        return;
                    }

                    if (!DocumentPanel.this.checked
                            && LayoutCanvas.this.backBuffer == null
                            || width != LayoutCanvas.this.cachedWidth
                            || height != LayoutCanvas.this.cachedHeight) {
                        DocumentPanel.this.needsRepaint = true;
                        LayoutCanvas.this.backBuffer = (Image) null;
                        LayoutCanvas.this.backGraphics = (Graphics) null;

                        if (!DocumentPanel.this.checked) {
                            LayoutCanvas.this.backBuffer = LayoutCanvas.this.editor.createImage(width, height);
                            LayoutCanvas.this.backGraphics = LayoutCanvas.this.backBuffer.getGraphics();
                            AppController.nativeSetMode(LayoutCanvas.this.backGraphics, true);
                        }

                        LayoutCanvas.this.cachedWidth = width;
                        LayoutCanvas.this.cachedHeight = height;
                        LayoutCanvas.this.setAllActive(true);
                    }

                    if (DocumentPanel.this.checked) {
                        LayoutCanvas.this.backGraphics = graphics;
                        if (DocumentPanel.this.tiling) {
                            LayoutCanvas.this.drawImageLayer(LayoutCanvas.this.backGraphics, DocumentPanel.this.selection, width, height);
                        }
                    } else {
                        LayoutCanvas.this.drawImageLayer(LayoutCanvas.this.backGraphics, DocumentPanel.this.selection, width, height);
                    }
                    AppController.nativeBeginDraw(LayoutCanvas.this.backGraphics, false);
                    AppController.nativeEndDraw(LayoutCanvas.this.backGraphics, false);

                    int[] visibleRange = this.computeVisibleRange();
                    int startRow = visibleRange[0];
                    int endRow = visibleRange[1];
                    LayoutCanvas.this.backGraphics.setFont(DocumentPanel.defaultFont);
                    LayoutCanvas.this.backGraphics.drawString("", 0, 0);
                    Font currentFont = DocumentPanel.defaultFont;
                    int keepGoing = 1;
                    int baseY = this.nodeCount;
                    DocumentPanel.this.frameIndex = this.cellTable[1][startRow];
                    int frameCount = DocumentPanel.this.frameIndex;
                    int lastX = 0;
                    this.highlightIfSelected(width, startRow);
                    for (int colorIdx = 0; colorIdx < frameCount; colorIdx++) {
                        runColor = this.resolveColor(colorIdx, runColor);
                    }

                    ImageWrapper link = null; // Image drawn behind the following cells
                    int lastFlag = -1;
                    int underlineY = 0;
                    int firstPass = 1; // Force first row flag evaluation
                    Color selectionBg = null;

                    // Selection spans the first drawn cell
                    if (this.focusRow < frameCount && this.breakIndex > frameCount) {
                        selectionBg = DocumentPanel.this.selectionColor2;
                    }

                    for (; frameCount < this.cellCount && keepGoing != 0; frameCount++) {
                        int rowChanged = 0; // Did row change at this cell?
                        boolean linkHit = false;

                        if (this.cellTable[1][startRow + 1] == frameCount) {
                            keepGoing = (startRow <= endRow) ? 1 : 0;
                            startRow++;
                            rowChanged = 1;
                        }

                        if (rowChanged != 0 || firstPass != 0) {
                            rowChanged = 1;
                            firstPass = 0;
                            int code = this.cellTable[4][startRow];

                            if (lastFlag != code) {
                                lastFlag = code;
                                linkHit = this.hasFlag(code, 2);
                            }
                        }

                        int segX = this.segmentOffset(startRow, frameCount);
                        LayoutCanvas.this.backGraphics.translate(segX - lastX, 0);
                        lastX = segX;

                        if (rowChanged != 0) {
                            this.drawRowImages(LayoutCanvas.this.backGraphics,
                                    startRow, lastFlag);
                            this.highlightIfSelected(width, startRow);

                            if (linkHit && DocumentPanel.this.blueColor != null) {
                                LayoutCanvas.this.backGraphics.setColor(
                                        DocumentPanel.this.blueColor);
                                int left = this.getEntryX(lastFlag);
                                int span = this.getEntryWidth(lastFlag);
                                int lineY = underlineY;
                                LayoutCanvas.this.backGraphics.drawLine(left + 4,
                                        lineY, left + span - 6,
                                        lineY);
                            }
                        }

                        if (this.cellTexts[frameCount] == DocumentPanel.emptyStringBh) {
                            link = null;
                        }

                        if (link != null) {
                            int spacing = this.segmentSpacing(startRow,
                                    frameCount, true);
                            int shift;

                            if (this.isLineStart(frameCount, startRow)) {
                                shift = -lastX;
                                spacing += this.cellPositions[frameCount]
                                        + lastX;
                            } else {
                                shift = this.cellPositions[frameCount];
                            }
                            this.drawNodeImage(LayoutCanvas.this.backGraphics, link,
                                    shift + this.getEntryX(this.cellTable[4][startRow]), spacing,
                                    this.cellTable[0][startRow]
                                            - baseY, this.cellTable[5][startRow]);
                        }

                        short style = this.cellStyles[frameCount];
                        short attr = this.attrCodes[frameCount];

                        int flagged = LayoutCanvas.this.isFlagged(attr)
                                && this.cellTexts[frameCount] != DocumentPanel.closeTag ? 1 : 0;

                        if (flagged != 0) {
                            this.fillSegment(startRow, frameCount, width);
                        }

                        if (this.cellTexts[frameCount] == DocumentPanel.emptyQuote) {
                            this.drawRowIcon(LayoutCanvas.this.backGraphics,
                                    DocumentPanel.colorToInt(this.cellColors[frameCount]),
                                    this.computeXOffset(frameCount, startRow),
                                    this.cellTable[0][startRow]
                                            - baseY,
                                    this.cellTable[5][startRow],
                                    this.cellFonts[frameCount]);
                        } else if (this.cellTexts[frameCount] == DocumentPanel.emptyNewline) {
                            DropDown drop = LayoutCanvas.this.findPaint(DocumentPanel.colorToInt(this.cellColors[frameCount]));

                            if (drop != null) {
                                drop.paint(LayoutCanvas.this.backGraphics,
                                        this.computeXOffset(frameCount, startRow),
                                        this.cellTable[0][startRow]
                                                - baseY,
                                        this.cellTable[5][startRow],
                                        this.cellFonts[frameCount]);
                            }
                        } else if (this.cellTexts[frameCount] == DocumentPanel.breakTag) {
                            ;
                        } else if (this.cellTexts[frameCount] == DocumentPanel.emptyStringBd
                                || this.cellTexts[frameCount] == DocumentPanel.emptyStringBe) {
                            runColor = this.resolveColor(frameCount,
                                    runColor);
                        } else if (this.cellTexts[frameCount] == DocumentPanel.emptyStringBk
                                || this.cellTexts[frameCount] == DocumentPanel.emptyStringBn
                                || this.cellTexts[frameCount] == DocumentPanel.emptyStringBl
                                || this.cellTexts[frameCount] == DocumentPanel.emptyStringBm) {
                            baseAlpha = this.alphaForTag(frameCount);
                        } else if (this.cellTexts[frameCount] == DocumentPanel.emptyEscape) {
                            this.drawEmbeddedComponent(startRow, baseY,
                                    frameCount, lastX);
                        } else if (this.cellColors[frameCount] == DocumentPanel.black) {
                            bgOverride = this.drawLinkedRegion(
                                    this.cellTexts[frameCount], startRow, baseY,
                                    frameCount, lastX,
                                    DocumentPanel.this.markSegments,
                                    runColor);
                        } else if (this.cellTexts[frameCount] == DocumentPanel.classAttr) {
                            bgOverride = null;
                        } else if (this.cellTexts[frameCount] == DocumentPanel.emptyKeyA) {
                            this.drawAnimationCell(width, height, startRow,
                                    baseY, frameCount);
                        } else if (this.cellTexts[frameCount] == DocumentPanel.defaultEncoding) {
                            this.drawSeparator(startRow, baseY,
                                    frameCount, lastX);
                        } else if (this.cellTexts[frameCount] == DocumentPanel.customColorTag) {
                            this.drawEmbeddedImage(startRow, baseY,
                                    frameCount);
                        } else if (this.cellTexts[frameCount] == DocumentPanel.closeTag) {
                            this.drawCheckbox(LayoutCanvas.this.backGraphics,
                                    this.computeXOffset(frameCount, startRow),
                                    this.cellTable[0][startRow]
                                            - baseY
                                            - this.lineDescents[startRow] - 13,
                                    LayoutCanvas.this.isFlagged(attr));
                        } else if (this.cellColors[frameCount] == null) {
                            if (this.cellTexts[frameCount].startsWith(StringDecoder
                                    .decode(24902))) {
                                underlineY = this.cellTable[0][startRow]
                                        - baseY - this.cellTable[5][startRow]
                                        - 1;
                            } else {
                                linkImages = this.resolveLinks(
                                        this.cellTexts[frameCount], style,
                                        linkImages);

                                ImageWrapper first = linkImages[0];
                                ImageWrapper second = linkImages[1];

                                if (first != null) {
                                    int rowHeight = this.getRowHeight(startRow);
                                    int fit = first
                                            .getIntProperty(StringDecoder
                                                    .decode(25660));

                                    link = (fit == 1) ? first : (fit == -1)? null : link;

                                    if (fit != 1) {
                                        int extraX = 0;
                                        int extraY = 0;
                                        int selected = 0;

                                        if (style > 0
                                                && DocumentPanel.this.isHoverArea(style)) {
                                            selected = 1;

                                            if (DocumentPanel.this.dragStarted) {
                                                extraX += 3;
                                                extraY += 2;
                                            }

                                            if (second != null) {
                                                ImageWrapper swap = first;
                                                first = second;
                                                second = swap;
                                            }
                                        }

                                        int textX = extraX
                                                + first.getIntProperty(StringDecoder
                                                        .decode(864));
                                        int textY = extraY
                                                + first.getIntProperty(StringDecoder
                                                        .decode(867));
                                        Dimension dim = DocumentPanel.this.getSizeWithHints(
                                                first,
                                                null);
                                        int imgW = dim.width + (0);
                                        int imgH = dim.height + (0);
                                        int hasImage = (first
                                                .getIntPropertyOr(
                                                        StringDecoder.decode(24503),
                                                        -1) >= 0) ? 1
                                                : 0;
                                        Dimension imgDim = DocumentPanel.this.getScaledSize(first, null);
                                        int dimH = imgDim.height;
                                        int baseLine = this.cellTable[0][startRow]
                                                - baseY;
                                        int textBaseY;

                                        if (first
                                                .isBoolProperty(StringDecoder
                                                        .decode(14256))) {
                                            textBaseY = baseLine
                                                    - (dimH + this.lineDescents[startRow]);
                                        } else {
                                            textBaseY = baseLine
                                                    - (((rowHeight + dimH) + 1) / 2);
                                        }

                                        if ((frameCount < (this.cellCount - 1))
                                                && !this.isLastSegment(
                                                        frameCount, startRow)
                                                && (this.computeXOffset(
                                                        frameCount, startRow)
                                                        + imgW > this
                                                        .computeXOffset(frameCount + 1,
                                                                startRow) + 2)) {
                                            needsLayout = 1;
                                        }

                                        if (rowHeight < (imgH - 1)) {
                                            needsLayout = 1;
                                        }

                                        String tipText = this
                                                .peekSpecial(frameCount);

                                        if ((second != null)
                                                || (tipText != null)) {
                                            // Region for the image, recorded with its style code
                                            int boxW = first
                                                    .getIntPropertyOr(
                                                            StringDecoder.decode(25668),
                                                            first.getIntPropertyOr(
                                                                    StringDecoder.decode(3356),
                                                                    imgW));
                                            int boxH = first
                                                    .getIntPropertyOr(
                                                            StringDecoder.decode(25675),
                                                            first.getIntPropertyOr(
                                                                    StringDecoder.decode(14145),
                                                                    imgH));
                                            int boxDx = first
                                                    .getIntPropertyOr(
                                                            StringDecoder.decode(25682),
                                                            -(first
                                                                    .getIntPropertyOr(
                                                                            StringDecoder.decode(864),
                                                                            0)));
                                            int boxDy = first
                                                    .getIntPropertyOr(
                                                            StringDecoder.decode(25689),
                                                            dimH - boxH
                                                            - first.getIntPropertyOr(StringDecoder
                                                                    .decode(867),
                                                                    0));
                                            ColumnBounds region = new ColumnBounds(
                                                    this.computeXOffset(frameCount, startRow)
                                                        - (1)
                                                        + lastX + textX + boxDx,
                                                    textBaseY - (1)
                                                        + textY + boxDy,
                                                    boxW + (1),
                                                    boxH + (1), true);

                                            region.setLabel(tipText);
                                            region.setPreferredSize(startRow);

                                            DocumentPanel.this.lineEnds[DocumentPanel.this.markSegments
                                                    .size()] = (style & 0xFFFF);
                                            DocumentPanel.this.markSegments
                                                    .addElement(region);
                                        }

                                        if ((first != null) && (first != AppController.activeScene)
                                                && !this.isDelayed(first, frameCount)) {
                                            try {
                                                int cropX = first
                                                        .getIntPropertyOr(
                                                            StringDecoder
                                                            .decode(25696),
                                                            -1);
                                                int cropY = first
                                                        .getIntPropertyOr(
                                                                StringDecoder.decode(25702),
                                                                -1);
                                                int cropW = first
                                                        .getIntPropertyOr(
                                                                StringDecoder.decode(25708),
                                                                -1);
                                                int cropH = first
                                                        .getIntPropertyOr(
                                                                StringDecoder.decode(25714),
                                                                -1);
                                                int bevel = first
                                                        .getIntProperty(StringDecoder
                                                                .decode(25720));
                                                int bevelWidth = first
                                                        .getIntProperty(StringDecoder
                                                                .decode(25727));
                                                int shadow = first
                                                        .getIntProperty(StringDecoder
                                                                .decode(25737));
                                                float opacity = first
                                                        .getIntPropertyOr(StringDecoder
                                                                .decode(25744),
                                                                255) / 255f;
                                                boolean tiled = first
                                                        .isBoolProperty(StringDecoder
                                                                .decode(25752));
                                                Color bg = Color.black;
                                                Color bg2 = Color.black;

                                                if (bevel > 0) {
                                                    String bgName = first
                                                            .getProperty(StringDecoder
                                                                    .decode(25759));

                                                    if (bgName != null) {
                                                        bg = DocumentPanel.parseColor(bgName);
                                                        bg2 = bg;
                                                    }

                                                    String bg2Name = first
                                                            .getProperty(StringDecoder
                                                                    .decode(25769));

                                                    if (bg2Name != null) {
                                                        bg2 = DocumentPanel.parseColor(bg2Name);
                                                    }
                                                }

                                                if (selected != 0) {
                                                    bg = bg2;
                                                }

                                                if (opacity < 1f) {
                                                    AppController.nativeSetAlpha(
                                                            LayoutCanvas.this.backGraphics,
                                                            opacity
                                                                    * baseAlpha);
                                                }

                                                if ((bevel > 0)
                                                        || (shadow > 0)) {
                                                    DocumentPanel.drawBevel(DocumentPanel.this,
                                                            LayoutCanvas.this.backGraphics,
                                                            this.computeXOffset(frameCount,
                                                                    startRow)
                                                                    + textX,
                                                            textBaseY + textY,
                                                            first, bevel,
                                                            bevelWidth,
                                                            shadow,
                                                            bg,
                                                            DocumentPanel.this
                                                                    .getBaseBackground() == null ? Color.lightGray
                                                                    : DocumentPanel.this
                                                                            .getBaseBackground(),
                                                            imgDim);
                                                }

                                                ImageWrapper img = this.document
                                                    .getCachedVariant(
                                                        first, frameCount);
                                                boolean drawn;

                                                if (hasImage != 0) {
                                                    drawn = this.drawCenteredImage(
                                                            LayoutCanvas.this.backGraphics,
                                                            img.getImage(),
                                                            this.computeXOffset(frameCount,
                                                                    startRow)
                                                                    + textX,
                                                            textBaseY + textY,
                                                            imgDim.width,
                                                            LayoutCanvas.this);
                                                } else if ((cropX & cropY
                                                        & cropW & cropH) != -1) {
                                                    int ox = cropX == -1 ? 0
                                                        : cropX;
                                                    int oy = cropY == -1 ? 0
                                                        : cropY;
                                                    int dw = cropW == -1 ? imgDim.width
                                                        - ox
                                                        : cropW;
                                                    int dh = cropH == -1 ? imgDim.height
                                                        - oy
                                                        : cropH;
                                                    int dx0 = this.computeXOffset(frameCount,
                                                        startRow)
                                                        + textX;
                                                    int dy0 = textBaseY + textY;

                                                    drawn = LayoutCanvas.this.backGraphics.drawImage(
                                                        img.getImage(),
                                                        dx0, dy0,
                                                        dx0 + dw, dy0
                                                        + dh, ox,
                                                        oy,
                                                        ox + dw, oy
                                                        + dh, LayoutCanvas.this);
                                                } else {
                                                    int ox = this.computeXOffset(frameCount,
                                                        startRow)
                                                        + textX;
                                                    int oy = textBaseY + textY;
                                                    int dw2 = imgDim.width;
                                                    int dh2 = imgDim.height;

                                                    drawn = DocumentPanel.drawImageFlipped(
                                                            LayoutCanvas.this.backGraphics,
                                                            img.getImage(),
                                                            ox, oy, dw2,
                                                            dh2, tiled,
                                                            LayoutCanvas.this);
                                                }

                                                if (!drawn && (second != null)
                                                        && DocumentPanel.this.imageCache
                                                                .get(img.getImage()) != img.getImage()) {
                                                    LayoutCanvas.this.backGraphics.drawImage(
                                                            second.getImage(),
                                                            this.computeXOffset(frameCount,
                                                                    startRow)
                                                                    + textX,
                                                            textBaseY + textY,
                                                            imgDim.width,
                                                            imgDim.height,
                                                            LayoutCanvas.this);
                                                }

                                                if (opacity < 1f) {
                                                    AppController.nativeSetAlpha(
                                                            LayoutCanvas.this.backGraphics,
                                                            baseAlpha);
                                                }

                                                DocumentPanel.this.anchorTargets.put(
                                                        img.getImage(),
                                                        img.getImage());

                                                if ((second != null)
                                                        && !DocumentPanel.this.anchorTargets
                                                                .containsKey(
                                                                        second.getImage())) {
                                                    DocumentPanel.this.anchorTargets
                                                    .put(
                                                        second
                                                        .getImage(),
                                                        "");
                                                }
                                            } catch (Exception ex) {
                                                AppController.appendLog(
                                                        new StringBuffer(StringDecoder.decode(25780))
                                                                .append(ex)
                                                                .toString());
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (this.cellFonts[frameCount] == null) {
                            this.drawRule(startRow, baseY,
                                    frameCount);
                        } else {
                            Color fillColor = flagged != 0 ? DocumentPanel.this.activeColor
                                    : (bgOverride == null ? this.cellColors[frameCount]
                                            : bgOverride);

                            LayoutCanvas.this.backGraphics.setColor(fillColor);

                            if (currentFont != this.cellFonts[frameCount]) {
                                // Switch through the default font before setting the cell's font
                                LayoutCanvas.this.backGraphics.setFont(DocumentPanel.defaultFont);
                                LayoutCanvas.this.backGraphics.drawString("", 0, 0);
                                currentFont = this.cellFonts[frameCount];
                                LayoutCanvas.this.backGraphics.setFont(currentFont);
                            }

                            String cellText = this.cellTexts[frameCount];

                            if (cellText == null) {
                                int x = this.computeXOffset(frameCount,
                                        startRow);

                                if (selectionBg != null) {
                                    Color saved = LayoutCanvas.this.backGraphics
                                            .getColor();

                                    LayoutCanvas.this.backGraphics.setColor(
                                            selectionBg);
                                    LayoutCanvas.this.backGraphics.fillRect(
                                            x,
                                            this.cellTable[0][startRow]
                                                    - this.cellTable[5][startRow]
                                                    - baseY,
                                            this.segmentSpacing(startRow,
                                                    frameCount, true),
                                            this.cellTable[5][startRow]);
                                    LayoutCanvas.this.backGraphics.setColor(
                                            saved);
                                }
                            }

                            if (cellText != null) {
                                if (cellText.length() <= 0) {
                                    // The cell is empty
                                    if (frameCount == this.anchorLine
                                            && this.caretLine == 0) {
                                        this.drawRowMarker(startRow,
                                            baseY, frameCount, 0);
                                    }
                                } else if (cellText.charAt(0) != '\u657a') {
                                    int x = this.computeXOffset(frameCount,
                                            startRow);
                                    int textY2 = this.cellTable[0][startRow]
                                            - baseY
                                            - this.lineDescents[startRow];

                                    if (frameCount == this.anchorRow
                                            && this.focusRow > -1
                                            && this.breakCell != this
                                                    .anchorRow) {
                                        selectionBg = DocumentPanel.this.selectionColor2;

                                        int l = LayoutCanvas.this.backGraphics
                                                .getFontMetrics()
                                                .stringWidth(
                                                    cellText
                                        .substring(
                                            0,
                                            this.focusRow));
                                        Color saved = LayoutCanvas.this.backGraphics
                                                .getColor();

                                        LayoutCanvas.this.backGraphics.setColor(
                                                selectionBg);
                                        LayoutCanvas.this.backGraphics.fillRect(
                                                l
                                                        + x,
                                                        this.cellTable[0][startRow]
                                                                - this.cellTable[5][startRow]
                                                                - baseY,
                                                        this.segmentSpacing(
                                                                startRow,
                                                                frameCount,
                                                                true)
                                                                - l,
                                                        this.cellTable[5][startRow]);
                                        LayoutCanvas.this.backGraphics
                                                .setColor(saved);
                                    } else if (frameCount == this.anchorRow
                                            && this.focusRow > -1
                                            && this.breakCell == this.anchorRow
                                            && this.breakIndex > this.focusRow) {
                                        Color saved = DocumentPanel.this.selectionColor2;
                                        int l = LayoutCanvas.this.backGraphics
                                                .getFontMetrics()
                                                .stringWidth(
                                                    cellText
                                        .substring(
                                            0,
                                            this.focusRow));
                                        int m = LayoutCanvas.this.backGraphics
                                                .getFontMetrics()
                                                .stringWidth(
                                                    cellText
                                                            .substring(
                                                                    this.focusRow,
                                                                    this.breakIndex));
                                        Color savedColor = LayoutCanvas.this.backGraphics
                                                .getColor();

                                        LayoutCanvas.this.backGraphics.setColor(saved);
                                        LayoutCanvas.this.backGraphics.fillRect(
                                                l
                                                        + x,
                                                        this.cellTable[0][startRow]
                                                                - this.cellTable[5][startRow]
                                                                - baseY,
                                                        m,
                                                        this.cellTable[5][startRow]);
                                        LayoutCanvas.this.backGraphics
                                                .setColor(
                                                        savedColor);
                                        selectionBg = null;
                                    } else if (frameCount == this.breakCell
                                            && selectionBg != null
                                            && this.breakIndex > -1) {
                                        int l = LayoutCanvas.this.backGraphics
                                                .getFontMetrics()
                                                .stringWidth(
                                                    cellText
                                                            .substring(
                                                                    0,
                                                                    this.breakIndex));
                                        Color saved = LayoutCanvas.this.backGraphics
                                                .getColor();

                                        LayoutCanvas.this.backGraphics.setColor(
                                                selectionBg);
                                        LayoutCanvas.this.backGraphics.fillRect(
                                                x,
                                                this.cellTable[0][startRow]
                                                        - this.cellTable[5][startRow]
                                                        - baseY, l,
                                                this.cellTable[5][startRow]);
                                        LayoutCanvas.this.backGraphics.setColor(
                                                saved);
                                        selectionBg = null;
                                    } else if (selectionBg != null) {
                                        Color saved = LayoutCanvas.this.backGraphics
                                                .getColor();

                                        LayoutCanvas.this.backGraphics.setColor(
                                                selectionBg);
                                        LayoutCanvas.this.backGraphics.fillRect(
                                                x,
                                                this.cellTable[0][startRow]
                                                        - this.cellTable[5][startRow]
                                                        - baseY,
                                                        this.segmentSpacing(startRow,
                                                                frameCount,
                                                                true),
                                                        this.cellTable[5][startRow]);
                                        LayoutCanvas.this.backGraphics.setColor(
                                                saved);
                                    }

                                    if (frameCount == this.anchorLine
                                            && this.caretLine > -1
                                            && this.caretLine <= cellText
                                                    .length()) {
                                        this.drawRowMarker(startRow,
                                                baseY,
                                                frameCount,
                                                LayoutCanvas.this.backGraphics
                                                        .getFontMetrics()
                                                        .stringWidth(
                                                            cellText
                                                        .substring(
                                                            0,
                                                            this.caretLine)));
                                    }

                                    if (this.hasFlag2(frameCount, 1)) {
                                        int stringWidth = LayoutCanvas.this.backGraphics
                                                .getFontMetrics().stringWidth(
                                                        cellText);

                                        this.drawOutlinedText(LayoutCanvas.this.backGraphics,
                                                LayoutCanvas.this.backGraphics.getColor(),
                                                cellText, x, textY2, false, stringWidth);
                                    }

                                    LayoutCanvas.this.backGraphics.drawString(cellText,
                                            x, textY2);
                                } else {
                                    // Marked cell: draw its first part and record a region for it
                                    String[] parts = DocumentPanel
                                            .splitKey(cellText);
                                    DocumentPanel.toolkit.getFontMetrics(DocumentPanel.defaultFont);
                                    int stringWidth = DocumentPanel.toolkit
                                            .getFontMetrics(currentFont)
                                            .stringWidth(parts[0]);
                                    int textY2 = this.cellTable[0][startRow]
                                            - this.cellTable[5][startRow];
                                    ColumnBounds region = new ColumnBounds(
                                            this.computeXOffset(frameCount, startRow)
                                                    + lastX,
                                            textY2 - baseY,
                                            stringWidth,
                                            this.cellTable[5][startRow], true);

                                    region.setLabel(cellText);
                                    region.setPreferredSize(startRow);

                                    int padX = 0;
                                    int padY = 0;
                                    boolean linked;

                                    if (style > 0
                                            && DocumentPanel.this.isHoverArea(style)) {
                                        if (flagged == 0) {
                                            if (runColor != this.cellColors[frameCount]) {
                                                LayoutCanvas.this.backGraphics.setColor(
                                                        runColor);
                                            } else {
                                                if (DocumentPanel.colorSum(DocumentPanel.this.getBaseBackground()) < 650) {
                                                    LayoutCanvas.this.backGraphics.setColor(
                                                            Color.white);
                                                } else {
                                                    LayoutCanvas.this.backGraphics.setColor(
                                                            Color.black);
                                                }
                                            }
                                        }
                                        linked = DocumentPanel.this.isOptionalType(
                                                cellText, true);
                                        if (DocumentPanel.this.dragStarted) {
                                            padX = 3;
                                            padY = 2;
                                        }
                                    } else {
                                        linked = DocumentPanel.this.isOptionalType(
                                                cellText, false);
                                    }

                                    boolean underlined = linked
                                            && stringWidth > 0;
                                    int textX = this.computeXOffset(frameCount,
                                            startRow)
                                            + padX;
                                    int textY = this.cellTable[0][startRow]
                                            - baseY
                                            - this.lineDescents[startRow] + padY;

                                    if (this.hasFlag2(frameCount, 1)) {
                                        this.drawOutlinedText(LayoutCanvas.this.backGraphics,
                                                LayoutCanvas.this.backGraphics.getColor(), parts[0],
                                                textX, textY, underlined,
                                                stringWidth);
                                    }
                                    LayoutCanvas.this.backGraphics.drawString(
                                            parts[0], textX, textY);
                                    if (underlined) {
                                        LayoutCanvas.this.backGraphics.drawLine(textX,
                                                textY + 1, textX + stringWidth,
                                                textY + 1);
                                    }

                                    DocumentPanel.this.lineEnds[DocumentPanel.this.markSegments
                                            .size()] = (style & 0xFFFF);
                                    DocumentPanel.this.markSegments
                                            .addElement(region);
                                }
                            }
                        }
                    }// end for

                    DocumentPanel.this.scrollIndex = frameCount;
                    LayoutCanvas.this.backGraphics.translate(-lastX, 0);
                    this.drawAnimations(LayoutCanvas.this.backGraphics, width,
                            height);
                    this.paintBackdrop(LayoutCanvas.this.backGraphics, size);
                    DocumentPanel.this.addHighlightTo(DocumentPanel.this.markSegments,
                            DocumentPanel.this.lineEnds);
                    LayoutCanvas.this.backGraphics.setColor(
                            DocumentPanel.this.defaultForeground);
                    if ((DocumentPanel.this.offsetX & 0x01) != 0) {
                        LayoutCanvas.this.backGraphics.drawLine(0, 0, 0, height);
                    }
                    if ((DocumentPanel.this.offsetX & 0x02) != 0) {
                        LayoutCanvas.this.backGraphics.drawLine(0, 0, width, 0);
                    }
                    if ((DocumentPanel.this.offsetX & 0x04) != 0) {
                        LayoutCanvas.this.backGraphics.drawLine(width - 1, 0, width - 1, height);
                    }
                    if ((DocumentPanel.this.offsetX & 0x08) != 0) {
                        LayoutCanvas.this.backGraphics.drawLine(0, height - 1, width, height - 1);
                    }

                    if (DocumentPanel.this.attributeTable != null) {
                        Enumeration enumeration = DocumentPanel.this.attributeTable
                                .keys();
                        int labelY = 6;

                        while (enumeration.hasMoreElements()) {
                            String name = (String) enumeration.nextElement();
                            Object[] entry = (Object[]) DocumentPanel.this.attributeTable
                                    .get(name);
                            Color[] colors = (Color[]) entry[0];
                            int intValue = ((Integer) entry[1]).intValue();
                            int newValue = DocumentPanel.stepTowards(intValue,
                                    ((Integer) entry[2]).intValue());

                            entry[2] = new Integer(newValue);
                            if (newValue != intValue) {
                                DocumentPanel.this.controller2.requestRepaint(
                                        DocumentPanel.this,
                                        -1f);
                            }

                            if (newValue >= 0) {
                                DocumentPanel.fillGradient(LayoutCanvas.this.backGraphics, 4,
                                        labelY, newValue, 18,
                                        colors);
                                LayoutCanvas.this.backGraphics.setColor(Color.white);
                                LayoutCanvas.this.backGraphics.setFont(DocumentPanel.getStyledFont(
                                        true, false, 15));
                                LayoutCanvas.this.backGraphics.drawString(name, 9, labelY
                                        + 18 - 4);
                                labelY += (18 + 6);
                            }
                        }
                    }

                    if (DocumentPanel.this.model != null) {
                        DocumentPanel.this.model.paint(
                                LayoutCanvas.this.backGraphics, width, height);
                        DocumentPanel.this.controller2.recordRenderTime(LayoutCanvas.this,
                                System.currentTimeMillis() - currentTimeMillis);

                    }

                    graphics.drawImage(LayoutCanvas.this.backBuffer, 0, 0, LayoutCanvas.this);
                } else {
                    LayoutCanvas.this.layoutValid = true;
                }

                // Swap the per-frame image tables
                Hashtable imageCache = DocumentPanel.this.imageCache;

                DocumentPanel.this.imageCache = DocumentPanel.this.anchorTargets;
                DocumentPanel.this.anchorTargets = imageCache;

                // Swap the per-frame region lists
                Vector listeners = DocumentPanel.this.listeners;

                DocumentPanel.this.listeners = DocumentPanel.this.markSegments;
                DocumentPanel.this.markSegments = listeners;

                // Swap the style codes that go with the regions
                int[] xCoords = DocumentPanel.this.lineStarts;

                DocumentPanel.this.lineStarts = DocumentPanel.this.lineEnds;
                DocumentPanel.this.lineEnds = xCoords;

                if (DocumentPanel.this.pendingFlag) {
                    DocumentPanel.this.pendingFlag = false;
                    DocumentPanel.this.dragStarted = false;
                }

                LayoutCanvas.this.painting = false;

                if (needsLayout != 0) {
                    this.relayout(true);
                    LayoutCanvas.this.layoutValid = true;
                }

                DocumentPanel.this.changeCursorForAnchor();
                DocumentPanel.this.setPanelShown(totalHeight >= size.height);

                if (LayoutCanvas.this.layoutValid) {
                    LayoutCanvas.this.repaint();
                } else if (needsRedraw != 0) {
                    DocumentPanel.this.controller2.requestRepaint(
                            DocumentPanel.this.canvas, -1f);
                }
            }
            
            private final Color resolveColor(int cell, Color fallback) {
                if (this.cellTexts[cell] == DocumentPanel.emptyStringBe) {
                    return this.owner.owner.textColor;
                }
                if (this.cellTexts[cell] == DocumentPanel.emptyStringBd) {
                    return this.cellColors[cell];
                }
                return fallback;
            }
            
            // draws the text shifted in every direction to form an outline around it
            private final void drawOutlinedText(Graphics graphics, Color color, String text, int x, int y, boolean underline, int width) {
                graphics.setColor((DocumentPanel.colorSum(color) >= 384) ? Color.black : Color.white);
                int dx = -this.owner.owner.zoom;
                while (true) {
                    if (dx > this.owner.owner.zoom) {
                        if (underline) {
                            graphics.drawLine((x - 1), y, (x + width + 1), y);
                            graphics.drawLine((x - 1), (y + 2), (x + width + 1), (y + 2));
                        }
                        graphics.setColor(color);
                        return;
                    }
                    for (int dy = -this.owner.owner.zoom; dy <= this.owner.owner.zoom; ++dy) {
                        if ((dx | dy) != 0) {
                            graphics.drawString(text, (x + dx), (y + dy));
                        }
                    }
                    ++dx;
                }
            }
            
            private final boolean hasFlag2(int cell, int flag) {
                if ((this.cellKinds[cell] & flag) != 0) {
                    return true;
                }
                return false;
            }
            
            private final void drawRowMarker(int row, int scroll, int cell, int dx) {
                if (SelectableTextField.isEnabled()) {
                    int bottom = this.cellTable[0][row] - scroll;
                    int x = this.cellPositions[cell] + dx;
                    this.owner.backGraphics.drawLine(x, bottom - this.cellTable[5][row], x, bottom);
                }
                AppController.RepaintBatcher.FAST.enqueue(this.owner.owner.canvas);
            }
            
            private final void drawRule(int row, int scroll, int cell) {
                if (this.cellTexts[cell] == null) {
                    int base = this.cellTable[0][row] - scroll - this.lineDescents[row];
                    int indent = this.cellTable[4][row];
                    int left = this.getEntryX(indent) + this.owner.owner.cellPadding;
                    int right = this.getEntryWidth(indent) - this.owner.owner.cellPadding;
                    int y = base - this.getSpacing(row);
                    if (right <= 1) {
                        right = 2;
                    }
                    this.owner.backGraphics.setColor(Color.gray);
                    this.owner.backGraphics.drawLine(left, y, right, y);
                    this.owner.backGraphics.setColor(Color.darkGray);
                    this.owner.backGraphics.drawLine(left, y - 1, right, y - 1);
                    this.owner.backGraphics.drawLine(left, y - 1, left, y + 1);
                    this.owner.backGraphics.setColor(Color.white);
                    this.owner.backGraphics.drawLine(left + 1, y + 1, right - 1, y + 1);
                    this.owner.backGraphics.drawLine(right, y, right, y + 1);
                }
            }
            
            private final void drawEmbeddedImage(int row, int scroll, int cell) {
                LabelledSlider slider = this.owner.findBorderPage(DocumentPanel.colorToInt(this.cellColors[cell]));
                if (slider != null) {
                    int x = this.computeXOffset(cell, row);
                    int y = this.cellTable[0][row] - this.cellTable[5][row] - scroll;
                    slider.paint(this.owner.backGraphics, x, y);
                }
            }
            
            private final void drawEmbeddedComponent(int row, int scroll, int cell, int dx) {
                ActionButton button = this.owner.findImagePage(DocumentPanel.colorToInt(this.cellColors[cell]));
                if (button != null) {
                    int x = this.computeXOffset(cell, row);
                    int y = this.cellTable[0][row] - this.cellTable[5][row] - scroll;
                    Dimension size = button.getSize();
                    // component regions are told apart from other regions by this bit
                    int regionId = DocumentPanel.colorToInt(this.cellColors[cell]) | 0x10000000;
                    ColumnBounds region = new ColumnBounds(x + dx, y, size.width, size.height, false);
                    Cursor cursor = button.getCursor();
                    if (cursor != null) {
                        region.setCursorType(cursor.getType());
                    }
                    this.owner.owner.lineEnds[this.owner.owner.markSegments.size()] = regionId;
                    this.owner.owner.markSegments.addElement(region);
                    if (this.owner.owner.isHoverArea(regionId)) {
                        button.mouseEntered(null);
                        if (this.owner.owner.mouseDown) {
                            button.mousePressed(null);
                        } else {
                            button.mouseReleased(null);
                        }
                    } else {
                        button.mouseExited(null);
                    }
                    this.owner.backGraphics.translate(x, y);
                    button.setOrigin(x, y);
                    try {
                        button.paint(this.owner.backGraphics);
                    } finally {
                        this.owner.backGraphics.translate(-x, -y);
                    }
                }
            }
            
            private final float alphaForTag(int cell) {
                String tag = this.cellTexts[cell];
                float alpha = (tag == DocumentPanel.emptyStringBk)
                        ? 0.25f
                        : ((tag == DocumentPanel.emptyStringBl)
                        ? 0.5f
                        : ((tag == DocumentPanel.emptyStringBm)
                        ? 0.75f
                        : 1.0f));
                AppController.nativeSetAlpha(this.owner.backGraphics, alpha);
                return alpha;
            }
            
            private final void drawAnimationCell(int width, int height, int row, int scroll, int cell) {
                SizedItem item = (SizedItem) this.owner.owner.dataMap.get(new Integer(DocumentPanel.colorToInt(this.cellColors[cell])));
                if ((item != null) && (!item.isDone())) {
                    item.setActive(true);
                    int x = this.computeXOffset(cell, row);
                    int y = this.cellTable[0][row] - this.cellTable[5][row] - scroll;
                    Graphics graphics = this.owner.backGraphics;
                    LayoutCanvas canvas = this.owner;
                    if (item.draw(graphics, x, y, width, height, canvas, canvas.owner.lastResult)) {
                        this.owner.owner.dataMap.remove(new Integer(item.getId()));
                    }
                    this.owner.owner.controller2.notifyChange(this.owner.owner, -1.0F);
                }
            }
            
            private final void paintBackdrop(Graphics graphics, Dimension size) {
                if (this.owner.owner.decoder != null) {
                    this.owner.owner.decoder.paintBorder(graphics, 0, 0, size.width, size.height, this.owner);
                }
            }
            
            private final boolean isDelayed(ImageWrapper image, int index) {
                int delay = image.getIntProperty(StringDecoder.decode(25607));
                if (delay > 0) {
                    long now = AppController.nativeTimeNanos();
                    Integer key = new Integer(image.hashCode() + index);
                    Long until = (Long) this.delayTable.get(key);
                    if (until == null) {
                        until = new Long(now + delay * 1000000L);
                        this.delayTable.put(key, until);
                        this.owner.owner.controller2.clock.schedule(new RepaintTask(until.longValue(), this.owner.owner.canvas));
                    }
                    if (now < until.longValue()) {
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
            
            private final ImageWrapper[] resolveLinks(String spec, short key, ImageWrapper[] result) {
                String[] parts = DocumentPanel.splitOnCharInto(spec, '|', false, ids);
                ImageWrapper first = owner.owner.controller2.resolveImage(parts[0], owner);
                ImageWrapper second = (parts[1] == null)
                        ? null
                        : owner.owner.controller2.resolveImage(parts[1], owner);
                if (this.checkFlag(first)) {
                    Integer keyObject = new Integer(key);
                    this.imageTable.put(keyObject, first);
                    if (this.keyTable.containsKey(keyObject)) {
                        parts[0] = this.withDotSuffix(parts[0]);
                        first = owner.owner.controller2.resolveImage(parts[0], owner);
                    }
                }
                if ((second != null) && (this.checkFlag(second) && this.keyTable.containsKey(new Integer(key)))) {
                    parts[1] = this.withDotSuffix(parts[1]);
                    second = (parts[1] == null)
                            ? null
                            : owner.owner.controller2.resolveImage(parts[1], owner);
                }
                result[0] = first;
                result[1] = second;
                return result;
            }
            
            private final String withDotSuffix(String name) {
                if (name == null) {
                    return null;
                } else {
                    int dot = name.indexOf(46);
                    return new StringBuffer(String.valueOf(name.substring(0, dot))).append(StringDecoder.decode(19171)).append(name.substring(dot)).toString();
                }
            }
            
            private final void resetAnimations() {
                Enumeration items = this.owner.owner.dataMap.elements();
                while (items.hasMoreElements()) {
                    ((SizedItem) items.nextElement()).setActive(false);
                }
            }
            
            private final void drawAnimations(Graphics graphics, int width, int height) {
                Enumeration items = this.owner.owner.dataMap.elements();
                while (items.hasMoreElements()) {
                    SizedItem item = (SizedItem) items.nextElement();
                    if (item.isFinished()) {
                        continue;
                    }
                    if (item.draw(graphics, Integer.MIN_VALUE, Integer.MIN_VALUE, width, height, this.owner.owner.canvas, this.owner.owner.lastResult)) {
                        this.owner.owner.dataMap.remove(new Integer(item.getId()));
                    }
                    this.owner.owner.controller2.notifyChange(this.owner.owner, -1.0F);
                }
            }
            
            // finds the rows near the visible area, widened back over rows that continue a previous one
            private final int[] computeVisibleRange() {
                int first = this.caretRow;
                int last = -1;
                int row = this.caretRow;
                while ((row >= 0) && (this.cellTable[0][row] >= this.nodeCount - 1000)) {
                    if ((last < 0) && (this.cellTable[0][row] <= this.nodeCount + this.owner.lastLine)) {
                        last = row + 5;
                    }
                    --row;
                    if (this.cellTable[0][row + 1] >= this.nodeCount) {
                        first = row;
                    }
                }
                ++first;
                while ((first > 0) && (this.hasAttribute(first, 1))) {
                    --first;
                }
                if (first > this.caretRow) {
                    first = this.caretRow;
                }
                if (last > this.caretRow) {
                    last = this.caretRow;
                }
                return new int[]{first, last};
            }
            
            private final void drawSeparator(int row, int scroll, int cell, int dx) {
                int end = cell + 1;
                while (end <= this.cellCount) {
                    if (this.cellTexts[end] != DocumentPanel.attrName) {
                        ++end;
                        continue;
                    }
                    int left = this.computeXOffset(-1, row);
                    int top = this.cellTable[0][row] - this.cellTable[5][row] - scroll;
                    int endRow = this.findRowAtLevel(end);
                    int right = this.computeXOffset(-1, endRow) + this.getEntryWidth(this.getIndent(endRow));
                    int bottom = this.cellTable[0][endRow] - scroll;
                    DocumentPanel.paintRoundBox(this.owner.backGraphics, this.cellColors[cell], this.cellColors[end], left - dx, top, right - left, bottom - top);
                    break;
                }
            }
            
            private final Color drawLinkedRegion(String style, int row, int scroll, int cell, int dx, Vector regions, Color hoverColor) {
                Color result = null;
                int depth = 0;
                for (int end = cell + 1; end <= this.cellCount; end++) {
                    if (this.cellColors[end] == DocumentPanel.black) {
                        ++depth;
                    } else if (this.cellTexts[end] == DocumentPanel.classAttr) {
                        if (depth == 0) {
                            int left = this.computeXOffset(-1, row);
                            int top = this.cellTable[0][row] - this.cellTable[5][row] - scroll;
                            int endRow = this.findRowAtLevel(end);
                            int right = this.computeXOffset(-1, endRow) + this.getEntryWidth(this.getIndent(endRow));
                            int bottom = this.cellTable[0][endRow] - scroll;
                            ColumnBounds region = new ColumnBounds(left, top, right - left, bottom - top, false);
                            SkinBorder border = SkinBorder.getBorder(style);
                            region.setLabel(border.getCaption());
                            region.setCursorType(border.getCursorType());
                            if (border.isEnabled()) {
                                this.owner.owner.lineEnds[this.owner.owner.markSegments.size()] = end + 65536;
                                regions.addElement(region);
                                if (region.contains(this.owner.owner.mouseX, this.owner.owner.mouseY)) {
                                    border = SkinBorder.getBorder(new StringBuffer(StringDecoder.decode(425)).append(style).toString());
                                    if (border.isOpaque()) {
                                        result = hoverColor;
                                    }
                                }
                            }
                            border.paintBorder(this.owner.backGraphics, region.x - dx, region.y, region.width, region.height, this.owner.owner.canvas);
                            return result;
                        }
                        --depth;
                    }
                }
                return result;
            }
            
            private final int findRowAtLevel(int level) {
                int row = this.caretRow;
                while (this.getLevel(row) > level) {
                    --row;
                }
                return row;
            }
            
            private final void drawRowIcon(Graphics graphics, int index, int x, int y, int offset, Font font) {
                if (font != null) {
                    graphics.setFont(font);
                }
                SelectableTextField box = this.owner.findTextPage(index);
                if (box == null) {
                    return;
                }
                Dimension size = box.getSize();
                graphics.translate(x, y - size.height);
                Rectangle oldClip = graphics.getClipRect();
                graphics.clipRect(0, 0, size.width, size.height);
                try {
                    box.paint(graphics, this.owner.isFocusOwner() && index == this.owner.owner.selectedIndex);
                } finally {
                    graphics.setClip(oldClip);
                    graphics.translate(-x, -(y - size.height));
                }
                AppController.RepaintBatcher.FAST.enqueue(this.owner.owner.canvas);
            }
            
            private final int computeDuration(long elapsed, int start, int total) {
                if (elapsed < 0L) {
                   return total + 1;
                }
                int duration = (int) (elapsed * total / 1000L - start);
                return duration <= 0 ? 1 : duration;
            }
            
            private final void drawNodeImage(Graphics graphics, ImageWrapper image, int x, int width, int bottom, int height) {
                graphics.drawImage(image.getImage(), x, bottom - height, width, height, owner);
            }
            
            private final int computeXOffset(int cell, int row) {
                int indentX = this.getEntryX(this.getIndent(row));
                return indentX + ((cell >= 0)
                        ? this.cellPositions[cell]
                        : 0);
            }
            
            private final void highlightIfSelected(int width, int row) {
                if (this.owner.owner.extras != null) {
                    if (this.owner.owner.extras.size() > 0) {
                        if (this.owner.owner.extras.containsKey(new Integer(this.cellTable[3][row]))) {
                            this.fillRowBackground(this.owner.backGraphics, row, width, Color.yellow);
                        }
                    }
                }
            }
            
            private final int getSpacing(int row) {
                return this.getRowHeight(row) / 3;
            }
            
            private final int getRowHeight(int row) {
                return this.cellTable[5][row];
            }
            
            private final int getLevel(int row) {
                return this.cellTable[1][row];
            }
            
            private final int getIndent(int row) {
                return this.cellTable[4][row];
            }
            
            private final boolean hasAttribute(int row, int flag) {
                if ((this.cellTable[6][row] & flag) != 0) {
                    return true;
                }
                return false;
            }
            
            private final void setAttribute(int row, int flag, boolean set) {
                this.cellTable[6][row] = this.cellTable[6][row] & ~flag | (set ? flag : 0);
            }
            
            private final void fillRowBackground(Graphics graphics, int row, int width, Color color) {
                int height = this.getRowHeight(row);
                try {
                    graphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 96));
                } catch (Throwable e) {
                    graphics.setColor(color);
                }
                graphics.fillRect(0, this.cellTable[0][row] - this.getTopLine() - height, width, height);
            }
            
            private final void drawRowImages(Graphics graphics, int row, int indent) {
                String[] names = this.getStrings(indent);
                if (names == null) {
                    return;
                }
                int width = this.getEntryWidth(indent);
                int height = this.getRowHeight(row);
                int x = this.getEntryX(indent) - this.segmentOffset(row, this.cellTable[1][row]);
                int y = this.cellTable[0][row] - this.getTopLine() - height;
                ImageWrapper leftImage = this.owner.owner.controller2.resolveImage(names[0], this.owner);
                ImageWrapper middleImage = (names.length > 1)
                        ? this.owner.owner.controller2.resolveImage(names[1], this.owner)
                        : null;
                ImageWrapper rightImage = (names.length > 2)
                        ? this.owner.owner.controller2.resolveImage(names[2], this.owner)
                        : null;
                int leftWidth = 0;
                if ((leftImage != null) && (leftImage != AppController.activeScene)) {
                    leftWidth = leftImage.getWidth(this.owner);
                    if (leftWidth > 0) {
                        graphics.drawImage(leftImage.getImage(), x, y, leftWidth, height, this.owner);
                    }
                }
                int rightWidth = 0;
                if ((rightImage != null) && (rightImage != AppController.activeScene)) {
                    rightWidth = rightImage.getWidth(this.owner);
                    if (rightWidth > 0) {
                        graphics.drawImage(rightImage.getImage(), (x + width - rightWidth), y, rightWidth, height, this.owner);
                    }
                }
                if ((middleImage != null) && (middleImage != AppController.activeScene) && ((leftWidth > 0) && ((rightWidth > 0) && ((leftWidth + rightWidth) < width)))) {
                    graphics.drawImage(middleImage.getImage(), x + leftWidth, y, width - rightWidth - leftWidth, height, this.owner);
                }
            }
            
            // draws a centred square cut of the image, kept near the image's top edge
            private final boolean drawCenteredImage(Graphics graphics, Image image, int x, int y, int size, LayoutCanvas observer) {
                int width = image.getWidth(observer);
                int height = image.getHeight(null);
                if ((width <= 0) || (height <= 0)) {
                    return false;
                }
                int side = (width < height)
                        ? width
                        : height;
                int sourceX = (width - side) / 2;
                int sourceY = (height - side) / 2;
                int maxSourceY = height / 20;
                if (sourceY > maxSourceY) {
                    sourceY = maxSourceY;
                }
                return graphics.drawImage(image, x, y, (x + size), (y + size), sourceX, sourceY, (sourceX + side), (sourceY + side), observer);
            }
            
            public int addEntry(int x, int width, int value, Object data) {
                Object[] entry = {new Integer(x), new Integer(width), new Integer(value), data};
                this.entries.addElement(entry);
                return this.entries.size() - 1;
            }
            
            public int getEntryX(int index) {
                if (index == 0) {
                   return 0;
                }
                try {
                    return ((Integer) this.getEntry(index)[0]).intValue();
                } catch (Exception e) {
                   return 0;
                }
            }
            
            private final Object[] getEntry(int index) {
                int clamped = Math.min(this.entries.size() - 1, index);
                return (Object[]) this.entries.elementAt(clamped);
            }
            
            public int getEntryWidth(int index) {
                int width;
                if (index == 0) {
                   width = this.owner.lineCount;
                } else {
                    try {
                        width = ((Integer) this.getEntry(index)[1]).intValue();
                    } catch (Exception e) {
                        return 0;
                    }
                }
                return width;
            }
      
            public Point getStartPoint() {
                return this.findCaret(true);
            }
        
            private final Point findCaret(boolean findFirst) {
               int keyRegionLine = this.anchorLine;
               if (keyRegionLine < 0) {
                  return null;
               } else {
                  int step = findFirst ? -1 : 1;
                  int start = findFirst ? this.caretRow : 0;
                  int end = findFirst ? 0 : this.caretRow + 1;
          
                  for (int row = start; findFirst ? row > end : row < end; row += step) {
                     int cellLine = this.cellTable[1][row];
                     if (findFirst ? cellLine < keyRegionLine : cellLine > keyRegionLine) {
                        if (!(this.caretLine == 0 && cellLine == keyRegionLine - 1)) {
                           Font font = this.cellFonts[keyRegionLine];
                           FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
                           int x = this.cellPositions[keyRegionLine] + fm.stringWidth(this.cellTexts[keyRegionLine].substring(0, this.caretLine));
                           int y = this.cellTable[0][findFirst ? row + step : row] - this.nodeCount;
                           return new Point(x, y);
                        }
                        int x = this.cellPositions[cellLine];
                        int y = this.cellTable[0][row] - this.nodeCount;
                        return new Point(x, y);
                     }
                  }
          
                  return null;
               }
            }

            public Point getEndPoint() {
                return this.findCaret(false);
            }
        } // End of CellTable class
    } // end layoutCanvas class

    // the names TelvoTia's screens (010) call the members by

    public void append(String text) { showText(text); }

    public void clear() { clearContent(); }

    /** Shows only that text (a tool tip of the army screen). */
    public void show(String text) { clearContent(); showText(text); }

    public void setText(String text) { show(text); }
}
