/*
 * Turns mouse wheel movement on a component into direct keyPressed calls on a KeyListener. Unit
 * scrolling becomes one up or down press per scrolled unit, and block scrolling becomes a single
 * page-up or page-down press. The wheel event is then consumed. attach installs a new adapter, and
 * getKeyListener lets a caller find and remove the adapter it installed.
 */
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class WheelKeyAdapter
implements MouseWheelListener
{
    private KeyListener keyListener;

    public WheelKeyAdapter(KeyListener keyListener)
    {
        this.keyListener = keyListener;
    }

    public void mouseWheelMoved(MouseWheelEvent event)
    {
        int wheelRotation = event.getWheelRotation();
        int scrollType = event.getScrollType();
        int keyCode;
        int count;

        if (scrollType == MouseWheelEvent.WHEEL_UNIT_SCROLL)
        {
            keyCode = (wheelRotation < 0) ? KeyEvent.VK_UP : KeyEvent.VK_DOWN;
            // Negative when scrolling up; for example, -3 becomes three VK_UP presses.
            count = event.getUnitsToScroll();
            if (count < 0)
                count = -count;
        }
        else
        {
            keyCode = (wheelRotation < 0) ? KeyEvent.VK_PAGE_UP : KeyEvent.VK_PAGE_DOWN;
            count = 1;
        }

        for (int i = 0; i < count; ++i)
        {
            // The event is handed straight to the listener rather than dispatched through the
            // component, so only this listener sees it.
            keyListener.keyPressed( new KeyEvent( (Component)event.getSource(),
                                                  838383,
                                                  event.getWhen(),
                                                  event.getModifiers(),
                                                  keyCode
                                                )
                                  );
        }

        // Consuming the event marks the wheel movement as handled.
        event.consume();
    }

    public static void attach( Component component,
                               KeyListener keyListener
                             )
    {
        component.addMouseWheelListener( new WheelKeyAdapter(keyListener) );
    }

    public KeyListener getKeyListener()
    {
        return keyListener;
    }
}
