import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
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
import java.util.StringTokenizer;
import java.util.Vector;

public class DocumentPanel extends Panel implements ComponentListener,
  AdjustmentListener,
  KeyListener,
  MouseListener,
  MouseMotionListener, SetHandler, PropertyChangeListener {

  private static final Object lock=StringTable.get(25585);

  public Controller controller=null;

  public LayoutCanvas canvas=null;

  private DisplayImage selection=null;

  private Blinker model;

  public final PropertyChangeSupport changeSupport=new PropertyChangeSupport(this);

  private int mode=0;               // the current mode

  private DisplayImage hoverNode=null;

  private DisplayImage focusNode=null;

  private String label=null;

  private String cachedText=null;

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

  private int lineHeight2;

  /*** COLOR DEFINITIONS ***/

  private Color defaultBackground=new Color(192,192,192);

  private Color background=defaultBackground;

  private Color background2;

  public Color selectionColor=null;

  private Color selectionColor2=new Color(49,106,197);

  private Color activeColor=Color.white;

  private Color accentColor=new Color(28,81,128);

  private Color okColor=new Color(33,161,33);

  private Color gridColor=new Color(210,210,210);

  private Color whiteColor=new Color(255,255,255);

  private int selectedIndex=-1;

  public String baseHref=StringDecoder.decode(6788);

  public String fontStyleName=StringDecoder.decode(6790);

  public String hintText=StringDecoder.decode(6792);

  private int alphaPercent=0;

  private Color alphaColor=null;

  private int hoverIndex=-1;

  private int offsetX=0;

  private int zoom=1;

  private static Toolkit toolkit=Toolkit.getDefaultToolkit();

  /**
   * Initial capacity of a cell table's text buffer
   */
  public int maxChars=20000;

  private static final String defaultEncoding=emptyString();

  public static final String  emptyNewline=emptyString();

  private static final String customColorTag=emptyString();

  private static final String emptyKeyA=emptyString();

  private static final String emptyStringBb=emptyString();

  private static final String colorAttr=emptyString();

  private static final String emptyStringBd=emptyString();

  private static final String emptyStringBe=emptyString();

  private static final String emptyStringBf=emptyString();

  private static final String emptyStringBg=emptyString();

  private static final String emptyStringBh=emptyString();

  private static final String emptyStringBi=emptyString();

  private static final String emptyStringBj=emptyString();

  private static final String emptyStringBk=emptyString();

  private static final String emptyStringBl=emptyString();

  private static final String emptyStringBm=emptyString();

  private static final String emptyStringBn=emptyString();

  private Color blueColor=Color.blue;

  public volatile boolean needsRepaint=true;

  public Font font=new Font(StringDecoder.decode(12537),Font.PLAIN,12);       // current font

  int mouseX=0;

  int mouseY=0;

  public int cellPadding=4;

  public boolean debugEnabled=false;



  public class LayoutCanvas
  extends Component
  implements EventProcessor,
  Focusable  {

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

    public volatile boolean autoScroll;

    /**
     * Set while this canvas holds a reference on the animation
     */
    private volatile boolean animating;

    private ActionListener actionListener;

    public void update(Graphics gr) {
      paint(gr);
    }

    /**
     * Paint layout (on-screen)
     */
    public void paint(Graphics gr) {
      try {
        AppletSupport.nativeBeginDraw(gr,false);
        AppletSupport.nativeEndDraw(gr,false);

        primary.paint2(gr);
      }
      catch(RuntimeException ex) {
        if (controllerOf(DocumentPanel.this)!=null)
          controllerOf(DocumentPanel.this).reportError(StringDecoder.decode(24388),ex,null);

        throw ex;
      }
    }

    private final void drawCenteredText(Graphics graphics,float scale) {
      final Dimension n=this.getSize();
      final int x1=n.width/2 + (int)(getOffsetX(DocumentPanel.this)*scale + .5f);
      final int y1=n.height/2 + (int)(getOffsetY(DocumentPanel.this)*scale + .5f);
      final int size=(int)(getFontSize(DocumentPanel.this)*scale + .5f);

      String str=getRawText(DocumentPanel.this);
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
        graphics.setColor(getBorderColorValue(DocumentPanel.this));
        graphics.drawString(s,x,y);
      }
    }

    /**
     * Returns the factor that fits the image into the given area,
     * or 1 when the image is much smaller than the area.
     */
    private final float computeScale(DisplayImage img,int x,int y) {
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
    private final void drawImageLayer(Graphics gr,DisplayImage image,int x,int y) {
      if (isSplitImage(DocumentPanel.this)) {
        Rectangle clip=new Rectangle(getClipBounds(DocumentPanel.this));
        boolean bNext=isPendingIndex(DocumentPanel.this,getTileMode(DocumentPanel.this));
        int indent=0;
        switch(getMode(DocumentPanel.this)) {
          case 1 : indent=6;break;
          default: indent=38;
        }

        // Paint the back image
        if (!bNext || (!isReady(DocumentPanel.this) && isPadded(DocumentPanel.this))) {
          setReady(DocumentPanel.this,
              paintImage(gr,getBackImage(DocumentPanel.this),indent,x,y,clip)
          );
          if (getRawText(DocumentPanel.this)!=null && getRawText(DocumentPanel.this).length()>0) {
            float scale=computeScale(getBackImage(DocumentPanel.this),x,y);
            drawCenteredText(gr,scale);
          }
        }

        // Paint the front image
        if (bNext || (!isPadded(DocumentPanel.this) && isReady(DocumentPanel.this))) {
          setLoaded(DocumentPanel.this,
              paintImage(gr,getFrontImage(DocumentPanel.this),indent,x,y,clip)
          );
          if (getRawText(DocumentPanel.this)!=null && getRawText(DocumentPanel.this).length()>0) {
            float scale=computeScale(getFrontImage(DocumentPanel.this),x,y);
            drawCenteredText(gr,scale);
          }
        }

        // Don't forget to update the position
        setLastBounds(DocumentPanel.this,clip);
      }
      else {
        paintImage(gr,getImage(DocumentPanel.this),getRightInset(DocumentPanel.this),x,y,null);
      }

      if (DocumentPanel.this.debugEnabled) {
        boolean bChange=DocumentPanel.this.paintFlash(gr,x,y);
        if (bChange) {
          DocumentPanel.this.needsRepaint=true;
          DocumentPanel.this.canvas.repaint(); // Force repaint of GUI
        }
      }
      if (!DocumentPanel.this.debugEnabled) {
        if (hasCursor(DocumentPanel.this)) {
          gr.setColor(
            getCursorColor(DocumentPanel.this)
          );
          gr.fillRect(0,0,x,y);
        }
      }
    }


    /**
     * Applies font parameters.
     */
    public void applyStyle(AppletSupport apl,
                boolean bold,
                boolean italic,
                int fontSize) {

      setApplet(DocumentPanel.this,apl);
      setBoldFlag(DocumentPanel.this,bold);
      setItalicFlag(DocumentPanel.this,italic);
      DocumentPanel.this.font=createFont(0,0,fontSize);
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

      TextBox button = new TextBox(cellIndex,
                          type,
                          cellCode,
                          this,
                          properties);

      button.setActionListener(actionListener);

      componentCache.put(new Integer(cellIndex),button);

      newTextField.disableFocusable(this);
    }


    /**
     * Creates an action button for the given cell and caches it.
     */
    private final void addLabel(int cellIndex,
                  String href,
                  Font font,
                  Hashtable parms) {

      ActionButton button = ActionButton.create(controllerOf(DocumentPanel.this),href);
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
          String borderParams[]=AppletSupport.splitString(borderValue,'~');
          button.setBorders(  BorderStyle.getBorder(borderParams[0])
                    , BorderStyle.getBorder(borderParams[1])
                    , BorderStyle.getBorder(borderParams[2])
                  );
        }
        catch(Exception ok) {}
      }

      // Color parameters, separated by '~'
      String colorValue=(String)parms.get(StringDecoder.decode(24339));
      if (colorValue!=null) {
        try {
          String colorParams[]=AppletSupport.splitString(colorValue,'~');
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

      newTextField.disableFocusable(this);
    }


    /**
     * Creates a slider control for the given cell and caches it.
     */
    private final void addTextArea(int cellIndex,
                  Font font,
                  Hashtable parms) {

      LabelledSlider area = new LabelledSlider(controllerOf(DocumentPanel.this),this);

      area.applyFont(font);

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
        for (int i=DocumentPanel.getListeners(DocumentPanel.this).size()-1;i>=0;i--) {
          m=(Rectangle)DocumentPanel.getListeners(DocumentPanel.this).elementAt(i);
          if (m.inside(DocumentPanel.this.mouseX,DocumentPanel.this.mouseY)) {
            n=(Rectangle)m;

            Rectangle q=clipRectangle(
                    DocumentPanel.this,
                    n,
                    getXCoordsArray(DocumentPanel.this)[i]
                );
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
      private int glyphCount=3;

      /**
       * Allocated length of the cell arrays
       */
      private int colCount=3;

      private int caretRow=0;

      /**
       * The number of cells
       */
      private int cellCount=0;

      private byte alignment=0;

      private int anchorLine=-1;
      private int caretLine=-1;

      private int anchorRow=-1;
      private int focusRow=-1;

      private int breakCell=-1;
      private int breakIndex=-1;

      private Object cellObjects[]=null;
      private String header=null;

      private byte kinds[];
      private int cellTable[][];
      private int cellPositions[];
      private int lineDescents[];

      private short   cellStyles[];

      private short   attrCodes[];
      private String cellTexts[];
      private byte   cellKinds[];

      private Font   cellFonts[];
      private Color  cellColors[];

      private Hashtable keyTable = new Hashtable();
      private Hashtable imageTable = new Hashtable();
      private Hashtable animationTable = new Hashtable();
      private Hashtable delayTable = new Hashtable();

      private ImageCache document;

      public boolean wrapped;

      private int  blockStart;
      private int  blockEnd;

      private int  indentLevel=0;

      private int  cursorOffset=0;

      private int lastLine=0;

      private int indent=0;
      private int colSpan=0;

      private Vector entries=new Vector(10);

      private int nodeCount=0;
      private StringBuffer buffer;

      /**
       * Number of cells already appended to the buffer
       */
      private int appendedCount=0;

      private int cursorCol=0;

      private double scaleFactor=1.0;
      private int angle=0;
      private double ratio=0;
      private int baseline=-1;


      private short counter=-1;
      private short counts[]=new short[1000];
      private String ids[]=new String[2];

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

        document=new ImageCache(controllerOf(DocumentPanel.this));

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
          if (cellTexts[c]==fontNameValue() && isFlagged(attrCodes[c])) {
            if (out.length()>0) out.append(StringDecoder.decode(2254));
            out.append(colorToInt(cellColors[c]));
          }
        }
      }

      public void appendValues(StringBuffer out) {

        for (int c=0;c<attrCodes.length;c++) {
          if (cellTexts[c]==fontStyleValue()) {
            if (out.length()>0) out.append(StringDecoder.decode(2254));

            Color cellColor=cellColors[c];

            TextBox input=getTextBox(colorToInt(cellColor));

            out.append(colorToInt(cellColor))
               .append(':')
               .append(escapeSeparators(input.getValue()));
          }
        }
      }

      public void appendLabels(StringBuffer out) {

        for (int c=0;c<attrCodes.length;c++) {
          if (cellTexts[c]==emptyNewline) {
            if (out.length()>0) out.append(StringDecoder.decode(2254));

            Color cellColor=cellColors[c];
            DropDown list=getChoice(colorToInt(cellColor));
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

    } // End of CellTable class

  } // end layoutCanvas class

}
