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

public class DocumentPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener,
        MouseMotionListener, DragHandler, PropertyChangeListener
{
    private static final Object SHARED_KEY = StringTable.get(25585);
    public PageController controller=null;
    public LayoutCanvas canvas=null;
    private ImageWrapper selection=null;
    private Blinker model;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private int mode = 0;
    private ImageWrapper hoverNode=null;
    private ImageWrapper focusNode=null;
    private String label=null;
    private String textBuf=null;
    private boolean dirty=false;
    private Rectangle clipBounds=null;
    private Rectangle bounds=null;
    private boolean dragging3=false;
    private boolean armed=false;
    private String pendingUrl2=null;
    private short activeRegion=-1;
    public Color highlightColor=null;
    public int zoomLevel=0;
    private String label2;
    private Color highlightColor2;
    private int anchorX;
    private int anchorY;
    private int tx;
    private Color defaultBackground=new Color(192,192,192);
    private Color backColor=defaultBackground;
    private Color backColor2;
    private Color altBackground;
    public Color fadeFormat=null;
    private Color curColor=Color.white;
    private Color selectColor=new Color(28,81,128);
    private Color whiteColor=new Color(255,255,255);
    private int curIndex=-1;
    public String baseHref=StringDecoder.decode(6788);
    public String fontStyleName=StringDecoder.decode(6790);
    public String hintText=StringDecoder.decode(6792);
    private int itemCount=-1;
    private int offsetX=0;
    private int zoom=1;
    private static Toolkit toolkit = Toolkit.getDefaultToolkit();
    public int maxChars=20000;
    private static final String defaultEncoding = emptyString();
    public static final String emptyNewline = emptyString();
    public String sessionId;
    int mouseX=0;
    int mouseY=0;
    public int cellPadding=4;

    public class LayoutCanvas extends Component implements EventProcessor,Focusable{

	private CellTable primary;
	private CellTable secondary;
	private Hashtable componentTable;
	private int bufferWidth;
	private int cachedHeight;
	private int scrollX;
	private int scrollY;
	private int pressX;
	private int pressY;
	private int lineHeight;
	private Image backBuffer;
	private Graphics backGraphics;
	private Hashtable components;
	private long[] timestamps;
	private volatile short flags;
	private volatile Set dirtyRegions;
	private boolean painting;
	private Object reserved;
	private Component editor;
	private Component activeComponent;
	private Component hoverComponent;
	private volatile int repaintCount;
	private volatile boolean needsRepaint;
	private volatile boolean layoutValid;
	public volatile boolean autoScroll;
	private volatile boolean animating;
	private ActionListener actionListener;

	private class CellTable{

	    private int glyphCount;
	    private int colCount;
	    private int caretRow;
	    private int cellCount;
	    private byte alignment;
	    private byte[] kinds;
	    private int[][] cellTable;
	    private int[] cellPositions;
	    private int[] lineDescents;
	    private short[] cellStyles = null;
	    private short[] attrCodes;
	    private String[] cellText;
	    private byte[] cellKinds;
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
	    private Hashtable keyTable;
	    private Hashtable imageTable;
	    private Hashtable animationTable;
	    private Hashtable linkTable;
	    private ImageCache document;
	    public boolean wrapped;
	    private int blockStart;
	    private int cursorOffset;
	    private int lastLine;
	    private Vector entries;
	    private int nodeCount;
	    private StringBuffer buffer;
	    private int appendedCount;
	    private int cursorCol;
	    private double ratio;
	    private int baseline;
	    private short counter;
	    private short[] counts;
	    private String[] ids;

	    // drops every row above the given one and shifts the remaining cells and rows to the top
	    private final void dropLinesBefore(int line){
		synchronized (reserved) {
		    ClientApplet.appendLog(StringDecoder.decode(25847));
		    int j1=0;
		    int offsetX=cellTable[0][line];
		    int offsetY=cellTable[1][line];
		    keyTable = new Hashtable();
		    imageTable = new Hashtable();
		    linkTable = new Hashtable();
		    document = new ImageCache(controllerOf(DocumentPanel.this));
		    for (int i=offsetY; i<=cellCount;i++) {
			if (cellText[j1]==fontStyleValue()||cellText[j1]==buttonMarker()) {
			    removeCached(colorToInt(cellColors[j1]));
			}
			cellText[j1]=cellText[i];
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
		    if (showCursorOf(DocumentPanel.this)) {
			ratio-=offsetX;
		    }
		    DocumentPanel.this.controller.setScrollValues(nodeCount,cachedHeight,0,
						  totalHeight());
		    DocumentPanel.this.controller.setScrollPosition(DocumentPanel.this.controller.getScrollPosition());
		    ClientApplet.appendLog(StringDecoder.decode(25882));
		    if (entries.size()>caretRow) {
			relayout(true);
		    }
		}
	    }

	    public int getTopLine() {
		return nodeCount;
	    }

	    public void setTopLine(int ab) {
		if (lockedOf(DocumentPanel.this)){
		    return;
		}
		int fk=cachedHeight;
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
		return cellTable[0][caretRow]+6+(hasBottomMarginOf(DocumentPanel.this)?10:0);
	    }

	    private final void reset(){
		resetRows();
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
		appendedCount =0;
		caretRow=0;
		alignment=0;
		blockStart = -1;
	    }

	    public void relayout(boolean force) {
		synchronized (reserved) {
		    setDrawnOf(DocumentPanel.this, true);
		    painting=true;
		    int iind=cellCount;
		    Dimension d = LayoutCanvas.this.getSize();
		    if (d.width != bufferWidth ||
			d.height != cachedHeight
			|| force) {
			int oldpos = cursorCol;
			bufferWidth = LayoutCanvas.this.getBounds().width;
			cachedHeight = LayoutCanvas.this.getBounds().height;
			int[][] oldTable = cellTable;
			int oldCount = caretRow;
			reset();
			int k = 0;
			for (int i = 0; i < iind; i++) {
			    k = findLine(oldTable,
					 oldCount, k, i);
			    appendCell(cellText[i],
				       cellFonts[i],
				       cellColors[i],
				       cellStyles[i], attrCodes[i],
				       cellKinds[i]);
			}
			setModeOf(DocumentPanel.this,0);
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
		setModeOf(DocumentPanel.this,t[3][k]);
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
			k+=(cellText[i] == null ? 1 :
			    cellText[i].length());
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
		    k+=(cellText[i] == null ? 1 :
			cellText[i].length());
		    i++;
		}
		while (x>cellPositions[i+1] && i<i1) {
		    k+=(cellText[i] == null ? 1 :
			cellText[i].length());
		    i++;
		}
		Font curFont2=cellFonts[i];

		if (curFont2!=null) {
		    if (i > i1 ||
			cellText[i] == null) {
			k++;
		    } else {
			FontMetrics fm = Toolkit.
			    getDefaultToolkit().getFontMetrics(curFont2);
			int o1 = cellPositions[i];
			int j2=0;
			while (j2<cellText[i].length() && o1<x) {
			    o1=cellPositions[i]+fm.stringWidth(cellText[i].substring(0,j2+1));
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
		setSelectedOf(DocumentPanel.this, -1);

		if (isDisabledOf(DocumentPanel.this)) {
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

		if (hasLinkAreaOf(DocumentPanel.this) && boundsOf(DocumentPanel.this) != null &&
		    boundsOf(DocumentPanel.this).contains(x,y)) {
		    controllerOf(DocumentPanel.this).showDocument(linkUrlOf(DocumentPanel.this), StringDecoder.decode(25547));
		    controllerOf(DocumentPanel.this).showStatus(new StringBuffer(StringDecoder.decode(14074)).append(ClientApplet.delimiter).append(linkUrlOf(DocumentPanel.this)).toString());
		    return true;
		} else if (actionListenerOf(DocumentPanel.this) != null) {
		    actionListenerOf(DocumentPanel.this).actionPerformed(caret ?
			primaryEventOf(DocumentPanel.this) : secondaryEventOf(DocumentPanel.this));
		}
		setRepainting(DocumentPanel.this, true);

		return false;
	    }

	    private final boolean handleRectangleClick(boolean caret, boolean select, boolean shiftKey, boolean controlKey) {
		for (int j=linkAreasOf(DocumentPanel.this).size()-1;j>=0;j--){
		    Rectangle g3=(Rectangle)((linkAreasOf(DocumentPanel.this).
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

			String border = cellText[i];
			if (border != null) {
			    if (border.length()==0) {
				if (border==fontNameValue()) {
				    toggleFlag(attrCodes[i]);
				    return true;
				}
				if (border==buttonMarker()) {
				    ActionButton button=getButton(colorToInt(cellColors[i]));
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
				if (border==fontStyleValue()) {
				    selectLine(colorToInt(cellColors[i]));
				    DocumentPanel.this.canvas.requestFocus();
				    return true;
				}
				if (border==emptyNewline) {
				    DropDown list=getChoice(colorToInt(cellColors[i]));
				    int y3=cellTable[0][line]-nodeCount;
				    list.showList(line,px,
					segmentStart(line,i),y3,caret,select,shiftKey,controlKey,DocumentPanel.this);
				}
			    }
			    boolean followLink=(border.length()>0 && border.charAt(0)==  '\u657a');

			    if (!caret && select) {
				if (buffer!=null && buffer.length()>0) {
				    String s1=getRun(i);
				    if (actionTargetOf(DocumentPanel.this)!=null) {
					actionTargetOf(DocumentPanel.this).actionPerformed(new ActionEvent(
					    eventSourceOf(DocumentPanel.this),
					    0,new StringBuffer(StringDecoder.decode(362)).append(s1).toString(),0));
				    }
				    if (!(actionTargetOf(DocumentPanel.this) instanceof TextPanel)
					&& controllerOf(DocumentPanel.this)!=null) {
					controllerOf(DocumentPanel.this).sendText(s1);
				    }
				}
				return true;
			    }

			    if (followLink && controllerOf(DocumentPanel.this) != null) {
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
				setLoadingFlag(DocumentPanel.this, true);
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
				    animationTable.put(new Integer(getEventCount(DocumentPanel.this)),a3);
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
			if (!drawLabel(DocumentPanel.this, loc, select, shiftKey,
				       controlKey)) {
			    resetLastCall();
			}
		    } else if (loc.startsWith(StringDecoder.decode(25785)) && (loc.endsWith(StringDecoder.decode(6601)))) {
			String tabNameString=loc.substring(StringDecoder.decode(25785).length(),
							   loc.length()-1);
			controllerOf(DocumentPanel.this).selectTab(tabNameString);
		    } else if (loc.length() > 0) {
			if (!loc.startsWith(StringDecoder.decode(12401))) {
			    loc = new StringBuffer(StringDecoder.decode(12401)).append(loc).toString();
			}
			controllerOf(DocumentPanel.this).showDocument(
			    loc, StringDecoder.decode(25547));
			controllerOf(DocumentPanel.this).showStatus(new StringBuffer(StringDecoder.decode(14074)).append(ClientApplet.delimiter).append(loc)
								      .toString());
		    }
		}
		if (DocumentPanel.this.isCloseCommand(border) && getParentFrame(DocumentPanel.this) != null) {
		    getParentFrame(DocumentPanel.this).dispose();
		}

		if (DocumentPanel.this.isRefreshCommand(border)) {
		    DocumentPanel.this.changeSupport.firePropertyChange(StringDecoder.decode(1660),Boolean.FALSE,Boolean.TRUE);
		}

		if (DocumentPanel.this.isUnhostCommand(border) && getParentFrame(DocumentPanel.this) instanceof ComponentHost) {
		    ComponentHost.unhost((ComponentHost) getParentFrame(DocumentPanel.this));
		}
	    }

	    private final void selectLine(int index) {
		setSelectedOf(DocumentPanel.this, index);
	    }

	    private final void selectNextLink(){
		int lowest = -1;
		int highest = -1;
		int current = selectedIndexOf(DocumentPanel.this);
		Enumeration ly = components.keys();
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
		int current = selectedIndexOf(DocumentPanel.this);
		Enumeration ly = components.keys();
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
			if (cellText[xy]!=null && cellText[xy].endsWith(StringDecoder.decode(362)) &&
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
				 getLightColor(DocumentPanel.this),getWhiteColor(DocumentPanel.this));
		g.setColor(getHighlightBorder(DocumentPanel.this));
		g.drawRect(x1,y1,12,12);

		if (on) {
		    g.setColor(getOkColor(DocumentPanel.this));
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
		backGraphics.setColor(getLinkColor(DocumentPanel.this));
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
				needsRepaint = true;
			    } else if (msg > d.height - cellTable[5][i - 1]) {
				DocumentPanel.this.scrollTo(cellTable[0][i - 1] +
							    cellTable[5][i - 1]-
							    d.height );
				needsRepaint = true;
			    }
			    i=Integer.MAX_VALUE-1;
			}
		    }
		}
	    }
	}
    }
}
