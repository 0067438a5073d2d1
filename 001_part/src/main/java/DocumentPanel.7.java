import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Set;

public class DocumentPanel extends Panel implements
    ComponentListener,
    AdjustmentListener,
    KeyListener,
    MouseListener,
    MouseMotionListener,
    SetHandler,
    PropertyChangeListener {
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
    private String specialButtonLabel2 = null;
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
    private Color altBackground;
    public Color selectionColor = null;
    public Color textColor = Color.white;
    private Color selectionColor2 = new Color(49, 106, 197);
    private Color activeColor = Color.white;
    private Color accentColor = new Color(28, 81, 128);
    private Color okColor = new Color(33, 161, 33);
    private Color gridColor = new Color(210, 210, 210);
    public String baseHref = StringDecoder.decode(6788);
    public String fontStyleName = StringDecoder.decode(6790);
    public String hintText = StringDecoder.decode(6792);
    private int alphaPercent = 0;
    private Color alphaColor = null;
    private int hoverIndex = -1;
    private int offsetX = 0;
    private int zoom = 1;
    private static Toolkit toolkit = Toolkit.getDefaultToolkit();
    public int capacity = 20000;
    private static final String defaultEncoding = emptyString();
    private static final String attrName = emptyString();
    private static final Color black = new Color(0, 0, 0);
    private static final String classAttr = emptyString();
    private static final String emptyFooter = emptyString();
    private static final String emptyTag = emptyString();
    private static final String emptyOpen = emptyString();
    private static final String closeTag = emptyString();
    private static final String emptyEscape = emptyString();
    public static final String emptyNewline = emptyString();

    // Markers embedded in cell text; they are stripped and their positions remembered.
    public static final String ctrlSeqOne = new StringBuilder().append('\u0000').append('\ue100').toString();
    public static final String ctrlSeqTwo = new StringBuilder().append('\u0000').append('\ue199').toString();
    public static final String ctrlSeqThree = new StringBuilder().append('\u0000').append('\ue150').toString();
    public Font font = new Font(StringDecoder.decode(12537), 0, 12);
    public int cellPadding = 4;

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
        private Object lock;
        private Component editor;
        private Component activeComponent;
        private Component hoverComponent;
        private volatile int repaintCount;
        private volatile boolean needsRepaint;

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
            private int forallLine;
            private int forallCell;
            private int startMarkCell;
            private int blockBreakCell;
            private int endMarkCell;
            private int breakIndex;
            private Object[] cellObjects;
            private String header;
            private Font[] cellFonts;
            private Color[] cellColors;
            public boolean wrapped;
            private int blockStart;
            private int blockEnd;
            private int indentLevel;
            private int cursorOffset;
            private int lastLine;
            private int indent;
            private int colSpan;
            private StringBuffer buffer;
            private int appendedCount;
            private int cachedCellWidth;
            private double scaleFactor;
            private int stackPosition;
            private double zoomFactor;
            private int stackDepth;
            private short counter;
            private short[] counts;
            private String[] ids;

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
                    DocumentPanel.fixedDepthOf(LayoutCanvas.getOwnerOf(LayoutCanvas.this)), 0);
            }

            private final void appendCell(String nextCellText,
                                          Font nextCellFont,
                                          Color nextCellColor,
                                          short nextCellStyle,
                                          short nextCellAttrCode,
                                          int depth) {
                synchronized (LayoutCanvas.getReservedOf(LayoutCanvas.this)) {
                    LayoutCanvas.setCountOf(LayoutCanvas.this, (this.cellObjects == null) ? LayoutCanvas.this.getSize().width :
                        getEntryWidth(getTrailingValue(this.cellObjects)));
                    if (LayoutCanvas.getFontIndexOf(LayoutCanvas.this) <= 0)
                        LayoutCanvas.setFontIndexOf(LayoutCanvas.this, LayoutCanvas.this.getSize().height);
                    // Grow the tables when full, or drop the oldest lines when growing is not allowed.
                    if (caretRow >= glyphCount - 1 || this.cellCount >= colCount - 1) {
                        if (DocumentPanel.canGrowOf(LayoutCanvas.getOwnerOf(LayoutCanvas.this))) {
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
                            resizeTables(rows, newCells);
                        } else {
                            dropLinesBefore(caretRow / 3);
                        }
                    }
                    if (caretRow < glyphCount - 1 && this.cellCount < colCount - 1) {
                        if (nextCellText != null) {
                            if (nextCellText.contains(DocumentPanel.ctrlSeqThree)) {
                                this.forallLine = this.cellCount;
                                this.forallCell = nextCellText.indexOf(DocumentPanel.ctrlSeqThree);
                                nextCellText = new StringBuffer(
                                    String.valueOf(nextCellText.substring(0, forallCell))
                                ).append(nextCellText.substring(forallCell + DocumentPanel.ctrlSeqThree.length())).toString();
                            }
                            if (nextCellText.contains(DocumentPanel.ctrlSeqOne)) {
                                this.startMarkCell = this.cellCount;
                                blockBreakCell = nextCellText.indexOf(DocumentPanel.ctrlSeqOne);
                                nextCellText = new StringBuffer(
                                    String.valueOf(nextCellText.substring(0, blockBreakCell))
                                ).append(nextCellText.substring(blockBreakCell + DocumentPanel.ctrlSeqOne.length())).toString();
                                if (this.forallLine == this.startMarkCell && blockBreakCell <= forallCell)
                                    forallCell -= DocumentPanel.ctrlSeqOne.length();
                            }
                            if (nextCellText.contains(DocumentPanel.ctrlSeqTwo)) {
                                this.endMarkCell = this.cellCount;
                                breakIndex = nextCellText.indexOf(DocumentPanel.ctrlSeqTwo);
                                nextCellText = new StringBuffer(
                                    String.valueOf(nextCellText.substring(0, breakIndex))
                                ).append(nextCellText.substring(breakIndex + DocumentPanel.ctrlSeqTwo.length())).toString();
                                if (this.forallLine == endMarkCell && breakIndex <= forallCell)
                                    forallCell -= DocumentPanel.ctrlSeqTwo.length();
                            }
                        }
                        this.cellTexts[this.cellCount] = nextCellText;
                        this.cellFonts[this.cellCount] = nextCellFont;
                        this.cellColors[this.cellCount] = nextCellColor;
                        this.cellStyles[this.cellCount] = nextCellStyle;
                        this.attrCodes[this.cellCount] = nextCellAttrCode;
                        this.cellKinds[this.cellCount] = (byte) depth;
                        if (nextCellFont == null)
                            nextCellFont = LayoutCanvas.getOwnerOf(LayoutCanvas.this).font;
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
                                    DocumentPanel.controllerOf(LayoutCanvas.getOwnerOf(LayoutCanvas.this)).findElement(DocumentPanel.splitOnChar(nextCellText, '|', false)[0], LayoutCanvas.this);
                                if (shape != null) {
                                    Dimension shapeSize = LayoutCanvas.getOwnerOf(LayoutCanvas.this).getSizeWithHints(shape, LayoutCanvas.this);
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
                                            if (LayoutCanvas.getCountOf(LayoutCanvas.this) > 100)
                                                style %= (LayoutCanvas.getCountOf(LayoutCanvas.this) - 20);
                                            else if (LayoutCanvas.getCountOf(LayoutCanvas.this) > 0)
                                                style %= LayoutCanvas.getCountOf(LayoutCanvas.this);
                                            if (indent > style)
                                                isWhitespace = true;
                                            indent = style;
                                        } else if (style >= 6000)
                                            lineDescents[caretRow] += style % 1000;
                                        else if (style >= 5000)
                                            colSpan = style % 1000;
                                        else {
                                            if (LayoutCanvas.getCountOf(LayoutCanvas.this) > 100)
                                                style %= (LayoutCanvas.getCountOf(LayoutCanvas.this) - 20);
                                            else if (LayoutCanvas.getCountOf(LayoutCanvas.this) > 0)
                                                style %= LayoutCanvas.getCountOf(LayoutCanvas.this);
                                            if (indent > style)
                                                isWhitespace = true;
                                            indent = style;
                                        }
                                    }
                                    // Indent as percent of line width.
                                    else {
                                        indent = Integer.parseInt(nextCellText) * LayoutCanvas.getCountOf(LayoutCanvas.this) / 100;
                                        if (indent < 0)
                                            indent = cellPositions[cellCount] - LayoutCanvas.getOwnerOf(LayoutCanvas.this).cellPadding;
                                    }
                                } catch (Exception e) {}
                            } else if (cellPositions[cellCount] <= (LayoutCanvas.getOwnerOf(LayoutCanvas.this).cellPadding + indent)) {
                                nextCellText = "";
                            }
                        } else if (nextCellText == DocumentPanel.blockStartTag()) {
                            this.blockStart = caretRow;
                            this.blockEnd = -1;
                        } else if (nextCellText == DocumentPanel.indentOpenTag() ||
                            nextCellColor == DocumentPanel.indentColor()) {
                            setAttribute(this.caretRow, 1, true);
                            indentLevel++;
                        } else if (nextCellText == DocumentPanel.indentCloseTag() ||
                            nextCellText == DocumentPanel.indentCloseAltTag())
                            indentLevel--;
                        else if (nextCellText == DocumentPanel.blockBodyTag())
                            this.blockEnd = caretRow;
                        // Give the block a minimum height of 15.
                        else if (nextCellText == DocumentPanel.blockEndTag()) {
                            if (this.blockStart >= 0 && this.blockEnd >= this.blockStart) {
                                int top = cellTable[0][this.blockStart];
                                int diff = cellTable[0][this.caretRow] - cellTable[5][this.caretRow] - top;
                                if (diff < 15) {
                                    for (int row = this.blockEnd; row <= caretRow; row++)
                                        cellTable[0][row] += 15 - diff;
                                }
                            }
                        } else if (nextCellText == DocumentPanel.componentTag()) {
                            int id = DocumentPanel.colorToInt(nextCellColor);
                            Component c = LayoutCanvas.getLabelOf(LayoutCanvas.this, id);
                            if (c != null) {
                                lineHeight = c.getSize().height;
                                cellWidth = c.getSize().width;
                            }
                        } else if (nextCellText == DocumentPanel.sliderTag()) {
                            int id = DocumentPanel.colorToInt(nextCellColor);
                            LabelledSlider w = LayoutCanvas.getTextAreaOf(LayoutCanvas.this, id);
                            if (w != null) {
                                lineHeight = w.getPreferredSize().height;
                                cellWidth = w.getPreferredSize().width;
                            }
                        } else if (nextCellText == DocumentPanel.sizedItemTag()) {
                            int id = DocumentPanel.colorToInt(nextCellColor);
                            SizedItem w =
                                (SizedItem) DocumentPanel.dataMapOf(LayoutCanvas.getOwnerOf(LayoutCanvas.this)).get(new Integer(id));
                            if (w != null) {
                                lineHeight = w.getHeight();
                                cellWidth = w.getWidth();
                            }
                        } else if (nextCellText == DocumentPanel.wrapOnTag()) {
                            setAttribute(this.caretRow, 2, true);
                            wrapped = true;
                        } else if (nextCellText == DocumentPanel.wrapOffTag()) {
                            setAttribute(this.caretRow, 2, false);
                            wrapped = false;
                        } else if (nextCellText == DocumentPanel.fontStyleValue()) {
                            int id = DocumentPanel.colorToInt(nextCellColor);
                            TextBox w = LayoutCanvas.getButtonOf(LayoutCanvas.this, id);
                            lineHeight = w.getSize().height;
                            cellWidth = w.getSize().width;
                            if (DocumentPanel.selectedIndexOf(LayoutCanvas.getOwnerOf(LayoutCanvas.this)) == -1)
                                resetSlot(id);
                        } else if (nextCellText == DocumentPanel.emptyNewline) {
                            int id = DocumentPanel.colorToInt(nextCellColor);
                            DropDown w =
                                LayoutCanvas.getChoiceOf(LayoutCanvas.this, id);
                            lineHeight = w.getItemHeight();
                            cellWidth = w.getItemWidth();
                        } else if (nextCellText == DocumentPanel.fontNameValue()) {
                            lineHeight = 13;
                            cellWidth = 18;
                        } else if (nextCellText == DocumentPanel.alignJustifyTag() ||
                            nextCellText == DocumentPanel.alignLeftTag() ||
                            nextCellText == DocumentPanel.alignCenterTag() ||
                            nextCellText == DocumentPanel.alignRightTag()) {
                            lineHeight = 0;
                            cellWidth = 0;
                            this.kinds[caretRow] = (byte) ((nextCellText == DocumentPanel.alignJustifyTag()) ? 3
                                : ((nextCellText == DocumentPanel.alignCenterTag()) ? 1
                                : ((nextCellText == DocumentPanel.alignRightTag()) ? 2 : 0)));
                            this.alignment = this.kinds[caretRow];
                        } else if (nextCellText == DocumentPanel.cellBreakTag() ||
                            nextCellText == DocumentPanel.rowBreakTag() ||
                            nextCellText == DocumentPanel.tableEndTag())
                            isWhitespace = true;
                        else if (nextCellText != null && nextCellText.length() > 0) {
                            if (nextCellText.charAt(0) == 0x657a) {
                                String[] w =
                                    DocumentPanel.splitKey(nextCellText);
                                cellWidth = fm.stringWidth(w[0]);
                            } else cellWidth = fm.stringWidth(nextCellText);
                        } else if (this.cellCount == forallLine &&
                            nextCellText != null) {
                            cellWidth = 1;
                        }
                        // The cell stays on the current line if it fits.
                        if (nextCellText != null && !isWhitespace &&
                            (cellWidth <= 0 ||
                            cellPositions[this.cellCount] + cellWidth <= LayoutCanvas.getCountOf(LayoutCanvas.this) - colSpan ||
                            cellPositions[this.cellCount] <= (LayoutCanvas.getOwnerOf(LayoutCanvas.this).cellPadding + indent))) {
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
                                    LayoutCanvas.getOwnerOf(LayoutCanvas.this).cellPadding;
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
                            cellPositions[this.cellCount] = LayoutCanvas.getOwnerOf(LayoutCanvas.this).cellPadding + indent;
                            cellPositions[this.cellCount + 1] =
                                LayoutCanvas.getOwnerOf(LayoutCanvas.this).cellPadding +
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
                                DocumentPanel.modeIndexOf(LayoutCanvas.getOwnerOf(LayoutCanvas.this));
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
                        if (nextCellText == DocumentPanel.cellBreakTag())
                            endRow(this.cellObjects);
                        else if (nextCellText == DocumentPanel.rowBreakTag())
                            layoutRow(this.cellObjects);
                        else if (nextCellText == DocumentPanel.tableEndTag()) {
                            layoutRow(this.cellObjects);
                            this.cellObjects = null;
                        } else if (this.header != null) {
                            this.cellObjects = buildRow(this.header, caretRow);
                            layoutRow(this.cellObjects);
                            this.header = null;
                        }
                        // Text wider than the line is split and the rest is added as a new cell.
                        if (!LayoutCanvas.isPaintingOf(LayoutCanvas.this)) {
                            String rhs = null;
                            if (cellWidth > 0 && cellPositions[this.cellCount - 1] + cellWidth > LayoutCanvas.getCountOf(LayoutCanvas.this) &&
                                nextCellColor != null) {
                                int chunkSize = 1;
                                if (cellWidth <= 0)
                                    cellWidth = 1;
                                if (nextCellText.length() > 0 && nextCellText.charAt(0) == 0x657a) {
                                    String[] w = DocumentPanel.splitKey(nextCellText);
                                    chunkSize = w[0].length() * LayoutCanvas.getCountOf(LayoutCanvas.this) /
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
                                    chunkSize = nextCellText.length() * LayoutCanvas.getCountOf(LayoutCanvas.this) /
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
                if (!LayoutCanvas.isPaintingOf(LayoutCanvas.this) && !DocumentPanel.pendingFlagOf(LayoutCanvas.getOwnerOf(LayoutCanvas.this)))
                    LayoutCanvas.this.repaint();
            }

            private final void removeCached(int cmd) {
                LayoutCanvas.getComponentsOf(LayoutCanvas.this).remove(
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
                String[] tokens = ClientApplet.splitOnChar(cellText, '|');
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
                    String[] options = ClientApplet.splitOnChar(tokens[i + 1], ',');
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
                                    String[] splits = ClientApplet.splitOnChar(option.substring(StringDecoder.decode(25904).length()), ';');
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
                int spaceAvailable = LayoutCanvas.getRowOffsetOf(LayoutCanvas.this);
                int total = LayoutCanvas.getRowOffsetOf(LayoutCanvas.this) + 1;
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
        }
    }
}
