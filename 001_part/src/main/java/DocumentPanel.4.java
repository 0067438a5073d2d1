import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DocumentPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, SetHandler, PropertyChangeListener {

    private static final Object lock = StringTable.get(25585);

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
    private Color highlightColor2;
    private int anchorX;
    private int anchorY;
    private int lineHeight2;
    private Color defaultBackground = new Color(192, 192, 192);
    private Color background = defaultBackground;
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
    private static final String customColorTag = emptyString();
    private static final String emptyKeyA = emptyString();
    private static final String alignAttr = emptyString();
    private static final String emptyStringBa = emptyString();
    private static final String emptyStringBb = emptyString();
    private static final String colorAttr = emptyString();
    private static final String emptyStringBf = emptyString();
    private static final String emptyStringBg = emptyString();
    private static final String emptyStringBh = emptyString();
    private static final String emptyStringBi = emptyString();
    private static final String emptyStringBj = emptyString();
    private static final String emptyStringBk = emptyString();
    private static final String emptyStringBl = emptyString();

    private ClientApplet controller2 = null;
    private Frame ownerFrame = null;
    private TextPanel controller3;
    private ActionListener actionListener;
    private ActionEvent actionEventA;
    private ActionEvent actionEventB;

    public boolean autoScroll = false;
    private int fixedWidth = -1;
    private int fixedHeight = -1;
    private boolean manualScroll = false;
    private boolean autoScroll2 = true;
    private boolean dragging = false;
    private boolean flagCb = false;
    private int stepSize = 40;
    private boolean dirtyFlag = false;
    public volatile boolean needsRepaint = true;
    private volatile boolean enabledFlag = true;
    public String cursorName = null;
    private Hashtable dataMap = new Hashtable();
    private Hashtable anchorTargets;
    private Hashtable attributeTable;
    private boolean flagCx;
    private boolean compactMode = false;
    private String caption;
    private LayoutHost context;
    private String hint = StringDecoder.decode(25576);
    private String lastSource;
    private Hashtable bookmarks = new Hashtable();
    private EventHandler2 eventHandler;
    private boolean hidden = false;
    private int flagBits;
    int indexDk = 0;
    private boolean hovered;
    public static final Font defaultFont = new Font(StringDecoder.decode(12537), 0, 1);
    private Color baseColor = Color.black;
    private Color defaultForeground = baseColor;

    private short fontSizeDelta = 0;
    private short fontScale = 1;
    private Vector itemList = new Vector();
    private boolean flagEb = false;
    private Boolean lastResult = null;
    private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

    /** Brightness lookup table for the beveled-edge rendering. */
    private static final byte[] bevelSteps = { 41, 51, 61, 67, 72, 77, 82, 87 };

    private long flashStart = -1L;
    public boolean debugEnabled = false;

    private Color cursorColor = null;

    private boolean dragSelecting = false;

    private Hashtable extras;
    private int cellWidth;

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
        LayoutCanvas.drawTextOf(canvas, "", defaultFont, baseColor);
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
            autoScroll2 = false;
        else {
            boolean flag3 = autoScroll2;
            autoScroll2 = flag2;
            if (flag2 && !flag3)
                canvas.repaint();
        }
    }

    // -----------------------------------------------------------------
    // Mouse events
    // -----------------------------------------------------------------

    public void mouseEntered(MouseEvent mouseevent) {
        if (autoScroll && cursorName != null)
            LayoutCanvas.getRepaintTargetOf(canvas).setCursor(handCursor);
        updateMouse(mouseevent);
        setHovered(true);
        ClientApplet.RepaintBatcher.FAST.enqueue(canvas);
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
        if (ClientApplet.dispatchCommand(controller2, controller3, ownerFrame, this, s, false, flag2, flag3, flag4))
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
        if (ClientApplet.connected3)
            drawRoundBox(graphics, color, color1, i, j, k, l, i1);
        else
            try {
                paintRoundBoxSafe(graphics, color, color1, i, j, k, l, i1);
            } catch (Exception _ex) {
            }
    }

    private static void paintRoundBoxSafe(Graphics graphics, Color color, Color color1, int i, int j, int k, int l, int i1) {
        boolean flag = ClientApplet.nativeHasPaint(graphics);
        if (!flag)
            ClientApplet.nativeBeginDraw(graphics, true);
        drawRoundBox(graphics, color, color1, i, j, k, l, i1);
        ClientApplet.nativeBeginDraw(graphics, flag);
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
            if (iwrapper.getIntValue(StringDecoder.decode(864)) != k1)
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
        ClientApplet actionpanel = controller2;
        String s1 = StringDecoder.decode(24404);
        String s2 = StringDecoder.decode(24418);
        Dimension dimension = getSize();
        String s3 = new StringBuffer(StringDecoder.decode(24431)).append(actionpanel.getMessage(118)).append(StringDecoder.decode(24442)).append(s).append(StringDecoder.decode(24465)).append(Math.max(150, Math.min(300, dimension.width - 40))).append(StringDecoder.decode(24473)).toString();
        displayMessage((new StringBuffer(String.valueOf(s1))).append(s3).append(s2).toString(), false, false);
    }

    public void showError(String s) {
        LayoutCanvas.CellTable.followTarget(LayoutCanvas.getTextBufferOf(canvas), true, -3, (new StringBuffer(ResultPanelManager.transformText("\u657b"))).append(s).toString(), false, false, false);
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

    public int findIndex(int i, int j, boolean flag) {
        return LayoutCanvas.getTextBufferOf(canvas).charIndexAt(i, j, flag);
    }

    public EventHandler2 getPalette() {
        return eventHandler;
    }

    public void propertyChange(PropertyChangeEvent ev) {
        if (StringDecoder.decode(20693).equals(ev.getPropertyName())) {
            Enumeration enumeration = LayoutCanvas.getControlsOf(canvas).keys();
            while (enumeration.hasMoreElements()) {
                Object obj = LayoutCanvas.getControlsOf(canvas).get(enumeration.nextElement());
                if (obj != null) {
                    Object removed = LayoutCanvas.CellTable.dataMapOf((LayoutCanvas.CellTable) obj).remove(ev.getNewValue());
                    if (removed != null && !LayoutCanvas.CellTable.dataMapOf((LayoutCanvas.CellTable) obj).containsValue(removed))
                        LayoutCanvas.CellTable.referenceMapOf((LayoutCanvas.CellTable) obj).remove(removed);
                }
            }
            canvas.repaint();
        }
    }

    public void setDepth(int i) {
        cellWidth = i;
    }

    public Frame getFrame() {
        return ownerFrame;
    }

    public TextPanel getEditor() {
        return controller3;
    }

    // Mirrors the image horizontally around its own centre when flip is set.
    private static boolean drawImageFlipped(Graphics graphics, Image image, int i, int j, int k, int l, boolean flip, ImageObserver iobserver) {
        if (flip && ClientApplet.debugEnabled) {
            int i1 = i + k + i;
            graphics.translate(i1, 0);
            ClientApplet.nativeTranslate(graphics, -1F, 1.0F);
            try {
                return graphics.drawImage(image, i, j, k, l, iobserver);
            } finally {
                ClientApplet.nativeTranslate(graphics, -1F, 1.0F);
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
    public ClientApplet getController() {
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
        return LayoutCanvas.getTextBufferOf(canvas).getStartPoint();
    }

    public Point getEndPoint() {
        return LayoutCanvas.getTextBufferOf(canvas).getEndPoint();
    }

    public void setStatus(boolean flag) {
        lastResult = flag;
    }

    static ClientApplet controllerOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.controller2;
    }

    static String fontNameValue() {
        return closeTag;
    }

    static String fontStyleValue() {
        return emptyQuote;
    }

    static short fixedDepthOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.fontSizeDelta;
    }

    static boolean flagCbOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.flagCb;
    }

    static String emptyStringBaValue() {
        return emptyStringBa;
    }

    static String defaultEncodingValue() {
        return defaultEncoding;
    }

    static Color blackColor() {
        return black;
    }

    static String attrNameValue() {
        return attrName;
    }

    static String classAttrValue() {
        return classAttr;
    }

    static String emptyStringBbValue() {
        return emptyStringBb;
    }

    static String colorAttrValue() {
        return colorAttr;
    }

    static String emptyEscapeValue() {
        return emptyEscape;
    }

    static String customColorTagValue() {
        return customColorTag;
    }

    static String emptyKeyAValue() {
        return emptyKeyA;
    }

    static Hashtable dataMapOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.dataMap;
    }

    static String emptyStringBjValue() {
        return emptyStringBj;
    }

    static String emptyStringBiValue() {
        return emptyStringBi;
    }

    static int selectedIndexOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.selectedIndex;
    }

    static String emptyOpenValue() {
        return emptyOpen;
    }

    static String emptyFooterValue() {
        return emptyFooter;
    }

    static String emptySeparatorValue() {
        return emptySeparator;
    }

    static String emptyTagValue() {
        return emptyTag;
    }

    static String emptyStringBgValue() {
        return emptyStringBg;
    }

    static String emptyStringBfValue() {
        return emptyStringBf;
    }

    static String alignAttrValue() {
        return alignAttr;
    }

    static int modeIndexOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.hoverIndex;
    }

    static boolean pendingFlagOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.flagEb;
    }

    static boolean manualScrollOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.manualScroll;
    }

    static boolean lockedOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.hidden;
    }

    static boolean compactModeOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.compactMode;
    }

    static void setDrawnOf(DocumentPanel bevelimagepanel, boolean flag) {
        bevelimagepanel.dirtyFlag = flag;
    }

    static void setModeOf(DocumentPanel bevelimagepanel, int i) {
        bevelimagepanel.hoverIndex = i;
    }

    static int stepSizeOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.stepSize;
    }

    static void setPendingOf(DocumentPanel bevelimagepanel, boolean flag) {
        bevelimagepanel.manualScroll = flag;
    }

    static Vector itemListOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.itemList;
    }

    static void setSelectedOf(DocumentPanel bevelimagepanel, int i) {
        bevelimagepanel.selectedIndex = i;
    }

    static boolean flagCxOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.flagCx;
    }

    static boolean dirtyOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.dirty;
    }

    static Rectangle boundsOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.bounds;
    }

    static String pendingUrlOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.pendingUrl2;
    }

    static ActionListener actionListenerOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.actionListener;
    }

    static ActionEvent actionEventAOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.actionEventA;
    }

    static ActionEvent actionEventBOf(DocumentPanel bevelimagepanel) {
        return bevelimagepanel.actionEventB;
    }

}
