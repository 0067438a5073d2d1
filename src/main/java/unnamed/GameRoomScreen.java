/*
 * Builds and runs a room screen with seats, chat and buttons on the window's shared board.
 * layout() assembles the frame, chat area, clock, header and seat panels, and start() tears all of
 * it down again. Seat state lives in two parallel lists: one holds the player names per seat and
 * the other the seat panels. updateList merges server queue entries into the window's player list,
 * moves players between seats, then redraws color swatches, cross-outs and per-player sprites.
 * Widget actions and keys become packets built from the window's controller and sent through its
 * session, and a private-chat strip shows at most three name rows.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Line2D;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the screen state, receives the action keys of the widgets it adds to the scene, and
 * takes keys for chat sending (Enter) and rebuilding (Space).
 */
public class GameRoomScreen implements MenuState, ActionListener, KeyListener {
   // Relative seat panel positions, indexed by seat count minus two
   private static final float[][][] seatCoords = new float[][][]{
      {{0.25F, 0.39F}, {0.75F, 0.39F}}, {{0.25F, 0.43F}, {0.75F, 0.31F}, {0.75F, 0.56F}}, {{0.25F, 0.33F}, {0.25F, 0.56F}, {0.75F, 0.33F}, {0.75F, 0.56F}}, {{0.25F, 0.35F}, {0.25F, 0.53F}, {0.75F, 0.26F}, {0.75F, 0.44F}, {0.75F, 0.62F}}
   };
   /**
    * Source of the board, settings, players, controller and session; bind sets it before layout
    * reads any of these.
    */
   private GameWindow window;
   private SpritePanel scene;
   /**
    * One ArrayList of player name strings per seat, at the same index as the panel in seatWidgets;
    * when spectator is true only index 0 is read or written.
    */
   private List seatLists;
   /**
    * Every distinct name passed to handleText, in arrival order; setMuted refills free chat rows
    * from it.
    */
   private List chatNames;
   /**
    * The open-button sprites of the chat rows currently shown, never more than three;
    * scene.arrange lays them out.
    */
   private List chatWindows;
   /**
    * Seat ListPanels in seat order, or a single shared panel; filled by buildSeats after
    * buildSeatLists creates the list.
    */
   private List seatWidgets;
   /**
    * Created in buildChatArea; keyPressed reads and clears it.
    */
   private TextHandle chatInput;
   private ImageWidget clockWidget;
   /**
    * Only layout assigns this, and only to true, so a rebuild keeps an earlier true value.
    */
   private boolean spectator = false;

   /**
    * The chat lists are created here rather than in layout, so a Space-key rebuild keeps the names
    * already seen.
    */
   @Override
   public void bind(GameWindow window) {
      this.window = window;
      this.chatNames = new ArrayList();
      this.chatWindows = new ArrayList();
      this.layout();
   }

   /**
    * Undoes layout: it removes the ticker that buildClock registered under the same key, detaches
    * both listeners and clears the board. keyReleased runs this before layout so the rebuilt
    * screen gets no second key listener and no second flasher.
    */
   @Override
   public void start() {
      ((AppController)this.window.getHost()).timers.removeTicker(StringTable.get(21898));
      this.scene.setListener((ActionListener)null);
      this.scene.removeKeyListener(this);
      this.scene.removeAll();
   }

   private final void layout() {
      // Example: colorIndex 4 with spacingX 4 makes this a spectator view; colorIndex 2 with
      // spacingX 2 does not, because of the second test.
      if(this.window.getColorIndex() == this.window.getSettings().spacingX && this.window.getSettings().spacingX != 2) {
         this.spectator = true;
      }

      this.scene = this.window.getBoard();
      this.scene.removeAll();
      this.scene.setListener(this);
      this.scene.addKeyListener(this);
      // Root group that almost every widget below is named into, placed at the origin; the child
      // group at (30,20) is where handleText hangs its chat rows.
      this.scene.addGroup(StringTable.get(23319));
      this.scene.findComponent(StringTable.get(23319)).setPlacement(new Placement(0, 0));
      this.scene.addChild(StringTable.get(24549), StringTable.get(23319));
      this.scene.findComponent(StringTable.get(24549)).setPlacement(new Placement(30, 20));
      // Order matters: buildSeatLists creates seatWidgets and seatLists, which buildSeats fills,
      // so it must run first. buildChatArea creates chatInput, which keyPressed needs.
      this.buildChatArea();
      this.buildClock();
      this.buildBottomBar();
      this.buildFooter();
      this.buildHeader();
      this.buildSeatLists();
      this.buildSeats();
   }

   private final void buildSeats() {
      // Panel resources are set before any ListPanel is constructed.
      ListPanel.setResources(this.window.getHost());
      // Per-seat panels are built unless this is a spectator view with mode other than 2; that
      // case gets one shared panel.
      if(!this.spectator || this.window.getSettings().mode == 2) {
         // Integer division drops the remainder: spacingX 10 with 3 seats gives a size of 3 each.
         int seatSize = this.window.getSettings().spacingX / this.window.getColorIndex();

         for(int i = 0; i < this.window.getColorIndex(); ++i) {
            ListPanel list = new ListPanel(30000, StringTable.get(24745) + (i + 1), seatSize, this.window.getSettings().mode != 2);
            list.setName(StringTable.get(23319));
            // seatCoords has rows only for 2 to 5 seats, so any other count throws
            // ArrayIndexOutOfBoundsException. Example: 3 seats, seat 2, on an 800x600 scene gives
            // (0.75*800, 0.56*600) = (600, 336).
            list.setPlacement(new Placement((int)(seatCoords[this.window.getColorIndex() - 2][i][0] * (float)this.scene.getWidth()), (int)(seatCoords[this.window.getColorIndex() - 2][i][1] * (float)this.scene.getHeight())));
            this.scene.add(list);
            this.seatWidgets.add(list);
            // Ready buttons exist only when mode is not 2. Their action key ends in the zero-based
            // i, while their id ends in i+1.
            if(this.window.getSettings().mode != 2) {
               TextButton readyButton = new TextButton(30000, StringTable.get(24978) + (i + 1), StringTable.get(23760), StringTable.get(23770), 37, 9, StringTable.get(24984) + (i + 1), 16, Color.WHITE, Color.BLACK, StringTable.get(24978) + i);
               readyButton.setName(list.getName());
               // Lifts the button to the panel's top edge. The row y computed in moveToSeat and
               // refreshSeatLabels adds 43 in exactly this case to clear it.
               readyButton.setPlacement(new Placement(0, -list.getHeight() / 2 + readyButton.getHeight() - 3));
               this.scene.add(readyButton);
            }

            // One empty name list per panel keeps index i in seatLists matched to index i in
            // seatWidgets.
            this.seatLists.add(new ArrayList());
         }
      } else {
         // The shared panel gets the whole spacingX and an id with no seat suffix, which is the id
         // moveToSeat looks up when spectator is true. It sits at the scene's horizontal center,
         // 347 down.
         ListPanel sharedList = new ListPanel(30000, StringTable.get(24745), this.window.getSettings().spacingX, false);
         sharedList.setName(StringTable.get(23319));
         sharedList.setPlacement(new Placement(this.scene.getWidth() / 2, 347));
         this.scene.add(sharedList);
         this.seatLists.add(new ArrayList());
         this.seatWidgets.add(sharedList);
      }

   }

