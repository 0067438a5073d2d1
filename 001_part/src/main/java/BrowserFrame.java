/*
 * Shows one numbered browser window whose canvas holds a top bar, left, center and right text
 * panels, a row of tabs and paired navigation buttons. handleSelection builds everything once.
 * navigate, showPage, refreshPage and reloadPage then feed it pages from the shared ClientSession.
 * showPage asks the session for a ProfileEntry, records its name and title in a back/forward
 * history, and updatePanels reloads only the parts whose version numbers changed. Clicks come back
 * through actionPerformed. Closing the window reports the current page as closed and passes
 * frameId to the session.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class BrowserFrame extends JFrame implements PopupListener, WindowListener, WindowHandle {
    private static final long serialVersionUID = 1L;
    private static final Color highlightColor;

    private ConfigNode context;
    private ClientApplet controller;
    private Canvas canvas;
    public final int frameId;
    /**
     * Hash of the lowercased page name, set by showPage. While it is 0 (its initial value),
     * matchesFilter accepts any non-null text. It is volatile so a write in setFilter is visible
     * to matchesFilter on another thread.
     */
    public volatile int filterHash;
    private ClientSession pageStore;

    private EditorItem topBar;
    private EditorItem leftPanel;
    private EditorItem centerPanel;
    private EditorItem rightPanel;
    private CanvasItem nextButton;
    private CanvasItem lastButton;
    private CanvasItem backButton;
    private CanvasItem forwardButton;
    private ImageWrapper[] topIcons;
    private ImageWrapper[] navIcons;
    private ImageWrapper homeIcon;
    private ImageWrapper backIcon;
    private ImageWrapper[] tabIcons;

    private ProfileEntry currentPage;
    /**
     * These -1 values make the first updatePanels load every part unless the page itself reports
     * -1. showPage puts the four panel versions back to -1 whenever the page name changes.
     */
    private int lastPageId = -1;
    private int topBarVersion = -1;
    private int leftPanelVersion = -1;
    private int centerPanelVersion = -1;
    private int rightPanelVersion = -1;

    private Vector backStack = new Vector();
    private Vector backTitles = new Vector();
    /**
     * Starts at Integer.MAX_VALUE, so the first pushHistory skips its duplicate and truncation
     * checks and sets this to 0.
     */
    private int historyIndex = Integer.MAX_VALUE;

    /**
     * Null until buildTabs first runs, which getSelectedTabName and selectTab treat as having no
     * tabs.
     */
    private List tabButtons;
    /**
     * A tab picked by a click that is still waiting for its page. While it is set and differs from
     * the title given to showPage, showPage leaves the panels untouched.
     */
    private String selectedName;

    public BrowserFrame(int frameId, ClientSession pageStore) {
        this.frameId = frameId;
        this.pageStore = pageStore;
    }

    /**
     * The order is required: loadIcons fills the arrays that buildWindow reads, and buildWindow
     * creates the canvas and panels that refresh lays out. The title set here is later replaced by
     * buildWindow and by updatePanels.
     */
    public void handleSelection(AppContext appContext, ConfigNode config) {
        controller = (ClientApplet) appContext;
        context = config;
        setTitle(StringDecoder.decode(17160));
        loadIcons();
        buildWindow();
        refresh();
    }

    private final void loadIcons() {
        tabIcons = new ImageWrapper[3];
        tabIcons[0] = controller.c(StringDecoder.decode(16847));
        tabIcons[1] = controller.c(StringDecoder.decode(16872));
        tabIcons[2] = controller.c(StringDecoder.decode(16897));

        topIcons = new ImageWrapper[3];
        topIcons[0] = controller.c(StringDecoder.decode(16922));
        topIcons[1] = controller.c(StringDecoder.decode(16949));
        topIcons[2] = controller.c(StringDecoder.decode(16982));

        backIcon = controller.c(StringDecoder.decode(17017));

        navIcons = new ImageWrapper[3];
        navIcons[0] = controller.c(StringDecoder.decode(17048));
        navIcons[1] = controller.c(StringDecoder.decode(17072));
        navIcons[2] = controller.c(StringDecoder.decode(17100));

        homeIcon = controller.c(StringDecoder.decode(17132));
    }

    private final void refresh() {
        buildLayout();
        canvas.repaint();
    }

    /**
     * The content pane gets no layout manager, so every child needs an explicit size and location.
     * The canvas is sized here, and the center component gets its bounds in buildLayout.
     */
    private final void buildWindow() {
        setTitle(new StringBuffer(StringDecoder.decode(16759)).append(frameId).toString());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setLayout(null);
        getContentPane().setBackground(Color.WHITE);

        canvas = new Canvas(controller, 786, 564);
        canvas.c(false);
        canvas.d(756, 564);
        canvas.setSize(756, 564);
        Color[] colors = {Color.WHITE, DocumentPanel.parseColor(StringDecoder.decode(16064))};
        canvas.a(colors);

        canvas.c(StringDecoder.decode(16006));
        canvas.a(StringDecoder.decode(16006)).a(new Placement(0, 0));
        canvas.a(StringDecoder.decode(16076), StringDecoder.decode(16006));
        canvas.a(StringDecoder.decode(16076)).a(new Placement(0, 0));
        getContentPane().add(canvas);
        setResizable(false);
        setSize(792, 592);
        setVisible(true);
        canvas.a(this);

        topBar = new EditorItem(1, controller, canvas, StringDecoder.decode(16081), 670, 55);
        topBar.b(highlightColor);
        topBar.c(true);

        leftPanel = new EditorItem(1, controller, canvas, StringDecoder.decode(16097), 143, 489);
        leftPanel.b(highlightColor);
        leftPanel.c(true);
        leftPanel.b(7, 0);

        centerPanel = new EditorItem(1, controller, canvas, StringDecoder.decode(16111), 388, 457);
        centerPanel.b(highlightColor);
        centerPanel.b(4, 0);

        topBar.a(canvas);
        topBar.b(canvas);
        topBar.j().a(this);

        leftPanel.a(canvas);
        leftPanel.b(canvas);
        leftPanel.j().a(this);

        centerPanel.a(canvas);
        centerPanel.b(canvas);
        centerPanel.j().a(this);

        Component centerComponent = centerPanel.f().a();
        centerComponent.setBackground(Color.white);
        getContentPane().add(centerComponent);

        rightPanel = new EditorItem(1, controller, canvas, StringDecoder.decode(16774), 145, 489);
        rightPanel.b(highlightColor);
        rightPanel.c(true);
        rightPanel.b(2, 0);
        rightPanel.a(canvas);
        rightPanel.b(canvas);
        rightPanel.j().a(this);

        // Each position holds two buttons: backButton and forwardButton share one spot, and
        // nextButton and lastButton share another, and updateNavButtons swaps them. Only
        // backButton and nextButton carry action commands.
        backButton = new ImageWidget(2, StringDecoder.decode(16789), topIcons[0], topIcons[1], topIcons[2], StringDecoder.decode(16626));
        forwardButton = new ImageWidget(2, StringDecoder.decode(16802), backIcon, null, null, null);
        nextButton = new ImageWidget(2, StringDecoder.decode(16818), navIcons[0], navIcons[1], navIcons[2], StringDecoder.decode(16644));
        lastButton = new ImageWidget(2, StringDecoder.decode(16831), homeIcon, null, null, null);

        backButton.e(StringDecoder.decode(16006));
        forwardButton.e(StringDecoder.decode(16006));
        nextButton.e(StringDecoder.decode(16006));
        lastButton.e(StringDecoder.decode(16006));
        addWindowListener(this);
        TabLabel.a(controller);
    }

    /**
     * Runs on every refresh. Each item is placed at a fixed offset plus half of its b() and a();
     * for example, the top banner goes at (9 + b()/2, 10 + a()/2). It ends with both button pairs
     * in their false state.
     */
    private final void buildLayout() {
        CanvasItem banner = new Banner(0, StringDecoder.decode(15994), 737, 58, SkinBorder.a(StringDecoder.decode(16001)));
        banner.e(StringDecoder.decode(16006));
        banner.a(new Placement(9 + banner.b() / 2, 10 + banner.a() / 2));
        canvas.b(banner);

        CanvasItem sideLeft = new Banner(0, StringDecoder.decode(16010), 157, 470, SkinBorder.a(StringDecoder.decode(16021)));
        sideLeft.e(StringDecoder.decode(16006));
        sideLeft.a(new Placement(14 + sideLeft.b() / 2, 75 + sideLeft.a() / 2));
        canvas.b(sideLeft);

        CanvasItem sideRight = new Banner(0, StringDecoder.decode(16710), 157, 470, SkinBorder.a(StringDecoder.decode(16021)));
        sideRight.e(StringDecoder.decode(16006));
        sideRight.a(new Placement(585 + sideRight.b() / 2, 75 + sideRight.a() / 2));
        canvas.b(sideRight);

        topBar.e(StringDecoder.decode(16006));
        leftPanel.e(StringDecoder.decode(16006));
        centerPanel.e(StringDecoder.decode(16006));
        rightPanel.e(StringDecoder.decode(16006));

        topBar.a(new Placement(53 + topBar.b() / 2, 16 + topBar.a() / 2));
        leftPanel.a(new Placement(21 + leftPanel.b() / 2, 75 + leftPanel.a() / 2));
        centerPanel.a(new Placement(184 + centerPanel.b() / 2, 107 + centerPanel.a() / 2));
        rightPanel.a(new Placement(591 + rightPanel.b() / 2, 75 + rightPanel.a() / 2));

        canvas.b(topBar);
        canvas.b(leftPanel);
        canvas.b(centerPanel);
        canvas.b(rightPanel);

        topBar.a(StringDecoder.decode(16722));
        leftPanel.a(StringDecoder.decode(16749));
        centerPanel.a(StringDecoder.decode(16749));
        rightPanel.a(StringDecoder.decode(16749));

        Component component = centerPanel.f().a();
        component.setSize(17, 542);
        component.setLocation(757, 14);

        nextButton.a(new Placement(33, 43));
        lastButton.a(new Placement(33, 43));
        backButton.a(new Placement(54, 43));
        forwardButton.a(new Placement(54, 43));
        updateNavButtons(false, false);
    }

    /**
     * Builds one TabLabel per name, in list order, then adds a filler whose width argument is 390
     * minus the sum of the tabs' b() values. For example, three tabs of 100 each give 390 - 300 =
     * 90. With an empty list the filler is item 0, so buttons.get(0) still succeeds.
     */
    private final void buildTabs(List list, String selected) {
        ArrayList buttons = new ArrayList();
        int offset = 0;
        // 12 is Cursor.HAND_CURSOR.
        Cursor predefinedCursor = Cursor.getPredefinedCursor(12);
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            // The command is a fixed prefix plus the name, which actionPerformed recognises with
            // startsWith. The first tab gets true and 30, and every later tab gets false and 10.
            TabLabel button = new TabLabel(1, new StringBuffer(StringDecoder.decode(16666)).append(name).toString(), name, 36, 12,
                    buttons.size() == 0, buttons.size() == 0 ? 30 : 10, Color.BLUE, name);
            button.b(predefinedCursor);
            button.e(StringDecoder.decode(16076));

            // This match ignores case, while selectTab compares names exactly.
            boolean isSelected = name.equalsIgnoreCase(selected);
            button.b(isSelected);
            button.a(isSelected);
            button.a(0.55D);
            button.a(highlightColor);

            canvas.b(button);
            buttons.add(button);
            offset += button.b();
        }

        // Filler that takes up the rest of the tab row
        CanvasItem addButton = new TabFiller(0, StringDecoder.decode(16671),
                new ImageWrapper[]{tabIcons[1], tabIcons[1], tabIcons[2]},
                390 - offset, 38);
        addButton.e(StringDecoder.decode(16076));
        canvas.b(addButton);
        buttons.add(addButton);

        canvas.a(buttons, 184 + ((CanvasItem) buttons.get(0)).b() / 2, 69 + ((CanvasItem) buttons.get(0)).a() / 2, 0, 0);
        // Leaves out the trailing filler so that getSelectedTabName and selectTab cast only
        // TabLabel items.
        tabButtons = buttons.subList(0, buttons.size() - 1);

        CanvasItem logo = new ImageWidget(0, tabIcons[0], null, null, null);
        logo.e(StringDecoder.decode(16076));
        logo.a(new Placement(179, 87));
        canvas.b(logo);
    }

    /**
     * The backButton command moves historyIndex forward and the nextButton command moves it back.
     * A tab command reopens the current page on that tab. Anything else, including a null command,
     * redisplays the selected tab.
     */
    public void actionPerformed(ActionEvent event) {
        String actionCommand = event.getActionCommand();

        if (actionCommand != null && actionCommand.equals(StringDecoder.decode(16626))) {
            goForward();
        } else if (actionCommand != null && actionCommand.equals(StringDecoder.decode(16644))) {
            goBack();
        } else if (actionCommand != null && actionCommand.startsWith(StringDecoder.decode(16666))) {
            // Element 1 of the split is used, so the command must contain the separator. The tab
            // stays in selectedName, so showPage defers the panel update until a matching title
            // arrives.
            String s = actionCommand.split(StringDecoder.decode(446))[1];
            selectedName = s;
            openPage(currentPage.a, s, false);
        } else {
            displayCurrent(getSelectedTabName());
        }
    }

    /**
     * Leaves currentPage unchanged; only showPage replaces it.
     */
    private final void openPage(String name, String selectedName, boolean z) {
        this.selectedName = selectedName;
        controller.getView().a(name, selectedName, getId(), z, true);
    }

    public boolean canHandle(ConfigNode node) {
        return false;
    }

    public void windowOpened(WindowEvent event) {
    }

    public void windowClosing(WindowEvent event) {
    }

    /**
     * Runs after DISPOSE_ON_CLOSE has disposed the window.
     */
    public void windowClosed(WindowEvent event) {
        if (currentPage != null) {
            sendClose(currentPage.a);
        }
        pageStore.setMode(frameId);
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowDeactivated(WindowEvent event) {
    }

    /**
     * Both act only when name is the page currently shown. refreshPage never forces a tab rebuild,
     * while reloadPage forces one when refresh is true.
     */
    public void refreshPage(String name, String page) {
        if (currentPage != null && currentPage.a.equals(name)) {
            updatePanels(page, false);
        }
    }

    public void reloadPage(String name, String page, boolean refresh) {
        if (currentPage != null && currentPage.a.equals(name)) {
            updatePanels(page, refresh);
        }
    }

    public int getId() {
        return frameId;
    }

    /**
     * Comparison is by hash alone, so any text whose lowercased hashCode equals filterHash
     * matches.
     */
    public boolean matchesFilter(String text) {
        return text == null ? false : (filterHash == 0 ? true : text.toLowerCase().hashCode() == filterHash);
    }

    public void setFilter(String text) {
        filterHash = text.toLowerCase().hashCode();
    }

    /**
     * A history entry is added only when no page is shown or the name differs from the shown page.
     */
    public void navigate(String name, String title) {
        showPage(name, currentPage == null ? true : !currentPage.a.equals(name), false, title);
    }

    /**
     * A close message for the previous page is sent only when the name changes. The old name is
     * passed to createRequest, and forceRefresh goes with it.
     */
    public void showPage(String name, boolean addHistory, boolean forceRefresh, String title) {
        String previousName = null;

        if (currentPage != null) {
            if (!currentPage.a.equals(name)) {
                sendClose(currentPage.a);
            }
            previousName = currentPage.a;
        }

        setFilter(name);
        currentPage = pageStore.createRequest(name, frameId, previousName, forceRefresh, title);
        // Because name.equals(null) is false, the first page also resets the versions.
        if (!name.equals(previousName)) {
            topBarVersion = leftPanelVersion = centerPanelVersion = rightPanelVersion = -1;
        }

        if (addHistory) {
            pushHistory(name, title);
        }

        // A null or matching pending tab is cleared and the panels refresh. updatePanels rebuilds
        // the tabs when the selected tab differs from title.
        if (selectedName == null || selectedName.equals(title)) {
            selectedName = null;
            String selectedTab = getSelectedTabName();
            updatePanels(title, selectedTab == null || !selectedTab.equals(title));
        }

        ClientApplet.showFrame(this);
    }

    private final void sendClose(String name) {
        ConfigNode message = context.b(StringDecoder.decode(16616));
        message.b(StringDecoder.decode(1917), name);
        controller.sendMessage(message);
    }

    /**
     * Worked case: with entries A, B, C, D, E and historyIndex 1, pushing F drops C, D and E,
     * appends F and sets historyIndex to 2. A null name, or a name equal to the entry at
     * historyIndex, is not pushed.
     */
    private final void pushHistory(String name, String title) {
        if (name == null) {
            return;
        }

        if (backStack.size() > historyIndex && name.equals(backStack.get(historyIndex))) {
            return;
        }

        // Drop the entries after the current position before recording a new one
        while (historyIndex < backStack.size() - 1) {
            backStack.removeElementAt(backStack.size() - 1);
            backTitles.removeElementAt(backTitles.size() - 1);
        }

        // Entries are trimmed from the oldest end before appending, so at most 21 are kept.
        // historyIndex is reset afterwards, so the trimming needs no index adjustment.
        while (backStack.size() > 20) {
            backStack.removeElementAt(0);
            backTitles.removeElementAt(0);
        }

        backStack.addElement(name);
        backTitles.addElement(title);
        historyIndex = backStack.size() - 1;
        updateNavButtons(false, backStack.size() > 1);
    }

    /**
     * goBack and goForward stop at the ends of the history.
     */
    private final void goBack() {
        if (historyIndex <= 0) {
            return;
        }
        historyIndex--;
        showHistoryEntry();
    }

    private final void goForward() {
        if (historyIndex >= backStack.size() - 1) {
            return;
        }
        historyIndex++;
        showHistoryEntry();
    }

    /**
     * Math.min clamps the index to the last entry. openPage sets selectedName to the title, so the
     * following showPage finds it matching and refreshes with forceRefresh true and no new history
     * entry.
     */
    private final void showHistoryEntry() {
        updateNavButtons(historyIndex < backStack.size() - 1, historyIndex > 0);
        String name = String.valueOf(backStack.elementAt(Math.min(historyIndex, backStack.size() - 1)));
        String title = String.valueOf(backTitles.elementAt(Math.min(historyIndex, backTitles.size() - 1)));
        openPage(name, title, false);
        showPage(name, false, true, title);
    }

    /**
     * Each flag decides which button of a pair goes to canvas.b and which to canvas.c. The calls
     * run only when canvas.a returns null for the r() of the button being brought in.
     */
    private final void updateNavButtons(boolean backEnabled, boolean forwardEnabled) {
        if (backEnabled) {
            if (canvas.a(backButton.r()) == null) {
                canvas.b(backButton);
                canvas.c(forwardButton);
            }
        } else if (canvas.a(forwardButton.r()) == null) {
            canvas.b(forwardButton);
            canvas.c(backButton);
        }

        if (forwardEnabled) {
            if (canvas.a(nextButton.r()) == null) {
                canvas.b(nextButton);
                canvas.c(lastButton);
            }
        } else if (canvas.a(lastButton.r()) == null) {
            canvas.b(lastButton);
            canvas.c(nextButton);
        }
    }

    private final void displayCurrent(String s) {
        updatePanels(s, false);
    }

    /**
     * Requires currentPage. Each part reloads only when the page's value differs from the stored
     * version, and the new value is then stored. The tabs are rebuilt when a() differs from
     * lastPageId or when force is true.
     */
    private final void updatePanels(String s, boolean force) {
        setTitle(new StringBuffer(StringDecoder.decode(16604)).append(currentPage.a).toString());

        if (currentPage.a() != lastPageId || force) {
            canvas.e(StringDecoder.decode(16076));
            buildTabs(currentPage.e(), s);
            lastPageId = currentPage.a();
        }

        // When f() is null the version is not stored, so the top bar is tried again on the next
        // call.
        if (currentPage.b() != topBarVersion && currentPage.f() != null) {
            topBar.e();
            topBar.a(DocumentPanel.getStyledFont(true, false, currentPage.f().b));
            topBar.a(currentPage.f().a);
            topBar.a(currentPage.f().c);
            topBarVersion = currentPage.b();
        }

        if (currentPage.c() != leftPanelVersion) {
            leftPanel.e();
            leftPanel.a(DocumentPanel.getStyledFont(true, false, currentPage.g().b));
            leftPanel.a(currentPage.g().a);
            leftPanel.a(currentPage.g().c);
            leftPanelVersion = currentPage.c();
        }

        // selectTab also returns true when s is null or there are no tabs, but the center update
        // still requires a non-null s.
        boolean changed = selectTab(s);

        if (s != null && (changed || currentPage.a(s) != centerPanelVersion)) {
            centerPanel.e();
            // When there is no entry for s, the content is skipped but the version is still
            // recorded, so it is not retried until that version changes.
            if (currentPage.b(s) != null) {
                centerPanel.a(DocumentPanel.getStyledFont(true, false, currentPage.b(s).b));
                centerPanel.a(currentPage.b(s).a);
                centerPanel.a(currentPage.b(s).c);
                centerPanel.h();
            }
            centerPanelVersion = currentPage.a(s);
        }

        if (currentPage.d() != rightPanelVersion) {
            rightPanel.e();
            rightPanel.a(DocumentPanel.getStyledFont(true, false, currentPage.h().b));
            rightPanel.a(currentPage.h().a);
            rightPanel.a(currentPage.h().c);
            rightPanelVersion = currentPage.d();
        }
    }

    public String getPageName() {
        return currentPage != null ? currentPage.a : null;
    }

    /**
     * Returns d() of the first tab whose e() is true, or null.
     */
    public String getSelectedTabName() {
        if (tabButtons == null) {
            return null;
        }

        for (int i = 0; i < tabButtons.size(); i++) {
            if (((TabLabel) tabButtons.get(i)).e()) {
                return String.valueOf((Object) ((TabLabel) tabButtons.get(i)).d());
            }
        }

        return null;
    }

    /**
     * Returns false only when tabName is already selected. Otherwise it passes true to a() of each
     * tab whose d() equals tabName and false to the others.
     */
    public boolean selectTab(String tabName) {
        if (tabName == null || tabButtons == null) {
            return true;
        }

        if (tabName.equals(getSelectedTabName())) {
            return false;
        }

        for (int i = 0; i < tabButtons.size(); i++) {
            TabLabel button = (TabLabel) tabButtons.get(i);
            button.a(String.valueOf((Object) button.d()).equals(tabName));
        }

        return true;
    }

    public Canvas getPanel() {
        return canvas;
    }

    static {
        highlightColor = DocumentPanel.parseColor(StringDecoder.decode(16127));
    }
}
