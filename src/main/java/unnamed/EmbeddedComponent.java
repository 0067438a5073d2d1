/*
 * Hosts an AWT Component as a sprite inside a SpritePanel. paint draws the component straight into
 * the render context's Graphics2D, and the host's mouse, wheel and key events are re-addressed to
 * the component. Mouse events pass through BaseComponent's translate helpers, where a null result
 * drops the event. They then go to the component's own listeners, or to processEvent when it has
 * none and is an EventProcessor. Key events reach the component only while host.canTakeFocus(this)
 * holds, and focus changes and state loading are passed on when the component implements
 * FocusTarget or Mappable.
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.util.Hashtable;

public class EmbeddedComponent extends BaseComponent implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, Mappable {
    /**
     * Size in sprite units given at construction; getWidth and getHeight report it even when paint
     * scales the component.
     */
    private final int designWidth;
    private final int designHeight;
    private final Component component;
    private final SpritePanel host;
    /**
     * Cursor handed to the render context while the pointer hovers the sprite; null leaves the
     * cursor alone.
     */
    private Cursor cursor;
    /**
     * True from the constructor on, so the component keeps its design size. False makes paint
     * resize the component to the scaled size on each frame and undo the scale on g.
     */
    private boolean fixedSize;

    public EmbeddedComponent(int i, SpritePanel host, String name, int w, int h, Component component) {
        super(i, name);
        this.host = host;
        this.designWidth = w;
        this.designHeight = h;
        this.component = component;
        // The component starts at the origin at design size; paint only moves or resizes it when
        // fixedSize is false.
        component.setBounds(0, 0, w, h);
        this.fixedSize = true;
        // Registered on the host so the key methods below receive the host's key events;
        // detachListeners removes it again.
        host.addKeyListener(this);
    }

    public void setFixedSize(boolean fixed) {
        this.fixedSize = fixed;
    }

    protected void paint(RenderContext rc) {
        Graphics2D g = rc.getGraphics();
        Shape oldClip = g.getClip();
        AffineTransform transform = rc.getTransform();

        int width = designWidth;
        int height = designHeight;
        double scaleX = transform.getScaleX();
        double scaleY = transform.getScaleY();
        if (scaleX == 0 || scaleY == 0)
            return; // shrunk to nothing: nothing to draw
        // Scaled mode: design 200×100 under scale 1.5 gives bounds 300×150 at the transform's
        // translation, and scaling g by 1/1.5 lets the component draw those 300 device pixels
        // without being scaled a second time.
        if (!fixedSize) {
            width = (int) (designWidth * scaleX);
            height = (int) (designHeight * scaleY);
            Rectangle bounds = component.getBounds();
            int x = 0;
            int y = 0;
            if (transform != null) {
                x = (int) transform.getTranslateX();
                y = (int) transform.getTranslateY();
            }
            // setBounds is called only when the scaled size differs from the current one; an
            // unchanged size just moves the component.
            if (bounds.width != width || bounds.height != height) {
                component.setBounds(x, y, width, height);
            } else {
                component.setLocation(x, y);
            }
            g.scale(1.0 / scaleX, 1.0 / scaleY);
        }
        // The finally block restores the scale and the clip even if the component's paint throws,
        // so later sprites draw with the caller's state.
        try {
            // Clips to the component's box, scaled or not, so it cannot draw past its own area.
            g.setClip(0, 0, width, height);
            component.paint(g);
        } finally {
            if (!fixedSize) {
                g.scale(scaleX, scaleY);
            }
            g.setClip(oldClip);
        }
        // The stored cursor only takes effect while the render context reports the pointer over
        // this sprite.
        if (cursor != null && isHovered(rc)) {
            rc.setCursor(cursor);
        }
    }

    public Component getComponent() {
        return component;
    }

    public int getHeight() {
        return designHeight;
    }

    public int getWidth() {
        return designWidth;
    }

    /**
     * A translated click first focuses this sprite in the host, then goes to a snapshot of the
     * component's mouse listeners. processed stays true only when that list is empty, so
     * processEvent is a fallback for a component with no listeners, never an addition to them.
     */
    public void mouseClicked(MouseEvent e) {
        MouseEvent event = translateEvent(component, e);
        if (event != null) {
            host.setFocusSprite(this);
            MouseListener[] listenersCopy = component.getMouseListeners();
            boolean processed = true;
            for (int i = 0; i < listenersCopy.length; i++) {
                processed = false;
                listenersCopy[i].mouseClicked(event);
            }
            if (processed && component instanceof EventProcessor) {
                ((EventProcessor) component).processEvent(event);
            }
        }
    }

    /**
     * Enter and exit are only translated; the result is not passed to the component.
     */
    public void mouseEntered(MouseEvent e) {
        translateEvent(component, e);
    }

    public void mouseExited(MouseEvent e) {
        translateEvent(component, e);
    }

    /**
     * Same dispatch as mouseClicked: focus first, then the listeners, then the EventProcessor
     * fallback.
     */
    public void mousePressed(MouseEvent e) {
        MouseEvent event = translateEvent(component, e);
        if (event != null) {
            host.setFocusSprite(this);
            MouseListener[] listenersCopy = component.getMouseListeners();
            boolean processed = true;
            for (int i = 0; i < listenersCopy.length; i++) {
                processed = false;
                listenersCopy[i].mousePressed(event);
            }
            if (processed && component instanceof EventProcessor) {
                ((EventProcessor) component).processEvent(event);
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        // Release and drag pass isPressed() to translateDragEvent, so the held-press state decides
        // whether an event off the sprite still reaches the component, as ScrollPane relies on for
        // mouseExited.
        MouseEvent event = translateDragEvent(component, e, isPressed());
        if (event != null) {
            host.setFocusSprite(this);
            MouseListener[] listenersCopy = component.getMouseListeners();
            boolean processed = true;
            for (int i = 0; i < listenersCopy.length; i++) {
                processed = false;
                listenersCopy[i].mouseReleased(event);
            }
            if (processed && component instanceof EventProcessor) {
                ((EventProcessor) component).processEvent(event);
            }
        }
    }

    /**
     * Unlike press, click and release, a drag does not move the host's focus to this sprite.
     */
    public void mouseDragged(MouseEvent e) {
        MouseEvent event = translateDragEvent(component, e, isPressed());
        if (event != null) {
            MouseMotionListener[] listenersCopy = component.getMouseMotionListeners();
            boolean processed = true;
            for (int i = 0; i < listenersCopy.length; i++) {
                processed = false;
                listenersCopy[i].mouseDragged(event);
            }
            if (processed && component instanceof EventProcessor) {
                ((EventProcessor) component).processEvent(event);
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
        MouseEvent event = translateEvent(component, e);
        if (event != null) {
            MouseMotionListener[] listenersCopy = component.getMouseMotionListeners();
            boolean processed = true;
            for (int i = 0; i < listenersCopy.length; i++) {
                processed = false;
                listenersCopy[i].mouseMoved(event);
            }
            if (processed && component instanceof EventProcessor) {
                ((EventProcessor) component).processEvent(event);
            }
        }
    }

    public void detachListeners() {
        host.removeMouseListener(this);
        host.removeMouseMotionListener(this);
        host.removeKeyListener(this);
    }

    /**
     * Wheel events use the same listener-then-fallback dispatch, with the wheel listeners and no
     * focus change.
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
        MouseWheelEvent event = translateWheelEvent(component, e);
        if (event != null) {
            MouseWheelListener[] listenersCopy = component.getMouseWheelListeners();
            boolean processed = true;
            for (int i = 0; i < listenersCopy.length; i++) {
                processed = false;
                listenersCopy[i].mouseWheelMoved(event);
            }
            if (processed && component instanceof EventProcessor) {
                ((EventProcessor) component).processEvent(event);
            }
        }
    }

    /**
     * Here the EventProcessor path comes first, and the key listeners are used only for other
     * components, the reverse of the mouse dispatch order.
     */
    public void keyPressed(KeyEvent e) {
        if (host.canTakeFocus(this)) {
            // setSource changes the host's own KeyEvent object, so any host key listener called
            // after this one also sees the component as the source.
            e.setSource(component);
            if (component instanceof EventProcessor) {
                ((EventProcessor) component).processEvent(e);
            } else {
                KeyListener[] listenersCopy = component.getKeyListeners();
                for (int i = 0; i < listenersCopy.length; i++) {
                    listenersCopy[i].keyPressed(e);
                }
            }
        }
    }

    public void keyReleased(KeyEvent e) {
        if (host.canTakeFocus(this)) {
            e.setSource(component);
            if (component instanceof EventProcessor) {
                ((EventProcessor) component).processEvent(e);
            } else {
                KeyListener[] listenersCopy = component.getKeyListeners();
                for (int i = 0; i < listenersCopy.length; i++) {
                    listenersCopy[i].keyReleased(e);
                }
            }
        }
    }

    public void keyTyped(KeyEvent e) {
        if (host.canTakeFocus(this)) {
            e.setSource(component);
            if (component instanceof EventProcessor) {
                ((EventProcessor) component).processEvent(e);
            } else {
                KeyListener[] listenersCopy = component.getKeyListeners();
                for (int i = 0; i < listenersCopy.length; i++) {
                    listenersCopy[i].keyTyped(e);
                }
            }
        }
    }

    /**
     * State is forwarded only when the component implements Mappable; otherwise the table is
     * ignored.
     */
    public void loadState(Hashtable table) {
        if (component instanceof Mappable) {
            ((Mappable) component).loadState(table);
        }
    }

    /**
     * Focusable exactly when the component implements FocusTarget.
     */
    public boolean isFocusable() {
        return asFocusTarget() != null;
    }

    private final FocusTarget asFocusTarget() {
        if (component instanceof FocusTarget) {
            return (FocusTarget) component;
        }
        return null;
    }

    /**
     * Focus gain and loss become activate and deactivate on a FocusTarget component; for any other
     * component both do nothing.
     */
    public void onFocusGained() {
        FocusTarget ft = asFocusTarget();
        if (ft != null) {
            ft.activate();
        }
    }

    public void onFocusLost() {
        FocusTarget ft = asFocusTarget();
        if (ft != null) {
            ft.deactivate();
        }
    }

    public void setCursor(Cursor cursor2) {
        this.cursor = cursor2;
    }

    /**
     * Always reports itself interactive, whereas ScrollPane's answer follows its enabled flag.
     */
    public boolean isInteractive() {
        return true;
    }

    /**
     * Translates e to the component and queues it on the AWT system event queue, so it is
     * dispatched later on the event dispatch thread rather than during this call; a null
     * translation posts nothing.
     */
    public void postEvent2(MouseEvent e) {
        MouseEvent evt2 = translateEvent(component, e);
        if (evt2 != null) {
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(evt2);
        }
    }
}