   private final void buildSeatLists() {
      // Adds two images, then creates the empty seat collections; layout calls it just before
      // buildSeats.
      BaseComponent base = new ImageWidget(29999, StringTable.get(24969), this.window.loadImage(StringTable.get(23127)), 2, 1, 0, 0);
      base.setName(StringTable.get(23319));
      base.setPlacement(new Placement((int)(base.getWidth() / 2), 1));
      this.scene.add(base);
      BaseComponent cap = new ImageWidget(29999, (String)null, this.window.loadImage(StringTable.get(23286)), 8, 1, 0, 0);
      cap.setName(StringTable.get(24969));
      // The cap is named with base's id (24969), the pattern used for children throughout this
      // class. Its y of base.h/2 + cap.h/2 puts it directly against base's lower edge.
      cap.setPlacement(new Placement((int)0, (int)(base.getHeight() / 2 + cap.getHeight() / 2)));
      this.scene.add(cap);
      // Any earlier seat collections are replaced here, so a rebuild starts with no seats.
      this.seatWidgets = new ArrayList();
      this.seatLists = new ArrayList();
   }

   private final void buildHeader() {
      BaseComponent topBar = new ImageWidget(30000, StringTable.get(24126), this.window.loadImage(StringTable.get(23576)), 4, 1, 0, 0);
      topBar.setName(StringTable.get(23319));
      // The clip rectangle runs from the image's top edge down 58 pixels, so only a 58-high band
      // shows; the banner below matches that height.
      topBar.setPlacement(new Placement(0, (int)(topBar.getWidth() / 2), (int)(topBar.getHeight() / 2), 1.0F, 0.0F, (byte)-1, false, new Rectangle(-topBar.getWidth() / 2, -topBar.getHeight() / 2, topBar.getWidth(), 58)));
      this.scene.add(topBar);
      Bitmap leftTab = this.window.loadImage(StringTable.get(24135));
      // Tabs sit just under the 58-pixel bar, at y = 58 + half their height, at the left and right
      // edges.
      this.addLabel(30000, leftTab, (Bitmap)null, StringTable.get(23319), (int)(leftTab.getWidth((ImageObserver)null) / 2), (int)(58 + leftTab.getHeight((ImageObserver)null) / 2), (String)null);
      Bitmap rightTab = this.window.loadImage(StringTable.get(24176));
      this.addLabel(30000, rightTab, (Bitmap)null, StringTable.get(23319), this.scene.getWidth() - rightTab.getWidth((ImageObserver)null) / 2, 58 + rightTab.getHeight((ImageObserver)null) / 2, (String)null);
      Bitmap[] trimImages = new Bitmap[]{this.window.loadImage(StringTable.get(24218)), this.window.loadImage(StringTable.get(24218)), this.window.loadImage(StringTable.get(24218))};
      // Trim width is the scene width minus two tab widths plus 24; for a 1024-wide scene and
      // 40-wide tabs that is 968.
      BaseComponent topTrim = new MultiImageWidget(30001, (String)null, trimImages, this.scene.getWidth() - 2 * rightTab.getWidth((ImageObserver)null) + 24, 12);
      topTrim.setName(StringTable.get(23319));
      topTrim.setPlacement(new Placement(topTrim.getWidth() / 2 + rightTab.getWidth((ImageObserver)null) - 14, 58 + topTrim.getHeight() / 2));
      this.scene.add(topTrim);
      Bitmap trimCap = this.window.loadImage(StringTable.get(23729));
      // Four copies of one cap image go near the left and right edges, with y offsets of -2 and
      // +41 from half the cap height.
      this.addLabel(30001, trimCap, (Bitmap)null, StringTable.get(23319), trimCap.getWidth((ImageObserver)null) / 2 - 4, trimCap.getHeight((ImageObserver)null) / 2 - 2, (String)null);
      this.addLabel(30001, trimCap, (Bitmap)null, StringTable.get(23319), trimCap.getWidth((ImageObserver)null) / 2 - 4, trimCap.getHeight((ImageObserver)null) / 2 + 41, (String)null);
      this.addLabel(30001, trimCap, (Bitmap)null, StringTable.get(23319), this.scene.getWidth() - trimCap.getWidth((ImageObserver)null) / 2 + 4, trimCap.getHeight((ImageObserver)null) / 2 - 2, (String)null);
      this.addLabel(30001, trimCap, (Bitmap)null, StringTable.get(23319), this.scene.getWidth() - trimCap.getWidth((ImageObserver)null) / 2 + 4, trimCap.getHeight((ImageObserver)null) / 2 + 41, (String)null);
      // Spans the full scene width at the 58-pixel bar height and is centered on it.
      BannerWidget banner = new BannerWidget(30000, this.window.getHost(), this.scene, (String)null, this.scene.getWidth(), 58);
      banner.setName(StringTable.get(23319));
      banner.setPlacement(new Placement(banner.getWidth() / 2, banner.getHeight() / 2));
      this.scene.add(banner);
      banner.setText(StringTable.get(24783));
   }

