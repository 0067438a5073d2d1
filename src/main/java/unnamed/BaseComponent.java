package unnamed;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.ChangeListener;

/**
 * A sprite of a SpritePanel. The panel draws its sprites by layer, lowest first. A sprite is centred on the position
 * of its current Tween, which is relative to the centre of its parent when it names one. Further Tweens are keyframes:
 * the sprite moves from one to the next over each keyframe's duration, and is finished (the panel removes it) once it
 * has reached a persistent one. The transform of its last drawing maps panel points onto it, for hit-testing and for
 * the mouse events it hands on.
 */
public abstract class BaseComponent implements Comparable, Widget {

	private final int layer;
	private final String name;
	private String parentName;
	private SpritePanel panel;

	private Tween tween;
	private final Vector keyframes = new Vector();
	private Tween startedKeyframe;
	private boolean finished;

	private Shape shape;
	private AffineTransform transform;
	private boolean pressed;

	/** Told when the content of the sprite changed (ScrollPane: its text view drew new text). */
	public ChangeListener changeListener;

	public BaseComponent(int layer, String name) {
		this.layer = layer;
		this.name = name;
	}

	/** Paints the sprite in its own coordinates, its top left corner at 0, 0. */
	protected abstract void paint(RenderContext context);

	public abstract int getWidth();

	public abstract int getHeight();

