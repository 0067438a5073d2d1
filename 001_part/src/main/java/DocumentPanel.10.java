import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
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
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class DocumentPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, SetHandler, PropertyChangeListener {
    private static final Object lock;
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
    private Color background = this.defaultBackground;
    private Color altBackground;
    public Color textColor = Color.white;
    private Color activeColor = Color.white;
    private Color accentColor = new Color(28, 81, 128);
    private Color whiteColor = new Color(255, 255, 255);
    private int selectedIndex = -1;
    public String hintText = StringDecoder.decode(6792);
    private Color alphaColor = null;
    private int hoverIndex = -1;
    private int offsetX = 0;
    private static Toolkit toolkit;
    public int maxChars = 20000;
    private static final String defaultEncoding;
    private static final String closeTag;
    private static final String emptyEscape;
    private static final String customColorTag;
    private static final String emptyKey;
    private static final String alignAttr;
    private static final String blankText;
    private static final String blankValue;
    private boolean alternateColors;
    int mouseX = 0;
    int mouseY = 0;
    boolean mouseDown = false;
    public int cellPadding = 4;

   static {
        lock = StringTable.get(25585);
        toolkit = Toolkit.getDefaultToolkit();
        defaultEncoding = emptyString();
        closeTag = emptyString();
        emptyEscape = emptyString();
        customColorTag = emptyString();
        emptyKey = emptyString();
        alignAttr = emptyString();
        blankText = emptyString();
        blankValue = emptyString();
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
        private volatile int repaintCount;
        private volatile boolean needsRepaint;
        private volatile boolean layoutValid;
        public volatile boolean autoScroll;
        private volatile boolean animating;
        private ActionListener actionListener;
        
        private class CellTable {
            private int glyphCount;
            private int colCount;
            private int caretRow;
            private int cellCount;
            private byte alignment;
            private byte[] kinds;
            private int[][] cellTable;
            private int[] cellPositions;
            private int[] lineDescents;
            private short[] cellStyles;
            private short[] attrCodes;
            private String[] cellTexts;
            private byte[] cellKinds;
            private int anchorLine;
            private int caretLine;
            private int anchorRow;
            private int focusRow;
            private int breakCell;
            private Font[] cellFonts;
            private Color[] cellColors;
            private Hashtable keyTable;
            private Hashtable imageTable;
            private Hashtable animationTable;
            private Hashtable delayTable;
            public boolean wrapped;
            private int blockEnd;
            private int cursorOffset;
            private int lastLine;
            private Vector entries;
            private int nodeCount;
            private int cursorCol;
            private int angle;
            private double ratio;
            private int baseline;
            private short[] counts;
            private String[] ids;
            final LayoutCanvas owner;
            
            private final Color resolveColor(int cell, Color fallback) {
                if (this.cellTexts[cell] == DocumentPanel.textColorMarker()) {
                    return LayoutCanvas.getOwnerOf(this.owner).textColor;
                }
                if (this.cellTexts[cell] == DocumentPanel.customColorMarker()) {
                    return this.cellColors[cell];
                }
                return fallback;
            }
            
            // draws the text shifted in every direction to form an outline around it
            private final void drawOutlinedText(Graphics graphics, Color color, String text, int x, int y, boolean underline, int width) {
                graphics.setColor((DocumentPanel.colorSum(color) >= 384) ? Color.black : Color.white);
                int dx = -DocumentPanel.getStepCount(LayoutCanvas.getOwnerOf(this.owner));
                while (true) {
                    if (dx > DocumentPanel.getStepCount(LayoutCanvas.getOwnerOf(this.owner))) {
                        if (underline) {
                            graphics.drawLine((x - 1), y, (x + width + 1), y);
                            graphics.drawLine((x - 1), (y + 2), (x + width + 1), (y + 2));
                        }
                        graphics.setColor(color);
                        return;
                    }
                    for (int dy = -DocumentPanel.getStepCount(LayoutCanvas.getOwnerOf(this.owner)); dy <= DocumentPanel.getStepCount(LayoutCanvas.getOwnerOf(this.owner)); ++dy) {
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
                if (TextBox.isEnabled()) {
                    int bottom = this.cellTable[0][row] - scroll;
                    int x = this.cellPositions[cell] + dx;
                    LayoutCanvas.getGraphicsOf(this.owner).drawLine(x, bottom - this.cellTable[5][row], x, bottom);
                }
                ClientApplet.RepaintBatcher.FAST.enqueue(LayoutCanvas.getOwnerOf(this.owner).canvas);
            }
            
            private final void drawRule(int row, int scroll, int cell) {
                if (this.cellTexts[cell] == null) {
                    int base = this.cellTable[0][row] - scroll - this.lineDescents[row];
                    int indent = this.cellTable[4][row];
                    int left = this.getEntryX(indent) + LayoutCanvas.getOwnerOf(this.owner).cellPadding;
                    int right = this.getEntryWidth(indent) - LayoutCanvas.getOwnerOf(this.owner).cellPadding;
                    int y = base - this.getSpacing(row);
                    if (right <= 1) {
                        right = 2;
                    }
                    LayoutCanvas.getGraphicsOf(this.owner).setColor(Color.gray);
                    LayoutCanvas.getGraphicsOf(this.owner).drawLine(left, y, right, y);
                    LayoutCanvas.getGraphicsOf(this.owner).setColor(Color.darkGray);
                    LayoutCanvas.getGraphicsOf(this.owner).drawLine(left, y - 1, right, y - 1);
                    LayoutCanvas.getGraphicsOf(this.owner).drawLine(left, y - 1, left, y + 1);
                    LayoutCanvas.getGraphicsOf(this.owner).setColor(Color.white);
                    LayoutCanvas.getGraphicsOf(this.owner).drawLine(left + 1, y + 1, right - 1, y + 1);
                    LayoutCanvas.getGraphicsOf(this.owner).drawLine(right, y, right, y + 1);
                }
            }
            
            private final void drawEmbeddedImage(int row, int scroll, int cell) {
                LabelledSlider slider = LayoutCanvas.getTextAreaOf(this.owner, DocumentPanel.colorToInt(this.cellColors[cell]));
                if (slider != null) {
                    int x = this.computeXOffset(cell, row);
                    int y = this.cellTable[0][row] - this.cellTable[5][row] - scroll;
                    slider.drawAt(LayoutCanvas.getGraphicsOf(this.owner), x, y);
                }
            }
            
            private final void drawEmbeddedComponent(int row, int scroll, int cell, int dx) {
                ActionButton button = LayoutCanvas.getLabelOf(this.owner, DocumentPanel.colorToInt(this.cellColors[cell]));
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
                    DocumentPanel.getXCoords(LayoutCanvas.getOwnerOf(this.owner))[DocumentPanel.getPendingListeners(LayoutCanvas.getOwnerOf(this.owner)).size()] = regionId;
                    DocumentPanel.getPendingListeners(LayoutCanvas.getOwnerOf(this.owner)).addElement(region);
                    if (DocumentPanel.isPendingIndex(LayoutCanvas.getOwnerOf(this.owner), regionId)) {
                        button.mouseEntered(null);
                        if (LayoutCanvas.getOwnerOf(this.owner).mouseDown) {
                            button.mousePressed(null);
                        } else {
                            button.mouseReleased(null);
                        }
                    } else {
                        button.mouseExited(null);
                    }
                    LayoutCanvas.getGraphicsOf(this.owner).translate(x, y);
                    button.setOrigin(x, y);
                    try {
                        button.paint(LayoutCanvas.getGraphicsOf(this.owner));
                    } finally {
                        LayoutCanvas.getGraphicsOf(this.owner).translate(-x, -y);
                    }
                }
            }
            
            private final float alphaForTag(int cell) {
                String tag = this.cellTexts[cell];
                float alpha = (tag == DocumentPanel.quarterAlphaMarker())
                        ? 0.25f
                        : ((tag == DocumentPanel.halfAlphaMarker())
                        ? 0.5f
                        : ((tag == DocumentPanel.threeQuarterAlphaMarker())
                        ? 0.75f
                        : 1.0f));
                ClientApplet.nativeSetAlpha(LayoutCanvas.getGraphicsOf(this.owner), alpha);
                return alpha;
            }
            
            private final void drawAnimationCell(int width, int height, int row, int scroll, int cell) {
                SizedItem item = (SizedItem) DocumentPanel.dataMapOf(LayoutCanvas.getOwnerOf(this.owner)).get(new Integer(DocumentPanel.colorToInt(this.cellColors[cell])));
                if ((item != null) && (!item.isDone())) {
                    item.setActive(true);
                    int x = this.computeXOffset(cell, row);
                    int y = this.cellTable[0][row] - this.cellTable[5][row] - scroll;
                    Graphics graphics = LayoutCanvas.getGraphicsOf(this.owner);
                    LayoutCanvas canvas = this.owner;
                    if (item.draw(graphics, x, y, width, height, canvas, DocumentPanel.getPageSets(LayoutCanvas.getOwnerOf(canvas)))) {
                        DocumentPanel.dataMapOf(LayoutCanvas.getOwnerOf(this.owner)).remove(new Integer(item.getId()));
                    }
                    DocumentPanel.controllerOf(LayoutCanvas.getOwnerOf(this.owner)).notifyChange(LayoutCanvas.getOwnerOf(this.owner), -1.0F);
                }
            }
            
            private final void paintBackdrop(Graphics graphics, Dimension size) {
                if (DocumentPanel.getDecoder(LayoutCanvas.getOwnerOf(this.owner)) != null) {
                    DocumentPanel.getDecoder(LayoutCanvas.getOwnerOf(this.owner)).paintBorder(graphics, 0, 0, size.width, size.height, this.owner);
                }
            }
            
            private final boolean isDelayed(ImageWrapper image, int index) {
                int delay = image.getIntProperty(StringDecoder.decode(25607));
                if (delay > 0) {
                    long now = ClientApplet.nativeTimeNanos();
                    Integer key = new Integer(image.hashCode() + index);
                    Long until = (Long) this.delayTable.get(key);
                    if (until == null) {
                        until = new Long(now + delay * 1000000L);
                        this.delayTable.put(key, until);
                        DocumentPanel.controllerOf(LayoutCanvas.getOwnerOf(this.owner)).clock.schedule(new RepaintTask(until.longValue(), LayoutCanvas.getOwnerOf(this.owner).canvas));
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
                ImageWrapper first = DocumentPanel.controllerOf(LayoutCanvas.getOwnerOf(owner)).resolveImage(parts[0], owner);
                ImageWrapper second = (parts[1] == null)
                        ? null
                        : DocumentPanel.controllerOf(LayoutCanvas.getOwnerOf(owner)).resolveImage(parts[1], owner);
                if (this.checkFlag(first)) {
                    Integer keyObject = new Integer(key);
                    this.imageTable.put(keyObject, first);
                    if (this.keyTable.containsKey(keyObject)) {
                        parts[0] = this.withDotSuffix(parts[0]);
                        first = DocumentPanel.controllerOf(LayoutCanvas.getOwnerOf(owner)).resolveImage(parts[0], owner);
                    }
                }
                if ((second != null) && (this.checkFlag(second) && this.keyTable.containsKey(new Integer(key)))) {
                    parts[1] = this.withDotSuffix(parts[1]);
                    second = (parts[1] == null)
                            ? null
                            : DocumentPanel.controllerOf(LayoutCanvas.getOwnerOf(owner)).resolveImage(parts[1], owner);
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
                Enumeration items = DocumentPanel.dataMapOf(LayoutCanvas.getOwnerOf(this.owner)).elements();
                while (items.hasMoreElements()) {
                    ((SizedItem) items.nextElement()).setActive(false);
                }
            }
            
            private final void drawAnimations(Graphics graphics, int width, int height) {
                Enumeration items = DocumentPanel.dataMapOf(LayoutCanvas.getOwnerOf(this.owner)).elements();
                while (items.hasMoreElements()) {
                    SizedItem item = (SizedItem) items.nextElement();
                    if (item.isFinished()) {
                        continue;
                    }
                    if (item.draw(graphics, Integer.MIN_VALUE, Integer.MIN_VALUE, width, height, LayoutCanvas.getOwnerOf(this.owner).canvas, DocumentPanel.getPageSets(LayoutCanvas.getOwnerOf(this.owner)))) {
                        DocumentPanel.dataMapOf(LayoutCanvas.getOwnerOf(this.owner)).remove(new Integer(item.getId()));
                    }
                    DocumentPanel.controllerOf(LayoutCanvas.getOwnerOf(this.owner)).notifyChange(LayoutCanvas.getOwnerOf(this.owner), -1.0F);
                }
            }
            
            // finds the rows near the visible area, widened back over rows that continue a previous one
            private final int[] computeVisibleRange() {
                int first = this.caretRow;
                int last = -1;
                int row = this.caretRow;
                while ((row >= 0) && (this.cellTable[0][row] >= this.nodeCount - 1000)) {
                    if ((last < 0) && (this.cellTable[0][row] <= this.nodeCount + LayoutCanvas.getFontIndexOf(this.owner))) {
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
                    if (this.cellTexts[end] != DocumentPanel.boxEndMarker()) {
                        ++end;
                        continue;
                    }
                    int left = this.computeXOffset(-1, row);
                    int top = this.cellTable[0][row] - this.cellTable[5][row] - scroll;
                    int endRow = this.findRowAtLevel(end);
                    int right = this.computeXOffset(-1, endRow) + this.getEntryWidth(this.getIndent(endRow));
                    int bottom = this.cellTable[0][endRow] - scroll;
                    DocumentPanel.paintRoundBox(LayoutCanvas.getGraphicsOf(this.owner), this.cellColors[cell], this.cellColors[end], left - dx, top, right - left, bottom - top);
                    break;
                }
            }
            
            private final Color drawLinkedRegion(String style, int row, int scroll, int cell, int dx, Vector regions, Color hoverColor) {
                Color result = null;
                int depth = 0;
                for (int end = cell + 1; end <= this.cellCount; end++) {
                    if (this.cellColors[end] == DocumentPanel.nestedRegionColor()) {
                        ++depth;
                    } else if (this.cellTexts[end] == DocumentPanel.regionEndMarker()) {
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
                                DocumentPanel.getXCoords(LayoutCanvas.getOwnerOf(this.owner))[DocumentPanel.getPendingListeners(LayoutCanvas.getOwnerOf(this.owner)).size()] = end + 65536;
                                regions.addElement(region);
                                if (region.contains(LayoutCanvas.getOwnerOf(this.owner).mouseX, LayoutCanvas.getOwnerOf(this.owner).mouseY)) {
                                    border = SkinBorder.getBorder(new StringBuffer(StringDecoder.decode(425)).append(style).toString());
                                    if (border.isOpaque()) {
                                        result = hoverColor;
                                    }
                                }
                            }
                            border.paintBorder(LayoutCanvas.getGraphicsOf(this.owner), region.x - dx, region.y, region.width, region.height, LayoutCanvas.getOwnerOf(this.owner).canvas);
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
                TextBox box = LayoutCanvas.getButtonOf(this.owner, index);
                if (box == null) {
                    return;
                }
                Dimension size = box.getBoxSize();
                graphics.translate(x, y - size.height);
                Rectangle oldClip = graphics.getClipRect();
                graphics.clipRect(0, 0, size.width, size.height);
                try {
                    box.paint(graphics, this.owner.isFocusOwner() && index == DocumentPanel.selectedIndexOf(LayoutCanvas.getOwnerOf(this.owner)));
                } finally {
                    graphics.setClip(oldClip);
                    graphics.translate(-x, -(y - size.height));
                }
                ClientApplet.RepaintBatcher.FAST.enqueue(LayoutCanvas.getOwnerOf(this.owner).canvas);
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
                if (DocumentPanel.getPendingMap(LayoutCanvas.getOwnerOf(this.owner)) != null) {
                    if (DocumentPanel.getPendingMap(LayoutCanvas.getOwnerOf(this.owner)).size() > 0) {
                        if (DocumentPanel.getPendingMap(LayoutCanvas.getOwnerOf(this.owner)).containsKey(new Integer(this.cellTable[3][row]))) {
                            this.fillRowBackground(LayoutCanvas.getGraphicsOf(this.owner), row, width, Color.yellow);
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
                ImageWrapper leftImage = DocumentPanel.controllerOf(LayoutCanvas.getOwnerOf(this.owner)).resolveImage(names[0], this.owner);
                ImageWrapper middleImage = (names.length > 1)
                        ? DocumentPanel.controllerOf(LayoutCanvas.getOwnerOf(this.owner)).resolveImage(names[1], this.owner)
                        : null;
                ImageWrapper rightImage = (names.length > 2)
                        ? DocumentPanel.controllerOf(LayoutCanvas.getOwnerOf(this.owner)).resolveImage(names[2], this.owner)
                        : null;
                int leftWidth = 0;
                if ((leftImage != null) && (leftImage != ClientApplet.activeScene)) {
                    leftWidth = leftImage.getWidth(this.owner);
                    if (leftWidth > 0) {
                        graphics.drawImage(leftImage.getImage(), x, y, leftWidth, height, this.owner);
                    }
                }
                int rightWidth = 0;
                if ((rightImage != null) && (rightImage != ClientApplet.activeScene)) {
                    rightWidth = rightImage.getWidth(this.owner);
                    if (rightWidth > 0) {
                        graphics.drawImage(rightImage.getImage(), (x + width - rightWidth), y, rightWidth, height, this.owner);
                    }
                }
                if ((middleImage != null) && (middleImage != ClientApplet.activeScene) && ((leftWidth > 0) && ((rightWidth > 0) && ((leftWidth + rightWidth) < width)))) {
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
                   width = LayoutCanvas.getRowOffsetOf(this.owner);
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

            static void refreshTable(CellTable table) {
                table.refresh();
            }

            static void updateTable(CellTable table) {
                table.update();
            }

            static void resetTable(CellTable table) {
                table.reset();
            }

            static void appendCellTo(CellTable table, String text, Font font, Color color, short style, short code, int value) {
                table.appendCell(text, font, color, style, code, value);
            }

            static boolean hasAttributeOf(CellTable table, int row, int flag) {
                return table.hasAttribute(row, flag);
            }

            static void setCursorColOf(CellTable table, int cursorCol) {
                table.cursorCol = cursorCol;
            }

            static void applySettingsTo(CellTable table, boolean enabled, int value, String text, boolean first, boolean second, boolean third) {
                table.applySettings(enabled, value, text, first, second, third);
            }

            static Hashtable getAnimationTableOf(CellTable table) {
                return table.animationTable;
            }

            static Hashtable getKeyTableOf(CellTable table) {
                return table.keyTable;
            }
        }
    }
    
    private class LinkActionListener implements ActionListener {
        final DocumentPanel panel;
        
        private LinkActionListener() {
            panel = DocumentPanel.this;
        }
        
        public void actionPerformed(ActionEvent event) {
            String text = ((TextBox) event.getSource()).getText();
            if (text != null) {
                this.panel.showError(text);
            }
        }
        
        LinkActionListener(LinkActionListener other) {
            this();
        }
    }
}