   private final void buildFooter() {
      Bitmap[] slimImages = new Bitmap[]{this.window.loadImage(StringTable.get(23978)), this.window.loadImage(StringTable.get(24015)), this.window.loadImage(StringTable.get(24052))};
      // One image set draws both horizontal strips at full scene width; the bottom one is centered
      // 1 pixel above the scene's bottom edge.
      BaseComponent bottomBar = new MultiImageWidget(30010, (String)null, slimImages, this.scene.getWidth(), slimImages[0].getWidth(this.scene));
      bottomBar.setName(StringTable.get(23319));
      bottomBar.setPlacement(new Placement(bottomBar.getWidth() / 2, this.scene.getHeight() - bottomBar.getHeight() / 2 - 1));
      this.scene.add(bottomBar);
      BaseComponent topBar = new MultiImageWidget(30010, (String)null, slimImages, this.scene.getWidth(), slimImages[0].getHeight(this.scene));
      topBar.setName(StringTable.get(23319));
      topBar.setPlacement(new Placement(0, topBar.getWidth() / 2, topBar.getHeight() / 2 + 1, 1.0F, 0.5F, (byte)-1, false));
      this.scene.add(topBar);
      // The same image array is refilled for the side strips
      slimImages[0] = this.window.loadImage(StringTable.get(24089));
      slimImages[1] = this.window.loadImage(StringTable.get(24089));
      slimImages[2] = this.window.loadImage(StringTable.get(24089));
      // The trailing true builds the strip along the other axis. Height is the scene height minus
      // 20, and the +10 in y leaves 10 pixels free at top and bottom.
      BaseComponent leftStrip = new MultiImageWidget(30010, (String)null, slimImages, slimImages[0].getWidth(this.scene), this.scene.getHeight() - 20, true);
      leftStrip.setName(StringTable.get(23319));
      leftStrip.setPlacement(new Placement(0, leftStrip.getWidth() / 2, leftStrip.getHeight() / 2 + 10, 1.0F, 0.0F, (byte)-1, false));
      this.scene.add(leftStrip);
      BaseComponent rightStrip = new MultiImageWidget(30010, (String)null, slimImages, slimImages[0].getWidth(this.scene), this.scene.getHeight() - 20, true);
      rightStrip.setName(StringTable.get(23319));
      rightStrip.setPlacement(new Placement(0, this.scene.getWidth() - rightStrip.getWidth() / 2, rightStrip.getHeight() / 2 + 10, 1.0F, 0.5F, (byte)-1, false));
      this.scene.add(rightStrip);
   }

   private final void buildBottomBar() {
      BaseComponent botBar = new ImageWidget(30000, StringTable.get(23564), this.window.loadImage(StringTable.get(23576)), 4, 1, 0, 0);
      botBar.setName(StringTable.get(23319));
      // Reuses the header's image, clipped to the bottom 76 pixels: the rectangle runs from h/2-76
      // to h/2 in the widget's own coordinates.
      botBar.setPlacement(new Placement(0, (int)(botBar.getWidth() / 2), (int)(botBar.getHeight() / 2 - 47), 1.0F, 0.0F, (byte)-1, false, new Rectangle(-botBar.getWidth() / 2, botBar.getHeight() / 2 - 76, botBar.getWidth(), 76)));
      this.scene.add(botBar);
      Bitmap leftTab = this.window.loadImage(StringTable.get(23610));
      // Tabs sit directly above the 76-pixel band, at sceneHeight - 76 - half their height.
      this.addLabel(30001, leftTab, (Bitmap)null, StringTable.get(23319), (int)(leftTab.getWidth((ImageObserver)null) / 2), (int)(this.scene.getHeight() - 76 - leftTab.getHeight((ImageObserver)null) / 2), (String)null);
      Bitmap rightTab = this.window.loadImage(StringTable.get(23655));
      this.addLabel(30001, rightTab, (Bitmap)null, StringTable.get(23319), this.scene.getWidth() - rightTab.getWidth((ImageObserver)null) / 2, this.scene.getHeight() - 76 - rightTab.getHeight((ImageObserver)null) / 2, (String)null);
      Bitmap[] trimImages = new Bitmap[]{this.window.loadImage(StringTable.get(23699)), this.window.loadImage(StringTable.get(23699)), this.window.loadImage(StringTable.get(23699))};
      // Trim width is the bar width minus two tab widths plus 2, placed 9 pixels left of the tab's
      // inner edge.
      BaseComponent botBarTrim = new MultiImageWidget(30001, (String)null, trimImages, botBar.getWidth() - 2 * rightTab.getWidth((ImageObserver)null) + 2, 12);
      botBarTrim.setName(StringTable.get(23319));
      botBarTrim.setPlacement(new Placement(botBarTrim.getWidth() / 2 + rightTab.getWidth((ImageObserver)null) - 9, this.scene.getHeight() - 76 - botBarTrim.getHeight() / 2));
      this.scene.add(botBarTrim);
      Bitmap botBarCap = this.window.loadImage(StringTable.get(23729));
      // These four caps are named with the bottom bar's id, so x and y are relative to its center:
      // near its left and right edges, on rows 1 and 57 above its lower edge.
      this.addLabel(30001, botBarCap, (Bitmap)null, StringTable.get(23564), -botBar.getWidth() / 2 + botBarCap.getWidth((ImageObserver)null) / 2 - 2, botBar.getHeight() / 2 - botBarCap.getHeight((ImageObserver)null) / 2 - 1, (String)null);
      this.addLabel(30001, botBarCap, (Bitmap)null, StringTable.get(23564), -botBar.getWidth() / 2 + botBarCap.getWidth((ImageObserver)null) / 2 - 2, botBar.getHeight() / 2 - botBarCap.getHeight((ImageObserver)null) / 2 - 57, (String)null);
      this.addLabel(30001, botBarCap, (Bitmap)null, StringTable.get(23564), botBar.getWidth() / 2 - botBarCap.getWidth((ImageObserver)null) / 2 - 14, botBar.getHeight() / 2 - botBarCap.getHeight((ImageObserver)null) / 2 - 1, (String)null);
      this.addLabel(30001, botBarCap, (Bitmap)null, StringTable.get(23564), botBar.getWidth() / 2 - botBarCap.getWidth((ImageObserver)null) / 2 - 14, botBar.getHeight() / 2 - botBarCap.getHeight((ImageObserver)null) / 2 - 57, (String)null);
      // TextButton.init runs before the first TextButton here; buildSeats relies on it having run,
      // since layout calls this first.
      TextButton.init(this.window.getHost());
      TextButton backBtn = new TextButton(30000, StringTable.get(23345), StringTable.get(23760), StringTable.get(23770), 47, 45, StringTable.get(23786), 16, Color.WHITE, Color.BLACK, StringTable.get(23345));
      backBtn.setName(StringTable.get(23319));
      // The left edge sits at x 436. For a 40-high button, y = 691 - (61 - 20) = 650.
      backBtn.setPlacement(new Placement(436 + backBtn.getWidth() / 2, 691 - (61 - backBtn.getHeight() / 2)));
      this.scene.add(backBtn);
      Bitmap settingsIcon = this.window.loadImage(StringTable.get(23793));
      // The right edge of the settings icon is 59 pixels from the scene's right edge; it has no
      // action key.
      this.addLabel(30000, settingsIcon, (Bitmap)null, StringTable.get(23319), this.scene.getWidth() - 59 - settingsIcon.getWidth((ImageObserver)null) / 2, this.scene.getHeight() - (50 - settingsIcon.getHeight((ImageObserver)null) / 2), (String)null);
      Bitmap chatIcon = this.window.loadImage(StringTable.get(23827));
      Bitmap mutedIcon = this.window.loadImage(StringTable.get(23857));
      // The only label here with both an active image and an action key; it sits 9 pixels from the
      // right edge.
      this.addLabel(30000, chatIcon, mutedIcon, StringTable.get(23319), this.scene.getWidth() - 9 - chatIcon.getWidth((ImageObserver)null) / 2, this.scene.getHeight() - (50 - chatIcon.getHeight((ImageObserver)null) / 2), StringTable.get(7820));
   }