	public String getName() {
		return name;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setPanel(SpritePanel panel) {
		this.panel = panel;
	}

	public FrameListener getOwner() {
		return panel == null ? null : panel.getOwner();
	}

	public ImageObserver getObserver() {
		return panel;
	}

	public ImageObserver getImageObserver() {
		return getObserver();
	}

	/** Adds the picture of the image to the set of pictures in use, if it has one. */
	public static void addImage(Set files, ImageWrapper image) {
		if (image != null && image.getImage() != null)
			files.add(image.getImage());
	}

	/**
	 * Moves the sprite from where it is now to the given state, over the state's duration. Keyframes not reached yet
	 * are dropped.
	 */
	public void setTween(Tween target) {
		synchronized (keyframes) {
			clearAnimations();
			keyframes.addElement(target);
		}
		repaint();
	}

	/** Adds a keyframe after the ones not reached yet. */
	public void animate(Tween keyframe) {
		keyframes.addElement(keyframe);
		repaint();
	}

	private final void repaint() {
		if (panel != null) {
			panel.repaint();
		}
	}

	/**
	 * The area the sprite answers the mouse in, relative to its centre as the clip shapes of Tweens are; the bounds
	 * unless a shape was set.
	 */
	public Shape getShape() {
		return shape != null ? shape : new Rectangle(-(getWidth() / 2), -(getHeight() / 2), getWidth(), getHeight());
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	public int compareTo(Object o) {
		final int otherLayer = ((BaseComponent) o).layer;
		return (layer < otherLayer) ? -1 : (layer == otherLayer) ? 0 : 1;
	}

	public boolean isShown() {
		return tween != null || !keyframes.isEmpty();
	}

	public boolean isFinished() {
		return finished;
	}

	/** Whether the panel has to draw another frame for this sprite: it is moving, or is to be removed. */
	public boolean needsRepaint() {
		return finished || !keyframes.isEmpty();
	}

	/**
	 * Reaches the keyframes due by the time of the context and applies the sprite's state to the context: nested for a
	 * parent, whose centre its children are placed from.
	 */
	public void prepare(RenderContext context, boolean nested) {
		final Tween start, target;
		synchronized (keyframes) {
			advance(context.getTime());
			start = tween;
			target = keyframes.isEmpty() ? null : (Tween) keyframes.firstElement();
		}
		if (target != null) {
			target.renderTweened(start, context, nested, this);
		} else if (start != null) {
			start.render(context, nested, this);
		}
	}

	private final void advance(long time) {
		while (!keyframes.isEmpty()) {
			final Tween next = (Tween) keyframes.firstElement();
			next.start(time);
			if (tween != null && !next.isComplete(time)) {
				startedKeyframe = next;
				return;
			}
			keyframes.removeElementAt(0);
			tween = next;
			if (next.isPersistent()) {
				finished = true;
			}
			if (!keyframes.isEmpty()) {
				((Tween) keyframes.firstElement()).start(next.getEndTime());
			}
		}
	}

	/** Paints the sprite as prepared, and keeps the transform for hit-testing. */
	public void render(RenderContext context) {
		try {
			final AffineTransform panelTransform = context.getInitialTransform().createInverse();
			panelTransform.concatenate(context.getTransform());
			transform = panelTransform;
		} catch (NoninvertibleTransformException e) {
			transform = null;
		}
		if (context.isWithinBounds(this)) {
			context.applyAlpha();
			paint(context);
		}
	}

	/** The point of the sprite's coordinates at the given panel point, or null before it is drawn. */
	public final Point2D toLocal(int x, int y) {
		final AffineTransform t = transform;
		if (t == null) {
			return null;
		}
		try {
			return t.inverseTransform(new Point2D.Double(x, y), null);
		} catch (NoninvertibleTransformException e) {
			return null; // scaled to nothing
		}
	}

	/** Whether the sprite, as last drawn, covers the given point of the panel. */
	public boolean contains(int x, int y) {
		final Point2D point = toLocal(x, y);
		return point != null
				&& getShape().contains(point.getX() - (getWidth() / 2), point.getY() - (getHeight() / 2));
	}

	/** The centre of the sprite on the panel, as last drawn. */
	public Point2D getLocation() {
		final AffineTransform t = transform;
		final Point2D centre = new Point2D.Double(getWidth() / 2, getHeight() / 2);
		return t == null ? centre : t.transform(centre, null);
	}

	/** The action a click on the sprite sends to the panel's listener; none by default. */
	public Object getAction() {
		return null;
	}

	/** Whether the sprite takes mouse events; by default when it has an action. */
	public boolean isInteractive() {
		return getAction() != null;
	}

	public boolean isFocusable() {
		return false;
	}

	public void onFocusGained() {
	}

	public void onFocusLost() {
	}

	public void onAdded() {
	}

	/** Called when the sprite leaves its panel. */
	public void detachListeners() {
	}

	/** Hands a mouse event of the panel to the listener methods the sprite implements. */
	public void handleMouseEvent(MouseEvent e) {
		final int id = e.getID();
		if (id == MouseEvent.MOUSE_PRESSED) {
			pressed = true;
		}
		if (e instanceof MouseWheelEvent) {
			if (this instanceof MouseWheelListener) {
				((MouseWheelListener) this).mouseWheelMoved((MouseWheelEvent) e);
			}
		} else if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED) {
			if (this instanceof MouseMotionListener) {
				if (id == MouseEvent.MOUSE_MOVED) {
					((MouseMotionListener) this).mouseMoved(e);
				} else {
					((MouseMotionListener) this).mouseDragged(e);
				}
			}
		} else if (this instanceof MouseListener) {
			final MouseListener listener = (MouseListener) this;
			switch (id) {
			case MouseEvent.MOUSE_CLICKED:
				listener.mouseClicked(e);
				break;
			case MouseEvent.MOUSE_PRESSED:
				listener.mousePressed(e);
				break;
			case MouseEvent.MOUSE_RELEASED:
				listener.mouseReleased(e);
				break;
			case MouseEvent.MOUSE_ENTERED:
				listener.mouseEntered(e);
				break;
			case MouseEvent.MOUSE_EXITED:
				listener.mouseExited(e);
				break;
			}
		}
		if (id == MouseEvent.MOUSE_RELEASED) {
			pressed = false;
		}
	}

	/** Whether the mouse of the frame being drawn is over the sprite. */
	protected boolean isHovered(RenderContext context) {
		return context.hasSize() && contains(context.getWidth(), context.getHeight());
	}

	/** Whether the mouse was pressed on the sprite and not released yet. */
	protected boolean isPressed() {
		return pressed;
	}

	/**
	 * The point of a component drawn over the whole sprite at the given panel point; null if outside the sprite,
	 * unless anywhere is set.
	 */
	private final Point toComponent(Component component, int x, int y, boolean anywhere) {
		final Point2D point = toLocal(x, y);
		if (point == null || !(anywhere || (point.getX() >= 0 && point.getY() >= 0 && point.getX() < getWidth()
				&& point.getY() < getHeight()))) {
			return null;
		}
		return new Point((int) Math.floor(point.getX() * component.getWidth() / getWidth()),
				(int) Math.floor(point.getY() * component.getHeight() / getHeight()));
	}

	/** The panel's mouse event as the component sees it, or null if it happened outside the sprite. */
	protected MouseEvent translateEvent(Component component, MouseEvent e) {
		return translateDragEvent(component, e, false);
	}

	/** The same for a drag or a release, which the component gets wherever it happens while it is pressed. */
	protected MouseEvent translateDragEvent(Component component, MouseEvent e, boolean pressed) {
		final Point point = toComponent(component, e.getX(), e.getY(), pressed);
		if (point == null) {
			return null;
		}
		return new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiersEx(), point.x, point.y,
				e.getClickCount(), e.isPopupTrigger(), e.getButton());
	}

