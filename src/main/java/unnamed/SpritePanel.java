/*
 * Draws a sorted array of sprites over a text field whose own painting is clipped away, scaling
 * the design-size scene to fit the panel, and routes mouse, wheel and focus events to the topmost
 * interactive sprite under the pointer. Sprites enter through insertSprite, either directly or
 * through a pending queue flushed as one batch, and are kept in a fixed-capacity array plus a name
 * table; they leave through removeSprite. Insertion, removal, hit-testing and each frame's sprite
 * pass all hold the shared lock. Each paint builds a RenderContext from the latest mouse state and
 * action mappings, and asks for another frame while any sprite still changes. Sounds go to an
 * AudioQueue with nanosecond start times, and many one-line methods near the end forward other
 * names to the core ones.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class SpritePanel extends JTextField implements MouseListener, MouseMotionListener, MouseWheelListener, Mappable, LayoutHost
{
    /**
     * flushPendingSprites swaps in a fresh Vector under the lock, and addPendingSprite adds
     * without it, so volatile makes the swapped reference visible to adding threads.
     */
    private volatile Vector pendingSprites;

    /**
     * Design coordinate space that sprites are laid out in; with autoScale on, computeScale
     * divides the panel size by these, so each must be positive.
     */
    private final int designWidth;
    private final int designHeight;

    /**
     * Interactive sprites under the pointer at the last press, topmost first. mouseReleased fires
     * an action only for a sprite that is both in here and under the release point, and
     * dispatchMouse keeps sending drag events to its first entry.
     */
    private Vector pressedSprites;
    /**
     * Sprite that last received a synthetic entered event; dispatchMouse sends it an exited event
     * when the topmost sprite under the pointer changes.
     */
    private BaseComponent hoverSprite;

    /**
     * Slots 0 to spriteCount-1 hold sprites in draw order, ascending by their natural order; later
     * slots draw over earlier ones. Capacity is fixed by spriteLimit, and insertSprite throws once
     * it is full.
     */
    private BaseComponent[] sprites;

    private int spriteCount;
    /**
     * Maps a name to a sprite. It holds both named sprites from the array and LabelSprite anchors
     * from putNamedSprite, which are never in the array; parent names are resolved here.
     */
    private Hashtable spritesByName;

    private ActionListener listener;

    private final AudioQueue audioQueue;

    private final ImageLoadTracker imageTracker;
    /**
     * Last pointer position in panel pixels, copied into each frame's RenderContext; both hold
     * Integer.MIN_VALUE after the pointer leaves the panel.
     */
    private int mouseX, mouseY;
    private boolean mouseDown;

    /**
     * Handed to every RenderContext and replaced by the context's changes after a frame that
     * reports any.
     */
    private Map actionMappings;

    /**
     * May be null; then paint schedules its own repaint instead of notifying, and paint errors are
     * rethrown without being reported.
     */
    private final FrameListener parent;
    private BaseComponent focusSprite;
    private boolean autoScale;
    private Color background;
    private boolean clipToBounds;
    /**
     * Used only when background is null and the array has at least two entries.
     */
    private Color[] gradientColors;
    /**
     * Guards the sprite array, its count and the per-frame traversal. getLock returns it, so
     * outside code that synchronizes on it excludes rendering and hit-testing for that span.
     */
    private final Object lock;
    private CursorProvider cursorState;

    /**
     * Nonzero only while renderSprites is in its sprite pass; getFrameTime returns it then, so all
     * sprites drawn in one frame see the same time.
     */
    private volatile long startTime;
    /**
     * Wall-clock millis; while it lies in the future, renderSprites skips drawing. Zero means not
     * paused.
     */
    private volatile long pauseUntil;
    /**
     * Fixed at 15000 by the constructor and passed as the first argument to the sprites that
     * addComponents creates.
     */
    private int timeoutMillis;

    /**
     * One TransparencyMask per Image, shared by every panel; hitTestImage builds a mask once and
     * reuses it afterwards.
     */
    private static final Hashtable imageCache = new Hashtable();

    /**
     * Limits mouse dispatch to sprites whose isInteractive is true.
     */
    private static SpriteFilter hitFilter = new HitFilter();

    public SpritePanel(FrameListener parent, int dw, int dh)
    {
        // Defaults to room for 1000 sprites.
        this(parent, dw, dh, 1000);
    }

    public SpritePanel(FrameListener parent, int dw, int dh, int spriteLimit)
    {
        timeoutMillis = 15000;
        pendingSprites = new Vector();
        pressedSprites = new Vector();
        hoverSprite = null;
        autoScale = true;
        lock = new Object();

        this.parent = parent;
        designWidth = dw;
        designHeight = dh;

        sprites = new BaseComponent[spriteLimit];
        audioQueue = new AudioQueue();
        spritesByName = new Hashtable();

        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);

        actionMappings = new HashMap();

        // With traversal keys disabled, Tab and Shift+Tab arrive as key events here instead of
        // moving focus out of the panel.
        setFocusTraversalKeysEnabled(false);

        imageTracker = new ImageLoadTracker();

        setOpaque(true);
        setBackground(null);
        super.setEditable(true);
        // A blink rate of zero stops the caret's blink timer.
        getCaret().setBlinkRate(0);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e)
            {
                // Alt+F4 closes the enclosing frame
                if(e.isAltDown() && !e.isShiftDown() && !e.isControlDown() && e.getKeyCode() == 115)
                {
                    // Only a Frame ancestor is disposed; under any other top-level container,
                    // Alt+F4 does nothing here.
                    Container owner = GraphicsUtil.getTopLevelContainer(SpritePanel.this);
                    if(owner instanceof Frame)
                        ((Frame)owner).dispose();
                }
            }
        }
);
    }

    public void setClipToBounds(boolean enabled)
    {
        clipToBounds = enabled;
    }

    /**
     * Also stored in background, which paintBackground fills first; null hands the fill over to
     * the gradient colors.
     */
    public void setBackground(Color c)
    {
        background = c;
        super.setBackground(c);
    }

    public void setGradientColors(Color[] colors)
    {
        gradientColors = colors;
    }

    public Dimension getDesignSize()
    {
        return new Dimension(designWidth, designHeight);
    }

    public void setActionListener(ActionListener actionListener)
    {
        listener = actionListener;
    }

    /**
     * Calls the inherited paint without clearing first, so this path draws the text-field layer
     * and not the sprites.
     */
    public void update(Graphics g)
    {
        super.paint(g);
    }

    public void paint(Graphics g)
    {
        // The inherited painting runs first with an empty clip, and then the sprites draw over the
        // panel.
        paintComponentTree(g);
        try
        {
            long paintStarted = System.nanoTime();
            Graphics2D g2 = (Graphics2D)g;
            boolean updateStage = renderSprites(g2);
            // Elapsed nanos feed the static paint counters in GraphicsUtil: the count, the total
            // and the largest single frame.
            long elapsed = System.nanoTime() - paintStarted;
            GraphicsUtil.paintCount++;
            GraphicsUtil.paintNanosTotal += elapsed;
            if(GraphicsUtil.paintNanosMax < elapsed)
                GraphicsUtil.paintNanosMax = elapsed;
            if(GraphicsUtil.showFps)
                drawFps(g, paintStarted);
            // Another frame is requested only when a sprite, the mappings or the context changed.
            // frameRendered receives the paint time in milliseconds; for example, 4,200,000 ns
            // gives 4.2F.
            if(updateStage)
                if(parent == null)
                    repaint();
                else
                    parent.frameRendered(this, (float)(System.nanoTime() - paintStarted) / 1000000F);
        }
        catch(RuntimeException e)
        {
            // The error is reported and then rethrown, so Swing's painting still sees the failure.
            if(parent != null)
                parent.reportError(StringDecoder.decode(12322), e, null);
            throw e;
        }
    }

    // Lets the text field paint itself with an empty clip so nothing of it is drawn
    private final void paintComponentTree(Graphics pG)
    {
        // The clip is restored in finally, so an exception in the inherited paint cannot leave a
        // zero clip for the sprite drawing that follows.
        Shape pOldClip = pG.getClip();
        try
        {
            pG.setClip(0, 0, 0, 0);
            super.paint(pG);
        }
        finally
        {
            pG.setClip(pOldClip);
        }
    }

    /**
     * Plain style (0) at size 10; the family name comes from StringDecoder.
     */
    private Font fpsFont = new Font(StringDecoder.decode(11739), 0, 10);
    /**
     * State of the smoothed frame rate shown by drawFps.
     */
    long lastFrameTime = 0L;
    float fps = 0.0F;

    private final void drawFps(Graphics g, long frameStart)
    {
        // Only gaps under 500,000,000 ns (half a second) feed the average, so the first frame,
        // whose lastFrameTime is 0, and frames after a long gap do not drag the rate toward zero.
        // Example: frames 20,000,000 ns apart give a rate of 50, and from fps 40 the new value is
        // 40*0.85 + 50*0.15 = 41.5.
        if(frameStart - lastFrameTime < 0x1dcd6500L)
        {
            float rate = 1.0E+09F / (float)(frameStart - lastFrameTime);
            fps = fps * 0.85F + rate * 0.15F;
        }
        lastFrameTime = frameStart;
        // Four black copies one pixel around (25,40) and a white copy on top give an outlined
        // number that reads on any background.
        g.setFont(fpsFont);
        g.setColor(Color.black);
        g.drawString((new StringBuffer()).append(fps).toString(), 24, 40);
        g.drawString((new StringBuffer()).append(fps).toString(), 25, 41);
        g.drawString((new StringBuffer()).append(fps).toString(), 25, 39);
        g.drawString((new StringBuffer()).append(fps).toString(), 26, 40);
        g.setColor(Color.white);
        g.drawString((new StringBuffer()).append(fps).toString(), 25, 40);
    }

    public Object getLock()
    {
        return lock;
    }

    private final boolean renderSprites(Graphics2D g2)
    {
        long frameTime = System.nanoTime();
        // Built outside the lock from the current mouse fields and mappings, so the whole frame
        // uses one snapshot of them.
        RenderContext sp = new RenderContext(g2, imageTracker, mouseX, mouseY, mouseDown, frameTime, actionMappings);
        // The visible area is the panel rectangle in panel pixels, set before any scaling.
        if(clipToBounds)
            sp.setVisibleArea(new Rectangle(getSize()));
        // Level 0 is the unscaled base state and level 1 is the scaled state; each sprite starts
        // from level 1 and the frame ends back at level 0.
        sp.save(0);
        boolean updateStage = false;
        synchronized(lock)
        {
            // While paused, the background, sprites and cursor are all skipped, but the change
            // check after the lock still runs.
            if(!isPaused())
            {
                startTime = frameTime;
                try
                {
                    paintBackground(g2);
                    float scale = computeScale();
                    sp.scale(scale, scale);
                    sp.save(1);
                    // Local copies of the array and count. After a removal inside the loop,
                    // spriteCount shrinks but count does not, so the loop reaches vacated null
                    // slots at the end, which the null test skips; i-- revisits the slot that the
                    // next sprite was shifted into.
                    BaseComponent list[] = sprites;
                    int count = spriteCount;
                    for(int i = 0; i < count; i++)
                    {
                        BaseComponent sprite = list[i];
                        if(sprite != null && sprite.isShown())
                        {
                            // A finished sprite, or one whose parent chain is missing or finished,
                            // is removed instead of drawn.
                            if(renderSprite(sp, false, sprite))
                            {
                                removeSprite(sprite);
                                i--;
                            } else
                            {
                                sprite.render(sp);
                                // Any sprite that still animates makes paint ask for the next
                                // frame.
                                updateStage |= sprite.needsRepaint();
                            }
                        }
                        // Runs for every slot, skipped ones included, so each sprite starts from
                        // the same scaled state whatever earlier sprites left behind.
                        sp.restore(1);
                    }
                }
                finally
                {
                    // Runs even when a sprite throws, so getFrameTime falls back to live time, the
                    // context returns to its base state and the image generation still advances.
                    startTime = 0L;
                    sp.restore(0);
                    sp.applyAlpha();
                    imageTracker.advanceGeneration();
                }
                Cursor currentCursor = getCursor();
                // Cursors are compared by reference, so setCursor is called only when the frame
                // picked a different Cursor object.
                if(currentCursor != sp.getCursor())
                    setCursor(sp.getCursor());
            }
        }
        // New mappings from the context replace the map for later frames and force another frame.
        if(sp.hasChanges())
        {
            actionMappings = sp.getChanges();
            updateStage = true;
        }
        if(!updateStage && !sp.isUpdated())
            return false;
        else
            return true;
    }

    /**
     * Clears pauseUntil once it has passed, so later calls return at the first test. Example: with
     * pauseUntil set 200 ms ahead, calls return true for 200 ms, then false from then on.
     */
    private final boolean isPaused()
    {
        if(pauseUntil == 0L)
            return false;
        if(System.currentTimeMillis() >= pauseUntil)
        {
            pauseUntil = 0L;
            return false;
        } else
        {
            return true;
        }
    }

    private final void paintBackground(Graphics2D g)
    {
        // A solid color wins over the gradient; when neither is set, no fill happens here.
        if(background != null)
        {
            Dimension d = getSize();
            g.setColor(background);
            g.fillRect(0, 0, d.width, d.height);
        } else
        if(gradientColors != null && gradientColors.length >= 2)
        {
            Dimension d = getSize();
            DocumentPanel.fillGradientBar(g, d.width, d.height, gradientColors[0], gradientColors[1]);
        }
    }

    // Returns true when the sprite (or the sprite it depends on) should be removed
    private final boolean renderSprite(RenderContext sp, boolean nested, BaseComponent sprite)
    {
        // Walks the parent chain through spritesByName with recursion, preparing the outermost
        // ancestor first and the sprite last, with nested true for ancestors. For C under B under
        // A, the calls run A.prepare, B.prepare, then C.prepare. A missing parent returns true,
        // and the caller then removes only the child. Parent names must not form a cycle, or this
        // recursion does not end.
        String interactiveName = sprite.getParentName();
        if(interactiveName != null)
        {
            BaseComponent interactive = (BaseComponent)spritesByName.get(interactiveName);
            if(interactive == null)
                return true;
            if(renderSprite(sp, true, interactive))
                return true;
        }
        if(sprite.isFinished())
            return true;
        sprite.prepare(sp, nested);
        return false;
    }

    /**
     * Takes the smaller of the two ratios, so the whole design area fits and its aspect ratio is
     * kept. Example: design 800x600 in a 1000x600 panel gives scaleX 1.25 and scaleY 1.0, so the
     * scale is 1.0 and 200 pixels on the right stay outside the scene.
     */
    private final float computeScale()
    {
        float scale = 1.0F;
        if(autoScale)
        {
            Dimension d = getSize();
            float scaleX = (float)d.width / (float)designWidth;
            float scaleY = (float)d.height / (float)designHeight;
            if(scaleY < scaleX)
                return scaleY;
            else
                return scaleX;
        } else
        {
            return scale;
        }
    }

    /**
     * Takes no lock and runs no checks; the sprite appears only after flushPendingSprites inserts
     * it.
     */
    public void addPendingSprite(BaseComponent sprite)
    {
        pendingSprites.add(sprite);
    }

    /**
     * Inserts the batch in queue order without sorting, then sorts once. A parent registered
     * earlier in the same batch already counts, since insertSprite updates the name table for each
     * sprite.
     */
    public void flushPendingSprites()
    {
        synchronized(lock)
        {
            Vector tmp = pendingSprites;
            pendingSprites = new Vector();
            int size = tmp.size();
            for(int i = 0; i < size; i++)
                insertSprite((BaseComponent)tmp.elementAt(i), false);

            sortSprites();
        }
    }

    public void addSprite(BaseComponent sprite)
    {
        insertSprite(sprite, true);
    }

    private final void insertSprite(BaseComponent sprite, boolean repaint)
    {
        // Order matters: the capacity and parent checks come before any state changes, and the
        // name is registered only after the sprite is in the array. A duplicate name replaces the
        // earlier table entry, including an anchor, while both sprites stay in the array.
        synchronized(lock)
        {
            if(spriteCount == sprites.length)
                throw new RuntimeException(StringDecoder.decode(12267) + spriteCount);
            if(sprite.getParentName() != null && !spritesByName.containsKey(sprite.getParentName()))
                throw new RuntimeException(StringDecoder.decode(12287) + sprite.getParentName() + StringDecoder.decode(12305) + sprite.getName() + StringDecoder.decode(12320));
            sprite.setPanel(this);
            sprites[spriteCount++] = sprite;
            // Callers that insert in bulk pass false and sort once afterwards.
            if(repaint)
                sortSprites();
            if(sprite.getName() != null)
                spritesByName.put(sprite.getName(), sprite);
            sprite.onAdded();
            repaint();
        }
    }

    private final void sortSprites()
    {
        // Uses BaseComponent's natural order, so sprites must be Comparable. Arrays.sort is stable
        // for objects, so sprites that rank equal keep their insertion order.
        Arrays.sort(sprites, 0, spriteCount);
    }

    public BaseComponent getSprite(String name)
    {
        return (BaseComponent)spritesByName.get(name);
    }

    public void removeSprite(BaseComponent sprite)
    {
        // The name entry goes first, even for a sprite that is not in the array, such as an
        // anchor. setPanel(null) and detachListeners run whether or not the sprite was found.
        synchronized(lock)
        {
            if(sprite.getName() != null)
                spritesByName.remove(sprite.getName());
            for(int i = 0; i < spriteCount; i++)
            {
                if(sprites[i] != sprite)
                    continue;
                // Shifts the tail left by one. Example: with a count of 4, removing index 1 copies
                // indexes 2 and 3 down to 1 and 2, nulls slot 3 and leaves a count of 3; removing
                // the last index copies nothing.
                if(i < spriteCount - 1)
                    System.arraycopy(sprites, i + 1, sprites, i, spriteCount - 1 - i);
                sprites[spriteCount - 1] = null;
                spriteCount--;
                break;
            }

            sprite.setPanel(null);
            sprite.detachListeners();
        }
    }

    public void removeSpriteByName(String name)
    {
        // An unknown name does nothing.
        BaseComponent sprite = getSprite(name);
        if(sprite != null)
            removeSprite(sprite);
    }

    public void addNamedSprite(String name)
    {
        putNamedSprite(name, null);
    }

    public void putNamedSprite(String name, String value)
    {
        // Creates a LabelSprite anchor that lives only in the name table and is never drawn; drawn
        // sprites can name it as their parent. value becomes the anchor's own parent, so anchors
        // can chain. Any entry under the same name is replaced, without the lock.
        BaseComponent sprite = new LabelSprite(name);
        sprite.setParentName(value);
        sprite.setPanel(this);
        spritesByName.put(name, sprite);
    }

    public void removeNamedSprite(String name)
    {
        removeSpriteByName(name);
    }

    public void removeSpritesNamed(String name)
    {
        synchronized(lock)
        {
            // Removes every array sprite whose parent name equals name; the anchor of that name
            // stays in the table.
            for(int i = 0; i < spriteCount; i++)
            {
                String spriteName = sprites[i].getParentName();
                if(spriteName == null || !spriteName.equals(name))
                    continue;
                removeSprite(sprites[i]);
                // removeSprite shifted the next sprite into slot i, so the same index is checked
                // again.
                i--;
            }

        }
    }

    public void removeAll()
    {
        // Overrides Container.removeAll, so on this panel it clears sprites rather than Swing
        // children. Unlike release, it does not call setPanel(null) or detachListeners on the
        // sprites it drops.
        synchronized(lock)
        {
            for(int i = 0; i < sprites.length; i++)
            {
                sprites[i] = null;
                spriteCount = 0;
            }

            spritesByName.clear();
            focusSprite = null; // the keys go to the next text field added, as after release
        }
    }

    public boolean isFocusTraversable()
    {
        return true;
    }

    public void mouseClicked(MouseEvent e)
    {
        // the click goes to the sprite under it, as the press and the release do (a slider steps on a click)
        Vector v = spritesMatching(e.getX(), e.getY(), hitFilter);
        if(v != null && v.size() > 0)
            ((BaseComponent)v.get(0)).handleMouseEvent(e);
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
        // Moves the stored pointer far outside the scene; no exited event goes to hoverSprite
        // here.
        clearMousePosition();
    }

    public void mousePressed(MouseEvent e)
    {
        mouseDown = true;
        // Only the topmost match receives the press; the full list is kept for the release.
        pressedSprites = spritesMatching(e.getX(), e.getY(), hitFilter);
        if(pressedSprites != null && pressedSprites.size() > 0)
            ((BaseComponent)pressedSprites.get(0)).handleMouseEvent(e);
        repaint();
    }

    public void mouseReleased(MouseEvent e)
    {
        mouseDown = false;
        Vector clickSprites = spritesMatching(e.getX(), e.getY(), hitFilter);
        if(clickSprites != null && clickSprites.size() > 0)
        {
            if(listener != null)
            {
                // Setting i to the size ends the loop after the first match, so at most one action
                // fires, for the topmost sprite under the release point that was also pressed.
                // Example: pressing on A and releasing on B fires nothing, since A is not under
                // the release point, and B still receives the release event.
                for(int i = 0; i < clickSprites.size(); i++)
                {
                    BaseComponent interactive = (BaseComponent)clickSprites.get(i);
                    if(pressedSprites.contains(interactive))
                    {
                        i = clickSprites.size();
                        Object action = interactive.getAction();
                        if(action != null)
                        {
                            ActionEvent ae = new ActionEvent(interactive, 0, action.toString(), e.getWhen(), e.getModifiers());
                            listener.actionPerformed(ae);
                        }
                    }
                }

            }
            ((BaseComponent)clickSprites.get(0)).handleMouseEvent(e);
        }
        // The vector came from spritesMatching, which builds a new one on each call, so emptying
        // it affects no other list.
        pressedSprites.removeAllElements();
        repaint();
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
        Vector v = spritesMatching(e.getX(), e.getY(), hitFilter);
        if(v != null && v.size() > 0)
            ((BaseComponent)v.get(0)).handleMouseEvent(e);
    }

    public void mouseDragged(MouseEvent e)
    {
        // mouseDown is set only by a press on this panel, so drags that began elsewhere are
        // ignored.
        if(mouseDown)
            dispatchMouse(e);
    }

    public void mouseMoved(MouseEvent e)
    {
        dispatchMouse(e);
    }

    private final void dispatchMouse(MouseEvent e)
    {
        // During a drag with pressed sprites, the first pressed sprite keeps receiving events even
        // after the pointer leaves it; otherwise the topmost interactive sprite under the pointer
        // does.
        Vector best = pressedSprites;
        if(!mouseDown || pressedSprites == null || pressedSprites.size() == 0)
            best = spritesMatching(e.getX(), e.getY(), hitFilter);
        if(best != null && best.size() > 0)
        {
            BaseComponent sprite = (BaseComponent)best.get(0);
            if(hoverSprite != null && hoverSprite != sprite)
            {
                // Event id 505 is MouseEvent.MOUSE_EXITED; the old hover sprite is told it was
                // left before the new one gets the event.
                MouseEvent exitEvent = new MouseEvent((Component)e.getSource(), 505, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
                hoverSprite.handleMouseEvent(exitEvent);
                hoverSprite = null;
            }
            sprite.handleMouseEvent(e);
            if(hoverSprite == null)
            {
                // Event id 504 is MouseEvent.MOUSE_ENTERED; it reaches the new sprite after that
                // sprite has already received the move or drag event.
                sprite.handleMouseEvent(new MouseEvent((Component)e.getSource(), 504, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
                hoverSprite = sprite;
            }
        } else
        if(hoverSprite != null)
        {
            MouseEvent exitEvent = new MouseEvent((Component)e.getSource(), 505, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
            hoverSprite.handleMouseEvent(exitEvent);
            hoverSprite = null;
        }
        updateMousePosition(e);
    }

    public Vector spritesAt(int x, int y)
    {
        // No filter, so non-interactive sprites are included as well.
        return spritesMatching(x, y, null);
    }

    public Vector spritesMatching(int x, int y, SpriteFilter filter)
    {
        Vector v = new Vector();
        synchronized(lock)
        {
            // Scans from the last slot down, so the result is topmost first; it always returns a
            // new, possibly empty Vector.
            for(int i = spriteCount - 1; i >= 0; i--)
            {
                BaseComponent sprite = sprites[i];
                if((filter == null || filter.accept(sprite)) && sprite.contains(x, y))
                    v.add(sprite);
            }

        }
        return v;
    }

    public Vector clickableSpritesAt(int x, int y)
    {
        Vector v = new Vector();
        synchronized(lock)
        {
            for(int i = spriteCount - 1; i >= 0; i--)
            {
                BaseComponent sprite = sprites[i];
                // Matches sprites that have a non-null action, instead of those whose
                // isInteractive is true.
                if(sprite.getAction() != null && sprite.contains(x, y))
                    v.add(sprite);
            }

        }
        return v;
    }

    public Vector spritesAtSorted(int x, int y)
    {
        // A null target matches only sprites whose action is null, so this returns the sprites
        // without an action, sorted by distance.
        return spritesAtSortedBy(x, y, null);
    }

    public Vector spritesAtSortedBy(int x, int y, Object action)
    {
        Vector v = spritesMatching(x, y, new TargetFilter(action));
        if(v.size() > 1)
        {
            // Sorting happens only for more than one match; Collections.sort is stable, so ties
            // keep their topmost-first order.
            DistanceComparator dc = new DistanceComparator(x, y);
            Collections.sort(v, dc);
        }
        return v;
    }

    private final void updateMousePosition(MouseEvent e)
    {
        mouseX = e.getX();
        mouseY = e.getY();
        repaint();
    }

    private final void clearMousePosition()
    {
        // Integer.MIN_VALUE in both coordinates places the pointer far outside any sprite.
        mouseX = 0x80000000;
        mouseY = 0x80000000;
        repaint();
    }

    public TextHandle addTextField(int pNumRows, String pName, String pText, int pTextSize, int pWidth, int pHeight, Tween pLocalTween, boolean pClaimFocus)
    {
        FocusTarget textField = new FocusTarget(pText, this);
        textField.setFont(DocumentPanel.getStyledFont(false, false, pTextSize));
        // The field is wrapped in an EmbeddedComponent sprite with the text cursor (predefined
        // cursor 2, Cursor.TEXT_CURSOR).
        EmbeddedComponent embedded = new EmbeddedComponent(pNumRows, this, pName, pWidth, pHeight, textField);
        embedded.setTween(pLocalTween);
        embedded.setCursor(Cursor.getPredefinedCursor(2));
        addSprite(embedded);
        // The first field added takes focus; later ones take it only with pClaimFocus.
        if(focusSprite == null || pClaimFocus)
            setFocusSprite(embedded);
        return textField;
    }

    public void setFocusSprite(BaseComponent e)
    {
        // A non-focusable sprite leaves focusSprite unchanged, but the panel still requests
        // keyboard focus. The old holder gets onFocusLost before the new one gets onFocusGained;
        // passing the current holder calls both on it.
        if(e.isFocusable())
        {
            if(focusSprite != null)
                focusSprite.onFocusLost();
            focusSprite = e;
            e.onFocusGained();
        }
        requestFocus();
    }

    /** The sprite that has the keyboard focus (ClipboardShortcuts looks into it). */
    public BaseComponent getContent()
    {
        return focusSprite;
    }

    public boolean canTakeFocus(BaseComponent focusTarget)
    {
        // True when nothing holds focus or when focusTarget already holds it.
        if(focusSprite != null && focusSprite != focusTarget)
            return false;
        else
            return true;
    }

    public void loadState(Hashtable mappings)
    {
        // Walks the whole array length without the lock, skipping empty slots; anchors that exist
        // only in the name table are not visited.
        for(int i = 0; i < sprites.length; i++)
        {
            BaseComponent sprite = sprites[i];
            if(sprite != null && (sprite instanceof Mappable))
                ((Mappable)sprite).loadState(mappings);
        }

    }

    public void playSound(AudioClip sound, long delay, String interactiveOnComplete)
    {
        // delay is in milliseconds and becomes a nanoTime deadline; for example, 250 gives now
        // plus 250,000,000 ns.
        audioQueue.enqueue(new Sound(sound, System.nanoTime() + delay * 1000000L, interactiveOnComplete));
    }

    public void playSoundWith(AudioClip sound, long delay, String nameOnComplete, Interactive condition)
    {
        // Without a condition the sound is queued unconditionally.
        if(condition == null)
            playSound(sound, delay, nameOnComplete);
        else
            audioQueue.enqueue(new ConditionalSound(sound, System.nanoTime() + delay * 1000000L, nameOnComplete, condition));
    }

    public void flushAudio()
    {
        audioQueue.flush();
    }

    // Removes every sprite and anchor and drops the sounds not played yet; called when the window closes
    public void release()
    {
        synchronized(lock)
        {
            // Removing from the top slot down means removeSprite never has to shift elements; each
            // sprite still gets setPanel(null) and detachListeners.
            while(spriteCount > 0)
                removeSprite(sprites[spriteCount - 1]);
            spritesByName.clear();
            focusSprite = null;
        }
        // Runs outside the lock, after the sprites are gone.
        flushAudio();
    }

    public static boolean hitTestImage(ImageSource source, Point2D coord)
    {
        // A null source counts as a hit; otherwise a point is a hit wherever the cached mask is
        // not transparent.
        if(source == null)
            return true;
        Image image = source.getImage();
        TransparencyMask mask = (TransparencyMask)imageCache.get(image);
        if(mask == null)
        {
            mask = new TransparencyMask(image);
            imageCache.put(image, mask);
        }
        return !mask.isTransparent(coord);
    }

    public void setFixedSize(int width, int height)
    {
        // Minimum, maximum and preferred sizes are all set to the same value; the design size is
        // unchanged, so auto-scaling still applies inside.
        setMaximumSize(new Dimension(width, height));
        setMinimumSize(new Dimension(width, height));
        setPreferredSize(new Dimension(width, height));
    }

    public void setAutoScale(boolean scale)
    {
        autoScale = scale;
    }

    public FrameListener getOwner()
    {
        return parent;
    }

    public long getFrameTime()
    {
        // The volatile field is read once, so the zero test and the returned value cannot see two
        // different writes.
        long localStartTime = startTime;
        return localStartTime == 0L ? System.nanoTime() : localStartTime;
    }

    public void arrangeSprites(List sprites, int x, int y, int dir, int gap)
    {
        arrangeSpritesSpaced(sprites, x, y, dir, gap, 0, false);
    }

    public void arrangeSpritesSpaced(List sprites, int x, int y, int dir, int gap, int timeMillis, boolean centerBased)
    {
        // Directions are 0 right, 1 left, 2 up (decreasing y) and 3 down; any other value leaves
        // every offset at 0, so all sprites stack at (x,y). Each step is half the previous
        // sprite's size, plus gap, plus half of this one's, with ceil and floor splitting odd
        // sizes, so the positions act as centres. centerBased steps by gap alone.
        int offsetX = 0;
        int offsetY = 0;
        BaseComponent lastS = null;
        for(int i = 0; i < sprites.size(); i++)
        {
            BaseComponent s = (BaseComponent)sprites.get(i);
            // Example for direction 0 with widths 31 then 20 and a gap of 4: the second offset is
            // ceil(15.5) + 4 + floor(10.0) = 16 + 4 + 10 = 30; the first sprite always sits at
            // (x,y).
            if(dir == 0)
                offsetX += (int)(lastS == null ? 0.0D : (centerBased ? 0.0D : Math.ceil((double)lastS.getWidth() / 2D)) + (double)gap + (centerBased ? 0.0D : Math.floor((double)s.getWidth() / 2D)));
            else
            if(dir == 1)
                offsetX -= (int)(lastS == null ? 0.0D : (centerBased ? 0.0D : Math.floor((double)lastS.getWidth() / 2D)) + (double)gap + (centerBased ? 0.0D : Math.ceil((double)s.getWidth() / 2D)));
            else
            if(dir == 2)
                offsetY -= (int)(lastS == null ? 0.0D : (centerBased ? 0.0D : Math.floor((double)lastS.getHeight() / 2D)) + (double)gap + (centerBased ? 0.0D : Math.ceil((double)s.getHeight() / 2D)));
            else
            if(dir == 3)
                offsetY += (int)(lastS == null ? 0.0D : (centerBased ? 0.0D : Math.ceil((double)lastS.getHeight() / 2D)) + (double)gap + (centerBased ? 0.0D : Math.floor((double)s.getHeight() / 2D)));
            // Every sprite gets a new Tween built from timeMillis and its computed point,
            // replacing any earlier one.
            s.setTween(new Tween(timeMillis, x + offsetX, y + offsetY, 1.0F, 0.0F, (byte) -1, false));
            lastS = s;
        }

    }

    public void addComponents(Component components[])
    {
        for(int i = 0; i < components.length; i++)
        {
            Component c = components[i];
            c.setVisible(true);
            Rectangle bounds = c.getBounds();
            // The name is the decoded prefix plus the identity hash, so removeComponents can
            // rebuild the same name from the same component object.
            String name = StringDecoder.decode(12170) + System.identityHashCode(components[i]);
            BaseComponent sprite;
            if(c instanceof DocumentPanel)
            {
                // A DocumentPanel gets a ScrollPane sprite and is refreshed at once; any other
                // component is wrapped in an EmbeddedComponent.
                sprite = new ScrollPane(timeoutMillis, getOwner(), this, name, bounds.width, bounds.height, (DocumentPanel)c);
                ((ScrollPane)sprite).refreshView();
            } else
            {
                sprite = new EmbeddedComponent(timeoutMillis, this, name, bounds.width, bounds.height, c);
                // The component moves to the origin, since the sprite's Tween now positions it.
                c.setBounds(0, 0, bounds.width, bounds.height);
            }
            // Placed at the centre of the old bounds; for example, bounds (100, 50, 200, 80) give
            // the point (200, 90).
            sprite.setTween(new Tween(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2));
            addSprite(sprite);
        }

    }

    public Dimension getDesignDimension()
    {
        return new Dimension(designWidth, designHeight);
    }

    public Container getContainer()
    {
        return this;
    }

    public CursorProvider getCursorState()
    {
        return cursorState;
    }

    public void removeComponents(Component components[])
    {
        // Names that match no sprite are ignored.
        for(int i = 0; i < components.length; i++)
            removeSpriteByName(StringDecoder.decode(12170) + System.identityHashCode(components[i]));

        repaint();
    }

    // Tracks which images were used in the current frame; each frame starts a new generation
    class ImageLoadTracker
        implements ImageObserver
    {

        /**
         * Maps an image to the generation it was last marked in. markPending records images under
         * nextGeneration, and advanceGeneration swaps the two maps, so images marked during a
         * frame become the loaded set once that frame ends.
         */
        private volatile Map loadedGenerations;
        private volatile Map pendingGenerations;
        private Integer currentGeneration;
        private Integer nextGeneration;

        public void markPending(Image image)
        {
            pendingGenerations.put(image, nextGeneration);
            loadedGenerations.put(image, nextGeneration);
        }

        public void advanceGeneration()
        {
            Map old = loadedGenerations;
            loadedGenerations = pendingGenerations;
            discardGenerations(old);
            pendingGenerations = old;
            currentGeneration = nextGeneration;
            // Example: after the constructor, current is 1 and next is 2; one advance makes them 2
            // and 3.
            nextGeneration = new Integer(currentGeneration.intValue() + 1);
        }

        private final void discardGenerations(Map pImageIds)
        {
        }

        public boolean imageUpdate(Image img, int info, int x, int y, int w, int h)
        {
            // 0xc0 combines ImageObserver.ERROR and ABORT; either one stops further updates for
            // the image.
            if((info & 0xc0) != 0)
                return false;
            ((JComponent)SpritePanel.this).repaint();
            Integer generation = (Integer)loadedGenerations.get(img);
            // Updates continue only for images recorded at the current generation or later,
            // meaning images marked for a recent frame. Example: recorded 5 with current 5 keeps
            // notifying; recorded 3 with current 5 stops it. The repaint above happens in both
            // cases.
            if(generation == null || generation.intValue() < currentGeneration.intValue())
                return false;
            else
                return true;
        }


        ImageLoadTracker()
        {
            loadedGenerations = Collections.synchronizedMap(new HashMap());
            pendingGenerations = Collections.synchronizedMap(new HashMap());
            currentGeneration = new Integer(1);
            nextGeneration = new Integer(2);
        }
    }

    private static class HitFilter
        implements SpriteFilter
    {

        /**
         * Anything that is not a BaseComponent is rejected.
         */
        public boolean accept(Object o)
        {
            if(o instanceof BaseComponent)
                return ((BaseComponent)o).isInteractive();
            else
                return false;
        }

        private HitFilter()
        {
        }

    }

    private static class TargetFilter
        implements SpriteFilter
    {

        private final Object target;

        public boolean accept(Object o)
        {
            if(o instanceof BaseComponent)
            {
                BaseComponent sprite = (BaseComponent)o;
                // The same object or an equal action matches; a null target matches only sprites
                // whose action is null.
                if(sprite.getAction() == target)
                    return true;
                if(target != null)
                    return target.equals(sprite.getAction());
            }
            return false;
        }

        public TargetFilter(Object target)
        {
            this.target = target;
        }
    }

    // the names 009's page window (NavigationFrame) calls the members by

    public void setDebug(boolean debug) { GraphicsUtil.showFps = debug; }
    /**
     * Turns auto-scaling on or off.
     */
    public void setAutoScroll(boolean scale) { setAutoScale(scale); }
    /**
     * Fixes the Swing size only; the design size and the scaling are unchanged.
     */
    public void setViewSize(int width, int height) { setFixedSize(width, height); }
    public void setBackgroundGradient(Color[] colors) { setGradientColors(colors); }
    public void setActionHandler(ActionListener listener) { setActionListener(listener); }
    public BaseComponent findElement(String name) { return getSprite(name); }
    public void addElement(BaseComponent sprite) { addSprite(sprite); }
    public void removeElement(BaseComponent sprite) { removeSprite(sprite); }
    public void layoutRow(List sprites, int x, int y, int dir, int gap) { arrangeSprites(sprites, x, y, dir, gap); }

    // the names the game windows (004 BaseGameFrame, 007) use

    public BaseComponent findSprite(String name)
    {
        // Returns null for an unknown name, as do the other lookups that forward to getSprite.
        return getSprite(name);
    }

    public void playSound(AudioClip sound, long delay, String nameOnComplete, Interactive condition)
    {
        playSoundWith(sound, delay, nameOnComplete, condition);
    }

    public Vector viewsAt(int x, int y)
    {
        // All sprites under the point, topmost first, interactive or not.
        return spritesAt(x, y);
    }

    // the names TelvoTia's screens (010) call the members by

    public BaseComponent findComponent(String name) { return getSprite(name); }

    public BaseComponent getComponent(String name) { return getSprite(name); }

    public void addComponent(BaseComponent sprite) { addSprite(sprite); }

    public void add(BaseComponent sprite) { addSprite(sprite); }

    public void queueComponent(BaseComponent sprite) { addPendingSprite(sprite); }

    public void flushQueue() { flushPendingSprites(); }

    public void removeComponent(BaseComponent sprite) { removeSprite(sprite); }

    public void removeByName(String name) { removeSpriteByName(name); }

    public void removeChild(String name) { removeSpriteByName(name); }

    public void addLayer(String name) { addNamedSprite(name); }

    public void addGroup(String name) { addNamedSprite(name); }

    public void createLayer(String name) { addNamedSprite(name); }

    /**
     * Creates an anchor whose own parent is parent, so removing parent's children through setTitle
     * also reaches this group.
     */
    public void addGroup(String name, String parent) { putNamedSprite(name, parent); }

    public void addChild(String name, String parent) { putNamedSprite(name, parent); }

    public void createSubLayer(String name, String parent) { putNamedSprite(name, parent); }

    public void removeLayer(String name) { removeNamedSprite(name); }

    /**
     * Removes the drawn children of the anchor; the anchor itself stays.
     */
    public void clearLayer(String name) { removeSpritesNamed(name); }

    public void setListener(ActionListener listener) { setActionListener(listener); }

    /**
     * Only one listener is held, so this and the other listener setters replace the previous one
     * rather than adding to it.
     */
    public void addActionListener(ActionListener listener) { setActionListener(listener); }

    public Vector pick(int x, int y) { return spritesAt(x, y); }

    /**
     * Returns the same topmost-first list as pick.
     */
    public Vector pickLast(int x, int y) { return spritesAt(x, y); }

    /**
     * Only sprites whose action equals action, nearest to the point first.
     */
    public Vector componentsAt(int x, int y, String action) { return spritesAtSortedBy(x, y, action); }

    public TextHandle addTextInput(int rows, String name, String text, int size, int width, int height, Tween at, boolean focus) { return addTextField(rows, name, text, size, width, height, at, focus); }

    public TextHandle createTextInput(int rows, String name, String text, int size, int width, int height, Tween at, boolean focus) { return addTextField(rows, name, text, size, width, height, at, focus); }

    public void arrange(List sprites, int x, int y, int dir, int gap) { arrangeSprites(sprites, x, y, dir, gap); }

    public void addGrid(List sprites, int x, int y, int dir, int gap, int timeMillis, boolean centerBased) { arrangeSpritesSpaced(sprites, x, y, dir, gap, timeMillis, centerBased); }

    public void setAnimating(boolean clip) { setClipToBounds(clip); }

    /** Takes the sprites of a group and of the groups in it off the panel (the board when the statistics come). */
    public void setTitle(String group)
    {
        // Names of anchors whose parent is group are collected under the lock, and then each is
        // handled recursively outside it, so the innermost groups lose their sprites before
        // group's own sprites are removed. The anchors themselves stay in the name table, and
        // anchor parents must not form a cycle.
        Vector inner = new Vector();
        synchronized(lock)
        {
            for(java.util.Iterator i = spritesByName.values().iterator(); i.hasNext();)
            {
                BaseComponent sprite = (BaseComponent)i.next();
                if(sprite instanceof LabelSprite && group.equals(sprite.getParentName()))
                    inner.add(sprite.getName());
            }
        }
        for(int i = 0; i < inner.size(); i++)
            setTitle((String)inner.get(i));
        removeSpritesNamed(group);
    }

    /**
     * Removes the sprite registered under name, if any.
     */
    public void addMessage(String name) { removeSpriteByName(name); }

    // the names the poker window (011 BetPanel) uses

    public FocusTarget createInputField(int rows, String name, String text, int size, int width, int height, Tween at, boolean focus) { return (FocusTarget) addTextField(rows, name, text, size, width, height, at, focus); }

    public void addListener(ActionListener listener) { setActionListener(listener); }

    // the names 009's splash frame (ResourceFrame) and 001's AspectRatioResizer use: a resized frame scales the
    // sprites to the panel and draws only those within it; a tick of the frame draws the next picture

    public void setResizeMode(boolean clip) { setClipToBounds(clip); }

    public void setScaled(boolean scale) { setAutoScale(scale); }

    /**
     * time is ignored; only a repaint is scheduled.
     */
    public void advance(long time) { repaint(); }

    /**
     * The design width, not the current panel width.
     */
    public int getVirtualWidth() { return getDesignSize().width; }

    public int getVirtualHeight() { return getDesignSize().height; }

    public Dimension getVirtualSize() { return getDesignSize(); }
}