   /**
    * Wraps an ImageSprite in the group and position given. Tabs and caps pass null for activeImage
    * and actionKey.
    */
   private final void addLabel(int layer, Bitmap idleImage, Bitmap activeImage, String groupName, int x, int y, String actionKey) {
      BaseComponent widget = new ImageSprite(layer, idleImage, activeImage, null, actionKey);
      widget.setName(groupName);
      widget.setPlacement(new Placement(x, y));
      this.scene.add(widget);
   }

   private final void buildClock() {
      this.clockWidget = new ImageWidget(-2, StringTable.get(23522), this.window.loadImage(StringTable.get(23533)), 20, 20, -32, -12);
      this.clockWidget.setName(StringTable.get(23319));
      // The five setPlacement calls that follow end with the corner at the scene's width and
      // height; the widget sits on layer -2.
      this.clockWidget.setPlacement(new Placement(this.scene.getWidth() / 2, this.scene.getHeight() / 2));
      int cornerLayer = 20000;
      this.clockWidget.setPlacement(new Placement(cornerLayer, 0, 0, 1.0F, 0.0F, (byte)-1, false));
      this.clockWidget.setPlacement(new Placement(cornerLayer, this.scene.getWidth(), 0, 1.0F, 0.0F, (byte)-1, false));
      this.clockWidget.setPlacement(new Placement(cornerLayer, 0, this.scene.getHeight(), 1.0F, 0.0F, (byte)-1, false));
      this.clockWidget.setPlacement(new Placement(cornerLayer, this.scene.getWidth(), this.scene.getHeight(), 1.0F, 0.0F, (byte)-1, false));
      ((AppController)this.window.getHost()).timers.addTicker(new CornerFlasher(AppController.now() + 79000000000L, StringTable.get(21898), this.clockWidget, (AppController)this.window.getHost()));
      // The CornerFlasher registered above gets a deadline 79,000,000,000 AppController.now()
      // units ahead. It uses the ticker key that start() removes.
      this.scene.add(this.clockWidget);
   }

