/*
 * Shows a panel of keyed text entries floating over a host component, and routes overlay messages
 * to channel windows. The static dispatcher picks target channels from a message and hands it to
 * each window's event listener. An instance's handle method then adds, replaces, removes or clears
 * entries. Each change rebuilds the panel content, sizes it to the number of entries and places it
 * at the host's right edge through computeBounds. Component and property events, and delayed tasks
 * queued on the frame's clock, call reposition to keep the panel in place as the host changes.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements a floating panel anchored to the right edge of its
 * host, at the top or at the bottom.
 */
public class FloatingPanelController implements PropertyChangeListener, ComponentListener {

    AppController frame;
     
    private LayoutHost anchor;
    ConsoleWindow owner;

    DocumentPanel overlay;
    Component[] overlayComponents;
    
    /**
     * entryValues and entryKeys are parallel lists: index i of one belongs to index i of the
     * other, and every add, remove and clear changes both together so the indexes stay aligned.
     */
    Vector entryValues = new Vector();
    Vector entryKeys = new Vector();
    
    /**
     * Starts at the top; reposition switches it to false once the owner's detail view is visible,
     * and no shown code sets it back to true.
     */
    boolean anchoredTop = true;
    
    public static void dispatchConfig( AppController frame, ConfigNode data) {
        
        // Only messages carrying at least one of the three flags that handleConfig acts on are
        // routed; any other message is ignored.
        if (data.getFlag(StringDecoder.decode(3195)) || data.getFlag(StringDecoder.decode(3210)) || data.getFlag(StringDecoder.decode(3229))) {
            
            // The explicit list of channel names comes from a nested node, or is null when that
            // key is absent.
            Vector targets = (data.containsKey(StringDecoder.decode(3252)))?(data.getNode(StringDecoder.decode(3252)).getList(StringDecoder.decode(1904))):(null);
            
            // An empty name counts as no target, so collectTargets below then returns every
            // channel.
            String target = data.getString(StringDecoder.decode(1904)).length() > 0 ? data.getString(StringDecoder.decode(1904)) : null;
            
            if ((targets != null) && !targets.isEmpty()) {
                if (target != null) {
                    // The single target is appended to the listed names so that channel also gets
                    // the message; a name present twice is handled twice, and names with no
                    // channel are skipped.
                    targets.add(target);
                }
                
                for (int i=0; i<targets.size(); ++i) {
                    ConsoleWindow w = frame.getChannel((String)targets.elementAt(i));
                    if (w != null) {
                        w.eventListener.handle(data);
                    }
                }
                
            } else {
                // No explicit targets: the named channel, or all channels
                Vector channels = collectTargets(frame, target);
                
                for (int i=0; i<channels.size(); ++i) {
                    ConsoleWindow w = (ConsoleWindow)channels.elementAt(i);
                    if (w != null) {
                        w.eventListener.handle(data);
                    }
                }
            }
            
            // This runs after either branch: the active dialog also gets the message if it is a
            // SpecialPanel and either no target was named or its channel name equals the target.
            if ((frame.activeDialog != null) && (frame.activeDialog instanceof SpecialPanel) && ((target == null) || (((SpecialPanel)frame.activeDialog).getChannelName().equals(target)))) {
                // Also forward to the active dialog
                ((SpecialPanel)frame.activeDialog).infoListener.handle(data);
            }
        }    
    }
    
    /**
     * @param   frame to harvest channels from
     * @param   key of a single channel to harvest, or null for all
     * @return   a Vector of ConsoleWindows
     */
    public static Vector collectTargets( AppController frame, String key) {
                
        final Vector targets = new Vector();
        
        // A null key copies every channel from the frame's enumeration; otherwise the result holds
        // at most one window, and an unknown key gives an empty Vector rather than null.
        if (key == null) {            
            Enumeration i = frame.getChannels();
            while (i.hasMoreElements()) {
                targets.addElement(i.nextElement());
            }
            
        } else {
            ConsoleWindow w = frame.getChannel(key);
            if (w != null) {
                targets.add(w);
            }
        }
        
        return targets;
    }
        
    public FloatingPanelController( AppController frame, ConsoleWindow w) {
        
        this( frame, w, w);
    }
    
