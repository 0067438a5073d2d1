/*
 * Shows one page at a time in a fixed-size window, drawn on one SpritePanel canvas: a row of list
 * entries, header, left, right and scrolling content panels, a caption, and back and forward
 * buttons. init loads the images, builds the components and lays them out, in that order. A page
 * arrives through loadPage, which takes a SkinDescriptor from the registry, records the visit in
 * the history and calls renderPage. renderPage redraws only the regions whose version numbers
 * differ from those last drawn. Clicks return to actionPerformed, and closing the window hands the
 * frame id back to the registry.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;

public class NavigationFrame extends JFrame implements PopupListener, WindowListener, EntryView {
   private static final long serialVersionUID = 1L;
   private static final Color ACCENT_COLOR = DocumentPanel.parseColor(StringDecoder.decode(4448));
   private ConfigNode rootNode;
   private AppController controller;
   private SpritePanel canvas;
   public final int frameId;
   /**
    * Lowercased hash code of the wanted page name. Because it is volatile, a value written by
    * setFilter on one thread is seen by matchesTitle on another.
    */
   public volatile int filterHash;
   private WindowRegistry registry;
   private ScrollPane headerTab;
   private ScrollPane leftTab;
   private ScrollPane contentTab;
   private ScrollPane rightTab;
   private BaseComponent forwardButton;
   private BaseComponent backButton;
   private BaseComponent forwardButtonDisabled;
   private BaseComponent backButtonDisabled;
   private ImageWrapper[] forwardImages;
   private ImageWrapper[] backImages;
   private ImageWrapper forwardDisabledImage;
   private ImageWrapper backDisabledImage;
   private ImageWrapper[] listImages;
   private SkinDescriptor currentPage;
   /**
    * Version of each region as last drawn, with -1 meaning not drawn. loadPage resets all five
    * when the page name changes, so a new page is drawn in full.
    */
   private int listVersion = -1;
   private int headerVersion = -1;
   private int leftVersion = -1;
   private int contentVersion = -1;
   private int rightVersion = -1;
   /**
    * Parallel history: one index gives a page name, key and scroll position, and every add or
    * remove touches all three vectors, so they keep the same length.
    */
   private Vector historyPages = new Vector();
   private Vector historyKeys = new Vector();
   private Vector historyPositions = new Vector();
   /**
    * Never below the size at the start, so the first pushHistory takes the append branch and sets
    * it to 0.
    */
   private int historyIndex = Integer.MAX_VALUE;
   /**
    * Top-level entries of the shown page, left to right, without the trailing filler or any
    * sub-items; null until a list is built.
    */
   private List listItems;
   private Color linkColor = new Color(0, 53, 217);
   /**
    * loadPage draws only when this is null or equals the arriving key; a page arriving with
    * another key is stored and recorded but not drawn.
    */
   private String pendingKey;

   public NavigationFrame(int frameId, WindowRegistry registry) {
      this.frameId = frameId;
      this.registry = registry;
   }

   /**
    * The loader is cast, so it must be an AppController. Images must load before buildComponents,
    * which builds the button sprites from them, and the panels must exist before refreshView lays
    * them out.
    */
   public void init(FrameListener loader, ConfigNode rootNode) {
      this.controller = (AppController)loader;
      this.rootNode = rootNode;
      if(this.controller != null) {
         TextButton.setResourceLoader(this.controller);
      }

      this.setTitle(StringDecoder.decode(4441));
      this.loadPageImages();
      this.buildComponents();
      this.refreshView();
   }

   private final void loadPageImages() {
      // List image 0 is the cap sprite and images 1 and 2 fill the band after the row; each set of
      // three forward or back images supplies the states of one enabled button.
      this.listImages = new ImageWrapper[3];
      this.listImages[0] = this.controller.getImage(StringDecoder.decode(4128));
      this.listImages[1] = this.controller.getImage(StringDecoder.decode(4153));
      this.listImages[2] = this.controller.getImage(StringDecoder.decode(4178));
      this.forwardImages = new ImageWrapper[3];
      this.forwardImages[0] = this.controller.getImage(StringDecoder.decode(4203));
      this.forwardImages[1] = this.controller.getImage(StringDecoder.decode(4230));
      this.forwardImages[2] = this.controller.getImage(StringDecoder.decode(4263));
      this.forwardDisabledImage = this.controller.getImage(StringDecoder.decode(4298));
      this.backImages = new ImageWrapper[3];
      this.backImages[0] = this.controller.getImage(StringDecoder.decode(4329));
      this.backImages[1] = this.controller.getImage(StringDecoder.decode(4353));
      this.backImages[2] = this.controller.getImage(StringDecoder.decode(4381));
      this.backDisabledImage = this.controller.getImage(StringDecoder.decode(4413));
   }

   private final void refreshView() {
      this.buildOverlays();
      this.canvas.repaint();
   }

   private final void buildComponents() {
      this.setTitle((new StringBuffer(StringDecoder.decode(3982))).append(this.frameId).toString());
      // 2 is JFrame.DISPOSE_ON_CLOSE; the disposal on close is what fires windowClosed.
      this.setDefaultCloseOperation(2);
      this.setLayout(null);
      this.getContentPane().setBackground(Color.WHITE);
      this.canvas = new SpritePanel(this.controller, 786, 564);
      if(AppController.debugMode) {
         this.canvas.setDebug(true);
      }

      this.canvas.setAutoScroll(false);
      // The 756-pixel width leaves room for the content scrollbar, which buildOverlays places at x
      // 757 on the frame.
      this.canvas.setViewSize(756, 564);
      this.canvas.setSize(756, 564);
      Color[] background = new Color[]{Color.WHITE, DocumentPanel.parseColor(StringDecoder.decode(3997))};
      this.canvas.setBackgroundGradient(background);
      // List entries go on the sub-layer, so renderPage can clear it with clearLayer without
      // removing the panels and buttons.
      this.canvas.createLayer(StringDecoder.decode(3875));
      this.canvas.findElement(StringDecoder.decode(3875)).setPosition(new Tween(0, 0));
      this.canvas.createSubLayer(StringDecoder.decode(3640), StringDecoder.decode(3875));
      this.canvas.findElement(StringDecoder.decode(3640)).setPosition(new Tween(0, 0));
      this.getContentPane().add(this.canvas);
      this.setResizable(false);
      this.setSize(792, 592);
      this.setVisible(true);
      this.canvas.setActionHandler(this);
      // Each panel is attached and registered with the canvas, and its event source sends actions
      // to this frame, so clicks on panel links reach actionPerformed.
      this.headerTab = new ScrollPane(1, this.controller, this.canvas, StringDecoder.decode(4009), 670, 55);
      this.headerTab.setAccentColor(ACCENT_COLOR);
      this.headerTab.setScrollbarHidden(true);
      this.leftTab = new ScrollPane(1, this.controller, this.canvas, StringDecoder.decode(4025), 143, 489);
      this.leftTab.setAccentColor(ACCENT_COLOR);
      this.leftTab.setScrollbarHidden(true);
      this.leftTab.setMargins(7, 0);
      this.contentTab = new ScrollPane(1, this.controller, this.canvas, StringDecoder.decode(4039), 388, 457);
      this.contentTab.setAccentColor(ACCENT_COLOR);
      this.contentTab.setMargins(4, 0);
      this.headerTab.attachTo(this.canvas);
      this.headerTab.registerWith(this.canvas);
      this.headerTab.getEventSource().setActionHandler(this);
      this.leftTab.attachTo(this.canvas);
      this.leftTab.registerWith(this.canvas);
      this.leftTab.getEventSource().setActionHandler(this);
      this.contentTab.attachTo(this.canvas);
      this.contentTab.registerWith(this.canvas);
      this.contentTab.getEventSource().setActionHandler(this);
      // the content tab keeps a visible scrollbar, placed directly on the frame
      Component scrollbar = this.contentTab.getScrollbar();
      scrollbar.setBackground(Color.white);
      this.getContentPane().add(scrollbar);
      this.rightTab = new ScrollPane(1, this.controller, this.canvas, StringDecoder.decode(4055), 145, 489);
      this.rightTab.setAccentColor(ACCENT_COLOR);
      this.rightTab.setScrollbarHidden(true);
      this.rightTab.setMargins(2, 0);
      this.rightTab.attachTo(this.canvas);
      this.rightTab.registerWith(this.canvas);
      this.rightTab.getEventSource().setActionHandler(this);
      // Each direction has an enabled sprite that carries a command and a disabled sprite without
      // one; updateNavButtons swaps which of the two is on the canvas.
      this.forwardButton = new ImageSprite(2, StringDecoder.decode(4070), this.forwardImages[0], this.forwardImages[1], this.forwardImages[2], StringDecoder.decode(3779));
      this.forwardButtonDisabled = new ImageSprite(2, StringDecoder.decode(4083), this.forwardDisabledImage, (ImageWrapper)null, (ImageWrapper)null, (String)null);
      this.backButton = new ImageSprite(2, StringDecoder.decode(4099), this.backImages[0], this.backImages[1], this.backImages[2], StringDecoder.decode(3797));
      this.backButtonDisabled = new ImageSprite(2, StringDecoder.decode(4112), this.backDisabledImage, (ImageWrapper)null, (ImageWrapper)null, (String)null);
      this.forwardButton.setLayer(StringDecoder.decode(3875));
      this.forwardButtonDisabled.setLayer(StringDecoder.decode(3875));
      this.backButton.setLayer(StringDecoder.decode(3875));
      this.backButtonDisabled.setLayer(StringDecoder.decode(3875));
      this.addWindowListener(this);
      ListItem.setController(this.controller);
   }

   /**
    * Tween positions are centres, so each one is the edge plus half the size: the 737 by 58 title
    * bar at left 9 and top 10 is centred at (377, 39).
    */
   private final void buildOverlays() {
      BaseComponent titleBar = new BackgroundBox(0, StringDecoder.decode(3863), 737, 58, SkinBorder.getBorder(StringDecoder.decode(3870)));
      titleBar.setLayer(StringDecoder.decode(3875));
      titleBar.setPosition(new Tween(9 + titleBar.width() / 2, 10 + titleBar.height() / 2));
      this.canvas.addElement((BaseComponent)titleBar);
      BaseComponent leftFrame = new BackgroundBox(0, StringDecoder.decode(3879), 157, 470, SkinBorder.getBorder(StringDecoder.decode(3890)));
      leftFrame.setLayer(StringDecoder.decode(3875));
      leftFrame.setPosition(new Tween(14 + leftFrame.width() / 2, 75 + leftFrame.height() / 2));
      this.canvas.addElement((BaseComponent)leftFrame);
      BaseComponent rightFrame = new BackgroundBox(0, StringDecoder.decode(3933), 157, 470, SkinBorder.getBorder(StringDecoder.decode(3890)));
      rightFrame.setLayer(StringDecoder.decode(3875));
      rightFrame.setPosition(new Tween(585 + rightFrame.width() / 2, 75 + rightFrame.height() / 2));
      this.canvas.addElement((BaseComponent)rightFrame);
      this.headerTab.setLayer(StringDecoder.decode(3875));
      this.leftTab.setLayer(StringDecoder.decode(3875));
      this.contentTab.setLayer(StringDecoder.decode(3875));
      this.rightTab.setLayer(StringDecoder.decode(3875));
      this.headerTab.setPosition(new Tween(53 + this.headerTab.width() / 2, 16 + this.headerTab.height() / 2));
      this.leftTab.setPosition(new Tween(21 + this.leftTab.width() / 2, 75 + this.leftTab.height() / 2));
      this.contentTab.setPosition(new Tween(184 + this.contentTab.width() / 2, 107 + this.contentTab.height() / 2));
      this.rightTab.setPosition(new Tween(591 + this.rightTab.width() / 2, 75 + this.rightTab.height() / 2));
      this.canvas.addElement(this.headerTab);
      this.canvas.addElement(this.leftTab);
      this.canvas.addElement(this.contentTab);
      this.canvas.addElement(this.rightTab);
      this.headerTab.setStyleName(StringDecoder.decode(3945));
      this.leftTab.setStyleName(StringDecoder.decode(3972));
      this.contentTab.setStyleName(StringDecoder.decode(3972));
      this.rightTab.setStyleName(StringDecoder.decode(3972));
      Component scrollbar = this.contentTab.getScrollbar();
      // The scrollbar is a frame component, not a canvas element, so it uses frame pixels.
      scrollbar.setSize(17, 542);
      scrollbar.setLocation(757, 14);
      this.backButton.setPosition(new Tween(33, 43));
      this.backButtonDisabled.setPosition(new Tween(33, 43));
      this.forwardButton.setPosition(new Tween(54, 43));
      this.forwardButtonDisabled.setPosition(new Tween(54, 43));
      this.updateNavButtons(false, false);
   }

   /**
    * Each key becomes a ListItem, except sub-items, which attach to their parent. The filler takes
    * the width left of 390 pixels: three 100-pixel entries leave 90. With no keys, only the filler
    * is in the row, it sets the row's position, and listItems ends up empty.
    */
   private final void populateList(SkinDescriptor page, String selectedKey) {
      ArrayList items = new ArrayList();
      Hashtable itemsByKey = new Hashtable();
      int totalWidth = 0;
      // 12 is Cursor.HAND_CURSOR.
      Cursor handCursor = Cursor.getPredefinedCursor(12);
      Iterator keys = page.getItemKeys().iterator();

      while(keys.hasNext()) {
         String key = (String)keys.next();
         boolean subItem = page.isSubItem(key);
         // The command is the list prefix plus the key, which actionPerformed recognises by that
         // prefix. The first entry gets true and 30, later ones false and 10.
         ListItem item = new ListItem(1, (new StringBuffer(StringDecoder.decode(3819))).append(key).toString(), key, 36, 12, items.size() == 0, items.size() == 0?30:10, this.linkColor, key);
         item.setHoverCursor(handCursor);
         item.setLayer(StringDecoder.decode(3640));
         boolean selected = key.equalsIgnoreCase(selectedKey);
         item.setHighlighted(selected);
         item.setSelected(selected);
         item.setScale(0.55D);
         item.setAccentColor(ACCENT_COLOR);
         if(subItem) {
            // sub-items hang off their parent entry instead of joining the row
            ((ListItem)itemsByKey.get(page.getParentKey(key))).addChild(item);
         } else {
            itemsByKey.put(key, item);
            this.canvas.addElement((BaseComponent)item);
            items.add(item);
            totalWidth += item.width();
         }
      }

      BaseComponent filler = new ImageBand(0, StringDecoder.decode(3824), new ImageWrapper[]{this.listImages[1], this.listImages[1], this.listImages[2]}, 390 - totalWidth, 38);
      filler.setLayer(StringDecoder.decode(3640));
      this.canvas.addElement((BaseComponent)filler);
      items.add(filler);
      this.canvas.layoutRow(items, 184 + ((BaseComponent)items.get(0)).width() / 2, 69 + ((BaseComponent)items.get(0)).height() / 2, 0, 0);
      // Drops the filler, which is the last element.
      this.listItems = items.subList(0, items.size() - 1);
      BaseComponent listCap = new ImageSprite(0, this.listImages[0], (ImageWrapper)null, (ImageWrapper)null, (String)null);
      listCap.setLayer(StringDecoder.decode(3640));
      listCap.setPosition(new Tween(179, 87));
      this.canvas.addElement((BaseComponent)listCap);
   }

   /**
    * Checks, in order, forward, back, a list entry, the caption label, and anything else. For a
    * list entry, index 1 of the split command is the key. The page is requested with that key at
    * position 0, and because the page name is unchanged, pushHistory updates the current entry in
    * place.
    */
   public void actionPerformed(ActionEvent event) {
      String command = event.getActionCommand();
      if(command != null && command.equals(StringDecoder.decode(3779))) {
         this.goForward();
      } else if(command != null && command.equals(StringDecoder.decode(3797))) {
         this.goBack();
      } else if(command != null && command.startsWith(StringDecoder.decode(3819))) {
         String key = command.split(StringDecoder.decode(509))[1];
         this.pendingKey = key;
         this.openPage(this.currentPage.name, key, 0, false);
         this.pushHistory(this.currentPage.name, key, 0);
      } else if(command != null && event.getSource() instanceof BaseComponent && ((BaseComponent)event.getSource()).getElementName().equals(StringDecoder.decode(3645))) {
         String link = command;
         if(link != null && link.length() > 0) {
            this.controller.openLink(link, this);
         }
      } else {
         // Any other action redraws the page for the current selection.
         this.showPage(this.getSelectedKey());
      }

   }

   /**
    * Setting pendingKey before the request means loadPage draws only the answer with this key.
    */
   private final void openPage(String pageName, String key, int position, boolean reload) {
      this.pendingKey = key;
      this.controller.getPageLoader().requestPage(pageName, key, position, this.getFrameId(), reload, true);
   }

   public boolean handleItem(ConfigNode node) {
      return false;
   }

   public void windowOpened(WindowEvent event) {
   }

   public void windowClosing(WindowEvent event) {
   }

   /**
    * Runs after disposal: the controller hears that the shown page closed, and the frame id is
    * released even if no page was shown.
    */
   public void windowClosed(WindowEvent event) {
      if(this.currentPage != null) {
         this.notifyClosed(this.currentPage.name);
      }

      this.registry.release(this.frameId);
   }

   public void windowIconified(WindowEvent event) {
   }

   public void windowDeiconified(WindowEvent event) {
   }

   public void windowActivated(WindowEvent event) {
   }

   public void windowDeactivated(WindowEvent event) {
   }

   public void refreshPage(String pageName, String key) {
      if(this.currentPage != null && this.currentPage.name.equals(pageName)) {
         this.renderPage(key, false);
      }

   }

   public void refreshPageIfCurrent(String pageName, String key, boolean rebuildList) {
      if(this.currentPage != null && this.currentPage.name.equals(pageName)) {
         this.renderPage(key, rebuildList);
      }

   }

   public int getFrameId() {
      return this.frameId;
   }

   /**
    * 'News' matches a filter set from 'NEWS' because both hash the lowercased text; a null title
    * never matches.
    */
   public boolean matchesTitle(String title) {
      // a zero hash means no filter is set yet
      return title == null?false:(this.filterHash == 0?true:title.toLowerCase().hashCode() == this.filterHash);
   }

   public void setFilter(String title) {
      this.filterHash = title.toLowerCase().hashCode();
   }

   public void navigate(String pageName, String key) {
      this.navigateTo(pageName, key, -1);
   }

   public void navigateTo(String pageName, String key, int position) {
      this.loadPage(pageName, this.currentPage == null?true:!this.currentPage.name.equals(pageName), false, key, position);
   }

   /**
    * A different page first sends a closed message for the old one. The registry then supplies the
    * descriptor, versions reset on a name change, history records the visit, the page is drawn
    * unless another key is pending, and AppController.frameChanged runs last.
    */
   public void loadPage(String pageName, boolean pageChanged, boolean fromHistory, String key, int position) {
      String previousPage = null;
      if(this.currentPage != null) {
         if(!this.currentPage.name.equals(pageName)) {
            this.notifyClosed(this.currentPage.name);
         }

         previousPage = this.currentPage.name;
      }

      this.setFilter(pageName);
      this.currentPage = this.registry.acquirePage(pageName, this.frameId, previousPage, fromHistory, key, position);
      // previousPage is null for the first page, so the versions are reset then too.
      if(!pageName.equals(previousPage)) {
         this.listVersion = -1;
         this.headerVersion = -1;
         this.leftVersion = -1;
         this.contentVersion = -1;
         this.rightVersion = -1;
      }
      this.pushHistory(pageName, key, position);
      if(this.pendingKey == null || this.pendingKey.equals(key)) {
         this.pendingKey = null;
         String selected = this.getSelectedKey();
         // A selection that differs from key forces a list rebuild that selects key.
         this.renderPage(key, selected == null || !selected.equals(key));
      }

      AppController.frameChanged(this);
   }

   private final void notifyClosed(String pageName) {
      ConfigNode message = this.rootNode.createNode(StringDecoder.decode(3769));
      message.setAttribute(StringTable.get(2382), pageName);
      this.controller.send(message);
   }

   /**
    * When the current entry has the same page, only its key and position change and the buttons
    * stay as they are. Otherwise the forward entries are dropped, the oldest are trimmed down to
    * 20, and the visit is appended, so at most 21 entries remain. From [A, B, C] at index 0,
    * visiting D gives [A, D] at index 1, with back enabled.
    */
   private final void pushHistory(String pageName, String key, int position) {
      if(pageName == null) {
         return;
      }

      if(this.historyIndex >= 0 && this.historyIndex < this.historyPages.size() && pageName.equals(this.historyPages.elementAt(this.historyIndex))) {
         // same page as the current entry: only update its key and position
         this.historyKeys.setElementAt(key, this.historyIndex);
         this.historyPositions.setElementAt(new Integer(position), this.historyIndex);
      } else if(this.historyPages.size() <= this.historyIndex || !pageName.equals(this.historyPages.get(this.historyIndex))) {
         // drop the forward entries, trim the oldest ones, then append
         while(this.historyIndex < this.historyPages.size() - 1) {
            this.historyPages.removeElementAt(this.historyPages.size() - 1);
            this.historyKeys.removeElementAt(this.historyKeys.size() - 1);
            this.historyPositions.removeElementAt(this.historyPositions.size() - 1);
         }

         while(this.historyPages.size() > 20) {
            this.historyPages.removeElementAt(0);
            this.historyKeys.removeElementAt(0);
            this.historyPositions.removeElementAt(0);
         }

         this.historyPages.addElement(pageName);
         this.historyKeys.addElement(key);
         this.historyPositions.add(new Integer(position));
         this.historyIndex = this.historyPages.size() - 1;
         this.updateNavButtons(false, this.historyPages.size() > 1);
      }
   }

   private final void goBack() {
      if(this.historyIndex <= 0) {
         return;
      }

      --this.historyIndex;
      this.navigateToHistory();
   }

   private final void goForward() {
      if(this.historyIndex >= this.historyPages.size() - 1) {
         return;
      }

      ++this.historyIndex;
      this.navigateToHistory();
   }

   /**
    * The loader is asked for the entry at position 0, while loadPage gets the stored position.
    * Since the entry already names that page, the pushHistory inside loadPage updates it in place,
    * and the forward entries survive.
    */
   private final void navigateToHistory() {
      this.updateNavButtons(this.historyIndex < this.historyPages.size() - 1, this.historyIndex > 0);
      String pageName = String.valueOf(this.historyPages.elementAt(Math.min(this.historyIndex, this.historyPages.size() - 1)));
      String key = String.valueOf(this.historyKeys.elementAt(Math.min(this.historyIndex, this.historyKeys.size() - 1)));
      Integer position = (Integer)this.historyPositions.elementAt(Math.min(this.historyIndex, this.historyKeys.size() - 1));
      this.openPage(pageName, key, 0, false);
      this.loadPage(pageName, false, true, key, position == null?0:position.intValue());
   }

   /**
    * Looking up the wanted sprite by name skips the swap when it is already shown, so repeated
    * calls add no duplicates.
    */
   private final void updateNavButtons(boolean forwardEnabled, boolean backEnabled) {
      if(forwardEnabled) {
         if(this.canvas.findElement(this.forwardButton.getElementName()) == null) {
            this.canvas.addElement((BaseComponent)this.forwardButton);
            this.canvas.removeElement((BaseComponent)this.forwardButtonDisabled);
         }
      } else if(this.canvas.findElement(this.forwardButtonDisabled.getElementName()) == null) {
         this.canvas.addElement((BaseComponent)this.forwardButtonDisabled);
         this.canvas.removeElement((BaseComponent)this.forwardButton);
      }

      if(backEnabled) {
         if(this.canvas.findElement(this.backButton.getElementName()) == null) {
            this.canvas.addElement((BaseComponent)this.backButton);
            this.canvas.removeElement((BaseComponent)this.backButtonDisabled);
         }
      } else if(this.canvas.findElement(this.backButtonDisabled.getElementName()) == null) {
         this.canvas.addElement((BaseComponent)this.backButtonDisabled);
         this.canvas.removeElement((BaseComponent)this.backButton);
      }

   }

   private final void showPage(String key) {
      this.renderPage(key, false);
   }

   /**
    * Regions are redrawn in the order list, header, left, content, caption, right, each only when
    * its version changed. The list is also rebuilt on rebuildList, and the header is skipped while
    * the page has none.
    */
   private final void renderPage(String key, boolean rebuildList) {
      this.setTitle((new StringBuffer(StringDecoder.decode(3628))).append(this.currentPage.name).toString());
      if(this.currentPage.getListVersion() != this.listVersion || rebuildList) {
         this.canvas.clearLayer(StringDecoder.decode(3640));
         this.populateList(this.currentPage, key);
         this.listVersion = this.currentPage.getListVersion();
      }

      if(this.currentPage.getHeaderVersion() != this.headerVersion && this.currentPage.getHeader() != null) {
         this.headerTab.clear();
         this.headerTab.applyStyle(DocumentPanel.createStyle(true, false, this.currentPage.getHeader().style));
         this.headerTab.setText(this.currentPage.getHeader().text);
         this.headerTab.setLinks(this.currentPage.getHeader().links);
         this.headerVersion = this.currentPage.getHeaderVersion();
      }

      if(this.currentPage.getLeftVersion() != this.leftVersion) {
         this.leftTab.clear();
         this.leftTab.applyStyle(DocumentPanel.createStyle(true, false, this.currentPage.getLeftPanel().style));
         this.leftTab.setText(this.currentPage.getLeftPanel().text);
         this.leftTab.setLinks(this.currentPage.getLeftPanel().links);
         this.leftVersion = this.currentPage.getLeftVersion();
      }

      // Runs before the content check, because a moved selection redraws the content even when the
      // version is unchanged.
      boolean selectionChanged = this.selectItem(key);
      if(key != null && (selectionChanged || this.currentPage.getContentVersion(key) != this.contentVersion)) {
         // Cleared even when the page has no content for key, which leaves the panel empty.
         this.contentTab.clear();
         if(this.currentPage.getContent(key) != null) {
            this.contentTab.applyStyle(DocumentPanel.createStyle(true, false, this.currentPage.getContent(key).style));
            this.contentTab.setText(this.currentPage.getContent(key).text);
            this.contentTab.setLinks(this.currentPage.getContent(key).links);
            this.contentTab.scrollToTop();
         }

         this.contentVersion = this.currentPage.getContentVersion(key);
      }

      if(key != null) {
         String caption = this.currentPage.getCaption(key);
         // For a non-null key the old caption is always removed, so a key without a caption shows
         // none.
         BaseComponent oldCaption = this.canvas.findElement(StringDecoder.decode(3645));
         if(oldCaption != null) {
            this.canvas.removeElement(oldCaption);
         }

         if(caption != null && caption.length() > 0) {
            TextButton label = new TextButton(100, StringDecoder.decode(3645), StringDecoder.decode(3657), StringDecoder.decode(3662), 27, 0, StringDecoder.decode(3673), 11, Color.black, null, caption);
            // The right edge sits 10 pixels left of x 580: a 100-pixel label is centred at x 520.
            label.setPosition(new Tween(580 - label.width() / 2 - 10, 69 + label.height() / 2 + 2));
            this.canvas.addElement((BaseComponent)label);
         }
      }

      if(this.currentPage.getRightVersion() != this.rightVersion) {
         this.rightTab.clear();
         this.rightTab.applyStyle(DocumentPanel.createStyle(true, false, this.currentPage.getRightPanel().style));
         this.rightTab.setText(this.currentPage.getRightPanel().text);
         this.rightTab.setLinks(this.currentPage.getRightPanel().links);
         this.rightVersion = this.currentPage.getRightVersion();
      }

   }

   public String getCurrentPageName() {
      return this.currentPage != null?this.currentPage.name:null;
   }

   /**
    * Returns the value of the first selected entry, or null when no list exists or nothing is
    * selected.
    */
   public String getSelectedKey() {
      if(this.listItems == null) {
         return null;
      } else {
         for(int index = 0; index < this.listItems.size(); ++index) {
            if(((ListItem)this.listItems.get(index)).isSelected()) {
               return String.valueOf(((ListItem)this.listItems.get(index)).getValue());
            }
         }

         return null;
      }
   }

   /**
    * Returns false only when key is already selected. Given a key and a list, it deselects every
    * non-matching entry and selects the match. A key that matches nothing therefore leaves nothing
    * selected. A null key or a missing list returns true and changes nothing.
    */
   public boolean selectItem(String key) {
      if(key != null && this.listItems != null) {
         if(key.equals(this.getSelectedKey())) {
            return false;
         } else {
            ListItem match = null;

            for(int index = 0; index < this.listItems.size(); ++index) {
               ListItem item = (ListItem)this.listItems.get(index);
               if(String.valueOf(item.getValue()).equals(key)) {
                  match = item;
               } else {
                  item.setSelected(false);
               }
            }

            if(match != null) {
               match.setSelected(true);
            }

            return true;
         }
      } else {
         return true;
      }
   }

   public SpritePanel getCanvas() {
      return this.canvas;
   }

   public SkinDescriptor getCurrentPage() {
      return this.currentPage;
   }

   // the names the page window's registry (001 WindowRegistry, MapProfileStore) and the client call it by

   public void handleSelection(AppController controller, ConfigNode rootNode) {
      this.init(controller, rootNode);
   }

   /**
    * Always false, since handleItem accepts no node.
    */
   public boolean canHandle(ConfigNode node) {
      return this.handleItem(node);
   }

   public int getId() {
      return this.getFrameId();
   }

   public String getPageName() {
      return this.getCurrentPageName();
   }

   public String getSelectedTabName() {
      return this.getSelectedKey();
   }

   /** Shows a page (a tab of it) the registry has in store; samePage when it is the page shown or a tab of it. */
   public void showEntry(String pageName, String key, boolean samePage) {
      this.loadPage(pageName, !samePage, false, key, -1);
   }

   public void markRequested(String pageName) {
      this.setFilter(pageName);
   }

   public boolean contains(String pageName) {
      return this.matchesTitle(pageName);
   }

   /** The server sent the page the window asked for: the window shows it. */
   public void updateEntry(String pageName, String key) {
      this.navigate(pageName, key);
   }

   /** The server sent a page for the tab the window shows: it is shown if it is the window's page. */
   public void addEntry(String pageName, String key) {
      this.refreshPageIfCurrent(pageName, key, false);
   }
}
