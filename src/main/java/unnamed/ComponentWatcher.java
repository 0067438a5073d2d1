package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

/**
 * Watches a view and an optional extra component and detaches itself on the
 * first mouse press, scroll, move, resize, hide or navigation key, notifying
 * its group, the watched views and the action listener.
 */

public class ComponentWatcher implements MouseListener, ComponentListener,
		AdjustmentListener, KeyListener, PropertyChangeListener {
	/**
	 * The components for which to register the listener.
	 */
	final Component[] components;

	/**
	 * Browser component from which notification of function call is waited.
	 */
	final DocumentPanel target;

	final Component extraComponent;

	/**
	 * Group which needs info form this node selection.
	 */
	private final LayoutHost group;

	/**
	 * Creation time.
	 */
	final long createdAt;

	private ActionListener actionListener;

	public ComponentWatcher(DocumentPanel target, LayoutHost group,
			DocumentPanel parent, Component actionListener) {
		this(new Component[] { target }, group, parent, actionListener);
		target.changeSupport.addPropertyChangeListener(this);
	}

	public ComponentWatcher(Component[] components, LayoutHost group,
			DocumentPanel target, Component extraComponent) {
		// Save creation time
		this.createdAt = System.currentTimeMillis();

		// Remember properties
		this.components = components;
		this.group = group;
		this.target = target;
		this.extraComponent = extraComponent;

		// Add to listen actions
		this.target.addMouseListener(this);
		((Component) this.target.canvas).addMouseListener(this);

		// Add to listen component actions
		this.target.addComponentListener(this);
		((Component) this.target.canvas).addComponentListener(this);

		// Listen to scrolling
		target.controller.addListener(this);

		// Register key listener
		this.target.addKeyListener(this);
		((Component) this.target.canvas).addKeyListener(this);

		// Register for property changes
		target.changeSupport.addPropertyChangeListener(this);

		try {
			// Mouse wheel hook
			WheelKeyAdapter.install(this.target.canvas, this);
		} catch (Throwable t) {
			/* Ignored */
		}

		// Add listeners for the possible extra component
		if (this.extraComponent != null) {
			this.extraComponent.addMouseListener(this);
			this.extraComponent.addComponentListener(this);
			this.extraComponent.addKeyListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// Detach
		detach();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {

	}

	/**
	 * Detaches this watcher, e.g., unregisters all listeners from the target
	 * and the extra component and, if set, fires an event to the attached
	 * action listener.
	 */
	public void detach() {
		// 0. Remove from group maintained list (if any)
		if (components != null && getGroup() != null)
			getGroup().removeComponents(components);

		// 1. Remove any listeners
		if (target != null) {
			// Remove any local bindings
			target.removeMouseListener(ComponentWatcher.this);
			target.removeComponentListener(ComponentWatcher.this);
			target.removeKeyListener(ComponentWatcher.this);
			if (target.canvas != null) {
				((Component) target.canvas).removeComponentListener(this);
				((Component) target.canvas).removeMouseListener(this);
				((Component) target.canvas).removeKeyListener(this);
			}

			// Stop listening to scrolling
			if (target.controller != null)
				target.controller.removeListener(this);

			// Stop listening property changes
			target.changeSupport.removePropertyChangeListener(this);

			// Remove the wheel hooks unless the host flag is set
			try {
				if (!AppController.connected3) {
					removeFromHost();
				}
			} catch (Throwable t) {
				/* Fail silently */
			}

			// Notify the watched views
			for (int i = 0; i < components.length; i++) {
				if (components[i] instanceof DocumentPanel) {
					((DocumentPanel) components[i]).changeSupport
							.removePropertyChangeListener(this);
					((DocumentPanel) components[i]).changeSupport
							.firePropertyChange(StringDecoder.decode(20693),
									new Integer(0), new Integer(System
											.identityHashCode(components[i])));
				}
			}
		}

		// 2. Remove extra components, too
		if (extraComponent != null) {
			extraComponent.removeMouseListener(this);
			extraComponent.removeComponentListener(this);
			extraComponent.removeKeyListener(this);
		}

		// 3. Call for possible action listeners
		if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(this, 0,
					StringDecoder.decode(13619)));
		}
	}

	/** Removes the wheel hooks installed by this watcher from the target canvas. */
	private final void removeFromHost() {
		Object[] xlinks = GraphicsUtils.listWheelListeners(target.canvas);

		// Only touch entries holding watchlist entry
		for (int i = 0; i < xlinks.length; i++) {
			if (xlinks[i] instanceof WheelKeyAdapter) {
				WheelKeyAdapter w = (WheelKeyAdapter) xlinks[i];
				if (w.getKeyListener() == ComponentWatcher.this)
					GraphicsUtils.removeWheelListener(target.canvas, xlinks[i]);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent
	 * )
	 */
	public void componentHidden(ComponentEvent e) {
		// Call for detaching code
		detach();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent
	 * )
	 */
	public void componentMoved(ComponentEvent e) {
		// Call for detaching code
		detach();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent
	 * )
	 */
	public void componentResized(ComponentEvent e) {
		// Call for detaching code
		detach();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent
	 * )
	 */
	public void componentShown(ComponentEvent e) {
		// Ignore this event
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.AdjustmentListener#adjustmentValueChanged(java.awt.event
	 * .AdjustmentEvent)
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Call for detaching code
		detach();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
		// On navigation keys, detach
		switch (e.getKeyCode()) {
		case KeyEvent.VK_UP:
		case KeyEvent.VK_PAGE_UP:
		case KeyEvent.VK_PAGE_DOWN:
		case KeyEvent.VK_DOWN:
			detach();
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {

	}

	/*
	 * Detaches when either of the two watched properties becomes true.
	 * 
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (StringDecoder.decode(20677).equals(evt.getPropertyName())) {
			if (Boolean.TRUE.equals(evt.getNewValue())) {
				detach();
			}
		}

		else if (StringDecoder.decode(1660).equals(evt.getPropertyName())) {
			if (Boolean.TRUE.equals(evt.getNewValue())) {
				detach();
			}
		}
	}

	public void setActionListener(ActionListener al) {
		this.actionListener = al;
	}

	/**
	 * @return Returns the group.
	 */
	public LayoutHost getGroup() {
		return group;
	}
}