    /**
     * The anchor is the host the panel is added to and measured against. The two-argument form
     * passes the owner for both roles, which makes computeBounds measure through getSizeWithLists.
     */
    public FloatingPanelController( AppController frame, ConsoleWindow w, LayoutHost anchor) {
        this.frame = frame;
        setAnchor(anchor);
        
        owner = w;
        
        overlay = new DocumentPanel( frame, 1500, 10000, true, true, false, 
            null);
        
        overlay.textColor = frame.dataStore.overlayStyle.textColor;
        // The starting bounds use the configured size; relayout later replaces the height with one
        // computed from the entry count.
        overlay.setBounds( 0, 0, frame.dataStore.overlayStyle.width, frame.dataStore.overlayStyle.height);
        
        
        final SkinBorder b = SkinBorder.getBorder ( frame.dataStore.overlayStyle.border);
        final RegionPainter p = new RegionPainter ( b, overlay.getBounds(), overlay);
        overlay.setPainter(p);
        
        overlay.setOwner( owner);
        
        overlay.freeze();
        overlay.setHint( StringDecoder.decode(3247));
        
        overlay.setHostCallbacks( (LayoutHost)w);
        
        // Held in an array because the anchor's addComponents and removeComponents take arrays.
        overlayComponents = new Component[] { overlay };
    }
    
    public void show() {
        
        // Adds the panel only when it is not already a child of the anchor's container or is
        // hidden, so repeated calls do not add it twice.
        if ((overlay.getParent() != getAnchor().getContainer()) || (!overlay.isVisible())) {
            getAnchor().addComponents( overlayComponents);
        }
    }
    
    public void hide() {
        
        // hide and clearEntries call each other, but clearEntries empties the lists before calling
        // hide, so on that path this check is false and the recursion stops after one round.
        if (entryKeys.size() > 0) {
            clearEntries();
        }
        
        getAnchor().removeComponents( overlayComponents);
    }
    
    private final void addEntry( String key, String entry) {
        
        int slot = entryKeys.indexOf(key);
        
        // A new key is appended at the end and selected in the owner's first list panel; an
        // existing key keeps its position and only its text is replaced.
        if (slot < 0) {
            entryKeys.addElement( key);
            entryValues.addElement( entry);
            
            if (owner != null) {
                owner.listPanels[0].select(key);
            }
        
        } else {
            // Replace existing slot
            entryValues.setElementAt( entry, slot);
        }
        
        // Every add rebuilds the panel and then shows it, so the first entry makes a hidden panel
        // appear.
        relayout();
        show();
    }
    
    private final void removeEntry( String key) {
      
        // The index is counted by hand beside the enumeration; the loop breaks right after
        // removing, so the enumeration is never advanced over the changed Vector. An unknown key
        // leaves everything unchanged.
        Enumeration i = entryKeys.elements();
        int slot = 0;
        while (i.hasMoreElements()) {
            if (i.nextElement().equals(key)) {
                entryKeys.removeElementAt(slot);
                entryValues.removeElementAt(slot);
                
                // Removing the last entry hides the panel instead of laying out an empty one.
                if (entryKeys.isEmpty()) {
                    hide();
                } else {
                    relayout();
                }
                // Done!
                break;
            }
            ++slot;
        }
    }
    
    private final void clearEntries() {
        
        entryKeys.clear();
        entryValues.clear();
        hide();
    }
    
    /**
     * Repainting is off while the content is cleared and rebuilt, and turned back on at the end,
     * so no half-built panel is painted.
     */
    private final void relayout() {
        // Re-layout the overlay panel to include the entries...
        
        overlay.disableRepaint();
        // Clear everything
        overlay.clearContent();
        
        // Re-apply style, since we only just purged everything
        ((RegionPainter)(overlay.getPalette())).applyStyle( frame.dataStore.overlayStyle.border, -1);
                
        overlay.append( frame.dataStore.overlayStyle.prefix, false, false);
        
        // The height grows per entry from the configured base: with 3 entries it is height + 3 ×
        // rowHeight + 2 × separatorHeight, since separators go only between entries.
        int fullHeight = frame.dataStore.overlayStyle.height;
                
        for (Enumeration i = entryValues.elements(); i.hasMoreElements(); ) {
            
            Object e = i.nextElement();
                    
            // Add the entry text
            overlay.append( String.valueOf(e), false, false);
            
            // Go back to the default style
            overlay.append( frame.dataStore.overlayStyle.defaultStyle, false, false);
            
            fullHeight += frame.dataStore.overlayStyle.rowHeight;
            
            if (i.hasMoreElements()) {
                fullHeight += frame.dataStore.overlayStyle.separatorHeight;
                
                // Tack on a separator (but only between entries)
                overlay.append( frame.dataStore.overlayStyle.separator, false, false);
                
                // Go back to the default style
                overlay.append( frame.dataStore.overlayStyle.defaultStyle, false, false);
            }
        }
        
        // Use the configured width and the height of all rows
        overlay.setSize( frame.dataStore.overlayStyle.width, fullHeight);
        
        // Bounds are computed after setSize because computeBounds reads the panel's current size.
        overlay.setBounds( computeBounds());
        
        overlay.enableRepaint();
        overlay.repaint();
    }
    
