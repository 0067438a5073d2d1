/*
 * Keeps the page windows by numeric id and turns page requests into protocol messages sent through
 * the frame. addFlaggedEntry finds the target window and its stored profile, shows data already
 * present, and both of its branches end in configureRoom, which builds and sends the request.
 * Incoming updates go through setTarget into the MapProfileStore, which calls back into
 * containsEntry and sendMessage to route the data to the windows holding the entry. currentWindow
 * is shared state used as the fallback whenever an id is -1 or unknown, and openWindow, setMode
 * and the send paths all read or change it.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Handles the mapping of user data to browser frames.
 */
public class WindowRegistry implements ClientSession {

    /**
     * Maps frame id's to frames.
     */
    private Map windowsById = new HashMap();
    
    /**
     * The node handed to each new window's handleSelection in openWindow.
     */
    private ConfigNode config;
    private AppController frame;
    /**
     * The current frame is the last frame opened, or the first remaining
     * frame after the current one was removed.
     */
    private NavigationFrame currentWindow;
    
    private ProfileStore profileStore;
    
    public WindowRegistry(AppController container, ConfigNode open) {
        this.frame = container;
        this.config = open;
        
        // After this wrap, single get, put and remove calls on the map are synchronized on the
        // wrapper.
        windowsById = Collections.synchronizedMap(windowsById);
        profileStore = new MapProfileStore(this);
    }

    public synchronized int openWindow() {

            // A new window is made when none exists or the current one is still registered; if
            // setMode removed the current window, it is made visible and put back under its old id
            // instead.
            if ((currentWindow == null)
                || (windowsById.containsKey(new Integer(currentWindow.frameId)))) {
                NavigationFrame parser = new NavigationFrame(nextFreeId(), this);
                windowsById.put(new Integer(parser.frameId), parser);
                parser.handleSelection(frame, config);
                currentWindow = parser;
            } else {
                // Reuse the current frame after it was removed
                currentWindow.setVisible(true);
                windowsById.put(new Integer(currentWindow.frameId), currentWindow);
            }
            
            return currentWindow.getId();
    }

    /**
     * @return   the next free frame id value
     */
    private final int nextFreeId() {
        // Lowest id not in use
        int i = 0;
        // Returns the lowest non-negative id not in the map: with ids 0, 1 and 3 in use it returns
        // 2, and with an empty map it returns 0.
        while (true) {
            if (windowsById.containsKey(new Integer(i)))
                ++i;
            else
                return i;
        }
    }
    
    public synchronized void setMode(int id) {

            // Removes the frame with the given id
            
            Integer key = new Integer(id);
            
            if (windowsById.containsKey(key)) {
                NavigationFrame w = (NavigationFrame)windowsById.remove(key);
                
                // Only when the removed window was current and others remain does currentWindow
                // move, to whichever window the map's iteration yields first; if none remain,
                // currentWindow still points at the removed window so openWindow can reuse it.
                if ((currentWindow != null)
                    && (w != null)
                    && (currentWindow.frameId == w.frameId)
                    && (windowsById.size() > 0)) {
                    // Select the first remaining window
                    currentWindow = (NavigationFrame)windowsById.values()
                        .iterator().next();
                }
            }
    }
    
    public void sendCommand(String pageCode) {
        // Uses -1 when no window is current, which addFlaggedEntry and configureRoom treat as no
        // specific window.
        openPageInWindow(pageCode, (currentWindow == null)?(-1):currentWindow.getId(), false);
    }
    
    public void openPageInWindow( String pageCode, int id, boolean force) {
        
        addEntry(pageCode, null, id, force);
    }
    
    public void addEntry( String key, String nameForWindowTabs, int id, boolean create) {
        
        addFlaggedEntry( key, nameForWindowTabs, id, create, false);
    }
    