   private final void buildChatArea() {
      // The 800x86 log on layer 1 is tied to the hub's roster, with alpha 0 on a white background.
      // Its left edge is at x 8 and its top is 200 above the scene's bottom.
      BannerWidget chatLog = new BannerWidget(1, this.window.getHost(), this.scene, StringTable.get(22133), 800, 86, this.window.getHub().getRoster());
      chatLog.setAlpha(0);
      chatLog.setBackground(Color.WHITE);
      chatLog.setPlacement(new Placement(chatLog.getWidth() / 2 + 8, this.scene.getHeight() - 200 + chatLog.getHeight() / 2));
      this.scene.add(chatLog);
      // The 800x24 input is registered with the hub and sits 100 above the bottom; with the
      // 800-wide log its x is 400 + 20 = 420.
      this.chatInput = this.scene.addTextInput(2, StringTable.get(22324), "", 15, 800, 24, new Placement(chatLog.getWidth() / 2 + 20, this.scene.getHeight() - 100), false);
      this.window.getHub().addInput(this.chatInput);
      BaseComponent chatTopBar = new ImageWidget(0, StringTable.get(23388), this.window.loadImage(StringTable.get(23127)), 2, 1, 0, 0);
      chatTopBar.setName(StringTable.get(22133));
      // Named with the chat log's id, so (chatLog.w/2 - 305, 83) is relative to the log; it reuses
      // the seat base image.
      chatTopBar.setPlacement(new Placement(chatLog.getWidth() / 2 - 305, 83));
      this.scene.add(chatTopBar);
      BaseComponent chatArrow = new ImageWidget(-1, StringTable.get(23403), this.window.loadImage(StringTable.get(23196)), 8, 1, 0, 0);
      chatArrow.setName(StringTable.get(23388));
      // The arrow sits directly above the bar, their edges 1 pixel apart.
      chatArrow.setPlacement(new Placement(0, -chatTopBar.getHeight() / 2 - chatArrow.getHeight() / 2 - 1));
      this.scene.add(chatArrow);
      Bitmap[] sendBtnImages = new Bitmap[]{this.window.loadImage(StringTable.get(23411)), this.window.loadImage(StringTable.get(23447)), this.window.loadImage(StringTable.get(23485))};
      // The same three images are passed for every state. Naming it with the input's id places it
      // at (89,-2) relative to the text field.
      BaseComponent chatSendBtn = new SelectorWidget(1, "", "", 23, 0, false, this.scene.getWidth() - 25, Color.WHITE, Color.WHITE, sendBtnImages, sendBtnImages, sendBtnImages, null);
      chatSendBtn.setName(StringTable.get(22324));
      chatSendBtn.setPlacement(new Placement(89, -2));
      this.scene.add(chatSendBtn);
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      if(evt.getActionCommand().startsWith(StringTable.get(24764))) {
         this.sendSeatRequest(Integer.parseInt(evt.getActionCommand().split(StringTable.get(1174))[1]));
      } else if(evt.getActionCommand().equals(StringTable.get(23345))) {
         this.sendLeave();
      } else {
         byte index;
         if(evt.getActionCommand().startsWith(StringTable.get(24769))) {
            index = Byte.parseByte(evt.getActionCommand().split(StringTable.get(1174))[1]);
            // Choosing the slot the local player already holds sends nothing.
            if(index != this.window.getLocalPlayer().colorIndex) {
               this.sendSlotChange(index);
            }
         } else if(evt.getActionCommand().startsWith(StringTable.get(24456))) {
            // Mute and unmute share setMuted and differ only in the flag sent.
            this.setMuted(evt.getActionCommand().split(StringTable.get(1174))[1], true);
         } else if(evt.getActionCommand().startsWith(StringTable.get(24775))) {
            this.setMuted(evt.getActionCommand().split(StringTable.get(1174))[1], false);
         } else if(evt.getActionCommand().startsWith(StringTable.get(24338))) {
            this.sendPrivateMessage(evt.getActionCommand().split(StringTable.get(1174))[1]);
         } else if(evt.getActionCommand().equals(StringTable.get(24417))) {
            this.sendReady();
         }
      }

   }

   /**
    * Sends the name under key 21073 in a packet of its own type, separate from the 22150 room
    * packets below.
    */
   private final void sendPrivateMessage(String name) {
      ConfigNode packet = this.window.getController().child(StringTable.get(24750));
      packet.putString(StringTable.get(21073), name);
      this.window.getSession().send(packet);
   }

   /**
    * Each 22150 packet carries an op byte under 21178 (-1 seat, -3 leave, -5 ready, -4 slot
    * change) and an entry holding a slot byte and a 0. The int is narrowed to a byte, so 200 is
    * sent as -56.
    */
   private final void sendSeatRequest(int queueIndex) {
      ConfigNode packet = this.window.getController().child(StringTable.get(22150));
      packet.putByte(StringTable.get(21178), (byte)-1);
      ConfigNode entry = packet.child(StringTable.get(21110));
      entry.putByte(StringTable.get(21123), (byte)queueIndex);
      entry.putByte(StringTable.get(21134), (byte)0);
      packet.putChild(StringTable.get(21110), entry);
      this.window.getSession().send(packet);
   }

   /**
    * The leave request sends slot 0, because the op byte alone identifies it.
    */
   private final void sendLeave() {
      ConfigNode packet = this.window.getController().child(StringTable.get(22150));
      packet.putByte(StringTable.get(21178), (byte)-3);
      ConfigNode entry = packet.child(StringTable.get(21110));
      entry.putByte(StringTable.get(21123), (byte)0);
      entry.putByte(StringTable.get(21134), (byte)0);
      packet.putChild(StringTable.get(21110), entry);
      this.window.getSession().send(packet);
   }

   /**
    * The ready request likewise sends slot 0 with op -5.
    */
   private final void sendReady() {
      ConfigNode packet = this.window.getController().child(StringTable.get(22150));
      packet.putByte(StringTable.get(21178), (byte)-5);
      ConfigNode entry = packet.child(StringTable.get(21110));
      entry.putByte(StringTable.get(21123), (byte)0);
      entry.putByte(StringTable.get(21134), (byte)0);
      packet.putChild(StringTable.get(21110), entry);
      this.window.getSession().send(packet);
   }

   /**
    * Only the slot change and seat requests put a real slot into the entry.
    */
   private final void sendSlotChange(byte newSlot) {
      ConfigNode packet = this.window.getController().child(StringTable.get(22150));
      packet.putByte(StringTable.get(21178), (byte)-4);
      ConfigNode entry = packet.child(StringTable.get(21110));
      entry.putByte(StringTable.get(21123), newSlot);
      entry.putByte(StringTable.get(21134), (byte)0);
      packet.putChild(StringTable.get(21110), entry);
      this.window.getSession().send(packet);
   }

   @Override
   public void keyTyped(KeyEvent evt) {
   }

   @Override
   public void keyPressed(KeyEvent evt) {
      // Key code 10 is VK_ENTER. An empty field sends nothing, and the field is cleared only after
      // a send.
      if(evt.getKeyCode() == 10 && this.chatInput.getText().length() > 0) {
         this.window.getHub().sendChat(this.chatInput.getText(), true, false);
         this.chatInput.setText("");
      }

   }

