package unnamed;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

// Base frame for a game window. It holds the sprite canvas and the shared
// client context, builds, shows and hides the usual sprites and buttons, and
// sends a few requests through the client connection.
public abstract class BaseGameFrame extends JFrame
        implements ComponentListener, ActionListener, ItemListener, EventSink, ModuleWindow {

  protected SpritePanel canvas;        // surface that draws all sprite objects
  private UiListener handler;           // listener set from outside, see setUiListener
  protected ClientContext context;      // shared access object for services, data, and session pieces
  protected boolean[] modeA = { true }; // first flag for the three button visuals
  protected boolean[] modeB = { true }; // second flag for the three button visuals

  private JPanel contentPanel;       // background panel used for simple component layout
  private SoundHandle soundHandle;   // handle for ongoing sound playback
  private Dimension lastSize = new Dimension(1, 1); // previous canvas size, used while resizing

  // Image names of the two label sprites, see setLabelImages and refreshLabels.
  private String labelOne = null;
  private String labelOneAlt = null;
  private String labelTwo = null;
  private String labelTwoAlt = null;

  protected Color[] buttonColors = new Color[] {
      new Color(0xDFB8B8),
      new Color(0xA47D7D),
      new Color(0x785050) };


  // Build the frame with its close behaviour. The canvas is created later by
  // subclasses or helper methods.
  public BaseGameFrame() {
    super();
    contentPanel = new JPanel();
    setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
    addComponentListener(this);

    AppController.registerFrame(this);
  }


  public void setUiListener(UiListener h) {
    this.handler = h;
  }


  // Subclasses must read their room objects and build their initial scene.
  protected abstract void setUp(Dimension size,
      GameContext g, GameSession m, String u, Request r, SocketClient c);

  // Build the canvas and content panel. The scene is resizable, so the content
  // pack size and the requested canvas size can be different.
  protected void createCanvas(Dimension canvassize) {
    // Remove any previous canvas, then create a fresh content panel.
    disposeCanvas();
    contentPanel = new JPanel();

    canvas = new SpritePanel(getGameContext(), canvassize.width, canvassize.height);
    // each frame is drawn on the window's colour, so nothing of the frame before stays
    canvas.setBackground(contentPanel.getBackground());

    setContentPane(contentPanel);
    contentPanel.setLayout(new ConstraintLayout(64, 0, 0));

    contentPanel.add(canvas);
    canvas.setPreferredSize(canvassize);

    // Add a hidden placeholder sprite as root, then a second placeholder
    // attached to it, which is shown.
    ensureSprite(32773);
    updateSprite(32773, 0, 0, 0, 0, 0, 0, false);
    ensureSprite(32775);
    linkSprites(32773, 32775);
    updateSprite(32775, 1, 0, 0, 0xFF, 1.0f, 0.0f, false);

    pack();
  }


  // Add an image button and an overlay at the same x position, which is
  // handed to the room manager.
  protected void addSideButton(int c, int b) {
    ScrollPane i = new ScrollPane(1, getGameContext(),
        canvas, StringTable.get(22133), c, 0x1B5, getRoomManager().getMessagePane());
    i.setState(new Tween(b, 0x118));
    if (AppController.eventsDisabled) {
      i.setEventSink((EventSink) null);
    } else {
      i.setEventSink(this);
    }
    canvas.addSprite(i);

    TextHandle ll = canvas.addTextField(1, null, "", 0x0F, c - 4, 0x18, new Tween(b, 0x202), true);
    this.getRoomManager().setOverlay(ll);
  }


  // Add the lower loading-status panel. When the host has events disabled,
  // the panel is still displayed but gets no event sink.
  protected void addStatusPanel(int c, int b) {
    LoadingBar g = this.getRoomManager().getLoadingBar();
    g.setCanvas(canvas);
    g.setSize(new Dimension(c, 0x96));
    g.view.setSize(new Dimension(c, 0x96));
    if (AppController.eventsDisabled) {
      g.setEventSink((EventSink) null);
    } else {
      g.setEventSink((EventSink) this);
    }
    setVisible(true);
    g.view.paint(getGraphics());

    EmbeddedComponent ls = new EmbeddedComponent(1, canvas, StringTable.get(25621),
        c, 0x96, g.view);
    ls.setFixedSize(false);
    ls.setState(new Tween(b, 0x25B));
    canvas.addSprite(ls);
  }


  // Show an image under a hidden parent sprite, with a close button below it.
  protected void showMessage(String message, Color[] close) {
    // Parent sprite for the message panel.
    ensureSprite(32776);
    updateSprite(32776, 0, 0, 0, 0, 0, 0, false);

    addStateSprite(32787, 49999, loadImage(message),
        null, null, null, 32776);
    updateSprite(32787, 0, 0, 0, 0xff, 1.0f, 0.0f, false);

    addButtonWithOptions(32770, 50001, close,
        0, 0, 100, 22, StringTable.get(25604), StringTable.get(25607), false,
        false, null, null, -32769);
    linkSprites(32776, 32770);
    updateSprite(32770, 0, 0, 0x3c, 0xff, 1.0f, 0.0f, false);
  }


  // Add a labelled button at the top right.
  protected void addLabelButton(String d) {
    addButtonWithOptions(32789, 60000, buttonColors,
        0x2eb, 0xf, 0x46, 0x18, ((AppController) getGameContext()).getText(0x49), d,
        false, false, "", "", -32769);
  }


  // Add a second button at the top right.
  protected void addConfirmButton() {
    addButtonWithOptions(32788, 60000, buttonColors,
        0x3c5, 0xf, 0x46, 0x18, ((AppController) getGameContext()).getText(0x4A),
        StringTable.get(4967), false, false, "", "", -32769);
  }


  // Remember the image names of both label sprites and add a sprite for each
  // complete pair.
  protected void setLabelImages(String labelOne, String labelOneAlt, String labelTwo, String labelTwoAlt) {
    this.labelOne = labelOne;
    this.labelOneAlt = labelOneAlt;
    this.labelTwo = labelTwo;
    this.labelTwoAlt = labelTwoAlt;
    if (labelOne != null && labelOneAlt != null) {
      addStateSprite(32881, 999, loadImage(labelOne), null, null, StringTable.get(25585), -32769);
      updateSprite(32881, 0, 739, 42, 0xff, 1.0f, 0.0f, false);
    }
    if (labelTwo != null && labelTwoAlt != null) {
      addStateSprite(32882, 999, loadImage(labelTwoAlt), null, null, StringTable.get(25595), -32769);
      updateSprite(32882, 0, 813, 42, 0xff, 1.0f, 0.0f, false);
    }
  }


  // Give the sprite with the given id a new state. With hide set the sprite is
  // removed from the canvas first.
  public boolean updateSprite(int id, int mode, int x, int y, int alpha, float factor, float offset, boolean hide) {
    BaseComponent s = hide ? removeSprite(id) : getSprite(id);
    if (s == null) {
      return false;
    }
    return applyState(s, mode, x, y, alpha, factor, offset, hide);
  }


  public boolean applyState(BaseComponent s, int mode, int x, int y, int alpha, float factor, float offset, boolean hide) {
    // alpha is limited to 0..255
    int clamped = Math.max(Math.min(alpha, 255), 0);
    s.setState(new Tween(mode, x, y, factor, offset, (byte) clamped, hide));
    canvas.repaint();
    return true;
  }


  // Hide or remove a sprite now, or after the given delay in milliseconds.
  public void hideSprite(int id, int delay, boolean hide) {
    if (delay <= 0) {
      hideOrRemove(canvas, getSprite(id), hide);
    } else {
      Timer timer = new Timer(delay, new DelayedSpriteAction(canvas, getSprite(id), hide));
      timer.setRepeats(false);
      timer.start();
    }
  }


  public void clearScreen() {
    // Hide the dialog parent and remove its two text sprites.
    updateSprite(32776, 0, 0, 0, 0, 0, 0, false);
    this.removeSprite(32769);
    this.removeSprite(32778);
  }


  // True when the sprite wraps the given component.
  protected boolean isSpriteOf(Object source, BaseComponent aSprite2) {
    if (aSprite2 instanceof EmbeddedComponent) {
      if (((EmbeddedComponent)aSprite2).getComponent() == source) {
        return true;
      }
      return false;
    }
    return false;
  }


  public void playSound(int index, String soundFile, int option) {
    AudioClip clip = getGameContext().fetchSound(StringTable.get(240) + soundFile);
    if (clip != null)
      canvas.playSound(clip, option, idToString(index), new WindowFocusGate(modeA, this));
  }


  // Play a sound whose handle can be stopped with stopLoop.
  public void playLoop(int index, String soundFile, int option) {
    AudioClip clip = getGameContext().fetchSound(StringTable.get(240) + soundFile);
    if (clip != null) {
      soundHandle = new SoundHandle(modeB);
      canvas.playSound(clip, option, idToString(index), soundHandle);
    }
  }


  public void stopLoop() {
    if (soundHandle != null)
      soundHandle.setStopped(true);
  }


  // Give the sprite's state a pie-shaped arc running from the start fraction
  // to the end fraction of a full turn.
  public void setArcProgress(int index, float percentFilled, float maxAngle, int direction, float radius) {
    BaseComponent s = getSprite(index);
    Tween spritestate = null;
    if (s == null)
      spritestate = null;
    else {
      spritestate = s.getState();
    }

    if (spritestate != null) {
      // Each fraction is converted to degrees before the shape is drawn.
      Rectangle2D.Double r = new Rectangle2D.Double(-radius, -radius, 2.0f * radius, 2.0f * radius);
      s.setState(spritestate.derive(direction, new Arc2D.Double(r, 360.0f * percentFilled, 360.0f * (maxAngle - percentFilled), Arc2D.PIE)));
    }
  }


  public BaseComponent getSprite(int I) {
    return canvas.findSprite(idToString(I));
  }


  public BaseComponent removeSprite(int I) {
    // Give the sprite a hidden state before detaching it from the canvas.
    BaseComponent aSprite = getSprite(I);
    if (aSprite != null) {
      applyState(aSprite, 0, 0, 0, 0, 0, 0, true);
      canvas.removeSprite(aSprite);
    }
    return aSprite;
  }


  public boolean setSpriteText(int I, String l) {
    BaseComponent aSprite = getSprite(I);
    if (aSprite instanceof TextLine) {
      ((TextLine)aSprite).setText(l);
      return true;
    }
    else
      return false;
  }


  // Helpers to shorten the sprite creation

  protected ImageWrapper loadImage(String name) {
    if (name == null) {
      return null;
    }
    return getGameContext().fetchImage(StringTable.get(240) + name);
  }


  // Add a text sprite, optionally attached to a parent sprite and drawn over a
  // coloured backdrop.
  public TextLine addTextSprite(int id, int layer, Color backColor, int inset, int width, int height,
      int parentId, int style, int size, Color foreground, Color background, boolean unnamed) {
    TextLine label;
    if (!unnamed) {
      label = new TextLine(idToString(id), layer, "", size, style, foreground, background, width);
    } else {
      label = new TextLine(layer, "", size, style, foreground, background, width);
    }
    BaseComponent parent = getSprite(parentId);
    if (parent != null) {
      label.setParentId(parent.getId());
      label.setState(new Tween(0, 0));
    }
    replaceSprite(label);
    if (backColor != null) {
      ColorBox backdrop = new ColorBox(layer - 1, label.getId() + StringTable.get(25504),
          backColor, width + 10, height, label);
      backdrop.setPadding(3, 4, inset);
      canvas.addSprite(backdrop);
    }
    return label;
  }


  public boolean addBadgeSprite(int id, int layer, Color backColor, int inset, int width, int height,
      int parentId, int kind, boolean unnamed) {
    if (kind == 3) {
      addTextSprite(id, layer, backColor, inset, width, height, parentId, 1, 12, Color.white, Color.black, unnamed);
      return true;
    }
    if (kind == 3) {
      addTextSprite(id, layer, backColor, inset, width, height, parentId, 0, 12, Color.black, null, unnamed);
      return true;
    }
    addTextSprite(id, layer, backColor, inset, width, height, parentId, 1, 12, Color.white, Color.black, unnamed);
    return false;
  }


  public boolean addImageSprite(int I, int J, String K,
      String L, String M, String N, int O) {
    ImageWrapper image = loadImage(K);
    boolean z = addStateSprite(I, J, image, loadImage(L), loadImage(M), N, O);
    if (image != null) {
      ImageSprite k = (ImageSprite)getSprite(I);
      k.setFlag(image.getInt(StringTable.get(25438),
          -1) > 0 ? true : false);
      int width = image.getInt(StringTable.get(25450), -1);
      int height = image.getInt(StringTable.get(18963), -1);
      if (width > 0)
        k.setWidth(width);
      else if (height > 0)
        k.setHeight(height);
    }
    return z;
  }


  public boolean addStateSprite(int I, int J, ImageWrapper image1, ImageWrapper image2, ImageWrapper image3, String s, int W) {
    replaceSprite(new ImageSprite(J, idToString(I),
        image1, image2, image3, s));
    linkSprites(W, I);
    return true;
  }


  public boolean ensureSprite(int I) {
    BaseComponent aSprite = getSprite(I);
    if (aSprite == null) {
      replaceSprite(new LabelSprite(idToString(I)));
      return true;
    }
    return false;
  }


  // Attach sprite J to parent sprite I.
  public boolean linkSprites(int I, int J) {
    BaseComponent child = getSprite(J);
    BaseComponent parent = getSprite(I);
    if (child != null && parent != null) {
      child.setParentId(parent.getId());
      return true;
    }
    return false;
  }


  public BaseComponent addButton(int I, int J, Color[] color, int K,
      int L, int M, int N, String O, String P, int R) {
    return addButtonWithOptions(I, J, color, K, L, M, N, O, P, false, false, null, null, R);
  }


  public BaseComponent addToggleButton(int I, int J, Color[] color, int K,
      int L, int M, int N, boolean O, String P, String Q, String R, int S) {
    return addButtonWithOptions(I, J, color, K, L, M, N,
        P, null, true, O, Q, R, S);
  }


  public BaseComponent addButtonWithOptions(int I, int J, Color[] color, int K,
      int L, int M, int N, String O, String P, boolean Q, boolean R,
      String S, String T, int U) {
    // Build the button model first, then wrap it in either a normal or checkbox
    // sprite.
    AppController game = (AppController) getGameContext();
    Color foreground = Color.white;
    Color background = Color.black;
    ButtonModel b = new ButtonModel(game, "",
        foreground, background, background, Color.black);
    if (color != null) {
      b.setColors(color, color, ButtonModel.deriveColors(color));
    }
    b.setDescription(P);
    b.filled = false;

    BaseComponent button = new EmbeddedComponent(J, canvas, idToString(I),
        M, N, b);
    button.setState(new Tween(K, L));

    // For toggles a checkbox wraps the model and reports to this frame.
    if (Q) {
      b.detach();
      CheckBox c = new CheckBox(b, StringTable.get(25338),
          StringTable.get(25359), S, T, R);
      c.addItemListener(this);
      c.setListener(this);
    }
    else {
      b.setListener(this);
    }
    replaceSprite(button);
    if (O != null) {
      // Optional text sprite placed over the button.
      addTextSprite(-1, J + 2, Color.green,
          0, M, N, I, 1, 12, Color.white, Color.black, true).setText(O);
    }
    if (U != -32769) {
      linkSprites(U, I);
    }
    return button;
  }


  // True when the dimension does not fit on the screen.
  protected boolean isTooLarge(Dimension dim) {
    Dimension dim2 = Toolkit.getDefaultToolkit().getScreenSize();

    if (dim.width <= dim2.width && dim.height <= dim2.height)
      return false;
    else {
      return true;
    }
  }


  protected Dimension scaleDimension(Dimension dim, double ratioX, double ratioY, boolean ratio_x_over_y) {
    // Use the smaller ratio when the flag is set, otherwise the larger one.
    double ratio = (ratio_x_over_y ? ((ratioX < ratioY) ? ratioX : ratioY) : ((ratioX > ratioY) ? ratioX : ratioY));
    Dimension d0 = new Dimension();
    d0.width = (int)Math.round(ratio * dim.width);
    d0.height = (int)Math.round(ratio * dim.height);
    return d0;
  }


  public void componentHidden(ComponentEvent aEvent) {
  }


  public void componentMoved(ComponentEvent aEvent) {
  }


  // Keep the canvas at the proportions of its base size and change the frame
  // size by the same difference.
  public void componentResized(ComponentEvent aEvent) {

    Dimension new_dim = canvas.getSize(); // new size of the canvas
    Dimension old_dim = lastSize; // previous size of the canvas
    lastSize = new Dimension(new_dim);

    if (!((new_dim.height > 0) && (new_dim.width > 0)))
      return;

    Dimension baseDim = canvas.getDesignSize(); // the reference size of canvas
    double xi = (double)new_dim.width / (double)baseDim.width;
    double yi = (double)new_dim.height / (double)baseDim.height;

    int delw = new_dim.width - old_dim.width;
    int delh = new_dim.height - old_dim.height;

    boolean tryScaleRatio_x_over_y = false;

    // Use the smaller ratio, except when only the width or only the height grew.
    if (delw != 0 || delh <= 0)
      if (delw <= 0 || delh != 0)
        tryScaleRatio_x_over_y = true;

    Dimension d0 = scaleDimension(baseDim, xi, yi, tryScaleRatio_x_over_y);
    if (!tryScaleRatio_x_over_y && isTooLarge(d0)) {
      d0 = scaleDimension(baseDim, xi, yi, true);
    }

    delw = new_dim.width - d0.width; // difference between what want and what got
    delh = new_dim.height - d0.height;

    if (delw > 1 || delh > 1 || delw < -1 || delh < -1) {

      Dimension dim = getSize(); // size of the frame
      dim.width -= delw; // new size of the frame
      dim.height -= delh;
      canvas.setSize(d0); // set the canvas
      setSize(dim); // set the frame
    }
  }


  public void componentShown(ComponentEvent aEvent) {
  }


  public GameSession getRoomManager() {
    return context.getRoomManager();
  }


  public GameContext getGameContext() {
    return context.getGameContext();
  }


  public Request getMessageFactory() {
    return context.getMessageFactory();
  }


  public SocketClient getConnection() {
    return context.getConnection();
  }


  public String getUserName() {
    return context.getUserName();
  }


  protected String idToString(int aIndex) {
    return String.valueOf(aIndex);
  }


  // Hook for subclasses; does nothing here.
  protected void onStatus(String aMessage) {
  }


  protected void disposeCanvas() {
    if (canvas != null) {
      canvas.release();
      canvas = null;
    }
  }


  public void dispose() {
    // clean up all components added
    getContentPane().removeAll();

    removeAll();

    if (this.getRoomManager() != null)
      this.getRoomManager().release();

    super.dispose();
    this.handler = null;
    disposeCanvas();
  }


  protected void sendTimes(long puzzleSize, long solveTime) {
    try {
      Request request = getMessageFactory().createRequest(StringTable.get(25317));
      request.put(StringTable.get(25256), puzzleSize);
      request.put(StringTable.get(25333), solveTime);
      getConnection().send(request);
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }


  // Button handling methods

  public void updateButtonStates() {
    if (modeA[0]) {
      updateSprite(32888, 0, 0, 0, 0xff, 1.0f, 0.0f, false);
      updateSprite(32889, 0, 0, 0, 0, 0, 0, false);
      updateSprite(32890, 0, 0, 0, 0, 0, 0, false);
    }
    else if (modeB[0]) {
      updateSprite(32888, 0, 0, 0, 0, 0, 0, false);
      updateSprite(32889, 0, 0, 0, 0xff, 1.0f, 0.0f, false);
      updateSprite(32890, 0, 0, 0, 0, 0, 0, false);
    }
    else {
      updateSprite(32888, 0, 0, 0, 0, 0, 0, false);
      updateSprite(32889, 0, 0, 0, 0, 0, 0, false);
      updateSprite(32890, 0, 0, 0, 0xff, 1.0f, 0.0f, false);
    }
  }


  // Switch both label sprites between their two sets of images.
  public void refreshLabels(boolean flag) {
    getRoomManager().getMessagePane().status.show(flag ? StringTable.get(25313)
        : StringTable.get(18856));
    BaseComponent s1 = getSprite(32881);
    BaseComponent s2 = getSprite(32882);
    if (flag) {
      if (s1 != null) ((ImageSprite)s1).setImage(loadImage(labelOneAlt));
      if (s2 != null) ((ImageSprite)s2).setImage(loadImage(labelTwo));
    }
    else {
      if (s1 != null) ((ImageSprite)s1).setImage(loadImage(labelOne));
      if (s2 != null) ((ImageSprite)s2).setImage(loadImage(labelTwoAlt));
    }
    canvas.repaint();
  }


  public void showNotice(String txt) {
    getRoomManager().getMessagePane().showMessage(StringTable.get(25270) + txt + StringTable.get(25289),
        true, false);
  }


  public boolean handleAction(ActionEvent ae) {
    Object s = ae.getSource();

    if (s == null)
      ;
    else if (isSpriteOf(s, getSprite(32791))) {
      // close this frame and notify the host
      dispose();

      GameContext game = context.getGameContext();
      if (game instanceof AppController) {
        ((AppController) game).releaseFrame(this.getUserName());
        ((AppController) game).frameClosed(this.getUserName());
      }
      return true;
    }
    else if (s == this.getSprite(32881)) {
      refreshLabels(false);
      return true;
    }
    else if (s == this.getSprite(32882)) {
      refreshLabels(true);
      return true;
    }
    else if (isSpriteOf(s, getSprite(32770))) {
      clearScreen();
      return true;
    }
    else if (s == getSprite(32888)) {
      modeA[0] = false;
      this.updateButtonStates();
      return true;
    }
    else if (s == getSprite(32889)) {
      modeA[0] = false;
      modeB[0] = false;
      this.updateButtonStates();
      return true;
    }
    else if (s == getSprite(32890)) {
      modeA[0] = true;
      modeB[0] = true;
      this.updateButtonStates();
      return true;
    }
    return false;
  }


  public boolean handleCommand(ActionEvent ae) {
    if (ae.getActionCommand() != null && ae.getActionCommand().startsWith(StringTable.get(411))) {
      getRoomManager().processCommand(ae.getActionCommand(), false, true);
      return true;
    }
    else if (ae.getActionCommand() == null || ae.getActionCommand().length() <= 0)
      ;
    else {
      try {
        long puzzleSize = Long.parseLong(ae.getActionCommand());
        Request request = getMessageFactory().createRequest(StringTable.get(25240));
        request.put(StringTable.get(25256), puzzleSize);
        getConnection().send(request);
      }
      catch (Exception exception) {
        exception.printStackTrace();
      }
      return true;
    }

    return false;
  }


  public void itemStateChanged(ItemEvent ie) {
  }


  public void addDefaultButtons() {
    // A light grey 1x1 image as backdrop and the close button on top of it.
    BufferedImage buffImage = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
    Graphics g = buffImage.getGraphics();
    g.setColor(Color.lightGray);
    g.fillRect(-1, -1, 3, 3);
    addStateSprite(32790, 48999, ImageWrapper.fromImage(buffImage),
        null, null, null, -32769);
    addButtonWithOptions(32791, 49000, buttonColors,
        0, 0, 250, 58,
        ((AppController) this.getGameContext()).getText(0x77), StringTable.get(6434), false,
        false, "", "", -32769);
    updateSprite(32790, 0, 0, 0, 0x78, 1500.0f, 0.0f, false);
    updateSprite(32791, 0, 0x161, 0x136, 0xff, 1.0f, 0.0f, false);
  }


  public void clearSelection() {
    BaseComponent s = getSprite(32775);
    if (s == null)
      return;
    this.canvas.removeSpritesNamed(s.getId());
    updateSprite(32775, 0, 0xc8, 0x26f, 0xff, 1.0f, 0.0f, false);
  }


  public void resetPanel() {
    hideOthers(32773);
    updateSprite(32773, 0, 0, 0, 0xff, 1.0f, 0.0f, false);
  }


  public void hideOthers(int i) {

    this.stopLoop(); // stop any looping sound first

    int[] j = new int[] {
        32772,
        32773
    };
    for (int k = 0; k < j.length; k++) {
      if (i != j[k])
        updateSprite(j[k], 0, 0, 0, 0, 0, 0, false);
    }
  }


  public void hideAll() {
    hideOthers(-32769);
  }


  public void addComponents(Component[] component) {
    LayoutUtil.place(contentPanel, component, 0);
  }


  public void removeComponents(Component[] component) {
    LayoutUtil.remove(contentPanel, component);
  }


  public Dimension getPanelSize() {
    return contentPanel.getSize();
  }


  public Container getContentPanel() {
    return contentPanel;
  }

  // as a module window, the host of the managed windows attached to it (005 ManagedWindow.ColoredWindow)
  private final ModuleWindow.Style style = new ModuleWindow.Style();
  public ModuleWindow.Style getStyle() { return style; }
  public Container getContainer() { return getContentPanel(); }


  public UiListener getHandler() {
    return this.handler;
  }


  public abstract void actionPerformed(ActionEvent ae);


  public static void hideOrRemove(SpritePanel canvas, final BaseComponent sprite, boolean hide) {
    if (canvas == null || sprite == null) {
      return;
    }
    if (hide)
      sprite.setState(new Tween(0, 0, 0, 0, 0, (byte)0, true));
    else
      canvas.removeSprite(sprite);
    canvas.repaint();
  }


  // remove old and add new sprite (by id)
  public void replaceSprite(BaseComponent new_sprite) {
    BaseComponent old_sprite;
    synchronized (canvas.getLock()) {
      old_sprite = canvas.findSprite(new_sprite.getId());

      if ((old_sprite != null) && (old_sprite != new_sprite)) {
        onStatus(StringTable.get(25564) + new_sprite.getId());
        canvas.removeSprite(old_sprite);

        Tween state = old_sprite.getState();
        if (state != null) {
          Tween copy = state.derive(0, null);
          if (!copy.isEmpty()) {
            new_sprite.setState(copy);
          }
        }
      }
      canvas.addSprite(new_sprite);
    }
  } // replaceSprite


  public void showDialog(String titlebar, String overlay) {
    clearScreen();
    updateSprite(32776,   0, 0x163, 0x115, 0xff, 1.0f, 0.0f, false);
    addBadgeSprite(32769     , 50001, null, 180, 300, 400, 32776, 3, false);
    setSpriteText (32769     , overlay);
    updateSprite  (32769     , 0,   0,    -2, 0xff, 1.0f, 0.0f, false);
    if (titlebar != null) {
    addBadgeSprite(32778     , 50001, null, 180, 300, 400, 32776, 3, false);
    setSpriteText (32778     , titlebar);
    updateSprite  (32778     , 0,-123,  -73, 0xff, 1.0f, 0.0f, false);
    }
  }


  protected static class DelayedSpriteAction implements ActionListener {

    final WeakReference canvasRef, spriteRef;
    final boolean       hide;


    public DelayedSpriteAction(SpritePanel canvas, BaseComponent sprite, boolean hide) {
      canvasRef = new WeakReference(canvas);
      spriteRef = new WeakReference(sprite);
      this.hide = hide;
    }


    public void actionPerformed(ActionEvent e) {
      BaseGameFrame.hideOrRemove((SpritePanel) canvasRef.get(), (BaseComponent) spriteRef.get(), this.hide);
    }

  } // class


  // The room's actions holder, if it is one (LayoutBuilder.createWindow).
  private ActionHolder actionHolder;


  public void setActionHolder(ActionHolder holder) {
    this.actionHolder = holder;
  }


  // Remove a sprite after the delay (DELAYED_REMOVE_COMPONENT).
  public void setDelay(int id, int delay, double finishAnimationFirst) {
    hideSprite(id, delay, false);
  }


  // The names the card window (007) uses.

  public boolean moveSprite(int id, int mode, int x, int y, int alpha, float factor, float offset, boolean hide) {
    return updateSprite(id, mode, x, y, alpha, factor, offset, hide);
  }


  public BaseComponent getCardView(int id) {
    return getSprite(id);
  }


  public boolean createSprite(int id) {
    return ensureSprite(id);
  }


} // class

// eof