    public void addFlaggedEntry( String key, String nameForWindowTabs, int id, boolean create, boolean isTab) {
                
        // Without a current window the request goes out with zero statistics, id -1, and no page
        // code or tab name.
        if (this.currentWindow == null) {
            // No frame yet, so there's no information from a tab...
            configureRoom( key, false, 0, 0, 0, 0, 0, -1, null, null, create, false);
        } else {
            
            NavigationFrame w = this.currentWindow;
            
            // Find the correct window
            if (id == -1) {
                // An id of -1 becomes the current window's id; an id not in the map keeps its
                // value while w stays the current window, so the request carries that unregistered
                // id.
                id = this.currentWindow.getId();
                
            } else if (windowsById.containsKey(new Integer(id))) {
                w = (NavigationFrame)windowsById.get(new Integer(id));
            }
            
            if ((nameForWindowTabs == null) && (w != null)) {
                // Name the tab based on the current tab name
                nameForWindowTabs = w.getSelectedTabName();
            }
            
            String code = w.getPageName();
            
            // With the create flag false, getProfile only looks up or builds the descriptor and
            // sends nothing; the one request goes out from configureRoom below.
            SkinDescriptor rd = profileStore.getProfile(key, id, code, false, nameForWindowTabs);
            
            boolean exists = (rd != null);
            final int level = (exists)?(rd.getLevel()):0;
            final int prestige = (exists)?(rd.getPrestige()):0;
            final int privacy = (exists)?(rd.getPrivacy()):0;
            final int recent = (exists)?(rd.getRecent(nameForWindowTabs)):0;
            final int items = (exists)?(rd.getItems()):0;            
            
            // An entry that already has display data is shown at once, and it is shown as a tab
            // whenever the key is the window's own page.
            if (exists && (rd.getDisplayData() != null)) {
                // Show the frame and the entry in it
                AppController.frameChanged(w);
                
                w.showEntry( key, nameForWindowTabs, (code.equals(key))?(true):(isTab));
            }
            
            configureRoom( key, exists, level, prestige, privacy, recent, items, id, code, nameForWindowTabs, create, isTab);
        }
    }
    
    public void configureRoom( String key, boolean exists, int level, int prestige, int privacy, int recent, int items, int id, String code, String nameForWindowTabs, boolean create, boolean isTab) {
        
        // Build the request from what we have
        ConfigNode request = frame.protocol.createNode(StringDecoder.decode(17187));
        
        request.putString( StringDecoder.decode(1917), key);
        
        request.put( StringDecoder.decode(17198), isTab);
        
        ConfigNode data = request.createNode( StringDecoder.decode(16498));
        request.put( StringDecoder.decode(16498), data);
        ConfigNode statistics = request.createNode( StringDecoder.decode(16380));
        statistics.put( StringDecoder.decode(16393), exists);
        statistics.putInt( StringDecoder.decode(16410), level);
        statistics.putInt( StringDecoder.decode(16423), prestige);
        statistics.putInt( StringDecoder.decode(16438), privacy);
        statistics.putInt( StringDecoder.decode(16457), recent);
        statistics.putInt( StringDecoder.decode(16478), items);
        request.put( StringDecoder.decode(16380), statistics);
        
        request.putInt(StringDecoder.decode(17167), id);
        
        String sending;
        // One of three request kinds: create takes precedence, then an id of -1, otherwise the
        // request is for an existing window.
        if (create) {            
            sending = StringDecoder.decode(17243);
            
        } else if (id == -1) {
            sending = StringDecoder.decode(17262);
        
        } else {
            sending = StringDecoder.decode(17271);            
        }
        
        request.put( StringDecoder.decode(17217), sending);
        
        request.putString( StringDecoder.decode(17285), code);
        
        // The window marked as having requested the key is the one registered under id, falling
        // back to the current window for -1 or an unknown id.
        EntryView parser = (EntryView)this.windowsById.get(new Integer(id));
        
        if (parser == null) {
            parser = currentWindow;
        }
        
        if (parser != null) {
            parser.markRequested(key);
        }
        
        // With no tab name given, the target window's selected tab is used; with no window at all,
        // the null name is written as it is.
        if ((parser != null) && (nameForWindowTabs == null)) {
            // Use the current tab name if we don't have a better one
            data.putString( StringDecoder.decode(16521), parser.getSelectedTabName());
        
        } else {
            data.putString( StringDecoder.decode(16521), nameForWindowTabs);
        }
            
        // Send the request
        frame.sendMessage(request);
    }
    
