import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class DocumentPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, SetHandler, PropertyChangeListener {
    private static final Object classKey = StringTable.get(25585);
    public PageController controller = null;
    public LayoutCanvas canvas = null;
    private ImageWrapper selection = null;
    private Blinker model;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private int mode = 0;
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
    public int maxChars = 20000;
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
    public static final String ctrlSeqOne = new StringBuilder().append('\0').append('\ue100').toString();
    public static final String ctrlSeqTwo = new StringBuilder().append('\0').append('\ue199').toString();
    public static final String ctrlSeqThree = new StringBuilder().append('\0').append('\ue150').toString();
    public static final String breakTag = emptyString();
    private Color blueColor = Color.blue;
    private ClientApplet controller2 = null;
    private Frame ownerFrame = null;
    private TextPanel controller3;
    public Component anchorComponent = null;
    private Object owner = this;
    private ActionListener actionTarget;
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
    public Font font = new Font(StringDecoder.decode(12537), 0, 12);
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
    static CachedFont fontFactory = ClientApplet.getCachedFont(StringDecoder.decode(149));
    private short fontSizeDelta = 0;
    private short fontScale = 1;
    private String lastMessage;
    private String pendingMessage;
    private Vector itemList = new Vector<>();
    private boolean flagEb = false;
    private KeyNormalizer eventSink = null;
    private Boolean lastResult = null;
    private Cursor handCursor = new Cursor(12);
    private static final byte[] bevelSteps = {41, 51, 61, 67, 72, 77, 82, 87};
    public static Vector openViews = new Vector<>();
    private long flashStart = -1L;
    public boolean debugEnabled = false;
    private Color cursorColor = null;
    private boolean dragSelecting = false;
    private Hashtable extras;
    private int styleMode;

    private static final String emptyString() {
        return new String("");
    }

    public DocumentPanel() {
        this(null, 150, 1500, false, false, false, true);
    }

    public DocumentPanel(ClientApplet applet, int initialSize, int maxSize, boolean dragging, boolean flagCb, boolean lockScrollbar) { 
        this(applet, initialSize, maxSize, dragging, flagCb, lockScrollbar, true);
    }
 
    public DocumentPanel(ClientApplet applet, int initialSize, int maxSize, boolean dragging, boolean flagCb, boolean lockScrollbar, boolean scrollbarVariant) { 
        this(applet, initialSize, maxSize, dragging, flagCb, lockScrollbar, null, scrollbarVariant);
    }
 
    public DocumentPanel(ClientApplet applet, int initialSize, int maxSize, boolean dragging, boolean flagCb, boolean lockScrollbar, String caption) { 
        this(applet, initialSize, maxSize, dragging, flagCb, lockScrollbar, caption, null, null);
    }
 
    public DocumentPanel(ClientApplet applet, int initialSize, int maxSize, boolean dragging, boolean flagCb, boolean lockScrollbar, String caption, boolean scrollbarVariant) { 
        this(applet, initialSize, maxSize, dragging, flagCb, lockScrollbar, caption, null, null, scrollbarVariant);
    }
 
    public DocumentPanel(ClientApplet applet, int initialSize, int maxSize, boolean dragging, boolean flagCb, boolean lockScrollbar, String caption, LayoutHost hostCallbacks, LayoutHost context) { 
        this(applet, initialSize, maxSize, dragging, flagCb, lockScrollbar, caption, hostCallbacks, context, true);
    }
 
    public DocumentPanel(ClientApplet applet, int initialSize, int maxSize, boolean dragging, boolean flagCb, boolean lockScrollbar, String caption, LayoutHost hostCallbacks, LayoutHost context, boolean scrollbarVariant) { 
        super(new BorderLayout());
        this.caption = caption;
        this.dragging = dragging;
        this.autoScroll2_2 = !dragging;
        this.flagCb = flagCb;
        this.controller2 = applet;
        this.hostCallbacks = hostCallbacks;
        this.context = context;
        this.canvas = new LayoutCanvas(initialSize, maxSize);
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
        this.controller = scrollbarVariant ? new ScrollBarController() : new ScrollBarWrapper();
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
        ClientApplet.validateComponent(this);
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
        LayoutCanvas.getDirtySetOf(this.canvas).clear();
        LayoutCanvas.getRepaintTargetOf(this.canvas).setCursor(Cursor.getPredefinedCursor(0));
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
}