   @Override
   public void keyReleased(KeyEvent evt) {
      // a key the chat field takes does not act on the room
      if(this.scene.getContent() != null) {
         return;
      }

      // Key code 32 is VK_SPACE: the whole screen is torn down and built again, while the chat
      // lists created in bind are kept.
      if(evt.getKeyCode() == 32) {
         this.start();
         this.layout();
      }

   }

   /**
    * For each queue entry, index -1 removes the player. Any other index merges the entry into the
    * window's player with equal text, or adds a new player when there is none. The merge copies
    * tags, highlight, color and rank but not index, because moveToSeat relocates the player and
    * sets the index. Example: "a" queued at 2 while seated at 0 is removed from seat 0's list and
    * panel and added to seat 2's.
    */
   @Override
   public void updateList(List queue) {
      Iterator iterator = queue.iterator();

      // The outer loop runs once: the inner loop drains the iterator, then a single refresh
      // follows and the method returns.
      while(true) {
         while(iterator.hasNext()) {
            Entry queueEntry = (Entry)iterator.next();
            if(queueEntry.index != -1) {
               boolean found = false;
               Iterator merged = this.window.getPlayers().iterator();

               while(merged.hasNext()) {
                  Entry updated = (Entry)merged.next();
                  if(updated.text.equals(queueEntry.text)) {
                     updated.tags = queueEntry.tags;
                     updated.highlighted = queueEntry.highlighted;
                     updated.colorIndex = queueEntry.colorIndex;
                     updated.rank = queueEntry.rank;
                     this.moveToSeat(updated, queueEntry.index);
                     found = true;
                     break;
                  }
               }

               if(!found) {
                  Entry added = new Entry(queueEntry.text);
                  added.tags = queueEntry.tags;
                  added.highlighted = queueEntry.highlighted;
                  added.colorIndex = queueEntry.colorIndex;
                  added.rank = queueEntry.rank;
                  this.window.getPlayers().add(added);
                  this.addSeat(added);
                  this.moveToSeat(added, queueEntry.index);
               }
            } else {
               this.removeSeat(queueEntry);
            }

            // The entry naming the local player (the text equal to window.getMapName()) also
            // updates window.getLocalPlayer(), which the swatch code reads.
            if(queueEntry.text.equals(this.window.getMapName())) {
               this.window.getLocalPlayer().tags = queueEntry.tags;
               this.window.getLocalPlayer().colorIndex = queueEntry.colorIndex;
               this.window.getLocalPlayer().index = queueEntry.index;
               this.window.getLocalPlayer().rank = queueEntry.rank;
            }
         }

         this.refreshSeatLabels();
         return;
      }
   }

   /**
    * Matches by text. A seated player loses both the name in the seat list and the panel row, and
    * every match also loses its text + 24338 sprite, the one addSeat or stop creates.
    */
   private final void removeSeat(Entry queueEntry) {
      for(int i = 0; i < this.window.getPlayers().size(); ++i) {
         if(((Entry)this.window.getPlayers().get(i)).text.equals(queueEntry.text)) {
            int seat = ((Entry)this.window.getPlayers().get(i)).index;
            if(seat >= 0) {
               ((List)this.seatLists.get(this.spectator?0:seat)).remove(queueEntry.text);
               ((ListPanel)this.seatWidgets.get(this.spectator?0:seat)).removeEntry((Entry)this.window.getPlayers().get(i));
            }

            this.scene.removeChild(queueEntry.text + StringTable.get(24338));
            this.scene.repaint();
            this.window.getPlayers().remove(i);
         }
      }

   }

   /**
    * Does nothing for negative or unchanged indices. Otherwise it leaves the old seat, adds the
    * name and entry to the new seat, and records the index last, so the removal still sees the old
    * seat.
    */
   private final void moveToSeat(Entry entry, int index) {
      if(index >= 0 && entry.index != index) {
         if(entry.index >= 0) {
            ((List)this.seatLists.get(this.spectator?0:entry.index)).remove(entry.text);
            ((ListPanel)this.seatWidgets.get(this.spectator?0:entry.index)).removeEntry(entry);
         } else if(entry.text.equals(this.window.getMapName())) {
            // Only on the local player's first seating, this looks up the target panel by the ids
            // buildSeats used: 24745 + seat number, or 24745 alone for a spectator.
            ListPanel seatPanel = (ListPanel)this.scene.findComponent(StringTable.get(24745) + (this.spectator?"":Integer.valueOf(index + 1)));
            if(seatPanel != null) {
               for(int colorIdx = 0; colorIdx < GameListener.playerColors.length; ++colorIdx) {
                  ShapeWidget swatch = new ShapeWidget(30000, this.window.getMapName() + StringTable.get(24710) + colorIdx, GameListener.playerColors[colorIdx], new Rectangle(10, 10), false, StringTable.get(24710) + colorIdx);
                  swatch.setName(seatPanel.getName());
                  // Example: a 200-wide panel with 4 colors gives 100 - 40 + 2 = 62, so swatches
                  // land at x 64, 74, 84 and 94.
                  int centerX = seatPanel.getWidth() / 2 - GameListener.playerColors.length * 10 + 2;
                  // The row comes from the panel before addEntry runs; refreshSeatLabels places
                  // the swatches again once the entry is in the panel.
                  int y = -seatPanel.getHeight() / 2 + (!this.spectator && this.window.getSettings().mode != 2?43:0) + seatPanel.indexOf(this.window.getLocalPlayer()) * 30 + 30;
                  swatch.setPlacement(new Placement(centerX + colorIdx * 10 + 2, y));
                  this.scene.add(swatch);
               }

               // This 11x11 outline is positioned later by refreshSeatMarkers, around the swatch
               // of the local player's color.
               ShapeWidget marker = new ShapeWidget(30002, StringTable.get(24737), Color.WHITE, new Rectangle(11, 11), true);
               this.scene.add(marker);
            }
         }

         ((List)this.seatLists.get(this.spectator?0:index)).add(entry.text);
         ((ListPanel)this.seatWidgets.get(this.spectator?0:index)).addEntry(entry);
         entry.index = index;
      }
   }