    public boolean containsEntry( String playerCode, int id) {
        
        Iterator i = windowsById.values().iterator();
        while (i.hasNext()) {
            EntryView w = (EntryView)i.next();
            // Both the id and the entry must match; a window registered under a different id never
            // counts.
            if ((w.getId() == id) && w.contains(playerCode)) {
                return true;
            }
        }
        return false;     
    }

    public void sendMessage( String playerCode, int id, String message) {
        
        // An unknown id opens a window, or reuses the removed current one, and the data is routed
        // to that window's id instead.
        if (!windowsById.containsKey(new Integer(id))) {
            // Unknown ID - open or reuse a frame
            id = openWindow();
        }
        
        Iterator i = windowsById.values().iterator();
        while (i.hasNext()) {
            EntryView w = (EntryView)i.next();
            // Windows with this id that hold the entry update it; any other window whose selected
            // tab name equals the message gets it added, and a window matching neither is skipped.
            if ((w.getId() == id) && w.contains(playerCode)) {
                w.updateEntry(playerCode, message);
            
            } else if ((message != null) && (message.equals(w.getSelectedTabName()))) {
                // Matching tab name
                w.addEntry(playerCode, message);
            }
        }        
    }

    public SkinDescriptor createRequest ( String key, int id, String pageCode, boolean actuallyCreateRequest, String nameForWindowTabs) {
        return profileStore.getProfile(key,id, pageCode, actuallyCreateRequest, nameForWindowTabs);
    }
    
    public void setTarget(ConfigNode data) {
        
        // When the flag is set the id is -1, which makes the store pass the data on whether or not
        // a window holds the entry.
        final int id = (data.getFlag( StringDecoder.decode(15920)))?(-1):data.getInt( StringDecoder.decode(17167));
        
        profileStore.applyUpdate(data, id);
    }
    
    /**
     * Empties every stored profile, so later lookups start from new descriptors.
     */
    public void refresh() {
        profileStore.clearAll();
    }
    
    /**
     * Sends a profile request again for each stored key that is the page of a visible window.
     */
    public void clear() {
        profileStore.refreshAll();
    }
        
    /**
     * Gets the list of visible BrowserFrames
     */
    public Vector getItems() {
        final Vector frames = new Vector();
        final Iterator i = windowsById.values().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            // Only visible NavigationFrames are listed; windows that are registered but hidden are
            // left out.
            if (o instanceof NavigationFrame && ((NavigationFrame)o).isVisible()) {
                frames.add((NavigationFrame)o);
            }
        }
        return frames;
    }

    // the names the page window (009 NavigationFrame, whose FrameRegistry this is) calls the members by

    /** Asks the server for a page (a tab of it) for the window; position is the window's scroll position. */
    public void requestPage(String key, String nameForWindowTabs, int position, int id, boolean create, boolean isTab) {
        addFlaggedEntry(key, nameForWindowTabs, id, create, isTab);
    }

    /**
     * Removal goes through setMode, which also moves currentWindow when the removed window was
     * current.
     */
    public void release(int id) {
        setMode(id);
    }

    public SkinDescriptor acquirePage(String key, int id, String pageCode, boolean actuallyCreateRequest, String nameForWindowTabs, int position) {
        return createRequest(key, id, pageCode, actuallyCreateRequest, nameForWindowTabs);
    }
}
