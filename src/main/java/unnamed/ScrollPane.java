/*
 * Shows a DocumentPanel as a sprite in a SpritePanel. paint draws the panel's canvas into the
 * render context, resizing it to the current transform scale. Mouse input from the host is
 * translated onto the canvas and handed to the panel, with the wheel going through a
 * WheelKeyAdapter, and all of it is dropped while enabled is false. The pane listens to the
 * panel's property changes to start a Tween centred on a reported rectangle. After a paint in
 * which the panel reports new drawing, it fires changeListener, which registerWith points at a
 * host repaint, while most other public methods pass settings straight to the panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ScrollPane extends BaseComponent implements MouseListener, MouseMotionListener, MouseWheelListener, PropertyChangeListener, Mappable {
    private int fieldWidth;
    private int fieldHeight;
    private final DocumentPanel view;
    private final SpritePanel host;
    private final WheelKeyAdapter wheelHandler;
    /**
     * Nothing in this class assigns fixedSize, so it stays false and paint always takes the
     * scaling path.
     */
    private boolean fixedSize;
    /**
     * Set by a press that lands on the canvas and cleared by any release; mouseDragged passes it
     * on so a drag started here keeps reaching the view.
     */
    private boolean pressed;
    /**
     * Extra room in pixels that the clip gets on each side of the canvas; see paint.
     */
    private int clipPaddingX = 0;
    private int clipPaddingY = 0;
    /**
     * A Label used only as the canvas's parent component; paint copies its cursor to the render
     * context while the pointer hovers the sprite.
     */
    private Label cursorSource;
    /**
     * Gates every mouse and wheel handler below and is the answer of isInteractive.
     */
    private boolean enabled = true;

    public ScrollPane(int i, FrameListener listener, SpritePanel host, String name, int w, int h) {
        // The listener must be an AppController or this cast throws ClassCastException. The line
        // height and font are set only for a panel created here; a panel passed to the other
        // constructor keeps its own.
        this(i, listener, host, name, w, h, new DocumentPanel((AppController) listener, 200, 2000, true, true, true));
        this.view.lineHeight = 12;
        this.view.font = DocumentPanel.getStyledFont(false, false, 3);
    }

    public ScrollPane(int i, FrameListener listener, SpritePanel host, String name, int w, int h, DocumentPanel view2) {
        super(i, name);
        this.host = host;
        this.fieldWidth = w;
        this.fieldHeight = h;
        this.view = view2;
        this.cursorSource = new Label();
        this.view.setLinkStyle(true, false);
        this.view.canvas.setFocusComponent(host);
        this.view.canvas.setEventComponent(host);
        this.view.canvas.setParentComponent(cursorSource);
        // The panel, its canvas and their bounds all start at the origin at design size.
        this.view.setFixedSize(w, h);
        this.view.setBounds(0, 0, w, h);
        this.view.canvas.setBounds(0, 0, w, h);
        this.wheelHandler = new WheelKeyAdapter(view2);
        // Registered on the panel's change support so propertyChange receives its events;
        // detachListeners removes it again.
        view2.changeSupport.addPropertyChangeListener(this);
    }

    public void refreshView() {
        this.view.setLinkStyle(true, true);
    }

    /**
     * The wheel step is handed to the panel's setVisibleRows.
     */
    public void setWheelStep(int i) {
        this.view.setVisibleRows(i);
    }

    protected void paint(RenderContext rc) {
        Graphics2D g = rc.getGraphics();
        Shape oldClip = g.getClip();
        AffineTransform transform = rc.getTransform();

        int width = fieldWidth;
        int height = fieldHeight;
        double scaleX = transform.getScaleX();
        double scaleY = transform.getScaleY();
        // Scaling works as in EmbeddedComponent: a 300×200 field at scale 0.5 becomes a 150×100
        // canvas, drawn under g scaled by 2.
        if (!fixedSize) {
            int x = 0;
            int y = 0;
            if (transform != null) {
                x = (int) transform.getTranslateX();
                y = (int) transform.getTranslateY();
            }
            width = (int) (fieldWidth * scaleX);
            height = (int) (fieldHeight * scaleY);
            Rectangle bounds = view.canvas.getBounds();
            // A new size resets the canvas bounds and calls setAllActive(true) on it; with the
            // size unchanged, only the panel's location is updated.
            if (bounds.width != width || bounds.height != height) {
                view.canvas.setBounds(x, y, width, height);
                view.canvas.setAllActive(true);
            } else {
                view.setLocation(x, y);
            }
            g.scale(1.0 / scaleX, 1.0 / scaleY);
        }
        try {
            // With padding 4 and width 100 the clip runs from x -4 to 104, a width of 108, so the
            // canvas may draw that far beyond its box.
            g.setClip(0 - clipPaddingX, 0 - clipPaddingY, width + 2 * clipPaddingX, height + 2 * clipPaddingY);
            view.canvas.paint(g);
        } finally {
            if (!fixedSize) {
                g.scale(scaleX, scaleY);
            }
            g.setClip(oldClip);
            // This runs in finally, so it is checked even if painting throws. The drawn flag is
            // cleared and the listener fired only when a listener is set; without one, the flag
            // stays set until registerWith installs one.
            if (view.isDrawn()) {
                if (changeListener != null) {
                    view.setDrawn(false);
                    changeListener.stateChanged(new ChangeEvent(this));
                    view.canvas.setAllDrawing(false);
                }
            }
        }
        if (isHovered(rc)) {
            rc.setCursor(cursorSource.getCursor());
        }
    }

    public int getHeight() {
        return fieldHeight;
    }

    public int getWidth() {
        return fieldWidth;
    }

    public void setText(String text) {
        view.showMessage(text, true, true);
    }

    /**
     * All translation targets the panel's canvas, the component whose bounds paint keeps in step
     * with the sprite.
     */
    private final MouseEvent translateMouse(MouseEvent origEvent) {
        return translateEvent(view.canvas, origEvent);
    }

    private final MouseEvent translateDrag(MouseEvent origEvent, boolean pressed) {
        return translateDragEvent(view.canvas, origEvent, pressed);
    }

    private final MouseWheelEvent translateWheel(MouseWheelEvent origEvent) {
        return translateWheelEvent(view.canvas, origEvent);
    }

    public void mouseClicked(MouseEvent e) {
        if (!enabled)
            return;
        e = translateMouse(e);
        if (e != null) {
            view.mouseClicked(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
        if (!enabled)
            return;
        e = translateMouse(e);
        if (e != null) {
            view.mouseEntered(e);
        }
    }

    public void mouseExited(MouseEvent e) {
        if (!enabled)
            return;
        e = translateDrag(e, true); // the mouse has left the sprite: the view hears it wherever it is
        if (e != null) {
            view.mouseExited(e);
        }
    }

    public void mousePressed(MouseEvent e) {
        if (!enabled)
            return;
        // pressed is set only when the press translates onto the canvas.
        e = translateMouse(e);
        if (e != null) {
            pressed = true;
            view.mousePressed(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (!enabled)
            return;
        // Cleared before translating, so a release away from the sprite still ends the drag even
        // though the view does not receive that release.
        pressed = false;
        e = translateMouse(e);
        if (e != null) {
            view.mouseReleased(e);
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (!enabled)
            return;
        e = translateDrag(e, pressed);
        if (e != null) {
            view.mouseDragged(e);
        }
    }

    public void mouseMoved(MouseEvent e) {
        if (!enabled)
            return;
        e = translateMouse(e);
        if (e != null) {
            view.mouseMoved(e);
        }
    }

    public void detachListeners() {
        host.removeMouseListener(this);
        host.removeMouseMotionListener(this);
        view.changeSupport.removePropertyChangeListener(this);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        if (!enabled)
            return;
        e = translateWheel(e);
        if (e != null) {
            // Wheel events go to the WheelKeyAdapter built around the panel, not to the panel's
            // mouse methods.
            wheelHandler.mouseWheelMoved(e);
        }
    }

    public void setEditable(boolean b) {
        view.setInteractive(b);
    }

    /**
     * The panel holds one host callback; removeModelListener clears it whatever listener is
     * passed.
     */
    public void addModelListener(LayoutHost listener) {
        view.setHostCallbacks(listener);
    }

    public void resetLayout() {
        view.clearContent();
    }

    /**
     * Throws ClassCastException if the panel's controller component is not an AWT Scrollbar.
     */
    public Scrollbar getScrollbar() {
        return (Scrollbar) view.controller.getComponent();
    }

    public void setFont2(Font font) {
        view.setFont(font);
    }

    public void setTextColor(Color c) {
        view.setBaseColor(c);
    }

    /**
     * Only events from this pane's own panel count. For the one property name looked up in
     * StringTable, the new value must be a Rectangle, and its centre becomes the Tween target: a
     * rectangle at (10, 20) sized 100×40 gives (60, 40), with integer halves, so a width of 101
     * also adds 50.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() != view)
            return;
        if (StringTable.get(12253).equals(evt.getPropertyName())) {
            Rectangle rect = (Rectangle) evt.getNewValue();
            int x = rect.x + rect.width / 2;
            int y = rect.y + rect.height / 2;
            setTween(new Tween(x, y));
        }
    }

    public void removeModelListener(LayoutHost listener) {
        view.setHostCallbacks(null);
    }

    public void setCursorColor(Color cursorColor) {
        view.cursorColor = cursorColor;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        view.setActive(scrollEnabled);
    }

    public void setClipPadding(int paddingX, int paddingY) {
        this.clipPaddingX = paddingX;
        this.clipPaddingY = paddingY;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void repaintView() {
        view.canvas.repaintView();
    }

    public DocumentPanel getView() {
        return view;
    }

    public void loadState(Hashtable table) {
        // view is final and set in the constructor, so this check matters only if a null panel was
        // passed in.
        if (view != null) {
            view.setLookup(table);
        }
    }

    public boolean isInteractive() {
        return enabled;
    }

    /**
     * The translated event is posted on the AWT system event queue and dispatched later on the
     * event thread; a null translation posts nothing.
     */
    public void postEvent2(MouseEvent e) {
        MouseEvent evt2 = translateMouse(e);
        if (evt2 != null) {
            Component c = (Component) evt2.getSource();

            try {
                Method m = eventClass().getDeclaredMethod(StringTable.get(12222), parameterClass());
                m.setAccessible(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(evt2);
        }
    }

    static Class eventClassCache;
    static Class parameterClassCache;

    /**
     * Loads the class named by a StringTable entry on the first call and caches it in a static
     * field; a missing class surfaces as NoClassDefFoundError instead of a checked exception.
     */
    static Class parameterClass() {
        if (parameterClassCache == null) {
            try {
                parameterClassCache = Class.forName(StringTable.get(12235));
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return parameterClassCache;
    }

    /**
     * Same lazy load and cache as parameterClass, for another StringTable entry.
     */
    static Class eventClass() {
        if (eventClassCache == null) {
            try {
                eventClassCache = Class.forName(StringTable.get(6123));
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return eventClassCache;
    }
    /** Hands a click on the text (not on a link) to the game window that shows the view, or to none. */
    public void setEventSink(final EventSink sink) {
        // A null sink clears the handler rather than wrapping null.
        setActionHandler(sink == null ? null : new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sink.handleAction(e);
            }
        });
    }

    // the names 009's page window (NavigationFrame) calls the members by

    public void setAccentColor(Color color) {
        setCursorColor(color);
    }

    public void setScrollbarHidden(boolean hidden) {
        view.controller.getComponent().setVisible(!hidden);
    }

    public void setMargins(int x, int y) {
        setClipPadding(x, y);
    }

    /** Lets the components of the text (buttons, fields) stand in the panel. */
    public void attachTo(SpritePanel panel) {
        addModelListener(panel);
    }

    /** Repaints the panel when the view has drawn new text. */
    public void registerWith(final SpritePanel panel) {
        // Replaces any earlier listener; paint fires it after a frame in which the panel reports
        // new drawing.
        changeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                panel.repaint();
            }
        };
    }

    /**
     * Returns the pane itself.
     */
    public ScrollPane getEventSource() {
        return this;
    }

    /** Hands a click on the text (not on a link) to the listener. */
    public void setActionHandler(ActionListener listener) {
        // A single ActionEvent, with this pane as source and no command string, is made here and
        // given to the panel for both targets.
        ActionEvent click = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
        view.setActionTargets(listener, click, click);
    }

    /** Draws the view in the skin of that name. */
    public void setStyleName(String name) {
        // SkinBorder.getBorder maps the name to the decorator set on the panel.
        view.setDecorator(SkinBorder.getBorder(name));
    }

    public void clear() {
        resetLayout();
    }

    /** The font the view's text is set in (as the ScrollPane of a new view sets it). */
    public void applyStyle(Font font) {
        // Writes the panel's font field directly, whereas setFont2 goes through the panel's
        // setFont.
        view.font = font;
    }

    public void setLinks(Hashtable links) {
        loadState(links);
    }

    public void scrollToTop() {
        // Scrolls the panel to offset 0.
        view.scrollTo(0);
    }
}