	protected MouseWheelEvent translateWheelEvent(Component component, MouseWheelEvent e) {
		final Point point = toComponent(component, e.getX(), e.getY(), false);
		if (point == null) {
			return null;
		}
		return new MouseWheelEvent(component, e.getID(), e.getWhen(), e.getModifiersEx(), point.x, point.y,
				e.getClickCount(), e.isPopupTrigger(), e.getScrollType(), e.getScrollAmount(), e.getWheelRotation());
	}

	// the names 009's page window (NavigationFrame) calls the members by

	public void setPosition(Tween target) {
		setTween(target);
	}

	public void setLayer(String parentName) {
		setParentName(parentName);
	}

	public int width() {
		return getWidth();
	}

	public int height() {
		return getHeight();
	}

	public String getElementName() {
		return getName();
	}

	// the names the game windows (004 BaseGameFrame, 007) use

	public void setState(Tween target) {
		setTween(target);
	}

	/** The state the sprite is in or moving to last. */
	public Tween getState() {
		synchronized (keyframes) {
			return keyframes.isEmpty() ? tween : (Tween) keyframes.lastElement();
		}
	}

	public String getId() {
		return getName();
	}

	public void setParentId(String parentName) {
		setParentName(parentName);
	}

	/** The scale of the state the sprite is in or moving to last; 1 before it has one. */
	public float getScale() {
		final Tween state = getState();
		return state == null ? 1.0f : state.scaleX;
	}

	// the names TelvoTia's screens (010) call the members by

	public BaseComponent(int layer) {
		this(layer, null);
	}

	public void setName(String parentName) {
		setParentName(parentName);
	}

	/** The text of the sprite's action, or null. */
	public String getText() {
		final Object action = getAction();
		return action == null ? null : action.toString();
	}

	public void setParent(String parentName) {
		setParentName(parentName);
	}

	public void setGroup(String parentName) {
		setParentName(parentName);
	}

	public void setLabel(String parentName) {
		setParentName(parentName);
	}

	public void setPlacement(Tween target) {
		setTween(target);
	}

	public void place(Tween target) {
		setTween(target);
	}

	/** Drops the keyframes not reached yet; the sprite stays where it is drawn now. */
	public void clearAnimations() {
		synchronized (keyframes) {
			if (tween != null && !keyframes.isEmpty() && keyframes.firstElement() == startedKeyframe) {
				tween = startedKeyframe.interpolate(tween, startedKeyframe.getProgress());
			}
			keyframes.removeAllElements();
		}
	}

	public Tween getCurrentPlacement() {
		synchronized (keyframes) {
			return keyframes.isEmpty() ? tween : (Tween) keyframes.lastElement();
		}
	}

	/** The panel the sprite is on: its size, and the observer of the sprite's images. */
	public SpritePanel getBounds() {
		return panel;
	}

	public boolean containsPoint(int x, int y) {
		return contains(x, y);
	}

	/** The poker window's name (011 BetPanel): the sprite's place relative to its parent. */
	public void setOffset(Tween offset) { setState(offset); }
}