    /**
     * Attempts to put the overlay panel back where it belongs.
     */
    public void reposition() {
        // Once the owner's detail view is visible, anchor to the bottom
        if (owner != null && owner.isDetailVisible()) {
            
            // Once it has switched to the bottom, the panel stays there.
            anchoredTop = false;
        }   

        overlay.setBounds( computeBounds());
    }

    public Rectangle computeBounds() {
        Dimension containerSize;
        
        // When the owner is itself the anchor, its size is taken without its lists; any other
        // anchor reports its available size.
        if ((owner != null) && (owner == getAnchor())) {
            containerSize = owner.getSizeWithLists(false);
        
        } else {
            containerSize = getAnchor().getAvailableSize();
        }

        final Dimension size = overlay.getSize();
        final IntStore style = frame.dataStore.overlayStyle;
        
        // Right-aligned: with a container width of 800, a right margin of 10 and a panel width of
        // 200, x is 800 − 10 − 200 = 590.
        int x = containerSize.width - style.rightMargin - size.width;
        int y;
        
        if (anchoredTop) {
            y = style.topMargin;
        
        } else {
            // Bottom-anchored: a container height of 600, a panel height of 100 and a bottom
            // margin of 5 give y = 495.
            y = containerSize.height - size.height - style.bottomMargin;
        }
        
        return new Rectangle ( x, y, size.width, size.height);
    }
    
    private final void handleConfig( ConfigNode data) {
        
        // The three flags are checked independently and in this order, so one message can add,
        // then remove, then clear; a clear flag empties what an add in the same message just did.
        if (data.getFlag(StringDecoder.decode(3195))) {
            addEntry( 
                data.getString(StringDecoder.decode(1917)), 
                data.getString(StringDecoder.decode(208))
            );                
        }
        
        if (data.getFlag(StringDecoder.decode(3210))) {
            removeEntry ( data.getString(StringDecoder.decode(1917)));
        }
        
        if (data.getFlag(StringDecoder.decode(3229))) {
            clearEntries();
        }
    }
        
    /** Takes an overlay message of the server: adds, removes or clears entries. */
    public void handle(ConfigNode data) { handleConfig(data); }

    /** Empties the overlay (the window was reset). */
    public void reset() { clearEntries(); }

    public void propertyChange(PropertyChangeEvent evt) {
        final String name = evt.getPropertyName();
        // Repositions only when the new value is this controller's anchor and the property name
        // matches; every other property change is ignored.
        if ((evt.getNewValue() == getAnchor()) && StringDecoder.decode(347).equals(name)) {
            reposition();
        }
    }

    /**
     * Hiding needs no new position; moves, resizes and showing all recompute the bounds.
     */
    public void componentHidden(ComponentEvent arg0) { }
    public void componentMoved(ComponentEvent arg0) { reposition(); }
    public void componentResized(ComponentEvent arg0) { reposition(); }
    public void componentShown(ComponentEvent arg0) { reposition(); }

    public void setAnchor( LayoutHost anchor) {
        this.anchor = anchor;
    }
    
    public LayoutHost getAnchor() {
        return anchor;
    }
    
    /**
     * Queue up a task to re-position the floating panel.
     *
     * @param   millis delay in milliseconds
     */
    public void scheduleReposition(long millis) {
        
        // The task is queued on the frame's clock and calls reposition once its due time is
        // reached.
        frame.clock.schedule(new RelocateTask( millis));
    }
    
    private class RelocateTask extends ScheduledTask {
        
        public RelocateTask ( long millis) {
            // The due time is in nanoseconds: a delay of 250 ms adds 250 × 1,000,000 = 250,000,000
            // to the current nativeTimeNanos.
            super(AppController.nativeTimeNanos() + (millis * 1000000L), StringDecoder.decode(6636));
        }
        
        public void run() {
            reposition();
        }
    }
}
