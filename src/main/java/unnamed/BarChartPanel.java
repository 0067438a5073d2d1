/*
 * Draws five horizontal bars, each with a title, a label and its value, into an off-screen image
 * that is then copied to the screen, and reports mouse presses to one listener as action events.
 * setData stores the title, the values, the group and the index, then asks for a repaint. paint
 * rebuilds the buffer whenever the size changes and scales each bar to the available width. A
 * repaint requested while paint runs is held back and issued when paint finishes. The first
 * non-null image given to any instance becomes a shared default for later instances built without
 * one.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class BarChartPanel extends Component implements MouseListener
{
    /**
     * The last size the buffer was built for; paint compares these with getSize() to decide
     * whether the buffer must be recreated.
     */
    private int width;
    private int height;
    private int margin;
    public static Color brownColor = new Color(146, 102, 59);
    public static Color creamColor = new Color(254, 230, 164);
    /**
     * Supplies bar labels through label(89 + i) for bar i.
     */
    private LabelProvider labels;     

private static final int NUM_BARS = 5;
private ActionListener actionListener;
private String command;
private Image buffer;
/**
 * Shared by all instances: the first non-null image passed to a constructor, used when a later
 * instance gets none.
 */
private static Image defaultImage;
/**
 * Texture for the bars, cropped to each bar's length; when null, paint falls back to plain yellow
 * rectangles.
 */
private Image image;
private Graphics bufferGraphics;
/**
 * Both stay -1 until setData is called; they are echoed in the command of each mouse event, and
 * index also sets the event id.
 */
private int group;
private int index;

private String title;
private int[] values;
/**
 * The painting flag makes repaint only record a request here; paint checks repaintPending when it
 * finishes.
 */
private boolean painting;
private boolean repaintPending;
private Font titleFont;
private Font labelFont;

//============================================================================

public BarChartPanel (int width, int height, Image image, LabelProvider labels)
{
    actionListener = null; 
    command = null;
    group = -1; 
    index = -1;
    title = ""; 
    // Always NUM_BARS long; each bar reads 0 until setData supplies an in-range value.
    values = new int[NUM_BARS];
    painting = false;
    repaintPending = false;
    titleFont = GraphicsUtil.createFont(Font.BOLD, 0, 13);    
    labelFont = GraphicsUtil.createFont(Font.PLAIN, 0, 12);    

    this.labels = labels;
    this.width = width;
    this.height = height;
    setBackground(null);
    addMouseListener(this);
    margin = 5;
     this.image    = image;
    // The shared default is only taken from a non-null argument, because a null never replaces a
    // null default.
    if (defaultImage == null) defaultImage = image;
    if (this.image   == null) this.image = defaultImage;
}

//============================================================================

  public String getLabel(int i)
   {
         // An index outside 0..4 skips the provider and yields a table string followed by the
         // number, e.g. getLabel(7) ends in "7".
         if ((i >= NUM_BARS) || (i < 0)) return StringTable.get(14975) + i;
         return labels.label(89 + i);
   }

//============================================================================

public void setActionListener(ActionListener listener)
{
    actionListener = listener;
}

//============================================================================
// synchronize repaint so we don't do >1 repaint at the time.
public void repaint()
{
    // Only records the request while paint is running; paint issues the real repaint after it has
    // copied its buffer.
    if (painting) {
        repaintPending = true;
    }
    else super.repaint();
}

//============================================================================

public boolean imageUpdate(Image img, int info, int x, int y, int width, int height)
{

    // Returning true asks for more loading updates. A complete frame or image triggers one repaint
    // and ends the updates, and an error or abort ends them without a repaint.
    if ((info & (FRAMEBITS|ALLBITS)) == 0) {
        if ((info & (ERROR|ABORT)) == 0) return true;
        else return false;
    }
    repaint();
    return false;
}

//============================================================================

public void update (Graphics g)
{
    // Goes straight to paint without the default clear, relying on paint to redraw the whole area
    // from the buffer.
    paint(g);
}

//============================================================================

