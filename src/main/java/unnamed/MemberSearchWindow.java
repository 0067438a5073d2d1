/*
 * Runs a member-search and chat window made of two frames: the main frame, and a floating frame
 * that can take over the chat area. Forms are built from compact text specs by buildFormPanel,
 * addCell and createControl, which register every named control in componentsByName and
 * namesByComponent. Later handlers look controls up through these maps by name. Incoming chat
 * entries go through submitEntry into a history capped at 300 entries, and chat partners appear as
 * draggable, selectable tiles in tagGrid. Search requests are assembled from the form by
 * buildSearchRequest. Server replies arrive through handleServerMessage and fill two paged result
 * lists of 20 cards per page.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

// -------------------------------------------------------------------------
// MemberSearchWindow: Suchdialog zum Finden von Chatpartnern
// -------------------------------------------------------------------------
public class MemberSearchWindow
        implements MouseMotionListener, MouseListener,
                   ActionListener, WindowListener, TextPanel, FocusListener,
                   KeyListener, ItemListener, ChatHost {

  /**
   * Background of the chat input field when setFieldEnabled turns it off.
   */
  private static final Color errorColor = new Color(255, 180, 180);
  /**
   * Second hover colour passed to each result card in addResultCard.
   */
  private static final Color warnColor = new Color(216, 216, 166);
  private static final Color noteColor = new Color(255, 255, 206);

  /**
   * Created with new so that it is a distinct instance. isNewEntry and handleKeyNav compare
   * messages against it by identity, which tells the marker entries added in submitEntry apart
   * from messages that merely happen to be empty.
   */
  private static final String emptyText = new String("");

  /**
   * Static and shared by all instances. buildWindows reassigns them each time a window is built,
   * and TagChip reads boldFont through getBoldFont.
   */
  private static Font plainFont;        private static Font boldFont;
  /**
   * Panes of 'T' controls are registered with this timer, and toggleFloating schedules it after
   * moving the chat area.
   */
  public final RefreshTimer refreshTimer;

  AppController client;

  /**
   * Holds String[] entries of {author, message, id}, oldest first. addHistory caps it at 300
   * entries.
   */
  private Vector history = new Vector();

  /**
   * mainFrame disposes itself on close, which ends the session; floatFrame only hides. searchPane
   * becomes mainFrame's content pane in buildWindows.
   */
  JFrame mainFrame;        ContentPane searchPane;        private JFrame floatFrame;
  private GradientPanel framePanel, tagPanel, detailPanel;
  /**
   * The panels and clones of their grid constraints are kept so that toggleCriteria and
   * toggleFloating can remove a panel and later put it back in the same cell.
   */
  private Component criteriaPanel;        private Object criteriaConstraints;
  private Component chatArea;             private Object chatConstraints;

  /**
   * Created in buildChatPanel. buildTabSection calls addComponent on it, so the chat panel has to
   * be built before the criteria panel.
   */
  private ShadowBorder insetBorder;

  /**
   * Two separate keys for client.navigateHistory: tagFieldKey for input fields in detail windows,
   * chatFieldKey for the main chat input.
   */
  private Object tagFieldKey = new Object(),
                 chatFieldKey = new Object();
  /**
   * Index into history chosen by Tab navigation; -1 means no entry is chosen. addHistory shifts it
   * down when old entries are dropped.
   */
  private int historyIndex = -1;

  /**
   * Hovering over it shows the remove action on tiles. refreshTagGrid inserts it into the tile
   * grid once tagCount reaches 31.
   */
  private Component toggleButton;

  /**
   * listPager and listGrid serve the first result list, secondPager and secondListGrid the second
   * one; tagGrid holds the chat-partner tiles.
   */
  private GradientPanel listPager, secondPager;
  private Container listGrid, secondListGrid, tagGrid;
  private DocumentPanel infoBox;

  /**
   * DocumentPanels of the result cards currently shown. actionPerformed forwards link events to
   * them through notifyItems.
   */
  private Vector secondEntries = new Vector(),
                 entries = new Vector();
  /**
   * Number of tiles in tagGrid, not counting spacers or the toggle button. addTag stops adding at
   * 31.
   */
  private int tagCount;

  /**
   * componentsByName maps a name to its control (or to an Object[] of CardLayout and panel for
   * picture fields), namesByComponent is the reverse, and groupByComponent maps a tab label to the
   * Vector holding its whole tab group.
   */
  private Hashtable componentsByName, namesByComponent, groupByComponent;

  /**
   * resultItems is a sparse copy of the first list: positions not yet loaded hold null.
   * resultTotal is the count reported by the server, and pages hold 20 items each.
   */
  private Vector resultItems;
  private int resultTotal, resultPage,
              secondTotal, secondPage;
  /**
   * The second result list. setResults replaces it whole, and applyDelta edits it in place.
   */
  private Vector results = new Vector();
  /**
   * True while the second-list tab is active. It decides which list handlePage pages and which
   * list triggers a relayout.
   */
  private boolean resultMode;
  /**
   * Makes sure handleClick sends its one-off message at most once per window.
   */
  private boolean helpShown;

  /**
   * Shared grid cursor and one reused constraints object, written by addCell while buildFormPanel
   * walks a spec. resetGridPos and nextGridRow move the cursor.
   */
  private GridBagConstraints gridConstraints = new GridBagConstraints();
  private int gridRow = 0, gridCol = 0;
  /**
   * Tile grid width: 4 columns normally, 8 when the criteria panel is hidden or the chat area
   * floats.
   */
  private int tagColumns = 4;

  private boolean detailsHidden;
  private boolean floatingVisible;

  /**
   * Set when the filter checkbox is switched off, so that syncSearchFilters rebuilds the text view
   * one more time with unfiltered entries.
   */
  private boolean forceRefresh;
  private final String userName;
  /**
   * compactMode picks the replacement text in buildFormPanel, fullLayout keeps three checkboxes
   * visible, and hideStatus hides one link in initControls.
   */
  private final boolean compactMode, fullLayout, hideStatus;
  /**
   * Time of the last accepted search request, in milliseconds, used for the 3-second throttle.
   */
  private long lastRefresh;

  private static final Color accentColor = new Color(135, 133, 199),
                              frameColor = new Color(185, 185, 255),
                            headerColor = new Color(215, 215, 255);
  /**
   * Column end positions for form specs, indexed by the column letter minus 'A'. In
   * criteriaWidths, a cell starting with 'C' ends at 93; if the previous cell ended at 71, it
   * spans 22 grid columns.
   */
  private static final int[] criteriaWidths =
              {   8,  71, 93, 123, 145, 180, 191, 254, 303, 315, 434, 440,   },
                     advancedWidths = { 8, 180, 316, 355, 432, 439, 479,       },
                     findWidths =     { 8, 100, 235, 319, 340, 417, 424,       },
                     chatWidths =     { 6, 19,   95, 295, 357, 361, 401, 419, 424 };
  /**
   * Two-colour gradients for GradientPanel. gradientB[1] also serves as the background of picture
   * fields.
   */
  private static final Color[]
    gradientA = { new Color(157, 154, 249), new Color(223, 222, 253) },
    gradientB = { new Color(180, 178, 250), new Color(230, 229, 254) };

  // Zuletzt gesendeter Befehl
  private String lastQuery = null;
  /**
   * Four slots each, with the third left null. They are passed unchanged to
   * AppController.storeMessage and readMessage.
   */
  private Vector[] outboxes = { new Vector(), new Vector(), null, new Vector() },
        inboxes = { new Vector(), new Vector(), null, new Vector() };


  // MemberSearchWindow(..)
  // ----------------------

  public MemberSearchWindow(AppController client, String userName,
                            boolean compactMode, boolean fullLayout, boolean hideStatus, boolean floating) {
    // The three flags are set before buildWindows, because buildFormPanel reads compactMode and
    // initControls reads fullLayout and hideStatus.
    this.compactMode = compactMode;
    this.fullLayout =  fullLayout;
    this.hideStatus =  hideStatus;
    // If the system look and feel cannot be set, the failure is ignored and Swing's current look
    // and feel stays in effect.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (UnsupportedLookAndFeelException ex) { }
    catch (ClassNotFoundException ex) { }
    catch (InstantiationException ex) { }
    catch (IllegalAccessException ex) { }
    // Tooltips appear after 50 ms and stay for 20 seconds.
    ToolTipManager.sharedInstance().setInitialDelay(50);
    ToolTipManager.sharedInstance().setDismissDelay(20 * 1000);
    this.client = client;
    this.userName = userName;
    // The maps and the timer must exist before buildWindows, because createControl registers names
    // and 'T' controls register panes with the timer while the forms are built.
    componentsByName = new Hashtable();
    namesByComponent = new Hashtable();
    resultItems = new Vector();
    groupByComponent = new Hashtable();
    refreshTimer = new RefreshTimer(client, null, null);
    // Order matters: initControls and the focus call look controls up by name, so the forms must
    // already be built and registered.
    buildWindows();
    initControls();
    client.focusComponent(findComponent(StringTable.get(3032)));
  }


  // buildWindows(): Alle Komponenten des Fensters initialisieren
  // ------------------------------------------------------------

  public void buildWindows() {
    // The fonts are set before any spec is parsed, because createControl applies them to new
    // controls.
    plainFont = DocumentPanel.createFont(false, false, 12);
    boldFont = DocumentPanel.createFont(true, false, 12);
    // Title is a string-table prefix, the user name, a middle text and the client's nickname.
    JFrame theFrame = new JFrame(new StringBuffer(StringTable.get(5954)).append(userName).append(StringTable.get(5964)).append(client.getNickname()).toString());
    // Closing the main frame disposes it. windowClosing sees mainFrame as the source and calls
    // disposeSession.
    theFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    theFrame.addWindowListener(this);
    theFrame.setBackground(frameColor);
    mainFrame = theFrame;


    // The floating frame gets its own middle text and only hides on close; windowClosing turns
    // that into toggleFloating so the chat area moves back.
    theFrame = new JFrame(new StringBuffer(StringTable.get(5954)).append(userName).append(StringTable.get(5978)).append(client.getNickname()).toString());
    theFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    theFrame.addWindowListener(this);
    (framePanel = new GradientPanel()).setGradient(gradientA);
    theFrame.add(framePanel);
    floatFrame = theFrame;

    // Criteria go to grid column 1 and chat to column 2, both filling their cells.
    GradientPanel detailPanel = new GradientPanel(new GridBagLayout());
    detailPanel.setGradient(gradientA);
    Container chatArea = buildChatPanel();
    Container criteriaPanel = buildCriteriaPanel();
    LinkLabel toggleButton = LinkLabel.create(StringTable.get(5996));
    (toggleButton).setColors(LinkLabel.BASE_COLOR, LinkLabel.HOVER_COLOR, LinkLabel.BASE_COLOR);
    (toggleButton).addMouseListener(this);
    this.toggleButton = toggleButton;

    GridBagConstraints cons = new GridBagConstraints();
    cons.fill = GridBagConstraints.BOTH;
    cons.weightx = 1;
    cons.weighty = 1;
    cons.gridwidth = 1;
    cons.gridx = 1;
    detailPanel.add(criteriaPanel, cons);
    this.criteriaPanel = criteriaPanel;
    // Cloned because cons is changed for the chat cell right afterwards, and toggleCriteria needs
    // the original values.
    criteriaConstraints = cons.clone();

    cons.gridx++;
    // A weight of 10000 against 1 gives nearly all extra width to the chat area when the frame
    // grows.
    cons.weightx = 10000;
    detailPanel.add(chatArea, cons);
    this.chatArea = chatArea;
    chatConstraints = cons.clone();
    
    this.detailPanel = detailPanel;
    GradientPanel tagPanel = new GradientPanel();
    tagPanel.add(StringTable.get(254), detailPanel);
    // Each entry has the form name:title|text, and entries are separated by a delimiter taken from
    // the string table. It runs after buildCriteriaPanel, so the named labels and checkboxes are
    // already registered.
    applyTooltips("labelTags:Tags|Trage deine Suchbegriffe (Interessen, Gruppen, Orte) mit Komma getrennt ein. Beispiel:<br>\"soul, handtaschen, schmuck\"." +
      "~labelNear:Mitglieder in meiner N\u00e4he|W\u00e4hle aus, wie h\u00e4ufig du Leute aus deiner<br>n\u00e4heren Umgebung finden m\u00f6chtest." +
      "~labelNew:Neue Mitglieder|W\u00e4hle aus, wie h\u00e4ufig du neu registrierte<br>Mitglieder (bis 500 Onlineminuten) finden m\u00f6chtest." +
      "~foundIfStammi:Lange dabei|W\u00e4hle diesen Punkt aus, wenn dich nur<br>Mitgliedern finden sollen, die bei Plauderwelt<br>schon l\u00e4nger (ab 5000 Onlineminuten)<br>dabei sind." +
      "~foundIfCrossMatch:Cross Match| W\u00e4hlst du diesen Punkt, findet dich jemand<br>\u00fcber die Suche nur dann, wenn auch<br>deine Suchkriterien auf sein Profil passen." +
      "~foundIfSearching:In der Suche|Mache hier ein H\u00e4kchen und du kannst nur<br>dann gefunden werden, wenn du dich<br>gerade hier, im Channel \"SUCHE\" aufh\u00e4ltst." +
      "~");
    mainFrame.add(tagPanel);
    this.tagPanel = tagPanel;

    // Minimum and initial size are both 1024 by 755.
    mainFrame.setMinimumSize(new Dimension(1024, 755));
    mainFrame.setSize(1024, 755);
    mainFrame.setVisible(true);


    // The existing content pane, which already holds tagPanel, is nested inside searchPane, and
    // searchPane becomes the frame's content pane.
    Container cont = mainFrame.getContentPane();
    searchPane = new ContentPane(this);
    mainFrame.setContentPane(searchPane);
    mainFrame.getContentPane().add(cont);


    // The floating frame is sized now but stays hidden until toggleFloating shows it.
    theFrame = floatFrame;
    theFrame.setMinimumSize(new Dimension(512, 755));
    theFrame.setSize(1024, 755);
    theFrame.setVisible(false);
  }


  // initControls(): Eigenschaften der Steuerelemente setzen
  // -------------------------------------------------------

  private final void initControls() {
    // Turns off Tab focus traversal on the chat field, so that keyPressed receives Tab for
    // handleKeyNav.
    disableFocusTraversal();
    findComponent(StringTable.get(5170)).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    Component c = findComponent(StringTable.get(5202));
    c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    // This link stays hidden when hideStatus is set.
    c.setVisible(!hideStatus);
    if (!fullLayout) {
      findComponent(StringTable.get(3599)).setVisible(false);
      findComponent(StringTable.get(3583)).setVisible(false);
      findComponent(StringTable.get(3616)).setVisible(false);
    }
    // The info box stays hidden until handleServerMessage gets an empty result list;
    // sendSearchRequest hides it again.
    infoBox.setVisible(false);
    // The filter checkbox is hidden, but isFilterEnabled still reads its state and actionPerformed
    // still reacts to it.
    findComponent(StringTable.get(4980)).setVisible(false);
  }


  // applyTooltips(): Tooltips anhand einer Beschreibung den Elementen zuordnen
  // --------------------------------------------------------------------------

  private final void applyTooltips(String spec) {
    // Matches of a string-table regex are replaced with the window's user name before tokenizing.
    spec = spec.replaceAll(StringTable.get(5818), userName);
    StringTokenizer tokens = new StringTokenizer(spec, StringTable.get(5286));
    while (tokens.hasMoreTokens()) {
    spec = tokens.nextToken();
        // i marks the end of the component name and j the end of the title. For
        // "labelNear:Title|Text", i is 9, the name is "labelNear", the title "Title" and the body
        // "Text".
        int i = spec.indexOf(':'), j = spec.indexOf('|', i);
        JComponent c = (JComponent) findComponent(spec.substring(0, i));
          // The tooltip is made of a string-table opener, the title, a middle text, the body and a
          // closer.
          c.setToolTipText(new StringBuffer(StringTable.get(5824)).append(spec.substring(i + 1, j)).append(StringTable.get(5875)).append(spec.substring(j + 1)).append(StringTable.get(5932)).toString());
    }
  }


  // findComponent(): Steuerelemente anhand von Namen suchen
  // -------------------------------------------------------

  private final Component findComponent(String name) {
    // Returns null for unregistered names. Picture-field card pairs are stored as Object[] under a
    // prefixed name, so those are read straight from componentsByName instead of through this
    // cast.
    return (Component) componentsByName.get(name);
  }


  // disableFocusTraversal(): Fokuswechsel per Tastatur im Eingabefeld abschalten
  // ----------------------------------------------------------------------------

  private final void disableFocusTraversal() {
    ((JTextField) findComponent(StringTable.get(3032))).setFocusTraversalKeysEnabled(false);
  }


  // submitEntry(..): Neuen Chateintrag aufnehmen
  // --------------------------------------------

  private final void submitEntry(String userName, String message, String entryId) {
    // Adds the entry to history only if it differs from the last real entry. When the id also
    // matches AppController.idPattern, a marker entry {match, emptyText, null} follows it; its
    // null id keeps it out of the text view. Whether or not the entry is new, matchesFilter may
    // still add a tile for the author.
    String entry[] = { userName, message, entryId };
        if (addHistory(entry)) {
          String cachId = DocumentPanel.findMatch(entryId, AppController.idPattern);
          if (cachId != null) {
            String idEntry[] = { cachId, emptyText, null };
              addHistory(idEntry);
          }
          recordEntry(entry);
    }
    matchesFilter(userName, message);
  }


  // passesFilter(..): Erkennen, ob Eintrag Filterkriterien entspricht
  // -----------------------------------------------------------------

  private final boolean passesFilter(String[] entry) {
    // Entries with a null id are hidden. With the filter off everything else shows. With the
    // filter on, an entry shows when no tile is selected or its author is selected; otherwise its
    // message must contain a selected name. For selected [anna], author "bob" and message "hi
    // anna", it shows through the substring test.
    boolean passes = false;

    if (entry[2] == null) passes = false;
    else if (!isFilterEnabled()) passes = true;
    else {
      String str = entry[0];
        Vector tags = getSelectedTags();
        if (tags.size() != 0 && !tags.contains(str)) {
          str = entry[1];
            for (int i = 0; i < tags.size(); i++)
              if (str.indexOf((String) tags.elementAt(i)) >= 0) {
                passes = true;
                break;
              }
        }
      else passes = true;
    }
    return passes;
  }


  // getUserName(): Name des Nutzers ausgeben, dem dieses Fenster zugeordnet ist
  // ---------------------------------------------------------------------------

  public String getUserName() {
    return userName;
  }


  // isFilterEnabled(): Gibt zurück, ob das Kontrollkästchen angeklickt ist
  // -----------------------------------------------------------------------

  private final boolean isFilterEnabled() {
    // Reads the hidden filter checkbox registered in createControl.
    return ((JCheckBox) findComponent(StringTable.get(4980))).isSelected();
  }


  // isNotifyEnabled(): Gibt zurück, ob das Kontrollkästchen angeklickt ist
  // -----------------------------------------------------------------------

  private final boolean isNotifyEnabled() {
    // False by default when the named control holds no readable value.
    return readBoolField(StringTable.get(5811), false);
  }


  // recordEntry(): Gibt einen Eintrag im Textfeld aus
  // -------------------------------------------------

  private final void recordEntry(String[] entry) {
    // beginEntry is keyed by the author's hashCode, the same key syncSearchFilters and
    // handleKeyNav use in their highlight tables. isOwn compares with the client's nickname
    // ignoring case.
    if (passesFilter(entry)) {
      boolean isOwn = entry[0].equalsIgnoreCase(client.getNickname());
        this.getInfoPanel().beginEntry(entry[0].hashCode());
        this.getInfoPanel().appendText(client.formatMessage(entry[0], entry[1], entry[2], false, StringTable.get(5806), null, true, isOwn));
    }
  }


  // addHistory(..): Fügt einen Eintrag in die Historie ein (höchstens 300)
  // -----------------------------------------------------------------------

  private final boolean addHistory(String[] entry) {
    // Drops oldest entries until 300 remain. With historyIndex 5 and 301 entries, one entry goes
    // and the index becomes 4; an index that falls below zero is reset to -1. The index is also
    // reset when the new author is neither the user nor ignored.
    boolean isNew = isNewEntry(entry);
      if (isNew) {
        history.addElement(entry);
          while (true) {
            if (history.size() <= 300) {
                if (!isKnownName(entry[0])) historyIndex = -1;
              break;
            }
            history.remove(0);
              if (--historyIndex < 0) historyIndex = -1;
          }
      }
    return isNew;
  }


  // isNewEntry(..): Stellt fest, ob ein Eintrag vom letzten Eintrag abweicht
  // ------------------------------------------------------------------------

  private final boolean isNewEntry(String[] entry) {
    // Walks back to the newest entry whose message is not the emptyText marker and compares
    // against it only. An empty history, or one holding only markers, counts as new.
    boolean isNew = true;
    for (int i = this.history.size() - 1; i >= 0; i--) {
      String[] previous = (String[]) this.history.get(i);
      if (previous[1] != emptyText) {
        isNew = differs(entry, previous);
        break;
      }
    }
    return isNew;
  }


  // differs(..): Stellt fest, ob ein Eintrag von einem anderen abweicht
  // -------------------------------------------------------------------

  private final boolean differs(String[] first, String[] second) {
    // Compares position by position across the first array's length and stops at the first unequal
    // pair.
    boolean differs = false;
    for (int i = 0; i < first.length; i++) {
      if (first[i].equals(second[i])) {
      } else {
        differs = true;
        break;
      }
    }
    return differs;
  }


  // countMatches(..): Zählt Einträge eines Nutzers und seine Erwähnungen durch einen zweiten
  // -----------------------------------------------------------------------------------------

  private final int[] countMatches(String userName1, String userName2) {
    // counts[0] is the number of entries written by userName1. counts[1] is the number of entries
    // by userName2 whose message contains userName1 as a case-sensitive substring. Authors are
    // compared ignoring case.
    int counts[] = new int[2];
    for (int i = 0; i < this.history.size(); i++) {
      String[] entry = (String[]) this.history.elementAt(i);
      if (entry[0].equalsIgnoreCase(userName1)) counts[0]++;
      else if (entry[0].equalsIgnoreCase(userName2) &&
                 entry[1].indexOf(userName1) >= 0) counts[1]++;
    }
    return counts;
  }


  // isFreshName(..): Gibt zurück, ob ein Nutzer nicht zugleich geschrieben hat und angesprochen wurde
  // -------------------------------------------------------------------------------------------------

  private final boolean isFreshName(String userName) {
    // Returns false only when the user has written entries and has also been addressed by this
    // client's nickname. updateTagHover uses it to decide which tiles get a remove action.
    String who = client.getNickname();
      int n[] = countMatches(userName, who);
      if (n[0] != 0) {
        if (n[1] != 0) return false;
      }
    return true;
  }


  // getInfoPanel(): Gibt das Textfeld zurück
  // ----------------------------------------

  private final DocumentPanel getInfoPanel() {
    // The chat text view, registered under the name of its 'T' control, which is the DocumentPanel
    // itself rather than its wrapper.
    return (DocumentPanel) findComponent(StringTable.get(5801));
  }


  // buildChatPanel(): Chatbereich mit Eingabefeld anlegen
  // -----------------------------------------------------

  private final Container buildChatPanel() {
    // Each cell token starts with a column letter, then a fill code ('+' fills both directions and
    // takes all weight, '*' fills both without weight, '-' is horizontal with x weight, others
    // horizontal with no weight), an optional name, the separator, and a control code read by
    // createControl. A row token starts a new grid row.
    Container panel = buildFormPanel(
      "G-:H  Chat~H attachChat:I button_chat_detach2.gif~\n" +
      "~A :+ ~H+chat:T ~\n"+
      "~A :+e~B :+ ~C :+ ~D :+ ~E :+ ~F :+ ~G :+ ~H :+ ~I :+ ~\n" +
      "~A :+z~H-:*T~\n" +
      "~A :+z~D msgDescr:L ~E pic1:P ~F :+ ~H pic2:P ~\n" +
      "~H :+f~\n" +
      "~A :+ ~C filterMode:C Filtermodus~D-:h ~E help:b Hilfe~F :+ ~H admincall:b Notruf~\n" +
      "~H :+f~\n" +
      "~A :+ ~D notify:C Profil neuer Chatpartner zeigen~\n" +
      "~H :+f~\n" +
      "~A :+ ~H-message2:F6~\n" +
      "~H :+f~\n",
      chatWidths, true);
    // Three nested panels: the gradient chat panel, a wrapper with the shadow border that
    // buildTabSection later extends, and an outer wrapper with empty margins.
    Container chatPanel = new GradientPanel().setGradient(gradientB);
    chatPanel.add(StringTable.get(254), panel);
    GradientPanel wrapper = new GradientPanel();
    wrapper.add(StringTable.get(254), chatPanel);
    wrapper.setBorder(insetBorder = new ShadowBorder(5, 4, 8, 5));
    GradientPanel wrapper2 = new GradientPanel();
    wrapper2.add(StringTable.get(254), wrapper);
    wrapper2.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 6));
    return wrapper2;
  }

  private final ImageWrapper loadImage(String name) {
    // Image names get a string-table path prefix before client.getImage resolves them.
    return client.getImage(new StringBuffer(StringTable.get(5788)).append(name).toString());
  }


  // buildCriteriaPanel(): Suchkriterien und Ergebnisbereich anlegen
  // ---------------------------------------------------------------

  private final Container buildCriteriaPanel() {
    Container panel = new Container();
    
    // Bold 18-point header on headerColor, with the same shading values openDetailWindow uses.
    Spacer header = new Spacer(StringTable.get(5456));
      header.setFont(DocumentPanel.createFont(true, false, 18));
      header.setBackground(headerColor);
      header.setShading(256, 172);

      Container tab = buildFormPanel(
        "A :+e~B :+ ~C :+ ~D :+ ~E :+ ~F :+ ~G :+ ~H :+ ~I :+ ~J :+ ~K :+ ~L :+ ~\n" +
        "~A :+ ~H-:h Grundeinstellungen~\n" +
        "~A :+ ~B :L Alter:~C ageFrom:F 18~D :Lcbis~E ageTo:F 35~F :+ ~H :L Geschlecht:~J gender:O egal|weibl.|m\u00e4nnl.~\n" +
        "~A :+k~E :- ~F :+ ~J :- ~\n" +
        "~A :+ ~K :L Du suchst jemanden zum...~\n" +
        "~B :+ ~F forTalk:CxReden~I forFriendship:C Freundschaft kn\u00fcpfen~K forFlirt:C Flirten/Kennenlernen~\n" +
        "~B :+ ~F forMeet:C Rendezvous~I forMarry:C Heiraten~K forCS:C Abenteuer~\n" +
        "~A :+r~K :- ~\n" +
        "~A :+ ~B labelTags:L <html>Tags <span style=\"font-weight:normal\">[?]</span>:~J tags:F (Begriffe durch Komma getrennt)~K topTags:Lr<html><font color=blue><u>Beliebteste Tags</u></font></html>~\n" +
        "~A :+r~K :- ~\n" +
        "~K :+l",
        criteriaWidths, false);
      Container tab2 = buildFormPanel(
        "A :+ ~F-:h Erweiterte Einstellungen~\n" +
        "~A :+e~B :+ ~C :+ ~D :+ ~E :+ ~F :+ ~G :+ ~\n" +
        "~A :+ ~F showOnlyFoto:C Nur Mitglieder mit Foto anzeigen~\n" +
        "~A :+f~C :- ~\n" +
        "~A :+ ~F preferSingles:C Singles bevorzugen~\n" +
        "~A :+f~C :- ~\n" +
        "~A :+ ~B labelNear:l <html>Mitglieder in meiner N\u00e4he <span style=\"font-weight:normal\">[?]</span>:~C nearMembers:O anzeigen|bevorzugt anzeigen|nicht anzeigen~F needPLZ:Lr<html><font color=red><u>Bitte PLZ angeben.</u></font></html>~\n" +
        "~A :+f~C :- ~\n" +
        "~A :+ ~B labelNew:l <html>Neue Mitglieder <span style=\"font-weight:normal\">[?]</span>:~C newMembers:O anzeigen|bevorzugt anzeigen|nicht anzeigen~\n" +
        "~A :+f~C :- ~\n" +
        "~A :+ ~B :l Sexuelle Ausrichtung:~C wantedSex:O hetero|$HOMO|bi~D :+ ~\n" +
        "~A :+f~C :- ~\n" +
        "~B :+t~\n", advancedWidths, false);
      Container tab3 = buildFormPanel(
        "A :+ ~D-:h Andere finden mich...~\n" +
        "~A :+e~B :+ ~C :+ ~D :+ ~E :+ ~\n" +
        "~A :+ ~D foundIfStammi:C <html>wenn der Suchende schon l\u00e4nger bei Plauderwelt ist <span style=\"font-weight:normal\">[?]</span>~\n" +
        "~A :+f~D :- ~\n" +
        "~A :+ ~D foundIfCrossMatch:C <html>wenn der Suchende auf meine Suchkriterien passt <span style=\"font-weight:normal\">[?]</span>~\n" +
        "~A :+f~D :- ~\n" +
        "~A :+ ~D foundIfSearching:C <html>nur wenn ich selbst die Suche benutze <span style=\"font-weight:normal\">[?]</span>~\n" +
        "~A :+f~D :- ~\n" +
        "~A :+ ~D foundNever:C niemals~\n" +
        "~A :+f~D :- ~\n" +
        "~A :+ ~D foundOften:C h\u00e4ufig~E :+ ~\n" +
        "~A :+f~D :- ~\n" +
        "~D :+t~\n" +
        "~B :+ ~C doSearch:B SUCHEN~\n", findWidths, false);
      // The info box for an empty search result; initControls hides it at first.
      DocumentPanel infoBox = new DocumentPanel(client, 50, 500, true, true, false);
      infoBox.attach(searchPane);
      infoBox.setBackgroundColor(AppController.parseColor(StringTable.get(5486)));
      infoBox.setBackgroundImage(StringTable.get(5493), null, 9);
      infoBox.setBoxSize(200, 180);
      infoBox.setOptions(true, true, true, true);
      infoBox.setContent(StringTable.get(5505), true, false);
      this.infoBox = infoBox;
      Component infoBoxPanel = fiveRegionPanel(null, null, null, infoBox, null);
    // A one-column grid stacks the basic settings, the advanced settings, and the "found by"
    // settings with the info box beside them.
    Container cards = new Container();
    cards.setLayout(new GridLayout(0, 1));
      cards.add(tab);
      cards.add(tab2);
      cards.add(fiveRegionPanel(null, null, tab3, null, infoBoxPanel));
    // The form stack becomes one card of the results panel, and buildTabSection makes tab labels
    // that switch between those cards.
    Container resultsPanel = buildResultsPanel(cards);
    // The spec's first two characters give the tab font size and the text from index 3 lists the
    // tab labels.
    Container tabSection = buildTabSection(StringTable.get(5718), resultsPanel);

    // Alles zusammensetzen
      GridBagConstraints cons = new GridBagConstraints();
      panel.setLayout(new GridBagLayout());
      cons.fill = GridBagConstraints.HORIZONTAL;
      cons.gridx = 0; cons.gridy = 0;
      // Width 100 lets full-width rows span both the 1-column left margin and the 99-column header
      // of the next row.
      cons.gridwidth = 100;
      panel.add(Spacer.create(1, 8), cons);
      cons.gridy++;
      cons.gridwidth = 1;
      panel.add(Spacer.create(6, 1), cons);
      cons.gridwidth = 99;
      cons.gridx++;
      panel.add(header, cons);
      cons.gridx = 0; cons.gridwidth = 100;
      cons.gridy++;
      panel.add(Spacer.create(1, 8), cons);
      cons.gridy++;
      panel.add(tabSection, cons);
      cons.gridy++;
      // Only the results panel gets weight, so it takes all extra space while the header and
      // spacers keep their height.
      cons.weightx = 1; cons.weighty = 1;
      cons.fill = GridBagConstraints.BOTH;
      cons.gridx = 0; cons.gridwidth = 100;
      panel.add(resultsPanel, cons);
      cons.gridx = 0; cons.gridwidth = 100;
      cons.weightx = 0; cons.weighty = 0;
      cons.fill = GridBagConstraints.HORIZONTAL;
      cons.gridy++;
      panel.add(Spacer.create(1, 8), cons);
      cons.gridy++;
    return panel;
  }


  // buildPager(..): Seitenleiste mit Links zu den Ergebnisseiten anlegen
  // --------------------------------------------------------------------

  private final void buildPager(Container pager, String prefix, int pageCount, int currentPage) {
    // Removes the old page-link names under this prefix before new ones are registered, so stale
    // labels stop working.
    clearPrefix(prefix);
      // Links zur vorherigen und nächsten Seite
      Component c1, c2;
      c1 = LinkLabel.create(" \u25c4 ");
      c2 = LinkLabel.create(" \u25ba ");
      // An arrow is registered only when a neighbouring page exists; an unregistered arrow has no
      // name, so handleClick ignores it.
      if (currentPage > 0)
        registerPageLink(prefix, currentPage - 1, c1);
      if (currentPage < pageCount - 1)
        registerPageLink(prefix, currentPage + 1, c2);
      attachListeners(c1);
      attachListeners(c2);

      int i, j;
      // Shows a window of rowsForWidth(currentPage) links centred on the current page and clamped
      // to the page range. With 30 pages and page 14, the width is 18, so i is 5 and j 23 (links 6
      // to 23). With page 28 the width is 17, i starts at 20, j would be 37, and both are shifted
      // back to 13 and 30.
      if (pageCount < rowsForWidth(currentPage)) {
        i = 0;
          j = pageCount;
      } else {
        i = currentPage - rowsForWidth(currentPage) / 2;
          if (i < 0) i = 0;
          j = i + rowsForWidth(currentPage);
          if (j > pageCount) {
            i -= j - pageCount;
          j = pageCount;
          }
      }

      // Seitenzahlen und Verlinkungen dazu erzeugen
      pager.removeAll();
    // With zero pages (total 0, or the initial -1 values) i equals j, so the pager stays empty.
    if (j > i) {
      Container pages = new Container();
      pages.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 3));
      if (i > 0) pages.add(new JLabel(StringTable.get(2800)));

      for (int k = i; k < j; k++) {
        JLabel label = new JLabel
          (new StringBuffer(String.valueOf(k + 1 < 10 ? StringTable.get(261) : "")).append(String.valueOf(k + 1)).toString());
        label.setFont(boldFont);
        // The current page is grey and unregistered, so it does not react to clicks.
        label.setForeground(k == currentPage ? Color.gray : Color.blue);
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        attachListeners(label);
        if (k != currentPage) registerPageLink(prefix, k, label);
          pages.add(label);
      }

      // Ellipsis labels mark page ranges cut off on either side.
      if (j < pageCount) pages.add(new JLabel(StringTable.get(2800)));
      pager.setLayout(new BorderLayout());
      pager.add(StringTable.get(254),
                padded(fiveRegionPanel(pages, null, c1, null, c2), 0, 4, 0, 4));
    }
  }


  // clearPrefix(..): Alle Komponenten entfernen, deren Name mit einem String beginnt
  // --------------------------------------------------------------------------------

  private final void clearPrefix(String name) {
    // Removes every name that starts with the given prefix from both maps. groupByComponent is
    // left untouched.
    Enumeration keys = namesByComponent.keys();
    while (keys.hasMoreElements()) {
      Object object = keys.nextElement();
      String str = namesByComponent.get(object).toString();
      if (namesByComponent.get(object).toString().startsWith(name)) {
        componentsByName.remove(str);
          namesByComponent.remove(object);
      }
    }
  }


  // registerPageLink(..): Seitenlink einrichten
  // -------------------------------------------

  private final void registerPageLink(String name, int pos, Component component) {
    // The name is the prefix followed by the zero-based page index, for example prefix + "3" for
    // the fourth page. handlePage parses that number back out.
    registerNamed(new StringBuffer(String.valueOf(name)).append(pos).toString(), component);
  }


  // buildResultsPanel(..): Kartenlayout mit den Ergebnislisten anlegen
  // ------------------------------------------------------------------

  private final Container buildResultsPanel(Container topPanel) {
    listPager = new GradientPanel();
    secondPager = new GradientPanel();
    // Passing -1 for page and total builds empty pagers until results arrive.
    updatePagerPanel(listPager, StringTable.get(3382), -1, -1);
    updatePagerPanel(secondPager, StringTable.get(3368), -1, -1);

    Container searchPanel = buildSearchBar();
    listGrid = new Container();
    // Four columns; padListGrid adds four 141-wide spacers so an empty list keeps its width.
    listGrid.setLayout(new GridLayout(0, 4, 0, 0));
    padListGrid();

    secondListGrid = new Container();
    secondListGrid.setLayout(new GridLayout(0, 4, 0, 0));
    Container contentPanel = new Container();
    contentPanel.setLayout(new CardLayout());

    Container resultPanel = fiveRegionPanel(wrapInBox(listGrid), searchPanel, null, listPager, null);
    Container secondResultPanel = fiveRegionPanel(wrapInBox(secondListGrid), null, null, secondPager, null);
    // The first card added, the first result list with its search bar, is the one CardLayout shows
    // at first. showTab picks cards by their order here.
    contentPanel.add(StringTable.get(5450), resultPanel);
    contentPanel.add(StringTable.get(5452), wrapInBox(topPanel));
    contentPanel.add(StringTable.get(5454), secondResultPanel);
    return contentPanel;
  }


  // buildSearchBar(): Leiste mit Auswahl und Links über der Ergebnisliste
  // ----------------------------------------------------------------------

  private final Container buildSearchBar() {
    // The selected index goes into sendSearchRequest as a byte, and itemStateChanged starts a new
    // search when it changes.
    Choice choice = new Choice();
    choice.addItemListener(this);
    choice.addItem(StringTable.get(5374));
    choice.addItem(StringTable.get(5390));
    choice.addItem(StringTable.get(5401));
    choice.addItem(StringTable.get(5407));
    registerNamed(StringTable.get(2643), choice);

    Spacer space = new Spacer(StringTable.get(5415));
    LinkLabel label = LinkLabel.create(StringTable.get(5427));
    LinkLabel label2 = LinkLabel.create(StringTable.get(5441));
    // One link runs sendSearchRequest and the other switches to the form tab, both through
    // handleClick.
    registerNamed(StringTable.get(5161), label);
    registerNamed(StringTable.get(5150), label2);

    attachListeners(label);
    attachListeners(label2);
    return padded(fiveRegionPanel(padded(fiveRegionPanel(null, null, choice, null, label), 0, 0, 0, 8), null, space, null, label2), 8, 5, 3, 5);
  }


  // buildTagGrid(): Container für die Nutzer-Kacheln vorbereiten
  // ------------------------------------------------------------

  private final Container buildTagGrid() {
    tagGrid = new Container();
    // Rows grow as needed; setTagColumns changes the column count later.
    tagGrid.setLayout(new GridLayout(0, tagColumns, 0, 0));
    Container tagPanel2 = new Container();
    tagPanel2.setLayout(new BorderLayout());
      tagPanel2.add(StringTable.get(254), Spacer.create(1, 1));
      tagPanel2.add(StringTable.get(1712), tagGrid);
    Container tagPanel = new Container();
    tagPanel.setLayout(new BorderLayout());
      // A 56-pixel spacer reserves height beside the grid.
      tagPanel.add(StringTable.get(2242), Spacer.create(1, 56));
      tagPanel.add(StringTable.get(254), tagPanel2);
    return tagPanel;
  }


  // setTagColumns(..): Spaltenzahl des Kachelrasters anpassen
  // ---------------------------------------------------------

  private final void setTagColumns(int columns) {
    tagColumns = columns;
      ((GridLayout) tagGrid.getLayout()).setColumns(columns);
      refreshTagGrid();
  }


  // padListGrid(): Füllt die Ergebnisliste mit Platzhaltern auf
  // -----------------------------------------------------------

  private final void padListGrid() {
    // Four spacers of width 141 keep the list as wide as a row of four cards.
    padContainer(listGrid, 4, 141);
  }


  // padContainer(..): Füllt einen Container mit Platzhaltern auf
  // ------------------------------------------------------------

  private final void padContainer(Container container, int count, int width) {
    // Adds spacers until the container holds count children; a container that already has enough
    // is left unchanged.
    while (container.getComponentCount() < count)
      container.add(Spacer.create(width, 1));
  }


  // wrapInBox(..): Umrandet eine Komponente für die Ergebnisliste
  // -------------------------------------------------------------

  private final Component wrapInBox(Container content) {
    GradientPanel wrapper = new GradientPanel();
      GradientPanel inner = new GradientPanel();

      wrapper.add(StringTable.get(1758), inner);
      inner.add(StringTable.get(1706), content);
      inner.add(StringTable.get(254), Spacer.create(1, 1));
    wrapper.setBorder(BorderFactory.createEmptyBorder(8, 2, 4, 3));
    return wrapper;
  }


  // padded(..): Umgibt eine Komponente mit einem leeren Rand
  // --------------------------------------------------------

  private final GradientPanel padded(Component component, int top, int left, int bottom, int right) {
    GradientPanel panel = new GradientPanel();
      panel.add(StringTable.get(254), component);
    panel.setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
    return panel;
  }


  // fiveRegionPanel(..): Verteilt bis zu fünf Komponenten auf ein BorderLayout
  // ---------------------------------------------------------------------------

  public static Container fiveRegionPanel(Component comp1, Component comp2, Component comp3, Component comp4, Component comp5) {
    // The arguments fill five BorderLayout regions whose names come from the string table. Null
    // arguments leave their region empty.
    Container panel = new Container();
      panel.setLayout(new BorderLayout());
    if (comp1 != null) { panel.add(StringTable.get(254), comp1); }
    if (comp2 != null) { panel.add(StringTable.get(1706), comp2); }
    if (comp5 != null) { panel.add(StringTable.get(2242), comp5); }
    if (comp4 != null) { panel.add(StringTable.get(1712), comp4); }
    if (comp3 != null) { panel.add(StringTable.get(1758), comp3); }
    return panel;
  }


  // buildTabSection(..): Erzeugt Navigationslinks für Registerkarten
  // ----------------------------------------------------------------

  private final Container buildTabSection(String spec, Container content) {
    // All labels of this tab section share one Vector, and the content card container is added to
    // it last. showTab relies on a label's position matching its card's position.
    Vector group = new Vector();

    Container buttonRow = new Container();
    buttonRow.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    JComponent buttonSpace = new JLabel(StringTable.get(2833));
    buttonSpace.setBorder(ShadowBorder.createDefault());

    // The spec must start with a two-digit font size, and the character at index 2 is skipped.
    int fontSize = Integer.parseInt(spec.substring(0, 2));
      String labels = spec.substring(3);

    boolean first = true;
    StringTokenizer tokens = new StringTokenizer(labels, StringTable.get(5288));
    while (tokens.hasMoreTokens()) {
      String labelTexts = tokens.nextToken();
        String name = null;
        // A token may start with a name and a separator; the name is registered so handleClick can
        // recognise the label.
        int i = labelTexts.indexOf(StringTable.get(1174));
        if (i >= 0) {
          name = labelTexts.substring(0, i);
          labelTexts = labelTexts.substring(i + 1);
        }
      // Only the first label starts in the active style.
      GradientPanel tabLabel = makeTabLabel(labelTexts, fontSize, first);
      attachListeners(tabLabel);
      buttonRow.add(tabLabel);
      if (name != null) registerNamed(name, tabLabel);
      group.addElement(tabLabel);
      groupByComponent.put(tabLabel, group);
      first = false;
    }

    if (content != null) group.addElement(content);

    JComponent borderSpace = new JLabel("");
    borderSpace.setBorder(ShadowBorder.createDefault());
    // The border label joins insetBorder, which is why buildChatPanel must already have created
    // it.
    insetBorder.addComponent(borderSpace);

    Container tabSubPanel = new Container();
      tabSubPanel.setLayout(new BorderLayout());
      tabSubPanel.add(StringTable.get(1758), buttonRow);
      tabSubPanel.add(StringTable.get(254), borderSpace);

    Container labelPanel = new Container();
      labelPanel.setLayout(new BorderLayout());
      labelPanel.add(StringTable.get(1758), buttonSpace);
      labelPanel.add(StringTable.get(254), tabSubPanel);
    return labelPanel;
  }


  // styleTab(..): Zieht einen Rahmen um ein aktives Navigationselement
  // ------------------------------------------------------------------

  private final void styleTab(JComponent tabPanel, JLabel button, boolean active) {
    // An active tab gets an opaque frameColor background and an active border; inactive tabs turn
    // transparent.
    tabPanel.setBorder(ShadowBorder.create(active, frameColor));
    button.setBackground(active ? frameColor : null);
    button.setOpaque(active);
  }


  // makeTabLabel(..): Funktionsknopf für Registerkarten-Navigationsbalken
  // ---------------------------------------------------------------------

  private final GradientPanel makeTabLabel(String text, int fontSize, boolean active) {
      JLabel label = new JLabel(text);
      label.setFont(DocumentPanel.createFont(true, false, fontSize));
      GradientPanel panel = new GradientPanel();
      panel.setLayout(new BorderLayout());
        panel.add(StringTable.get(254), label);
      styleTab(panel, label, active);
      return panel;
  }


  // buildFormPanel(..): Erzeugt ein Formular aus einer Beschreibung
  // ---------------------------------------------------------------

  private final Container buildFormPanel(String spec, int[] columnEnds, boolean unwrapped) {
    // A placeholder literal in the spec is replaced by one of two string-table texts, chosen by
    // compactMode, before tokenizing.
    String resorted = DocumentPanel.replaceLiteral(spec, StringTable.get(5264), compactMode ? StringTable.get(5270) : StringTable.get(5279));
    StringTokenizer tokens = new StringTokenizer(resorted, StringTable.get(5286));

    Container form = new Container();
    form.setLayout(new GridBagLayout());
    // The shared cursor returns to row 0, column 0, so each form starts its own grid.
    resetGridPos();


    while (tokens.hasMoreTokens()) {
      String str = tokens.nextToken();
      if (StringTable.get(5288).equals(str)) {
        nextGridRow();
      } else {
        // The first character selects the column end, so 'C' reads columnEnds[2]. The cell spans
        // from the current column to that end.
        int i = columnEnds[str.charAt(0) - 'A'];
          addCell(form, str.substring(1), i);
      }
    }

    // Unwrapped forms fill their space; others sit in a left-aligned FlowLayout at their preferred
    // size.
    if (unwrapped) return form;
    Container outer = new Container();
      outer.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      outer.add(form);
    return outer;
  }


  // addCell(..): Fügt eine Zelle mit Steuerelement in ein Raster ein
  // ----------------------------------------------------------------

  private final Component addCell(Container panel, String code, int fieldWidth) {
    char paramType = code.charAt(0);
      int i = code.indexOf(StringTable.get(1174), 1);
      // If the separator follows the fill code directly, the cell has no name.
      String name = (i == 1) ? null : code.substring(1, i);
      Component comp;
      // The width handed over is the cell's column span. A cell from column 71 to 93 gets 22.
      comp = createControl(name, code.substring(i + 1), fieldWidth - this.gridCol);

    this.gridConstraints.gridx = this.gridCol;
      this.gridConstraints.gridy = gridRow;
      this.gridConstraints.gridwidth = fieldWidth - this.gridCol;
      this.gridConstraints.fill = (paramType == '+' || paramType == '*') ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
      this.gridConstraints.anchor = GridBagConstraints.CENTER;
      this.gridConstraints.weightx = (double) ((paramType == '+' || paramType == '-') ? 1 : 0);
      this.gridConstraints.weighty = (double) (paramType == '+' ? 1 : 0);
      // The cursor moves to this cell's end, so the next cell in the row starts there.
      this.gridCol = fieldWidth;
      ((GridBagLayout) panel.getLayout()).setConstraints(comp, this.gridConstraints);
      panel.add(comp);
    return comp;
  }


  // resetGridPos(): Cursorposition im Darstellungsraster zurücksetzen
  // -----------------------------------------------------------------

  private final void resetGridPos() {
    this.gridRow = 0;
    this.gridCol = 0;
  }


  // nextGridRow(): Wechselt in die nächste Rasterzeile
  // --------------------------------------------------

  private final void nextGridRow() {
    this.gridRow++;
      this.gridCol = 0;
  }


  // createControl(..): Erzeugt ein Steuerelement anhand eines Kurzcodes
  // -------------------------------------------------------------------

  private final Component createControl(String name, String config, int width) {
    // The config holds a type character, a mode character and text. Nearly every control reads the
    // mode: height for '+', alignment for labels, a checked state for 'C', a font size digit for
    // 'F'.
    char paramType = config.charAt(0);
      char mode = config.charAt(1);
      String text = config.substring(2);
      Component keyComp = null;
      Component c  = null;
      boolean usePlainFont = true;
      switch(paramType) {
      case '-':                         // -: Linie
        c = Spacer.createLine(width, 1, accentColor); break;
      case '+':                         // +: Abstand mit optionaler Höhe
        // A space means height 1; otherwise the height is the mode letter's distance from 'a', so
        // 'e' gives 4 and 'z' gives 25.
        int height = mode == ' ' ? 1 : mode - 'a';
        c = Spacer.create(width, height); break;
      case '*':                         // *: Kachelraster
        c = buildTagGrid();
        usePlainFont = false; break;

      case 'L':                         // L: Text fett
      case 'l':                         // l: Text normal
        JLabel label = new JLabel(text);
          // 'r' aligns right, 'c' centres, and anything else aligns left.
          int align = mode == 'r' ? SwingConstants.RIGHT :
                      mode == 'c' ? SwingConstants.CENTER : SwingConstants.LEFT;
          label.setHorizontalAlignment(align);
          label.setFont(paramType == 'L' ? boldFont : plainFont);
        c = label;
          usePlainFont = false; break;
      case 'P':                         // P: Bildfeld
        DocumentPanel canvas = new DocumentPanel(client, 10, 10, false, false, false);
          canvas.setOwner(mainFrame, this);
        canvas.setBackgroundColor(gradientB[1]);
          canvas.setBoxSize(56, 56);
        GradientPanel wrapper = new GradientPanel();
          wrapper.add(StringTable.get(254), canvas);
        wrapper.setBorder(BorderFactory.createLineBorder(accentColor, 1));

        // A card panel switches between a blank spacer and the framed picture. The pair is
        // registered under a prefixed name so setTagButton can flip it.
        CardLayout cardLayout = new CardLayout();
          Container cardPanel = new GradientPanel(cardLayout);
          cardPanel.add(StringTable.get(4175), Spacer.create(1, 1));
          cardPanel.add(StringTable.get(4179), wrapper);

        registerNamed(new StringBuffer(StringTable.get(4167)).append(name).toString(), new Object[]{ cardLayout, cardPanel });

        c = cardPanel;
        // The canvas, not the card panel, is registered under the plain name, so lookups reach the
        // DocumentPanel.
        keyComp = canvas;
          usePlainFont = false; break;

      case 'H': case 'h':               // H/h: Überschrift
          Spacer space = new Spacer(text);
          space.setFont(DocumentPanel.createFont(true, false, 18));
          if (paramType == 'H') {
            space.setBackground(headerColor);
          // Only 'H' headers get a background and shading, both derived from the cell width: a
          // width of 90 gives 60 and 22.
          space.setShading(width * 2 / 3, width / 4);
          }
        c = space;
          usePlainFont = false; break;
      case 'I':                         // I: Icon
        JLabel iconLabel = setIconFromImage(new JLabel(), text);
          if (mode == 'H') {
            iconLabel.setBackground(headerColor);
            iconLabel.setOpaque(true);
          }
        c = iconLabel;
          usePlainFont = false; break;

      case 'T':                         // T: Textfeld
        // The chat text view. It sits in its own ContentPane registered with refreshTimer, and the
        // DocumentPanel is what the name maps to.
        DocumentPanel txtNode = new DocumentPanel(client, 500, 10000, false, false, true);
          txtNode.setOwner(mainFrame, this);
          txtNode.setBackgroundColor(headerColor);
          txtNode.setPicture(loadImage(StringTable.get(5233)), 0);
          txtNode.setBoxSize(100, 40);
          txtNode.setTextSize(12);
          txtNode.lineHeight = 12;
          txtNode.setAffixes(StringTable.get(5252), "#");
          // The style string is the affix text with its first and last characters removed.
          txtNode.setMarkupStyle(DocumentPanel.parseStyle(StringTable.get(5252).substring(1, StringTable.get(5252).length() - 1)));
          wrapper = new GradientPanel();
          wrapper.add(StringTable.get(254), txtNode);
          wrapper.setBorder(BorderFactory.createLineBorder(accentColor, 1));
        usePlainFont = false;
          ContentPane contentPane = new ContentPane(this);
          txtNode.attach(contentPane);
          refreshTimer.register(contentPane);
          contentPane.add(wrapper);
          c = contentPane;
          keyComp = txtNode;
          break;
      case 'O':                         // O: Auswahlliste
          JComboBox choice = new JComboBox();
          choice.setBorder(null);
          choice.setOpaque(false);
          // Items come from the text split on a string-table delimiter, in order, so their indices
          // match what readIntField and setChoice use.
          StringTokenizer tokens = new StringTokenizer(text, StringTable.get(5231));
          while (tokens.hasMoreTokens())
            choice.addItem(tokens.nextToken());
        c = choice;
          break;
      case 'C':                         // C: Kontrollkästchen
          // Mode 'x' creates the checkbox already checked.
          JCheckBox checkbox = new JCheckBox(text, mode == 'x');
          checkbox.setContentAreaFilled(false);
          checkbox.setMargin(new Insets(0, 0, 0, 0));
        c = checkbox;
          break;
      case 'F':                         // F: Eingabefeld
          JTextField field = new JTextField(text, 2);
        // A digit mode sets the font size to 10 plus the digit, so '6' gives 16.
        if (mode >= '0' && mode <= '9') {
          field.setFont(DocumentPanel.createFont(false, false, 10 + (mode - '0')));
          usePlainFont = false;
        }
        c = field;
          break;
      case 'B': case 'b':               // B/b: Link
          LinkLabel link = LinkLabel.create(text);
          link.setFont(boldFont);
        // 'B' is shown as a button and 'b' as a plain link; both report to actionPerformed.
        c = paramType == 'B' ? link.asButton() : link;
          usePlainFont = false; link.setActionListener(this); break;
      default:
          break;
      }

      // The registered object is the inner component where one exists, otherwise the control
      // itself.
      if (keyComp == null) keyComp = c;
      if (name != null) registerNamed(name, keyComp);
      if (usePlainFont) ((Component) c).setFont(plainFont);
    attachListeners(c);
    return c;
  }


  // registerNamed(..): Merkt sich ein Objekt unter einem Namen
  // ----------------------------------------------------------

  private final void registerNamed(String str, Object comp) {
    // A second registration under the same name replaces the forward mapping, while the earlier
    // object keeps its reverse entry.
    componentsByName.put(str, comp);
    namesByComponent.put(comp, str);
  }


  // setIconFromImage(..): Legt ein Icon anhand einer Bildreferenz fest
  // ------------------------------------------------------------------

  public JLabel setIconFromImage(JLabel label, String imageName) {
    ImageWrapper image = loadImage(imageName);
    // If the image cannot be loaded, the label keeps its current icon.
    if (image != null) label.setIcon(new ImageIcon(image.getImage()));
    return label;
  }


  // attachListeners(..): Fügt allen wichtigen Events einen Listener hinzu
  // ---------------------------------------------------------------------

  private final void attachListeners(Component comp) {
    comp.addMouseListener(this);
    comp.addMouseMotionListener(this);
    comp.addFocusListener(this);
    // Text fields also report Enter and key events and get a cut/copy/paste popup with
    // string-table labels; checkboxes report their actions.
    if (comp instanceof JTextField) {
      JTextField field = (JTextField) comp;
      field.addActionListener(this);
      field.addKeyListener(this);
      JPopupMenu popup = new JPopupMenu();
      JMenuItem menuItem = new JMenuItem(new DefaultEditorKit.CutAction());
        menuItem.setText(StringTable.get(5216));
      popup.add(menuItem);
        menuItem = new JMenuItem(new DefaultEditorKit.CopyAction());
        menuItem.setText(StringTable.get(5220));
      popup.add(menuItem);
        menuItem = new JMenuItem(new DefaultEditorKit.PasteAction());
        menuItem.setText(StringTable.get(5225));
      popup.add(menuItem);
      field.setComponentPopupMenu(popup);
    } else if (comp instanceof JCheckBox) {
      ((JCheckBox) comp).addActionListener(this);
    }
  }


  public void mouseDragged(MouseEvent event) { }

  public void mouseMoved(MouseEvent event) { }

  public void mouseClicked(MouseEvent event) { }

  public void mouseEntered(MouseEvent event) {
    // Hovering over the toggle button shows remove actions on tiles, and leaving it hides them
    // again.
    if (event.getSource() == this.toggleButton)
      updateTagHover(true);
  }

  private final void updateTagHover(boolean show) {
    for (int i = 0; i < tagGrid.getComponentCount(); i++) {
      TagChip tagChip = getTagAt(i);
      if (tagChip != null)
        if (show) { if (isFreshName(tagChip.getTagName())) tagChip.showAction(); }
        else tagChip.hideAction();
    }
  }

  public void mouseExited(MouseEvent event) {
    if (event.getSource() == this.toggleButton)
      updateTagHover(false);
  }

  public void mousePressed(MouseEvent event) { }

  public void mouseReleased(MouseEvent event) {
    // Every registered component routes a mouse release here; unnamed components fall through all
    // branches.
    handleClick(event.getSource());
  }


  // handleClick(..): Reagiert auf Klicks auf benannte Elemente
  // ----------------------------------------------------------

  private final void handleClick(Object source) {
    // Tab labels switch the visible card first. One tab sets resultMode and, the first time, sends
    // a message; another clears resultMode. Other named components are matched against
    // string-table names in turn.
    String name = (String) namesByComponent.get(source);
    if (groupByComponent.containsKey(source)) {
      showTab(source);
      if (StringTable.get(5124).equals(name)) {
        resultMode = true;
        if (!helpShown) {
           helpShown = true;
           client.send(client.protocol.createMessage(StringTable.get(5135)));
        }
      } else if (StringTable.get(5078).equals(name))
        resultMode = false;
    } else if (StringTable.get(4799).equals(name)) {
      // The criteria toggle does nothing while the chat area floats.
      if (!floatingVisible) toggleCriteria();
    } else if (StringTable.get(4739).equals(name)) {
      // Before the chat area moves out, hidden criteria are shown again, so the main frame is not
      // left with neither panel.
      if (detailsHidden) toggleCriteria();
      toggleFloating();
    } else if (StringTable.get(5150).equals(name)) {
      showTab(findComponent(StringTable.get(3104)));
    } else if (StringTable.get(5161).equals(name)) {
      sendSearchRequest();
      // A relayout runs after the search request, even when the throttle rejected it.
      AppController.relayout(mainFrame);
    } else if (name != null && name.startsWith(StringTable.get(4991))) {
      handlePage(name);
    } else if (StringTable.get(5170).equals(name)) {
      client.send(client.protocol.createMessage(StringTable.get(5178)));
    } else if (StringTable.get(5202).equals(name)) {
      searchFor(StringTable.get(5210));
    }
  }


  // focusGained(..): Platzhaltertext entfernen oder Text markieren
  // --------------------------------------------------------------

  public void focusGained(FocusEvent focusEvent) {
    Object source = focusEvent.getSource();
    String str = (String) namesByComponent.get(source);
    // The tags field clears its placeholder on focus; the two age fields select their whole text.
    if (StringTable.get(2795).equals(str)) {
      JTextField txtField = (JTextField) source;
      if (txtField.getText().equals(StringTable.get(3413))) txtField.setText("");
    } else if (StringTable.get(3010).equals(str) || StringTable.get(3018).equals(str)) {
      ((JTextField) source).selectAll();
    }
  }


  // focusLost(..): Platzhaltertext bei leerem Feld wiederherstellen
  // ---------------------------------------------------------------

  public void focusLost(FocusEvent focusEvent) {
    Object source = focusEvent.getSource();
    String str = (String) namesByComponent.get(source);
    if (StringTable.get(2795).equals(str)) {
      JTextField txtField = (JTextField) source;
      // A blank tags field gets its placeholder back when it loses focus, which readField treats
      // as empty again.
      if (txtField.getText().trim().length() == 0) txtField.setText(StringTable.get(3413));
    }
  }


  // focusSearchField(): Fokus auf das Eingabefeld setzen
  // ----------------------------------------------------

  public void focusSearchField() {
    if (client != null)
      client.focusComponent(findComponent(StringTable.get(3032)));
  }


  // sendSearchRequest(): Sende Suchanforderung zum Server (höchstens alle 3 Sekunden)
  // ----------------------------------------------------------------------------------

  private final void sendSearchRequest() {
    long l = System.currentTimeMillis();
    // Requests less than 3 seconds apart are dropped: with lastRefresh at 10000, a call at 12500
    // is ignored and one at 13001 is sent.
    if (lastRefresh + 3000L < l) {
      lastRefresh = l;
      infoBox.setVisible(false);
      clearResults();
      // Switches to the first-list tab through the same path as a click, which also clears
      // resultMode.
      handleClick(componentsByName.get(StringTable.get(5078)));
      ConfigNode socData = client.protocol.createMessage(StringTable.get(5088));
      socData.put(StringTable.get(4012), buildSearchRequest());
      socData.put(StringTable.get(5107), (byte) readIntField(StringTable.get(2643), 0));
      // 20 matches the page size used by handlePage and renderResults.
      socData.put(StringTable.get(4905), (short) 20);
      client.send(socData);
    }
  }


  // disposeSession(): Fenster schließen und Sitzung beim Server abmelden
  // --------------------------------------------------------------------

  private final void disposeSession() {
    // Each frame is disposed once and set to null, so repeated calls do not dispose it again.
    if (floatFrame != null) {
      floatFrame.dispose();
      floatFrame = null;
    }
      if (mainFrame != null) {
        mainFrame.dispose();
        mainFrame = null;
      }
      // The logout message and saved window state are sent only while the client still points at
      // this window, and that pointer is then cleared.
      if (client.searchWindow == this) {
        ConfigNode dcData = client.protocol.createMessage(StringTable.get(5057));
        dcData.put(StringTable.get(4012), buildSearchRequest());
        client.send(dcData);
        client.saveWindowState(userName, -1, -1, -1, -1, -1);
      client.searchWindow = null;
    }
  }


  public void windowActivated(WindowEvent e) {}

  public void windowClosed(WindowEvent e) {}


  // windowClosing(..): Fenster mit Schaltknopf schließen
  // ----------------------------------------------------

  public void windowClosing(WindowEvent e) {
    // Closing the floating frame docks the chat area again; closing the main frame ends the
    // session.
    if (e.getSource() == floatFrame) toggleFloating();
    else if (e.getSource() == mainFrame) disposeSession();
  }

  public void windowDeactivated(WindowEvent e) { }

  public void windowDeiconified(WindowEvent e) { }

  public void windowIconified(WindowEvent e) { }

  public void windowOpened(WindowEvent e) { }


  // notifyItems(..): Leitet ein Ereignis an eine Liste von Benachrichtigungselementen weiter
  // ----------------------------------------------------------------------------------------

  public void notifyItems(Vector vector, Object event) {
    // Every element is cast to DocumentPanel.
    for (int i = 0; i < vector.size(); i++)
      ((DocumentPanel) vector.elementAt(i)).notifyEvent(event);
  }


  // actionPerformed(..): Behandelt ein Ereignis
  // -------------------------------------------

  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    String commandStr = event.getActionCommand();
    // The command strings are compared by reference, so only the exact constant instances match.
    // For entries the source is a String[] whose index 3 names the target window user.
    if (AppController.ENTRY_COMMAND == commandStr) {
      String[] entry = (String[]) source;
      // Entries addressed to this window's user are accepted even from ignored authors.
      if ((entry[3].equalsIgnoreCase(userName)) || (!client.isIgnored(entry[0])))
        submitEntry(entry[0], entry[1], entry[2]);
    } else if (AppController.LINK_COMMAND == commandStr || AppController.ALT_LINK_COMMAND == commandStr) {
       String userName1 = source.toString();
       // Link clicks on a result card are forwarded to every card in both lists before the profile
       // command runs.
       notifyItems(entries, event);
       notifyItems(secondEntries, event);
       runSearch(new StringBuffer(StringTable.get(4933)).append(userName1).toString(), true);
    } else if (commandStr == StringTable.get(2766)) {
      // The close link in a detail window disposes the frame it sits in.
      findFrame((Component) source).dispose();
    } else if (commandStr.startsWith(StringTable.get(2695))) {
      String str2 = commandStr.substring(StringTable.get(2695).length());
      // Commands with this prefix come from a detail window; the rest of the command is the user
      // name, and the text is read from the first text field in that window.
      JTextField txtField = findTextField((Component) source);
      String text = txtField.getText().trim();
        if (text.length() > 0) {
        addTagIfNonEmpty(str2, text);
        applyTextFilter(tagFieldKey, txtField);
        findFrame((Component) source).dispose();
        }
    } else if (source == StringTable.get(4142)) {
      runSearch(commandStr, true);
    } else {
      String str = (String) namesByComponent.get(source);
      if (str != null) {
         if (str.equals(StringTable.get(4939)))
          runSearch(StringTable.get(4944), true);
        else if (str.equals(StringTable.get(4957)))
          runSearch(StringTable.get(4967), true);
        else if (str.equals(StringTable.get(3974))) {
                    // These two checkboxes exclude each other: checking one unchecks the other.
                    if (((JCheckBox) source).isSelected()) {
                      ((JCheckBox) findComponent(StringTable.get(3957))).setSelected(false);
                    }
        } else if (str.equals(StringTable.get(3957))) {
                    if (((JCheckBox) source).isSelected()) {
                      ((JCheckBox) findComponent(StringTable.get(3974))).setSelected(false);
                    }
        } else if (str.equals(StringTable.get(4980))) {
                    // Switching the filter off sets forceRefresh so the view is rebuilt once with
                    // every entry.
                    if (!isFilterEnabled()) forceRefresh = true;
                    syncSearchFilters();
        } else if (str.startsWith(StringTable.get(4991))) {
            handlePage(str);
        } else if (str.startsWith(StringTable.get(3032))) {
            String str1 = getFieldText(source);
            // Input with the command prefix is run as a command. Otherwise, if tiles are selected,
            // the text goes to them. Without a selection, a local entry is submitted instead.
            if (str1.startsWith(StringTable.get(411))) {
        searchFor(str1);
              applyTextFilter(chatFieldKey, (JTextField) source);
            } else if (getSelectedTagCount() > 0) {
              // Vector.toString gives "[anna, bob]", and stripping the brackets leaves "anna, bob"
              // as the recipient list.
              String tagList = getSelectedTags().toString();
              addTagIfNonEmpty(tagList.substring(1, tagList.length() - 1), str1);
              applyTextFilter(chatFieldKey, (JTextField) source);
        historyIndex = -1;
                    } else {
          submitEntry(StringTable.get(5003), client.getNickname(), StringTable.get(5009));
        }
                } else if (source == this.getInfoPanel()) {
                    // The info panel's action command minus its first character is inserted at the
                    // caret.
                    insertText(event.getActionCommand().substring(1));
        }
      }
    }
  }


  // getFieldText(Object): Ermittelt den Inhalt einer Textkomponente
  // ---------------------------------------------------------------

  private final String getFieldText(Object field) {
    return ((JTextField) field).getText().trim();
  }


  // applyTextFilter(..): Ersetzt den Feldtext über die Eingabehistorie
  // ------------------------------------------------------------------

  private final void applyTextFilter(Object key, JTextField field) {
    // The text is passed to client.navigateHistory under the given key, and whatever it returns
    // replaces the field text.
    String str = client.navigateHistory(key, true, false, field.getText());
    field.setText(str);
  }


  // handlePage(String): Zeigt eine Ergebnisseite an oder fordert sie beim Server an
  // -------------------------------------------------------------------------------

  private final void handlePage(String name) {
    // The page index is the number after the prefix's length.
    int page = Integer.parseInt(name.substring(StringTable.get(3368).length()));
      if (!resultMode) {
        resultPage = page;
        // Page 2 covers items 40 to 59. Positions at or past resultTotal are not checked, so with
        // a total of 45 only 40 to 44 must be loaded.
        int i = page * 20, j = (page + 1) * 20;
          boolean complete = true;
          for (int k = i; k < j; k++) {
            if ((k < this.resultTotal) &&
                ((k >= this.resultItems.size()) || (this.resultItems.elementAt(k) == null))) {
              complete = false;
              break;
            }
          }
          // A fully loaded page is drawn at once. Otherwise the range [i, j) is requested, and
          // onResultsLoaded draws it when the reply arrives, using resultPage set above.
          if (complete) {
        renderResults();
          } else {
            ConfigNode socData = client.protocol.createMessage(StringTable.get(4857));
    socData.put(StringTable.get(4879), (short) i);
    socData.put(StringTable.get(4905), (short) j);
    client.send(socData);
          }
      } else {
        // The second list is held in full, so paging only redraws it.
        secondPage = page;
    refreshPage();
      }
  }


  // addTagIfNonEmpty(..): Sendet einen Text an die angegebenen Nutzer, falls nicht leer
  // -----------------------------------------------------------------------------------

  private final void addTagIfNonEmpty(String recipients, String text) {
    // Builds a string-table prefix, the recipients, the separator and the text, then sends it once
    // through searchFor.
    if (text.length() > 0)
      searchFor(new StringBuffer(StringTable.get(1679)).append(recipients).append(StringTable.get(1174)).append(text).toString());
  }


  // searchFor(..): Befehl senden, sofern er nicht eben erst gesendet wurde
  // ----------------------------------------------------------------------

  private final void searchFor(String command) {
    runSearch(command, false);
  }


  // runSearch(..): Befehl lokal ausführen oder an den Server senden
  // ---------------------------------------------------------------

  private final void runSearch(String command, boolean always) {
      // Unless always is set, a command equal to lastQuery (ignoring case) is skipped. Local
      // handling is tried first, and only unhandled commands go to the server through sendQuery.
      if (always || !command.equalsIgnoreCase(this.lastQuery))
        if (!AppController.handleLocalCommand(client, this, this.mainFrame, this.getInfoPanel(), command, false)) {
          // Only deduplicated sends update lastQuery, so forced commands do not block a later
          // repeat.
          if (!always) this.lastQuery = command;
            client.sendQuery(userName, command);
        }
  }


  // toggleCriteria(): Blendet den Suchkriterien-Block ein oder aus
  // --------------------------------------------------------------

  private final synchronized void toggleCriteria() {
    JLabel iconLabel = (JLabel) findComponent(StringTable.get(4799));
    // Hiding the criteria lets the tile grid use 8 columns; showing them restores 4.
    detailsHidden = !detailsHidden;
    if (detailsHidden) {
      detailPanel.remove(criteriaPanel);
      setTagColumns(8);
    } else {
      detailPanel.add(criteriaPanel, criteriaConstraints);
      setTagColumns(4);
    }
    setIconFromImage(iconLabel, detailsHidden ? StringTable.get(4807) : StringTable.get(4832));
    AppController.relayout(mainFrame);
  }


  // toggleFloating(): Verschiebt den Chatbereich in ein eigenes Fenster oder zurück
  // -------------------------------------------------------------------------------

  private final synchronized void toggleFloating() {
    JLabel iconLabel = (JLabel) findComponent(StringTable.get(4739));
    floatingVisible = !floatingVisible;
    // The chat area moves into the floating frame, which opens 23 pixels right of and below the
    // main frame; the main frame's tiles switch to 8 columns.
    if (floatingVisible) {
      detailPanel.remove(chatArea);
      framePanel.setLayout(new GridBagLayout());
      framePanel.add(chatArea, chatConstraints);
      setTagColumns(8);
    floatFrame.move(mainFrame.getX() + 23, mainFrame.getY() + 23);
    floatFrame.setVisible(true);
    } else {
      framePanel.remove(chatArea);
      detailPanel.add(chatArea, chatConstraints);
      setTagColumns(4);
    floatFrame.setVisible(false);
    }
    setIconFromImage(iconLabel, floatingVisible ? StringTable.get(4750) : StringTable.get(4775));
    AppController.relayout(mainFrame);
    // The refresh is scheduled now and again after one second.
    refreshTimer.schedule(0L);
    refreshTimer.schedule(1000L);
  }


  // showTab(Object): Zeige Tabs
  // ---------------------------

  private final void showTab(Object component) {
    // The group holds tab labels followed by one card container. i becomes the clicked label's
    // position, and the container is then advanced from its first card that many times. Clicking
    // the third label gives one call to first and two to next.
    Vector components = (Vector) groupByComponent.get(component);
    int i = 0;
    for (int j = 0; j < components.size(); j++) {
      Object object = components.elementAt(j);
      if (object instanceof JComponent) {
        JComponent tabPanel = (JComponent) object;
        styleTab(tabPanel, (JLabel) tabPanel.getComponent(0), object == component);
        if (object == component) i = j;
      } else {
        Container cardContainer = (Container) object;
        CardLayout cardLayout = (CardLayout) cardContainer.getLayout();
        cardLayout.first(cardContainer);
        for (int k = 0; k < i; k++)
          cardLayout.next(cardContainer);
      }
    }
  }


  // clearResults(): Entleert die Ergebnisliste
  // ------------------------------------------

  private final void clearResults() {
    // Clears the loaded items and both counters, empties the visible grid and pads it back to four
    // spacers.
    resultItems.removeAllElements();
    resultTotal = resultPage = 0;
    clearListEntries();
    padListGrid();
  }


  // clearListEntries(): Entleert die angezeigte Ergebnisliste
  // ---------------------------------------------------------

  private final void clearListEntries() {
    entries.clear();
    listGrid.removeAll();
  }


  // clearSecondEntries(): Entleert die zweite Ergebnisliste
  // -------------------------------------------------------

  private final void clearSecondEntries() {
    this.secondEntries.clear();
    this.secondListGrid.removeAll();
  }


  // addResultRow(..): Eintrag zur Ergebnisliste hinzufügen
  // ------------------------------------------------------

  private final void addResultRow(ConfigNode editdata, Container itemPane, Vector entryList) {
    // Reads the card fields from the result node; a missing optional flag counts as false.
    this.addResultCard
    (editdata.getString(StringTable.get(1357)), editdata.getInt(StringTable.get(4709)),
     editdata.getByte(StringTable.get(3506)), editdata.getShort(StringTable.get(4713)),
     editdata.getInt(StringTable.get(4722)), joinValues(editdata.getList(StringTable.get(3317))),
     editdata.getString(StringTable.get(1763)),
     editdata.getBoolean(StringTable.get(3055)),
     itemPane, entryList,
     editdata.has(StringTable.get(3357)) ? editdata.getBoolean(StringTable.get(3357)) : false);
  }


  // addResultCard(): Karte zur Ergebnisliste hinzufügen
  // ---------------------------------------------------

  private final void addResultCard(String name, int age, int gender, int count, int distance, String tagText, String detail, boolean isActive, Container container, Vector boxes, boolean showExtra)
  {
    // Tag text over 11 characters becomes its first 10 plus an ellipsis, so exactly 11 characters
    // stay whole. The name is cut to fit 105 pixels in bold 12-point.
    String str1 = tagText.length() > 11 ? new StringBuffer(String.valueOf(tagText.substring(0, 10))).append(StringTable.get(2800)).toString() : tagText;
      String str2 = DocumentPanel.truncate(name, 105, DocumentPanel.createFont(true, false, 12), StringTable.get(2800));
      if (detail == null) detail = StringTable.get(4286);
      String str3 = gender == 1 ? StringTable.get(4338) : StringTable.get(4347);
      DocumentPanel resultBox = new DocumentPanel(client, 20, 100, true, true, false);
    resultBox.attach(searchPane);
    resultBox.setOwner(mainFrame, this);
    resultBox.setHoverColors(TagChip.getHoverColor(), warnColor);
    resultBox.setActions(this, new ActionEvent(name, 0, AppController.LINK_COMMAND), new ActionEvent(name, 0, AppController.ALT_LINK_COMMAND));
      resultBox.setBackgroundColor(headerColor);
      resultBox.setPlain();
      resultBox.setBoxSize(135, 102);
      resultBox.lineHeight = 12;
      resultBox.setMarkupStyle(null);
      // Gender code 1 gives 'w', 0 a blank and other values 'm'. An age of zero or less, and a
      // negative distance, become a filler string. A negative count leaves its part out.
      Object[] parts = {
        StringTable.get(4355), isActive ? 'g' : 'r', StringTable.get(4368), str2,

        StringTable.get(4378), StringTable.get(4419), detail,

        StringTable.get(4421), StringTable.get(4437), StringTable.get(404), gender == 0 ? ' ' : (gender == 1) ? 'w' : 'm',
        StringTable.get(261), age <= 0 ? StringTable.get(261) : String.valueOf(age), StringTable.get(4446),
        count < 0 ? "" : new StringBuffer(StringTable.get(4449)).append(count).append(StringTable.get(4478)).toString(),

        StringTable.get(4481), distance < 0 ? StringTable.get(261) : this.formatDistance(distance),

        showExtra ? new StringBuffer(StringTable.get(4484)).append(str3).append(StringTable.get(4512)).append(str3).append(StringTable.get(4525)).append(str3).append(StringTable.get(4544)).append(name.replace(StringTable.get(4095), StringTable.get(4603))).append(StringTable.get(4606)).toString() : "",

        StringTable.get(4698), str1
      };
    String str4 = "";
      // The parts are joined through String.valueOf, so character parts appear as single letters.
      for (int i = 0; i < parts.length; i++)
        str4 = new StringBuffer(String.valueOf(str4)).append(String.valueOf(parts[i])).toString();
      resultBox.setContent(str4, false, false);

        GradientPanel boxPanel = new GradientPanel();
        boxPanel.add(StringTable.get(254), resultBox);
        boxPanel.setBorder(new ShadowBorder(3, 3, 3, 3));

      // Each card is remembered so link events can be forwarded to it.
      boxes.addElement(resultBox);
      container.add(boxPanel);
  }


  // buildToken(..): Erzeugt einen Pfad mit stündlich wechselndem Zeitanteil
  // ------------------------------------------------------------------------

  private final String buildToken(String name) {
    // Hours since the epoch, masked to 9 bits, give a value from 0 to 511 that changes each hour:
    // hour 1000 gives 488.
    long l = System.currentTimeMillis() / 3600000L & 0x1FF;
      name = name.replaceAll(StringTable.get(261), StringTable.get(4201)).replaceAll(StringTable.get(4205), StringTable.get(4207));
    return new StringBuffer(StringTable.get(4211)).append(DocumentPanel.encode(name)).append(StringTable.get(4232)).append(l).append(StringTable.get(4238)).toString();
  }


  // matchesFilter(..): Legt eine Kachel für den Autor oder den angesprochenen Nutzer an
  // -----------------------------------------------------------------------------------

  private final boolean matchesFilter(String author, String message) {
    boolean added = false;

    // A foreign author gets a tile. For own messages, a tile is made only when the first comma at
    // or after index 1 is the last character. "Xanna," then yields "anna" after dropping the first
    // character and the comma.
    if (!author.equalsIgnoreCase(client.getNickname())) {
      added = addTag(author);
    } else if ((message != null) && (message.indexOf(',', 1) == message.length() - 1)) {
      added = addTag(message.substring(1, message.length() - 1).trim());
    }
    return added;
  }


  // addTag(String): Legt eine Kachel für einen Nutzer an
  // ----------------------------------------------------

  private final boolean addTag(String name) {
    boolean added = false;
      // A tile is added only below 31 tiles, for someone other than the user, not ignored, not
      // already shown, and when both people have mentioned each other in the history.
      if ((tagCount < 31) &&
          (!name.equalsIgnoreCase(client.getNickname())) &&
          (!client.isIgnored(name)) && (indexOfTagByName(name) < 0) &&
          (hasPairMatch(client.getNickname(), name)) &&
          (hasPairMatch(name, client.getNickname()))) {
        TagChip tagChip = new TagChip(name, this);
        attachListeners(tagChip);
        // With 4 columns and 5 tiles, the new tile goes to index 1; refreshTagGrid keeps the first
        // row as the partial one.
        this.tagGrid.add(tagChip.getWrapper(), this.tagCount % this.tagColumns);
        this.tagCount += 1;

        // The first tile is selected automatically.
        if (tagCount == 1)
          TagChip.toggleTag(tagChip);

        refreshTagGrid();
        updateTagLabels();
        // With the notify checkbox set, a profile command for the new name is run locally.
        if (isNotifyEnabled()) sendSearchTag(new StringBuffer(StringTable.get(4158)).append(name).toString());
        added = true;
      }
    return added;
  }


  // hasPairMatch(..): Prüft, ob ein Nutzer einen anderen in der Historie erwähnt hat
  // --------------------------------------------------------------------------------

  private final boolean hasPairMatch(String author, String mentioned) {
    boolean found = false;
    // Author names are compared ignoring case, but the mention is a case-sensitive substring test.
    for (int i = 0; i < this.history.size(); i++) {
      String[] entry = (String[]) this.history.get(i);
      if (author.equalsIgnoreCase(entry[0]) &&
          ((entry[1] != null) &&
           (entry[1].indexOf(mentioned) >= 0))) {
        found = true;
          break;
      }
    }
    return found;
  }


  // sendSearchTag(..): Führt einen Befehl lokal aus
  // -----------------------------------------------

  private final void sendSearchTag(String command) {
    // Whether the command was handled is not used.
    AppController.handleLocalCommand(this.client, this, this.mainFrame, this.getInfoPanel(), command, false);
  }


  // removeTag(GradientPanel): Entfernt eine Kachel
  // ----------------------------------------------

  public void removeTag(GradientPanel chipPanel) {
    // Before removal the tile is swapped upward one row at a time, keeping the partial row first.
    // With 4 columns and 6 tiles (spacers at 2 and 3), removing index 7 swaps it with index 1, the
    // last real tile of the first row, and then removes it.
    for (int i = indexOfTag(chipPanel); i >= this.tagColumns; i -= this.tagColumns) {
      int j = i - this.tagColumns;
        int k = this.tagCount % this.tagColumns;
        if ((j < this.tagColumns) && (j >= k) && (k > 0)) j = k - 1;
          swapTags(i, j);
      }
      this.tagGrid.remove(chipPanel);
        this.tagCount -= 1;
        refreshTagGrid();
        updateTagLabels();
  }


  // dragTag(..): Verschiebt eine Kachel im Raster
  // ---------------------------------------------

  public void dragTag(Component comp, MouseEvent event) {
    Point point1 = comp.getLocationOnScreen();
      Point point2 = ((Component) event.getSource()).getLocationOnScreen();
      // The drag position is converted into the dragged tile's own coordinates.
      int i = event.getX() - point1.x + point2.x;
      int j = event.getY() - point1.y + point2.y;
      int k = indexOfTag(comp);
    if (k >= 0) {
        boolean moved = false;
        // Each event moves the tile at most one column and one row, and swaps with spacers are
        // refused.
        if ((i < 0) && (k % this.tagColumns > 0)) {
          moved = swapTags(k, k - 1);
          if (moved) k--;
        } else if ((i > comp.getWidth()) &&
                   (k % this.tagColumns < this.tagColumns - 1)) {
          moved = swapTags(k, k + 1);
          if (moved) k++;
        }
      // Moving down needs a real tile below, which k < tagCount - tagColumns tests.
      if ((j < 0) && (k >= this.tagColumns)) moved |= swapTags(k, k - this.tagColumns);
      else if ((j > comp.getHeight()) && (k < this.tagCount - this.tagColumns))
              moved |= swapTags(k, k + this.tagColumns);
      if (moved) refreshTagGrid();
    }
  }


  // indexOfTag(..): Gibt die Position einer Kachel im Raster zurück
  // ---------------------------------------------------------------

  private final int indexOfTag(Component component) {
    int i;
    // Returns -1 when the component is not in the grid.
    for (i = this.tagGrid.getComponentCount() - 1; 
         (i >= 0) && (this.tagGrid.getComponent(i) != component); i--);
    return i;
  }

  private final int indexOfTagByName(String name) {
    for (int i = 0; i < this.tagGrid.getComponentCount(); i++) {
      TagChip tagChip = getTagAt(i);
      if ((tagChip != null) && (tagChip.getTagName().equalsIgnoreCase(name)))
        return i;
    }
    return -1;
  }

  private final TagChip getTagAt(int index) {
    try {
      // Spacers and the toggle button have no child tile, so the exception path returns null for
      // them.
      return (TagChip) ((Container) this.tagGrid.getComponent(index)).getComponent(0);
    } catch (Exception ex) { }
    return null;
  }


  // swapTags(..): Vertauscht zwei Kacheln, sofern keine ein Platzhalter ist
  // -----------------------------------------------------------------------

  private final boolean swapTags(int index1, int index2) {
    Component component1, component2;
      // Indices are ordered and the higher one is removed first, so the lower index still points
      // at the right slot.
      if (index1 > index2) { int i = index1;
        index1 = index2; index2 = i; }

      component1 = this.tagGrid.getComponent(index1);
      component2 = this.tagGrid.getComponent(index2);
      if ((component1 instanceof Spacer) || (component2 instanceof Spacer)) {
        return false;
      }
    this.tagGrid.remove(index2);
      this.tagGrid.remove(index1);
      this.tagGrid.add(component2, index1);
      this.tagGrid.add(component1, index2);
    return true;
  }


  // refreshTagGrid(): Ordnet das Kachelraster neu und füllt es mit Platzhaltern auf
  // -------------------------------------------------------------------------------

  private final void refreshTagGrid() {
    // Removes every child that is not a Container, dropping the old padding before new padding is
    // added.
    for (int i = this.tagGrid.getComponentCount() - 1; i >= 0; i--) {
      Component component = this.tagGrid.getComponent(i);
      if (component instanceof Container);
      else this.tagGrid.remove(i);
    }
    // At exactly 31 tiles the toggle button takes index 3. Otherwise an incomplete first row is
    // padded: with 6 tiles and 4 columns, spacers go to indices 2 and 3.
    if (this.tagCount == 31) this.tagGrid.add(this.toggleButton, 3);
    else if (this.tagCount % this.tagColumns > 0) {
    for (int i = this.tagCount % this.tagColumns; i < this.tagColumns; i++)
          this.tagGrid.add(Spacer.create(1, 1), i);
    }
    AppController.relayout(this.chatArea);
  }


  // getSelectedTagCount(): Zählt die markierten Kacheln
  // ---------------------------------------------------

  public int getSelectedTagCount() {
    return getSelectedTags().size();
  }


  // updateTagLabels(): Aktualisiert die Anzeige der markierten Nutzer
  // -----------------------------------------------------------------

  private final void updateTagLabels() {
    Vector tags = getSelectedTags();
      String str = tags.size() > 0 ? (String) tags.elementAt(0) : null;
      // The first two selected names feed the two picture fields, and the summary label is
      // rebuilt.
      setTagButton(StringTable.get(4182), str);
      str = tags.size() > 1 ? (String) tags.elementAt(1) : null;
      setTagButton(StringTable.get(4187), str);

    JLabel summary = (JLabel) findComponent(StringTable.get(4192));
    summary.setText(buildTagSummary(tags, summary.getText()));
    syncSearchFilters();
  }


  // setTagButton(..): Setzt Bild und Aktionen eines Nutzerfelds
  // -----------------------------------------------------------

  private final void setTagButton(String name, String tagName) {
    DocumentPanel txNode = (DocumentPanel) findComponent(name);
      txNode.attach(searchPane);
    // The picture is loaded from a string-table path plus buildToken; no name clears it, and the
    // card then shows the blank spacer.
    txNode.setPicture((tagName == null) ? null : client.getImage(new StringBuffer(StringTable.get(240)).append(buildToken(tagName)).toString()), 6);
      txNode.setActions(this, new ActionEvent(StringTable.get(4142), 0, new StringBuffer(StringTable.get(4158)).append(tagName).toString()),
      new ActionEvent(StringTable.get(4142), 0, new StringBuffer(StringTable.get(4163)).append(tagName).toString()));
    Object[] cards = (Object[]) this.componentsByName.get(new StringBuffer(StringTable.get(4167)).append(name).toString());
      ((CardLayout) cards[0]).show((Container) cards[1], tagName == null ? StringTable.get(4175) : StringTable.get(4179));
  }


  // syncSearchFilters(): Textfeld neu füllen und markierte Nutzer hervorheben
  // -------------------------------------------------------------------------

  private final void syncSearchFilters() {
    // The view is rebuilt while the filter is on, or once after it was switched off.
    if (isFilterEnabled() || consumeRefreshFlag()) {
      try {
              this.getInfoPanel().beginUpdate();
              this.getInfoPanel().clearText();
        for (int i = 0; i < history.size(); i++)
          recordEntry((String[]) this.history.elementAt(i));
              this.getInfoPanel().scrollToEnd();
      } finally {
            this.getInfoPanel().endUpdate();
      }
    }

    Hashtable highlights = new Hashtable();
    // With the filter off, selected names are highlighted by the hashCode key used in recordEntry;
    // with it on, the highlight table stays empty.
    if (!isFilterEnabled()) {
          Vector tags = getSelectedTags();
      for (int i = 0; i < tags.size(); i++) {
        highlights.put(new Integer(tags.elementAt(i).hashCode()), Boolean.TRUE);
      }
    }
    this.getInfoPanel().setHighlights(highlights);
  }


  // consumeRefreshFlag(): Gibt zurück, ob ein Neuaufbau angefordert war, und setzt das Flag zurück
  // ----------------------------------------------------------------------------------------------

  private final boolean consumeRefreshFlag() {
    if (this.forceRefresh) {
      this.forceRefresh = false;
      return true;
    }
    return false;
  }


  // getSelectedTags(): Gibt die Namen der markierten Kacheln zurück
  // ---------------------------------------------------------------

  public Vector getSelectedTags() {
    Vector vector = new Vector();
    for (int i = 0; i < this.tagGrid.getComponentCount(); i++) {
      TagChip tagChip = getTagAt(i);
      if ((tagChip != null) && (tagChip.isSelected2()))
        vector.addElement(tagChip.getTagName());
    }
    return vector;
  }


  // buildTagSummary(..): Erzeugt den Text für die markierten Nutzer
  // ---------------------------------------------------------------

  private final String buildTagSummary(Vector tags, String currentText) {
    int i;
    StringBuffer buffer;
    String str;
    String tagSummaryHtml = "";

    // An empty selection gives an empty string. Otherwise one separator is used between names and
    // a different one before the last: for three names, the second gets the first kind and the
    // third the other. Each name is escaped with encodeText.
    if (tags.size() == 0) {
      tagSummaryHtml = "";
    } else {
      buffer = new StringBuffer(client.getMessage(113));
      for (i = 0; i < tags.size(); i++) {

        if (i > 0)
        {
        str=StringTable.get(4102);
        if (i + 1 < tags.size()) str = StringTable.get(1691);
            buffer.append(str);
        }

      str=StringTable.get(4108);
        buffer.append(str);
          String encoded = encodeText(tags.elementAt(i).toString());
          buffer.append(encoded);

        str=StringTable.get(4126);
          buffer.append(str);
      }

      str=StringTable.get(4134);
        buffer.append(str);

      tagSummaryHtml = buffer.toString();
    }
    return tagSummaryHtml;
  }


  // encodeText(..): Maskiert Sonderzeichen
  // --------------------------------------

  public static String encodeText(String text) {
    return DocumentPanel.replaceLiteral(text, StringTable.get(4095), StringTable.get(4097));
  }


  // formatDistance(..): Erzeugt einen symbolischen Distanz-String
  // -------------------------------------------------------------

  private final String formatDistance(int distance)
  {
    // i is 51 - (distance + 1) / 2. Between 6 and 44 it is forced to a value that leaves 2 when
    // divided by 4: distance 20 gives 41, then 42. Distances up to 50 use 'W' and an extra string,
    // and distances under 10 get padding.
    int i = 51 - (distance + 1) / 2;
      if ((i > 5) && (i < 45)) i = (i | 0x3) ^ 0x1;

      String str = new StringBuffer(StringTable.get(4045)).append(i).append(StringTable.get(4059)).append(distance <= 50 ? 'W' : 'D').append(StringTable.get(4076)).append(distance <= 50 ? StringTable.get(4080) : StringTable.get(261)).append(distance < 10 ? StringTable.get(2833) : "").append(distance).append(StringTable.get(4090)).toString();
    return str;
  }


  public void handleSelect(String text) { }

  public void dispose() {
    disposeSession();
  }

  public Font getDefaultFont() {
    return DocumentPanel.createFont(false, false, 13);
  }

  public DocumentPanel getStatusBox() {
    return this.getInfoPanel();
  }

  /**
   * Every command is accepted and routed through searchFor.
   */
  public boolean canHandle(String command, boolean flag1, boolean flag2) {
    searchFor(command);
    return true;
  }

  public boolean isLoading() {
    return false;
  }

  public void activateTag(String name) {
    // The named tile's selection is toggled.
    TagChip.toggleTag(getTagAt(indexOfTagByName(name)));
  }


  // insertText(String): Fügt Text an der Cursorposition des Eingabefelds ein
  // ------------------------------------------------------------------------

  public void insertText(String text) {
    JTextField txtField = (JTextField) findComponent(StringTable.get(3032));
      String str;
      int i = txtField.getCaretPosition();
      str = txtField.getText();
      // A separator goes before the text unless the caret is at the start, and the caret ends up
      // after the inserted text.
      if (i > 0) text = new StringBuffer(StringTable.get(261)).append(text).toString();
      txtField.setText(new StringBuffer(String.valueOf(str.substring(0, i))).append(text).append(str.substring(i)).toString());
      txtField.setCaretPosition(i + text.length());
  }

  public void show() {
      if (mainFrame != null)
        mainFrame.show();
  }


  // buildSearchRequest(): Stellt die Suchanfrage aus dem Formular zusammen
  // ----------------------------------------------------------------------

  public ConfigNode buildSearchRequest() {
    ConfigNode dataObject = client.protocol.createMessage(StringTable.get(4012));

  // Age fields fall back to 16 and 25 when their text is not a number; all three values are sent
  // as bytes.
  dataObject.put(StringTable.get(3483), (byte) readIntField(StringTable.get(3010), 16));
    dataObject.put(StringTable.get(3492), (byte) readIntField(StringTable.get(3018), 25));
    dataObject.put(StringTable.get(3506), (byte) readIntField(StringTable.get(3499), 0));
    // readChoice adds a protocol constant to the shared list only for checked boxes, so unchecked
    // options are absent rather than false.
    readChoice(dataObject, StringTable.get(3527), StringTable.get(3513), StringTable.get(3535));
    readChoice(dataObject, StringTable.get(3543), StringTable.get(3513), StringTable.get(3557));
    readChoice(dataObject, StringTable.get(3568), StringTable.get(3513), StringTable.get(3577));
    readChoice(dataObject, StringTable.get(3583), StringTable.get(3513), StringTable.get(3591));
    readChoice(dataObject, StringTable.get(3599), StringTable.get(3513), StringTable.get(3608));
    readChoice(dataObject, StringTable.get(3616), StringTable.get(3513), StringTable.get(3622));
    // The tags text becomes separate terms through readCheckList.
    readCheckList(dataObject, StringTable.get(3317), readField(StringTable.get(2795)));
    readChoice(dataObject, StringTable.get(3651), StringTable.get(3637), StringTable.get(3664));
    readChoice(dataObject, StringTable.get(3679), StringTable.get(3637), StringTable.get(3693));
    dataObject.put(StringTable.get(3720), (byte) readIntField(StringTable.get(3708), 0));
    dataObject.put(StringTable.get(3752), (byte) readIntField(StringTable.get(3741), 0));
    dataObject.put(StringTable.get(3779), (byte) readIntField(StringTable.get(3769), 0));
    readChoice(dataObject, StringTable.get(3818), StringTable.get(3798), StringTable.get(3832));
    readChoice(dataObject, StringTable.get(3858), StringTable.get(3798), StringTable.get(3876));
    readChoice(dataObject, StringTable.get(3906), StringTable.get(3798), StringTable.get(3923));
    readChoice(dataObject, StringTable.get(3957), StringTable.get(3798), StringTable.get(3968));
    readChoice(dataObject, StringTable.get(3974), StringTable.get(3798), StringTable.get(3985));
  return dataObject;
  }


  // readCheckList(..): Überträgt höchstens 20 einzelne Begriffe in die Anfrage
  // --------------------------------------------------------------------------

  private final void readCheckList(ConfigNode dataObject, String name, String text) {
    // At most 20 tokens are read, counting skipped ones. Terms are trimmed and lowercased, those
    // of 30 or more characters are dropped, and a string-table regex is stripped from the rest.
    StringTokenizer tokens = new StringTokenizer(text, StringTable.get(1694));
    int i = 20;
    while (i-- > 0 && tokens.hasMoreTokens()) {
      String term = tokens.nextToken().trim().toLowerCase();
      if (term.length() < 30)
        dataObject.put(name, term.replaceAll(StringTable.get(3998), ""));
    }
  }


  // readChoice(..): Überträgt ein angekreuztes Kontrollkästchen in die Anfrage
  // --------------------------------------------------------------------------

  private final void readChoice(ConfigNode dataObject, String name, String field, String value) {
    if (readBoolField(name, false))
      dataObject.put(field, client.protocol.getConstant(field, value));
  }

  private final int readIntField(String name, int defaultValue) {
    Component comp = findComponent(name);
    // Combo and Choice controls report their selected index; text fields are parsed after a regex
    // strip, and unparsable text returns the default.
    if (comp instanceof JComboBox) return ((JComboBox) comp).getSelectedIndex();
    if (comp instanceof Choice) return ((Choice) comp).getSelectedIndex();
    try { return Integer.parseInt(readField(name).replaceAll(StringTable.get(3991), "")); }
    catch (NumberFormatException ex) { }
    return defaultValue;
  }

  private final boolean readBoolField(String name, boolean defaultValue) {
    Component comp = findComponent(name);
    if (comp instanceof JCheckBox) return ((JCheckBox) comp).isSelected();
    // Non-checkbox fields count as true only when their text parses as "true", ignoring case.
    return Boolean.parseBoolean(readField(name));
  }


  // readField(String): Liest ein Formularfeld ein
  // ---------------------------------------------

  final String readField(String str) {
    Component component = findComponent(str);
    if (component instanceof JTextComponent) {
      String text = ((JTextComponent) component).getText();
        // The tags placeholder reads as empty; an unknown control is logged and reads as empty
        // too.
        if (text.equals(StringTable.get(3413))) {
          text = "";
        }
      return text;
    } else if (component instanceof TextComponent) {
      return ((TextComponent) component).getText();
    } else {
      System.out.println(new StringBuffer(StringTable.get(3445)).append(str).append(StringTable.get(3464)).append(component).toString());
      return "";
    }
  }


  // writeForm(..): Überträgt gespeicherte Einstellungen in das Suchformular und sucht
  // ---------------------------------------------------------------------------------

  public void writeForm(ConfigNode data) {
    // Mirrors buildSearchRequest: each saved constant checks the matching box, lists are joined
    // back into the tags field, and a search is requested, subject to the 3-second throttle.
    setChoice(StringTable.get(3010), data.getInt(StringTable.get(3483)));
    setChoice(StringTable.get(3018), data.getInt(StringTable.get(3492)));
    setChoice(StringTable.get(3499), data.getByte(StringTable.get(3506)));

    Vector vector = data.getList(StringTable.get(3513));
      setCheck(StringTable.get(3527), vector.contains(client.protocol.getConstant(StringTable.get(3513), StringTable.get(3535))));
      setCheck(StringTable.get(3543), vector.contains(client.protocol.getConstant(StringTable.get(3513), StringTable.get(3557))));
      setCheck(StringTable.get(3568), vector.contains(client.protocol.getConstant(StringTable.get(3513), StringTable.get(3577))));
      setCheck(StringTable.get(3583), vector.contains(client.protocol.getConstant(StringTable.get(3513), StringTable.get(3591))));
      setCheck(StringTable.get(3599), vector.contains(client.protocol.getConstant(StringTable.get(3513), StringTable.get(3608))));
      setCheck(StringTable.get(3616), vector.contains(client.protocol.getConstant(StringTable.get(3513), StringTable.get(3622))));
    setField(StringTable.get(2795), joinValues(data.getList(StringTable.get(3317))));

    Vector vector2 = data.getList(StringTable.get(3637));
      setCheck(StringTable.get(3651), vector2.contains(client.protocol.getConstant(StringTable.get(3637), StringTable.get(3664))));
      setCheck(StringTable.get(3679), vector2.contains(client.protocol.getConstant(StringTable.get(3637), StringTable.get(3693))));
    setChoice(StringTable.get(3708), data.getByte(StringTable.get(3720)));
      setChoice(StringTable.get(3741), data.getByte(StringTable.get(3752)));
      setChoice(StringTable.get(3769), data.getByte(StringTable.get(3779)));

    Vector vector3 = data.getList(StringTable.get(3798));
      setCheck(StringTable.get(3818), vector3.contains(client.protocol.getConstant(StringTable.get(3798), StringTable.get(3832))));
      setCheck(StringTable.get(3858), vector3.contains(client.protocol.getConstant(StringTable.get(3798), StringTable.get(3876))));
      setCheck(StringTable.get(3906), vector3.contains(client.protocol.getConstant(StringTable.get(3798), StringTable.get(3923))));
      setCheck(StringTable.get(3957), vector3.contains(client.protocol.getConstant(StringTable.get(3798), StringTable.get(3968))));
      setCheck(StringTable.get(3974), vector3.contains(client.protocol.getConstant(StringTable.get(3798), StringTable.get(3985))));
  sendSearchRequest();
  }


  // joinValues(Vector): Fügt mehrere Werte zu einer Zeichenkette zusammen
  // ---------------------------------------------------------------------

  private final String joinValues(Vector vector) {
    StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < vector.size(); i++) {
        if (i > 0)
          buffer.append(StringTable.get(1691));
          buffer.append(vector.elementAt(i));
      }
    return buffer.toString();
  }

  private final void setCheck(String name, boolean state) {
    Component comp = findComponent(name);
    // Controls that are not checkboxes get one of two string-table texts instead.
    if (comp instanceof JCheckBox) ((JCheckBox) comp).setSelected(state);
    else setField(name, state ? StringTable.get(3472) : StringTable.get(3477));
  }


  // setChoice(..): Wählt einen Eintrag anhand seines Index aus
  // ----------------------------------------------------------

  private final void setChoice(String name, int index) {
    Component comp = findComponent(name);
    // Controls that are not combo boxes get the index as text.
    if (comp instanceof JComboBox) ((JComboBox) comp).setSelectedIndex(index);
    else setField(name, String.valueOf(index));
  }


  // setField(..): Setzt einen Feldinhalt
  // ------------------------------------

  final void setField(String name, String value) {
    Component comp = findComponent(name);
    if (comp instanceof JTextComponent) {
      // An empty tags value is replaced by the placeholder.
      value = normalizeField(name, value);
      ((JTextComponent) comp).setText(String.valueOf(value));
    } else if (comp instanceof TextComponent)
      ((TextComponent) comp).setText(String.valueOf(value));
    else AppController.log(new StringBuffer(StringTable.get(3445)).append(name).append(StringTable.get(3464)).append(comp).append(StringTable.get(3468)).append(value).toString());
  }

  private final String normalizeField(String str, String value) {
    if ((str.equals(StringTable.get(2795))) &&    (value.trim().length() == 0))
      value = StringTable.get(3413);
    return value;
  }


  // onResultsLoaded(): Übernimmt vom Server geladene Ergebnisse ab einer Position
  // -----------------------------------------------------------------------------

  public void onResultsLoaded(int start, Vector items, int total)
  {
    // The items vector is consumed: positions before start are padded with null, then items are
    // written at start, start+1 and so on, overwriting or appending. With 0 loaded, start 40 and
    // 20 items, 40 nulls come first and the items fill 40 to 59. The inner while acts as an if and
    // ends the loop with a redraw.
    this.resultTotal = total;
      AppController.log(new StringBuffer(StringTable.get(3396)).append(total).toString());
      while (true) {
        if (start > this.resultItems.size()) {
          this.resultItems.add(null);
        } else {
          while (items.size() <= 0) {
            renderResults();
            return;
          }
          if (start < this.resultItems.size()) resultItems.setElementAt(items.remove(0), start);
          else resultItems.add(items.remove(0));
          start++;
        }
      }
  }

  private final void renderResults()
  {
    // Only items on the current page are drawn; null or missing items are skipped, and an empty
    // page is padded.
    clearListEntries();
      boolean shown = false;
      for (int i = 0; i < 20; i++) {
        int j = this.resultPage * 20 + i;
          if (resultItems.size() > j) {
            ConfigNode data = (ConfigNode) resultItems.elementAt(j);
          if (data != null) {
              addResultRow(data, this.listGrid, this.entries);
              shown = true;
            }
          }
        }
      if (!shown) padListGrid();
      updatePager(false);
      // The frame is laid out again only while the first list is the visible one.
      if (!resultMode)
        AppController.relayout(this.mainFrame);
  }


  // updatePager(..): Aktualisiert eine der beiden Seitenleisten
  // -----------------------------------------------------------

  private final void updatePager(boolean second) {
    if (second)
      updatePagerPanel(this.secondPager, StringTable.get(3368), this.secondPage, this.secondTotal);
    else
      updatePagerPanel(this.listPager, StringTable.get(3382), this.resultPage, this.resultTotal);
  }


  // updatePagerPanel(..): Baut eine Seitenleiste für die Anzahl der Ergebnisse
  // --------------------------------------------------------------------------

  private final void updatePagerPanel(GradientPanel pager, String prefix, int page, int total)
  {
    // Rounds up: a total of 45 gives 3 pages, 40 gives 2, and 0 or -1 gives 0.
    int i = (total + 20 - 1) / 20;
      buildPager(pager, prefix, i, page);
  }


  // setResults(): Übernimmt die zweite Ergebnisliste
  // ------------------------------------------------

  public void setResults(Vector data) {
    this.results = data;
      this.secondTotal = this.results.size();
      refreshPage();
  }

  public void refreshPage() {
    // The list is sorted before each redraw, so inserted entries also end up in name order.
    sortResults();
    clearSecondEntries();
    int count = 0;
      for (int i = 0; i < 20; i++) {
        int j = this.secondPage * 20 + i;
      if (this.results.size() > j) {
          addResultRow((ConfigNode) this.results.elementAt(j), this.secondListGrid,
                       this.secondEntries);
          count++;
        }
      }
    // Fewer than four cards are padded to keep the grid width.
    if (count < 4) padContainer(this.secondListGrid, 4, 141);
    updatePager(true);
    if (this.resultMode)
      AppController.relayout(this.mainFrame);
  }

  private final void sortResults() {
    // Bubble sort by name, ignoring case. Equal names keep their order because only strictly
    // greater pairs swap.
    boolean swapped = true;
    while (swapped) {
      swapped = false;
      for (int i = 0; i < this.results.size() - 1; i++) {
        int j = i + 1;
        ConfigNode part1 = (ConfigNode) this.results.elementAt(i);
        ConfigNode part2 = (ConfigNode) this.results.elementAt(j);
        if (part1.getString(StringTable.get(1357)).compareToIgnoreCase(part2.getString(StringTable.get(1357))) > 0) {
          this.results.set(j, part1);
          this.results.set(i, part2);
          swapped = true;
        }
      }
    }
  }


  // findResult(..): Sucht ein Ergebnis anhand des Namens
  // ----------------------------------------------------

  private static ConfigNode findResult(String name, Vector vector)
  {
    for (int i = 0; i < vector.size(); i++)
    {
      ConfigNode result = (ConfigNode) vector.elementAt(i);
        // Null placeholders are skipped and the first case-insensitive name match is returned.
        if (result != null && result.getString(StringTable.get(1357)).equalsIgnoreCase(name))
          return result;
    }
    return null;
  }


  public boolean handleServerMessage(ConfigNode loData) {
    // Dispatches on message type and returns false for unknown types. For the first type, a
    // flagged reply clears old results, and an empty list shows the info box and switches to the
    // form tab; errors there are swallowed so loading still proceeds.
    if (loData.isType(StringTable.get(3065))) {
      try {
        if (loData.getBoolean(StringTable.get(3079))) {
          clearResults();
              if (loData.getList(StringTable.get(3097)).size() == 0) {
                infoBox.setVisible(true);
                handleClick(this.findComponent(StringTable.get(3104)));
              }
        }
      } catch (Exception ex) { }
      this.onResultsLoaded(loData.getNumber(StringTable.get(3118)), loData.getList(StringTable.get(3097)),
                            loData.getNumber(StringTable.get(3137)));
    } else if (loData.isType(StringTable.get(3160))) {
      setResults(loData.getList(StringTable.get(3097)));
    } else if (loData.isType(StringTable.get(3174))) {
      mergeResults(loData.getList(StringTable.get(3210)));
    } else if (loData.isType(StringTable.get(3222))) {
      applyDelta(loData.getChild((Object) StringTable.get(3257)).getList(StringTable.get(1357)),
                     loData.getChild((Object) StringTable.get(3276)).getList(StringTable.get(3097)));
    } else if (loData.isType(StringTable.get(3296))) {
      openDialog(loData.getList(StringTable.get(3317)));
    } else if (loData.isType(StringTable.get(3328))) {
      this.openDetailWindow
      (loData.getString(StringTable.get(1357)), loData.getString(StringTable.get(3343)),
        loData.has(StringTable.get(3357)) ? loData.getBoolean(StringTable.get(3357)) : false);
    } else {
      return false;
    }
    return true;
  }

  private final void openDialog(Vector vector) {
    new PageListDialog(this, vector);
  }

  private final void applyDelta(Vector vector, Vector vector2) {
    // Additions are inserted at the front in their received order, because the loop runs backward;
    // same-named entries are removed first. Removals follow.
    for (int i = vector2.size() - 1; i >= 0; i--) {
      ConfigNode data = (ConfigNode) vector2.elementAt(i);
      removeResultNamed(data.getString(StringTable.get(1357)), this.results);
      results.insertElementAt(data, 0);
    }
    for (int i = 0; i < vector.size(); i++)
      removeResultNamed((String) vector.elementAt(i), results);
    refreshPage();
  }

  private final void removeResultNamed(String name, Vector vector) {
    for (int i = vector.size() - 1; i >= 0; i--) {
      ConfigNode result = (ConfigNode) vector.elementAt(i);
      if (result.getString(StringTable.get(1357)).equalsIgnoreCase(name))
        vector.removeElementAt(i);
    }
  }

  private final void mergeResults(Vector vector) {
    for (int i = 0, j = vector.size(); i < j; i++) {
      ConfigNode data = (ConfigNode) vector.elementAt(i);
      // Only the flag of results already loaded is updated; the list is redrawn after each item
      // while it is visible.
      ConfigNode result = findResult(data.getString(StringTable.get(1357)), this.resultItems);
      if (result != null)
        result.put(StringTable.get(3055), data.getBoolean(StringTable.get(3055)));
      if (!resultMode)
        renderResults();
    }
  }

  public String toString() {
    return userName;
  }

  public void setEnabledAll(boolean enabled) {
    // The chat field is cleared or shows a client message with errorColor. Registered objects are
    // then switched; Object[] entries throw and are skipped.
    setFieldEnabled((JTextField) findComponent(StringTable.get(3032)), enabled);
    Enumeration keys = namesByComponent.keys();
    while (keys.hasMoreElements()) {
      try {
        ((Component) keys.nextElement()).setEnabled(enabled);
      } catch (Exception e) {
      }
    }
    AppController.relayout(this.mainFrame);
    if (this.floatFrame != null)
      AppController.relayout(this.floatFrame);
  }

  private final void setFieldEnabled(JTextField txtField, boolean bln) {
    txtField.setText(bln ? "" : client.getMessage(16));
    txtField.setBackground(bln ? Color.white : errorColor);
  }


  // keyPressed(..): Navigiert in der Eingabehistorie eines Eingabefelds
  // -------------------------------------------------------------------

  public void keyPressed(KeyEvent event) {
    Object source = event.getSource();
    String name = (String) namesByComponent.get(source);
    // For unregistered fields, such as those in detail windows, the name is cut from the
    // component's toString between a string-table marker and the next comma.
    if (name == null) {
      String str = source.toString();
      int start = str.indexOf(StringTable.get(3045)) + StringTable.get(3045).length();
      int end = str.indexOf(',', start + 1);
      if (start >= 0 && end > start) name = str.substring(start, end);
    }
    Object currentNavKey = null;
    if (StringTable.get(3032).equals(name))
      currentNavKey = chatFieldKey;
    else if (name != null && name.startsWith(StringTable.get(2695)))
      currentNavKey = tagFieldKey;
    if (currentNavKey != null)
      handleKeyNav(currentNavKey, (JTextField) source, false, event);
  }


  // completeField(..): Vervollständigt einen Namen im Eingabefeld
  // -------------------------------------------------------------

  private static void completeField(JTextField textField, String[] list) {
    // The text before the caret is completed against the list, the rest is appended unchanged, and
    // the caret goes to the end of the completed part.
    int pos = textField.getCaretPosition();
    String text = textField.getText();
    String part1 = text.substring(0, pos);
    String part2 = text.substring(pos);
    String completed = TextCompleter.complete(list, part1);
    textField.setText(completed + part2);
    textField.setCaretPosition(completed.length());
  }


  // handleKeyNav(): Navigiere im Eingabefeld
  // ----------------------------------------

  private final void handleKeyNav(Object navKey, JTextField textField, boolean flag, KeyEvent keyEvent) {
    int key = keyEvent.getKeyCode();
    boolean shift = keyEvent.isShiftDown();
    boolean isUp = key == KeyEvent.VK_UP, isDown = key == KeyEvent.VK_DOWN, isTab = key == KeyEvent.VK_TAB,
            isEscape = key == KeyEvent.VK_ESCAPE;
    // Up and Down move through the input history under navKey. Shift+Tab or Escape completes a
    // name. Tab alone cycles through earlier conversation partners in the chat history.
    if ((!isUp) && (!isDown)) {
      if ((shift && isTab) || (isEscape)) {
        completeField(textField, collectNames());
      } else if (isTab && this.history.size() > 0) {
        int i = findNavIndex(historyIndex);
        if (i != historyIndex) {
          historyIndex = i;
          String[] data = null;
          if (i >= 0) data = (String[]) this.history.elementAt(i);
          JTextField chatField = (JTextField) findComponent(StringTable.get(3032));
          // The partners are looked up, and if all of them are tiles they become the only selected
          // tiles and the prefix is cleared. Otherwise a partner prefix is written and the
          // partners are highlighted by hashCode.
          Object targets = client.getConversationTargets(data[0], data[1]);

          if (checkAll(data == null ? null : targets))
            prependPrefix("", chatField);
          else {
            String str2 = client.getConversationPartner(data[0], data[1]);

            // Marker entries, recognised by the emptyText instance, get a different prefix from
            // normal entries.
            prependPrefix(new StringBuffer(String.valueOf(data[1] == emptyText ? StringTable.get(3041) : StringTable.get(1679))).append(str2).append(StringTable.get(1174)).toString(), chatField);

            Hashtable highlights = new Hashtable();
            if ((targets instanceof Vector)) {
              Vector targetList = (Vector) targets;
              for (int j = 0; j < targetList.size(); j++)
                highlights.put(new Integer(targetList.elementAt(j).hashCode()), Boolean.TRUE);
            } else {
              highlights.put(new Integer(targets.hashCode()), Boolean.TRUE);
            }
          this.getInfoPanel().setHighlights(highlights);
          }
        }
      }
    } else {
      int j = textField.getCaretPosition();
      String str1 = client.navigateHistory(navKey, flag, isUp,
                                      textField.getText());
      textField.setText(str1);
      // The caret keeps its position, clipped to the new text length.
      textField.setCaretPosition((j > str1.length()) ? str1.length() : j);
    }
  }


  // prependPrefix(..): Setzt einen Empfängerpräfix vor den Feldtext
  // ---------------------------------------------------------------

  private final void prependPrefix(String prefix, JTextField textField)
  {
    String str = textField.getText().trim();
      int i = Math.min(textField.getCaretPosition(), str.length());
      int j = str.indexOf(':');
      // An existing prefix up to the first ':' is removed and the caret is kept relative to the
      // remaining text. For "Xbob: hi" with the caret at 8, j is 4, the caret becomes 3 and the
      // text " hi".
      if ((j >= 0) && (str.startsWith(StringTable.get(411)))) {
        i = Math.max(i - j - 1, 0);
          str = str.substring(j + 1);
      }
    textField.setText(new StringBuffer(String.valueOf(prefix)).append(str).toString());
      textField.setCaretPosition(i + prefix.length());
  }

  private final String[] collectNames() {

    // A set removes duplicates; tile names and every history author are collected.
    HashSet names = new HashSet();
      for (int i = 0; i < this.tagGrid.getComponentCount(); i++) {
        TagChip tagChip = getTagAt(i);
        if (tagChip != null) names.add(tagChip.getTagName());
      }
      for (int i = 0; i < this.history.size(); i++)
        names.add(((String[]) this.history.get(i))[0]);
    String[] nameArray = (String[]) names.toArray(new String[names.size()]);
    return nameArray;
  }

  private final boolean checkAll(Object names) {
    boolean found = true;
    // A Vector requires every name to be found, and its first name resets the other tiles. A
    // single name resets the others too.
    if ((names instanceof Vector)) {
      Vector nameList = (Vector) names;
        for (int i = 0; i < nameList.size(); i++)
          found &= checkNamed((String) nameList.elementAt(i), i == 0);
    } else {
      found = checkNamed((String) names, true);
    }
    return found;
  }

  private final boolean checkNamed(String name, boolean resetOthers) {
    boolean found = false;
      for (int i = 0; i < this.tagGrid.getComponentCount(); i++) {
        TagChip tagChip = getTagAt(i);
        if (tagChip == null) continue;
        boolean matches = (name != null) &&
                        (tagChip.getTagName().equalsIgnoreCase(name));
        // When resetOthers is set, non-matching tiles are deselected; otherwise only matches are
        // selected.
        if ((resetOthers) || (matches)) tagChip.setSelected2(matches);
        found |= matches;
      }
    return found;
  }

  private final int findNavIndex(int current) {
    Hashtable seen = new Hashtable();
    // Starting from the current index, or from the end when none is set, partners at or after it
    // are marked as seen. The loop then walks backward with wrap-around to the first partner that
    // is neither known nor already seen, unless it has wrapped. It returns current when nothing
    // qualifies.
    int i = current < 0 ? this.history.size() : current;
    for (int j = i; j < this.history.size(); j++) {
      String[] entry = (String[]) this.history.elementAt(j);
      seen.put(client.getConversationPartner(entry[0], entry[1]), this);
    }
    boolean wrapped = false;
    int j;
      for (j = i - 1; j != current; j--) {
        if (j < 0) {
          wrapped = true;
        j = this.history.size() - 1;
        }
        String[] entry = (String[]) this.history.elementAt(j);
        String str = client.getConversationPartner(entry[0], entry[1]);
        if (!isKnownName(str) && (wrapped || !seen.containsKey(str))) break;
      }
    return j;
  }

  private final boolean isKnownName(String name) {
    return (name.equalsIgnoreCase(client.getNickname())) || (client.isIgnored(name));
  }


  // keyReleased(..): Begrenzt Zahlenfelder auf zwei Stellen und leitet die Taste weiter
  // -----------------------------------------------------------------------------------

  public void keyReleased(KeyEvent event) {
    Object obj = event.getSource();
      String str = (String) namesByComponent.get(obj);
      // After a regex strip the age fields keep at most their last two characters, so "1234"
      // becomes "34".
      if ((StringTable.get(3010).equals(str)) ||
          (StringTable.get(3018).equals(str))) {
        JTextComponent field = (JTextField) obj;
        String text = field.getText(),
               digits = text.replaceAll(StringTable.get(3024), "");
        int i = digits.length();
        if (i > 2) digits = digits.substring(i - 2, i);
        if (!digits.equals(text)) {
          event.consume();
          field.setText(digits);
        }
      }
    // Every key release is passed on to the client with the key code shifted by 1008 - 112.
    client.dispatchKey(this, 403, event.getKeyCode() + 1008 - 112, event.getModifiers());
  }

  public void keyTyped(KeyEvent event) {}


  // getWindows(): Gibt die Fenster dieses Dialogs zurück
  // ----------------------------------------------------

  public Vector getWindows() {
    // After disposeSession either frame may be null here.
    Vector windows = new Vector();
      windows.addElement(this.mainFrame);
      windows.addElement(this.floatFrame);
    return windows;
  }


  // rowsForWidth(..): Anzahl der angezeigten Seitenlinks je nach Seitennummer
  // -------------------------------------------------------------------------

  private final int rowsForWidth(int page) {
    // The page is made one-based: pages up to 11 show 20 links, up to 17 show 18, up to 93 show
    // 17, and so on down to 13 links past 106.
    page++;
      return page <= 11 ? 20 : page <= 17 ? 18 :
               page <= 93 ? 17 : page <= 98 ? 16 : page <= 101 ? 15 :
               page <= 106 ? 14 : 13;
  }

  public void storeOutbox(String name, int id) {
    AppController.storeMessage(inboxes, outboxes, name, id);
  }

  public String readOutbox(int id, long length) {
    return AppController.readMessage(inboxes, outboxes, id, length);
  }

  public boolean isReadOnly() {
    return false;
  }


  public void openDetailWindow(String userName, String infoText, boolean withLink) {

    // A fixed-size window with a header, an info text, an input field whose Enter sends its text
    // to this user, a profile link, an optional picture link and a close link.
    JFrame jFrame = new JFrame(new StringBuffer(StringTable.get(2648)).append(userName).toString());
    ContentPane contentPane = new ContentPane(this);
    jFrame.setSize(new Dimension(500, 470));
    jFrame.setResizable(false);

    Spacer spacer = new Spacer(new StringBuffer(StringTable.get(2660)).append(userName).toString());
    spacer.setFont(DocumentPanel.createFont(true, false, 18));
    spacer.setBackground(headerColor);
    spacer.setShading(256, 172);

    DocumentPanel infoBox = new DocumentPanel(client, 50, 500, true, true, false);
    infoBox.setContent(infoText, true, false);
    infoBox.setBackgroundColor(AppController.parseColor(StringTable.get(2676)));
    infoBox.setBackgroundImage(StringTable.get(2683), null, 9);
    infoBox.lineHeight = 12;
    GradientPanel infoPanel = this.padded(infoBox, 5, 0, 5, 0);

    JTextField txtField = new JTextField();
    txtField.setFont(DocumentPanel.createFont(false, false, 16));
    // The command prefix plus the user name is what actionPerformed detects, and the rest of the
    // command is taken as the recipient.
    txtField.setActionCommand(new StringBuffer(StringTable.get(2695)).append(userName).toString());
    txtField.addActionListener(this);
    attachListeners(txtField);

    DocumentPanel nameBox = new DocumentPanel(client, 10, 20, true, true, false);
    nameBox.setPlain();
    nameBox.appendText(new StringBuffer(StringTable.get(2709)).append(AppController.escapeName(userName, false, StringTable.get(2738), StringTable.get(2738))).toString());
    nameBox.setBoxSize(20, 25);
    nameBox.setBackground(AppController.parseColor(StringTable.get(2740)));

    Container navPanel = new GradientPanel();
    navPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 16));
      LinkLabel profileLink = LinkLabel.create(StringTable.get(2747)),
              okayLink = LinkLabel.create(StringTable.get(2756));
      profileLink.setCommand(new StringBuffer(StringTable.get(2695)).append(userName).toString());
      okayLink.setCommand(StringTable.get(2766));
      navPanel.add(profileLink);
      if (withLink) {
        LinkLabel pictureLink = LinkLabel.createFor(client, StringTable.get(2777));
        pictureLink.setLink(new StringBuffer(StringTable.get(2785)).append(userName).toString(), false, true);
        navPanel.add(pictureLink);
      }
      navPanel.add(okayLink);
    profileLink.setActionListener(this);
      okayLink.setActionListener(this);

    Component content = fiveRegionPanel(infoPanel, spacer, null, fiveRegionPanel(txtField, nameBox, null, navPanel, null), null);
    content.setBackground(PageListDialog.BACKGROUND);
    infoPanel = padded(content, 10, 10, 0, 10);
    ((GradientPanel) infoPanel).setGradient(gradientA);
    jFrame.setContentPane(contentPane);
    jFrame.add(infoPanel);
    client.showWindow(jFrame, true);
  }


  // findTextField(Component): Sucht das erste Textfeld im Fenster einer Komponente
  // ------------------------------------------------------------------------------

  public JTextField findTextField(Component component) {
    // Searches breadth-first from the top ancestor and returns the first JTextField met, or null.
    Frame frame = findFrame(component);
    Vector componentList = new Vector();
      componentList.add(frame);
      for (int i = 0; i < componentList.size(); i++) {
        Component component2 = (Component) componentList.get(i);
        if (component2 instanceof Container) {
          Container container = (Container) component2;
            for (int j = 0; j < container.getComponentCount(); j++) {
              Component component3 = container.getComponent(j);
              componentList.add(component3);
              if (component3 instanceof JTextField)
                return (JTextField) component3;
            }
          }
    }
    return null;
  }

  public void onUpdate(ChatEvent chatEvent, ConfigNode loData) { }

  private final Frame findFrame(Component component) {
    Component component2;
      // Climbs to the top ancestor and casts it to Frame.
      for (component2 = component.getParent(); component2.getParent() != null;
           component2 = component2.getParent());
    return (Frame) component2;
  }

  public void onUpdateName(String name, ConfigNode loData) { }


  // itemStateChanged(..): Startet bei geänderter Auswahl eine neue Suche
  // --------------------------------------------------------------------

  public void itemStateChanged(ItemEvent event) {
    Object keyObj = namesByComponent.get(event.getSource());
    // Only the registered result choice starts a search.
    if (StringTable.get(2643).equals(keyObj))
      sendSearchRequest();
  }

  public boolean isBlocked(String name) {
    return false;
  }

  public Color getBackgroundColor() {
    return ((Component) getInfoPanel()).getBackground();
  }

  public Color getForegroundColor() {
    return getInfoPanel().getTextColor();
  }


  /**
   * A tile showing a chat partner's name inside a bordered wrapper. Clicking selects it, Shift or
   * Ctrl toggles it, a non-primary release runs its command, and dragging moves it in the grid;
   * the hover icon removes it.
   */
  private static class TagChip extends JLabel implements MouseListener,
          MouseMotionListener {
    private static final Color hoverColor = new Color(236, 236, 186);

    private String tagName;
    /**
     * maxWidth 3 caps the preferred width, leaving the real width to the grid; textWidth remembers
     * the width the text was last cut for.
     */
    private int textWidth = 0,    maxWidth = 3;
    private GradientPanel wrapper;
    private MemberSearchWindow owner;
    private JLabel actionLabel;
    private boolean suppressRelease,    selected;
    private ShadowBorder border;
    private String command;


    // TagChip(..): Konstruktor
    // ------------------------

    public TagChip(String name, MemberSearchWindow owner) {
      this.owner = owner;
      setFont(MemberSearchWindow.getBoldFont());
      this.tagName = name;
      // The command is a string-table prefix plus the name, run on non-primary releases.
      this.command = new StringBuffer(StringTable.get(4163)).append(name).toString();
      setText(StringTable.get(2800));
      setHorizontalTextPosition(SwingConstants.LEFT);
    this.wrapper = new GradientPanel();
    this.wrapper.add(StringTable.get(254), this);
    this.wrapper.setBorder(this.border = new ShadowBorder(7, 9, 7, 8).setFade(0.2F));
      this.wrapper.addMouseListener(this);
    addMouseListener(this);
    addMouseMotionListener(this);
    this.wrapper.addMouseMotionListener(this);
    }

    public Container getWrapper() {
      return this.wrapper;
    }

    public Dimension getMinimumSize() {
      return getPreferredSize();
    }

    public Dimension getPreferredSize() {
      Dimension size = super.getPreferredSize();
      // The preferred width is at most maxWidth, and getMinimumSize returns the same size.
      size.width = (size.width < this.maxWidth ? size.width : this.maxWidth);
      return size;
    }

    public void reshape(int x, int y, int width, int height)
    {
      // The name is cut again only when the width changes, with 5 pixels spare.
      if (width != this.textWidth) {
        this.textWidth = width;
        super.setText(DocumentPanel.truncate(this.tagName, width - 5, getFont(), StringTable.get(2800)));
      }
      super.reshape(x, y, width, height);
    }

    public String getTagName() {
      return this.tagName;
    }

    public void mouseClicked(MouseEvent e) {
    }

    private final boolean isOver(Component component, MouseEvent event) {
      // Uses screen coordinates; hidden or missing components never count as under the mouse.
      if ((component == null) || (!component.isShowing())) return false;
      Point componentPos = component.getLocationOnScreen();
      Point mousePos = event.getLocationOnScreen();
      mousePos.translate(-componentPos.x, -componentPos.y);
      return component.contains(mousePos);
    }

    private final void updateHover(MouseEvent event) {
      boolean bln1 = isOver(wrapper, event);
      boolean bln2 = isOver(actionLabel, event);
      // Without an action icon, entering adds one; with one, its image depends on whether the
      // mouse is over it; leaving the wrapper removes it.
      if (this.wrapper.getComponentCount() == 1) {
        if (bln1)
          showAction();
      } else if (bln1) {
        String str = bln2 ? StringTable.get(6014) : StringTable.get(5998);
        owner.setIconFromImage(actionLabel, str);
      } else {
        hideAction();
      }
    }

    public void hideAction() {
      if (actionLabel != null) {
        actionLabel = null;
        wrapper.remove(1);
        AppController.relayout(wrapper);
      }
    }

    public void showAction() {
      if (actionLabel == null) {
        actionLabel = new JLabel();
        actionLabel.addMouseListener(this);
        wrapper.add(StringTable.get(2242), owner.setIconFromImage(actionLabel, StringTable.get(5998)));
        AppController.relayout(wrapper);
      }
    }

    public void mouseEntered(MouseEvent event) {
      updateHover(event);
    }

    public void mouseExited(MouseEvent event) {
      updateHover(event);
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent event) {
      // The release that ends a drag is ignored.
      if (suppressRelease) {
        suppressRelease = false;
      } else {
        if (isOver(actionLabel, event))
          owner.removeTag(wrapper);
        else if ((event.getModifiers() & 0x10) != 0) {
          if ((event.isShiftDown()) || (event.isControlDown()))
            toggleSelected();
        else
          MemberSearchWindow.dispatchCheck(owner, getTagName(), true);
        } else {
          MemberSearchWindow.dispatchSearch(owner, command);
        }
      }
    }

    public boolean isSelected2() {
      return selected;
    }

    public void setSelected2(boolean bln) {
      if (isSelected2() != bln) {
        toggleSelected();
      }
    }

    // Höchstens fünf Kacheln können gleichzeitig markiert sein
    private final void toggleSelected() {
      // Selecting is refused while five tiles are already selected, but deselecting is allowed at
      // any time.
      if ((isSelected2()) || (owner.getSelectedTagCount() < 5)) {
      this.selected = (!this.selected);
        setBackground(selected ? hoverColor : null);
        setOpaque(selected);
        this.border.setFillColor(this.selected ? hoverColor : null);
      this.wrapper.repaint();
      // Any change updates the picture fields, the summary and the highlights.
      MemberSearchWindow.dispatchRefresh(owner);
      }
    }

    public void mouseDragged(MouseEvent event) {
      // The tile moves only once the pointer leaves its wrapper, and the following release is then
      // ignored.
      if (!isOver(wrapper, event)) {
        owner.dragTag(wrapper, event);
        suppressRelease = true;
      }
    }

    public void mouseMoved(MouseEvent e) {
    }

    static Color getHoverColor() {
      return hoverColor;
    }

    static void toggleTag(MemberSearchWindow.TagChip chip) {
      chip.toggleSelected();
    }
  }

  private static class GradientPanel extends JComponent
  {
    private Color[] gradient;

    public GradientPanel()
    {
      this(new BorderLayout());
    }

    public GradientPanel(LayoutManager layout) {
      setLayout(layout);
    }

    public GradientPanel setGradient(Color[] colors) {
      this.gradient = colors;
      return this;
    }

    /**
     * The gradient fills the full bounds before children paint on top; without a gradient the
     * panel paints like a plain JComponent.
     */
    public void paint(Graphics gc) {
      if (gradient != null) {
        Rectangle rectangle = getBounds();
        DocumentPanel.fillGradient(gc, 0, 0, rectangle.width, rectangle.height, this.gradient);
      }
      super.paint(gc);
    }
  }

  static Font getBoldFont() {
    return boldFont;
  }

  /**
   * Static helpers let TagChip reach its owner's instance methods.
   */
  static boolean dispatchCheck(MemberSearchWindow window, String name, boolean resetOthers)
  {
    return window.checkNamed(name, resetOthers);
  }

  static void dispatchSearch(MemberSearchWindow window, String command)
  {
    window.searchFor(command);
  }

  static void dispatchRefresh(MemberSearchWindow window)
  {
    window.updateTagLabels();
  }


  // the window as the owner of its text views: the channel's name, the focus, no list of names

  public String getName() {
    // Returns the window's user name, so getName and toString give the same text.
    return getUserName();
  }

  public void refresh() {
    focusSearchField();
  }

  public ColorUtil getNameList() {
    return null;
  }

}
