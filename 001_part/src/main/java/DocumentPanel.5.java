import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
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
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class DocumentPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, SetHandler, PropertyChangeListener {
    private static final Object lock;

    static {
        lock = StringTable.get(25585);
    }
    public PageController controller = null;
    public LayoutCanvas canvas = null;
    private ImageWrapper selection = null;
    private PageStore cache;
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
    public int limit = 20000;
    private static final String defaultEncoding = nextString();
    private static final String attrName = nextString();
    private static final Color black = new Color(0, 0, 0);
    private static final String classAttr = nextString();
    private static final String emptyFooter = nextString();
    private static final String emptyTag = nextString();
    private static final String emptyOpen = nextString();
    private static final String closeTag = nextString();
    private static final String emptyEscape = nextString();
    public static final String emptyNewline = nextString();
    private static final String customColorTag = nextString();
    private static final String emptyKeyA = nextString();
    private static final String alignAttr = nextString();
    private static final String emptyStringBa = nextString();
    private static final String emptyStringBb = nextString();
    private static final String colorAttr = nextString();
    private static final String emptyStringBd = nextString();
    private static final String emptyStringBe = nextString();
    private static final String emptyStringBf = nextString();
    private static final String emptyStringBg = nextString();
    private static final String emptyStringBh = nextString();
    private static final String emptyStringBi = nextString();
    private static final String emptyStringBj = nextString();
    private static final String emptyStringBk = nextString();
    private static final String emptyStringBl = nextString();
    private static final String emptyStringBm = nextString();
    private static final String emptyStringBn = nextString();
    private Color blueColor = Color.blue;
    private ClientApplet controller2 = null;
    private Frame ownerFrame = null;
    private TextPanel controller3;
    public Component anchorComponent = null;
    private Object owner = this;
    private ActionListener actionTarget;
    private long lastTime;
    private boolean autoScroll2 = true;
    private boolean dragging = false;
    private boolean flagCb = false;
    public volatile boolean needsRepaint = true;
    private boolean checked;
    private volatile boolean enabledFlag = true;
    private volatile UpdateThread painter;
    private int leftInset = 0;
    private int lineSpan = 1;
    private int lineOffset = 0;
    private Hashtable imageCache;
    private Hashtable anchorTargets;
    private Vector listeners;
    private Vector markSegments;
    private Hashtable attributeTable;
    private int[] lineStarts;
    private int[] lineEnds;
    private boolean alternateColors;
    private EventHandler2 eventHandler;
    private SkinBorder decoder;
    private int flagBits;
    private boolean tiling;
    private int frameIndex = 0;
    private int scrollIndex = 0;
    private String selectionText = null;
    private volatile boolean dragging2 = false;
    private volatile boolean dragStarted = false;
    private volatile boolean pendingFlag = false;
    private boolean visibleFlag = true;
    private Color defaultForeground = baseColor;
    private Color cursorColor = null;
    private boolean dragSelecting = false;
    private Hashtable extras;
    private int cellWidth;

    private class LinkActionListener implements ActionListener {
        final DocumentPanel panel;
        
        public void actionPerformed(ActionEvent event) {
            String text = ((TextBox) event.getSource()).getText();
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
        private CellTable primary;
        private CellTable secondary;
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
        private Hashtable componentCache;
        private long[] timestamps;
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
        public volatile boolean autoScroll;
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
        
        private final TextBox findTextPage(int index) {
            Object value = componentCache.get(new Integer(index));
            return (value instanceof TextBox) ? ((TextBox) value) : (TextBox) null;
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
                CellTable.enable(this.primary);
            else
                CellTable.disable(this.primary);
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
                CellTable.clearAll((CellTable) pages.nextElement());
        }
        
        public void paintBlank() {
            this.paintText((String) null, this.owner.font, Color.black);
        }
        
        private final void paintText(String text, Font font, Color color) {
            this.paintTextShort(text, font, color, (short) 0);
        }
        
        private final void paintTextShort(String text, Font font, Color color, short style) {
            this.paintTextStyled(text, font, color, style, DocumentPanel.fixedDepthOf(this.owner));
        }
        
        public void paintTextStyled(String text, Font font, Color color, short style, short depth) {
            CellTable.appendCell(this.secondary, text, font, color, style, depth, this.getRowIndex());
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
                this.owner.eventHandler.paint(pane, this.owner.getBounds(), this.owner.canvas);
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
                if (image != null && image != ClientApplet.activeScene) {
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
    }

}