   private final void addSeat(Entry entry) {
      if(this.window.isLeaving() && !entry.text.equals(this.window.getMapName())) {
         // The per-player sprite is created only when window.isLeaving() is true, and never for
         // the local player; its action key is 24409 + the name.
         BaseComponent kickBtn = new ImageSprite(30000, entry.text + StringTable.get(24338), this.window.loadImage(StringTable.get(24345)), this.window.loadImage(StringTable.get(24374)), this.window.loadImage(StringTable.get(24345)), StringTable.get(24409) + entry.text);
         this.scene.add(kickBtn);
      }

      // Passing the entry's own index makes moveToSeat's inequality test fail, so nothing moves
      // here; updateList calls moveToSeat with the queued index right after.
      this.moveToSeat(entry, entry.index);
   }

   /**
    * Walks every seated name. It moves the local player's swatches onto that player's current
    * panel row and clears their cross lines, and when window.isLeaving() is true it places each
    * other player's sprite beside that player's row. It finishes with refreshSeatMarkers.
    */
   private final void refreshSeatLabels() {
      Iterator iterator = this.seatLists.iterator();

      while(iterator.hasNext()) {
         List list = (List)iterator.next();

         for(int x = 0; x < list.size(); ++x) {
            // Names without a matching player are skipped.
            Entry player = this.findPlayer((String)list.get(x));
            if(player != null) {
               if(player.text.equals(this.window.getMapName())) {
                  ListPanel seat = (ListPanel)this.seatWidgets.get(this.spectator?0:player.index);

                  for(int colorIdx = 0; colorIdx < GameListener.playerColors.length; ++colorIdx) {
                     BaseComponent swatch = this.scene.findComponent(this.window.getMapName() + StringTable.get(24710) + colorIdx);
                     if(swatch != null) {
                        swatch.setName(seat.getName());
                        int offsetX = seat.getWidth() / 2 - GameListener.playerColors.length * 10 + 2;
                        int row = seat.indexOf(this.window.getLocalPlayer());
                        swatch.setPlacement(new Placement(offsetX + colorIdx * 10 + 2, -seat.getHeight() / 2 + (!this.spectator && this.window.getSettings().mode != 2?43:0) + row * 30 + 30));
                        // Cross lines are removed by the names refreshSeatMarkers gives them, so
                        // the next call redraws only the colors still taken.
                        this.scene.removeChild(swatch.getName() + StringTable.get(24717));
                        this.scene.removeChild(swatch.getName() + StringTable.get(24727));
                     }
                  }
               }

               if(this.window.isLeaving() && !player.text.equals(this.window.getMapName())) {
                  // The cast assumes the sprite exists, which addSeat or stop ensures for players
                  // seen while window.isLeaving() is true.
                  ImageSprite kickBtn = (ImageSprite)this.scene.findComponent(player.text + StringTable.get(24338));
                  kickBtn.setName(StringTable.get(24745) + (this.spectator?"":Integer.valueOf(player.index + 1)));
                  // Named with the player's seat panel id, so x -238 + width and the row formula
                  // minus 3 are relative to that panel; the height comes from panel 0.
                  kickBtn.setPlacement(new Placement(-238 + kickBtn.getWidth(), -((ListPanel)this.seatWidgets.get(0)).getHeight() / 2 + (!this.spectator && this.window.getSettings().mode != 2?43:0) + ((ListPanel)this.seatWidgets.get(this.spectator?0:player.index)).indexOf(player) * 30 + 30 - 3));
               }
            }
         }
      }

      this.refreshSeatMarkers();
   }

