package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

/**
 * The poker windows' names for the game-window base (004 BaseGameFrame): 011 builds its window on
 * the canvas as "context" and keeps its ClientContext as "managed".
 */
public abstract class BaseFrame extends BaseGameFrame
{
	protected SpritePanel context;
	protected ClientContext managed;

	public abstract void buildPanel(Dimension size, GameContext game, GameSession room, String name, Request request, SocketClient connection);

	protected void setUp(Dimension size, GameContext game, GameSession room, String name, Request request, SocketClient connection) { buildPanel(size, game, room, name, request, connection); }

	/** The window's data holder becomes the base's, then the canvas is made at that size. */
	protected void setPanelSize(Dimension size) { super.context = managed; createCanvas(size); context = canvas; }

	/** The window's data holder is the base's, also where the window was never set up. */
	public void dispose() { super.context = managed; super.dispose(); }

	public void setTitleText(String title) { setTitle(title); }

	public boolean beginLayer(int id) { return ensureSprite(id); }

	public boolean place(int id, int mode, int x, int y, int alpha, float scale, float rotation, boolean remove) { return updateSprite(id, mode, x, y, alpha, scale, rotation, remove); }

	protected void setCanvasSize(int width, int height) { addSideButton(width, height); }

	protected void resizeTo(int width, int height) { addStatusPanel(width, height); }

	public boolean addIconSlot(int id, int layer, ImageWrapper image, ImageWrapper hover, ImageWrapper pressed, String action, int parent) { return addStateSprite(id, layer, image, hover, pressed, action, parent); }

	protected ImageWrapper loadIcon(String name) { return loadImage(name); }

	protected String idFor(int id) { return idToString(id); }

	public void addSlot(Widget sprite) { replaceSprite((BaseComponent) sprite); }

	public boolean attach(int parent, int child) { return linkSprites(parent, child); }

	public BaseComponent removeWidget(int id) { return removeSprite(id); }

	public Widget widgetAt(int id) { return getSprite(id); }

	public void arrange() { clearSelection(); }

	protected void setPalette(String image, Color[] colors) { showMessage(image, colors); }

	public void applyLayout() { updateButtonStates(); }

	protected void setCaption(String command) { addLabelButton(command); }

	public void clearFocus() { addConfirmButton(); }

	protected void setLabels(String one, String oneAlt, String two, String twoAlt) { setLabelImages(one, oneAlt, two, twoAlt); }

	public BaseComponent addButtonWithOptions(int id, int layer, Color[] colors, int x, int y, int width, int height, String text, String action, boolean toggle, boolean selected, String checked, String unchecked, int parent) { return (BaseComponent) createButton(id, layer, colors, x, y, width, height, text, action, toggle, selected, checked, unchecked, parent); }

	public Widget createButton(int id, int layer, Color[] colors, int x, int y, int width, int height, String text, String action, boolean toggle, boolean selected, String checked, String unchecked, int parent) { return super.addButtonWithOptions(id, layer, colors, x, y, width, height, text, action, toggle, selected, checked, unchecked, parent); }

	public GameContext getBetContext() { return getGameContext(); }

	protected boolean isSourceOf(Object source, Widget sprite) { return isSpriteOf(source, (BaseComponent) sprite); }

	protected void submit(long controller, long amount) { sendTimes(controller, amount); }

	public boolean handleFrameAction(ActionEvent event) { return handleAction(event); }

	public boolean forwardAction(ActionEvent event) { return handleCommand(event); }

	/** The close overlay at the end of a game: 011's setupIcons where the window has its own. */
	public void setupIcons() { super.addDefaultButtons(); }

	public void addDefaultButtons() { setupIcons(); }

	public void hidePanel() { super.hideAll(); }

	public void hideAll() { hidePanel(); }

	public void showLayer(int id) { super.hideOthers(id); }

	public void hideOthers(int id) { showLayer(id); }
}
