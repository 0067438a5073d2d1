package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps ProfileEntry objects in a map by key.
 *
 * Has a back-reference out to the ClientSession so that requests
 * can be built and entries passed on to the frames.
 */
public class MapProfileStore implements ProfileStore {

    /**
     * Profile entries by key.
     */
    private Map profiles = new HashMap();
    
    private ClientSession manager;
    
    public MapProfileStore(ClientSession manager) {
        super();
        this.manager = manager;
    }

    public SkinDescriptor getProfile( String key, int id, String pageCode, boolean allowImmediateCreate, String nameForWindowTabs) {
        
        SkinDescriptor rd = (SkinDescriptor)profiles.get(key);
        
        boolean exists = true;
        if (rd == null) {
            rd = new SkinDescriptor( key);            
            exists = false;
        }
        
        if (allowImmediateCreate) {
            manager.configureRoom( key, 
                exists,
                rd.getLevel(),
                rd.getPrestige(),
                rd.getPrivacy(),
                rd.getRecent( nameForWindowTabs),
                rd.getItems(),
                id,
                pageCode,
                nameForWindowTabs,
                (id == -1),
                false
            );
        }
        
        return rd;
    }
    
    public void applyUpdate( ConfigNode data, int id) {
                        
        final String key = data.getString(StringDecoder.decode(1917));
        
        SkinDescriptor rd = (SkinDescriptor)profiles.get(key);
        if (rd == null) {
            rd = new SkinDescriptor( key);
            profiles.put( key, rd);
        }
        
        if (rd.update( data)
            || manager.containsEntry( key, id)
            || (id < 0)) {
            // Pass the entry on to the frames
            manager.sendMessage(
                key, id,
                data.getNode( StringDecoder.decode(16399))
                    .getNode( StringDecoder.decode(16498))
                    .getString( StringDecoder.decode(16521))
            );
        }
    }
    
    /**
     * Releases all stored entries.
     */
    public void clearAll() {
        profiles.clear();        
        profiles = new HashMap();        
    }
    
    /**
     * Requests the profile again for every stored key that is the
     * page of a visible BrowserFrame.
     */
    public void refreshAll() {
        
        Iterator i = profiles.keySet().iterator();
        
        Vector frames = manager.getItems();
        
        while (i.hasNext()) {
            
            Object player = i.next();
            
            if (player == null) {
                continue;
            }
            
            for (int j=0; j<frames.size(); ++j) {
                NavigationFrame w = (NavigationFrame)frames.get(j);                        
                if ((w != null) && (player.equals(w.getPageName()))) {                    
                    getProfile(String.valueOf(player), w.getId(), null, true, w.getSelectedTabName());
                    j = frames.size();
                }
            }
        }
    }
}