   /**
    * For every other player, two 10x10 black diagonals cross out the local swatch of that player's
    * color. For the local player, the 11x11 marker is moved to (-1,-1) on the own-color swatch so
    * it frames it.
    */
   private final void refreshSeatMarkers() {
      Iterator iterator = this.window.getPlayers().iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         BaseComponent swatch;
         if(!this.window.getLocalPlayer().text.equals(entry.text)) {
            swatch = this.scene.findComponent(this.window.getLocalPlayer().text + StringTable.get(24710) + entry.colorIndex);
            if(swatch != null) {
               ShapeWidget slash = new ShapeWidget(30001, swatch.getName() + StringTable.get(24717), Color.BLACK, new Line2D.Float(0.0F, 10.0F, 10.0F, 0.0F), true);
               slash.setName(swatch.getName());
               slash.setPlacement(new Placement(0, 0));
               this.scene.add(slash);
               ShapeWidget backslash = new ShapeWidget(30001, swatch.getName() + StringTable.get(24727), Color.BLACK, new Line2D.Float(0.0F, 0.0F, 10.0F, 10.0F), true);
               backslash.setName(swatch.getName());
               backslash.setPlacement(new Placement(0, 0));
               this.scene.add(backslash);
            }
         } else {
            swatch = this.scene.findComponent(this.window.getLocalPlayer().text + StringTable.get(24710) + entry.colorIndex);
            if(swatch != null) {
               BaseComponent marker = this.scene.findComponent(StringTable.get(24737));
               marker.setName(swatch.getName());
               marker.setPlacement(new Placement(-1, -1));
            }
         }
      }

   }

   /**
    * Linear search that returns the first player whose text equals the argument, or null when none
    * does.
    */
   private final Entry findPlayer(String text) {
      Iterator iterator = this.window.getPlayers().iterator();

      Entry e;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         e = (Entry)iterator.next();
      } while(!e.text.equals(text));

      return e;
   }

   @Override
   public void setTurnId(long turnId) {
      // The (int) cast keeps the low 32 bits, so 4294967297L shows as 1. Each call adds another
      // label at (504,65).
      CountingLabel inmCount = new CountingLabel(30000, (int)turnId, 0, 18, 1, Color.WHITE);
      inmCount.setName(StringTable.get(23319));
      inmCount.setPlacement(new Placement(504, 65));
      this.scene.add(inmCount);
   }

   @Override
   public void handleText(String text) {
      // Every call prints the name to standard output, even for a duplicate.
      System.out.println(text + StringTable.get(24681));
      // A repeated name is ignored. A new name is always stored, but it gets a row only while
      // fewer than three rows exist; otherwise it waits for setMuted to free one.
      if(!this.chatNames.contains(text)) {
         this.chatNames.add(text);
         if(this.chatWindows.size() < 3) {
            ImageSprite openButton = new ImageSprite(30000, text + StringTable.get(19541), this.window.loadImage(StringTable.get(24464)), this.window.loadImage(StringTable.get(24499)), this.window.loadImage(StringTable.get(24464)), StringTable.get(24540) + text);
            openButton.setName(StringTable.get(24549));
            this.scene.add(openButton);
            this.chatWindows.add(openButton);
            ImageSprite closeButton = new ImageSprite(30000, text + StringTable.get(19554), this.window.loadImage(StringTable.get(24567)), this.window.loadImage(StringTable.get(24603)), this.window.loadImage(StringTable.get(24567)), StringTable.get(24645) + text);
            closeButton.setName(text + StringTable.get(19541));
            // The close button and bubble are named with the open button's id, so removing that id
            // in setMuted takes the whole row.
            closeButton.setPlacement(new Placement(openButton.getWidth() - 8, 0));
            this.scene.add(closeButton);
            TextBubble bubble = new TextBubble(30000, text + StringTable.get(24654), 12, 1, Color.WHITE, Color.BLACK);
            bubble.setName(text + StringTable.get(19541));
            bubble.setPlacement(new Placement(openButton.getWidth() + closeButton.getWidth() / 2 + bubble.getWidth() / 2 - 5, 0));
            this.scene.add(bubble);
            // arrange repositions all open buttons, so rows stack in the order they sit in
            // chatWindows.
            this.scene.arrange(this.chatWindows, -11, 53, 3, -9);
            this.scene.repaint();
         }
      }
   }

   /**
    * Sends the mute flag under 24456 with the name, then drops the name and its row whatever the
    * flag is. It then refills rows from the remaining names in arrival order until three exist.
    * Example: a, b and c shown with d waiting; muting b leaves a and c, and d gets a row.
    */
   private final void setMuted(String text, boolean muted) {
      System.out.println(StringTable.get(24431) + text);
      ConfigNode options = this.window.getController().child(StringTable.get(24441));
      options.putString(StringTable.get(21073), text);
      options.putBoolean(StringTable.get(24456), muted);
      this.window.getSession().send(options);
      this.chatNames.remove(text);
      this.chatWindows.remove(this.scene.findComponent(text + StringTable.get(19541)));
      this.scene.removeChild(text + StringTable.get(19541));
      // Only names without an existing row get new widgets, so rows still shown are not
      // duplicated.
      Iterator iterator = this.chatNames.iterator();

      while(iterator.hasNext()) {
         String name = (String)iterator.next();
         if(this.chatWindows.size() >= 3) {
            break;
         }

         if(this.scene.findComponent(name + StringTable.get(19541)) == null) {
            ImageSprite openButton = new ImageSprite(30000, name + StringTable.get(19541), this.window.loadImage(StringTable.get(24464)), this.window.loadImage(StringTable.get(24499)), this.window.loadImage(StringTable.get(24464)), StringTable.get(24540) + name);
            openButton.setName(StringTable.get(24549));
            this.scene.add(openButton);
            this.chatWindows.add(openButton);
            ImageSprite closeButton = new ImageSprite(30000, name + StringTable.get(19554), this.window.loadImage(StringTable.get(24567)), this.window.loadImage(StringTable.get(24603)), this.window.loadImage(StringTable.get(24567)), StringTable.get(24645) + name);
            closeButton.setName(name + StringTable.get(19541));
            closeButton.setPlacement(new Placement(openButton.getWidth() - 8, 0));
            this.scene.add(closeButton);
            TextBubble bubble = new TextBubble(30000, name + StringTable.get(24654), 15, 1, Color.WHITE);
            bubble.setName(name + StringTable.get(19541));
            bubble.setPlacement(new Placement(openButton.getWidth() + closeButton.getWidth() / 2 + bubble.getWidth() / 2 - 5, 0));
            this.scene.add(bubble);
         }
      }
      this.scene.arrange(this.chatWindows, -11, 53, 3, -9);
      this.scene.repaint();
   }

   @Override
   public void stop() {
      // Adds a sprite for every seated name except the local player's. refreshSeatLabels then
      // positions them, before the ready button is added.
      Iterator seatIterator = this.seatLists.iterator();

      while(seatIterator.hasNext()) {
         List seatList = (List)seatIterator.next();
         Iterator nameIterator = seatList.iterator();

         while(nameIterator.hasNext()) {
            String name = (String)nameIterator.next();
            if(!this.window.getMapName().equals(name)) {
               ImageSprite kickBtn = new ImageSprite(30000, name + StringTable.get(24338), this.window.loadImage(StringTable.get(24345)), this.window.loadImage(StringTable.get(24374)), this.window.loadImage(StringTable.get(24345)), StringTable.get(24409) + name);
               this.scene.add(kickBtn);
            }
         }
      }

      this.refreshSeatLabels();
      TextButton readyBtn = new TextButton(30000, StringTable.get(24417), StringTable.get(23760), StringTable.get(23770), 45, 43, StringTable.get(24423), 16, Color.WHITE, Color.BLACK, StringTable.get(24417));
      readyBtn.setName(StringTable.get(23319));
      // The right edge sits at x 436, the back button's left edge. For a 40-high button, y = 691 -
      // (56 - 20) = 655, which is 5 below the back button's 650.
      readyBtn.setPlacement(new Placement(436 - readyBtn.getWidth() / 2, 691 - (56 - readyBtn.getHeight() / 2)));
      this.scene.add(readyBtn);
      this.scene.repaint();
   }

}
