import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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

public class DocumentPanel extends Panel implements ComponentListener,
                                                    AdjustmentListener,
                                                    KeyListener,
                                                    MouseListener,
                                                    MouseMotionListener,
                                                    SetHandler, PropertyChangeListener {
    private static final Object lock = StringTable.get(25585);
    public PageController controller = null;

    public LayoutCanvas canvas = null;

    private ImageWrapper currentImage = null;
    private Blinker model;

    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(
            this);

    private int mode = 0;

    private ImageWrapper hoverNode = null;
    private ImageWrapper focusNode = null;
    private String label = null;
    private String cachedText = null;
    private boolean dirty = false;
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
    private int lineHeight2;

    private Color defaultBackground = new Color(192, 192, 192);
    private Color background2;

    public Color selectionColor = null;
    public Color textColor = Color.white;
    private Color selectionColor2 = new Color(49, 106, 197);
    private Color activeColor = Color.white;
    private Color accentColor = new Color(28, 81, 128);

    private Color okColor = new Color(0x21, 0xa1, 0x21);
    private Color gridColor = new Color(0xd2, 0xd2, 0xd2);
    private Color whiteColor = new Color(0xff, 0xff, 0xff);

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
    private static final String keyTag = nextString();
    private static final String alignAttr = nextString();
    private static final String spacerTag = nextString();
    private static final String fillerTag = nextString();
    private static final String colorAttr = nextString();
    private static final String paddingTag = nextString();
    public static final String breakTag = nextString();

    private ActionEvent pendingEvent;
    private Object monitor = new Object();
    public boolean autoScroll = false;

    public volatile boolean needsRepaint = true;

    private boolean alternateColors;

    public static final Font defaultFont = new Font(StringDecoder.decode(12537), 0, 1);

    public class LayoutCanvas extends Component implements EventProcessor, Focusable {
        private DocumentPanel.LayoutCanvas.CellTable primary;
        private DocumentPanel.LayoutCanvas.CellTable secondary;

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
        private long[] timestamps;
        private volatile short flags;

        private volatile Set dirtyRegions;
        private boolean painting;
        private Object lockObject;
        private Component editor;
        private Component activeComponent;
        private Component hoverComponent;

        private volatile int repaintCount;

        private volatile boolean repaintQueued;

        // Set once the queued entries have been handed to the panel
        public volatile boolean pendingFlushed;

        private volatile boolean animating;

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
            private int anchorLine;
            private int caretLine;
            private int anchorRow;
            private int focusRow;
            private int breakCell;
            private int breakIndex;
            private Object[] cellObjects;
            private String header;
            private Font[] cellFonts;
            private Color[] cellColors;
            private Hashtable imageTable;
            private Hashtable animationTable;
            private ImageCache document;
            private int blockStart;
            private int blockEnd;
            private int indentLevel;
            private int cursorOffset;
            private int endLine;
            private int indent;
            private int colSpan;
            private Vector entries;
            private int nodeCount;
            private StringBuffer buffer;
            private int appendedCount;
            private int cursorCol;
            private double scaleFactor;
            private int angle;
            private double ratio;
            private int baseline;
            private short counter;
            private short[] counts;
            private String[] ids;

            public void paint2(Graphics graphics) {
                if (DocumentPanel.selectionOf(DocumentPanel.this) != null) {
                    DocumentPanel.selectionOf(DocumentPanel.this).flush();
                }
                Color runColor = DocumentPanel.this.textColor;
                Color bgOverride = null;

                if (!DocumentPanel.isPaintEnabledOf(DocumentPanel.this)) {
                    if (!DocumentPanel.isDirectPaintOf(DocumentPanel.this)) {
                        // Nothing to render: show the last back buffer
                        graphics.drawImage(LayoutCanvas.backBufferOf(LayoutCanvas.this), 0, 0,
                                LayoutCanvas.this);
                    }
                    return;
                }

                long currentTimeMillis = System.currentTimeMillis();
                LayoutCanvas.setPaintingOf(LayoutCanvas.this, true);
                LayoutCanvas.requestRepaintOf(LayoutCanvas.this, false);
                int needsRedraw = 0;
                int needsLayout = 0;
                float baseAlpha = 1.0F;
                LayoutCanvas.setRepaintCountOf(LayoutCanvas.this, 0);

                DocumentPanel.nextImagesOf(DocumentPanel.this).clear();
                DocumentPanel.pendingRegionsOf(DocumentPanel.this).removeAllElements();
                ImageWrapper[] linkImages = new ImageWrapper[2];

                if (!LayoutCanvas.this.pendingFlushed
                        && LayoutCanvas.viewHeightOf(LayoutCanvas.this) > 0
                        && LayoutCanvas.viewWidthOf(LayoutCanvas.this) > 0) {
                    Platform.appendLog(StringDecoder.decode(25626));
                    LayoutCanvas.this.pendingFlushed = true;
                    for (int idx = 0; idx < DocumentPanel.pendingEntriesOf(DocumentPanel.this)
                            .size(); idx += 3) {
                        Platform.appendLog(new StringBuffer(StringDecoder.decode(25626))
                                .append(idx).toString());

                        DocumentPanel.this
                                .addPendingEntry(
                                        (String) DocumentPanel.pendingEntriesOf(DocumentPanel.this)
                                                .elementAt(idx),
                                        ((Boolean) DocumentPanel.pendingEntriesOf(DocumentPanel.this)
                                                .elementAt(idx + 1))
                                                .booleanValue(),
                                        ((Boolean) DocumentPanel.pendingEntriesOf(DocumentPanel.this)
                                                .elementAt(idx + 2))
                                                .booleanValue());

                    }
                    DocumentPanel.pendingEntriesOf(DocumentPanel.this).removeAllElements();
                    Platform.appendLog(StringDecoder.decode(25650));
                }

                if (!DocumentPanel.isDirectPaintOf(DocumentPanel.this)
                        || DocumentPanel.isLayeredOf(DocumentPanel.this)) {
                    if (DocumentPanel.pendingImageSourceOf(DocumentPanel.this) != null
                            && DocumentPanel.backgroundImageOf(DocumentPanel.this) == Platform.activeScene) {
                        ImageWrapper resolved = DocumentPanel.loaderOf(DocumentPanel.this).resolveImage(
                                DocumentPanel.pendingImageSourceOf(DocumentPanel.this), LayoutCanvas.this);
                        DocumentPanel.setBackgroundImageOf(DocumentPanel.this, resolved);
                        if (resolved != Platform.activeScene) {
                            DocumentPanel.this.needsRepaint = true;
                            DocumentPanel.setFrameCounterOf(DocumentPanel.this, 0);
                            DocumentPanel.setFrameThresholdOf(DocumentPanel.this, 1);
                        }
                    } else if (DocumentPanel.frameCounterOf(DocumentPanel.this) < 0x10000) {
                        int frames = DocumentPanel.frameCounterOf(DocumentPanel.this);
                        DocumentPanel.setFrameCounterOf(DocumentPanel.this, frames + 1);
                        if (frames >= DocumentPanel.frameThresholdOf(DocumentPanel.this)) {
                            DocumentPanel.this.needsRepaint = true;
                            DocumentPanel.setFrameThresholdOf(DocumentPanel.this,
                                    DocumentPanel.frameThresholdOf(DocumentPanel.this) << 1);
                        }
                    }
                }

                this.flushLayout();
                Dimension size = LayoutCanvas.this.getSize();
                int totalHeight = this.totalHeight();

                if (!LayoutCanvas.isPaintBlockedOf(LayoutCanvas.this)) {
                    int width = size.width;
                    int height = size.height;

                    if (DocumentPanel.isScrollingOf(DocumentPanel.this)) {
                        // Smooth scroll in progress
                        int steps = this.computeDuration(
                                currentTimeMillis - DocumentPanel.scrollStartOf(DocumentPanel.this),
                                this.angle, DocumentPanel.scrollStepsOf(DocumentPanel.this));
                        while (DocumentPanel.isScrollingOf(DocumentPanel.this) && steps-- > 0) {
                            if (this.angle++ < DocumentPanel.scrollStepsOf(DocumentPanel.this)) {
                                this.ratio += this.scaleFactor;
                                this.setTopLine(
                                        (int) (this.ratio + 0.01f));
                            } else {
                                this.cursorCol = this.getTopLine() + LayoutCanvas.viewHeightOf(LayoutCanvas.this);
                                DocumentPanel.setScrollingOf(DocumentPanel.this, false);
                            }
                        }
                        LayoutCanvas.requestRepaintOf(LayoutCanvas.this, true);
                    } else if (totalHeight > this.cursorCol) {
                        // Content grown beyond scroll target - follow it to the bottom
                        if (DocumentPanel.isAutoScrollOf(DocumentPanel.this)
                                && totalHeight > LayoutCanvas.viewHeightOf(LayoutCanvas.this)) {
                            if (DocumentPanel.scrollStepsOf(DocumentPanel.this) <= 0) {
                                this.setTopLine(totalHeight - height);
                                this.cursorCol = totalHeight;
                            } else {
                                // Start smooth scroll to new bottom
                                DocumentPanel.setScrollingOf(DocumentPanel.this, true);
                                DocumentPanel.setScrollStartOf(DocumentPanel.this, currentTimeMillis);
                                if (this.cursorCol < LayoutCanvas.viewHeightOf(LayoutCanvas.this)) {
                                    this.cursorCol = LayoutCanvas.viewHeightOf(LayoutCanvas.this);
                                }
                                this.ratio = this.cursorCol
                                        - LayoutCanvas.viewHeightOf(LayoutCanvas.this);
                                this.scaleFactor = (double) (totalHeight - this.cursorCol)
                                        / (double) DocumentPanel.scrollStepsOf(DocumentPanel.this);
                                this.angle = 0;
                                LayoutCanvas.requestRepaintOf(LayoutCanvas.this, true);
                            }
                        } else {
                            this.cursorCol = totalHeight;
                        }
                    }

                    if (DocumentPanel.hasUpdateFlagOf(DocumentPanel.this)) {
                        DocumentPanel.setUpdateFlagOf(DocumentPanel.this, false);
                    } else {
                        DocumentPanel.this.controller.updateRange(this.nodeCount,
                                LayoutCanvas.viewHeightOf(LayoutCanvas.this), 0, totalHeight);
                        DocumentPanel.this.controller.applyPosition(
                                DocumentPanel.this.controller.currentPosition());
                    }

                    if (width <= 0 || height <= 0) {
                        return;
                    }

                    if (!DocumentPanel.isDirectPaintOf(DocumentPanel.this)
                            && LayoutCanvas.backBufferOf(LayoutCanvas.this) == null
                            || width != LayoutCanvas.cachedWidthOf(LayoutCanvas.this)
                            || height != LayoutCanvas.cachedHeightOf(LayoutCanvas.this)) {
                        DocumentPanel.this.needsRepaint = true;
                        LayoutCanvas.setBackBufferOf(LayoutCanvas.this, (Image) null);
                        LayoutCanvas.setGraphicsOf(LayoutCanvas.this, (Graphics) null);

                        if (!DocumentPanel.isDirectPaintOf(DocumentPanel.this)) {
                            LayoutCanvas.setBackBufferOf(LayoutCanvas.this,
                                    LayoutCanvas.selectedOf(LayoutCanvas.this).createImage(width, height));
                            LayoutCanvas.setGraphicsOf(LayoutCanvas.this,
                                    LayoutCanvas.backBufferOf(LayoutCanvas.this).getGraphics());
                            Platform.nativeSetMode(LayoutCanvas.graphicsOf(LayoutCanvas.this), true);
                        }

                        LayoutCanvas.setCachedWidthOf(LayoutCanvas.this, width);
                        LayoutCanvas.setCachedHeightOf(LayoutCanvas.this, height);
                        LayoutCanvas.this.setAllActive(true);
                    }

                    if (DocumentPanel.isDirectPaintOf(DocumentPanel.this)) {
                        LayoutCanvas.setGraphicsOf(LayoutCanvas.this, graphics);
                        if (DocumentPanel.isLayeredOf(DocumentPanel.this)) {
                            LayoutCanvas.drawLayerOf(
                                    LayoutCanvas.this,
                                    LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                    DocumentPanel.backgroundImageOf(DocumentPanel.this), width,
                                    height);
                        }
                    } else {
                        LayoutCanvas.drawLayerOf(LayoutCanvas.this,
                                LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                DocumentPanel.backgroundImageOf(DocumentPanel.this), width, height);
                    }
                    Platform.nativeBeginDraw(LayoutCanvas.graphicsOf(LayoutCanvas.this), false);
                    Platform.nativeEndDraw(LayoutCanvas.graphicsOf(LayoutCanvas.this), false);

                    int[] visibleRange = this.computeVisibleRange();
                    int startRow = visibleRange[0];
                    int endRow = visibleRange[1];
                    LayoutCanvas.graphicsOf(LayoutCanvas.this).setFont(DocumentPanel.defaultFont);
                    LayoutCanvas.graphicsOf(LayoutCanvas.this).drawString("", 0, 0);
                    Font currentFont = DocumentPanel.defaultFont;
                    int keepGoing = 1;
                    int baseY = this.nodeCount;
                    DocumentPanel.setStartCellOf(DocumentPanel.this, this.cellTable[1][startRow]);
                    int frameCount = DocumentPanel.firstCellOf(DocumentPanel.this);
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
                        selectionBg = DocumentPanel.selectionBackgroundOf(DocumentPanel.this);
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
                        LayoutCanvas.graphicsOf(LayoutCanvas.this).translate(segX - lastX, 0);
                        lastX = segX;

                        if (rowChanged != 0) {
                            this.drawRowImages(LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                    startRow, lastFlag);
                            this.highlightIfSelected(width, startRow);

                            if (linkHit && DocumentPanel.linkColorOf(DocumentPanel.this) != null) {
                                LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(
                                        DocumentPanel.linkColorOf(DocumentPanel.this));
                                int left = this.getEntryX(lastFlag);
                                int span = this.getEntryWidth(lastFlag);
                                int lineY = underlineY;
                                LayoutCanvas.graphicsOf(LayoutCanvas.this).drawLine(left + 4,
                                        lineY, left + span - 6,
                                        lineY);
                            }
                        }

                        if (this.cellTexts[frameCount] == DocumentPanel.linkEndTag()) {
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
                            this.drawNodeImage(LayoutCanvas.graphicsOf(LayoutCanvas.this), link,
                                    shift + this.getEntryX(this.cellTable[4][startRow]), spacing,
                                    this.cellTable[0][startRow]
                                            - baseY, this.cellTable[5][startRow]);
                        }

                        short style = this.cellStyles[frameCount];
                        short attr = this.attrCodes[frameCount];

                        int flagged = LayoutCanvas.isFlaggedOf(LayoutCanvas.this, attr)
                                && this.cellTexts[frameCount] != DocumentPanel
                                        .checkboxTag() ? 1 : 0;

                        if (flagged != 0) {
                            this.fillSegment(startRow, frameCount, width);
                        }

                        if (this.cellTexts[frameCount] == DocumentPanel
                                .iconTag()) {
                            this.drawRowIcon(LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                    DocumentPanel.colorToInt(this.cellColors[frameCount]),
                                    this.getXCoordOf(frameCount, startRow),
                                    this.cellTable[0][startRow]
                                            - baseY,
                                    this.cellTable[5][startRow],
                                    this.cellFonts[frameCount]);
                        } else if (this.cellTexts[frameCount] == DocumentPanel.emptyNewline) {
                            EmbeddedWidget drop = LayoutCanvas.getChoiceOf(LayoutCanvas.this,
                                    DocumentPanel.colorToInt(this.cellColors[frameCount]));

                            if (drop != null) {
                                drop.paint(LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                        this.getXCoordOf(frameCount, startRow),
                                        this.cellTable[0][startRow]
                                                - baseY,
                                        this.cellTable[5][startRow],
                                        this.cellFonts[frameCount]);
                            }
                        } else if (this.cellTexts[frameCount] == DocumentPanel.breakTag) {
                            ;
                        } else if (this.cellTexts[frameCount] == DocumentPanel
                                .colorTag()
                                || this.cellTexts[frameCount] == DocumentPanel
                                        .colorEndTag()) {
                            runColor = this.resolveColor(frameCount,
                                    runColor);
                        } else if (this.cellTexts[frameCount] == DocumentPanel
                                .alphaTag()
                                || this.cellTexts[frameCount] == DocumentPanel
                                        .alphaResetTag()
                                || this.cellTexts[frameCount] == DocumentPanel
                                        .alphaStartTag()
                                || this.cellTexts[frameCount] == DocumentPanel
                                        .alphaEndTag()) {
                            baseAlpha = this.alphaForTag(frameCount);
                        } else if (this.cellTexts[frameCount] == DocumentPanel
                                .componentTag()) {
                            this.drawEmbeddedComponent(startRow, baseY,
                                    frameCount, lastX);
                        } else if (this.cellColors[frameCount] == DocumentPanel
                                .linkColorMarker()) {
                            bgOverride = this.drawLinkedRegion(
                                    this.cellTexts[frameCount], startRow, baseY,
                                    frameCount, lastX,
                                    DocumentPanel.pendingRegionsOf(DocumentPanel.this),
                                    runColor);
                        } else if (this.cellTexts[frameCount] == DocumentPanel
                                .resetColorTag()) {
                            bgOverride = null;
                        } else if (this.cellTexts[frameCount] == DocumentPanel
                                .animationTag()) {
                            this.drawAnimationCell(width, height, startRow,
                                    baseY, frameCount);
                        } else if (this.cellTexts[frameCount] == DocumentPanel
                                .imageTag()) {
                            this.drawEmbeddedImage(startRow, baseY,
                                    frameCount, lastX);
                        } else if (this.cellTexts[frameCount] == DocumentPanel
                                .blockTag()) {
                            this.drawBlockCell(startRow, baseY,
                                    frameCount);
                        } else if (this.cellTexts[frameCount] == DocumentPanel
                                .checkboxTag()) {
                            this.drawCheckbox(LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                    this.getXCoordOf(frameCount, startRow),
                                    this.cellTable[0][startRow]
                                            - baseY
                                            - this.lineDescents[startRow] - 13,
                                    LayoutCanvas.isFlaggedOf(LayoutCanvas.this, attr));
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
                                                && DocumentPanel.isPendingIndex(
                                                        DocumentPanel.this, style)) {
                                            selected = 1;

                                            if (DocumentPanel.isPressedOf(DocumentPanel.this)) {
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
                                        Dimension imgDim = DocumentPanel.measureImage(
                                                DocumentPanel.this,
                                                first, null);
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
                                                && (this.getXCoordOf(
                                                        frameCount, startRow)
                                                        + imgW > this
                                                        .getXCoordOf(frameCount + 1,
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
                                                    this.getXCoordOf(frameCount, startRow)
                                                        - (1)
                                                        + lastX + textX + boxDx,
                                                    textBaseY - (1)
                                                        + textY + boxDy,
                                                    boxW + (1),
                                                    boxH + (1), true);

                                            region.setLabel(tipText);
                                            region.setPreferredSize(startRow);

                                            DocumentPanel.pendingCodesOf(DocumentPanel.this)[DocumentPanel
                                                    .pendingRegionsOf(DocumentPanel.this)
                                                    .size()] = (style & 0xFFFF);
                                            DocumentPanel.pendingRegionsOf(DocumentPanel.this)
                                                    .addElement(region);
                                        }

                                        if ((first != null) && (first != Platform.activeScene)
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
                                                    Platform.nativeSetAlpha(
                                                            LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                                            opacity
                                                                    * baseAlpha);
                                                }

                                                if ((bevel > 0)
                                                        || (shadow > 0)) {
                                                    DocumentPanel.drawBevel(DocumentPanel.this,
                                                            LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                                            this.getXCoordOf(frameCount,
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
                                                            LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                                            img.getImage(),
                                                            this.getXCoordOf(frameCount,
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
                                                    int dx0 = this.getXCoordOf(frameCount,
                                                        startRow)
                                                        + textX;
                                                    int dy0 = textBaseY + textY;

                                                    drawn = LayoutCanvas.graphicsOf(LayoutCanvas.this).drawImage(
                                                        img.getImage(),
                                                        dx0, dy0,
                                                        dx0 + dw, dy0
                                                        + dh, ox,
                                                        oy,
                                                        ox + dw, oy
                                                        + dh, LayoutCanvas.this);
                                                } else {
                                                    int ox = this.getXCoordOf(frameCount,
                                                        startRow)
                                                        + textX;
                                                    int oy = textBaseY + textY;
                                                    int dw2 = imgDim.width;
                                                    int dh2 = imgDim.height;

                                                    drawn = DocumentPanel.drawTiledImage(
                                                            LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                                            img.getImage(),
                                                            ox, oy, dw2,
                                                            dh2, tiled,
                                                            LayoutCanvas.this);
                                                }

                                                if (!drawn && (second != null)
                                                        && DocumentPanel.loadedImagesOf(DocumentPanel.this)
                                                                .get(img.getImage()) != img.getImage()) {
                                                    LayoutCanvas.graphicsOf(LayoutCanvas.this).drawImage(
                                                            second.getImage(),
                                                            this.getXCoordOf(frameCount,
                                                                    startRow)
                                                                    + textX,
                                                            textBaseY + textY,
                                                            imgDim.width,
                                                            imgDim.height,
                                                            LayoutCanvas.this);
                                                }

                                                if (opacity < 1f) {
                                                    Platform.nativeSetAlpha(
                                                            LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                                            baseAlpha);
                                                }

                                                DocumentPanel.nextImagesOf(DocumentPanel.this).put(
                                                        img.getImage(),
                                                        img.getImage());

                                                if ((second != null)
                                                        && !DocumentPanel.nextImagesOf(DocumentPanel.this)
                                                                .containsKey(
                                                                        second.getImage())) {
                                                    DocumentPanel.nextImagesOf(DocumentPanel.this)
                                                    .put(
                                                        second
                                                        .getImage(),
                                                        "");
                                                }
                                            } catch (Exception ex) {
                                                Platform.appendLog(
                                                        new StringBuffer(StringDecoder.decode(25780))
                                                                .append(ex)
                                                                .toString());
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (this.cellFonts[frameCount] == null) {
                            this.drawPlaceholder(startRow, baseY,
                                    frameCount);
                        } else {
                            Color fillColor = flagged != 0 ? DocumentPanel
                                    .flaggedColorOf(DocumentPanel.this)
                                    : (bgOverride == null ? this.cellColors[frameCount]
                                            : bgOverride);

                            LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(fillColor);

                            if (currentFont != this.cellFonts[frameCount]) {
                                // Switch through the default font before setting the cell's font
                                LayoutCanvas.graphicsOf(LayoutCanvas.this).setFont(DocumentPanel.defaultFont);
                                LayoutCanvas.graphicsOf(LayoutCanvas.this).drawString("", 0, 0);
                                currentFont = this.cellFonts[frameCount];
                                LayoutCanvas.graphicsOf(LayoutCanvas.this).setFont(currentFont);
                            }

                            String cellText = this.cellTexts[frameCount];

                            if (cellText == null) {
                                int x = this.getXCoordOf(frameCount,
                                        startRow);

                                if (selectionBg != null) {
                                    Color saved = LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                            .getColor();

                                    LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(
                                            selectionBg);
                                    LayoutCanvas.graphicsOf(LayoutCanvas.this).fillRect(
                                            x,
                                            this.cellTable[0][startRow]
                                                    - this.cellTable[5][startRow]
                                                    - baseY,
                                            this.segmentSpacing(startRow,
                                                    frameCount, true),
                                            this.cellTable[5][startRow]);
                                    LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(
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
                                    int x = this.getXCoordOf(frameCount,
                                            startRow);
                                    int textY2 = this.cellTable[0][startRow]
                                            - baseY
                                            - this.lineDescents[startRow];

                                    if (frameCount == this.anchorRow
                                            && this.focusRow > -1
                                            && this.breakCell != this
                                                    .anchorRow) {
                                        selectionBg = DocumentPanel
                                                .selectionBackgroundOf(DocumentPanel.this);

                                        int l = LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                                .getFontMetrics()
                                                .stringWidth(
                                                    cellText
                                        .substring(
                                            0,
                                            this.focusRow));
                                        Color saved = LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                                .getColor();

                                        LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(
                                                selectionBg);
                                        LayoutCanvas.graphicsOf(LayoutCanvas.this).fillRect(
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
                                        LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                                .setColor(saved);
                                    } else if (frameCount == this.anchorRow
                                            && this.focusRow > -1
                                            && this.breakCell == this.anchorRow
                                            && this.breakIndex > this.focusRow) {
                                        Color saved = DocumentPanel
                                                .selectionBackgroundOf(DocumentPanel.this);
                                        int l = LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                                .getFontMetrics()
                                                .stringWidth(
                                                    cellText
                                        .substring(
                                            0,
                                            this.focusRow));
                                        int m = LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                                .getFontMetrics()
                                                .stringWidth(
                                                    cellText
                                                            .substring(
                                                                    this.focusRow,
                                                                    this.breakIndex));
                                        Color savedColor = LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                                .getColor();

                                        LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(saved);
                                        LayoutCanvas.graphicsOf(LayoutCanvas.this).fillRect(
                                                l
                                                        + x,
                                                        this.cellTable[0][startRow]
                                                                - this.cellTable[5][startRow]
                                                                - baseY,
                                                        m,
                                                        this.cellTable[5][startRow]);
                                        LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                                .setColor(
                                                        savedColor);
                                        selectionBg = null;
                                    } else if (frameCount == this.breakCell
                                            && selectionBg != null
                                            && this.breakIndex > -1) {
                                        int l = LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                                .getFontMetrics()
                                                .stringWidth(
                                                    cellText
                                                            .substring(
                                                                    0,
                                                                    this.breakIndex));
                                        Color saved = LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                                .getColor();

                                        LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(
                                                selectionBg);
                                        LayoutCanvas.graphicsOf(LayoutCanvas.this).fillRect(
                                                x,
                                                this.cellTable[0][startRow]
                                                        - this.cellTable[5][startRow]
                                                        - baseY, l,
                                                this.cellTable[5][startRow]);
                                        LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(
                                                saved);
                                        selectionBg = null;
                                    } else if (selectionBg != null) {
                                        Color saved = LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                                .getColor();

                                        LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(
                                                selectionBg);
                                        LayoutCanvas.graphicsOf(LayoutCanvas.this).fillRect(
                                                x,
                                                this.cellTable[0][startRow]
                                                        - this.cellTable[5][startRow]
                                                        - baseY,
                                                        this.segmentSpacing(startRow,
                                                                frameCount,
                                                                true),
                                                        this.cellTable[5][startRow]);
                                        LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(
                                                saved);
                                    }

                                    if (frameCount == this.anchorLine
                                            && this.caretLine > -1
                                            && this.caretLine <= cellText
                                                    .length()) {
                                        this.drawRowMarker(startRow,
                                                baseY,
                                                frameCount,
                                                LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                                        .getFontMetrics()
                                                        .stringWidth(
                                                            cellText
                                                        .substring(
                                                            0,
                                                            this.caretLine)));
                                    }

                                    if (this.hasFlag2(frameCount, 1)) {
                                        int stringWidth = LayoutCanvas.graphicsOf(LayoutCanvas.this)
                                                .getFontMetrics().stringWidth(
                                                        cellText);

                                        this.drawOutlinedText(LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                                LayoutCanvas.graphicsOf(LayoutCanvas.this).getColor(),
                                                cellText, x, textY2, false, stringWidth);
                                    }

                                    LayoutCanvas.graphicsOf(LayoutCanvas.this).drawString(cellText,
                                            x, textY2);
                                } else {
                                    // Marked cell: draw its first part and record a region for it
                                    String[] parts = DocumentPanel
                                            .splitKey(cellText);
                                    DocumentPanel.defaultToolkit().getFontMetrics(DocumentPanel.defaultFont);
                                    int stringWidth = DocumentPanel.defaultToolkit()
                                            .getFontMetrics(currentFont)
                                            .stringWidth(parts[0]);
                                    int textY2 = this.cellTable[0][startRow]
                                            - this.cellTable[5][startRow];
                                    ColumnBounds region = new ColumnBounds(
                                            this.getXCoordOf(frameCount, startRow)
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
                                            && DocumentPanel
                                                    .isPendingIndex(
                                                            DocumentPanel.this, style)) {
                                        if (flagged == 0) {
                                            if (runColor != this.cellColors[frameCount]) {
                                                LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(
                                                        runColor);
                                            } else {
                                                if (DocumentPanel.colorSum(DocumentPanel.this.getBaseBackground()) < 650) {
                                                    LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(
                                                            Color.white);
                                                } else {
                                                    LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(
                                                            Color.black);
                                                }
                                            }
                                        }
                                        linked = DocumentPanel.this.isOptionalType(
                                                cellText, true);
                                        if (DocumentPanel.isPressedOf(DocumentPanel.this)) {
                                            padX = 3;
                                            padY = 2;
                                        }
                                    } else {
                                        linked = DocumentPanel.this.isOptionalType(
                                                cellText, false);
                                    }

                                    boolean underlined = linked
                                            && stringWidth > 0;
                                    int textX = this.getXCoordOf(frameCount,
                                            startRow)
                                            + padX;
                                    int textY = this.cellTable[0][startRow]
                                            - baseY
                                            - this.lineDescents[startRow] + padY;

                                    if (this.hasFlag2(frameCount, 1)) {
                                        this.drawOutlinedText(LayoutCanvas.graphicsOf(LayoutCanvas.this),
                                                LayoutCanvas.graphicsOf(LayoutCanvas.this).getColor(), parts[0],
                                                textX, textY, underlined,
                                                stringWidth);
                                    }
                                    LayoutCanvas.graphicsOf(LayoutCanvas.this).drawString(
                                            parts[0], textX, textY);
                                    if (underlined) {
                                        LayoutCanvas.graphicsOf(LayoutCanvas.this).drawLine(textX,
                                                textY + 1, textX + stringWidth,
                                                textY + 1);
                                    }

                                    DocumentPanel.pendingCodesOf(DocumentPanel.this)[DocumentPanel
                                            .pendingRegionsOf(DocumentPanel.this)
                                            .size()] = (style & 0xFFFF);
                                    DocumentPanel.pendingRegionsOf(DocumentPanel.this)
                                            .addElement(region);
                                }
                            }
                        }
                    }// end for

                    DocumentPanel.setLastCellOf(DocumentPanel.this, frameCount);
                    LayoutCanvas.graphicsOf(LayoutCanvas.this).translate(-lastX, 0);
                    this.drawAnimations(LayoutCanvas.graphicsOf(LayoutCanvas.this), width,
                            height);
                    this.paintBackdrop(LayoutCanvas.graphicsOf(LayoutCanvas.this), size);
                    DocumentPanel.this.addHighlightTo(DocumentPanel.pendingRegionsOf(DocumentPanel.this),
                            DocumentPanel.pendingCodesOf(DocumentPanel.this));
                    LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(
                            DocumentPanel.borderColorOf(DocumentPanel.this));
                    if ((DocumentPanel.borderSidesOf(DocumentPanel.this) & 0x01) != 0) {
                        LayoutCanvas.graphicsOf(LayoutCanvas.this).drawLine(0, 0, 0, height);
                    }
                    if ((DocumentPanel.borderSidesOf(DocumentPanel.this) & 0x02) != 0) {
                        LayoutCanvas.graphicsOf(LayoutCanvas.this).drawLine(0, 0, width, 0);
                    }
                    if ((DocumentPanel.borderSidesOf(DocumentPanel.this) & 0x04) != 0) {
                        LayoutCanvas.graphicsOf(LayoutCanvas.this).drawLine(width - 1, 0, width - 1, height);
                    }
                    if ((DocumentPanel.borderSidesOf(DocumentPanel.this) & 0x08) != 0) {
                        LayoutCanvas.graphicsOf(LayoutCanvas.this).drawLine(0, height - 1, width, height - 1);
                    }

                    if (DocumentPanel.statusBarsOf(DocumentPanel.this) != null) {
                        Enumeration enumeration = DocumentPanel.statusBarsOf(DocumentPanel.this)
                                .keys();
                        int labelY = 6;

                        while (enumeration.hasMoreElements()) {
                            String name = (String) enumeration.nextElement();
                            Object[] entry = (Object[]) DocumentPanel.statusBarsOf(DocumentPanel.this)
                                    .get(name);
                            Color[] colors = (Color[]) entry[0];
                            int intValue = ((Integer) entry[1]).intValue();
                            int newValue = DocumentPanel.clampDelta(intValue,
                                    ((Integer) entry[2]).intValue());

                            entry[2] = new Integer(newValue);
                            if (newValue != intValue) {
                                DocumentPanel.loaderOf(DocumentPanel.this).requestRepaint(
                                        DocumentPanel.this,
                                        -1f);
                            }

                            if (newValue >= 0) {
                                DocumentPanel.fillGradient(LayoutCanvas.graphicsOf(LayoutCanvas.this), 4,
                                        labelY, newValue, 18,
                                        colors);
                                LayoutCanvas.graphicsOf(LayoutCanvas.this).setColor(Color.white);
                                LayoutCanvas.graphicsOf(LayoutCanvas.this).setFont(DocumentPanel.getStyledFont(
                                        true, false, 15));
                                LayoutCanvas.graphicsOf(LayoutCanvas.this).drawString(name, 9, labelY
                                        + 18 - 4);
                                labelY += (18 + 6);
                            }
                        }
                    }

                    if (DocumentPanel.overlayOf(DocumentPanel.this) != null) {
                        DocumentPanel.overlayOf(DocumentPanel.this).paint(
                                LayoutCanvas.graphicsOf(LayoutCanvas.this), width, height);
                        DocumentPanel.loaderOf(DocumentPanel.this).recordRenderTime(LayoutCanvas.this,
                                System.currentTimeMillis() - currentTimeMillis);

                    }

                    graphics.drawImage(LayoutCanvas.backBufferOf(LayoutCanvas.this), 0, 0, LayoutCanvas.this);
                } else {
                    LayoutCanvas.requestRepaintOf(LayoutCanvas.this, true);
                }

                // Swap the per-frame image tables
                Hashtable imageCache = DocumentPanel.loadedImagesOf(DocumentPanel.this);

                DocumentPanel.setLoadedImagesOf(DocumentPanel.this, DocumentPanel.nextImagesOf(DocumentPanel.this));
                DocumentPanel.setNextImagesOf(DocumentPanel.this, imageCache);

                // Swap the per-frame region lists
                Vector listeners = DocumentPanel.regionsOf(DocumentPanel.this);

                DocumentPanel.setRegionsOf(DocumentPanel.this, DocumentPanel.pendingRegionsOf(DocumentPanel.this));
                DocumentPanel.setPendingRegionsOf(DocumentPanel.this, listeners);

                // Swap the style codes that go with the regions
                int[] xCoords = DocumentPanel.codesOf(DocumentPanel.this);

                DocumentPanel.setCodesOf(DocumentPanel.this, DocumentPanel.pendingCodesOf(DocumentPanel.this));
                DocumentPanel.setPendingCodesOf(DocumentPanel.this, xCoords);

                if (DocumentPanel.isReleasePendingOf(DocumentPanel.this)) {
                    DocumentPanel.setReleasePendingOf(DocumentPanel.this, false);
                    DocumentPanel.setPressedOf(DocumentPanel.this, false);
                }

                LayoutCanvas.setPaintingOf(LayoutCanvas.this, false);

                if (needsLayout != 0) {
                    this.relayout(true);
                    LayoutCanvas.requestRepaintOf(LayoutCanvas.this, true);
                }

                DocumentPanel.flushBackground(DocumentPanel.this);
                DocumentPanel.setOverflowOf(DocumentPanel.this, totalHeight >= size.height);

                if (LayoutCanvas.shouldRepaintOf(LayoutCanvas.this)) {
                    LayoutCanvas.this.repaint();
                } else if (needsRedraw != 0) {
                    DocumentPanel.loaderOf(DocumentPanel.this).requestRepaint(
                            DocumentPanel.this.canvas, -1f);
                }
            }
        }// end CellTable class
    }// end LayoutCanvas class

}// end class
