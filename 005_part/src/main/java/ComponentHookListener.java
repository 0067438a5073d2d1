/*
 * Ends a temporary link between a source panel and a target panel at the first sign of user
 * activity on the target. The constructor subscribes to the target, its content, its scroll bar
 * and the change support of both panels. It also routes wheel turns on the content through
 * WheelKeyAdapter, so they arrive here as key presses. A mouse press, a hide, move or resize, a
 * scroll adjustment, an arrow or page key, or either watched property turning true calls detach.
 * detach hands the source back to the owner, unsubscribes and announces the end on the source
 * panel.
 */
import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ComponentHookListener
implements MouseListener,
		   ComponentListener,
		   AdjustmentListener,
		   KeyListener,
		   PropertyChangeListener
{
	/**
	 * Holds just the source panel; detach casts its first element to DocumentPanel without
	 * checking.
	 */
	final Component[] components;
	final TabHost owner;
	final DocumentPanel target;
	final long creationTime = System.currentTimeMillis();
	
	public ComponentHookListener(DocumentPanel source, TabHost owner, DocumentPanel target)
	{
		this.components = new Component[]{source};
		this.owner = owner;
		this.target = target;
		source.changeSupport.addPropertyChangeListener(this);
		target.addMouseListener(this);
		target.content.addMouseListener(this);
		target.addComponentListener(this);
		target.content.addComponentListener(this);
		target.scrollBar.addAdjustmentListener(this);
		this.target.addKeyListener(this);		
		this.target.content.addKeyListener(this);
		this.target.changeSupport.addPropertyChangeListener(this);
		
		// A failure to add the wheel adapter is swallowed, so the hook still works, only without
		// wheel forwarding.
		try { WheelKeyAdapter.attach(target.content, this); } catch (Throwable t) {}
	}

	public void mouseClicked(MouseEvent event)
	{		
	}

	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseExited(MouseEvent event)
	{		
	}
	
	public void mousePressed(MouseEvent event)
	{
		detach();
	}
	
	public void mouseReleased(MouseEvent event)
	{		
	}

	/**
	 * Removes the same set of subscriptions the constructor made, after the owner has released the
	 * components. The last loop fires a change on each DocumentPanel, with 0 as the old value and
	 * the panel's identity hash as the new one.
	 */
	private final void detach()
	{
		if (this.components != null && this.owner != null)
		{
			this.owner.release(this.components);
		}
		
		if (this.target != null)
		{
			target.removeMouseListener(this);
			target.content.removeMouseListener(this);
			target.removeComponentListener(this);
			target.content.removeComponentListener(this);
			target.scrollBar.removeAdjustmentListener(this);
			target.removeKeyListener(this);		
			target.content.removeKeyListener(this);
			target.changeSupport.removePropertyChangeListener(this);
			((DocumentPanel)components[0]).changeSupport.removePropertyChangeListener(this);
			try 
			{ 
				// The wheel adapter is taken off only while App.active is false; otherwise it
				// stays on the content.
				if (!App.active)
				{
					removeWheelListener();
				}
			} 
			catch (Throwable t) {}
			for (int i = 0; i < components.length; i++)
			{
				if (components[i] instanceof DocumentPanel) 
					((DocumentPanel)components[i]).changeSupport.firePropertyChange(
																	StringTable.lookup(16459), 
																	new Integer(0),
																	new Integer(System.identityHashCode(components[i]))
																);							
			}
		}
	}
	
	/**
	 * Removes only adapters whose key listener is this hook, so adapters that other hooks put on
	 * the same content stay in place.
	 */
	private final void removeWheelListener()
	{
		Object[] listeners = App.listenersOf(target.content);
		for (int i = 0; i < listeners.length; i++)
		{
			if (listeners[i] instanceof WheelKeyAdapter)
			{
				if (((WheelKeyAdapter)listeners[i]).getKeyListener() == this) 
					App.removeListener(target.content, listeners[i]);
			}
		}
	}
	
	public void componentHidden(ComponentEvent event)
	{
		detach();
	}

	public void componentMoved(ComponentEvent event)
	{
		detach();
	}

	public void componentResized(ComponentEvent event)
	{
		detach();
	}

	public void componentShown(ComponentEvent event)
	{			
	}

	public void adjustmentValueChanged(AdjustmentEvent event)
	{
		detach();
	}

	public void keyPressed(KeyEvent event)
	{
		// These are the same codes WheelKeyAdapter synthesizes, so any wheel turn on the content
		// also ends the hook.
		switch(event.getKeyCode())
		{
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_PAGE_UP:
		case KeyEvent.VK_PAGE_DOWN:
			this.detach();
			break;
		}
	}

	public void keyReleased(KeyEvent event)
	{
	}

	public void keyTyped(KeyEvent event)
	{
	}

	public void propertyChange(PropertyChangeEvent event)
	{
		// Change events from both the source and the target panel arrive here; only Boolean.TRUE
		// as the new value detaches, and false or null is ignored.
		if (StringTable.lookup(16443).equals(event.getPropertyName()))
		{
			if (Boolean.TRUE.equals(event.getNewValue()))
			{
				detach();
			}
		}
		else
		if (StringTable.lookup(251).equals(event.getPropertyName()))
		{
			if (Boolean.TRUE.equals(event.getNewValue()))
			{
				detach();
			}
		}			
	}
}