public void paint(Graphics g)
{

    painting = true;
    // Cleared here because this paint already satisfies any request made before it began.
    repaintPending = false;
    
    // the panel changed size or it doesn't have a buffer...
    
    Dimension dim = getSize();
    // The buffer is null on the first paint, so it is always created then; after that it is only
    // rebuilt when the component's size differs from the stored width and height.
    if ((dim.width != width) || (dim.height != height) || (buffer == null)) {
        width = dim.width;
        height = dim.height;
        buffer = null;
        bufferGraphics = null;
        buffer = createImage(width, height);
        bufferGraphics = buffer.getGraphics();
    }
    
    // Draw background
    
    GraphicsUtil.drawBackground(bufferGraphics, width, height, brownColor, creamColor);
        
    // Write chart title
    
    bufferGraphics.setFont(titleFont);
    bufferGraphics.setColor(Color.black);
    bufferGraphics.drawString(title, margin, margin + 12);
    bufferGraphics.setFont(labelFont);
    
    // For each bar : draw label on the left, colours etc
    
    int x = 72 + 2*margin; 
    for (int i = 0; i < NUM_BARS; i++) {
        // Rows are 15 pixels apart, and each text baseline sits 10 pixels below the top of its
        // bar.
        bufferGraphics.drawString(getLabel(i), margin, 
                    margin + 18 + 36 + 10 + 15*i);    
            
        // Bar length is the value as a percentage of the free width. With width 241 and margin 5,
        // the free width is 241 - 82 - 10 - 20 = 129, so a value of 50 gives 6450 / 100 = 64
        // pixels after integer division.
        int bx = ((width - x - (margin << 1) - 20) * values[i]) / 100;
        bufferGraphics.drawString(String.valueOf(values[i]), 
                    x + bx + 3, margin + 18 + 36 + 10 + 15*i);
        
        if (image != null) {
            int y = margin + 18 + 36 + 15*i;
            // The source rectangle is the image's leftmost bx by 11 pixels, so the texture is
            // cropped, not stretched. Passing this as observer sends loading progress to
            // imageUpdate.
            bufferGraphics.drawImage(image, x, y, x + bx, y + 11,
                    0, 0, bx, 11, this);
        }
        else {
            bufferGraphics.setColor(Color.yellow);
            // The fallback bar is 7 pixels tall, set 2 pixels down inside the 11-pixel row.
            bufferGraphics.fillRect(x, margin + 18 + 36 + 15*i + 2, bx, 7);
            bufferGraphics.setColor(Color.black);
        }
    }
    // draw image on screen
    
    g.drawImage(buffer, 0, 0, null);
        painting = false;
    // Issues the request that repaint held back while this paint was running.
    if (repaintPending) repaint();
}

//============================================================================

public double getValue(int i)
{
    // Throws ArrayIndexOutOfBoundsException for i outside 0..4.
    return values[i]; 
}

//============================================================================

/**
 @param title    the chart title
 @param label    not used
 @param values   bar values; entries outside 0..100 are ignored
 @param group    passed back in the action command
 @param index    passed back in the action command
 @param command   stored command string
*/

public void setData (String title, String label, int[] values, int group, 
                               int index, String command)
{
    this.title = title;
    this.command = command;

    // Copies at most the shorter length. Extra input entries are ignored, and bars with no input
    // entry, or with a value outside 0..100, keep their previous value.
    int len = (this.values.length >= values.length)? values.length: this.values.length;
        for (int i = 0; i < len; i++) {
            if ((values[i] < 0) || (values[i] > 100)) continue;
            this.values[i] = values[i];
           }   
    this.group = group;
    this.index = index;
    repaint();
}

//============================================================================

public Dimension preferredSize()
{
    // With margin 5 this is 241 by 139. The 60 covers four 15-pixel row steps and the 15 covers
    // the last row.
    return new Dimension((margin << 1) + 231, 
                    margin + 18 + 36 + 60 + 15 + margin);
}

//============================================================================
// MouseListener interface methods
//============================================================================

public void mouseExited(MouseEvent event) {}

//============================================================================

public void mouseEntered(MouseEvent event) {}

//============================================================================

public void mouseClicked(MouseEvent event)  {}

//============================================================================

public void mouseReleased(MouseEvent event) {}

//============================================================================

public void mousePressed(MouseEvent event)
{
    // The command is one table word for button 1 and another for any other button, upper-cased on
    // a multi-click. It is then prefixed with group and index joined by a table separator. With
    // group 2 and index 3 the result is "2", separator, "3", separator, word. The event id is 42 +
    // index.
    int modifiers = event.getModifiers();
    String command = ""; 
    if ((modifiers & InputEvent.BUTTON1_MASK) != 0) command = StringTable.get(13789); 
    else command = StringTable.get(6440); 
    if (event.getClickCount() > 1) command = command.toUpperCase();
    command = group + StringTable.get(13840) + 
        index + StringTable.get(13840) +
        command;   
    // Only one listener is held; with none set, presses are ignored.
    if (actionListener != null) 
       actionListener.actionPerformed(new ActionEvent(BarChartPanel.this, 
           42 + index, command, modifiers));      

}

//============================================================================
//============================================================================

} //  END bar chart class
